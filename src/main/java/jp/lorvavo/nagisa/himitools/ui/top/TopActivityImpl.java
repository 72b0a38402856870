/*
 * Runs the top screen on behalf of its activity: it wires the three main buttons, fills a rotating
 * pager of image ads from a JSON request, a scrolling belt of ads, an interstitial ad SDK and a
 * first-run tutorial, and listens for push messages. The activity is held through a weak
 * reference, and most methods fetch it and return early once it has been collected. onCreate must
 * run before onResume, because onResume reads the ad list and pager that onCreate builds. One
 * Handler drives two timed loops, ad page rotation and belt scrolling. onPause stops both loops
 * and onResume restarts them, while the Volley queue and ImageLoader are shared by both ad areas.
 */
package jp.lorvavo.nagisa.himitools.ui.top;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.lorvavo.nagisa.ad.AdResultCallback;
import jp.lorvavo.nagisa.ad.NagisaAd;
import jp.lorvavo.nagisa.himitools.Extras;
import jp.lorvavo.nagisa.himitools.PreferenceKey;
import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.Settings;
import jp.lorvavo.nagisa.himitools.model.advertise.ImageAd;
import jp.lorvavo.nagisa.himitools.ui.camera.CameraActivity;
import jp.lorvavo.nagisa.himitools.ui.folder.FolderListActivity;
import jp.lorvavo.nagisa.himitools.ui.image.ImageEditActivity;
import jp.lorvavo.nagisa.himitools.ui.passcode.PasscodeActivity;
import jp.lorvavo.nagisa.himitools.ui.top.advertise.ImageAdPagerAdapter;
import jp.lorvavo.nagisa.himitools.ui.top.advertise.ScrollAdAdapter;
import jp.lorvavo.nagisa.himitools.ui.top.advertise.ScrollAdBeltAdapter;
import jp.lorvavo.nagisa.himitools.ui.top.tutorial.TutorialAdapter;
import jp.lorvavo.nagisa.himitools.util.GoogleAnalyticsManager;
import jp.lorvavo.nagisa.himitools.util.advertise.AdcUtils;
import jp.lorvavo.nagisa.himitools.util.common.BitmapCache;
import jp.lorvavo.nagisa.himitools.util.common.SharedPreferencesCompat;
import jp.lorvavo.nagisa.himitools.util.file.FolderType;
import jp.lorvavo.nagisa.himitools.view.top.HorizontalListView;
import jp.lorvavo.nagisa.himitools.view.top.ViewPagerIndicator;

import net.adcrops.sdk.AdcController;
import net.adcrops.sdk.AdcConversionSendWatchdog;
import net.adcrops.sdk.data.AdcAdData;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TOPActivityのロジック共通処理
 *
 */
class TopActivityImpl implements View.OnClickListener {

    /**
     * 広告のローテートタイマーを制御するためのhandler
     */
    private Handler handler = new Handler() {
        // MESSAGE_SCROLL_AD advances the pager one page and does not repost itself; the next one
        // is posted by onPageSelected when the page changes. MESSAGE_BELT_SCROLL scrolls the belt
        // and reposts itself, so once started it ticks every SCROLL_DURATION (500) ms until
        // onPause removes it.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_SCROLL_AD:
                    changeImageAdsPage();
                    break;
                case MESSAGE_BELT_SCROLL:
                    scrollBeltAd();
                    sendEmptyMessageDelayed(MESSAGE_BELT_SCROLL, SCROLL_DURATION);
                    break;
                default:
                    dispatchMessage(msg);
                    break;
            }
        }
    };

    /** 流れる広告 */
    private HorizontalListView beltAdView;
    /**
     * Background strip behind the belt; scrollBeltAd moves it by the same offset as beltAdView so
     * the two stay aligned.
     */
    private HorizontalListView beltAdBgView;
    /**
     * Counts belt ticks; each tick adds one and the scroll target is SCROLL_DISTANCE_UNIT times
     * this count, so the offset only grows while the screen lives.
     */
    int beltScrollCount = 0;

    /**
     * 上部表示する広告
     */
    private ViewPager imageAdPager;
    private ViewPagerIndicator imageAdIndicator;
    private ImageAdPagerAdapter imageAdAdapter;
    /**
     * Ads parsed from the header JSON; empty until the response arrives, which is why onResume
     * checks its size before reading a page's display time.
     */
    private List<ImageAd> imageAds;

    /**
     * The what codes that handleMessage switches on; both loops share the one handler, so
     * removeMessages with these codes stops each loop separately.
     */
    private static final int MESSAGE_SCROLL_AD = 1;
    private static final int MESSAGE_BELT_SCROLL = 2;

    /**
     * リソースメモリに映像キャッシュを管理するため
     */
    private ImageLoader imageLoader;

    /**
     * キャッシュ付きvolleyのリクエストキュー
     */
    private RequestQueue queue;

    /**
     * 画像選択リクエストコード
     */
    private static final int REQUEST_GALLERY = 10;

    /**
     * Weak so this helper does not keep the activity alive after it is destroyed; every use must
     * cope with get() returning null.
     */
    private WeakReference<TopActivity> reference;

    /**
     * Minimum screen height, before scaling, needed to keep the belt visible; onCreate multiplies
     * it by the display density to compare with pixels.
     */
    private static final float MIN_SIZE_CONTAINS_BELT = 553.6f;

    /** 流れるScroll広告を振り分けるに使用する */
    public static final int SCROLL_DURATION = 500;

    /** 流れるScroll広告を移動したいdp */
    public static final int SCROLL_DISTANCE_UNIT = 10;

    /**
     * The request queue and bitmap-cached ImageLoader are built once here and shared by the pager
     * adapter, the belt adapter and the header JSON request.
     */
    public TopActivityImpl(TopActivity ctx) {
        reference = new WeakReference<TopActivity>(ctx);
        queue = Volley.newRequestQueue(ctx);
        imageLoader = new ImageLoader(queue, new BitmapCache());
    }

    public void onCreate() {
        TopActivity activity = reference.get();
        if (activity == null) {
            return;
        }

        // プッシュ通知の準備
        PushManager pushManager = new PushManager(activity, "DAE3A-285B8", "905498683496");
        // Starts push handling for this activity with the fixed identifiers passed to the manager
        // above.
        pushManager.onStartup(activity);

        // 端末のスペックを計算
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

        // 端末が小さすぎる場合、ベルトCMを非表示
        View beltAd = activity.findViewById(R.id.top_belt_machine_wrap);
        // Height is in raw pixels, so the threshold below is scaled by density before comparing.
        int height = metrics.heightPixels;
        float density = metrics.density;
        // ベルトＣＭの高さ
        float sizeContains = MIN_SIZE_CONTAINS_BELT * density;
        // Example: at density 2.0 the threshold is 553.6 × 2.0 = 1107.2 pixels, so a screen 1080
        // pixels tall hides the belt wrapper while one 1920 pixels tall keeps it.
        if (sizeContains > height) {
            beltAd.setVisibility(View.GONE);
        }

        // 各種ボタンにlistenerを設定
        View buttons[] = {activity.findViewById(R.id.top_button_camera),
            activity.findViewById(R.id.top_button_folder),
            activity.findViewById(R.id.top_button_stamp)};
        // All three buttons route to onClick, which tells them apart by view id.
        for (View button : buttons) {
            button.setOnClickListener(this);
        }

        // 上部画像広告の初期化
        initPagerAdvertise(activity);

        // 流れる広告の初期化
        initBeltAdvertise(activity);

        // 中央画像広告の初期化
        initNagisaAdvertise(activity);

        // tutorialの初期化
        initTutorial(activity);
    }

    public void onPause() {
        TopActivity activity = reference.get();
        if (activity == null) {
            return;
        }

        // 流れる広告用・上部広告のローテート用のhandlerのメッセージを削除
        handler.removeMessages(MESSAGE_BELT_SCROLL);
        // Both loops stop while the screen is hidden; onResume posts them again, so no stale tick
        // fires against a paused screen.
        handler.removeMessages(MESSAGE_SCROLL_AD);

        // 広告計測 コンバージョン送信の監視を開始
        if (AdcController.isInstance()) {
            // The conversion watchdog runs only while the top screen is in the background;
            // onResume stops it again.
            AdcConversionSendWatchdog.start();
        }

        // 通知登録解除
        unregisterPushReceivers();

        // Toppage初回起動か否かの更新
        Settings.updateTopActivityFirstExecute(activity);
    }

    public void onResume() {
        TopActivity activity = reference.get();
        if (activity == null) {
            return;
        }

        // 流れる広告用のhandlerを再度動かす
        handler.sendEmptyMessageDelayed(MESSAGE_BELT_SCROLL, SCROLL_DURATION);
        // 上部広告のローテートも、表示中のページの表示時間から再開する
        if (imageAds.size() > 0) {
            // Rotation restarts from the page now shown. Example: a page with displayTime 5 waits
            // 5 × 1000 = 5000 ms before changeImageAdsPage runs.
            handler.sendEmptyMessageDelayed(MESSAGE_SCROLL_AD, imageAds.get(imageAdPager.getCurrentItem()).getDisplayTime() * 1000);
        }

        // 広告計測 コンバージョン送信の監視を停止
        if (AdcController.isInstance()) {
            AdcConversionSendWatchdog.stop();
        }

        // 通知取得登録
        registerPushReceivers();

        // アドロワの広告表示
        NagisaAd.showAd(NagisaAd.ACTION_TAGS_RESUME_FROM_BACKGROUND);

        // googleanalite
        GoogleAnalyticsManager.sendPassCodeOpenDimension(activity);
    }

    @Override
    public void onClick(View v) {
        TopActivity activity = reference.get();
        if (activity == null) {
            return;
        }

        // Request codes 770 and 771 come back through onActivityResult, which picks the ad tag
        // shown on return from each screen.
        switch (v.getId()) {
            // カメラボタンタップ
            case R.id.top_button_camera:
                startActivityForResult(activity, CameraActivity.class, 770);
                break;

            // スタンプボタンタップ
            case R.id.top_button_stamp:
                startFolderAction(activity);
                break;

            // フォルダボタンタップ
            case R.id.top_button_folder:
                startActivityForResult(activity, FolderListActivity.class, 771);
                break;

            default:
                break;
        }
    }

    // フォルダ選択ダイアログを表示
    private void startFolderAction(final Activity activity) {
        // The item order fixes the indexes the dialog returns: 0 to 2 are folders, 3 is the photo
        // library and 4 is cancel.
        String[] items = {
                getString(activity, R.string.folder_name_yoshida),
                getString(activity, R.string.folder_name_soutou),
                getString(activity, R.string.folder_name_leonardo),
                getString(activity, R.string.folder_name_photo_library),
                getString(activity, R.string.cancel),
        };

        new AlertDialog.Builder(activity).setCancelable(true).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Indexes 0 to 2 map straight to folder types in openFolder; 3 asks any app that
                // returns an image for one, with the result handled under REQUEST_GALLERY.
                if (which < 3) {
                    openFolder(which);
                } else if (which == 3) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    activity.startActivityForResult(intent, REQUEST_GALLERY);
                } else {
                    dialog.dismiss();
                }
            }
        }).show();
    }

    // 選択されたフォルダを開く
    private void openFolder(int which) {

        TopActivity activity = reference.get();
        if (activity == null) {
            return;
        }

        // FolderType.valueOf(int) maps the dialog index to a folder type, and its folderClass is
        // the screen started.
        Intent intent = new Intent(activity, FolderType.valueOf(which).folderClass);
        // When a passcode lock is set, the extras carry the unlock mode and the folder class name
        // alongside the folder intent.
        if (Settings.isPassCodeLocked(activity)) {
            intent.putExtra(PasscodeActivity.EXTRA_MODE, PasscodeActivity.Mode.UNLOCK.modeInt);
            intent.putExtra(PasscodeActivity.EXTRA_CLASSNAME, FolderType.valueOf(which).folderClass.getName());

        }

        // 編集モードとして開く
        intent.putExtra(Extras.IS_EDIT_MODE, true);
        // Uses 771, the same code as the folder button, so returning from a folder opened here
        // also shows the directoryTOtop ad.
        activity.startActivityForResult(intent, 771);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Activity activity = reference.get();
        if (activity == null) {
            return;
        }

        // 端末のフォトライブラリから画像を選択して 画像編集にfowardwさせる
        if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {

            // 一時保存
            String cachePath = activity.getCacheDir() + File.separator + "share";
            File cacheDir = new File(cachePath);
            // The mkdirs result is not checked; if the directory already exists it returns false
            // and the copy still proceeds.
            cacheDir.mkdirs();
            // The temporary file is named by the current time in milliseconds plus .jpg, inside
            // the cache share directory.
            String tmpFileName = cachePath + File.separator + String.valueOf(System.currentTimeMillis()) + ".jpg";

            File tmpFile = new File(tmpFileName);

            InputStream inputStream = null;
            try {
                // On IOException the edit screen is not opened, a partial copy is deleted, and the
                // finally block still closes the stream.
                inputStream = activity.getContentResolver().openInputStream(data.getData());
                tmpFile.createNewFile();
                // 一時ディレクトリに保存
                FileUtils.copyInputStreamToFile(inputStream, tmpFile);

                // The edit screen receives only the path of the cached copy, not the original
                // content URI.
                Intent intent = new Intent(activity, ImageEditActivity.class);
                intent.putExtra(Extras.IS_FROM_TOP_ACTIVITY, true);
                intent.putExtra(Extras.FILE_PATH, tmpFile.getPath());
                activity.startActivity(intent);

            } catch (IOException e) {
                e.printStackTrace();
                FileUtils.deleteQuietly(tmpFile);
            } finally {
                IOUtils.closeQuietly(inputStream);
            }

        }

        // 画面復帰時の広告表示
        else if (requestCode == 770) {
            // Returning from the camera (code 770) or a folder (code 771) loads and shows an ad
            // tagged for that transition; other request codes do nothing here.
            NagisaAd.loadAndShowAd(new String[] {
                "cameraTOtop"
            });
        } else if (requestCode == 771) {
            NagisaAd.loadAndShowAd(new String[] {
                "directoryTOtop"
            });
        }

    }

    /**
     * 流れるバナーの初期化
     */
    private void initBeltAdvertise(final Activity activity) {

        beltAdView = (HorizontalListView) activity.findViewById(R.id.top_belt_ad);
        beltAdBgView = (HorizontalListView) activity.findViewById(R.id.top_belt_ad_background);

        // The belt is filled only when AdcUtils.initialize returns true; otherwise no adapter is
        // set, though onResume still posts belt ticks.
        if (AdcUtils.initialize(activity)) {
            // 流れる画像中央 requestし返ってきた広告画像を表示する
            AdcUtils.requestData(new AdcUtils.OnDataReceivedListener() {
                @Override
                public void onDataReceived(List<AdcAdData> adData) {
                    // Each data callback builds a fresh adapter over the received list, and the
                    // click listener below reads items from that same adapter.
                    final ScrollAdAdapter adAdapter = new ScrollAdAdapter(activity, adData, imageLoader);
                    beltAdView.setAdapter(adAdapter);

                    // linestener
                    beltAdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            AdcAdData data = adAdapter.getItem(position);
                            // A tap forwards the ad's link URL to AdcController.onClick, which
                            // handles the click.
                            AdcController.onClick(data.getLinkUrl());
                        }
                    });

                    // handlerの再スタート (onResume may already have one queued: keep a single loop)
                    handler.removeMessages(MESSAGE_BELT_SCROLL);
                    handler.sendEmptyMessageDelayed(MESSAGE_BELT_SCROLL, SCROLL_DURATION);

                }
            });

            // 流れる広告背景
            List<Integer> integers = Arrays.asList(0);
            // The background list holds a single element, 0, so the background adapter has one
            // item to draw behind the moving belt.
            ScrollAdBeltAdapter beltAdapter = new ScrollAdBeltAdapter(activity, 0, integers);
            beltAdBgView.setAdapter(beltAdapter);
            // Each time a new view becomes first visible it fades with belt_ad_fade; setFillAfter
            // keeps the final frame instead of snapping back.
            beltAdView.setOnFirstChangedListener(new HorizontalListView.OnFirstChangedListener() {
                @Override
                public void onFirstVisibleChanged(View v, int position) {
                    if (v != null) {
                        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.belt_ad_fade);
                        anim.setFillAfter(true);
                        v.startAnimation(anim);
                    }
                }
            });

        }

    }

    /**
     * pager画像広告の初期化
     */
    private void initPagerAdvertise(final Activity activity) {

        // The same list instance is given to the adapter, the JSON listener, onPageSelected and
        // onResume. The response fills it in place, so it must not be replaced.
        imageAds = new ArrayList<ImageAd>();
        imageAdPager = (ViewPager) activity.findViewById(R.id.top_top_ad);
        imageAdIndicator = (ViewPagerIndicator) activity.findViewById(R.id.top_top_ad_indicator);
        imageAdAdapter = new ImageAdPagerAdapter(activity, imageAds, queue, imageLoader);

        // pager広告をタップ(i.e 広告内リンク遷移)
        imageAdAdapter.setOnItemClickedListener(new ImageAdPagerAdapter.OnItemClickedListener() {

            @Override
            public void onClick(ImageAd item) {
                // Opens the ad's redirect URL in any app that handles a view intent; if none
                // exists the exception is printed and the tap is ignored.
                Uri uri = Uri.parse(item.getRedirectUrl());

                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                if (activity != null) {
                    try {
                        activity.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        // pager上部広告のリスナーを作成
        queue.add(new JsonObjectRequest(Request.Method.GET, activity.getString(R.string.nagisa_header_ad),
                (JSONObject) null, getPagerAdListener(imageAds, imageAdIndicator, imageAdAdapter), null));

        // 広告の表示
        imageAdPager.setAdapter(imageAdAdapter);
        // The JSON request queued above fills imageAds later, so this listener may run against a
        // list that grows after setup.
        imageAdPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator dot in step with the page, then relayouts and redraws it.
                imageAdIndicator.setPosition(position);
                imageAdIndicator.requestLayout();
                imageAdIndicator.invalidate();
                handler.removeMessages(MESSAGE_SCROLL_AD);
                // Any pending rotation is dropped and a new one scheduled from the selected page.
                // Example: swiping to a page with displayTime 8 rotates 8000 ms later, whether the
                // swipe came from the user or from changeImageAdsPage.
                handler.sendEmptyMessageDelayed(MESSAGE_SCROLL_AD, imageAds.get(position).getDisplayTime() * 1000);

            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // The adapter is usually still empty here, giving size 0; getPagerAdListener resets the
        // size once the ads arrive.
        imageAdIndicator.setSize(imageAdAdapter.getCount());
        queue.start();

    }

    /**
     * アドロワ 画像広告の表示
     */
    private void initNagisaAdvertise(final Activity activity) {

        // アドロワの初期化
        NagisaAd.initAd(activity, new AdResultCallback() {

            @Override
            public void onAdResult(boolean indicated, String url, boolean viewed) {
                // Only logs the ad result; nothing else depends on it.
                Log.d("NagisaAdSample", "indicated:" + indicated + "/url:" + url + "/viewed:" + viewed);
            }
        }, activity.getString(R.string.nagisa_ad_slug));

        // アドロワの広告取得
        NagisaAd.loadAd();

        // 画像の読み込み
        Handler handler = new Handler();
        // A new Handler on this thread defers the ad choice until after the current call returns,
        // so it runs after onCreate finishes.
        handler.post(new Runnable() {
            public void run() {

                // Tag choice in priority order: a true shareTOtop extra on the launching intent,
                // then a first launch of this screen, else a repeat launch.
                if (activity != null && activity.getIntent() != null && activity.getIntent().getExtras() != null
                        && activity.getIntent().getExtras().getBoolean("shareTOtop", false)) {
                    NagisaAd.loadAndShowAd(new String[] {
                        "shareTOtop"
                    });
                } else if (Settings.isTopActivityFirstExecute(activity)) {
                    NagisaAd.loadAndShowAd(NagisaAd.ACTION_TAGS_LAUNCH_FIRST_TIME);
                    // Marking the first run here makes later launches take the repeat-launch
                    // branch; onPause writes the same flag.
                    Settings.updateTopActivityFirstExecute(activity);
                } else {
                    NagisaAd.loadAndShowAd(NagisaAd.ACTION_TAGS_LAUNCH_MORE_THAN_ONCE);
                }

            }
        });

    }

    // tutorialの表示
    private void initTutorial(Activity activity) {
        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.pager);
        SharedPreferences pref = SharedPreferencesCompat.getSharedPreferences(activity, PreferenceKey.NAME,
                Context.MODE_PRIVATE);
        // A missing key reads as true, so the tutorial pager is shown until IS_FIRST_BOOT is
        // stored as false.
        boolean isFirstBoot = pref.getBoolean(PreferenceKey.IS_FIRST_BOOT, true);
        if (isFirstBoot) {
            viewPager.setVisibility(View.VISIBLE);
            TutorialAdapter adapter = new TutorialAdapter(activity, viewPager);
            viewPager.setAdapter(adapter);
        }
    }

    /**
     * 広告のページ変更
     */
    private void changeImageAdsPage() {
        // 次のページへ遷移する
        if (imageAdAdapter.getCount() > 0) {
            // Wraps to the first page. Example: with 3 ads on page 2, 2 + 1 < 3 is false, so the
            // pager returns to page 0.
            if (imageAdPager.getCurrentItem() + 1 < imageAdAdapter.getCount()) {
                imageAdPager.setCurrentItem(imageAdPager.getCurrentItem() + 1);
            } else {
                imageAdPager.setCurrentItem(0);
            }
        }
    }

    /**
     * 画像広告のJSONを取得しリスナにセットする (JSONのパースもここで行う)
     */
    private Response.Listener<JSONObject> getPagerAdListener(final List<ImageAd> imageAds,
            final ViewPagerIndicator indicator, final ImageAdPagerAdapter adapter) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing posts key or bad item throws JSONException, caught below; items
                    // added before the failure stay in the list but the adapter is not notified.
                    JSONArray posts = response.getJSONArray("posts");
                    for (int i = 0; i < posts.length(); i++) {
                        JSONObject item = posts.getJSONObject(i);
                        ImageAd advertise = new ImageAd(item);
                        imageAds.add(advertise);
                    }
                    // The indicator and adapter are updated only after the whole array is added,
                    // so both see the final count.
                    indicator.setSize(imageAds.size());
                    indicator.requestLayout();
                    indicator.invalidate();
                    adapter.notifyDataSetChanged();
                    if (imageAds.size() > 0) {
                        // Starts the first rotation with the first ad's display time; with no
                        // posts no timer is scheduled.
                        handler.sendEmptyMessageDelayed(MESSAGE_SCROLL_AD, imageAds.get(0).getDisplayTime() * 1000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 任意のActivityに遷移する
     * 
     * @param activity
     *        遷移元のactivity
     * @param cls
     *        遷移先のactivityクラス
     * @param requestCd
     *        リクエストコード
     */

    protected void startActivityForResult(Activity activity, Class cls, int requestCd) {
        // Plain explicit intent with no extras; the request code decides which ad onActivityResult
        // shows on return.
        Intent intent = new Intent(activity, cls);
        activity.startActivityForResult(intent, requestCd);
    }

    /**
     * リソースから文字列を取得する
     * 
     * @param ctx
     *        コンテキスト
     * @param id
     *        参照したいStringのID
     * @return リソースの文字列
     */
    protected String getString(Context ctx, int id) {
        return ctx.getResources().getString(id);
    }

    /**
     * 流れる広告の動作
     */
    private void scrollBeltAd() {
        // Example: at count 3 both views get scrollTo(30, 500), so the belt and its background
        // move together by 10 units per tick.
        beltAdView.scrollTo(SCROLL_DISTANCE_UNIT * beltScrollCount, SCROLL_DURATION);
        beltAdBgView.scrollTo(SCROLL_DISTANCE_UNIT * beltScrollCount, SCROLL_DURATION);
        beltScrollCount = beltScrollCount + 1;
    }

    /**
     * プッシュ通知に必要な処理
     * 
     * Register receivers for push notifications
     */
    private BroadcastReceiver mPushRegisterReceiver = new RegisterBroadcastReceiver() {

        // Registration events need no handling here, so the callback is empty.
        @Override
        public void onRegisterActionReceive(Context context, Intent intent) {
        }

    };

    /**
     * プッシュ通知に必要な処理 通知受信時に起動
     */
    private BroadcastReceiver mPushReceiver = new BasePushMessageReceiver() {
        @Override
        protected void onMessageReceive(Intent intent) {

            // JSON型で通知メッセージを取得
            TopActivityImpl.this.showMessage("push message is " + intent.getExtras().getString("pw_data_json_string"));

        }
    };

    /**
     * プッシュ通知に必要な処理
     * 
     * Reset intent values
     */
    @SuppressWarnings("unused")
    private void resetIntentValues() {
        Activity activity = reference.get();
        if (activity == null) {
            return;
        }

        Intent mainAppIntent = activity.getIntent();

        // Removes only the first of these five extras found, checked in this order, then stores
        // the intent back on the activity.
        if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
            mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
        } else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
            mainAppIntent.removeExtra("REGISTER_EVENT");
        } else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
            mainAppIntent.removeExtra("UNREGISTER_EVENT");
        } else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
            mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
        } else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
            mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
        }

        activity.setIntent(mainAppIntent);
    }

    /**
     * プッシュ通知に必要な処理 アラートを表示
     * 
     * @param message
     */
    private void showMessage(String message) {
        // Uses the activity from the weak reference as the toast's context.
        Toast.makeText(reference.get(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * プッシュ通知に必要な処理
     * 
     * レシーバーの登録
     */
    public void registerPushReceivers() {
        Activity activity = reference.get();
        if (activity == null) {
            return;
        }

        // The action is the app's package name followed by .action.PUSH_MESSAGE_RECEIVE, so only
        // broadcasts with that exact action reach mPushReceiver.
        IntentFilter intentFilter = new IntentFilter(activity.getPackageName()
                + ".action.PUSH_MESSAGE_RECEIVE");
        activity.registerReceiver(mPushReceiver, intentFilter);

    }

    /**
     * プッシュ通知に必要な処理
     * 
     * Unregister receivers for push notifications
     */
    public void unregisterPushReceivers() {
        Activity activity = reference.get();
        if (activity == null) {
            return;
        }

        // Each receiver is unregistered in its own try, because unregisterReceiver throws for a
        // receiver that is not registered and that must not skip the other call.
        try {
            activity.unregisterReceiver(mPushReceiver);
        } catch (Exception e) {
            // pass through exception (it's ok)
        }

        try {
            activity.unregisterReceiver(mPushRegisterReceiver);
        } catch (Exception e) {
            // pass through exception (it's ok)
        }

    }

    /**
     * プッシュ通知に必要な処理
     */
    public void onNewIntent(Intent intent) {
        Activity activity = reference.get();
        if (activity == null) {
            return;
        }

        // Replacing the stored intent makes later getIntent calls read the newest launch intent
        // and its extras.
        activity.setIntent(intent);
    }
}
