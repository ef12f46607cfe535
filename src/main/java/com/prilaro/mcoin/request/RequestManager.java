/*
 * Lazily builds, on the first getInstance call, one Volley queue tied to the application context;
 * later calls return that same queue and ignore their context. Requests passed to
 * addToRequestQueue go straight into it.
 */
package com.prilaro.mcoin.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue that every server request of the SDK goes through.
 */
public class RequestManager {

	private static RequestManager sInstance;

	private final RequestQueue mRequestQueue;

	private RequestManager(Context context) {
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static synchronized RequestManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new RequestManager(context);
		}
		return sInstance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		mRequestQueue.add(request);
	}
}
