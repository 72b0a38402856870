package jp.lorvavo.nagisa.himitools.util.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * LINE への共有
 */
public class LineShare {

	private static final String LINE_SEND_TEXT_URI = "line://msg/text/";

	/**
	 * Opens LINE's send-text screen holding text.
	 *
	 * @param activity the activity that receives the result
	 * @param requestCode request code of the LINE screen
	 * @param text message to send
	 */
	public static void sendTextMessage(Activity activity, int requestCode, String text) {
		try {
			// URLEncoder writes a space as "+", which LINE would show; the URI wants "%20".
			String encoded = URLEncoder.encode(text, "UTF-8").replace("+", "%20");
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINE_SEND_TEXT_URI + encoded));
			activity.startActivityForResult(intent, requestCode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
