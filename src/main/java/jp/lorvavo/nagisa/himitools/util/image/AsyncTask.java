package jp.lorvavo.nagisa.himitools.util.image;

/**
 * The image package's AsyncTask. The platform's android.os.AsyncTask does all the work (execute,
 * publishProgress and the UI-thread callbacks); this name keeps callers independent of it.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
