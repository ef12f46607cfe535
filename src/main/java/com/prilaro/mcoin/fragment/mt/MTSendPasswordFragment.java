/*
 * Sends the client password of one workflow to the server for checking, once per fragment
 * instance, while a loading layout is shown. onCreate takes the workflow row id from the
 * arguments. The first onResume reads that row's partner role, partner password, client password,
 * transaction id and country, and passes them to ApiRequest.requestValidateClientPassword. Two
 * flags keep a pending or ended request from being sent again, and both listeners hand the outcome
 * to the base class under CHECK_CLIENT_PASSWORD. onDestroy cancels the requests tagged
 * ApiRequest.TAG.
 */
package com.prilaro.mcoin.fragment.mt;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.mcoin.R;
import com.prilaro.mcoin.extra.Extra;
import com.prilaro.mcoin.fragment.base.BaseRequestFragment;
import com.prilaro.mcoin.provider.Contract;
import com.prilaro.mcoin.request.ApiRequest;
import com.prilaro.mcoin.request.RequestManager;
import com.prilaro.mcoin.request.ServerRequestCode;
import com.prilaro.mcoin.request.response.CheckClientPasswordResponseWrapper;

public class MTSendPasswordFragment extends BaseRequestFragment {

    public static final String TAG = MTSendPasswordFragment.class.getSimpleName();

    /**
     * True from the moment the request is handed to ApiRequest until one of its listeners runs.
     */
    private boolean mHasRequestStarted;
    /**
     * Set by either listener, on success or failure, so onResume never repeats a request that has
     * ended.
     */
    private boolean mHasRequestFinished;

    private long mCurrentWorkflowId;

    /**
     * onCreate reads the workflow id from these arguments, so instances need to be built through
     * this method.
     */
    public static MTSendPasswordFragment newInstance(long currentWorkflowId) {

        MTSendPasswordFragment fragment = new MTSendPasswordFragment();

        Bundle args = new Bundle();
        args.putLong(Extra.CURRENT_WORKFLOW_ID, currentWorkflowId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance, with its flags and the listeners that point at it, across
        // configuration changes, so rotating while the request is pending neither resends it nor
        // loses its result.
        setRetainInstance(true);

        Bundle args = getArguments();
        mCurrentWorkflowId = args.getLong(Extra.CURRENT_WORKFLOW_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loading, container, false);

        // Restores the finished flag when the fragment is recreated after process death, where
        // retention does not apply. The started flag is not restored: a request in flight died
        // with the old instance, so onResume sends it again.
        if (savedInstanceState != null) {
            mHasRequestFinished = savedInstanceState.getBoolean(Extra.HAS_REQUEST_FINISHED, false);
            mCurrentWorkflowId = savedInstanceState.getLong(Extra.CURRENT_WORKFLOW_ID, 0l);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getView() != null) {
            // Hide keyboard if needed
            InputMethodManager imm = (InputMethodManager)getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }

        if (!mHasRequestStarted && !mHasRequestFinished) {

            /** Get values from database **/

            Cursor cursor = getActivity().getContentResolver().query(
                    ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId),
                    new String[] {Contract.Workflow.PARTNER_ROLE_ID, Contract.Workflow.PARTNER_PASSWORD, Contract.Workflow.CLIENT_PASSWORD,
                            Contract.Workflow.TRANSACTION_ID, Contract.Workflow.COUNTRY_ID}, null, null, null);

            String partnerRoleId = null;
            String partnerPassword = null;
            String clientPassword = null;
            String transactionId = null;
            String countryId = null;

            // When no row matches the id, all five values stay null and the request is still sent
            // with them.
            if (cursor.moveToFirst()) {

                partnerRoleId = cursor.getString(cursor.getColumnIndex(Contract.Workflow.PARTNER_ROLE_ID));
                partnerPassword = cursor.getString(cursor.getColumnIndex(Contract.Workflow.PARTNER_PASSWORD));
                clientPassword = cursor.getString(cursor.getColumnIndex(Contract.Workflow.CLIENT_PASSWORD));
                transactionId = cursor.getString(cursor.getColumnIndex(Contract.Workflow.TRANSACTION_ID));
                countryId = cursor.getString(cursor.getColumnIndex(Contract.Workflow.COUNTRY_ID));

            }

            cursor.close();

            /** Request **/

            ApiRequest.requestValidateClientPassword(
                    getActivity(),
                    partnerRoleId,
                    partnerPassword,
                    clientPassword,
                    transactionId,
                    countryId,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Both listeners clear started and set finished, so any later onResume
                            // of this instance skips the request.
                            mHasRequestStarted = false;
                            mHasRequestFinished = true;

                            CheckClientPasswordResponseWrapper wrapper = new CheckClientPasswordResponseWrapper(response);
                            // A reply that reaches onResponse can still hold a server error code.
                            // The wrapper parses it, and such a reply is reported as an error with
                            // that code; otherwise the raw response string goes to the success
                            // path.
                            if (wrapper.hasErrorCode()) {
                                serverRequestEndedWithError(ServerRequestCode.CHECK_CLIENT_PASSWORD, wrapper.getErrorCode());
                            } else {
                                serverRequestEndedWithSuccess(ServerRequestCode.CHECK_CLIENT_PASSWORD, response);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            mHasRequestStarted = false;
                            mHasRequestFinished = true;

                            serverRequestEndedWithError(ServerRequestCode.CHECK_CLIENT_PASSWORD, error);

                        }
                    });

            // Marks the request as pending once it has been handed to ApiRequest; together with
            // the finished flag this is the guard checked at the top of onResume.
            mHasRequestStarted = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both flags and the workflow id are saved, so an instance rebuilt from this state can
        // tell that the request already ended.
        outState.putBoolean(Extra.HAS_REQUEST_STARTED, mHasRequestStarted);
        outState.putBoolean(Extra.HAS_REQUEST_FINISHED, mHasRequestFinished);
        outState.putLong(Extra.CURRENT_WORKFLOW_ID, mCurrentWorkflowId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every queued request tagged ApiRequest.TAG; in Volley a cancelled request
        // delivers to neither listener, so a reply arriving after this fragment is destroyed
        // reports nothing.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(ApiRequest.TAG);
    }

    /**
     * All four animation overrides use the platform fade animations, for both forward and
     * back-stack transitions.
     */
    @Override
    public int getEnterAnimation() {
        return android.R.anim.fade_in;
    }

    @Override
    public int getExitAnimation() {
        return android.R.anim.fade_out;
    }

    @Override
    public int getEnterPopAnimation() {
        return android.R.anim.fade_in;
    }

    @Override
    public int getExitPopAnimation() {
        return android.R.anim.fade_out;
    }

}
