/*
 * Shows one bitmap as a stamp inside a HistoricalFrameLayout. The user moves it with one finger,
 * turns it with two and resizes it by pinching. The touch and pinch handlers only update state:
 * the position in oldx/oldy, a pending angle and a pending scale step. They then request a redraw,
 * and onDraw posts those pending changes onto one cumulative Matrix. expandView keeps the view a
 * square around the scaled bitmap, and setFrame, onMeasure and the pinch recentering all read that
 * size. Each drag start and pinch start first records a VIEW_UPDATE entry in the frame, and
 * updateView restores a recorded state.
 */
package jp.lorvavo.nagisa.himitools.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.util.Date;

import jp.lorvavo.nagisa.himitools.model.stamp.History;
import jp.lorvavo.nagisa.himitools.ui.image.ImageEditActivity;

/**
 * Draggable, rotatable and pinch-scalable stamp. It is positioned by oldx/oldy and sized as a
 * square from the bitmap's longer side times margin. Drawing is done through an accumulated
 * matrix.
 */
public class EditPhotoView extends ImageView {
    private Paint paint = new Paint();                // 色の設定等する用
    private ScaleGestureDetector mScaleGestureDetector;    // ズーム拡大縮小用イベント
    /**
     * Multiplier from the bitmap's longer scaled side to the side of the square view.
     */
    private float margin = 1.4f;                        // 画像に対する枠の大きさの倍率
    private HistoricalFrameLayout frame;        // 透かし画像をすべて表示しているviewGroup
    /**
     * True between onScaleBegin and onScaleEnd; while it is set, onTouchEvent keeps the view's
     * center fixed as its size changes.
     */
    boolean scaleMode = false;                    // scale変更用フラグ
    private Matrix matrix;                    // 行列

    private Line prevLine;                    // 最後にタッチした2点間のライン
    /**
     * Side lengths of the view; expandView sets both to the same value.
     */
    private int width, height;                // 横、縦の幅
    /**
     * Pending rotation in degrees, set by a two-finger move and applied and then zeroed by onDraw.
     */
    private float angle;                    // 傾き角度
    private boolean mFlipHorizontalInvalidateFlag; // 左右反転するフラグ

    /**
     * Pending scale step from the detector's latest event, applied in onDraw; it is reset to 1
     * when a pinch ends or a state is restored.
     */
    private float mScaleFactor = 1.0f;                    // ズーム拡大縮小
    /**
     * Product of the scale steps applied so far; getScale returns it and expandView uses it.
     */
    private float mOldScaleFactor = 1.0f;                    // 前回のスケール
    /**
     * Touch point inside the view where the current single-finger drag is anchored.
     */
    private float offsetx = 0, offsety = 0;                // タッチ開始位置
    private float oldx, oldy;                // 前回のX,y位置変数
    private float centerx = 0, centery = 0;                // viewの中心位置X,Y
    private float oldcenterx = 0, oldcentery = 0;            // viewの前回の中心位置X,Y
    /**
     * Time in milliseconds at which the last pinch ended.
     */
    private long timer = 0;                // イベントの遅延用変数
    /**
     * Whether the one-time centering translation still has to be posted to matrix.
     */
    private boolean firstTimeFlg = true;                // ondrawで最初に実行するもののフラグ
    private Bitmap bmp;                    // 透かし画像のBMP
    public static final int MAX_Z_INDEX = Integer.MAX_VALUE;
    public static final int MIN_Z_INDEX = Integer.MIN_VALUE;
    /**
     * Stacking rank used by HistoricalFrameLayout to sort its drawing order.
     */
    private int zIndex = 0;
    private ImageEditActivity mParentActivity;

    public int getzIndex() {
        return zIndex;
    }

    public void setzIndex(int zindex) {
        zIndex = zindex;
    }

    public Bitmap getBitmap() {
        return bmp;
    }

    public float getLayoutOldX() {
        return oldx;
    }

    public float getLayoutOldY() {
        return oldy;
    }

    public int getLayoutWidth() {
        return width;
    }

    public int getLayoutHeight() {
        return height;
    }

    public float getMargin() {
        return margin;
    }

    public void setMargin(float margin) {
        this.margin = margin;
    }

    public float getAngle() {
        return angle;
    }

    public float getScale() {
        return mOldScaleFactor;
    }

    public Matrix getViewMatrix() {
        return matrix;
    }

    public EditPhotoView(Context context) {
        super(context);
    }

    /**
     * Restores position, size, accumulated scale and matrix from a recorded state. The pending
     * step is reset to 1 so the next draw does not scale again, and firstTimeFlg is left as it is,
     * so the restored matrix is not re-centered.
     */
    public void updateView(History history) {
        this.oldx = history.getX();
        this.oldy = history.getY();
        this.height = history.getHeight();
        this.width = history.getWidth();
        mScaleFactor = 1.0f;
        mOldScaleFactor = history.getScale();
        this.matrix = history.getMatrix();
        setFrame((int) oldx, (int) oldy,
                (int) oldx + width, (int) oldy + height);
        this.invalidate();
    }

    /**
     * bmp has to be assigned before expandView, which reads its dimensions to size the square.
     */
    public EditPhotoView(final ImageEditActivity act, Bitmap bitmap, HistoricalFrameLayout setframe) {
        super(act);
        frame = setframe;                    // 透かし画像をすべて表示しているviewGroup
        matrix = new Matrix();
        setFocusable(true);
        bmp = bitmap;                            // 透かし画像のBMP
        expandView();

        this.setScaleType(ScaleType.MATRIX);
        mScaleGestureDetector = new ScaleGestureDetector(act, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // A translucent white background marks the view as active during the pinch.
                setBackgroundColor(Color.argb(64, 255, 255, 255));
                scaleMode = true;
                // Center of the view when the pinch starts, kept as the anchor; for oldx 10 and
                // width 280 it is (20 + 280) / 2 = 150.
                oldcenterx = (2 * oldx + (width)) / 2;
                oldcentery = (2 * oldy + (height)) / 2;
                invalidate();
                frame.addHistory(EditPhotoView.this, HistoricalFrameLayout.VIEW_UPDATE);
                return super.onScaleBegin(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                setBackgroundColor(Color.argb(0, 255, 255, 255));
                mScaleFactor = 1.0f;
                invalidate();
                // Starts the 100 ms window in which onTouchEvent drops events.
                timer = new Date().getTime();
                super.onScaleEnd(detector);
                scaleMode = false;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the ratio since the previous scale event, not since the pinch
                // began, so it is kept as one step for onDraw to multiply in.
                mScaleFactor = detector.getScaleFactor();
                invalidate();
                return true;
            }
        });
        //Bitmap拡大など画像反転する場合の処理用フラグ
        mFlipHorizontalInvalidateFlag = false;
        mParentActivity = act;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // スケール終了直後の100ms間はタッチを無視する
        if (new Date().getTime() - timer > 100) {
            // An accepted touch selects this view and raises it among its siblings before the
            // event reaches the scale detector.
            frame.setSelectedView(this);
            bringToFront();
            mScaleGestureDetector.onTouchEvent(ev);
            switch (ev.getActionMasked()) {
                // タッチした時
                case android.view.MotionEvent.ACTION_DOWN: {
                    // The state before the gesture is recorded, so undo returns to where the drag
                    // or turn began.
                    frame.addHistory(EditPhotoView.this, HistoricalFrameLayout.VIEW_UPDATE);
                    setBackgroundColor(Color.argb(64, 255, 255, 255));
                    if (ev.getPointerCount() == 1) {
                        // offsetx/offsety are in view coordinates, so they stay valid while the
                        // view itself moves under the finger.
                        offsetx = ev.getX();
                        offsety = ev.getY();
                    }
                    prevLine = null;
                    break;
                }
                // タッチを終了する時
                case android.view.MotionEvent.ACTION_UP: {
                    setBackgroundColor(Color.argb(0, 255, 255, 255));
                    break;
                }
                // 移動時
                case android.view.MotionEvent.ACTION_MOVE: {
                    if (ev.getPointerCount() == 1) {
                        // The view follows the finger by its distance from the anchor; with the
                        // anchor at x 50 and the finger now at x 60, diffx is -10 and oldx grows
                        // by 10.
                        float diffx = offsetx - ev.getX();
                        float diffy = offsety - ev.getY();
                        oldx -= diffx;
                        oldy -= diffy;
                    } else if (ev.getPointerCount() == 2) {
                        if (prevLine == null) {
                            // Without a starting line, this sample is compared with itself and
                            // gives zero rotation.
                            prevLine = new Line(new PointF(ev.getX(0), ev.getY(0)), new PointF(ev.getX(1), ev.getY(1)));
                        }
                        Line line = new Line(new PointF(ev.getX(0), ev.getY(0)), new PointF(ev.getX(1), ev.getY(1)));
                        // Only the rotation since the last two-finger sample, in degrees; the
                        // redraw asked for here posts it once onto the cumulative matrix.
                        angle = (float) (prevLine.getAngle(line) * 180.0f / Math.PI);
                        prevLine = line;
                        invalidate();
                    }
                    break;
                }
                // 2点タッチした時
                case android.view.MotionEvent.ACTION_POINTER_DOWN: {
                    if (ev.getPointerCount() == 2) {
                        prevLine = new Line(new PointF(ev.getX(0), ev.getY(0)), new PointF(ev.getX(1), ev.getY(1)));
                    }
                    break;
                }
                // 2点のうち1点を離した時は位置を更新しない
                case android.view.MotionEvent.ACTION_POINTER_UP: {
                    // The finger left on the view drags on from where it is now.
                    int rest = ev.getActionIndex() == 0 ? 1 : 0;
                    offsetx = ev.getX(rest);
                    offsety = ev.getY(rest);
                    // getPointerCount still counts the lifted finger here, so the result is false
                    // when one finger remains and true otherwise.
                    return ev.getPointerCount() != 2;
                }
                default:
                    break;
            }
            if (scaleMode) {
                // The pinch resizes the view from its top-left corner, so oldx/oldy are shifted to
                // put the center back on the anchor; if width goes from 280 to 336 with oldx 10,
                // centerx is 178 and oldx becomes 10 + (150 - 178) = -18.
                centerx = (2 * oldx + (width)) / 2;
                centery = (2 * oldy + (height)) / 2;
                if (oldcenterx != centerx || oldcentery != centery) {
                    //現状のview上の位置 - 変更後の位置で変更後のviewの位置からどこに戻すか計算される
                    oldx += (oldcenterx - centerx);
                    oldy += (oldcentery - centery);
                }
            }
            setFrame((int) oldx, (int) oldy, (int) oldx + width, (int) oldy + height);

            return true;
        }
        return false;
    }

    // 引数に関わらず保持している位置と大きさでフレームを設定する
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Because the frame comes only from oldx/oldy and width/height, a layout pass by the
        // parent cannot move or resize the view away from them.
        return super.setFrame((int) oldx, (int) oldy, (int) oldx + width, (int) oldy + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bitmap size after only the pending step; it is used solely for the first centering.
        int tmpw = (int) (bmp.getWidth() * mScaleFactor);
        int tmph = (int) (bmp.getHeight() * mScaleFactor);
        // Resizes the square so it follows the scale; onMeasure and setFrame read the result.
        expandView();

        int rotateCenterX = width / 2;
        int rotateCenterY = height / 2;
        if (firstTimeFlg) {
            // Centers the bitmap in the square on the first draw; for a 280 square and a 200x100
            // bitmap the shift is (140 - 100, 140 - 50) = (40, 90).
            matrix.postTranslate(width / 2 - tmpw / 2, height / 2 - tmph / 2);
            firstTimeFlg = false;
        }
        // Rotates about the view center; angle is zeroed right after, so a later redraw does not
        // turn the bitmap again.
        matrix.postRotate(angle, rotateCenterX, rotateCenterY);
        angle = 0;
        float tmpScale = mOldScaleFactor * mScaleFactor;
        // Posted about the origin after the rotation; mOldScaleFactor keeps the running product
        // for getScale and expandView.
        matrix.postScale(mScaleFactor, mScaleFactor);
        mOldScaleFactor = tmpScale;
        if (mFlipHorizontalInvalidateFlag) {
            //画像連続反転表示対応
            //画像掲載中央の左右を反転
            float originX = this.width * 0.5f;
            float originY = this.height * 0.5f;
            // Mirrors about the vertical line through the view center; the flag is then cleared,
            // so each request mirrors once.
            matrix.postScale(-1, 1, originX, originY);
            mFlipHorizontalInvalidateFlag = false;
        }

        canvas.drawBitmap(bmp, matrix, paint);
    }

    // 2点間の線分
    static class Line {
        public PointF p1;
        public PointF p2;

        public Line(PointF p1, PointF p2) {
            this.p1 = p1;
            this.p2 = p2;
        }

        /**
         * Signed angle in radians from this line's direction to the other's, from atan2 of the
         * cross and dot products, between -π and π; from (1, 0) to (0, 1) it is π/2, which
         * onTouchEvent turns into 90 degrees.
         */
        public float getAngle(Line line) {
            PointF vector1 = getVector();
            PointF vector2 = line.getVector();

            return (float) Math.atan2(
                    vector1.x * vector2.y - vector1.y * vector2.x,
                    vector1.x * vector2.x + vector1.y * vector2.y
            );
        }

        public PointF getVector() {
            return new PointF(p2.x - p1.x, p2.y - p1.y);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is the square from expandView, whatever the parent offers.
        setMeasuredDimension(width, height);
    }

    // bitmapの長辺にマージンを掛けた正方形の大きさにする
    public void expandView() {
        // Uses the pending step times the accumulated scale, so the size matches what onDraw is
        // about to show.
        int tmpw = (int) (bmp.getWidth() * (mScaleFactor * mOldScaleFactor));
        // E.g. a 200x100 bitmap at scale 1 with margin 1.4 gives a 280x280 square; equal sides
        // take the else branch.
        int tmph = (int) (bmp.getHeight() * (mScaleFactor * mOldScaleFactor));
        // 横の方が大きい場合
        if (tmpw > tmph) {
            // 縦の長さ
            height = (int) (tmpw * margin);
            // 横の長さ
            width = (int) (tmpw * margin);
        }
        // 縦の方が大きい場合
        else {
            width = (int) (tmph * margin);
            height = (int) (tmph * margin);
        }
    }

    /**
     * Only sets the flag; onDraw posts the mirror onto the matrix at the next draw.
     */
    public void flipHorizontal() {
        mFlipHorizontalInvalidateFlag = true;
        this.invalidate();
    }

    /**
     * Requests the same mirror step as flipHorizontal at the next draw.
     */
    public void resetFlipHorizontal() {
        mFlipHorizontalInvalidateFlag = true;
        this.invalidate();
    }
}
