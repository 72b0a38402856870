/*
 * Tests the share screen opened from confirm with the path of a saved JPEG. Review starts the
 * store page for a result, and share-other sends a JPEG copy. When either of those activities
 * returns, the matching sticker unlock in Settings turns true. The Top menu then starts Top, which
 * reads its ad JSON from a local server and shows it as a dialog. A file that does not decode must
 * start no share.
 */
package jp.lorvavo.nagisa.himitools.ui.share;

import android.app.*;
import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import jp.lorvavo.nagisa.himitools.*;
import jp.lorvavo.nagisa.himitools.ui.top.TopActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The share screen's review and share unlocks, and its way back to Top with the share ad. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * An ad post tagged shareTOtop, with display_type always and interval 1. Its title is what the
     * dialog shown by Top must carry.
     */
    private static final String SHARE_AD = ("{'posts':[{'id':7,'custom_fields':{'action_tag':['shareTOtop'],'app_identifier':['not.installed'],"
	    + "'display_type':['always'],'interval':['1'],'title':['Share ad'],'body':['Thanks'],'button1':['OK']}}]}").replace('\'', '"');

    @Before
    @After // the next test's application opens its own database
    public void resetProcessState() throws Exception {
	TestSupport.resetProcessState();
    }

    @Test
    public void reviewAndShareUnlockStickersAndTheMenuGoesBackToTopWithItsAd() throws Exception {
	// A 320x240 JPEG in the cache's confirm folder is what the share screen is given to work on.
	File saved = EditorTestSupport.jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "confirm/1700000000000"), 320, 240);
	Intent fromConfirm = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("filePath", saved.getPath());
	ShareActivity share = Robolectric.buildActivity(ShareActivity.class, fromConfirm).setup().get();

	// review opens the store page; coming back unlocks the review stickers
	share.findViewById(R.id.btn_review).performClick();
	ShadowActivity.IntentForResult store = shadowOf(share).getNextStartedActivityForResult();
	assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
	assertEquals(Uri.parse("market://details?id=jp.lorvavo.nagisa.himitools"), store.intent.getData());
	assertFalse(Settings.isUnlockStampOfReview(share));
	// A canceled result with no data is already enough to unlock the review stickers.
	shadowOf(share).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
	assertTrue(Settings.isUnlockStampOfReview(share));

	// share to other apps sends a JPEG copy; coming back unlocks the SNS stickers
	share.findViewById(R.id.btn_share_other).performClick();
	ShadowActivity.IntentForResult send = shadowOf(share).getNextStartedActivityForResult();
	assertEquals(Intent.ACTION_SEND, send.intent.getAction());
	assertEquals("image/jpeg", send.intent.getType());
	// The EXTRA_STREAM Uri's path is read as a file. ImageIO decodes it on the JVM without
	// Robolectric's bitmap shadows, so a width of 320 shows a real JPEG was written.
	File sent = new File(((Uri) send.intent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	assertEquals(320, ImageIO.read(sent).getWidth());
	assertFalse(Settings.isUnlockStampOfSNS(share));
	shadowOf(share).receiveResult(send.intent, Activity.RESULT_OK, null);
	assertTrue(Settings.isUnlockStampOfSNS(share));

	// the menu goes back to Top, which shows its share ad
	EditorTestSupport.tapMenuItem(share, R.string.share_menu_top);
	Intent toTop = shadowOf(share).getNextStartedActivity();
	assertEquals(TopActivity.class.getName(), toTop.getComponent().getClassName());
	// Top requests its ad during setup, so the server has to be running before Top is built.
	HttpServer server = TestSupport.serve(Map.of("/ads/himitools.json", SHARE_AD));
	try {
	    Robolectric.buildActivity(TopActivity.class, toTop).setup();
	    // The dialog appears only after the asynchronous fetch, so the test idles until one
	    // exists.
	    assertTrue(TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
	    AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
	    assertTrue(ad.isShowing());
	    assertEquals("Share ad", shadowOf(ad).getTitle().toString());
	} finally {
	    // The server is stopped in finally, so its port is freed even if an assertion fails.
	    server.stop(0);
	}
    }

    @Test
    public void aFileThatCannotBeDecodedIsNotShared() throws Exception {
	ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device, what is no image decodes to null
	File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "confirm/1700000000001");
	broken.getParentFile().mkdirs();
	// Three bytes that are no image leave the share screen with nothing it can decode.
	java.nio.file.Files.write(broken.toPath(), new byte[] {1, 2, 3});
	Intent fromConfirm = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("filePath", broken.getPath());
	ShareActivity share = Robolectric.buildActivity(ShareActivity.class, fromConfirm).setup().get();
	share.findViewById(R.id.btn_share_other).performClick();
	// With nothing to send, share-other starts no activity.
	assertNull(shadowOf(share).getNextStartedActivityForResult());
    }
}
