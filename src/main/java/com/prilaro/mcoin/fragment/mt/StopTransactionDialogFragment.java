package com.prilaro.mcoin.fragment.mt;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.prilaro.mcoin.R;

/**
 * Full-screen yes/no confirmation for stopping a transaction; both answers go to the host
 * activity, which decides whether to dismiss.
 */
public class StopTransactionDialogFragment extends DialogFragment {

    public static final String TAG = StopTransactionDialogFragment.class.getSimpleName();

    private FrameLayout mNoButtonFrameLayout;
    private FrameLayout mYesButtonFrameLayout;

    // Use this instance of the interface to deliver action events
    private StopTransactionOnClickListener mListener;

    public interface StopTransactionOnClickListener {
        void onStopTransactionPositiveClick(DialogFragment dialog);
        void onStopTransactionNegativeClick(DialogFragment dialog);
    }

    // Override the Fragment.onAttach() method to instantiate the StopTransactionOnClickListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the StopTransactionOnClickListener so we can send events to the host
            mListener = (StopTransactionOnClickListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement StopTransactionOnClickListener");
        }
    }

    public static StopTransactionDialogFragment newInstance() {
        StopTransactionDialogFragment fragment = new StopTransactionDialogFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_fragment_stop_transaction, container, false);

        mNoButtonFrameLayout = (FrameLayout)view.findViewById(R.id.confirm_stop_transaction_no_button_frame_layout);
        mYesButtonFrameLayout = (FrameLayout)view.findViewById(R.id.confirm_stop_transaction_yes_button_frame_layout);

        // Clicks do not dismiss the dialog themselves; the listener gets the fragment and must
        // close it.
        mNoButtonFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onStopTransactionNegativeClick(StopTransactionDialogFragment.this);
            }
        });

        mYesButtonFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onStopTransactionPositiveClick(StopTransactionDialogFragment.this);
            }
        });

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // the content
        Dialog dialog = new Dialog(getActivity());

        // hide to default title for Dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // make the window background transparent
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // let the dialog fill the screen
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // return the dialog
        return dialog;
    }

}
