package jp.lorvavo.nagisa.ad.com;

import jp.lorvavo.nagisa.ad.model.AdRoot;

/**
 * Outcome of one AdBase request, always delivered on the main thread.
 */
public interface AdResponseCallback {
    
    /** The server did not answer in time. */
    void onTimeout();
    
    /** The posts JSON arrived and was parsed. */
    void onReceiveResponse(AdRoot adroot);
    
    /** Any other failure, including a body that is not the posts JSON. */
    void onReceiveError(String error);
}
