/*
 * Tests the sticker catalogue director, a singleton whose static field is cleared before each
 * test. fetch serves JSON from a local HTTP server, starts the asynchronous request and idles
 * until one of the two callbacks sets its flag. On success the catalogue is parsed and stored in
 * the "AllStickerData" preferences as "##"-separated records, and the lookups by position, id,
 * slug and name read those records back. The record string format is also checked directly, along
 * with the rule that a failed answer keeps what was stored before.
 */
package jp.lorvavo.nagisa.himitools.ui.image.common;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.util.*;

import jp.lorvavo.nagisa.himitools.*;
import jp.lorvavo.nagisa.himitools.model.stamp.StickerData;

import jp.lorvavo.nagisa.himitools.TestSupport;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static org.junit.Assert.*;

/** The sticker catalogue fetched from a URL, kept in preferences and read back. */
@RunWith(RobolectricTestRunner.class)
public class StickerDirectorTest {

    @After // the next test's application opens its own database
    public void resetProcessState() throws Exception {
	TestSupport.resetProcessState();
    }

    /**
     * Single quotes are turned into double quotes, so the JSON can be written without escapes. The
     * cats' file_urls hold two URLs joined by \r\n, which must come back as c1 and c2.
     */
    private static final String CATALOGUE = ("{'posts':[{'id':3,'slug':'cats','custom_fields':{'name':['Cats'],'icon_url':['ci'],"
	    + "'point':['10'],'sample_image':['cs'],'file_urls':['c1\\r\\nc2']}},{'id':8,'slug':'dogs','custom_fields':"
	    + "{'name':['Dogs'],'icon_url':['di'],'point':['0'],'sample_image':['ds'],'file_urls':['d1']}}]}").replace('\'', '"');

    /**
     * Index 0 is set by succeed and index 1 by failed. An array is used because the anonymous
     * callback cannot assign to a local variable.
     */
    private final boolean[] answered = new boolean[2];

    @Before
    public void setUp() throws Exception {
	// Clearing the static "manager" field makes getInstance build a fresh director for this test's
	// application. Without it, a director holding an earlier catalogue would be returned.
	TestSupport.setStatic(StickerDirector.class, "manager", null);
    }

    @Test
    public void fetchedCatalogueIsKeptAndReadBackByPositionIdSlugAndName() throws Exception {
	Context app = RuntimeEnvironment.getApplication();
	StickerDirector director = StickerDirector.getInstance(app);
	assertEquals(0, director.getStickerDatasSize());
	fetch(director, CATALOGUE);
	assertTrue(answered[0]);
	assertTrue(director.isLoadedStickerData());
	// The first record starts with id, name and slug in that order, and cats comes first because
	// it comes first in the posts.
	assertTrue(app.getSharedPreferences("AllStickerData", 0).getString("StickerData", "").startsWith("3##Cats##cats##"));

	assertEquals(2, director.getStickerDatasSize());
	// Positions follow the order of the posts, so index 1 is dogs.
	StickerData dogs = director.getStickerData(1);
	assertEquals(8, dogs.id);
	assertEquals("Dogs", dogs.name);
	assertEquals(Arrays.asList("d1"), dogs.fileUrls);
	StickerData cats = director.getStickerDataById(3);
	assertEquals("cats", cats.slug);
	assertEquals(10, cats.point);
	assertEquals("cs", cats.sampleUrl);
	assertEquals(Arrays.asList("c1", "c2"), cats.fileUrls);
	assertEquals(8, director.getStickerDataBySlug("dogs").id);
	assertEquals(3, director.getStickerDataByName("Cats").id);
	// An id or slug that is not in the catalogue gives null rather than an exception.
	assertNull(director.getStickerDataById(5));
	assertNull(director.getStickerDataBySlug("birds"));
    }

    @Test
    public void recordsReadBackWhatWasWrittenAndAFailedAnswerKeepsThem() throws Exception {
	StickerData full = new StickerData(3, "a", "b", "i", 10, "s", new ArrayList<>(Arrays.asList("f1", "f2")));
	// A record is id##name##slug##icon##point##sample##, then each file URL followed by "#", then
	// a closing ",". Without files the record ends after the sample's "##", and the point still
	// parses back to 10.
	assertEquals("3##a##b##i##10##s##f1#f2#,", StickerDirector.stickerDataToString(full));
	StickerData noFiles = StickerDirector.stringToStickerData("3##a##b##i##10##s##");
	assertEquals("s", noFiles.sampleUrl);
	assertEquals(10, noFiles.point);
	assertEquals("s", StickerDirector.stringToStickerDataSampleUrl("3##a##b##i##10##s##f1#"));

	// a post without sample and files is kept and read back; a comma, "#" or "%2C" in a field comes back as it was
	StickerDirector director = StickerDirector.getInstance(RuntimeEnvironment.getApplication());
	// The name holds a comma and the icon holds "#" and "%2C", the same characters used as
	// separators, so this checks that the stored form survives a round trip. The post also has no
	// sample_image and no file_urls.
	fetch(director, "{'posts':[{'id':4,'slug':'owls','custom_fields':{'name':['Owls, Larks'],'icon_url':['oi#2%2C'],'point':['5']}}]}"
		.replace('\'', '"'));
	assertTrue(answered[0]);
	assertEquals(1, director.getStickerDatasSize());
	StickerData owls = director.getStickerDataByName("Owls, Larks");
	assertEquals("owls", owls.slug);
	assertEquals("oi#2%2C", owls.iconUrl);
	assertEquals(5, owls.point);

	// a broken post, no posts, or an error answer: failed, and what was stored is kept
	for (String bad : new String[] {"{'posts':[{'id':9,'slug':'x','custom_fields':{}},7]}", "{}", "not json"}) {
	    fetch(director, bad.replace('\'', '"'));
	    assertTrue(answered[1]);
	    assertEquals(1, director.getStickerDatasSize());
	    assertEquals(4, director.getStickerData(0).id);
	}
    }

    /** Serves the JSON at the app's ad port and waits for the director's answer. */
    private void fetch(StickerDirector director, String json) throws Exception {
	// Resolving the absolute path "/stickers.json" against this base replaces the base's whole
	// path but keeps its scheme, host and port.
	URI base = URI.create(RuntimeEnvironment.getApplication().getString(R.string.nagisa_header_ad));
	HttpServer server = TestSupport.serve(Map.of("/stickers.json", json));
	try {
	    answered[0] = answered[1] = false;
	    director.requestStickerDataAsync(base.resolve("/stickers.json").toString(), new StickerDirector.Callback() {
		public void succeed() {
		    answered[0] = true;
		}

		public void failed(String message) {
		    answered[1] = true;
		}
	    });
	    // idleUntil returns false if neither callback fires, which fails the test instead of
	    // hanging it.
	    assertTrue(TestSupport.idleUntil(() -> answered[0] || answered[1]));
	} finally {
	    // The server is stopped in finally, so its port is freed even when an assertion fails.
	    server.stop(0);
	}
    }
}
