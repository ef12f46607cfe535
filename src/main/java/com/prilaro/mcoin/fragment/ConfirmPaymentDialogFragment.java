/*
 * Shows a full-screen, untitled confirmation dialog with yes and no buttons and forwards each tap
 * to the hosting activity. The host is cast to the listener interface in onAttach, before any view
 * exists, so the click handlers set in onCreateView can call it. The fragment never dismisses
 * itself; the host receives the fragment in each callback and decides what to do with it.
 */
package com.prilaro.mcoin.fragment;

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

public class ConfirmPaymentDialogFragment extends DialogFragment {
    public static final String TAG = ConfirmPaymentDialogFragment.class.getSimpleName();

    private FrameLayout mNoButtonFrameLayout;
    private FrameLayout mYesButtonFrameLayout;
    private ConfirmPaymentOnClickListener mListener;

    /**
     * Implemented by the host activity; each method receives this fragment so the host can dismiss
     * or inspect it.
     */
    public interface ConfirmPaymentOnClickListener {
        void onNegativeClick(DialogFragment dialogFragment);
        void onPositiveClick(DialogFragment dialogFragment);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Keep the host as ConfirmPaymentOnClickListener so we can send events to it
            mListener = (ConfirmPaymentOnClickListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement ConfirmPaymentOnClickListener");
        }
    }

    /**
     * Takes no arguments, so nothing needs restoring from a Bundle when the fragment is recreated.
     */
    public static ConfirmPaymentDialogFragment newInstance() {
        ConfirmPaymentDialogFragment theConfirmPaymentDialogFragment = new ConfirmPaymentDialogFragment();

        return theConfirmPaymentDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater theInflater, ViewGroup theContainer, Bundle theSavedInstanceState) {
        View theRootView = theInflater.inflate(R.layout.dialog_fragment_confirm_payment, theContainer, false);

        // Both ids must be present in the inflated layout, or the listener calls below fail on a
        // null view.
        mNoButtonFrameLayout = (FrameLayout) theRootView.findViewById(R.id.confirm_payment_no_button_frame_layout);
        mYesButtonFrameLayout = (FrameLayout) theRootView.findViewById(R.id.confirm_payment_yes_button_frame_layout);

        mNoButtonFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onNegativeClick(ConfirmPaymentDialogFragment.this);
            }
        });

        mYesButtonFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onPositiveClick(ConfirmPaymentDialogFragment.this);
            }
        });

        return theRootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle theSavedInstanceState) {
        // Builds a plain Dialog; the content still comes from onCreateView, which DialogFragment
        // attaches to this dialog.
        Dialog theDialog = new Dialog(getActivity());

        // Must be requested before content is set; the transparent background and match-parent
        // size let the inflated layout alone define what is visible.
        theDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        theDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        theDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return theDialog;
    }
}
