/*
 * Captures one undo step for an EditPhotoView. It records the view itself, its transform matrix,
 * layout offset, size, scale and bitmap, a flag value, and the order the views were drawn in at
 * that moment. Fields are set in the constructor and read back through getters.
 */
package jp.lorvavo.nagisa.himitools.model.stamp;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

import jp.lorvavo.nagisa.himitools.view.image.EditPhotoView;

/**
 * 履歴モデルクラス
 *
 */
public class History {

	/** id **/
	private String seqId;

	/** 行列 **/
	private Matrix matrix;

	/** レイアウトオフセットx **/
	private float x;

	/** レイアウトオフセットy **/
	private float y;

	/** レイアウトwidth **/
	private int width;

	/** レイアウトheight **/
	private int height;

	/** 拡大率 **/
	private float scale;

	/** ボディー Bitmap **/
	private Bitmap bmp;

	/** 保存フラグ **/
	private int flag;

	/** 操作した view **/
	private EditPhotoView view;

	/** 操作した view の前面表示順 **/
	private List<EditPhotoView> drawingOrder;

	/** 先頭であるか true:先頭 / false:先頭以外 **/
	private boolean head;

	public float alpha;

	public History(EditPhotoView view, int flag, List<EditPhotoView> drawingOrder) {
		super();
		this.view = view;
		// The matrix and the drawing order are copied, so later edits to the view or the list do
		// not alter this snapshot. The bitmap is kept as returned by getBitmap.
		this.matrix = new Matrix(view.getViewMatrix());
		this.x =  view.getLayoutOldX();
		this.y =  view.getLayoutOldY();
		this.width = view.getLayoutWidth();
		this.height = view.getLayoutHeight();
		this.scale = view.getScale();
		this.bmp = view.getBitmap();
		this.flag = flag;
		this.drawingOrder = new ArrayList<EditPhotoView>(drawingOrder);
	}

	public List<EditPhotoView> getDrawingOrder() {
		return drawingOrder;
	}

	public String getSeqId() {
		return seqId;
	}

	public Matrix getMatrix() {
		return matrix;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public float getScale() {
		return scale;
	}

	public Bitmap getBmp() {
		return bmp;
	}

	public EditPhotoView getView() {
		return view;
	}

	public int getFlag() {
		return flag;
	}

	public boolean isHead() {
		return head;
	}

	public float getAlpha(){
		return this.alpha;
	}
}
