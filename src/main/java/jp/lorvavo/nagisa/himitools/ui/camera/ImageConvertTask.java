/*
 * Background task that turns one cached raw camera frame into a JPEG rotated for the camera's
 * orientation and saves it as a photo. Width and height come from the cache file's name, the
 * converted bytes go to CameraFileUtils, and the progress dialog moves one step per saved file.
 * When the task ends, a shared latch is counted down so a caller waiting on several tasks can tell
 * when all are done. doInBackground returns 1 on success and 0 otherwise.
 */
package jp.lorvavo.nagisa.himitools.ui.camera;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import jp.lorvavo.nagisa.himitools.util.camera.ImageConverter;
import jp.lorvavo.nagisa.himitools.util.file.CameraFileUtils;

import org.apache.commons.io.FileUtils;

/**
 * カメラの回転モードに合わせた写真保存
 * デコード処理は別スレッドで行う
 */
public class ImageConvertTask extends AsyncTask<File,Integer,Integer>{
	private Context context;
	boolean isFrontCamera;
	private ProgressDialogFragment dialogFragment;
	private CountDownLatch latch; //カウントダウンラッチ
	float orientation;
	
	public ImageConvertTask(Context context, float orientation, boolean isFrontCamera, CountDownLatch latch, ProgressDialogFragment dialog) {
		super();
		this.context = context;
		this.orientation = orientation;
		this.isFrontCamera = isFrontCamera;
		this.latch = latch;
		this.dialogFragment = dialog;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Counted down whether the task succeeded or failed, so a waiter is released in both
		// cases.
		if(latch != null)
			latch.countDown();
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if(values.length > 0)
			if(dialogFragment != null)
				dialogFragment.incrementProgressBy(values[0]);
	}

	@Override
	protected Integer doInBackground(File... params) {
		// Only the first file is processed.
		File imageFile = params[0];
		if(imageFile == null){
			return 0;
		}

		try {
			byte[] readBytes = FileUtils.readFileToByteArray(imageFile); //キャッシュファイルから読み込み
			// Text before the first dot, split on underscores: "img_640_480.yuv" gives
			// "img_640_480", so width 640 and height 480.
			String filename = imageFile.getName().split("\\.")[0]; //拡張子を取る
			String [] splits = filename.split("_");
			//画像サイズ
			int width = Integer.parseInt(splits[1]);
			int height = Integer.parseInt(splits[2]);
			byte[] output = ImageConverter.getJpegImageFromYUV(readBytes, width, height, isFrontCamera, orientation);
	        CameraFileUtils.savePhoto(context, output);
	        // One step per saved file, shown on the UI thread by onProgressUpdate.
	        publishProgress(1);
	        //キャッシュの削除
			FileUtils.deleteQuietly(imageFile);
		} catch (IOException e) {
			// On a read or save error, the cache file is left in place and 0 is returned.
			e.printStackTrace();
			return 0;
		}
		return 1;
	}
}
