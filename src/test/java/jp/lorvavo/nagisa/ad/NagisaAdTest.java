/*
 * Robolectric tests that drive NagisaAd against a local HTTP server from TestSupport, which serves
 * a posts JSON under /ads/<slug>.json. They check the dialogs shown through ShadowAlertDialog, the
 * intents started, the list consumeReward returns and the JSON cached in shared preferences. Each
 * test starts from TestSupport.resetProcessState with the Choreographer paused, and tearDown stops
 * its server. The helpers build posts, install packages in the shadow package manager and wait for
 * a dialog with a given title. show resets the dialog shadow first, so a null result means that
 * one call showed nothing.
 */
package jp.lorvavo.nagisa.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.Settings;
import jp.lorvavo.nagisa.himitools.TestSupport;
import jp.lorvavo.nagisa.himitools.ui.top.TopActivity;
import jp.lorvavo.nagisa.himitools.ui.top.TopScreenTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import static jp.lorvavo.nagisa.himitools.ui.top.TopScreenTest.idleFor;
import static jp.lorvavo.nagisa.himitools.ui.top.TopScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dialog ads from the top screen, and the rules NagisaAd shows and rewards by. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class NagisaAdTest {

    /**
     * Preferences key that the tests read to see that a load stored the posts JSON, and write to
     * seed a cache.
     */
    private static final String CACHE = "nagisa_ad_cache_qhih";

    private HttpServer server;
    /**
     * Filled by the listener that loaded passes to initAd, with one "indicated url viewed" line
     * per call.
     */
    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
	TestSupport.resetProcessState();
	ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
	// Null when a test fails before calling serve.
	if (server != null) {
	    server.stop(0);
	}
    }

    /** A post of that tag; title T<id>, body B<id>, button1 "Open", an app not installed, shown every time; kv overrides. */
    private static String post(int id, String tag, String... kv) {
	// LinkedHashMap keeps the defaults in insertion order, and a kv key that repeats a default
	// replaces its value in place.
	Map<String, String> fields = new LinkedHashMap<String, String>();
	fields.put("action_tag", tag);
	fields.put("app_identifier", "com.example.app" + id);
	fields.put("display_type", "always");
	fields.put("interval", "1");
	fields.put("title", "T" + id);
	fields.put("body", "B" + id);
	fields.put("button1", "Open");
	for (int i = 0; i < kv.length; i += 2) {
	    // kv is read as key, value pairs; an odd length throws ArrayIndexOutOfBoundsException.
	    fields.put(kv[i], kv[i + 1]);
	}
	StringBuilder json = new StringBuilder("{\"id\":" + id + ",\"custom_fields\":{");
	for (Map.Entry<String, String> field : fields.entrySet()) {
	    // Each field becomes a one-element string array, as in "title":["T1"]; values are written
	    // unescaped, so they must contain no quote or backslash.
	    json.append('"').append(field.getKey()).append("\":[\"").append(field.getValue()).append("\"],");
	}
	// Turns the trailing comma into the brace that closes custom_fields; fields always holds the
	// defaults, so a comma is always there to replace.
	json.setCharAt(json.length() - 1, '}');
	return json.append('}').toString();
    }

    private void serve(String slug, String... posts) throws Exception {
	// The posts are joined with commas inside a posts array, as in {"posts":[p1,p2]}; a raw string
	// such as "<html>" is placed inside the array unchanged.
	server = TestSupport.serve(Map.of("/ads/" + slug + ".json", "{\"posts\":[" + String.join(",", posts) + "]}"));
    }

    private static SharedPreferences pref() {
	return RuntimeEnvironment.getApplication().getSharedPreferences("nagisa_ad_preferences_qhih", Context.MODE_PRIVATE);
    }

    private static void install(String packageName) {
	PackageInfo info = new PackageInfo();
	info.packageName = packageName;
	shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static String title(AlertDialog dialog) {
	// A dismissed dialog counts as none, so a new dialog can be told apart from the last one the
	// shadow still holds.
	return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getTitle().toString();
    }

    private static AlertDialog dialogTitled(String title) throws Exception {
	// The result of waitFor is ignored here, so a timeout fails at the assertEquals, whose message
	// shows both titles.
	waitFor(() -> title.equals(title(ShadowAlertDialog.getLatestAlertDialog())));
	assertEquals(title, title(ShadowAlertDialog.getLatestAlertDialog()));
	return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A tap on a button of the dialog shown; its listener runs from the main looper. */
    private static void click(int which) {
	ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
	// idleFor gives the main looper time to run the button's listener before the test checks its
	// effect.
	idleFor(15);
    }

    /** Title of the dialog one showAd call for that tag shows, or null. */
    private static String show(String tag) {
	// The reset comes first, so a dialog left from an earlier call is not mistaken for one shown
	// by this call.
	ShadowAlertDialog.reset();
	NagisaAd.showAd(new String[] {tag});
	return title(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** An activity whose NagisaAd has loaded the posts of slug. */
    private Activity loaded(String slug) throws Exception {
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	NagisaAd.initAd(activity, (indicated, url, viewed) -> results.add(indicated + " " + url + " " + viewed), slug);
	NagisaAd.loadAd();
	// The cache key appears only once a load has stored the posts, so when this returns, showAd
	// can see them.
	assertTrue(waitFor(() -> pref().getString(CACHE, null) != null));
	return activity;
    }

    @Test
    public void firstLaunchShowsItsDialogWhoseButtonOpensTheUrlAndStoresTheReward() throws Exception {
	// The top screen takes its slug from resources, so the served path must use the same string.
	serve(RuntimeEnvironment.getApplication().getString(R.string.nagisa_ad_slug), post(1, "__init", "title",
		"ゲームの案内", "app_identifier", "com.example.game", "button1_url", "http://example.com/get",
		"button2", "Later", "reward_index", "2"), post(2, "__repeat"));
	// On a first launch, the top screen is expected to show the __init post, not __repeat.
	TopActivity top = TopScreenTest.start();
	AlertDialog dialog = dialogTitled("ゲームの案内");
	assertEquals("B1", shadowOf(dialog).getMessage().toString());
	assertTrue(pref().getString(CACHE, "").contains("com.example.game"));

	click(DialogInterface.BUTTON_POSITIVE);
	assertFalse(dialog.isShowing());
	Intent opened = shadowOf(top).getNextStartedActivity();
	assertEquals(Intent.ACTION_VIEW, opened.getAction());
	assertEquals("http://example.com/get", opened.getDataString());

	// The reward at index 2 waits until its app is installed, and consumeReward then hands it out
	// exactly once.
	assertEquals(List.of(), NagisaAd.consumeReward());
	install("com.example.game");
	assertEquals(List.of("2"), NagisaAd.consumeReward());
	assertEquals(List.of(), NagisaAd.consumeReward());
    }

    @Test
    public void laterLaunchesReturnsFromCameraAndFolderAndTheShareScreenShowTheirTags() throws Exception {
	serve(RuntimeEnvironment.getApplication().getString(R.string.nagisa_ad_slug), post(1, "__init"),
		post(2, "__repeat"), post(3, "cameraTOtop"), post(4, "directoryTOtop"), post(5, "shareTOtop"));
	// Marks the first launch as done, so the top screen shows __repeat instead of __init.
	Settings.updateTopActivityFirstExecute(RuntimeEnvironment.getApplication());
	TopActivity top = TopScreenTest.start();
	dialogTitled("T2").dismiss();

	int[] buttons = {R.id.top_button_camera, R.id.top_button_folder};
	for (int i = 0; i < 2; i++) {
	    top.findViewById(buttons[i]).performClick();
	    ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
	    // Camera and folder start for results with codes 770 and 771, and a cancelled result back
	    // on the top screen shows cameraTOtop and then directoryTOtop.
	    assertEquals(770 + i, started.requestCode);
	    shadowOf(top).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
	    dialogTitled("T" + (3 + i)).dismiss();
	}

	// The return from the share screen is simulated as a fresh start carrying a true shareTOtop
	// extra.
	TopScreenTest.start(new Intent(top, TopActivity.class).putExtra("shareTOtop", true));
	dialogTitled("T5");
    }

    @Test
    public void intervalOnceJumpSkipHeadVersionAndInstalledAppDecideTheDialog() throws Exception {
	// Installed before loading, so post 7, whose app is present, is expected never to show.
	install("com.example.installed");
	serve("rules", post(1, "every2", "interval", "2"), post(2, "once", "display_type", "once"),
		post(3, "jump", "display_type", "jump", "button1_url", "http://example.com/j"),
		post(4, "skip", "skip_head", "1"), post(5, "__version", "version", "1"),
		post(6, "__version", "version", "2"), post(7, "installed", "app_identifier", "com.example.installed"),
		post(8, "skiponce", "display_type", "once", "skip_head", "1"));
	loaded("rules");

	// With interval 2, the post shows on the first and third calls but not on the second.
	assertEquals("T1", show("every2"));
	assertNull(show("every2"));
	assertEquals("T1", show("every2"));
	// A once post shows a single time; a jump post keeps showing until its button 1 is tapped, and
	// is gone after that.
	assertEquals("T2", show("once"));
	assertNull(show("once"));
	assertEquals("T3", show("jump"));
	assertEquals("T3", show("jump"));
	click(DialogInterface.BUTTON_POSITIVE);
	assertNull(show("jump"));
	// skip_head 1 passes over the first call, then the post shows.
	assertNull(show("skip"));
	assertEquals("T4", show("skip"));
	// skipped at first, a "once" post still shows once
	assertNull(show("skiponce"));
	assertEquals("T8", show("skiponce"));
	assertNull(show("skiponce"));
	// the app's versionCode is 1: only the post announcing 2 shows
	assertEquals("T6", show("__version"));
	assertNull(show("installed"));
    }

    @Test
    public void buttonsOpenTheirUrlsStoreRewardsAndConsumeRewardGivesThoseOfInstalledApps() throws Exception {
	// Post 1 has both a post-wide url and a button1_url, and the test expects the post-wide url to
	// be the one that button 1 opens.
	serve("rewards", post(1, "wide", "url", "http://example.com/wide", "button1_url", "http://example.com/b1",
		"button2", "No", "reward_index", "3", "app_identifier", "com.example.a"),
		post(2, "own", "button2", "Two", "button2_url", "http://example.com/b2", "reward_index", "0",
			"app_identifier", "com.example.b"),
		post(3, "third", "button3", "Three", "button3_url", "http://example.com/b3", "reward_index", "5",
			"app_identifier", "com.example.c"));
	Activity activity = loaded("rewards");

	// a post-wide url: button 2 only closes, button 1 opens that url
	show("wide");
	click(DialogInterface.BUTTON_NEGATIVE);
	assertNull(shadowOf(activity).getNextStartedActivity());
	show("wide");
	click(DialogInterface.BUTTON_POSITIVE);
	assertEquals("http://example.com/wide", shadowOf(activity).getNextStartedActivity().getDataString());
	show("own");
	click(DialogInterface.BUTTON_NEGATIVE);
	assertEquals("http://example.com/b2", shadowOf(activity).getNextStartedActivity().getDataString());
	show("third");
	click(DialogInterface.BUTTON_NEUTRAL);
	assertEquals("http://example.com/b3", shadowOf(activity).getNextStartedActivity().getDataString());
	// Each opening tap reports true, the url and false to the listener, while the closing tap on
	// post 1 reports nothing.
	assertEquals(List.of("true http://example.com/wide false", "true http://example.com/b2 false",
		"true http://example.com/b3 false"), results);

	// index 0 stores nothing; the rest wait for their app
	assertEquals(List.of(), NagisaAd.consumeReward());
	install("com.example.c");
	assertEquals(List.of("5"), NagisaAd.consumeReward());
	install("com.example.a");
	install("com.example.b");
	// Installing both apps yields only post 1's reward of 3, and no reward is handed out twice.
	assertEquals(List.of("3"), NagisaAd.consumeReward());
	assertEquals(List.of(), NagisaAd.consumeReward());
    }

    @Test
    public void beforeAnAnswerTheCacheIsShownAndFailedLoadsKeepIt() throws Exception {
	// The broken slug answers with text that is not JSON, and the missing slug has no route, so it
	// gets a 404.
	serve("broken", "<html>");
	String cached = "{\"posts\":[" + post(1, "cached") + "]}";
	pref().edit().putString(CACHE, cached).commit();
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	// A null listener is accepted, and loadAd then runs against the missing slug.
	NagisaAd.initAd(activity, null, "missing");
	NagisaAd.loadAd();
	// The post shows at once from the seeded cache, before any answer arrives.
	assertEquals("T1", show("cached"));

	// a missing slug (404) and an answer that is no posts JSON: the cache stays, nothing shows
	idleFor(1000);
	assertEquals(cached, pref().getString(CACHE, null));
	NagisaAd.initAd(activity, null, "broken");
	NagisaAd.loadAndShowAd(new String[] {"cached"});
	// The reset comes after the call, so only a dialog shown once the load has finished counts.
	ShadowAlertDialog.reset();
	idleFor(1000);
	assertNull(ShadowAlertDialog.getLatestAlertDialog());
	assertEquals(cached, pref().getString(CACHE, null));
	assertEquals("T1", show("cached"));

	// an unreadable cache: showAd shows nothing and does not throw
	pref().edit().putString(CACHE, "not json").commit();
	NagisaAd.initAd(activity, null, "broken");
	assertNull(show("cached"));
    }
}
