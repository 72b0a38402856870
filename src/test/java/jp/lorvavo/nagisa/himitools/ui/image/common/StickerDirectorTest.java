package jp.lorvavo.nagisa.himitools.ui.image.common;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.BindException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.TestSupport;
import jp.lorvavo.nagisa.himitools.model.stamp.StickerData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** Job 22: the sticker catalogue fetched from a URL, kept in preferences and read back. */
@RunWith(RobolectricTestRunner.class)
public class StickerDirectorTest {

    private static final String CATALOGUE = "{\"posts\":["
	    + "{\"id\":3,\"slug\":\"cats\",\"custom_fields\":{\"name\":[\"Cats\"],\"icon_url\":[\"http://s/cats.png\"],"
	    + "\"point\":[\"10\"],\"sample_image\":[\"http://s/cats-sample.png\"],\"file_urls\":[\"http://s/c1.png\\r\\nhttp://s/c2.png\"]}},"
	    + "{\"id\":8,\"slug\":\"dogs\",\"custom_fields\":{\"name\":[\"Dogs\"],\"icon_url\":[\"http://s/dogs.png\"],"
	    + "\"point\":[\"0\"],\"sample_image\":[\"http://s/dogs-sample.png\"],\"file_urls\":[\"http://s/d1.png\"]}}]}";

    private final boolean[] answered = new boolean[2];

    @Before
    public void setUp() throws Exception {
	TestSupport.setStatic(StickerDirector.class, "manager", null);
    }

    @Test
    public void fetchedCatalogueIsKeptAndReadBackByPositionIdSlugAndName() throws Exception {
	Context app = RuntimeEnvironment.getApplication();
	StickerDirector director = StickerDirector.getInstance(app);
	assertEquals(0, director.getStickerDatasSize());
	fetch(director, CATALOGUE);
	assertTrue(answered[0]);
	assertTrue(director.IsLoadedStickerData());
	assertTrue(app.getSharedPreferences("AllStickerData", 0).getString("StickerData", "").startsWith("3##Cats##cats##"));

	assertEquals(2, director.getStickerDatasSize());
	StickerData dogs = director.getStickerData(1);
	assertEquals(8, dogs.id);
	assertEquals("Dogs", dogs.name);
	assertEquals(Arrays.asList("http://s/d1.png"), dogs.fileUrls);
	StickerData cats = director.getStickerDataById(3);
	assertEquals("cats", cats.slug);
	assertEquals("http://s/cats.png", cats.iconUrl);
	assertEquals(10, cats.point);
	assertEquals("http://s/cats-sample.png", cats.sampleUrl);
	assertEquals(Arrays.asList("http://s/c1.png", "http://s/c2.png"), cats.fileUrls);
	assertEquals(8, director.getStickerDataBySlug("dogs").id);
	assertEquals(3, director.getStickerDataByName("Cats").id);
	assertNull(director.getStickerDataById(5));
	assertNull(director.getStickerDataBySlug("birds"));
	assertNull(director.getStickerDataByName("Birds"));
	assertEquals(2, director.getStickerDatas().size());
    }

    @Test
    public void recordsReadBackWhatWasWrittenEvenWithEmptyFieldsOrABrokenPost() throws Exception {
	StickerData full = new StickerData(3, "a", "b", "i", 10, "s", new ArrayList<>(Arrays.asList("f1", "f2")));
	assertEquals("3##a##b##i##10##s##f1#f2#,", StickerDirector.stickerDataToString(full));
	StickerData noFiles = StickerDirector.stringToStickerData("3##a##b##i##10##s##");
	assertEquals("s", noFiles.sampleUrl);
	assertEquals(10, noFiles.point);
	assertEquals(3, StickerDirector.stringToStickerDataId("3##a##b##i##10##s##f1#"));
	assertEquals("b", StickerDirector.stringToStickerDataSlug("3##a##b##i##10##s##f1#"));
	assertEquals(Arrays.asList("f1"), StickerDirector.stringToStickerDataFileUrls("3##a##b##i##10##s##f1#"));
	assertNull(StickerDirector.stringToStickerDataFileUrls("3##a##b"));

	// a post without sample and files, and one that is no post at all, are kept and still read back
	StickerDirector director = StickerDirector.getInstance(RuntimeEnvironment.getApplication());
	fetch(director, "{\"posts\":[{\"id\":4,\"slug\":\"owls\",\"custom_fields\":{\"name\":[\"Owls\"],"
		+ "\"icon_url\":[\"http://s/owls.png\"],\"point\":[\"5\"]}},7]}");
	assertTrue(answered[0]);
	assertEquals(2, director.getStickerDatasSize());
	assertEquals("owls", director.getStickerDataByName("Owls").slug);
	assertEquals(5, director.getStickerDataBySlug("owls").point);
	assertEquals(-1, director.getStickerData(1).id);
	assertEquals(2, director.getStickerDatas().size());

	// an error answer keeps what was stored
	fetch(director, "not json");
	assertTrue(answered[1]);
	assertEquals(2, director.getStickerDatasSize());
    }

    /** Serves the JSON at the app's ad port and waits for the director's answer. */
    private void fetch(StickerDirector director, String json) throws Exception {
	URI base = URI.create(RuntimeEnvironment.getApplication().getString(R.string.nagisa_header_ad));
	HttpServer server = null;
	for (int i = 0; server == null; i++) {
	    try {
		server = TestSupport.serve(Collections.singletonMap("/stickers.json", json));
	    } catch (BindException busy) {
		if (i == 100) {
		    throw busy;
		}
		Thread.sleep(100);
	    }
	}
	try {
	    answered[0] = answered[1] = false;
	    director.requestStickerDataAsync(base.resolve("/stickers.json").toString(), new StickerDirector.Callback() {
		@Override
		public void succeed() {
		    answered[0] = true;
		}

		@Override
		public void failed(String message) {
		    answered[1] = true;
		}
	    });
	    assertTrue(TestSupport.idleUntil(() -> answered[0] || answered[1]));
	} finally {
	    server.stop(0);
	}
    }
}
