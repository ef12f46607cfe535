/*
 * Shows a screen that collects a destination phone number and passes the typed text to the hosting
 * activity, which onAttach requires to implement OnSendDestinationPhoneNumberClickListener. The
 * workflow id comes in through newInstance's arguments, is read in onCreate, can be replaced from
 * saved state in onCreateView, and is written back by onSaveInstanceState.
 */
package com.prilaro.mcoin.fragment.mt;

import android.app.Activity;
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

public class MTGetPhoneNumberFragment extends CustomAnimationFragment {
    public final static String TAG = MTGetPhoneNumberFragment.class.getSimpleName();

    /**
     * Holds the host activity, cast in onAttach; the button's click handler calls it directly.
     */
    private OnSendDestinationPhoneNumberClickListener mCallback;

    // variables
    private long mCurrentWorkflowId;
    private TextView mHeaderTextView;
    private TextView mFooterTextView;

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
     * The host receives the phone number exactly as typed; no formatting or checking happens here,
     * so an empty field sends an empty string.
     */
    public interface OnSendDestinationPhoneNumberClickListener {
        void onSendDestinationPhoneNumberClick(String phoneNumber);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnSendDestinationPhoneNumberClickListener) activity;
        } catch (ClassCastException e) {
            // Rethrowing with the activity's toString in the message makes the failure name the
            // host that lacks the interface.
            throw new ClassCastException(activity.toString()
                    + " must implement OnSendDestinationPhoneNumberClickListener");
        }
    }

    /**
     * The id goes into the arguments Bundle, which the framework restores when it recreates the
     * fragment through its no-argument constructor.
     */
    public static MTGetPhoneNumberFragment newInstance(long currentWorkflowId) {
        final MTGetPhoneNumberFragment fragment = new MTGetPhoneNumberFragment();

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

        // getLong returns 0 if the key is missing from the arguments.
        mCurrentWorkflowId = getArguments().getLong(Extra.CURRENT_WORKFLOW_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout.
        final View rootView = inflater.inflate(R.layout.fragment_mt_get_phone_number, container,
                false);

        // Saved state, when present, takes precedence over the argument value, falling back to 0
        // if the key is absent.
        if (savedInstanceState != null) {
            mCurrentWorkflowId = savedInstanceState.getLong(
                    Extra.CURRENT_WORKFLOW_ID,
                    0);
        }

        final FrameLayout sendPhoneNumberButtonFrameLayout = (FrameLayout)rootView
                .findViewById(R.id.send_phone_number_button_frame_layout);
        final EditText phoneNumberEditText = (EditText)rootView
                .findViewById(R.id.phone_number_edit_text);

        // -- header and footer
        mHeaderTextView = (TextView)rootView.findViewById(R.id.header_text_view);
        mFooterTextView = (TextView)rootView.findViewById(R.id.footer_text_view);
        mHeaderTextView.setText(getString(R.string.mcoin_get_phone_number_header));
        mFooterTextView.setText(getString(R.string.mcoin_get_phone_number_footer));

        sendPhoneNumberButtonFrameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The field is read at click time, so whatever text is present at that moment is
                // sent.
                mCallback.onSendDestinationPhoneNumberClick(phoneNumberEditText.getText()
                        .toString());
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreateView reads back.
        outState.putLong(Extra.CURRENT_WORKFLOW_ID, mCurrentWorkflowId);
    }
}
