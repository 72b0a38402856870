package jp.lorvavo.nagisa.ad.com;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;

import jp.lorvavo.nagisa.ad.model.AdRoot;

/**
 * Fetches the ad posts of a slug. The endpoint is the app's string resource
 * "nagisa_ad_endpoint", read by name because this library has no access to the app's R; it holds
 * one %s for the slug, e.g. "http://localhost:18080/ads/%s.json".
 */
public class AdBase {
    
    private static final String ENDPOINT_RESOURCE_NAME = "nagisa_ad_endpoint";
    
    private static final String PREF_NAME = "nagisa_ad_preferences_qhih";
    
    private static final String PREF_CACHE_AD_POST = "nagisa_ad_cache_qhih";
    
    private final Context context;
    
    private final AdResponseCallback callback;
    
    private final Gson gson = new Gson();
    
    public AdBase(Context context, AdResponseCallback callback) {
	this.context = context;
	this.callback = callback;
    }
    
    /**
     * Requests the posts of slug. Volley answers on the main thread; a parsed response is cached
     * as raw JSON in the preferences NagisaAd reads its cache from.
     */
    public void requestAd(String slug) {
	int id = context.getResources().getIdentifier(ENDPOINT_RESOURCE_NAME, "string",
		context.getPackageName());
	String url = context.getString(id, slug);
	// NagisaAd makes a new AdBase for every request, so each request has its own queue, stopped
	// once the answer is in.
	final RequestQueue queue = Volley.newRequestQueue(context);
	StringRequest request = new StringRequest(Request.Method.GET, url,
		new Response.Listener<String>() {
		    @Override
		    public void onResponse(String json) {
			queue.stop();
			AdRoot root = getAdRoot(json);
			if (root == null) {
			    callback.onReceiveError("Unparsable ad response.");
			    return;
			}
			SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
			pref.edit().putString(PREF_CACHE_AD_POST, json).commit();
			callback.onReceiveResponse(root);
		    }
		}, new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
			queue.stop();
			if (error instanceof TimeoutError)
			    callback.onTimeout();
			else
			    callback.onReceiveError(error.toString());
		    }
		}) {
	    // The body is read as UTF-8 unless the server names another charset (Volley's own
	    // default is ISO-8859-1).
	    @Override
	    protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
		    String json = new String(response.data,
			    HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		    return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
		    return Response.error(new VolleyError(e));
		}
	    }
	};
	// NagisaAd keeps its own cache, so each request goes to the server.
	request.setShouldCache(false);
	queue.add(request);
    }
    
    /**
     * @return the parsed root, or null when json is null or not the posts JSON
     */
    public AdRoot getAdRoot(String json) {
	if (json == null)
	    return null;
	try {
	    return gson.fromJson(json, AdRoot.class);
	} catch (JsonParseException e) {
	    return null;
	}
    }
}
