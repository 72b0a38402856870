/*
 * Produces a JPEG of exactly shrinkWidth by shrinkHeight from an image file. It decodes the image
 * at reduced size, scales it so it covers the target, and crops the centre. The file is opened
 * twice: once to read only its dimensions and once to decode the sampled bitmap.
 */
package jp.lorvavo.nagisa.himitools.util.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

public class ImageUtil {

    public static byte[] shrinkImage(File bodyFile, int shrinkWidth, int shrinkHeight) throws IOException {
        Matrix matrix = new Matrix();
        byte[] rawData = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        options.inJustDecodeBounds = true;
        InputStream is = FileUtils.openInputStream(bodyFile);
        Rect rect = new Rect();
        BitmapFactory.decodeStream(is, rect, options);
        is.close();

        // Integer divisions round down. For example, 4000x3000 into 400x400 gives 10 and 7, so 7
        // is used. A 0 here decodes at full size.
        int scaleW = options.outWidth / shrinkWidth;
        int scaleH = options.outHeight / shrinkHeight;
        options.inSampleSize = Math.min(scaleW, scaleH);
        options.inJustDecodeBounds = false;
        is = FileUtils.openInputStream(bodyFile);
        rect = new Rect();
        Bitmap bm = BitmapFactory.decodeStream(is, rect, options);
        is.close();
        // If the second decode fails, no scaling happens and null is returned.
        if (bm != null) {
            int w = bm.getWidth();
            int h = bm.getHeight();
            // The larger ratio makes the image cover the target in both directions, and the
            // overflowing axis is cropped evenly from both sides. For example, 800x600 into
            // 400x400 gives scale 0.667 and a 533x400 bitmap, so x becomes 66.
            float scale = Math.max((float) shrinkWidth / w, (float) shrinkHeight / h);
            int x = 0;
            int y = 0;
            if ((float) shrinkWidth / w < (float) shrinkHeight / h) {
                x = (int) (((float) w * scale - (float) shrinkWidth) / 2);
            } else {
                y = (int) (((float) h * scale - (float) shrinkHeight) / 2);
            }
            matrix.postScale(scale, scale);
            bm = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
            bm = Bitmap.createBitmap(bm, x, y, shrinkWidth, shrinkHeight);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            rawData = bos.toByteArray();
        }
        return rawData;
    }
}
