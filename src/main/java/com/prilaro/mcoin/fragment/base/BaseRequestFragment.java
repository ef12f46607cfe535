package com.prilaro.mcoin.fragment.base;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.prilaro.mcoin.request.ServerRequestCode;
import com.prilaro.mcoin.request.response.ApiResponseErrorCode;

/**
 * Base for fragments that run server requests and hand each outcome to the host activity; the
 * activity must implement OnServerRequestListener or attaching fails.
 */
public abstract class BaseRequestFragment extends CustomAnimationFragment {
	@SuppressWarnings("unused")
	private static final String TAG = BaseRequestFragment.class.getSimpleName();
	
    /**
     * Interface to notify the parent activity that a server request has ended.
     * The parent activity should then update the UI accordingly.
     */
    public interface OnServerRequestListener {
        public abstract void onServerRequestEndedWithSuccess(ServerRequestCode serverRequestCode, String result);
        public abstract void onServerRequestEndedWithError(ServerRequestCode serverRequestCode, VolleyError error);
        public abstract void onServerRequestEndedWithError(ServerRequestCode serverRequestCode, ApiResponseErrorCode apiResponseErrorCode);
    }

    /**
     * Set in onAttach only, so the report methods below must not be called before the fragment is
     * attached.
     */
    private OnServerRequestListener mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the parent activity has implemented the interface. If it doesn't, it throws an exception.
        try {
            mCallback = (OnServerRequestListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnServerRequestListener");
        }
    }
    
    /**
     * Forwards the raw response string unchanged; the activity decides how to parse it for the
     * given request code.
     */
    protected void serverRequestEndedWithSuccess(ServerRequestCode serverRequestCode, String response) {
    	mCallback.onServerRequestEndedWithSuccess(serverRequestCode, response);
    }
    
    /**
     * Two error overloads: this one for transport failures reported by Volley, the next for errors
     * the API itself returned in a response.
     */
    protected void serverRequestEndedWithError(ServerRequestCode serverRequestCode, VolleyError error) {
    	mCallback.onServerRequestEndedWithError(serverRequestCode, error);
    }
    
    protected void serverRequestEndedWithError(ServerRequestCode serverRequestCode, ApiResponseErrorCode apiResponseErrorCode) {
    	mCallback.onServerRequestEndedWithError(serverRequestCode, apiResponseErrorCode);
    }
}
