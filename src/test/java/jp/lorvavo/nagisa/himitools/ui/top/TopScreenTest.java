/*
 * Robolectric tests of the launcher's top screen: the first-boot tutorial, header ads fetched from
 * a local HTTP server and turned by each ad's display time, the endless belt ads, push-message
 * toasts and the stamp button's dialog. The tests drive time themselves: setUp pauses the
 * choreographer, and idleFor advances the main looper's clock one 15 ms frame at a time. waitFor
 * polls a condition between such frames for work that finishes on other threads. Private state of
 * the ad controller and the page indicator is read by reflection. tearDown stops the server and
 * empties the controller's static ad list so neither carries into the next test.
 */
package jp.lorvavo.nagisa.himitools.ui.top;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.TestSupport;
import jp.lorvavo.nagisa.himitools.model.photo.Photo;
import jp.lorvavo.nagisa.himitools.ui.folder.impl.YoshidaFolderActivity;
import jp.lorvavo.nagisa.himitools.ui.image.ImageEditActivity;
import jp.lorvavo.nagisa.himitools.ui.top.advertise.ScrollAdAdapter;
import jp.lorvavo.nagisa.himitools.ui.top.advertise.ScrollAdBeltAdapter;
import jp.lorvavo.nagisa.himitools.util.file.FolderType;
import jp.lorvavo.nagisa.himitools.util.file.PhotoFileUtils;
import jp.lorvavo.nagisa.himitools.view.top.HorizontalListView;

import net.adcrops.sdk.AdcController;
import net.adcrops.sdk.data.AdcAdData;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the top screen does for its user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w360dp-h640dp")
public class TopScreenTest {

    /**
     * Set only by tests that serve ad JSON; it stays null otherwise, which is why tearDown checks
     * it.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
	// Runs before every test so each one starts from a first boot with nothing stored.
	TestSupport.resetProcessState();
	// unpaused, Robolectric draws each frame at once; the belt asks for a layout every frame
	// while it scrolls, so the looper would never rest. Paused, a frame comes every 15 ms.
	ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() throws Exception {
	if (server != null) {
	    // A delay of 0 makes the server stop without waiting for exchanges still in progress.
	    server.stop(0);
	}
	// The list is static on the controller, so ads one test adds would otherwise fill the next
	// test's belt.
	beltAds().clear();
    }

    @SuppressWarnings("unchecked")
    public static List<AdcAdData> beltAds() throws Exception {
	// The field is static, hence get(null) below; the caller gets the controller's own list
	// object, not a copy, so clearing it empties the belt's source.
	Field ads = AdcController.class.getDeclaredField("ads");
	ads.setAccessible(true);
	return (List<AdcAdData>) ads.get(null);
    }


    public static Object field(Object owner, String name) throws Exception {
	// getDeclaredField looks only at the owner's own class, so a field declared in a superclass is
	// not found. Primitive values come back boxed, which is how the tests compare an int field
	// with assertEquals.
	Field field = owner.getClass().getDeclaredField(name);
	field.setAccessible(true);
	return field.get(owner);
    }

    /** Runs the main looper, frames included, until the condition holds (at most 300 frames). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
	// At most 300 rounds, about 4.5 s of looper time. The condition is checked after every frame,
	// and false is returned rather than thrown so the caller's assertTrue fails with its own line.
	for (int i = 0; i < 300; i++) {
	    idleFor(15);
	    if (condition.getAsBoolean()) {
		return true;
	    }
	    // Real time, not looper time: it lets threads outside the looper, such as the server's
	    // replies, get their work done.
	    Thread.sleep(10);
	}
	return false;
    }

    private static void idleUntil(long uptime) {
	// When uptime is already past, the difference is zero or negative and idleFor runs no frame.
	idleFor(uptime - SystemClock.uptimeMillis());
    }

    /** Lets ms of the test's clock pass a frame at a time, as a device's would. */
    public static void idleFor(long ms) {
	// The last step takes the remainder: 100 ms runs six frames of 15 ms and one of 10 ms.
	for (long left = ms; left > 0; left -= 15) {
	    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(15, left)));
	}
    }

    /** The launcher's start, with its first frames. */
    public static TopActivity start() {
	return start(null);
    }

    public static TopActivity start(Intent intent) {
	// setup() takes the activity through create, start and resume; the 100 ms that follow let its
	// first frames be drawn.
	TopActivity top = Robolectric.buildActivity(TopActivity.class, intent).setup().get();
	idleFor(100);
	return top;
    }

    /** The pager's page on screen: its left edge is where the pager has scrolled to. */
    private static View shownPage(ViewPager pager) {
	// The pager keeps neighbouring pages as children too, so a child's index is not its page
	// number; only the page whose left edge sits at currentItem times the width is on screen, so
	// page 2 of a 360 px pager would start at 720.
	for (int i = 0; i < pager.getChildCount(); i++) {
	    View page = pager.getChildAt(i);
	    if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
		return page;
	    }
	}
	throw new AssertionError("no page at " + pager.getCurrentItem());
    }

    @Test
    public void tutorialShowsOnFirstBootAndOkEndsIt() throws Exception {
	TopActivity top = start();
	ViewPager pager = (ViewPager) top.findViewById(R.id.pager);
	assertEquals(View.VISIBLE, pager.getVisibility());
	// The tutorial has three pages, and OK is offered only on the last.
	assertEquals(3, pager.getAdapter().getCount());
	for (int page = 0; page < 2; page++) {
	    View shown = shownPage(pager);
	    assertEquals(View.INVISIBLE, shown.findViewById(R.id.ib_top_tutorial_ok).getVisibility());
	    shown.findViewById(R.id.ib_top_tutorial_next).performClick();
	    // currentItem changes at once, but the pages move only as frames pass; the second lets the
	    // scroll settle so shownPage finds the new page in place.
	    idleFor(1000);
	    assertEquals(page + 1, pager.getCurrentItem());
	}
	View last = shownPage(pager);
	assertEquals(View.INVISIBLE, last.findViewById(R.id.ib_top_tutorial_next).getVisibility());
	last.findViewById(R.id.ib_top_tutorial_ok).performClick();
	// The pager hides on the click itself, before any frame runs.
	assertEquals(View.GONE, pager.getVisibility());
	SharedPreferences pref = top.getSharedPreferences("himitools_pref", Activity.MODE_PRIVATE);
	// The default of true means a missing flag counts as a first boot; after OK the flag is stored
	// as false.
	assertFalse(pref.getBoolean("is_first_boot", true));

	TopActivity again = start();
	ViewPager againPager = (ViewPager) again.findViewById(R.id.pager);
	assertEquals(View.GONE, againPager.getVisibility());
	// On a later boot the tutorial is never built: the pager stays hidden and has no adapter.
	assertNull(againPager.getAdapter());
    }

    @Test
    public void headerAdsFillThePagerTurnByTheirTimeAndOpenTheirLink() throws Exception {
	// Only the port is taken from the app's header-ad address, so the image URLs in the JSON lead
	// to the same local server.
	String base = "http://localhost:" + Uri.parse(RuntimeEnvironment.getApplication()
		.getString(R.string.nagisa_header_ad)).getPort();
	// Placeholders: the server address, the image number, the redirect number and the display time
	// in seconds.
	String ad = "{\"custom_fields\":{\"image_url\":[\"%s/ad%d.png\"],\"redirect_url\":[\"http://example.com/r%d\"],"
		+ "\"display_time\":[\"%d\"]}}";
	// Two ads: ad 0 stays 3 s and ad 1 stays 5 s.
	server = TestSupport.serve(Map.of("/header_ad.json", "{\"posts\":[" + String.format(ad, base, 0, 0, 3) + ","
		+ String.format(ad, base, 1, 1, 5) + "]}", "/ad0.png", "image 0", "/ad1.png", "image 1"));
	TopActivity top = start();
	ViewPager pager = (ViewPager) top.findViewById(R.id.top_top_ad);
	View indicator = top.findViewById(R.id.top_top_ad_indicator);
	// the first ad stays 3 s, the second 5 s, then the first comes back (the answer came in
	// the last 115 ms before "answered")
	assertTrue(waitFor(() -> pager.getAdapter().getCount() == 2));
	long answered = SystemClock.uptimeMillis();
	// The indicator holds one dot per ad.
	assertEquals(2, field(indicator, "size"));
	// The checks bracket each turn: 2800 is before the first turn even if it came 115 ms early,
	// 3050 is after it; ad 1 then runs to 3000 plus 5000 ms, so 7800 still shows it and 8050 shows
	// ad 0 again.
	idleUntil(answered + 2800);
	assertEquals(0, pager.getCurrentItem());
	idleUntil(answered + 3050);
	assertEquals(1, pager.getCurrentItem());
	assertEquals(1, field(indicator, "position"));
	idleUntil(answered + 7800);
	assertEquals(1, pager.getCurrentItem());
	idleUntil(answered + 8050);
	assertEquals(0, pager.getCurrentItem());
	assertEquals(0, field(indicator, "position"));

	// each page shows its image, fetched through Volley
	assertTrue(waitFor(() -> pager.getChildCount() == 2
		&& pager.getChildAt(0).findViewById(R.id.image_ad_progress).getVisibility() == View.GONE
		&& pager.getChildAt(1).findViewById(R.id.image_ad_progress).getVisibility() == View.GONE));
	for (int i = 0; i < 2; i++) {
	    Drawable image = ((ImageView) pager.getChildAt(i).findViewById(R.id.image_ad_image)).getDrawable();
	    // A drawable created from no resource id means the page holds the fetched image, not a
	    // packaged placeholder.
	    assertTrue(shadowOf(image).getCreatedFromResId() <= 0);
	}

	shownPage(pager).performClick();
	Intent opened = shadowOf(top).getNextStartedActivity();
	assertEquals(Intent.ACTION_VIEW, opened.getAction());
	// The redirect number equals the page index, so the link opened must match the page on screen.
	assertEquals("http://example.com/r" + pager.getCurrentItem(), opened.getDataString());
    }

    @Test
    public void headerAdsRestWhileTopIsPausedAndTurnAgainOnResume() throws Exception {
	// No image is served in this test; only how the pages turn over time is checked.
	String ad = "{\"custom_fields\":{\"image_url\":[\"http://localhost:1/a.png\"],\"redirect_url\":[\"http://example.com/\"],"
		+ "\"display_time\":[\"%d\"]}}";
	server = TestSupport.serve(Map.of("/header_ad.json", "{\"posts\":[" + String.format(ad, 3) + "," + String.format(ad, 4) + "]}"));
	org.robolectric.android.controller.ActivityController<TopActivity> controller =
		Robolectric.buildActivity(TopActivity.class).setup();
	ViewPager pager = (ViewPager) controller.get().findViewById(R.id.top_top_ad);
	assertTrue(waitFor(() -> pager.getAdapter().getCount() == 2));
	// Six paused seconds are twice ad 0's three, yet the page does not move.
	controller.pause();
	idleFor(6000);
	assertEquals(0, pager.getCurrentItem());
	// back on screen, the page shown gets its whole time again
	long resumed = SystemClock.uptimeMillis();
	controller.resume();
	// Timed from the resume: at 2900 ms the first ad is still shown, and at 3100 ms its three
	// seconds have run out.
	idleUntil(resumed + 2900);
	assertEquals(0, pager.getCurrentItem());
	idleUntil(resumed + 3100);
	assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void beltAdsRunEndlesslyAndATapOpensTheAdsLink() throws Exception {
	for (int i = 0; i < 3; i++) {
	    // The ads are added before the screen starts, so the belt is built with all three.
	    AdcController.addAd(new AdcAdData("ad " + i, "http://localhost:1/icon" + i, "http://example.com/belt" + i));
	}
	TopActivity top = start();
	HorizontalListView belt = (HorizontalListView) top.findViewById(R.id.top_belt_ad);
	HorizontalListView background = (HorizontalListView) top.findViewById(R.id.top_belt_ad_background);
	assertEquals(View.VISIBLE, top.findViewById(R.id.top_belt_machine_wrap).getVisibility());
	assertTrue(waitFor(() -> belt.getChildCount() > 3));
	// The count of Integer.MAX_VALUE lets the belt scroll without end, yet fewer than 8 rows are
	// ever built at once, on both the belt and its background.
	assertEquals(Integer.MAX_VALUE, belt.getAdapter().getCount());
	assertTrue(belt.getChildCount() < 8);
	assertTrue(background.getChildCount() > 0 && background.getChildCount() < 8);
	assertEquals("ad 0", title(belt, 0));
	// Row 3 repeats ad 0 because positions wrap around the three ads.
	assertEquals("ad 0", title(belt, 3));

	// about 11 ticks of 10 px carry the first row (88 px) out: the next ones move up
	idleFor(6000);
	assertEquals("ad 1", title(belt, 0));
	assertTrue(belt.getChildCount() < 8);

	// Row 0 now shows ad 1, so child 1 shows ad 2, whose link is expected below.
	View row = belt.getChildAt(1);
	float x = row.getLeft() + row.getWidth() / 2f;
	float y = row.getHeight() / 2f;
	long now = SystemClock.uptimeMillis();
	belt.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	// A down and an up at the same point 50 ms apart make a tap.
	belt.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	Intent opened = shadowOf(top).getNextStartedActivity();
	assertEquals(Intent.ACTION_VIEW, opened.getAction());
	assertEquals("http://example.com/belt2", opened.getDataString());
    }

    @Test
    public void beltAdaptersWrapAroundTheirListsAndAnEmptyListHasNoRows() throws Exception {
	List<AdcAdData> ads = new ArrayList<AdcAdData>();
	for (int i = 0; i < 3; i++) {
	    ads.add(new AdcAdData("ad " + i, "icon", "link"));
	}
	ScrollAdAdapter belt = new ScrollAdAdapter(RuntimeEnvironment.getApplication(), ads, null);
	assertEquals(Integer.MAX_VALUE, belt.getCount());
	assertSame(ads.get(0), belt.getItem(3));
	assertSame(ads.get(1), belt.getItem(7));
	// Positions are taken modulo the list size: 3 gives 0, 7 gives 1, and Integer.MAX_VALUE - 2
	// (2147483645) leaves a remainder of 2.
	assertSame(ads.get(2), belt.getItem(Integer.MAX_VALUE - 2));
	ScrollAdAdapter none = new ScrollAdAdapter(RuntimeEnvironment.getApplication(), new ArrayList<AdcAdData>(), null);
	assertEquals(0, none.getCount());
	// With no ads the adapter reports no rows, and getItem answers null for any position.
	assertNull(none.getItem(4));

	ScrollAdBeltAdapter background = new ScrollAdBeltAdapter(RuntimeEnvironment.getApplication(), 0, Arrays.asList(0));
	assertEquals(Integer.MAX_VALUE, background.getCount());
	// With a single item every position, even the last, gives that item.
	assertEquals(Integer.valueOf(0), background.getItem(Integer.MAX_VALUE - 1));
    }

    private static String title(ViewGroup belt, int row) {
	// The row is a child index among the views on screen, not an adapter position.
	return ((TextView) belt.getChildAt(row).findViewById(R.id.belt_ad_text)).getText().toString();
    }

    @Test
    public void pushMessageShowsAToastWhileTopIsShown() throws Exception {
	org.robolectric.android.controller.ActivityController<TopActivity> controller =
		Robolectric.buildActivity(TopActivity.class).setup();
	TopActivity top = controller.get();
	// The action is the package name with a fixed suffix; the toast shows the JSON after a fixed
	// prefix.
	Intent push = new Intent(top.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE")
		.putExtra("pw_data_json_string", "{\"title\":\"hello\"}");
	top.sendBroadcast(push);
	idleFor(100);
	// The count is kept so the check after the pause can show that no new toast came.
	int toasts = ShadowToast.shownToastCount();
	assertTrue(toasts > 0);
	assertEquals("push message is {\"title\":\"hello\"}", ShadowToast.getTextOfLatestToast());
	assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

	// paused, the screen no longer listens
	controller.pause();
	top.sendBroadcast(push);
	idleFor(100);
	// Once paused, the screen no longer registers the broadcast, so the count stays the same.
	assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void stampButtonOpensAFolderToEditOrTakesAGalleryImageOrCancels() throws Exception {
	TopActivity top = start();
	// A three-byte photo in the YOSHIDA folder gives the folder grid a cell to tap.
	Photo photo = PhotoFileUtils.save(top, FolderType.YOSHIDA, new byte[] {1, 2, 3});

	// a folder: opened in edit mode, where a tap on a photo opens the editor with it
	AlertDialog dialog = clickStamp(top);
	// Item 0 is the folder, opened for a result.
	shadowOf(dialog).clickOnItem(0);
	org.robolectric.shadows.ShadowActivity.IntentForResult folder = shadowOf(top).getNextStartedActivityForResult();
	assertEquals(YoshidaFolderActivity.class.getName(), folder.intent.getComponent().getClassName());
	YoshidaFolderActivity grid = Robolectric.buildActivity(YoshidaFolderActivity.class, folder.intent).setup().get();
	// In edit mode the folder screen hides its footer.
	assertEquals(View.GONE, grid.findViewById(R.id.footer_wrap).getVisibility());
	View cell = photoCell((ViewGroup) grid.findViewById(R.id.grid));
	cell.performClick();
	Intent edit = shadowOf(grid).getNextStartedActivity();
	assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
	// The editor receives the tapped photo as a parcelable; the file name ties it to the one saved
	// above.
	assertEquals(photo.getFileName(), ((Photo) edit.getParcelableExtra("photo")).getFileName());

	// the gallery: the picked image is copied under the cache folder and handed to the editor
	dialog = clickStamp(top);
	// Item 3 asks for any image through ACTION_GET_CONTENT.
	shadowOf(dialog).clickOnItem(3);
	org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(top).getNextStartedActivityForResult();
	assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
	assertEquals("image/*", pick.intent.getType());
	Uri picked = Uri.parse("content://media/external/images/media/7");
	byte[] image = "picked image".getBytes(StandardCharsets.UTF_8);
	// The shadow resolver serves these bytes for the picked URI, standing in for the gallery's
	// content.
	shadowOf(top.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
	// The gallery's answer is delivered as a result carrying the picked URI.
	shadowOf(top).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
	edit = shadowOf(top).getNextStartedActivity();
	assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
	assertTrue(edit.getBooleanExtra("isFromTopActivity", false));
	File copy = new File(edit.getStringExtra("filePath"));
	// The copy goes into the "share" folder under the cache directory and holds exactly the picked
	// bytes.
	assertEquals(new File(top.getCacheDir(), "share"), copy.getParentFile());
	assertArrayEquals(image, FileUtils.readFileToByteArray(copy));

	// cancel closes the dialog and starts nothing
	shadowOf(top).clearNextStartedActivities();
	dialog = clickStamp(top);
	// Item 4, the last of the five, is cancel.
	shadowOf(dialog).clickOnItem(4);
	assertFalse(dialog.isShowing());
	assertNull(shadowOf(top).getNextStartedActivity());
    }

    private static AlertDialog clickStamp(TopActivity top) {
	top.findViewById(R.id.top_button_stamp).performClick();
	// The dialog is taken as the latest one shown, so each call sees the dialog its own click
	// opened.
	AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
	assertTrue(dialog.isShowing());
	assertEquals(5, dialog.getListView().getAdapter().getCount());
	return dialog;
    }

    private static View photoCell(ViewGroup grid) {
	// Lets the grid load and lay out its cells first; only a cell tagged with a Photo is a photo,
	// so other children are skipped.
	idleFor(100);
	for (int i = 0; i < grid.getChildCount(); i++) {
	    if (grid.getChildAt(i).getTag() instanceof Photo) {
		return grid.getChildAt(i);
	    }
	}
	throw new AssertionError("no photo in the grid");
    }
}
