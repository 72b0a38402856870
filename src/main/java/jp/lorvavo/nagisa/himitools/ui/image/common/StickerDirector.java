/*
 * Downloads a JSON list of sticker posts with Volley, turns each post into a StickerData, and
 * saves the whole list as one preferences string, replacing what was there. getInstance creates
 * the single instance, which also sets up an ImageFetcher and opens the preferences file.
 * requestStickerDataAsync sends the request, and JsonListener then parses, saves and reports to
 * the Callback. Every read method loads the stored string again and splits it into records on ","
 * before decoding, so each read sees the latest successful save.
 */
package jp.lorvavo.nagisa.himitools.ui.image.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import jp.lorvavo.nagisa.himitools.model.stamp.StickerData;
import jp.lorvavo.nagisa.himitools.util.image.ImageCache;
import jp.lorvavo.nagisa.himitools.util.image.ImageFetcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that fetches sticker metadata as JSON and keeps the whole list in SharedPreferences as
 * one string. Entries are decoded again on every read. Record layout:
 * id##name##slug##iconUrl##point##sampleUrl## then each file URL followed by "#", and the record
 * ends with ",". For id 3, name "a", slug "b", icon "i", point 10, sample "s" and files f1, f2,
 * the record is "3##a##b##i##10##s##f1#f2#,". Within a field, "%", "#" and "," are written as
 * "%25", "%23" and "%2C", so a name such as "a, b" or a URL with a fragment reads back whole.
 */
public class StickerDirector {

    /**
     * One object is passed as both the success and the error listener, so the caller's Callback
     * hears whichever outcome Volley delivers. The callback may be null.
     */
    private class JsonListener implements Response.Listener<JSONObject>, Response.ErrorListener {
        private Callback mCallback;

        public JsonListener(Callback callback){
            mCallback = callback;
        }

        @Override
        public void onResponse(JSONObject response) {
            ArrayList<StickerData> stickerDatas = new ArrayList<StickerData>();
            try {
                JSONArray posts = response.getJSONArray("posts");
                int postsSize = posts.length();
                for(int i = 0; i < postsSize; i++){
                    JSONObject object = posts.getJSONObject(i);
                    // jsonObjectToStickerData catches its own JSONException. A post with a missing
                    // custom field is therefore still added, filled only up to the failing lookup.
                    // Only a missing "posts" array or a non-object entry reaches the catch below.
                    StickerData stickerData = StickerDirector.jsonObjectToStickerData(object);
                    stickerDatas.add(stickerData);
                }
            } catch (JSONException e) {
                // Parsing stops at the first failing post. Nothing is saved, so the stored list
                // stays as it was, and the call is reported as failed.
                e.printStackTrace();
                if(mCallback != null) mCallback.failed(e.getMessage());
                return;
            }
            // Overwrites the whole stored string, so posts absent from this response are dropped.
            // An empty "posts" array saves "", and readers then see no stickers.
            StickerDirector.this.putStickerDatas(stickerDatas);
            // This is the only place the flag is set. A list saved in an earlier run still reads
            // as not loaded until a request succeeds in this instance.
            StickerDirector.this.mIsLoadedStickerData = true;
            Log.d(TAG, "Success Request StickerData.");
            Log.d(TAG,"StickerData Total Size is " + stickerDatas.size());
            if(mCallback != null) mCallback.succeed();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if(mCallback != null) mCallback.failed(error.getMessage());

        }
    }

    private static StickerDirector manager;
    private static final String TAG = "StickerDirector";
    private static final String PREFERENCE_KEY = "AllStickerData";
    private static final String PREFERENCE_STICKERDATA = "StickerData";

    private Context mContext;
    private boolean mIsLoadedStickerData;
    private SharedPreferences mPreference;
    private ImageFetcher mImageFetcher;
    private RequestQueue mRequestQueue;

    public static interface Callback{
        void succeed();
        void failed(String message);
    }

    public boolean isLoadedStickerData(){
        return mIsLoadedStickerData;
    }

    /**
     * Returns at once; the result arrives later through JsonListener. Each successful response
     * overwrites the list, so if several requests overlap, the last one to finish wins.
     */
    public void requestStickerDataAsync(String url, Callback callback){
        // One queue, made on the first request, serves every later one.
        if(mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(mContext);
        JsonListener listener = new JsonListener(callback);
        // The null body makes this a GET with no payload. The cast chooses the JSONObject
        // constructor over the String one.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, listener, listener);
        mRequestQueue.add(jsonRequest);
        mRequestQueue.start();
        Log.d(TAG, "repuest volley queue");
    }

    /**
     * Only the Context from the first call is kept, for preferences and the request queue.
     * Contexts passed on later calls are ignored.
     */
    public static StickerDirector getInstance(Context context){
        if(manager == null) manager = new StickerDirector(context);
        return manager;
    }

    private StickerDirector(Context context){
        // init image cache
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context, TAG);
        cacheParams.setMemCacheSizePercent(0.25f);
        // init image fetcher
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Half the default display width in pixels, which is passed to ImageFetcher as its size;
        // for example, 1080 gives 540.
        int maxSize = wm.getDefaultDisplay().getWidth()/2;
        mImageFetcher = new ImageFetcher(context, maxSize);
        mImageFetcher.addImageCache(cacheParams);
        mIsLoadedStickerData = false;
        mContext = context;
        mPreference = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    public ImageFetcher getImageFetcher(){
        return mImageFetcher;
    }

    /**
     * Returns records in the order the posts arrived. When nothing is stored it returns an empty
     * list, never null.
     */
    public ArrayList<StickerData> getStickerDatas(){
        final String[] datas = getStickerDatasStringArray();
        ArrayList<StickerData> list = new ArrayList<StickerData>();
        if(datas != null){
            for(String data : datas){
                StickerData stickerData = stringToStickerData(data);
                list.add(stickerData);
            }
            return list;
        }else{
            return list;
        }
    }

    public int getStickerDatasSize(){
        final String[] datas = getStickerDatasStringArray();
        // Splitting on "," counts records exactly for two reasons: escape turns commas inside
        // fields into %2C, and split drops the empty piece after the final ",". For example,
        // "r1,r2," gives 2.
        return datas != null ? datas.length : 0;
    }

    /**
     * Returns null only when nothing is stored. A position outside 0 to getStickerDatasSize()-1
     * throws ArrayIndexOutOfBoundsException.
     */
    public StickerData getStickerData(int position){
        String data = getStickerDataString(position);
        return data != null ? stringToStickerData(data) : null;
    }

    /**
     * Decodes records one by one until one matches, so with duplicate ids the earliest stored
     * record wins. Returns null when no record matches.
     */
    public StickerData getStickerDataById(int id){
        final String[] datas = getStickerDatasStringArray();
        if(datas != null){
            for(String data : datas){
                StickerData stickerData = stringToStickerData(data);
                if(id == stickerData.id) return stickerData;
            }
        }
        return null;
    }

    /**
     * slug must be non-null, because equals is called on it; the first-match rule is the same as
     * getStickerDataById.
     */
    public StickerData getStickerDataBySlug(String slug){
        final String[] datas = getStickerDatasStringArray();
        if(datas != null){
            for(String data : datas){
                StickerData stickerData = stringToStickerData(data);
                if(slug.equals(stickerData.slug)) return stickerData;
            }
        }
        return null;
    }

    public StickerData getStickerDataByName(String name){
        final String[] datas = getStickerDatasStringArray();
        if(datas != null){
            for(String data : datas){
                StickerData stickerData = stringToStickerData(data);
                if(name.equals(stickerData.name)) return stickerData;
            }
        }
        return null;
    }

    private String getStickerDataString(int position){
        String[] data = getStickerDatasStringArray();
        return data != null ? data[position] : null;
    }

    private String[] getStickerDatasStringArray(){
        String str = loadStickerDatas();
        // Null means nothing is stored. Without this check, "".split(",") would give an array
        // holding one empty string.
        return str.equals("") ? null : str.split(",");
    }

    private boolean putStickerDatas(ArrayList<StickerData> stickerDatas){
        StringBuilder sb = new StringBuilder();
        for(StickerData stickerData: stickerDatas){
            String stringData = stickerDataToString(stickerData);
            sb.append(stringData);
        }
        return saveStickerDatas(sb.toString());
    }

    private String loadStickerDatas(){
        return mPreference == null ? "" : mPreference.getString(PREFERENCE_STICKERDATA, "");
    }

    private boolean saveStickerDatas(String stickerData){
        return mPreference == null ? false : mPreference.edit().putString(PREFERENCE_STICKERDATA, stickerData).commit();
    }

    /**
     * Expects id and slug at the top level and the other fields under custom_fields as arrays, of
     * which only element 0 is read. On a JSONException it returns the partly filled object, with
     * fields after the failing lookup left as new StickerData() set them.
     */
    public static StickerData jsonObjectToStickerData(JSONObject object){
        StickerData stickerData = new StickerData();
        try {
            JSONObject customfields = object.getJSONObject("custom_fields");
            stickerData.id = object.getInt("id");
            stickerData.slug = object.getString("slug");
            stickerData.name = customfields.getJSONArray("name").getString(0);
            stickerData.iconUrl = customfields.getJSONArray("icon_url").getString(0);
            stickerData.point = customfields.getJSONArray("point").getInt(0);
            stickerData.sampleUrl = customfields.getJSONArray("sample_image").getString(0);
            // Element 0 holds every URL in one string separated by \r\n; "f1\r\nf2" gives f1 and
            // f2.
            String[] strFileUrls = customfields.getJSONArray("file_urls").getString(0).split("\r\n");
            stickerData.fileUrls  = new ArrayList<String>();
            for(String fileUrl: strFileUrls) stickerData.fileUrls.add(fileUrl);
            return stickerData;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stickerData;
    }

    /**
     * Takes one record without its trailing ",". It adds URLs to the fileUrls list that new
     * StickerData() provides rather than creating one. A non-numeric id or point throws
     * NumberFormatException.
     */
    public static StickerData stringToStickerData(String str){
        StickerData stickerData = new StickerData();
        // Limit -1 keeps trailing empty fields. A record with no file URLs, "3##a##b##i##10##s##",
        // still has element[6] as "" instead of ending after six elements.
        String[] element = str.split("##", -1);
        stickerData.id = Integer.valueOf(element[0]);
        stickerData.name = unescape(element[1]);
        stickerData.slug = unescape(element[2]);
        stickerData.iconUrl = unescape(element[3]);
        stickerData.point = Integer.valueOf(element[4]);
        stickerData.sampleUrl = unescape(element[5]);
        // "".split("#") yields one empty string, so a record with no URLs decodes to a list
        // holding "". "f1#f2#" gives f1 and f2, because the empty piece after the last "#" is
        // dropped.
        String[] fileurls = element[6].split("#");
        for(String fileurl : fileurls) stickerData.fileUrls.add(unescape(fileurl));
        return stickerData;
    }

    /**
     * These helpers split without a limit, so trailing empty fields vanish. With no file URLs a
     * record has six parts, and stringToStickerDataFileUrls returns null. If sampleUrl is also
     * empty the record has five parts, and stringToStickerDataSampleUrl returns null.
     */
    public static int stringToStickerDataId(String str){
        String[] element = str.split("##");
        return Integer.valueOf(element[0]);
    }

    public static String stringToStickerDataName(String str){
        String[] element = str.split("##");
        return element.length < 2 ? null : unescape(element[1]);
    }

    public static String stringToStickerDataSlug(String str){
        String[] element = str.split("##");
        return element.length < 3 ? null : unescape(element[2]);
    }

    public static String stringToStickerDataIconUrl(String str){
        String[] element = str.split("##");
        return element.length < 4 ? null : unescape(element[3]);
    }

    public static int stringToStickerDataPoint(String str){
        String[] element = str.split("##");
        return element.length < 5 ? -1 : Integer.valueOf(element[4]);
    }

    public static String stringToStickerDataSampleUrl(String str){
        String[] element = str.split("##");
        return element.length < 6 ? null : unescape(element[5]);
    }

    public static  ArrayList<String> stringToStickerDataFileUrls(String str){
        String[] element = str.split("##");
        if(element.length < 7){
            return null;
        }else{
            String[] elements = element[6].split("#");
            ArrayList<String> fileurls = new ArrayList<String>();
            for(String fileurl : elements) fileurls.add(unescape(fileurl));
            return fileurls;
        }
    }

    /**
     * id and point are written unescaped, because a decimal int contains no %, # or ",". fileUrls
     * must be non-null; an empty list ends the record with "s##,".
     */
    public static String stickerDataToString(StickerData stickerData){
        String stringData = Integer.toString(stickerData.id) + "##"
                + escape(stickerData.name) + "##"
                + escape(stickerData.slug) + "##"
                + escape(stickerData.iconUrl) + "##"
                + Integer.toString(stickerData.point) + "##"
                + escape(stickerData.sampleUrl) + "##";
        for(String fileurl : stickerData.fileUrls) stringData += escape(fileurl) + "#";
        stringData += ",";
        return stringData;
    }

    private static String escape(String field){
        // Replacing % first keeps the % signs added by the next two steps from being escaped
        // again, so "#" becomes "%23", not "%2523". String.valueOf turns a null field into the
        // text "null".
        return String.valueOf(field).replace("%", "%25").replace("#", "%23").replace(",", "%2C");
    }

    private static String unescape(String field){
        // Undoes escape with %25 last. For example, "%2523" is the escaped form of "%23" and
        // contains no "%23", so it becomes "%23". Undoing %25 first would turn it into "#"
        // instead.
        return field.replace("%2C", ",").replace("%23", "#").replace("%25", "%");
    }

}
