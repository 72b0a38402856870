package jp.lorvavo.nagisa.himitools.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.util.file.PhotoFileUtils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class Utils {

	/**
	 * Re-encodes the file as JPEG at quality 100 into a copy named by the current milliseconds,
	 * then starts a send intent. Returns the copy's Uri, or null if the file cannot be decoded or
	 * writing the copy failed.
	 */
	public static Uri shareMedia(Activity activity, File file) {
		String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
		String path = PhotoFileUtils.getShareFilePath(activity, fileName);
		File tmpFile = new File(path);
		Uri uri = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap == null) {
				return null;
			}
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			FileUtils.writeByteArrayToFile(tmpFile, baos.toByteArray());
			Intent intent = new Intent(Intent.ACTION_SEND);
			uri = Uri.fromFile(tmpFile);
			intent.setType("image/jpeg");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			// The result returns to this activity's onActivityResult with request code 1.
			activity.startActivityForResult(intent, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return uri;
	}

	public static void showAlertDialog(final Context context, final int stringId) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setMessage(stringId);
		// With a null listener, OK only dismisses the dialog.
		alertDialogBuilder.setPositiveButton(R.string.common_ok, null);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

}
