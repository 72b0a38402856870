/*
 * Shows one server-configured promotional dialog chosen by launch-situation tags, and tracks
 * rewards tied to app installs, all through static state. initAd must run first: it stores the
 * context and preference file and bumps a launch counter. loadAndShowAd fetches posts through
 * AdBase and, once they arrive, passes the caller's tags to showAd. showAd picks the first post
 * whose first action tag matches and whose condition holds, and showAdDialog throttles it with a
 * per-post counter. A button that opens a URL can record a reward index, which consumeReward pays
 * out once the named app is installed.
 */
package jp.lorvavo.nagisa.ad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import jp.lorvavo.nagisa.ad.com.AdBase;
import jp.lorvavo.nagisa.ad.com.AdResponseCallback;
import jp.lorvavo.nagisa.ad.model.AdBody;
import jp.lorvavo.nagisa.ad.model.AdRoot;
import jp.lorvavo.nagisa.ad.model.CustomFields;
import jp.lorvavo.nagisa.ad.util.InstalledApplicationInfo;

public class NagisaAd {

    /**
     * All keys below live in this private preference file; showAdDialog appends "_" plus the post
     * id to the launch and display keys to make per-post counters.
     */
    private static final String PREF_NAME = "nagisa_ad_preferences_qhih";
    
    private static final String PREF_CACHE_LAUNCH_TIME = "nagisa_ad_launch_times_qhih";
    
    private static final String PREF_CACHE_NEED_DISPLAY = "nagisa_ad_need_display_qhih";
    
    private static final String PREF_CACHE_AD_POST = "nagisa_ad_cache_qhih";
    
    /**
     * Holds rewards as concatenated "package<index>" pairs, for example "com.a<2>com.b<5>",
     * written by putReward and parsed by consumeReward and getRewardInfoList.
     */
    private static final String PREF_CACHE_REWARD = "nagisa_ad_rewards";
    
    public static final String ACTION_TAG_EXIT = "__exit";
    
    public static final String ACTION_TAG_CONFIRM_VERSIONUP = "__version";
    
    public static final String ACTION_TAG_LAUNCH = "__launch";
    
    public static final String ACTION_TAG_RESUME_FROM_BACKGROUND = "__back";
    
    public static final String ACTION_TAG_LAUNCH_FIRST_TIME = "__init";
    
    public static final String ACTION_TAG_BOOT = "__boot";
    
    public static final String ACTION_TAG_LAUNCH_MORE_THAN_ONCE = "__repeat";
    
    /**
     * Tag sets for the three launch situations; showAd displays a post only if its first action
     * tag equals one of the passed tags.
     */
    public static final String[] ACTION_TAGS_LAUNCH_FIRST_TIME = { ACTION_TAG_CONFIRM_VERSIONUP, ACTION_TAG_LAUNCH_FIRST_TIME, ACTION_TAG_LAUNCH };
    
    public static final String[] ACTION_TAGS_LAUNCH_MORE_THAN_ONCE = { ACTION_TAG_CONFIRM_VERSIONUP, ACTION_TAG_BOOT, ACTION_TAG_LAUNCH, ACTION_TAG_LAUNCH_MORE_THAN_ONCE };
    
    public static final String[] ACTION_TAGS_RESUME_FROM_BACKGROUND = { ACTION_TAG_RESUME_FROM_BACKGROUND, ACTION_TAG_LAUNCH, ACTION_TAG_CONFIRM_VERSIONUP };
    
    private static SharedPreferences pref;    
    
    /**
     * Compared with the first skip_head value; "1" holds back a post's first eligible showing.
     */
    public static final String SKIP_HEAD_NO = "0";
    
    public static final String SKIP_HEAD_YES = "1";
    
    private static AdResultCallback adResultCallback;
    
    private static AdBase adBase;
    
    private static List<AdBody> posts;
    
    /**
     * Set only by a received response; while false, showAd falls back to the cached posts.
     */
    private static boolean loaded = false;
    
    /**
     * Guards showAd; set last in initAd, after preferences and the launch count are ready.
     */
    private static boolean inited = false;
    
    private static Context context;
    
    public static NagisaAd nagisaAd;
    
    private static String slug;
    
    /**
     * All members are static, so no instances are created here.
     */
    private NagisaAd() {
	
    }
    
    public static void initAd(Context ctx, AdResultCallback adResultCallback,
	    String slug) {
	// Context and preferences are kept statically and used later by dialogs, package checks and
	// reward storage.
	context = ctx;
	pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	// Init
	loaded = false;
	inited = false;
	NagisaAd.slug = slug;
	NagisaAd.adResultCallback = adResultCallback;
	// 起動回数を取得、Incrementして保存
	int launchTimes = pref.getInt(PREF_CACHE_LAUNCH_TIME, 0);
	SharedPreferences.Editor editor = pref.edit();
	// The global launch count goes from 0 to 1 on the first call; the dialog throttle uses its own
	// per-post counters instead.
	editor.putInt(PREF_CACHE_LAUNCH_TIME, ++launchTimes).commit();
	inited = true;
    }
    
    public static void loadAndShowAd(final String[] actions) {
	// Each call replaces adBase with a new requester; timeouts and errors are ignored, so no
	// dialog appears and loaded keeps its value.
	adBase = new AdBase(context, new AdResponseCallback() {
	    @Override
	    public void onTimeout() {
	    }
	    
	    @Override
	    public void onReceiveResponse(AdRoot adroot) {
		NagisaAd.posts = adroot.posts;
		NagisaAd.loaded = true;
		// Null actions, as passed by loadAd, only store the posts for a later showAd.
		if (actions != null)
		    NagisaAd.showAd(actions);
	    }
	    
	    @Override
	    public void onReceiveError(String error) {
	    }
	});
	adBase.requestAd(slug);
    }
    
    public static void loadAd() {
	loadAndShowAd(null);
    }
    
    /**
     * Throws when initAd has not run; returns silently when nothing is loaded and no cached posts
     * can be read.
     */
    public static void showAd(String[] actions) throws IllegalStateException {
	if (!inited)
	    throw new IllegalStateException("Ad is not inited.");
	if (!loaded)
	    try {
		getCacheAd();
	    } catch (IllegalStateException e) {
		return;
	    }
	// Posts are checked in server order and at most one dialog is shown per call, since each
	// showing returns.
	if (posts != null)
	    for (AdBody body : posts) {
		CustomFields cf = body.custom_fields;
		if (cf == null || cf.action_tag == null
			|| !(cf.action_tag.size() > 0))
		    continue;
		// Only the first action tag of a post counts; later entries are never matched.
		String tag = body.custom_fields.action_tag.get(0);
		for (String action : actions) {
		    if (!action.equals(tag))
			continue;
		    PackageInfo inf;
		    if (ACTION_TAG_CONFIRM_VERSIONUP
			    .equals(tag) && cf.version != null && cf.version.size() > 0) {
			String ver = cf.version.get(0);
			try {
			    inf = context.getPackageManager().getPackageInfo(
				    context.getPackageName(), PackageManager.GET_ACTIVITIES);
			    // The server version is parsed as an integer and compared with the installed
			    // versionCode: "12" against 11 shows the dialog, against 12 it does not.
			    if (Integer.parseInt(ver) > inf.versionCode) {
				showAdDialog(body);
				return;
			    }
			} catch (PackageManager.NameNotFoundException e) {
			    e.printStackTrace();
			}
		    } else if (cf.app_identifier != null
			    && cf.app_identifier.size() > 0) {
			String id = cf.app_identifier.get(0);
			if (!InstalledApplicationInfo.isExistApplication(
				context, id)) {
			    showAdDialog(body);
			    return;
			}
		    }
		
		}
	    }
    }
    
    private static void showAdDialog(final AdBody body) {
	// Per-post keys, so each post has its own showing counter and display flag.
	final String keyLaunchTime = PREF_CACHE_LAUNCH_TIME + "_" + body.id;
	final String keyDispType = PREF_CACHE_NEED_DISPLAY + "_" + body.id;
	boolean needDisp = pref.getBoolean(keyDispType, true);
	int interval = pref.getInt(keyLaunchTime, 0);
	// The counter is read before incrementing, so the first call tests 0.
	pref.edit().putInt(keyLaunchTime, interval + 1).commit();
	// Shown when the pre-increment count is a multiple of the interval and the post is still
	// enabled; with interval "3", counts 0 and 3 qualify and counts 1 and 2 do not.
	if (interval
		% Integer.parseInt(body.custom_fields.interval.get(0)) == 0
		&& needDisp) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    CustomFields cf = body.custom_fields;
	    builder.setTitle(cf.title.get(0));
	    builder.setMessage(cf.body.get(0));
	    // 初回起動時の表示を猶予する場合
	    if (cf.skip_head != null && SKIP_HEAD_YES.equals(cf.skip_head.get(0)) && interval == 0)
		return;
	    // 一回の場合は、この起動時にのみ表示して、2回目以降は表示しないようにする
	    if ("once".equals(body.custom_fields.display_type.get(0)))
		pref.edit().putBoolean(keyDispType, false).commit();
	    // Each button is added only when its label is non-empty, and reports its number 1, 2 or 3
	    // to onClickDialogButton.
	    if (cf.button1 != null && cf.button1.get(0) != null
		    && cf.button1.get(0).length() > 0)
		builder.setPositiveButton(cf.button1.get(0),
			new DialogInterface.OnClickListener() {
			    
			    @Override
			    public void onClick(DialogInterface dialog,
				    int which) {
				onClickDialogButton(body, keyDispType, dialog, 1);
			    }
			});
	    if (cf.button2 != null && cf.button2.get(0) != null
		    && cf.button2.get(0).length() > 0)
		builder.setNegativeButton(cf.button2.get(0),
			new DialogInterface.OnClickListener() {
			    
			    @Override
			    public void onClick(DialogInterface dialog,
				    int which) {
				onClickDialogButton(body, keyDispType, dialog, 2);
			    }
			});
	    if (cf.button3 != null && cf.button3.get(0) != null
		    && cf.button3.get(0).length() > 0)
		builder.setNeutralButton(cf.button3.get(0),
			new DialogInterface.OnClickListener() {
			    
			    @Override
			    public void onClick(DialogInterface dialog,
				    int which) {
				onClickDialogButton(body, keyDispType, dialog, 3);
			    }
			});
	    builder.create().show();
	}
    }
    
    private static void getCacheAd() {
	// Parses the string stored under PREF_CACHE_AD_POST through adBase; the exception tells showAd
	// to give up quietly.
	AdRoot root = adBase.getAdRoot(pref.getString(PREF_CACHE_AD_POST, null));
	if (root == null)
	    throw new IllegalStateException("Cache is not exist.");
	posts = root.posts;
    }
    
    private static void onClickDialogButton(AdBody body, String keyDispType,
	    DialogInterface dialog, int button) {
	CustomFields cf = body.custom_fields;
	String url = null;
	// A shared url field takes precedence: button 1 opens it, button 2 only closes, and button 3
	// ends with no URL. Without it each button uses its own buttonN_url.
	if (checkField(body.custom_fields.url)) {
	    switch (button) {
	    case 1:
		url = body.custom_fields.url.get(0);
		break;
	    case 2:
		// 2ボタンは何もしない
		dialog.dismiss();
		return;
	    }
	} else {
	    switch (button) {
	    case 1:
		if (checkField(cf.button1_url))
		    url = cf.button1_url.get(0);
		break;
	    case 2:
		if (checkField(cf.button2_url))
		    url = cf.button2_url.get(0);
		break;
	    case 3:
		if (checkField(cf.button3_url))
		    url = cf.button3_url.get(0);
		break;
	    }
	}
	// No URL means the press only dismisses the dialog, with no callback and no change to the
	// display flag.
	if (url == null) {
	    dialog.dismiss();
	    return;
	}
	// ジャンプの場合は、１度だけ表示する
	if ("jump".equals(body.custom_fields.display_type.get(0)))
	    pref.edit().putBoolean(keyDispType, false).commit();
	if (url != null && url.length() > 0) {
	    // 報酬指定インデックスが存在する
	    if (body.custom_fields.reward_index != null
		    && body.custom_fields.reward_index.get(0) != null
		    && body.custom_fields.reward_index.get(0).length() > 0) {
		// A positive reward index is stored under the post's first app identifier; 0 or a negative
		// value records nothing.
		int rewardIdx = Integer
			.parseInt(body.custom_fields.reward_index.get(0));
		if (rewardIdx > 0)
		    // 報酬指定があるので、次回消化できるようにインデックスをSharedPreferenceに保存
		    putReward(cf.app_identifier.get(0), rewardIdx);
	    }
	    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    context.startActivity(i);
	}
	// Reports success along with the URL that was opened.
	if (adResultCallback != null)
	    adResultCallback.onAdResult(true, url, false);
	dialog.dismiss();
    }
    
    /**
     * True only when the list exists and its first element is a non-empty string; later elements
     * are ignored.
     */
    private static boolean checkField(List<String> str) {
	if (str == null || str.get(0) == null || !(str.get(0).length() > 0))
	    return false;
	return true;
    }
    
    private static void putReward(String pkgName, int idx) {
	String rawStr = pref.getString(PREF_CACHE_REWARD, "");
	// Appends rather than replaces, so a repeated package appears twice in the stored string.
	rawStr += pkgName + "<" + idx + ">";
	pref.edit().putString(PREF_CACHE_REWARD, rawStr).commit();
    }
    
    /**
     * 報酬を消化します。
     */
    public static List<String> consumeReward() {
	// Returns null before initAd has run; otherwise a possibly empty list.
	if (pref == null)
	    return null;
	String rawStr = pref.getString(PREF_CACHE_REWARD, null);
	List<RewardInfo> list = new ArrayList<RewardInfo>();
	List<String> retIdxList = new ArrayList<String>();
	if (rawStr != null && rawStr.length() > 0) {
	    // Splitting "com.a<2>com.b<5>" on ">" gives "com.a<2" and "com.b<5", then "<" separates
	    // package from index.
	    String[] rewards = rawStr.split(">");
	    for (String str : rewards) {
		String[] strInfo = str.split("<");
		// Rewards for apps still not installed are kept; those whose app is now installed have
		// their index returned and are dropped from storage, so each is paid once.
		if (!InstalledApplicationInfo.isExistApplication(context,
			strInfo[0])) {
		    RewardInfo info = new RewardInfo();
		    info.packageName = strInfo[0];
		    info.rewardIdx = strInfo[1];
		    list.add(info);
		} else
		    retIdxList.add(strInfo[1]);
	    }
	    pref.edit().putString(PREF_CACHE_REWARD, buildRewardInfo(list)).commit();
	}
	return retIdxList;
    }
    
    /**
     * 指定パッケージ名の報酬インデックスを探します。
     */
    public static RewardInfo findRewardIndexByPackageName(String pkgName) {
	// Reads without consuming, and returns the first entry for the package or null.
	List<RewardInfo> infoList = getRewardInfoList();
	for (RewardInfo info : infoList) {
	    if (info == null || info.packageName == null)
		continue;
	    if (info.packageName.equals(pkgName))
		return info;
	}
	return null;
    }
    
    /**
     * 保存されている文字列から報酬情報リストを取得します。
     */
    private static List<RewardInfo> getRewardInfoList() {
	// SharedPreferenceから現在の報酬情報を取得
	String rawStr = pref.getString(PREF_CACHE_REWARD, null);
	List<RewardInfo> list = new ArrayList<RewardInfo>();
	if (rawStr != null && rawStr.length() > 0) {
	    String[] rewards = rawStr.split(">");
	    for (String str : rewards) {
		String[] strInfo = str.split("<");
		RewardInfo info = new RewardInfo();
		info.packageName = strInfo[0];
		info.rewardIdx = strInfo[1];
		list.add(info);
	    }
	    return list;
	} else
	    return list;
    }
    
    /**
     * リストを保存文字列形式に変換します。
     */
    private static String buildRewardInfo(List<RewardInfo> list) {
	// Inverse of getRewardInfoList; an empty list gives an empty string, which the parsers read as
	// no rewards.
	StringBuilder sb = new StringBuilder();
	for (RewardInfo info : list) {
	    sb.append(info.packageName);
	    sb.append("<");
	    sb.append(info.rewardIdx);
	    sb.append(">");
	}
	return sb.toString();
    }
    
    /**
     * 報酬情報を保持します。
     */
    public static class RewardInfo {
	public String packageName;
	
	/**
	 * Kept as the stored string, e.g. "2", not parsed.
	 */
	public String rewardIdx;
    }
}
