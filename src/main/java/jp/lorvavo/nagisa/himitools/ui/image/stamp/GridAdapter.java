/*
 * Supplies grid cells showing sticker images, either built-in ones from the per-category arrays in
 * StickerManager or images loaded from a list of URLs through StickerDirector's image fetcher. In
 * built-in mode the category index given to setCheckedId picks the array for the count, the items
 * and the views, so it must be set before the grid asks for any of them; the URL list is not read
 * in that mode and may be null. Each new cell is sized from the display width, and a view the grid
 * passes back in is reused as is.
 */
package jp.lorvavo.nagisa.himitools.ui.image.stamp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import jp.lorvavo.nagisa.himitools.ui.image.common.StickerDirector;
import jp.lorvavo.nagisa.himitools.util.image.RecyclingImageView;

/**
 * グリッドアダプタクラス
 *
 */
public class GridAdapter extends BaseAdapter {
	
	/** コンテキスト */
	private Context mContext;

	/** FileURL */
	private List<String> mFileUrls;
	
	/** デフォルトステッカーかどうか */
	private boolean mIsDefaultSticker;
	
	/** 選択中のラジオボタンID */
	private int mSelectingRadioButtonId;
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param fileUrls FileURLリスト
	 * @param isDefaultSticker デフォルトステッカーかどうか
	 */
    public GridAdapter(Context context, List<String> fileUrls, boolean isDefaultSticker) {
    	mContext = context;
    	mFileUrls = fileUrls;
    	mIsDefaultSticker = isDefaultSticker;
    }

    /**
     * 選択中のラジオボタンのIDをセット
     * @param checkedId ラジオボタンID
     */
    public void setCheckedId(int checkedId){
    	this.mSelectingRadioButtonId = checkedId;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent){
        ImageView imageView;
        if(view == null){
            imageView = new RecyclingImageView(mContext);

            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            // Width and height both come from the display width divided by 3, so a 1080 px wide
            // display gives 360 for each.
            int width  = wm.getDefaultDisplay().getWidth() /3;
            int height = wm.getDefaultDisplay().getWidth() /3;
            

            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The 40 px added to the height makes cells taller than wide, e.g. 360 x 400 on a 1080
            // px display.
            imageView.setLayoutParams(new AbsListView.LayoutParams(width, height + 40));
        }else{
            imageView = (ImageView) view;
        }
        if(mIsDefaultSticker){
        	// Position indexes straight into the selected category's resource array, so it must
        	// stay below the count returned by getCount.
        	imageView.setImageResource(StickerManager.getStamp(mSelectingRadioButtonId, position));
        }else{
        	String url = mFileUrls.get(position);
        	// With a null entry no load starts, so a reused view keeps the image it already had.
        	if(url != null){
        		StickerDirector.getInstance(mContext).getImageFetcher().loadImage(url, imageView);
        	}
        }
        
        return imageView;

    }

    @Override
    public int getCount() {
    	// In URL mode a null list counts as empty, so the grid shows no cells instead of throwing.
    	return mIsDefaultSticker ? StickerManager.getStamps(mSelectingRadioButtonId).length
    			                 : (mFileUrls != null ? mFileUrls.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return mIsDefaultSticker ? StickerManager.getStamp(mSelectingRadioButtonId, position)
        		                 : (mFileUrls != null ? mFileUrls.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
