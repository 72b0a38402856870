package jp.lorvavo.nagisa.himitools.ui.folder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.lorvavo.nagisa.himitools.Extras;
import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.model.photo.Photo;
import jp.lorvavo.nagisa.himitools.model.photo.PhotoListWrapper;
import jp.lorvavo.nagisa.himitools.ui.image.ImageDetailActivity;

/**
 * フォルダ画面のグリッド用Adapter<br>
 * 日付ごとのヘッダ、写真のサムネイル、空セルを並べる。
 */
public class ImageListAdapter extends BaseAdapter {

	/** グリッドの列数 (BaseFolderActivityのsetColumnCountとPhotoListWrapperの詰め物に合わせる) */
	private static final int COLUMN_COUNT = 4;

	private static final int VIEW_TYPE_HEADER = 0;
	private static final int VIEW_TYPE_EMPTY = 1;
	private static final int VIEW_TYPE_PHOTO = 2;

	private Context context;
	private LayoutInflater inflater;

	private PhotoListWrapper photoList = new PhotoListWrapper();
	/**
	 * Cells as the grid shows them: the wrapper's list with each header followed by blank cells, so
	 * every header fills a row and each day's photos start at the first column.
	 */
	private List<Photo> cells = new ArrayList<Photo>();

	/** タップ時のイベント (nullの場合は画像詳細画面へ遷移) */
	private View.OnClickListener onClickEvent;
	/** 画像詳細画面のリクエストコード */
	private int requestCodeForImageDelete;

	/** 複数選択モード */
	private boolean isMultiCheck = false;
	/** 複数選択モードが削除用か (falseの場合はカメラロールに保存用) */
	private boolean isDelete = false;
	/** 選択された写真 (選択順) */
	private List<Photo> multiViewList = new ArrayList<Photo>();

	public ImageListAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setPhotoList(PhotoListWrapper photoList) {
		this.photoList = photoList;
		// The photos are new objects, so the old selection no longer applies.
		multiViewList.clear();
		invalidateCells();
	}

	public void setOnClickEvent(View.OnClickListener onClickEvent) {
		this.onClickEvent = onClickEvent;
	}

	public void setActivityResultCodeForImageDelete(int requestCode) {
		this.requestCodeForImageDelete = requestCode;
	}

	/**
	 * 複数選択モードの切り替え
	 * @param multi 複数選択モードにする場合true
	 * @param isDelete 削除用の場合true、カメラロールに保存用の場合false
	 */
	public void setMultiCheck(boolean multi, boolean isDelete) {
		this.isMultiCheck = multi;
		this.isDelete = isDelete;
		// Leaving multi mode drops the selection.
		if (!multi) {
			for (Photo photo : multiViewList) {
				photo.setSelected(false);
			}
			multiViewList.clear();
		}
	}

	/**
	 * 選択された写真のリストを返す<br>
	 * A copy, so callers may call remove while they iterate over it.
	 */
	public List<Photo> getMultiViewList() {
		return new ArrayList<Photo>(multiViewList);
	}

	/**
	 * ファイル名の写真をリストから削除する
	 */
	public void remove(String fileName) {
		photoList.remove(fileName);
		for (Iterator<Photo> it = multiViewList.iterator(); it.hasNext(); ) {
			if (fileName.equals(it.next().getFileName())) {
				it.remove();
			}
		}
		invalidateCells();
	}

	/**
	 * グリッドのセルを作り直す
	 */
	private void invalidateCells() {
		cells.clear();
		for (Photo photo : photoList.getPhotoList()) {
			cells.add(photo);
			if (photo.isHeader()) {
				// For example, with 4 columns a header is followed by 3 blank cells.
				for (int i = 1; i < COLUMN_COUNT; i++) {
					cells.add(Photo.EMPTY);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return cells.size();
	}

	@Override
	public Photo getItem(int position) {
		return cells.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		Photo photo = getItem(position);
		if (photo.isHeader()) {
			return VIEW_TYPE_HEADER;
		}
		return photo.isEmpty() ? VIEW_TYPE_EMPTY : VIEW_TYPE_PHOTO;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Photo photo = getItem(position);
		switch (getItemViewType(position)) {
		case VIEW_TYPE_HEADER:
			return getHeaderView(photo, convertView);
		case VIEW_TYPE_EMPTY:
			return convertView != null ? convertView : new View(context);
		default:
			return getPhotoView(photo, convertView);
		}
	}

	/**
	 * 日付のヘッダ
	 */
	private View getHeaderView(Photo header, View convertView) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.folder_grid_header, null);
		}
		((TextView) view.findViewById(R.id.folder_grid_header_month)).setText(header.getHeaderDateMonthText());
		((TextView) view.findViewById(R.id.folder_grid_header_year)).setText(header.getHeaderDateYearText());
		((TextView) view.findViewById(R.id.folder_grid_header_num)).setText(header.getPhotoNumText(context));
		return view;
	}

	/**
	 * 写真のサムネイル
	 */
	private View getPhotoView(Photo photo, View convertView) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.folder_grid_item, null);
			view.setOnClickListener(photoClickListener);
		}
		// A recycled cell gets the photo of this position, which the click listeners read.
		view.setTag(photo);

		ImageView image = (ImageView) view.findViewById(R.id.folder_grid_image);
		image.setImageBitmap(BitmapFactory.decodeFile(photo.getThumbFilePath(context)));

		updateMark(view, photo);
		return view;
	}

	/**
	 * 選択マークの表示 (削除は削除マーク、カメラロールに保存はチェックマーク)
	 */
	private void updateMark(View view, Photo photo) {
		ImageView mark = (ImageView) view.findViewById(R.id.folder_grid_mark);
		if (isMultiCheck && photo.isSelected()) {
			mark.setImageResource(isDelete ? android.R.drawable.ic_delete : android.R.drawable.checkbox_on_background);
			mark.setVisibility(View.VISIBLE);
		} else {
			mark.setVisibility(View.GONE);
		}
	}

	/**
	 * 写真セルのタップ
	 */
	private View.OnClickListener photoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Photo photo = (Photo) v.getTag();
			if (isMultiCheck) {
				// 選択・選択解除
				if (photo.isSelected()) {
					photo.setSelected(false);
					multiViewList.remove(photo);
				} else {
					photo.setSelected(true);
					multiViewList.add(photo);
				}
				updateMark(v, photo);
			} else if (onClickEvent != null) {
				onClickEvent.onClick(v);
			} else {
				// 画像詳細画面に遷移する
				Intent intent = new Intent(context, ImageDetailActivity.class);
				intent.putExtra(Extras.PHOTO, photo);
				((Activity) context).startActivityForResult(intent, requestCodeForImageDelete);
			}
		}
	};
}
