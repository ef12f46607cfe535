/*
 * Shows an error screen with a fixed header and footer, the supplied message and a retry button
 * that reports the workflow id back to the host activity. The id and message travel in the
 * arguments set by newInstance, are read in onCreate, and are also written to and read back from
 * the saved instance state. The host must implement the retry interface, which onAttach checks.
 * The four animation getters override CustomAnimationFragment with a shake on enter, a slide in
 * from the left on pop enter and a fade on both exits.
 */
package com.prilaro.mcoin.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilaro.mcoin.R;
import com.prilaro.mcoin.extra.Extra;
import com.prilaro.mcoin.fragment.base.CustomAnimationFragment;

public class ErrorFragment extends CustomAnimationFragment {
    public static final String TAG = ErrorFragment.class.getSimpleName();

    private TextView mHeaderTextView;
    private TextView mFooterTextView;
    /**
     * Set from the arguments in onCreate and possibly replaced from saved state in onCreateView;
     * the retry click reads whatever value is current at click time.
     */
    private long mCurrentWorkflowId;
    private String mErrorMessage;

    // Container Activity must implement this interface
    public interface OnRetryListener {
        void onRetry(long theWorkflowId);
    }

    private OnRetryListener mCallback;

    @Override
    public int getEnterAnimation() {
        return R.anim.shake;
    }

    @Override
    public int getExitAnimation() {
        return android.R.anim.fade_out;
    }

    @Override
    public int getEnterPopAnimation() {
        return android.R.anim.slide_in_left;
    }

    @Override
    public int getExitPopAnimation() {
        return android.R.anim.fade_out;
    }

    @Override
    public void onAttach(Activity theActivity) {
        super.onAttach(theActivity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnRetryListener) theActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(theActivity.toString()
                    + " must implement OnRetryListener");
        }
    }

    public static ErrorFragment newInstance(long theCurrentWorkflowId, String theErrorMessage) {
        ErrorFragment theErrorFragment = new ErrorFragment();

        Bundle theArguments = new Bundle();
        theArguments.putLong(Extra.CURRENT_WORKFLOW_ID, theCurrentWorkflowId);
        theArguments.putString(Extra.ERROR_MESSAGE, theErrorMessage);
        theErrorFragment.setArguments(theArguments);

        return theErrorFragment;
    }

    @Override
    public void onCreate(Bundle theSavedInstanceState) {
        super.onCreate(theSavedInstanceState);

        // A retained instance keeps these fields across configuration changes, so onCreate and its
        // argument reads run only once per instance.
        setRetainInstance(true);

        mCurrentWorkflowId = getArguments().getLong(Extra.CURRENT_WORKFLOW_ID);
        mErrorMessage = getArguments().getString(Extra.ERROR_MESSAGE);
    }

    @Override
    public View onCreateView(LayoutInflater theInflater, ViewGroup theContainer, Bundle theSavedInstanceState) {
        View theRootView = theInflater.inflate(R.layout.fragment_error, theContainer, false);

        // Non-null saved state overrides the argument values; a missing id falls back to 0 and a
        // missing message gives null, which the text view shows as empty.
        if (theSavedInstanceState != null) {
            mCurrentWorkflowId = theSavedInstanceState.getLong(Extra.CURRENT_WORKFLOW_ID, 0L);
            mErrorMessage = theSavedInstanceState.getString(Extra.ERROR_MESSAGE);
        }

        TextView theErrorTextView = (TextView) theRootView.findViewById(R.id.error_text_view);
        FrameLayout theRetryButtonFrameLayout = (FrameLayout) theRootView.findViewById(R.id.retry_button_frame_layout);

        mHeaderTextView = (TextView) theRootView.findViewById(R.id.header_text_view);
        mFooterTextView = (TextView) theRootView.findViewById(R.id.footer_text_view);

        // Header and footer are fixed resource strings; only the middle text changes from one
        // error to the next.
        mHeaderTextView.setText(getString(R.string.mcoin_error_header));
        mFooterTextView.setText(getString(R.string.mcoin_error_footer));

        theErrorTextView.setText(mErrorMessage);

        theRetryButtonFrameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands the stored workflow id to the host; nothing in this fragment is removed or
                // reset here.
                mCallback.onRetry(mCurrentWorkflowId);
            }
        });

        return theRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle theOutState) {
        super.onSaveInstanceState(theOutState);

        // Written under the same keys as the arguments, so onCreateView reads either source the
        // same way.
        theOutState.putLong(Extra.CURRENT_WORKFLOW_ID, mCurrentWorkflowId);
        theOutState.putString(Extra.ERROR_MESSAGE, mErrorMessage);
    }

}
