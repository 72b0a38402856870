/*
 * Models one cell of a date-grouped photo grid: a photo stored under the app's files directory, a
 * day header carrying its photo count, or an empty padding cell. Photos and headers both derive
 * their day folder and header texts from the created timestamp, formatted in the default time
 * zone. The object can be passed through a Parcel. Its equals, hashCode and compareTo let headers
 * act as one key per day, while photos are told apart by file name.
 */
package jp.lorvavo.nagisa.himitools.model.photo;

import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import jp.lorvavo.nagisa.himitools.R;

public class Photo implements Comparable<Photo>, Parcelable {

	private static final String HEADER_DATE_FORMAT_FIRST = "MM.dd";
	private static final String HEADER_DATE_FORMAT_SECOND = "yyyy";
	private static final String DATE_FOLDER_FORMAT = "yyyyMMdd";
	private static final String IMAGE_FOLDER_THUMB = "thumb";
	private static final String IMAGE_FOLDER_BODY = "body";
	private static DateFormat externalPhotoNameFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");

	/**
	 * A shared padding cell for filling out grid rows; it has isEmpty set and no file name or
	 * timestamp.
	 */
	public static final Photo EMPTY = new Photo();

	private boolean isEmpty = false;

	private String fileName;
	private String folderType;
	private long created;
	private int photoNum;
	private boolean isHeader;
	private boolean isSelected;

	public Photo() {
		isHeader = false;
		isEmpty = true;
	}

	/**
	 * Header form: fileName stays null, so equality and hashing rely on the day of folderCreated.
	 */
	public Photo(final long folderCreated, final int photoNum) {
		created = folderCreated;
		this.photoNum = photoNum;
		isHeader = true;
		isEmpty = false;
	}

	public Photo(final Parcel in) {
		readFromParcel(in);
	}

	public Photo(final String folderName, final String fileName, final long folderCreated) {
		folderType = folderName;
		this.fileName = fileName;
		created = folderCreated;
		isHeader = false;
		isEmpty = false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(fileName);
		dest.writeString(folderType);
		dest.writeLong(created);
		dest.writeInt(photoNum);
		dest.writeInt(isHeader ? 1 : 0);
		dest.writeInt(isSelected ? 1 : 0);
		dest.writeInt(isEmpty ? 1 : 0);
	}

	public void readFromParcel(final Parcel in) {
		fileName = in.readString();
		folderType = in.readString();
		created = in.readLong();
		photoNum = in.readInt();
		isHeader = in.readInt() == 1;
		isSelected = in.readInt() == 1;
		isEmpty = in.readInt() == 1;
	}

	public static final Creator<Photo> CREATOR = new Creator<Photo>() {
		@Override
		public Photo createFromParcel(final Parcel in) {
			return new Photo(in);
		}

		@Override
		public Photo[] newArray(final int size) {
			return new Photo[size];
		}
	};

	public String getFolderType() {
		return folderType;
	}

	public long getCreated() {
		return created;
	}

	public void setPhotoNum(final int photoNum) {
		this.photoNum = photoNum;
	}

	public void setSelected(final boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean isHeader() {
		return isHeader;
	}

	public boolean isEmpty() {
		return isEmpty;
	}

	public String getHeaderDateMonthText() {
		final DateFormat dateFormat = new SimpleDateFormat(HEADER_DATE_FORMAT_FIRST);
		return dateFormat.format(new Date(created));
	}

	public String getHeaderDateYearText() {
		final DateFormat dateFormat = new SimpleDateFormat(HEADER_DATE_FORMAT_SECOND);
		return dateFormat.format(new Date(created));
	}

	private String getCompareDateText() {
		final DateFormat dateFormat = new SimpleDateFormat(DATE_FOLDER_FORMAT);
		return dateFormat.format(new Date(created));
	}

	public String getPhotoNumText(final Context context) {
		return context.getString(R.string.folder_photo_num, photoNum);
	}

	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Builds <filesDir>/<folderType>/<yyyyMMdd of created>/body/<fileName>, and getThumbFilePath
	 * differs only in using the thumb folder. Both need folderType and fileName, which are set by
	 * the photo constructor or a parcel.
	 */
	public String getBodyFilePath(final Context context) {
		return context.getFilesDir() + File.separator
				+ folderType + File.separator
				+ getCompareDateText() + File.separator
				+ IMAGE_FOLDER_BODY + File.separator
				+ fileName;
	}

	public String getThumbFilePath(final Context context) {
		return context.getFilesDir() + File.separator
				+ folderType + File.separator
				+ getCompareDateText() + File.separator
				+ IMAGE_FOLDER_THUMB + File.separator
				+ fileName;
	}

	/**
	 * The timestamp becomes the file name, down to milliseconds, inside a folder named after the
	 * app string. Two photos created in the same millisecond therefore map to the same path.
	 */
	public String getExternalSavePath(final Context context) {
		return Environment.getExternalStorageDirectory() + File.separator
				+ context.getString(R.string.app_name) + File.separator
				+ externalPhotoNameFormat.format(new Date(created)) + ".jpg";
	}

	public String getExternalCachePath(final Context context) {
		return null;
	}

	@Override
	public int hashCode() {
		// Headers hash to their yyyyMMdd day as an int, so headers of the same local day land in
		// the same bucket; photos hash by their file name, which equals compares.
		return isHeader ? Integer.parseInt(new SimpleDateFormat(DATE_FOLDER_FORMAT).format(new Date(created))) :
			fileName != null ? fileName.hashCode() : super.hashCode();
	}

	@Override
	public boolean equals(final Object o) {
		if (o instanceof Photo) {
			final Photo another = (Photo) o;
			// The branch is chosen by the argument's isHeader, not this object's. Against a
			// header, any Photo from the same yyyyMMdd day is equal; otherwise both file names
			// must be non-null and equal.
			return another.isHeader ? another.getCompareDateText().equals(getCompareDateText()) :
				another.getFileName() == null || getFileName() == null ? false :
					another.getFileName().equals(getFileName());
		} else {
			return false;
		}
	}

	@Override
	public int compareTo(final Photo another) {
		// Two headers of the same day compare as 0.
		if (isHeader && another.isHeader && getCompareDateText().equals(another.getCompareDateText())) {
			return 0;
		} else {
			// Orders by timestamp, then by file name. The long difference is reduced to -1 or 1 so
			// it fits the int result, and equal timestamps with a null file name on either side
			// compare as 0.
			long result = created - another.created;

			if (result != 0) {
				return result < 0 ? -1 : 1;
			} else {
				if (fileName == null || another.fileName == null) {
					return 0;
				}

				return fileName.compareTo(another.fileName);
			}
		}
	}

	/**
	 * This Comparator adapter lets PhotoListWrapper wrap the natural order in
	 * Collections.reverseOrder.
	 */
	public static class PhotoComparator implements Comparator<Photo> {
		@Override
		public int compare(Photo lhs, Photo rhs) {
			return lhs.compareTo(rhs);
		}
	}
}
