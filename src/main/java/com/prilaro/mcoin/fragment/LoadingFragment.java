package com.prilaro.mcoin.fragment;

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
import com.prilaro.mcoin.request.response.ApiResponseErrorCode;
import com.prilaro.mcoin.request.response.GetPricePointsResponseWrapper;
import com.prilaro.mcoin.request.response.ResponseWrapper;
import com.prilaro.mcoin.request.response.TransactionMechanicResponseWrapper;

import java.util.List;

/**
 * A simple fragment subclass. The purpose of this fragment
 * is to display what is the MCoin module doing at the moment (since there are a
 * few 'lengthy' pre-processing happening). At this moment it also does the
 * first requests to the backend API.
 *
 */
public class LoadingFragment extends BaseRequestFragment {

	public static final String TAG = LoadingFragment.class.getSimpleName();

	/**
	 * Both price point flags and both transaction mechanic flags are written only here and in the
	 * response listeners, and saved with the instance state. Each "finished" flag stays true once
	 * set, so onResume never restarts a request that has already completed.
	 */
	private boolean mHasPricePointsRequestStarted;
	private boolean mHasPricePointsRequestFinished;
	private boolean mHasTransactionMechanicRequestStarted;
	private boolean mHasTransactionMechanicRequestFinished;

	private long mCurrentWorkflowId;

	public static LoadingFragment newInstance(long currentWorkflowId) {
		LoadingFragment fragment = new LoadingFragment();
		Bundle bundle = new Bundle();
		bundle.putLong(Extra.CURRENT_WORKFLOW_ID, currentWorkflowId);
		fragment.setArguments(bundle);
		return fragment;
	}

	public LoadingFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRetainInstance(true);
		// The workflow row ID keys every content provider query and update in this fragment. It
		// comes from the arguments set in newInstance; a missing argument reads as 0.
		mCurrentWorkflowId = getArguments().getLong(Extra.CURRENT_WORKFLOW_ID);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_loading, container, false);
		// The fragment retains its instance, so these fields usually survive a configuration
		// change anyway. The bundle restores them when the process itself was recreated; each
		// missing key falls back to false or 0. The price points started flag is not restored: a
		// request in flight died with the old instance, so onResume sends it again.
		if (savedInstanceState != null) {
			mHasPricePointsRequestFinished = savedInstanceState.getBoolean(Extra.HAS_PRICE_POINTS_REQUEST_FINISHED, false);
			mHasTransactionMechanicRequestStarted = savedInstanceState.getBoolean(Extra.HAS_TRANSACTION_MECHANIC_REQUEST_STARTED,
					false);
			mHasTransactionMechanicRequestFinished = savedInstanceState.getBoolean(Extra.HAS_TRANSACTION_MECHANIC_REQUEST_FINISHED,
					false);
			mCurrentWorkflowId = savedInstanceState.getLong(Extra.CURRENT_WORKFLOW_ID, 0);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Both flags are checked so that a request still in flight across a pause and resume is
		// not sent twice, and a finished one is not repeated.
		if (!mHasPricePointsRequestStarted && !mHasPricePointsRequestFinished) {
			String partnerRoleId = null;
			String partnerPassword = null;
			String countryId = null;
			String productId = null;
			String operatorId = null;
			String purchaseValue = null;
			Cursor cursor = getActivity().getContentResolver().query(
					ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId), new String[] { Contract.Workflow.PARTNER_ROLE_ID,
							Contract.Workflow.PARTNER_PASSWORD, Contract.Workflow.COUNTRY_ID, Contract.Workflow.PURCHASE_VALUE, Contract.Workflow.PRODUCT_ID, Contract.Workflow.OPERATOR_ID }, null,
					null, null);

			// If the workflow row is missing, every value stays null and is still passed to the
			// request; nothing here stops the call.
			if (cursor.moveToFirst()) {
				partnerRoleId = cursor.getString(cursor.getColumnIndex(Contract.Workflow.PARTNER_ROLE_ID));
				partnerPassword = cursor.getString(cursor.getColumnIndex(Contract.Workflow.PARTNER_PASSWORD));
				countryId = cursor.getString(cursor.getColumnIndex(Contract.Workflow.COUNTRY_ID));
				purchaseValue = cursor.getString(cursor.getColumnIndex(Contract.Workflow.PURCHASE_VALUE));
				productId = cursor.getString(cursor.getColumnIndex(Contract.Workflow.PRODUCT_ID));
				operatorId = cursor.getString(cursor.getColumnIndex(Contract.Workflow.OPERATOR_ID));
			}

			cursor.close();

			// The nested transaction mechanic request needs these credentials and the product ID,
			// and anonymous classes can only capture effectively final locals.
			final String finalPartnerRoleId = partnerRoleId;
			final String finalPartnerPassword = partnerPassword;
			final String finalProductId = productId;

			ApiRequest.requestPricePoints(getActivity(), partnerRoleId, partnerPassword, "1", countryId, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					mHasPricePointsRequestStarted = false;
					mHasPricePointsRequestFinished = true;
					final GetPricePointsResponseWrapper responseWrapper = new GetPricePointsResponseWrapper(response);
					if (responseWrapper.hasErrorCode()) {
						serverRequestEndedWithError(ServerRequestCode.GET_PRICE_POINTS, responseWrapper.getErrorCode());
					} else {

						// The workflow row is read again inside the callback rather than reusing
						// the values from before the request, so the matching uses whatever is
						// stored when the response arrives.
						Cursor cursor = getActivity().getContentResolver().query(ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId),
								new String[] { Contract.Workflow.PURCHASE_VALUE, Contract.Workflow.OPERATOR_ID, Contract.Workflow.COUNTRY_ID }, null, null, null);

						String purchaseValue = null;
						String operatorId = null;
						String countryId = null;

						if (cursor.moveToNext()) {
							purchaseValue = cursor.getString(cursor.getColumnIndex(Contract.Workflow.PURCHASE_VALUE));
							operatorId = cursor.getString(cursor.getColumnIndex(Contract.Workflow.OPERATOR_ID));
							countryId = cursor.getString(cursor.getColumnIndex(Contract.Workflow.COUNTRY_ID));
						}

						cursor.close();

						// Find the correct large_account price point value from
						// price points and update current workflow
						boolean isPricePointValueFound = findAndUpdateLargeAccount(purchaseValue, operatorId, countryId, responseWrapper.getPricePoints());
						// Fallback order: first the exact purchase value, then "0". Both lookups
						// require the same operator and country, and the first match found writes
						// large_account to the workflow.
						if (!isPricePointValueFound) { // If a correct price point value could not be found, try "0" as a price point value

							isPricePointValueFound = findAndUpdateLargeAccount("0", operatorId, countryId, responseWrapper.getPricePoints());
						}

						// Continue on with the requests
						if (isPricePointValueFound) {

							// This second request starts only after a price point matched and
							// large_account was stored. Its result goes to the base class through
							// serverRequestEndedWithSuccess or serverRequestEndedWithError with
							// CHECK_TRANSACTION_MECHANIC.
							ApiRequest.requestCheckTransactionMechanic(getActivity(), finalPartnerRoleId, finalPartnerPassword, finalProductId,
									purchaseValue, operatorId, countryId, new Response.Listener<String>() {

										@Override
										public void onResponse(String response) {
											mHasTransactionMechanicRequestStarted = false;
											mHasTransactionMechanicRequestFinished = true;
											ResponseWrapper responseWrapper = new TransactionMechanicResponseWrapper(response);
											if (responseWrapper.hasErrorCode()) {
												serverRequestEndedWithError(ServerRequestCode.CHECK_TRANSACTION_MECHANIC, responseWrapper.getErrorCode());
											} else {
												serverRequestEndedWithSuccess(ServerRequestCode.CHECK_TRANSACTION_MECHANIC, response);
											}
										}

									}, new Response.ErrorListener() {

										@Override
										public void onErrorResponse(VolleyError error) {
											mHasTransactionMechanicRequestStarted = false;
											mHasTransactionMechanicRequestFinished = true;
											serverRequestEndedWithError(ServerRequestCode.CHECK_TRANSACTION_MECHANIC, error);
										}

									});

							// This is set after the request is enqueued. The response listener
							// runs later and resets it to false while setting the finished flag.
							mHasTransactionMechanicRequestStarted = true;
						} else { // Could not find large_account price point in either of the case

							// When neither the exact value nor "0" matches, the failure is
							// reported against GET_PRICE_POINTS with INVALID_PRODUCT_ID, and the
							// second request is never sent.
							serverRequestEndedWithError(ServerRequestCode.GET_PRICE_POINTS, ApiResponseErrorCode.INVALID_PRODUCT_ID);
						}
					}
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Here we do not care about the previous status, simply
					// finish the server request as unsuccessful
					mHasPricePointsRequestStarted = false;
					mHasPricePointsRequestFinished = true;
					serverRequestEndedWithError(ServerRequestCode.GET_PRICE_POINTS, error);
				}

			});

			// This is set after enqueueing, so a resume that happens before the response arrives
			// skips sending the request again.
			mHasPricePointsRequestStarted = true;
		}
	}

	/**
	 * Iterate through a collection of price point objects to find the
	 * 'large_account' field of a certain price point determined by the given
	 * price value, operator ID and country ID.
	 *
	 * @param purchaseValue
	 *            The price value to look for
	 * @param operatorId
	 * @param countryId
	 * @param pricePoints
	 *            The list of price point objects got from server
	 * @return True if a price point is found and the respective "large_account"
	 *         value is updated, false otherwise
	 */
	private boolean findAndUpdateLargeAccount(String purchaseValue, String operatorId, String countryId,
			List<GetPricePointsResponseWrapper.PricePoint> pricePoints) {
		// Only the first matching entry is written, because the loop breaks. A null purchaseValue,
		// operatorId or countryId never matches, since equals is called on the price point's
		// fields and not on the arguments. An empty list returns false.
		boolean isValidPricePointValueFound = false;
		for (GetPricePointsResponseWrapper.PricePoint pricePoint : pricePoints) {
			if (pricePoint.getPriceValue().equals(purchaseValue) && pricePoint.getCountryId().equals(countryId)
					&& pricePoint.getOperatorId().equals(operatorId)) {
				ContentValues values = new ContentValues();
				values.put(Contract.Workflow.LARGE_ACCOUNT, pricePoint.getLargeAccount());
				values.put(Contract.Workflow.UPDATE_TIMESTAMP, System.currentTimeMillis());
				// This writes large_account and a fresh update_timestamp into the current workflow
				// row. Callers rely on this side effect, not just on the return value.
				getActivity().getContentResolver().update(ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId), values, null, null);
				isValidPricePointValueFound = true;
				break;
			}
		}
		return isValidPricePointValueFound;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save relevant instance variables
		outState.putBoolean(Extra.HAS_PRICE_POINTS_REQUEST_FINISHED, mHasPricePointsRequestFinished);
		outState.putBoolean(Extra.HAS_PRICE_POINTS_REQUEST_STARTED, mHasPricePointsRequestStarted);
		outState.putBoolean(Extra.HAS_TRANSACTION_MECHANIC_REQUEST_FINISHED, mHasTransactionMechanicRequestFinished);
		outState.putBoolean(Extra.HAS_TRANSACTION_MECHANIC_REQUEST_STARTED, mHasTransactionMechanicRequestStarted);
		outState.putLong(Extra.CURRENT_WORKFLOW_ID, mCurrentWorkflowId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Every request tagged ApiRequest.TAG is cancelled, including requests started by other
		// fragments that share the queue. After this, no listener should call back into a
		// destroyed fragment.
		RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(ApiRequest.TAG);
	}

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
