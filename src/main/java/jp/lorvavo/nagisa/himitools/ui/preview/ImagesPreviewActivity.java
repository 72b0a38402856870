/*
 * Builds a list of images from a folder named in the intent extras, pairing each file under its
 * thumb subfolder with the same-named file under body, and shows them in a checkable grid.
 * Selection lives in the PreviewImage flags of one shared list. The adapter reads that list, the
 * toggle and select-all listeners write to it, and saveFiles reads it. The save menu item copies
 * the body files of the selected images in a background task behind a progress dialog. When the
 * task ends, the screen closes.
 */
package jp.lorvavo.nagisa.himitools.ui.preview;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.lorvavo.nagisa.himitools.BaseActivity;
import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.model.preview.PreviewImage;
import jp.lorvavo.nagisa.himitools.util.file.FolderType;
import jp.lorvavo.nagisa.himitools.util.file.PhotoFileUtils;

/**
 * 撮影した画像のプレビュー画面
 */
public class ImagesPreviewActivity extends BaseActivity {

    /**
     * Subfolder of the passed folder whose listing decides which images appear.
     */
    private static final String FOLDER_THUMB = "thumb";

    /**
     * Subfolder holding the files that are actually saved, matched to thumbnails by file name.
     */
    private static final String FOLDER_BODY = "body";

    /**
     * Intent extra key for the folder that contains the thumb and body subfolders.
     */
    private static final String EXTRA_TEMP_FOLDER = "path";

    /**
     * Created in saveFiles just before the task runs, then shown, advanced and dismissed from the
     * task's UI-thread callbacks.
     */
    private ProgressDialog dialog;

    /**
     * This same list object is handed to the adapter, so flags changed here are what getView shows
     * on the next bind.
     */
    private List<PreviewImage> paths = new ArrayList<PreviewImage>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_images_preview);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setTitle(R.string.title_preview);

        Bundle bundle = getIntent().getExtras();

        // Without extras the list stays empty and the grid shows nothing.
        if (bundle != null) {
            String folderPath = bundle.getString(EXTRA_TEMP_FOLDER);
            File thumbFolder = new File(folderPath, FOLDER_THUMB);
            File bodyFolder = new File(folderPath, FOLDER_BODY);
            // Only the thumb folder is listed; whether each body file exists is not checked here.
            File[] thumbs = thumbFolder.listFiles();

            // A thumbnail and the body file of the same name form one image, whatever order the
            // folders list in. Every image starts unselected.
            for (int i = 0; i < thumbs.length; i++) {
                paths.add(
                        new PreviewImage(thumbs[i].getAbsolutePath(),
                                new File(bodyFolder, thumbs[i].getName()).getAbsolutePath(), false));
            }
        }

        final GridView gridView = (GridView)this.findViewById(R.id.images_preview_grid);

        final ImagesCheckableAdapter adapter = new ImagesCheckableAdapter(this, paths);

        gridView.setAdapter(adapter);

        final TextView allSelectText =
                (TextView)findViewById(R.id.images_preview_all_select_text);

        adapter.setOnCheckedChangeListener(new ImagesCheckableAdapter.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked, int position) {
                // The model is updated first so that the re-bind from notifyDataSetChanged shows
                // the stored flag.
                paths.get(position).setSelected(isChecked);
                adapter.notifyDataSetChanged();
                gridView.invalidate();

                // The label names the action the next press will take: deselect when every image
                // is selected, select otherwise.
                if (isAllImagesSelected()) {
                    allSelectText.setText(R.string.preview_all_deselect);
                } else {
                    allSelectText.setText(R.string.preview_all_select);
                }
            }
        });

        View allSelect = findViewById(R.id.images_preview_all_select);

        allSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean doesSelectAll;
                // For example, with 3 images and 2 selected, the press selects all 3. A press with
                // all 3 selected clears every flag.
                if (isAllImagesSelected()) {
                    doesSelectAll = false;
                } else {
                    doesSelectAll = true;
                }

                for (PreviewImage image : paths) {
                    image.setSelected(doesSelectAll);
                }
                allSelectText.setText(doesSelectAll ? R.string.preview_all_deselect : R.string.preview_all_select);

                adapter.notifyDataSetChanged();
                gridView.invalidate();
            }
        });
    }

    /**
     * 全ての画像が選択されているか判定する
     * @return 全ての画像が選択されている場合, true
     */
    private boolean isAllImagesSelected() {
        // An empty list passes this loop and counts as all selected.
        for (PreviewImage image : paths) {
            if (!image.isSelected()) {
                return false;
            }
        }

        return true;
    }

    /**
     * プレビューのファイルを保存する
     */
    public void saveFiles() {
        AsyncTask<PreviewImage, Integer, Integer> task =
                new AsyncTask<PreviewImage, Integer, Integer>() {
                    @Override
                    protected void onPreExecute() { //このメソッドは操作しているスレッドで実行される
                        super.onPreExecute();
                        // Works only because saveFiles assigns the dialog before calling execute,
                        // and onPreExecute runs inside execute.
                        dialog.show();
                    }

                    @Override
                    protected Integer doInBackground(PreviewImage... params) {
                                //このメソッドはonPreExecuteの完了後直ちに操作している
                                //スレッドとは別のスレッドで実行されるUIスレッドからのやり取り不可
                        int saved = 0;
                        // Images are handled in the order of the array passed to execute, which is
                        // grid order.
                        for (PreviewImage param : params ) {
                            // A failed save is logged, and the loop goes on to the next image.
                            try {
                                // The body file is saved, not the thumbnail.
                                PhotoFileUtils.save(
                                        getApplicationContext(),
                                        FolderType.YOSHIDA, new File(param.getBodyPath())
                                );
                                saved++;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // One step per image whether or not it saved, so the bar reaches the
                            // max set from the selection count.
                            this.publishProgress(1);
                        }
                        return saved;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) { //このメソッドは操作しているスレッドで実行される
                        super.onProgressUpdate(values);
                        dialog.incrementProgressBy(values[0]);
                    }

                    @Override
                    protected void onPostExecute(Integer integer) { //このメソッドは操作しているスレッドで実行される
                        super.onPostExecute(integer);
                        dialog.dismiss();
                        // The screen closes after the last image; a toast tells of failed saves.
                        if (integer < dialog.getMax()) {
                            Toast.makeText(getApplicationContext(), R.string.msg_save_photo_failed, Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                };
        // Selected images are collected in list order.
        List<PreviewImage> saveList = new ArrayList<PreviewImage>();
        for (PreviewImage image : paths) {
            if (image.isSelected()) {
                saveList.add(image);
            }
        }

        dialog = new ProgressDialog(this);
        // The max is the number of selected images and is compared with the saved count once the
        // task ends.
        dialog.setMax(saveList.size());
        dialog.setMessage(getString(R.string.msg_now_saving));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        task.execute(saveList.toArray(new PreviewImage[saveList.size()]));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.images_preview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True for the items handled here; anything else defers to the superclass result.
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_images_preview_save:
                saveFiles();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }
}
