/*
 * Screen shown with one media file path from the intent extras. It offers a store review page,
 * sharing the file through Utils.shareMedia, and a menu item that returns to TopActivity. When the
 * review activity returns (request 0), IS_REVIEWED is recorded in the app's preferences. A result
 * for request 1 records IS_SHARED.
 */
package jp.lorvavo.nagisa.himitools.ui.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;

import jp.lorvavo.nagisa.himitools.BaseActivity;
import jp.lorvavo.nagisa.himitools.Extras;
import jp.lorvavo.nagisa.himitools.PreferenceKey;
import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.ui.top.TopActivity;
import jp.lorvavo.nagisa.himitools.util.Utils;
import jp.lorvavo.nagisa.himitools.util.common.SharedPreferencesCompat;

/**
 * 写真や動画の共有画面
 * 「アプリのレビュー」「他のアプリで共有」を選択する
 */

public class ShareActivity extends BaseActivity {

    /**
     * Set from Extras.FILE_PATH in onCreate and stays null when there are no extras.
     */
    private String imagePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_media);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setTitle(R.string.title_share_media);


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imagePath = bundle.getString(Extras.FILE_PATH);
        }

        View btnReview = findViewById(R.id.btn_review);
        btnReview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the app's details page through the market scheme.
                Uri uri = Uri
                        .parse("market://details?id=jp.lorvavo.nagisa.himitools");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                // Request code 0 is what onActivityResult maps to IS_REVIEWED.
                startActivityForResult(i, 0);
            }
        });

        View btnShare = findViewById(R.id.btn_share_other);
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The file is built from the stored path at click time.
                Utils.shareMedia(ShareActivity.this, new File(imagePath));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Built in code rather than from a menu resource, so onOptionsItemSelected has no case for
        // it.
        MenuItem shareTop = menu.add(R.string.share_menu_top);
        shareTop.setIcon(R.drawable.to_top);
        shareTop.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent = new Intent(ShareActivity.this, TopActivity.class);
                // Boolean flag read by TopActivity.
                intent.putExtra("shareTOtop", true);
                startActivity(intent);
                // Returning true consumes the click, so onOptionsItemSelected is not called for
                // this item.
                return true;
            }
        });
        shareTop.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Opened through the compat helper under PreferenceKey.NAME in private mode.
        SharedPreferences pref =  SharedPreferencesCompat.getSharedPreferences(this, PreferenceKey.NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        // A flag is written whatever the resultCode, so leaving the store page without reviewing
        // still sets IS_REVIEWED. Other request codes write nothing.
        switch (requestCode) {
            case 0:
                edit.putBoolean(PreferenceKey.IS_REVIEWED, true);
                break;
            case 1:
                edit.putBoolean(PreferenceKey.IS_SHARED, true);
                break;
        }

        // commit writes synchronously on the UI thread; it runs even when no value was put.
        edit.commit();
    }

}
