/*
 * Wraps Google Analytics reporting. setUp obtains a tracker for the tracking id, and the send
 * methods push events or app-view hits through the EasyTracker instance. Events carry a category,
 * an action, an optional label and a numeric value. App-view hits carry one custom dimension: slot
 * 1 for the shutter sound, slot 2 for pass-code lock state, and slots 3 to 5 for per-folder photo
 * counts.
 */
package jp.lorvavo.nagisa.himitools.util;

import android.content.Context;
import android.os.Build;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;

import jp.lorvavo.nagisa.himitools.Settings;
import jp.lorvavo.nagisa.himitools.util.file.FolderType;

public class GoogleAnalyticsManager {

	public static final String TRACKING_ID = "UA-00000000-0";

	public static void setUp(Context ctx) {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(ctx);
		analytics.getTracker(TRACKING_ID);
	}

	public static void sendEvent(Context ctx, String category, String action) {
		// The shorter overloads fill in a null label and a value of 1.
		sendEvent(ctx, category, action, null, 1L);
	}


	public static void sendEvent(Context ctx, String category, String action, String label) {
		sendEvent(ctx, category, action, label, 1L);
	}

	public static void sendEvent(Context ctx, String category, String action, String label, Long value) {
		EasyTracker easyTracker = EasyTracker.getInstance(ctx);
		easyTracker.send(
			MapBuilder.createEvent(category, action, label, value)
			.build()
		);
	}

	public static void sendShutterSoundDimension(Context ctx, String dimensionValue) {
		EasyTracker easyTracker = EasyTracker.getInstance(ctx);
		easyTracker.send(MapBuilder
			.createAppView()
			.set(Fields.customDimension(1), dimensionValue)
			.build());
	}

	public static void sendPassCodeOpenDimension(Context ctx) {
		EasyTracker easyTracker = EasyTracker.getInstance(ctx);
		String dimensionValue;
		// Sends one of two fixed labels, depending on whether a pass code lock is currently set.
		if (Settings.isPassCodeLocked(ctx)) {
			dimensionValue = "設定済";
		} else {
			dimensionValue = "未設定";
		}
		easyTracker.send(MapBuilder
			.createAppView()
			.set(Fields.customDimension(2), dimensionValue)
			.build());
	}

	public static void sendPhotoCount(Context ctx, FolderType type, int count) {
		EasyTracker easyTracker = EasyTracker.getInstance(ctx);
		// Counts become range labels. For example, 37 fails the first two tests and gets the 11-50
		// label, and a negative count matches no branch and keeps the empty string.
		String dimensionValue = "";
		if (count == 0) {
			dimensionValue = "0枚";
		} else if (count > 0 && count <= 10) {
			dimensionValue = "1-10枚";
		} else if (10 < count && count <= 50) {
			dimensionValue = "11-50枚";
		} else if (50 < count && count <= 100) {
			dimensionValue = "51-100枚";
		} else if (100 < count && count <= 200) {
			dimensionValue = "101-200枚";
		} else if (200 < count && count <= 500) {
			dimensionValue = "201-500枚";
		} else if (500 < count) {
			dimensionValue = "501枚-";
		}
		MapBuilder builder = MapBuilder.createAppView();
		// Each listed folder type writes to its own dimension slot; any other type sends the app
		// view with no dimension set.
		switch (type) {
		case YOSHIDA:
			builder.set(Fields.customDimension(3), dimensionValue);
			break;
		case CHANCELLOR:
			builder.set(Fields.customDimension(4), dimensionValue);
			break;
		case LEONARD:
			builder.set(Fields.customDimension(5), dimensionValue);
			break;
		default:
			break;
		}
		easyTracker.send(builder.build());
	}


	public static void sendTakingPictureEvent(Context context, boolean isBurst, boolean isFront, long count) {
	    EasyTracker tracker = EasyTracker.getInstance(context);
	    // The label joins device maker, model and camera side, as in manufacturer:model:FRONT, and
	    // the event value is the picture count.
	    MapBuilder builder = MapBuilder.createEvent(
	        "TAKE_PICTURE",
	        isBurst ? "BURST" : "NORMAL",
	        Build.MANUFACTURER + ":" + Build.MODEL + ":" + (isFront ? "FRONT" : "REAR"),
	        count);
	    tracker.send(builder.build());
	}

}
