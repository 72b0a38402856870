package jp.lorvavo.nagisa.ad;

/**
 * Told what became of a dialog ad once one of its buttons opened a URL.
 */
public interface AdResultCallback {
    
    /**
     * @param indicated whether the ad was shown
     * @param url the URL the button opened
     * @param viewed whether the ad was viewed through to its end
     */
    void onAdResult(boolean indicated, String url, boolean viewed);
}
