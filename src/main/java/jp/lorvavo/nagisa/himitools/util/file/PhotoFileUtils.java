/*
 * Keeps photos in app storage as a body file and a thumbnail of at most 200 by 200, with a
 * database row for each; all paths come from Photo. save writes the body, then builds the
 * thumbnail from that body file, then records the row, while delete removes the row first and the
 * files only after it succeeds. URI imports resolve a file path, refuse files inside the app's own
 * data directory and save into the LEONARD vault. Other helpers copy a body to the public gallery
 * and build or clear the cache and share folders.
 */
package jp.lorvavo.nagisa.himitools.util.file;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.model.photo.Photo;
import jp.lorvavo.nagisa.himitools.util.camera.ImageUtil;
import jp.lorvavo.nagisa.himitools.util.database.DatabaseManager;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * 写真ファイル関連
 */
public class PhotoFileUtils {

	/**
	 * 写真を保存
	 * @param filepath
	 * @throws IOException
	 */
	public static Photo save(Context context, FolderType folderType, File filepath) throws IOException {
		return save(context, folderType, FileUtils.readFileToByteArray(filepath));
	}

	/**
	 * 写真を保存
	 * @param context
	 * @param folderType
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public static Photo save(Context context, FolderType folderType, byte[] data) throws IOException {
		long currentTime = System.currentTimeMillis();
		// The name is the current millisecond count, so a time of 12345 gives 12345.jpg, and the
		// same value is kept on the Photo as its time.
		String fileName = String.valueOf(currentTime) + ".jpg";
		Photo photo = new Photo(folderType.folderName, fileName, currentTime);

		// 写真を保存
		File bodyFile = new File(photo.getBodyFilePath(context));
		FileUtils.writeByteArrayToFile(bodyFile, data);

		// サムネイルを作成
		File thumbFile = new File(photo.getThumbFilePath(context));
		// Reads the body file just written, so the body must be on disk first; a null result means
		// the data could not be decoded as an image.
		byte[] thumbData = ImageUtil.shrinkImage(bodyFile, 200, 200);
		if (thumbData == null) {
			// Removing the body here means a failed decode leaves neither a file nor a database
			// row behind.
			FileUtils.deleteQuietly(bodyFile);
			throw new IOException("Image cannot be decoded: " + bodyFile);
		}
		FileUtils.writeByteArrayToFile(thumbFile, thumbData);

		// DBに記録
		DatabaseManager manager = DatabaseManager.getInstance(context);
		// The row is written last, only once both files exist.
		manager.save(photo);
		return photo;
	}

	/**
	 * Photoのデータファイルをすべて削除
	 * @param context
	 * @param photo
	 * @return
	 */
	public static boolean delete(Context context, Photo photo){
		boolean result = false;
		DatabaseManager manager = DatabaseManager.getInstance(context);
		File bodyFile = new File(photo.getBodyFilePath(context));
		File thumbFile = new File(photo.getThumbFilePath(context));

		// The files are removed only when the row deletion reports success; otherwise both files
		// stay and false is returned. deleteQuietly hides its own failures, so true can come back
		// even if a file remains.
		if(manager.delete(photo)){
			FileUtils.deleteQuietly(bodyFile);
			FileUtils.deleteQuietly(thumbFile);
			result = true;
		}

		return result;
	}

	/**
	 * 写真を外部ストレージに保存
	 * @param context
	 * @param photo
	 * @return false if the copy failed
	 */
	public static boolean savePhotoToGallery(Context context, Photo photo){
		File savePath = new File(photo.getExternalSavePath(context));
		try {
			// FileUtils.copyFile creates missing parent folders of the destination and throws
			// IOException on failure, which turns into false.
			FileUtils.copyFile(new File(photo.getBodyFilePath(context)), savePath);
			MediaScannerConnection.scanFile(
					context,
					new String[]{savePath.getPath()},
					new String[]{"image/jpeg"},
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
						}
					});
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 外部ストレージが見つかるか
	 * @return
	 */
	public static boolean canSavePhotoToGallery(Context context){
		// A read-only mount has a different state string, so it also gives false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 確認画面用にキャッシュディレクトリパスを取得
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static String getCacheFilePath(Context context, String fileName){
		// For "a.jpg" this gives the cache directory followed by /confirm/a.jpg.
		return context.getCacheDir() + File.separator + "confirm" + File.separator + fileName;
	}

	public static String getShareFilePath(Context context, String shareFile){
		// ".jpg" is appended here, so callers pass a bare name: "x" becomes <external
		// storage>/<app_name>/share/x.jpg.
		return Environment.getExternalStorageDirectory() + File.separator + context.getString(R.string.app_name) + File.separator + "share" + File.separator + shareFile + ".jpg";
	}

	public static void deleteShareFiles(Context context){
		// The same folder that getShareFilePath builds into; the whole folder goes, and a failure
		// is only logged.
		File shareDir = new File(Environment.getExternalStorageDirectory() + File.separator + context.getString(R.string.app_name) + File.separator + "share");
		if(shareDir.exists()){
			try {
				FileUtils.deleteDirectory(shareDir);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * キャッシュにファイルを保存
	 * @param context
	 * @param fileName
	 * @param bitmap
	 * @return
	 */
	public static String saveBitmapToCache(Context context, String fileName, Bitmap bitmap){
		// The path is returned even when the write below fails, so a caller cannot tell from it
		// that the file exists.
		String filePath = getCacheFilePath(context, fileName);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

		try {
			FileUtils.writeByteArrayToFile(new File(filePath), bos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(bos);
		}

		return filePath;
	}

	/**
	 * Uriリストから画像を探し、忍コレに取り込み
	 * @param context
	 * @param uris
	 * @throws IOException
	 */
	public static void saveImagesFromUris(Context context, List<Uri> uris) throws IOException {
		// Stops at the first URI that throws; photos saved from earlier URIs stay saved.
		for(Uri uri : uris) {
			saveImageFromUri(context, uri);
		}
	}

	/**
	 * Uriから画像を探し、忍コレに取り込み
	 * @param context
	 * @param uri
	 * @throws IOException
	 */
	public static void saveImageFromUri(Context context, Uri uri) throws IOException {
		// URIからパスを抽出
		String filePath = getPathFromUri(context, uri);
		if (filePath == null) {
			throw new IOException("File cannot be imported: " + uri);
		}

		// パスのファイルを取り込む
		File file = new File(filePath);
		// Uses canonical paths, so a path through ".." or a symbolic link that ends inside the
		// app's data directory is still refused.
		if (isInAppDataDir(context, file)) {
			throw new IOException("File cannot be imported: " + filePath);
		}
		PhotoFileUtils.save(context, FolderType.LEONARD, file);
	}

	/**
	 * ファイルがアプリのデータディレクトリ内にあるか
	 * @param context
	 * @param file
	 * @return
	 * @throws IOException
	 */
	private static boolean isInAppDataDir(Context context, File file) throws IOException {
		// The trailing separator stops a sibling such as <dataDir>2/x.jpg from matching the prefix
		// of <dataDir>.
		String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(dataDir);
	}


	/**
	 * 画像のUriから画像パスを取得する
	 *
	 * @param context
	 * @param uri
	 * @return
	 */
	private static String getPathFromUri(Context context, Uri uri) {
		// Stays null for a null URI, and saveImageFromUri then throws an IOException.
		String filePath = null;
		if (uri != null && "content".equals(uri.getScheme())) {
			// Only the first row's DATA column is used. Non-content schemes use the URI path
			// directly. A null cursor or column leaves the path null.
			Cursor cursor = context.getContentResolver().query(uri, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				filePath = cursor.getString(0);
			}
			if (cursor != null) {
				cursor.close();
			}
		} else if(uri != null) {
			filePath = uri.getPath();
		}

		return filePath;
	}


}
