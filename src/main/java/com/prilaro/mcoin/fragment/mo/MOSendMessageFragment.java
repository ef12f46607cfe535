/*
 * Shows a loading view while it runs a two-step server exchange for one workflow row. onResume
 * reads the row's partner, product and country data and opens a transaction, then stores the
 * returned transaction ID. It then asks for that transaction's status and stores the large account
 * and keyword. Errors from either step, and the final status success, go to the host activity
 * through the BaseRequestFragment callbacks, tagged with the step that ended. Saved started and
 * finished flags keep onResume from sending again.
 */
package com.prilaro.mcoin.fragment.mo;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.mcoin.R;
import com.prilaro.mcoin.extra.Extra;
import com.prilaro.mcoin.fragment.base.BaseRequestFragment;
import com.prilaro.mcoin.provider.Contract;
import com.prilaro.mcoin.request.ApiRequest;
import com.prilaro.mcoin.request.RequestManager;
import com.prilaro.mcoin.request.ServerRequestCode;
import com.prilaro.mcoin.request.response.GetStatusResponseWrapper;
import com.prilaro.mcoin.request.response.OpenTransactionMechanicResponseWrapper;

public class MOSendMessageFragment extends BaseRequestFragment {
	public static final String TAG = MOSendMessageFragment.class.getSimpleName();

	private long mCurrentWorkflowId;
	private boolean mHasGetStatusRequestStarted;
	private boolean mHasGetStatusRequestFinished;
	/**
	 * Set when the open-transaction request is sent and cleared by its listeners; together with
	 * the finished flag it stops onResume from sending again.
	 */
	private boolean mHasOpenTransactionRequestStarted;
	private boolean mHasOpenTransactionRequestFinished;

	/**
	 * The ID goes into the arguments Bundle because the platform keeps arguments when it recreates
	 * a fragment through the empty constructor.
	 */
	public static MOSendMessageFragment newInstance(long currentWorkflowId) {
		MOSendMessageFragment fragment = new MOSendMessageFragment();

		Bundle args = new Bundle();
		args.putLong(Extra.CURRENT_WORKFLOW_ID,
				currentWorkflowId);
		fragment.setArguments(args);

		return fragment;
	}

	public MOSendMessageFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Makes sure the fragment instance isn't relaunched when a
		// configuration change happens (such as screen rotation)
		setRetainInstance(true);

		// Gets some arguments
		mCurrentWorkflowId = getArguments().getLong(
				Extra.CURRENT_WORKFLOW_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_loading, container,
				false);

		// The open-transaction started flag is not restored: a request in flight died with the
		// old instance, so onResume sends it again.
		if (savedInstanceState != null) {
			// Restoring here works because onCreateView runs before onResume, so the guard there
			// sees the saved flags; the finished flag alone keeps a completed exchange from being
			// sent twice.
			mHasGetStatusRequestStarted = savedInstanceState.getBoolean(
					Extra.HAS_GET_STATUS_REQUEST_STARTED, false);
			mHasGetStatusRequestFinished = savedInstanceState.getBoolean(
					Extra.HAS_GET_STATUS_REQUEST_FINISHED, false);
			mHasOpenTransactionRequestFinished = savedInstanceState.getBoolean(
					Extra.HAS_OPEN_TRANSACTION_REQUEST_FINISHED, false);
			// Falls back to 0 when the key is absent; otherwise it overrides the value read from
			// the arguments.
			mCurrentWorkflowId = savedInstanceState.getLong(
					Extra.CURRENT_WORKFLOW_ID, 0L);
		}

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(Extra.HAS_GET_STATUS_REQUEST_STARTED,
				mHasGetStatusRequestStarted);
		outState.putBoolean(Extra.HAS_GET_STATUS_REQUEST_FINISHED,
				mHasGetStatusRequestFinished);
		outState.putBoolean(Extra.HAS_OPEN_TRANSACTION_REQUEST_STARTED,
				mHasOpenTransactionRequestStarted);
		outState.putBoolean(Extra.HAS_OPEN_TRANSACTION_REQUEST_FINISHED,
				mHasOpenTransactionRequestFinished);
		outState.putLong(Extra.CURRENT_WORKFLOW_ID, mCurrentWorkflowId);
	}

	@Override
	public void onResume() {
		super.onResume();

		// True on the first resume and on any later one where neither flag is set; once any reply
		// or error has arrived, finished stays true and nothing is resent.
		if (!mHasOpenTransactionRequestStarted
				&& !mHasOpenTransactionRequestFinished) {
			// Query database
			String partnerRoleId = null;
			String partnerPassword = null;
			String countryId = null;
			String purchaseValue = null;
			String productId = null;
			int directionId = Contract.DirectionId.UNDETERMINED;
			String clientId = null;

			Cursor cursor = getActivity()
					.getContentResolver()
					.query(ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI,
							mCurrentWorkflowId),
							new String[] {
									Contract.Workflow.PARTNER_ROLE_ID,
									Contract.Workflow.PARTNER_PASSWORD,
									Contract.Workflow.COUNTRY_ID,
									Contract.Workflow.PURCHASE_VALUE,
									Contract.Workflow.PRODUCT_ID,
									Contract.Workflow.DIRECTION_ID,
									Contract.Workflow.CLIENT_ID }, null, null, null);

			// If the row is missing, the request is still sent with null strings and the
			// UNDETERMINED direction.
			if (cursor.moveToFirst()) {
				partnerRoleId = cursor.getString(cursor
						.getColumnIndex(Contract.Workflow.PARTNER_ROLE_ID));
				partnerPassword = cursor.getString(cursor
						.getColumnIndex(Contract.Workflow.PARTNER_PASSWORD));
				countryId = cursor.getString(cursor
						.getColumnIndex(Contract.Workflow.COUNTRY_ID));
				purchaseValue = cursor.getString(cursor
						.getColumnIndex(Contract.Workflow.PURCHASE_VALUE));
				productId = cursor.getString(cursor
						.getColumnIndex(Contract.Workflow.PRODUCT_ID));
				directionId = cursor.getInt(cursor
						.getColumnIndex(Contract.Workflow.DIRECTION_ID));
				clientId = cursor.getString(cursor
						.getColumnIndex(Contract.Workflow.CLIENT_ID));
			}

			cursor.close();

			// Start requests
			final String finalPartnerRoleId = partnerRoleId;
			final String finalPartnerPassword = partnerPassword;
			final int finalDirectionId = directionId;
			final String finalCountryId = countryId;

			// A null client ID is sent as an empty string, and the direction as its decimal text,
			// for example 2 becomes "2"; the other values go as read.
			ApiRequest.requestOpenTransaction(getActivity(), partnerRoleId,
					partnerPassword, productId, purchaseValue,
					clientId == null ? "" : clientId, 
					countryId, String.valueOf(directionId),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Marked finished before the body is checked, so even an error code in
							// a valid reply stops onResume from retrying.
							mHasOpenTransactionRequestStarted = false;
							mHasOpenTransactionRequestFinished = true;

							OpenTransactionMechanicResponseWrapper openTransactionMechanicResponseWrapper = new OpenTransactionMechanicResponseWrapper(
									response);

							if (openTransactionMechanicResponseWrapper
									.hasErrorCode()) {
								// Server error codes are reported under OPEN_TRANSACTION_MECHANIC,
								// and no status request follows.
								serverRequestEndedWithError(ServerRequestCode.OPEN_TRANSACTION_MECHANIC, openTransactionMechanicResponseWrapper.getErrorCode());
							} else {
								String transactionId = openTransactionMechanicResponseWrapper
										.getTransactionId();

								// Updates the workflow data in the database
								ContentValues values = new ContentValues();
								// The transaction ID and a millisecond timestamp are written to
								// the same row before the status request, which needs that ID.
								values.put(
										Contract.Workflow.TRANSACTION_ID,
										transactionId);
								values.put(
										Contract.Workflow.UPDATE_TIMESTAMP,
										System.currentTimeMillis());

								// The status request reuses the partner credentials, direction and
								// country read in onResume, together with the new transaction ID.
								getActivity()
										.getContentResolver()
										.update(ContentUris.withAppendedId(
												Contract.Workflow.CONTENT_URI,
												mCurrentWorkflowId), values,
												null, null);

								// Then request the transaction status
								ApiRequest.requestStatus(getActivity(),
										finalPartnerRoleId,
										finalPartnerPassword, String
												.valueOf(finalDirectionId),
										transactionId, finalCountryId, new Response.Listener<String>() {
											@Override
											public void onResponse(
													String response) {
												mHasOpenTransactionRequestStarted = false;
												mHasOpenTransactionRequestFinished = true;

												GetStatusResponseWrapper getStatusResponseWrapper = new GetStatusResponseWrapper(
														response,
														GetStatusResponseWrapper.BillingType.MO);

												if (getStatusResponseWrapper
														.hasErrorCode()) {
													serverRequestEndedWithError(
															ServerRequestCode.CHECK_STATUS,
															getStatusResponseWrapper
																	.getErrorCode());
												} else {
													// Updates the workflow data in the database
													ContentValues values = new ContentValues();
													// The large account and keyword from the status
													// reply are stored in the workflow row before the
													// host is told.
													values.put(
															Contract.Workflow.LARGE_ACCOUNT,
															getStatusResponseWrapper.getLargeAccount());
													values.put(
															Contract.Workflow.KEYWORD,
															getStatusResponseWrapper.getKeyword());
													values.put(
															Contract.Workflow.UPDATE_TIMESTAMP,
															System.currentTimeMillis());

													getActivity()
															.getContentResolver()
															.update(ContentUris
																			.withAppendedId(
																					Contract.Workflow.CONTENT_URI,
																					mCurrentWorkflowId),
																	values,
																	null,
																	null);

													// This is the only success report: a successful open
													// is never reported on its own, and the raw status
													// response is passed on.
													serverRequestEndedWithSuccess(
															ServerRequestCode.CHECK_STATUS,
															response);
												}
											}
										}, new Response.ErrorListener() {
											@Override
											public void onErrorResponse(
													VolleyError error) {
												// Transport failures of the status step are reported
												// under CHECK_STATUS, not under the open-transaction
												// code.
												mHasOpenTransactionRequestStarted = false;
												mHasOpenTransactionRequestFinished = true;

												serverRequestEndedWithError(
														ServerRequestCode.CHECK_STATUS,
														error);
											}
										});

								// Runs after the listener has cleared the flag, so while the
								// status request is in flight both flags are true until its own
								// listener clears started.
								mHasOpenTransactionRequestStarted = true;
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A transport failure also counts as finished, so retrying is up to
							// the host; onResume will not resend.
							mHasOpenTransactionRequestStarted = false;
							mHasOpenTransactionRequestFinished = true;

							serverRequestEndedWithError(
									ServerRequestCode.OPEN_TRANSACTION_MECHANIC,
									error);
						}
					});

			// Set once the request is queued, so another onResume before any reply does not send a
			// duplicate.
			mHasOpenTransactionRequestStarted = true;
		}
	}

	@Override
	public void onDestroy() {
		// Cancels every request tagged with ApiRequest.TAG in the shared queue, not only this
		// fragment's. Because the instance is retained, this runs when the fragment is destroyed
		// for good, not on rotation.
		super.onDestroy();

		// Cancels all pending API requests
		RequestManager.getInstance(getActivity()).getRequestQueue()
				.cancelAll(ApiRequest.TAG);
	}

	/**
	 * All four transitions fade, so the loading view fades in and out both when moving forward and
	 * when popped.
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
