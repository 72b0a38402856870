package jp.lorvavo.nagisa.himitools.util.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import jp.lorvavo.nagisa.himitools.util.camera.ImageUtil;

import org.apache.commons.io.FileUtils;

/**
 * Everything here lives under the app's internal files dir. "burst" holds "body" and "thumb"
 * subfolders whose files pair up by the same millisecond name. "burst_tmp" holds raw .bin
 * captures.
 */
public class CameraFileUtils {

	/** 「連写」名フォルダー */
	private static final String FOLDER_BURST = "burst";
	/** 「連写仮コピー」名フォルダー */
	private static final String FOLDER_BURST_TMP = "burst_tmp";
	/** 本体 */
	private static final String BODY = "body";
	/** サムネイルの名前　*/
	private static final String THUMB = "thumb";
	/** 連写結果に最後に付けた名前の時刻 */
	private static long lastImageTime;

	/**
	 * 写真を保存
	 * @param filepath
	 * @param bmp
	 */
	@SuppressLint("NewApi")
	public static void savePhoto(Context context, File filepath, Bitmap bmp) {

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filepath);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();

			// This makes the JPEG known to the media provider. With a null callback, completion is
			// not reported.
			MediaScannerConnection.scanFile(context,
					new String[] { filepath.getPath() },
					new String[] { "image/jpeg" }, null);
		}catch(IOException e){
			e.printStackTrace();
			return;
		}finally{
			if(fos != null){
				try{
					fos.close();
				}catch(IOException e){

				}
			}
		}
	}

	/**
	 * イメージファイルをbinaryファイルとして温存(トリミング前の生撮った写真)
	 * @param context
	 * @param width
	 * @param height
	 * @param bytearray
	 */
	public static void saveYuvBinaryFile(Context context,int width,int height,byte[] bytearray){

		File dirpath = new File(context.getFilesDir(), FOLDER_BURST_TMP);
		// The file holds only the raw bytes, so the frame size is kept in the name, e.g.
		// "<millis>_640_480.bin".
		File filepath = new File(dirpath, new Date().getTime() + "_" + width +"_" + height + ".bin");
		FileOutputStream fos = null;
		try{
			// The burst_tmp folder is not created here. If it is missing, the open fails, the
			// exception is printed and nothing is written. deleteTemporaryFiles creates the
			// folder.
			fos = new FileOutputStream(filepath);
			fos.write(bytearray);
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(fos != null){
				try{
					fos.flush();
					fos.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * (一番新しい)写真バイナリを新しい順に読み込み
	 * @param context
	 */
	public static byte[] loadLatestPhoto(Context context){

		byte[] data = null;
		File dirpath = context.getFilesDir();

		//フォルダーを探索
		File folderpath = new File(dirpath, FolderType.YOSHIDA.folderName);
		// listFiles returns null when the folder is missing or is not a directory. Its order is
		// not fixed, so the listing is sorted: the names sort in time order, the newest last.
		File[] folders = folderpath.listFiles();
		if(folders == null || folders.length == 0){
			return data;
		}
		Arrays.sort(folders);

		//最新のフォルダーからサムネイルの場所を取得
		File folder = folders[folders.length - 1];
		File thumbpath = new File(folder, THUMB);
		File[] thumbs = thumbpath.listFiles();
		if(thumbs == null || thumbs.length == 0){
			return data;
		}
		Arrays.sort(thumbs);

		//最新のサムネイルを取得
		File file = thumbs[thumbs.length - 1];

		// The buffer is sized from the file length before reading. If the read fails, this
		// zero-filled buffer is still returned, not null.
		data = new byte[(int) file.length()];
		FileInputStream fis = null;
        try{
        	fis = new FileInputStream(file.getPath());
			fis.read(data);
        }catch(FileNotFoundException e){
        	e.printStackTrace();
        }catch(IOException e){
        	e.printStackTrace();
        }finally{
        	if(fis != null){
        		try{
        			fis.close();
        		}catch(IOException e){
        			e.printStackTrace();
        		}
        	}
        }

        return data;
	}

	/**
	 * Element 0 is the newest folder's path and element 1 is the name of the newest file in its
	 * "body" folder (listings sorted by name, as in loadLatestPhoto). Null when either is missing
	 * or empty.
	 */
	public static String[] getLatestImageFilePath(Context context){

		//フォルダーを探索
		String[] retStr = new String[2];
		File folderpath = new File(context.getFilesDir(), FolderType.YOSHIDA.folderName);
		File[] files = folderpath.listFiles();
		if(files == null || files.length == 0){
			return null;
		}
		Arrays.sort(files);

		File latestFolder = files[files.length - 1];
		//IMAGE FILEの親
		retStr[0] = latestFolder.getPath();
		File bodypath = new File(latestFolder, BODY);
		files = bodypath.listFiles();
		if(files == null || files.length == 0){
			return null;
		}
		Arrays.sort(files);
		File latestBodyFile = files[files.length -1];
		retStr[1] = latestBodyFile.getName();

		return retStr;
	}

	/**
	 * 連写にて取得した画像を保存
	 * @param context
	 * @param jpegData
	 * @return
	 * @throws IOException
	 */
	public static String savePhoto(Context context, byte[] jpegData) throws IOException{

		//BURSTフォルダー
		File dirpath = new File(context.getFilesDir(), FOLDER_BURST);
		if(!dirpath.exists()){
			FileUtils.forceMkdir(dirpath);
		}

		// Body and thumbnail share this name so they pair up. Each call takes a later name than the
		// one before, so calls within one millisecond keep their own files.
		String imageFileName;
		synchronized(CameraFileUtils.class){
			lastImageTime = Math.max(lastImageTime + 1, System.currentTimeMillis());
			imageFileName = String.valueOf(lastImageTime);
		}

		//本体
		StringBuffer burstPath = new StringBuffer();
		burstPath.append(context.getFilesDir());
		burstPath.append(File.separator);
		burstPath.append(FOLDER_BURST);

		StringBuffer bodypath = new StringBuffer(burstPath.toString());
		bodypath.append(File.separator);
		bodypath.append(BODY);
		File bodyDir = new File(bodypath.toString());
		bodyDir.mkdirs();

		bodypath.append(File.separator);
		bodypath.append(imageFileName);

		File file = new File(bodypath.toString());
		FileUtils.writeByteArrayToFile(file, jpegData);

		//サムネ
		StringBuffer thumbPath = new StringBuffer(burstPath.toString());
		thumbPath.append(File.separator);
		thumbPath.append(THUMB);

		File thumbDir = new File(thumbPath.toString());
		thumbDir.mkdirs();

		thumbPath.append(File.separator);
		thumbPath.append(imageFileName);

		File thumbFile = new File(thumbPath.toString());
		// If shrinking returns null, the body file stays on disk but null is returned and no
		// thumbnail is written.
		byte[] result = ImageUtil.shrinkImage(file, 200, 200);
		if(result == null){
			imageFileName = null;
		}else{
			FileUtils.writeByteArrayToFile(thumbFile, result);
		}

		return imageFileName;

	}

	/**連写一時ファイル保存用ディレクトリ内のファイル一覧を取得
	 *
	 * @param context
	 * @return
	 */
	public static File[] listTemporaryFiles(Context context){
		//ドキュメントフォルダの指定
		File dirpath = new File(context.getFilesDir(), FOLDER_BURST_TMP);
		return dirpath.listFiles();
	}

	/**
	 * 連写した画像の保存パス
	 * @return
	 */
	public static String getBurstFolderPath(Context context){
		File dirpath = new File(context.getFilesDir(), FOLDER_BURST);
		return dirpath.getPath();
	}

	/**
	 * 連写の為に一時保存した画像を削除
	 * @param context
	 */
	public static void deleteTemporaryFiles(Context context){
		//ドキュメントフォルダの指定
		File dirpath = new File(context.getFilesDir(), FOLDER_BURST_TMP);

		// A missing folder is created instead of emptied, so later listings of it return an array.
		if(!dirpath.exists()){
			dirpath.mkdir();
		}else{
			File[] files = dirpath.listFiles();
			for(File f: files){
				// deleteQuietly removes subfolders recursively and ignores failures.
				FileUtils.deleteQuietly(f);
			}
		}
	}

	/**
	 * 処理完了後の連写結果を削除
	 * @param context
	 */
	public static void deleteResultFiles(Context context){
		//ドキュメントフォルダの指定
		File dirpath = new File(context.getFilesDir(), FOLDER_BURST);

		if(!dirpath.exists()){
			dirpath.mkdir();
		}else{
			File[] files = dirpath.listFiles();
			// This also removes the "body" and "thumb" folders themselves. savePhoto recreates
			// them with mkdirs.
			for(File f: files){
				FileUtils.deleteQuietly(f);
			}
		}

	}

	/**
	 * 連写一時ファイルの数
	 * @param context
	 * @return
	 */
	public static int getTemporaryFileNum(Context context){
		//ドキュメントフォルダの指定
		File dirpath = new File(context.getFilesDir(), FOLDER_BURST_TMP);
		// The folder must exist, or listFiles returns null and this throws.
		return dirpath.listFiles().length;
	}
}
