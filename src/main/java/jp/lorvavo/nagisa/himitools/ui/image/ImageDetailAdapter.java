package jp.lorvavo.nagisa.himitools.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import jp.lorvavo.nagisa.himitools.model.photo.Photo;
import jp.lorvavo.nagisa.himitools.view.photoview.HackyViewPager;

/**
 * 画像詳細のPagerAdapter<br>
 * 各ページにフォルダ内の写真1枚 (body画像) を表示する。
 */
public class ImageDetailAdapter extends PagerAdapter {

	private Context context;
	private List<Photo> items;
	private HackyViewPager pager;

	public ImageDetailAdapter(Context context, List<Photo> items, HackyViewPager pager) {
		this.context = context;
		this.items = items;
		this.pager = pager;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// The pager's size once laid out, the screen's before that.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = pager.getWidth() > 0 ? pager.getWidth() : metrics.widthPixels;
		int height = pager.getHeight() > 0 ? pager.getHeight() : metrics.heightPixels;

		Bitmap bitmap = decodeScaled(items.get(position).getBodyFilePath(context), width, height);
		// A file that cannot be decoded leaves the page empty.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}

		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key object returned by instantiateItem is the page view itself.
		return view == object;
	}

	/**
	 * 画面サイズに合わせて縮小して画像を読み込む
	 */
	private Bitmap decodeScaled(String filePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		// Halves the size while both sides stay at least the target. For example, a 4000x3000 photo
		// for a 1920x1080 pager is read at 2000x1500.
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
