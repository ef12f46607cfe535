/*
 * Drives one in-app purchase across a series of fragments in a single container, keeping its
 * progress in a workflow row of a content provider whose id is held in mCurrentWorkflowId.
 * onCreate inserts a fresh row from the launch extras and the SIM's MCC and MNC, then shows a
 * loading screen. Fragments and dialogs report back through listener callbacks, and each callback
 * updates the row and picks the next screen. A successful CHECK_TRANSACTION_MECHANIC request
 * stores the MO or MT direction, which selects one of two paths; the MO path ends with a
 * delivery-check service whose local broadcasts open the processing or error screen. The flow ends
 * with setResult and finish, and Builder produces the launch intent.
 */
package com.prilaro.mcoin.activity;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup.LayoutParams;

import com.android.volley.VolleyError;
import com.prilaro.mcoin.R;
import com.prilaro.mcoin.extra.Extra;
import com.prilaro.mcoin.fragment.ConfirmPaymentDialogFragment;
import com.prilaro.mcoin.fragment.ErrorDialogFragment;
import com.prilaro.mcoin.fragment.ErrorFragment;
import com.prilaro.mcoin.fragment.LoadingFragment;
import com.prilaro.mcoin.fragment.ProcessingFragment;
import com.prilaro.mcoin.fragment.StopProcessingDialogFragment;
import com.prilaro.mcoin.fragment.base.BaseRequestFragment;
import com.prilaro.mcoin.fragment.base.CustomAnimationFragment;
import com.prilaro.mcoin.fragment.mo.MOProductDescriptionFragment;
import com.prilaro.mcoin.fragment.mo.MOSendMessageFragment;
import com.prilaro.mcoin.fragment.mt.MTGetPasswordFragment;
import com.prilaro.mcoin.fragment.mt.MTGetPhoneNumberFragment;
import com.prilaro.mcoin.fragment.mt.MTProductDescriptionFragment;
import com.prilaro.mcoin.fragment.mt.MTSendPasswordFragment;
import com.prilaro.mcoin.fragment.mt.MTSendPhoneNumberFragment;
import com.prilaro.mcoin.fragment.mt.StopTransactionDialogFragment;
import com.prilaro.mcoin.provider.Contract;
import com.prilaro.mcoin.request.ServerRequestCode;
import com.prilaro.mcoin.request.response.ApiResponseErrorCode;
import com.prilaro.mcoin.request.response.CheckClientPasswordResponseWrapper;
import com.prilaro.mcoin.request.response.GetStatusResponseWrapper;
import com.prilaro.mcoin.request.response.TransactionMechanicResponseWrapper;
import com.prilaro.mcoin.service.CheckTextMessageDeliveryIntentService;
import com.prilaro.mcoin.utils.FragmentTransactionUtils;
import com.prilaro.mcoin.utils.NetworkUtils;
import com.prilaro.mcoin.utils.OperatorCountryMapperUtils;
import com.prilaro.mcoin.utils.TelephonyUtils;

/**
 * Implements every fragment and dialog listener, so the screens themselves never choose what comes
 * next; each callback below decides the next fragment and passes it only the workflow id.
 */
public class MCoinActivity extends FragmentActivity
        implements BaseRequestFragment.OnServerRequestListener, MTProductDescriptionFragment.OnBuyProductListener,
        MOProductDescriptionFragment.OnBuyProductListener, MTGetPhoneNumberFragment.OnSendDestinationPhoneNumberClickListener,
        MTGetPasswordFragment.OnSendClientPasswordClickListener, ConfirmPaymentDialogFragment.ConfirmPaymentOnClickListener,
        ErrorFragment.OnRetryListener, ProcessingFragment.DoneButtonOnClickListener,
        StopTransactionDialogFragment.StopTransactionOnClickListener, StopProcessingDialogFragment.StopProcessingOnClickListener {

    private static final String TAG = MCoinActivity.class.getSimpleName();

    /**
     * Result-intent key for the transaction id from the workflow row; it is set only for
     * RESULT_CANCELLED_ON_PROCESSING and RESULT_TIMEOUT_ON_PROCESSING.
     */
    public static final String EXTRA_TRANSACTION_ID = "com.prilaro.mcoin.extra.TRANSACTION_ID";

    public static final int REQUEST_CODE = 1;
    /**
     * Custom result codes start above the platform's RESULT_OK (-1), RESULT_CANCELED (0) and
     * RESULT_FIRST_USER (1), so the caller can tell them apart.
     */
    public static final int RESULT_CANCELLED_ON_PROCESSING = 2;
    public static final int RESULT_TIMEOUT_ON_PROCESSING = 3;

    /**
     * Row id returned by the insert in onCreate, or restored from saved state after recreation; it
     * is 0 until one of those runs, and every query, update and fragment in this class uses it.
     */
    private long mCurrentWorkflowId;

    /**
     * Registered only between onResume and onPause, so broadcasts sent while paused are not
     * received; onResume separately reads the stored state and shows the same two screens for
     * MO_SENT and MO_FAILED_TO_SEND.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both registered filters match only these two actions, so action is non-null here and
            // the String switch cannot throw; any other action falls through with no effect.
            switch (action) {
                case CheckTextMessageDeliveryIntentService.ACTION_TEXT_MESSAGE_SENT:
                    FragmentTransactionUtils.slideToHierarchy(MCoinActivity.this,
                            R.id.fragment_container, ProcessingFragment.newInstance(mCurrentWorkflowId));
                    break;
                case CheckTextMessageDeliveryIntentService.ACTION_TEXT_MESSAGE_NOT_SENT:
                    FragmentTransactionUtils.slideToHierarchy(MCoinActivity.this,
                            R.id.fragment_container, ErrorFragment.newInstance(mCurrentWorkflowId,
                                    getString(R.string.mcoin_mo_not_sent_error)));
                    break;
            }
        }
    };

    /**
     * Reached only through Builder.build; every value is stored as a String extra, and unset
     * optional values are stored as null and read back as null by onCreate.
     */
    private static Intent newIntent(Context context,
                             String productId, String partnerRoleId, String partnerPassword,
                             String productDescription, String productName, String purchaseValue, String clientId) {
		Intent intent = new Intent(context, MCoinActivity.class);
		intent.putExtra(Extra.PRODUCT_ID, productId);
        intent.putExtra(Extra.PARTNER_ROLE_ID, partnerRoleId);
        intent.putExtra(Extra.PARTNER_PASSWORD, partnerPassword);
        intent.putExtra(Extra.PRODUCT_DESCRIPTION, productDescription);
        intent.putExtra(Extra.PRODUCT_NAME, productName);
        intent.putExtra(Extra.PURCHASE_VALUE, purchaseValue);
        intent.putExtra(Extra.CLIENT_ID, clientId);

        return intent;
	}

    /**
     * Unlike the MT path, there is no network check here; it runs in onPositiveClick once the user
     * confirms the payment.
     */
    @Override
    public void onMOBuyProductButtonClicked() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        ConfirmPaymentDialogFragment dialogFragment = ConfirmPaymentDialogFragment.newInstance();
        dialogFragment.show(fragmentManager, ConfirmPaymentDialogFragment.TAG);
    }

    /**
     * Offline, the error dialog is shown and the screen stays on the product description.
     */
    @Override
    public void onMTBuyProductButtonClicked() {
        if (!checkNetworkConnection())
            return;

        FragmentTransactionUtils.slideToHierarchy(this, R.id.fragment_container,
                MTGetPhoneNumberFragment.newInstance(mCurrentWorkflowId), true, false);
    }

    /**
     * The number is written to the workflow row before the next fragment is created, and that
     * fragment receives only the workflow id.
     */
    @Override
    public void onSendDestinationPhoneNumberClick(String destinationPhoneNumber) {
        if (!checkNetworkConnection())
            return;

        ContentValues values = new ContentValues();
        values.put(Contract.Workflow.DESTINATION_PHONE_NUMBER, destinationPhoneNumber);
        values.put(Contract.Workflow.UPDATE_TIMESTAMP, System.currentTimeMillis());

        Uri uriWorkflow = ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId);
        getContentResolver().update(uriWorkflow, values, null, null);

        FragmentTransactionUtils.fadeToHierarchy(this, R.id.fragment_container,
                MTSendPhoneNumberFragment.newInstance(mCurrentWorkflowId));
    }

    /**
     * The workflow id is ignored; going back is delegated to onBackPressed, whose handling depends
     * on the fragment currently in the container.
     */
    @Override
    public void onRetry(long currentWorkflowId) {
        onBackPressed();
    }

    /**
     * The password is stored the same way as the phone number, then the shared confirm dialog
     * opens; onPositiveClick reads the stored direction to send this MT flow to the
     * password-sending screen.
     */
    @Override
    public void onSendClientPasswordClick(String clientPassword) {
        if (!checkNetworkConnection())
            return;

        ContentValues values = new ContentValues();
        values.put(Contract.Workflow.CLIENT_PASSWORD, clientPassword);
        values.put(Contract.Workflow.UPDATE_TIMESTAMP, System.currentTimeMillis());

        Uri uri = ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId);
        getContentResolver().update(uri, values, null, null);

        FragmentManager fragmentManager = getSupportFragmentManager();
        ConfirmPaymentDialogFragment dialogFragment = ConfirmPaymentDialogFragment.newInstance();
        dialogFragment.show(fragmentManager, ConfirmPaymentDialogFragment.TAG);
    }

    /**
     * Returns whether a network is available and, when it is not, shows an error dialog itself, so
     * callers only need to return on false; each offline attempt shows another dialog under the
     * same tag.
     */
    private boolean checkNetworkConnection() {
        final boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(this);
        if (!isNetworkAvailable) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            ErrorDialogFragment dialogFragment = ErrorDialogFragment.newInstance(
                    R.string.mcoin_error_header, R.string.mcoin_no_internet_connection);
            dialogFragment.show(fragmentManager, ErrorDialogFragment.TAG);
        }

        return isNetworkAvailable;
    }

    /**
     * The network check comes before dismiss, so when offline the confirm dialog stays open under
     * the error dialog and the user can confirm again.
     */
    @Override
    public void onPositiveClick(DialogFragment dialog) {
        if (!checkNetworkConnection())
            return;

        dialog.dismiss();

        Uri uri = ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId);

        String[] projection = new String[] {Contract.Workflow.DIRECTION_ID};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        // Direction: 0 = MO, 1 = MT, 2 = not known yet
        int direction = Contract.DirectionId.UNDETERMINED;
        if (cursor.moveToFirst()) {
            direction = cursor.getInt(cursor.getColumnIndex(Contract.Workflow.DIRECTION_ID));
        }
        cursor.close();

        // If the row is missing or its direction is still UNDETERMINED, no case matches: the
        // dialog is already dismissed and the current screen stays. Example: a row whose
        // DIRECTION_ID is MT leads to MTSendPasswordFragment.
        switch (direction) {
            case Contract.DirectionId.MO:
                FragmentTransactionUtils.fadeToHierarchy(this,
                        R.id.fragment_container, MOSendMessageFragment.newInstance(mCurrentWorkflowId));
                break;
            case Contract.DirectionId.MT:
                FragmentTransactionUtils.fadeToHierarchy(this, R.id.fragment_container,
                        MTSendPasswordFragment.newInstance(mCurrentWorkflowId));
        }
    }

    @Override
    public void onNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    /**
     * The result reuses the launch intent, so the caller gets its own extras back; when the
     * transaction ended, RESULT_OK is returned without a transaction id, otherwise the id read
     * here is added and the code is RESULT_TIMEOUT_ON_PROCESSING.
     */
    @Override
    public void onDoneButtonClick(boolean didTransactionEnd) {
        Uri uri = ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId);

        String[] projection = new String[] {Contract.Workflow.TRANSACTION_ID};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        String transactionId = null;
        if (cursor.moveToFirst()) {
            transactionId = cursor.getString(cursor.getColumnIndex(Contract.Workflow.TRANSACTION_ID));
        }
        cursor.close();

        Intent intent = getIntent();
        if (didTransactionEnd)
            setResult(RESULT_OK, intent);
        else {
            intent.putExtra(EXTRA_TRANSACTION_ID, transactionId);
            setResult(RESULT_TIMEOUT_ON_PROCESSING, intent);
        }
        finish();
    }

    @Override
    public void onStopTransactionPositiveClick(DialogFragment dialog) {
        dialog.dismiss();
        
        // Calls the superclass directly, skipping this class's onBackPressed, so the stop dialog
        // is not shown again and the default back handling leaves the password screen.
        super.onBackPressed();
    }

    @Override
    public void onStopTransactionNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    /**
     * The result is set and the activity finished only when the workflow row is found; with no
     * row, nothing happens and the dialog stays open.
     */
    @Override
    public void onStopProcessingPositiveClick(DialogFragment dialog) {
        Uri uri = ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId);

        String[] projection = new String[] {Contract.Workflow.TRANSACTION_ID};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor.moveToFirst()) {
            Intent intent = getIntent();
            intent.putExtra(EXTRA_TRANSACTION_ID,
                    cursor.getString(cursor.getColumnIndex(Contract.Workflow.TRANSACTION_ID)));
            setResult(RESULT_CANCELLED_ON_PROCESSING, intent);
            finish(); // The user has canceled the transaction. Leave the activity.
        }
        cursor.close();
    }

    @Override
    public void onStopProcessingNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    /**
     * The workflow is created only on a fresh start; after recreation the fragment manager
     * restores the screens and onRestoreInstanceState restores the row id before onResume uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_container);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        if (savedInstanceState == null) {
            // Requires a launch intent carrying extras, as built by Builder; without any,
            // getExtras returns null and the reads below fail.
            Bundle extras = getIntent().getExtras();

            // A new workflow. Delete old non-initialized data if any
            getContentResolver().delete(Contract.Workflow.CONTENT_URI, Contract.Workflow.WORKFLOW_STATE_ID + "=?",
                    new String[] {String.valueOf(Contract.WorkflowStateId.NONE)});

            // The raw MCC and MNC are stored and are also mapped to operator and country ids for
            // the same row.
            final String mcc = TelephonyUtils.getMcc(this);
            final String mnc = TelephonyUtils.getMnc(this);

            ContentValues values = new ContentValues();
            values.put(Contract.Workflow.CLIENT_ID, extras.getString(Extra.CLIENT_ID));
            values.put(Contract.Workflow.PARTNER_ROLE_ID, extras.getString(Extra.PARTNER_ROLE_ID));
            values.put(Contract.Workflow.PARTNER_PASSWORD, extras.getString(Extra.PARTNER_PASSWORD));
            values.put(Contract.Workflow.PRODUCT_DESCRIPTION, extras.getString(Extra.PRODUCT_DESCRIPTION));
            values.put(Contract.Workflow.PRODUCT_NAME, extras.getString(Extra.PRODUCT_NAME));
            values.put(Contract.Workflow.PURCHASE_VALUE, extras.getString(Extra.PURCHASE_VALUE));
            values.put(Contract.Workflow.PRODUCT_ID, extras.getString(Extra.PRODUCT_ID));
            values.put(Contract.Workflow.COUNTRY_MCC, mcc);
            values.put(Contract.Workflow.OPERATOR_MNC, mnc);
            values.put(Contract.Workflow.OPERATOR_ID, OperatorCountryMapperUtils.getOperatorId(this, mcc, mnc));
            values.put(Contract.Workflow.COUNTRY_ID, OperatorCountryMapperUtils.getCountryId(this, mcc));
            values.put(Contract.Workflow.UPDATE_TIMESTAMP, System.currentTimeMillis());
            // A new row starts in state NONE; rows still in NONE at the next fresh launch are
            // removed by the delete above.
            values.put(Contract.Workflow.WORKFLOW_STATE_ID, Contract.WorkflowStateId.NONE);

            final Uri workflowUri = getContentResolver().insert(Contract.Workflow.CONTENT_URI, values);
            // parseId takes the trailing numeric path segment, so the provider's insert must
            // return the row URI ending in the new id.
            mCurrentWorkflowId = ContentUris.parseId(workflowUri);

            // The loading fragment receives only the workflow id; the results of its server
            // requests come back through the onServerRequestEnded callbacks below.
            FragmentTransactionUtils.fadeToHierarchy(this,
                    R.id.fragment_container, LoadingFragment.newInstance(mCurrentWorkflowId));
        }
    }

    /**
     * The switch has only a default branch, so every request code that fails at the network level
     * shows the same generic error screen.
     */
    @Override
    public void onServerRequestEndedWithError(ServerRequestCode requestCode, VolleyError error) {
        switch (requestCode) {

            default:
                FragmentTransactionUtils.slideToHierarchy(MCoinActivity.this, R.id.fragment_container, ErrorFragment
                        .newInstance(mCurrentWorkflowId, getString(R.string.mcoin_generic_error)), true, true);
        }
    }

    /**
     * The message shown comes from the API error code itself; like the overload above, every
     * request code is handled the same way.
     */
    @Override
    public void onServerRequestEndedWithError(ServerRequestCode requestCode, ApiResponseErrorCode error) {
        switch (requestCode) {

            default:
                FragmentTransactionUtils.slideToHierarchy(MCoinActivity.this, R.id.fragment_container, ErrorFragment
                        .newInstance(mCurrentWorkflowId, error.getDescription(this)));
        }
    }

    /**
     * The timestamp is prepared up front but written only in the branches that update the row;
     * OPEN_TRANSACTION_MECHANIC and CHECK_STATUS change screens or start work without touching it.
     */
    @Override
    public void onServerRequestEndedWithSuccess(ServerRequestCode requestCode, String response) {

        ContentValues values = new ContentValues();
        values.put(Contract.Workflow.UPDATE_TIMESTAMP, System.currentTimeMillis());

        switch (requestCode) {
            case OPEN_TRANSACTION_MECHANIC:
                FragmentTransactionUtils.slideToHierarchy(this, R.id.fragment_container,
                        MTGetPasswordFragment.newInstance(mCurrentWorkflowId));

                break;
            case CHECK_TRANSACTION_MECHANIC:
                TransactionMechanicResponseWrapper transactionResponseWrapper = new TransactionMechanicResponseWrapper(response);
                // A non-numeric direction makes parseInt throw NumberFormatException; a numeric
                // value other than MO or MT updates nothing and leaves the screen unchanged.
                int direction = Integer.parseInt(transactionResponseWrapper.getDirection());
                switch (direction) {
                    case Contract.DirectionId.MO:
                        values.put(Contract.Workflow.DIRECTION_ID, Contract.DirectionId.MO);
                        getContentResolver().update(
                                ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId),
                                values, null, null);

                        FragmentTransactionUtils.slideToHierarchy(this, R.id.fragment_container,
                                MOProductDescriptionFragment.newInstance(mCurrentWorkflowId), false, true);
                        break;
                    case Contract.DirectionId.MT:
                        values.put(Contract.Workflow.DIRECTION_ID, Contract.DirectionId.MT);
                        getContentResolver().update(
                                ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId),
                                values, null, null);

                        FragmentTransactionUtils.slideToHierarchy(this, R.id.fragment_container,
                                MTProductDescriptionFragment.newInstance(mCurrentWorkflowId), false, true);
                        break;
                }

                break;
            case CHECK_CLIENT_PASSWORD:
                CheckClientPasswordResponseWrapper passwordResponseWrapper = new CheckClientPasswordResponseWrapper(response);
                // As with direction, a non-numeric check throws, and any value other than 1 leaves
                // the row and the screen unchanged.
                int check = Integer.parseInt(passwordResponseWrapper.getCheck());
                switch (check) {
                    // Client password was correct
                    case 1:
                        values.put("client_password_check_id", 1);
                        getContentResolver().update(
                                ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId),
                                values, null, null);

                        FragmentTransactionUtils.slideToHierarchy(this,
                                R.id.fragment_container, ProcessingFragment.newInstance(mCurrentWorkflowId));
                        break;
                }

                break;
            case CHECK_STATUS:
                // The response is parsed as MO billing; its large account and keyword go to the
                // delivery-check service, which reports back through the local broadcasts handled
                // by mBroadcastReceiver.
                GetStatusResponseWrapper statusResponseWrapper = new GetStatusResponseWrapper(response, GetStatusResponseWrapper.BillingType.MO);

                Intent smsIntent = new Intent(this, CheckTextMessageDeliveryIntentService.class);
                smsIntent.putExtra(Extra.LARGE_ACCOUNT, statusResponseWrapper.getLargeAccount());
                smsIntent.putExtra(Extra.KEYWORD, statusResponseWrapper.getKeyword());
                smsIntent.putExtra(Extra.CURRENT_WORKFLOW_ID, mCurrentWorkflowId);

                startService(smsIntent);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved so onRestoreInstanceState can bring back the same workflow row after recreation.
        savedInstanceState.putLong(Extra.CURRENT_WORKFLOW_ID, mCurrentWorkflowId);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mCurrentWorkflowId = savedInstanceState.getLong(Extra.CURRENT_WORKFLOW_ID);
    }

    @Override
    public void onBackPressed() {
        // The popping flag is set before the branch below, so it is set even when a dialog is
        // shown instead of a pop.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null && fragment instanceof CustomAnimationFragment)
            ((CustomAnimationFragment) fragment).setIsPoppingFromBackstack(true);

        // Back on the processing screen or the password screen asks for confirmation first; the
        // positive callbacks then finish the activity or run the default back handling.
        if (fragment != null && fragment instanceof ProcessingFragment) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            StopProcessingDialogFragment dialogFragment = StopProcessingDialogFragment.newInstance();
            dialogFragment.show(fragmentManager, StopProcessingDialogFragment.TAG);
        } else if (fragment != null && fragment instanceof MTGetPasswordFragment) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            StopTransactionDialogFragment dialogFragment = StopTransactionDialogFragment.newInstance();
            dialogFragment.show(fragmentManager, StopTransactionDialogFragment.TAG);
        } else if (fragment != null && fragment instanceof MOSendMessageFragment) {
            // Pops directly instead of calling the superclass; if the back stack is empty,
            // popBackStack does nothing and the activity stays open.
            getSupportFragmentManager().popBackStack();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The same receiver is registered with two filters; the single unregister call in onPause
        // removes both.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                new IntentFilter(CheckTextMessageDeliveryIntentService.ACTION_TEXT_MESSAGE_SENT));

        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                new IntentFilter(CheckTextMessageDeliveryIntentService.ACTION_TEXT_MESSAGE_NOT_SENT));

        Uri uri = ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId);

        String[] projection = new String[] {Contract.Workflow.WORKFLOW_STATE_ID};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        // A missing row leaves the cursor empty, so neither the screen switch nor the update below
        // runs.
        if (cursor.moveToFirst()) {
            int workflowState = cursor.getInt(cursor.getColumnIndex(Contract.Workflow.WORKFLOW_STATE_ID));
            switch (workflowState) {
                case Contract.WorkflowStateId.MO_SENT:
                    // Processing state already
                    FragmentTransactionUtils.slideToHierarchy(MCoinActivity.this,
                            R.id.fragment_container, ProcessingFragment.newInstance(mCurrentWorkflowId));
                    break;
                case Contract.WorkflowStateId.MO_FAILED_TO_SEND:
                    // The MO text message was not sent
                    FragmentTransactionUtils.slideToHierarchy(MCoinActivity.this,
                            R.id.fragment_container, ErrorFragment.newInstance(mCurrentWorkflowId,
                                    getString(R.string.mcoin_mo_not_sent_error)));
                    break;
            }
        }

        // This runs after the switch, so the state just read is replaced on every resume; a later
        // resume shows the processing or error screen again only if the state was set to MO_SENT
        // or MO_FAILED_TO_SEND in between.
        if (cursor.getCount() > 0) {
            ContentValues values = new ContentValues(2);

            values.put(Contract.Workflow.UPDATE_TIMESTAMP, System.currentTimeMillis());
            values.put(Contract.Workflow.WORKFLOW_STATE_ID, Contract.WorkflowStateId.MO_TRIED_TO_SEND);

            getContentResolver().update(ContentUris.withAppendedId(
                    Contract.Workflow.CONTENT_URI, mCurrentWorkflowId), values, null, null);
        }

        cursor.close();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registrations in onResume; broadcasts sent while paused are not received.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * The constructor takes the context and the five values every purchase needs; the description
     * and client id are optional and stay null unless set, and build can be called more than once.
     */
    public static class Builder {

        private final Context mContext;
        private final String mProductId;
        private final String mPartnerRoleId;
        private final String mPartnerPassword;
        private final String mProductName;
        private final String mPurchaseValue;

        private String mProductDescription;
        private String mClientId;

        public Builder(Context context,
                       String productId, String partnerRoleId, String partnerPassword, String productName, String purchaseValue) {
            this.mContext = context;
            this.mProductId = productId;
            this.mPartnerRoleId = partnerRoleId;
            this.mPartnerPassword = partnerPassword;
            this.mProductName = productName;
            this.mPurchaseValue = purchaseValue;
        }

        public Builder setProductDescription(String productDescription) {
            this.mProductDescription = productDescription;
            return this;
        }

        public Builder setClientId(String clientId) {
            this.mClientId = clientId;
            return this;
        }

        /**
         * Passes the values in newIntent's parameter order, where the description comes before the
         * product name.
         */
        public Intent build() {
            return MCoinActivity.newIntent(
                    mContext,
                    mProductId, mPartnerRoleId, mPartnerPassword, mProductDescription, mProductName, mPurchaseValue, mClientId);
        }
    }
}
