/*
 * Turns camera preview frames and stored images into pictures for display and saving.
 * getJpegImageFromYUV chains getBitmapImageFromYUV with rotatePhoto. getBitmapImageFromYUV goes
 * from NV21 to JPEG to an ARGB_8888 bitmap. rotatePhoto rotates the bitmap, mirrors front-camera
 * shots and recompresses to JPEG at quality 100. createMediaBubble separately clips a decoded
 * image to a mask drawable and lays a border drawable on top.
 */
package jp.lorvavo.nagisa.himitools.util.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

import jp.lorvavo.nagisa.himitools.R;

public class ImageConverter {

    /**
     * ビットマップに変換する
     */
    public static Bitmap getBitmapImageFromYUV(byte[] data, int width, int height) {
        // The frame is read as NV21 at the given size, and the JPEG round trip at quality 100 is
        // how it reaches BitmapFactory, which decodes compressed formats rather than raw YUV.
        YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        yuvimage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);

        byte[] jdata = baos.toByteArray();
        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeByteArray(jdata, 0, jdata.length, bitmapFactoryOptions);
    }


    /**
     * Jpegに変換して回転をかける
     */
    public static byte[] getJpegImageFromYUV(byte[] data, int width, int height, boolean isFrontCamera, float orientation) {

        Bitmap bitmap = getBitmapImageFromYUV(data, width, height);
        return rotatePhoto(bitmap, isFrontCamera, orientation);
    }


    /**
     * マスクと外枠を付けた画像を作成
     */
    public static Bitmap createMediaBubble(Context mContext, byte[] imageData) {
        Bitmap fileImage = null;

        // A null imageData skips all drawing and returns null.
        if (imageData != null) {
            float scaleFactor = mContext.getResources().getDisplayMetrics().density;
            int maskId = R.drawable.camera_history_frame_mask;
            int showFrameId = R.drawable.camera_history_frame_border;
            Drawable mask = mContext.getResources().getDrawable(maskId);
            Drawable showFrame = mContext.getResources().getDrawable(showFrameId);

            Bitmap thumbData = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

            int width = thumbData.getWidth();
            int height = thumbData.getHeight();

            // fileImage receives the final result, while maskBitmap is a separate layer so the
            // SRC_IN blend only sees the mask and not the border.
            fileImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(fileImage);

            // 枠＆マスク後撮像
            Bitmap maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(maskBitmap);
            Paint maskPaint = new Paint();

            // 背景に透過を追加
            mask.setBounds(new Rect(0, 0, width, height));
            mask.draw(maskCanvas);
            // マスク部分にのみ描画する
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // ビットマップ貼り付け
            maskCanvas.drawBitmap(thumbData,
                    new Rect(0, 0, width, height),
                    new RectF(0,
                            0,
                            width - 3 * scaleFactor,
                            height - 3 * scaleFactor),
                    maskPaint);
            // canvasに戻す
            canvas.drawBitmap(maskBitmap, 0, 0, null);
            // 外枠を盛る
            showFrame.setBounds(new Rect(0, 0, width, height));
            showFrame.draw(canvas);

            // Both intermediates are recycled after drawing, and only fileImage is returned.
            thumbData.recycle();
            maskBitmap.recycle();
        }

        return fileImage;

    }

    /**
     * 撮影画像を回転させる
     */
    public static byte[] rotatePhoto(Bitmap bitmap, boolean isFrontCamera, float orientation) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        Matrix matrix = new Matrix();
        int degrees = 0;
        int back = isFrontCamera ? -1 : 1;

        // Orientation 0 gives 90, 90 gives 0, -90 gives 180 and -180 or 180 gives 270, each negated for
        // the front camera. Any other value leaves 0. The float is compared exactly.
        if (orientation == 0) {
            degrees = 90 * back;
        } else if (orientation == 90) {
            degrees = 0;
        } else if (orientation == -90) {
            degrees = 180 * back;
        } else if (orientation == -180 || orientation == 180) {
            degrees = 270 * back;
        }
        // postScale(-1, 1) after the rotation mirrors front-camera shots horizontally, while a
        // scale of 1 leaves back-camera shots unmirrored; for example, orientation 0 on the front
        // camera rotates by -90 and then flips.
        matrix.postRotate(degrees);
        matrix.postScale(back, 1);

        // createBitmap applies the matrix with filtering and gives a new bitmap whose width and
        // height follow the rotation.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        return baos.toByteArray();
    }
}
