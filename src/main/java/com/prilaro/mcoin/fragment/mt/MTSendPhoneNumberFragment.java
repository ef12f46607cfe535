/*
 * Opens a transaction on the server for one workflow, once per fragment instance, and writes the
 * transaction id the server returns back into that workflow row. The first onResume reads the
 * row's partner credentials, country, operator, purchase value, product, destination phone number,
 * direction and client id, and passes them to ApiRequest.requestOpenTransaction. On a reply
 * without an error code, the listener stores the id with a fresh update timestamp before reporting
 * success under OPEN_TRANSACTION_MECHANIC; errors go to the base class's error path. Two flags
 * keep the request from being sent twice.
 */
package com.prilaro.mcoin.fragment.mt;

import android.content.ContentUris;
import android.content.ContentValues;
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
import com.prilaro.mcoin.request.response.OpenTransactionMechanicResponseWrapper;

public class MTSendPhoneNumberFragment extends BaseRequestFragment {

    public static final String TAG = MTSendPhoneNumberFragment.class.getSimpleName();

    /**
     * True from the moment the request is handed to ApiRequest until one of its listeners runs.
     */
    private boolean mHasRequestStarted;
    /**
     * Set by either listener, so a workflow whose open request has ended is not sent again by this
     * instance.
     */
    private boolean mHasRequestFinished;

    private long mCurrentWorkflowId;

    /**
     * onCreate reads the workflow id from these arguments, so the fragment needs to be created
     * here.
     */
    public static MTSendPhoneNumberFragment newInstance(long currentWorkflowId) {

        MTSendPhoneNumberFragment fragment = new MTSendPhoneNumberFragment();

        Bundle args = new Bundle();
        args.putLong(Extra.CURRENT_WORKFLOW_ID, currentWorkflowId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the flags and the listeners' target across configuration
        // changes, so a rotation neither reopens the transaction nor drops the reply.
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

        // Runs the request only on the first resume of this instance, so a transaction is not
        // opened twice for the same workflow by later resumes.
        if (!mHasRequestStarted && !mHasRequestFinished) {

            /** Get values from database **/

            Cursor cursor = getActivity().getContentResolver().query(
                    ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId),
                    new String[] {Contract.Workflow.PARTNER_ROLE_ID, Contract.Workflow.PARTNER_PASSWORD, Contract.Workflow.COUNTRY_ID,
                            Contract.Workflow.OPERATOR_ID, Contract.Workflow.PURCHASE_VALUE,
                            Contract.Workflow.PRODUCT_ID, Contract.Workflow.DESTINATION_PHONE_NUMBER, Contract.Workflow.DIRECTION_ID, Contract.Workflow.CLIENT_ID}, null, null, null);

            String partnerRoleId = null;
            String partnerPassword = null;
            String countryId = null;
            String operatorId = null;
            String purchaseValue = null;
            String productId = null;
            // A null client id is replaced by an empty string when the request is built; the other
            // text values are passed on even when null.
            String clientId = null;
            String destinationPhoneNumber = null;
            // Stays UNDETERMINED when no row matches. The value is sent as its decimal string, so
            // a stored direction of 2 goes out as "2".
            int directionId = Contract.DirectionId.UNDETERMINED;

            // With no matching row every text value stays null and the request is still sent.
            if (cursor.moveToFirst()) {

                partnerRoleId = cursor.getString(cursor.getColumnIndex(Contract.Workflow.PARTNER_ROLE_ID));
                partnerPassword = cursor.getString(cursor.getColumnIndex(Contract.Workflow.PARTNER_PASSWORD));
                countryId = cursor.getString(cursor.getColumnIndex(Contract.Workflow.COUNTRY_ID));
                operatorId = cursor.getString(cursor.getColumnIndex(Contract.Workflow.OPERATOR_ID));
                purchaseValue = cursor.getString(cursor.getColumnIndex(Contract.Workflow.PURCHASE_VALUE));
                productId = cursor.getString(cursor.getColumnIndex(Contract.Workflow.PRODUCT_ID));
                directionId = cursor.getInt(cursor.getColumnIndex(Contract.Workflow.DIRECTION_ID));
                clientId = cursor.getString(cursor.getColumnIndex(Contract.Workflow.CLIENT_ID));
                destinationPhoneNumber = cursor.getString(cursor.getColumnIndex(Contract.Workflow.DESTINATION_PHONE_NUMBER));

            }

            cursor.close();

            /** Request **/

            ApiRequest.requestOpenTransaction(
                    getActivity(),
                    partnerRoleId,
                    partnerPassword,
                    productId,
                    purchaseValue,
                    (clientId == null) ? "" : clientId,
                    operatorId,
                    destinationPhoneNumber,
                    countryId,
                    String.valueOf(directionId),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            mHasRequestStarted = false;
                            mHasRequestFinished = true;

                            // A reply that reaches onResponse can still carry a server error code;
                            // in that case nothing is written to the database and only the error
                            // code is reported.
                            OpenTransactionMechanicResponseWrapper wrapper = new OpenTransactionMechanicResponseWrapper(response);
                            if (wrapper.hasErrorCode()) {
                                serverRequestEndedWithError(ServerRequestCode.OPEN_TRANSACTION_MECHANIC, wrapper.getErrorCode());
                            } else {

                                String transactionId = wrapper.getTransactionId();

                                // Save state to database
                                ContentValues values = new ContentValues();
                                // The stored id is the TRANSACTION_ID that MTSendPasswordFragment
                                // reads from a workflow row and sends with the client password.
                                values.put(Contract.Workflow.TRANSACTION_ID, transactionId);
                                values.put(Contract.Workflow.UPDATE_TIMESTAMP, System.currentTimeMillis());

                                // The row is updated before success is reported, so code reacting
                                // to the success already finds the new transaction id and
                                // timestamp in the database.
                                getActivity().getContentResolver().update(
                                        ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId),
                                        values, null, null);

                                serverRequestEndedWithSuccess(ServerRequestCode.OPEN_TRANSACTION_MECHANIC, response);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            mHasRequestStarted = false;
                            mHasRequestFinished = true;

                            // Failures delivered by Volley also end the request, and the
                            // VolleyError is passed on instead of a server code.
                            serverRequestEndedWithError(ServerRequestCode.OPEN_TRANSACTION_MECHANIC, error);

                        }
                    });

            // Marks the request as pending once it has been handed to ApiRequest; with the
            // finished flag this is the guard at the top of onResume.
            mHasRequestStarted = true;

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that an instance rebuilt from this state keeps the row id and does not reopen a
        // transaction whose request already ended.
        outState.putBoolean(Extra.HAS_REQUEST_STARTED, mHasRequestStarted);
        outState.putBoolean(Extra.HAS_REQUEST_FINISHED, mHasRequestFinished);
        outState.putLong(Extra.CURRENT_WORKFLOW_ID, mCurrentWorkflowId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every queued request tagged ApiRequest.TAG; Volley delivers nothing to the
        // listeners of a cancelled request, so a reply arriving after destruction writes nothing
        // and reports nothing.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(ApiRequest.TAG);
    }

    /**
     * The four animation overrides use the platform fades for both forward and back-stack
     * transitions.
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
