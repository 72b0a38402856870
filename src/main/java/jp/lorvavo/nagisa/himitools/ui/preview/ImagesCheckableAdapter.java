/*
 * Shows each PreviewImage in a grid cell as an image decoded from its file path plus a toggle. The
 * image is scaled to about half the screen width, and its height follows the bitmap's aspect
 * ratio. A tap anywhere on the cell flips the toggle. Every toggle change goes to the listener
 * from setOnCheckedChangeListener, along with the item's position. The listener must be set before
 * cells are built, because getView only attaches it when it is non-null.
 */
package jp.lorvavo.nagisa.himitools.ui.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import java.util.List;

import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.model.preview.PreviewImage;

/**
 * 画像プレビュー用CheckableAdapter
 */
public class ImagesCheckableAdapter extends ArrayAdapter<PreviewImage> {

    private LayoutInflater inflater;
    private DisplayMetrics displayMetrics;
    /**
     * Read on every getView call, so cells bound while this is null report no check changes.
     */
    private OnCheckedChangeListener checkedChangeListener;

    public ImagesCheckableAdapter(Context context, List<PreviewImage> objects) {
        // Resource id 0 is passed because getView inflates its own grid item layout and never uses
        // the ArrayAdapter's layout.
        super(context, 0, objects);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Captured once here; every cell width is computed from the screen size at construction
        // time.
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are, so every listener below is set again on each bind
        // to capture the current position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.images_preview_grid_item, null);
        }

        // グリッド項目のView取得
        PreviewImage item = getItem(position);
        ImageView image = (ImageView)convertView.findViewById(R.id.images_preview_image);
        final ToggleButton toggleButton =
                (ToggleButton)convertView.findViewById(R.id.images_preview_toggle);

        // 画像のセット
        Bitmap bitmap = BitmapFactory.decodeFile(item.getFilePath());

        // decodeFile returns null when the file cannot be decoded; the cell then shows no image.
        if (bitmap == null) {
            image.setImageDrawable(null);
        } else {
            image.setImageBitmap(bitmap);

            //同倍率で拡大・縮小するためにwidthの縮尺比に合わせてheightも調整する
            //widthは画面横幅の半分のサイズで設定して、高さは縦横比から設定する
            int width = (int)(displayMetrics.widthPixels / 2.0 - 2 * displayMetrics.density);
            // The +0.0 forces floating division so the ratio isn't truncated. For example, a 1080
            // px wide screen at density 3 gives width 540 - 6 = 534, and an 800x600 bitmap gives
            // height 600*534/800 = 400.5, cut to 400.
            int height = (int)(bitmap.getHeight() * (width + 0.0) / bitmap.getWidth());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            image.setLayoutParams(params);
        }

        // Returning false leaves the touch unconsumed, so the toggle still handles it in its
        // normal way.
        toggleButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        if (checkedChangeListener != null) {
            // Replaces any listener from an earlier bind of this recycled view, so reports carry
            // this bind's position.
            toggleButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkedChangeListener.onCheckedChanged(buttonView, isChecked, position);
                }
            });
        }

        // Flipping the toggle here goes through its check listener, so cell taps and toggle taps
        // are reported the same way.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
                    public void onClick(View v) {
                toggleButton.setChecked(!toggleButton.isChecked());
            }
        });

        // Runs after the listener is attached. When the recycled toggle held the other state, this
        // call fires the listener and reports the item's stored value back for the same position.
        toggleButton.setChecked(item.isSelected());

        return convertView;
    }

    /**
     * Same as CompoundButton's callback with the adapter position added.
     */
    public interface  OnCheckedChangeListener {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position);
    }

}
