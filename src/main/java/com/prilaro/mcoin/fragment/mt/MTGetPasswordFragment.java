/*
 * Shows a screen that asks for a client password for one workflow row, displays that row's price,
 * and hands the typed text to the hosting activity. newInstance puts the workflow id in the
 * arguments and onCreate reads it. onCreateView may replace the id with the value saved by
 * onSaveInstanceState, then queries the workflow content provider for the purchase value and
 * country MCC and passes both to OperatorCountryMapperUtils.getPrice for the price label. The send
 * button calls the activity, which onAttach requires to implement
 * OnSendClientPasswordClickListener.
 */
package com.prilaro.mcoin.fragment.mt;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilaro.mcoin.R;
import com.prilaro.mcoin.extra.Extra;
import com.prilaro.mcoin.fragment.base.CustomAnimationFragment;
import com.prilaro.mcoin.provider.Contract;
import com.prilaro.mcoin.utils.OperatorCountryMapperUtils;

/**
 * The forward transitions slide in from the right and out to the left, and the pop transitions use
 * the platform's mirror-image slides, so going back reverses going forward.
 */
public class MTGetPasswordFragment extends CustomAnimationFragment {
    public final static String TAG = MTGetPasswordFragment.class.getSimpleName();

    /**
     * Holds the host activity itself, cast in onAttach; the send button's click handler calls it,
     * so onAttach must have run before any click.
     */
    private OnSendClientPasswordClickListener mCallback;

    // variables
    private long mCurrentWorkflowId;
    private TextView mHeaderTextView;
    private TextView mFooterTextView;
    private TextView mPriceTextView;

    @Override
    public int getEnterAnimation() {
        return R.anim.slide_in_right;
    }

    @Override
    public int getExitAnimation() {
        return R.anim.slide_out_left;
    }

    @Override
    public int getEnterPopAnimation() {
        return android.R.anim.slide_in_left;
    }

    @Override
    public int getExitPopAnimation() {
        return android.R.anim.slide_out_right;
    }

    /**
     * The host activity implements this to receive the raw text from the password field; the
     * fragment applies no validation, so an empty field arrives as an empty string.
     */
    public interface OnSendClientPasswordClickListener {
        void onSendClientPasswordClick(String clientPassword);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnSendClientPasswordClickListener) activity;
        } catch (ClassCastException e) {
            // The message includes the activity's toString so the failure names the host that
            // lacks the interface.
            throw new ClassCastException(activity.toString()
                    + " must implement OnSendClientPasswordClickListener");
        }
    }

    /**
     * The id travels in the arguments Bundle rather than in a constructor, because the framework
     * recreates fragments through the no-argument constructor and gives back only their arguments.
     */
    public static MTGetPasswordFragment newInstance(long currentWorkflowId) {
        final MTGetPasswordFragment fragment = new MTGetPasswordFragment();

        final Bundle args = new Bundle();
        args.putLong(Extra.CURRENT_WORKFLOW_ID, currentWorkflowId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);

        // getArguments() is null unless setArguments was called, as newInstance does; getLong
        // returns 0 when the key is absent.
        mCurrentWorkflowId = getArguments().getLong(Extra.CURRENT_WORKFLOW_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout.
        final View rootView = inflater.inflate(R.layout.fragment_mt_get_password, container, false);

        // A saved Bundle overrides the argument value; onSaveInstanceState writes this same field,
        // and a missing key falls back to 0.
        if (savedInstanceState != null) {
            mCurrentWorkflowId = savedInstanceState.getLong(
                    Extra.CURRENT_WORKFLOW_ID,
                    0);
        }

        final FrameLayout sendPasswordButtonFrameLayout = (FrameLayout)rootView
                .findViewById(R.id.send_client_password_button_frame_layout);
        final EditText passwordEditText = (EditText)rootView.findViewById(R.id.password_edit_text);
        mPriceTextView = (TextView)rootView.findViewById(R.id.price_text_view);

        // -- header and footer
        mHeaderTextView = (TextView)rootView.findViewById(R.id.header_text_view);
        mFooterTextView = (TextView)rootView.findViewById(R.id.footer_text_view);
        mHeaderTextView.setText(getString(R.string.mcoin_get_password_header));
        mFooterTextView.setText(getString(R.string.mcoin_get_password_footer));

        // retrieve purchase value and country mcc from workflow provider
        String purchaseValue = null;
        String countryMcc = null;
        // Appending the id gives the single-row URI, so id 42 queries CONTENT_URI/42; only the two
        // columns needed for pricing are projected.
        final Cursor qWorkflow = getActivity().getContentResolver().query(
                ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId),
                new String[] {
                        Contract.Workflow.PURCHASE_VALUE,
                        Contract.Workflow.COUNTRY_MCC
                }, null, null,
                Contract.Workflow.SORT_ORDER_DEFAULT);
        // If the row does not exist, both strings stay null and are passed to getPrice as null.
        if (qWorkflow.moveToFirst()) {
            purchaseValue = qWorkflow.getString(qWorkflow.getColumnIndex(Contract.Workflow.PURCHASE_VALUE));
            countryMcc = qWorkflow.getString(qWorkflow.getColumnIndex(Contract.Workflow.COUNTRY_MCC));
        }
        // The values were already copied into local strings, so the cursor can be closed before
        // the views are filled.
        qWorkflow.close();

        // get the price and display it
        mPriceTextView.setText(OperatorCountryMapperUtils.getPrice(getActivity(),
                countryMcc, purchaseValue));

        sendPasswordButtonFrameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is read when the button is clicked, not when the view is built, so the
                // latest contents of the field are sent.
                mCallback.onSendClientPasswordClick(passwordEditText.getText().toString());
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the id under the same key that onCreateView reads back.
        outState.putLong(Extra.CURRENT_WORKFLOW_ID, mCurrentWorkflowId);
    }
}
