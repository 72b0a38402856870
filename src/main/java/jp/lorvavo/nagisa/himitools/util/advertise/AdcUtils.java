/*
 * Wraps the ad SDK's AdcController for an Activity: initialize must succeed before requestData,
 * which fetches the ad list off the main thread and hands it to an OnDataReceivedListener. The
 * class also implements the SDK's XML request listener, logging timeouts and errors and doing
 * nothing on success.
 */
package jp.lorvavo.nagisa.himitools.util.advertise;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.List;

import net.adcrops.sdk.AdcController;
import net.adcrops.sdk.data.AdcAdData;
import net.adcrops.sdk.exception.AdcInitNotReachableNextworkExcepsion;
import net.adcrops.sdk.exception.AdcSecurityException;
import net.adcrops.sdk.listener.AdcXMLRequestListener;

public class AdcUtils implements AdcXMLRequestListener {

    /**
     * Returns true only when AdcController.initialize throws neither caught exception, the
     * controller then reports an instance, and setActivity does not throw the unreachable-network
     * exception; every other path returns false.
     */
    public static boolean initialize(Activity activity) {
        boolean isInitialized = true;
        try {
            AdcController.initialize(activity);
        } catch (AdcSecurityException e) {
            e.printStackTrace();
            isInitialized = false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            isInitialized = false;
        }
        if (isInitialized && AdcController.isInstance()) {
            try {
                AdcController.setActivity(activity);
                return true;
            } catch (AdcInitNotReachableNextworkExcepsion e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static void requestData(final OnDataReceivedListener listener) {
        // doInBackground runs the blocking requestDataList on a worker thread, and onPostExecute
        // passes its result unchanged to the listener on the main thread.
        AsyncTask<Integer,Integer,List<AdcAdData>>task = new AsyncTask<Integer,Integer,List<AdcAdData>>(){
            @Override
            protected List<AdcAdData> doInBackground(Integer... integers) {
                return AdcController.requestDataList();
            }

            @Override
            protected void onPostExecute(List<AdcAdData> list) {
                super.onPostExecute(list);
                listener.onDataReceived(list);
            }
        };
        task.execute();
    }

    @Override
    public void onAdcXMLRequestSucceful() {

    }

    @Override
    public void onAdcXMLRequestTimeout(Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onAdcXMLRequestError(Exception e) {
        e.printStackTrace();
    }

    public interface OnDataReceivedListener {
        public void onDataReceived(List<AdcAdData>list);
    }
}
