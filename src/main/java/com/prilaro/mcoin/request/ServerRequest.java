/*
 * Wraps Volley's StringRequest so every gateway call gets the same settings: no response caching,
 * a 10-second timeout with one retry, and a ServerRequestCode that records which API call built
 * the request.
 */
package com.prilaro.mcoin.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;

public class ServerRequest extends StringRequest {

	private static final int DEFAULT_TIMEOUT_IN_MILLISECONDS = 10000;
	private static final int DEFAULT_NUMBER_OF_RETRIES = 1;
	private static final boolean SHOULD_CACHE = false;

	private ServerRequestCode mRequestCode;

	public ServerRequest(String url, ServerRequestCode requestCode,
			Listener<String> responseListener, ErrorListener errorListener) {

		// The short form uses GET, and ApiRequest builds every one of its calls through it.
		this(Method.GET, requestCode, url, responseListener, errorListener);
	}

	public ServerRequest(int method, ServerRequestCode requestCode, String url,
			Listener<String> responseListener, ErrorListener errorListener) {

		super(method, url, responseListener, errorListener);

		mRequestCode = requestCode;
		// Caching is off, so every status or transaction call goes to the server.
		setShouldCache(SHOULD_CACHE);
		// The retry grows the timeout by the backoff multiplier: the first attempt waits 10000 ms,
		// and with Volley's default multiplier of 1 the retry waits 10000 + 10000 × 1 = 20000 ms.
		setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_IN_MILLISECONDS,
				DEFAULT_NUMBER_OF_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	public ServerRequestCode getRequestCode() {
		return mRequestCode;
	}
}
