/*
 * Shows a full-screen, untitled error dialog whose title and message are string resource ids
 * passed through the fragment arguments. newInstance stores the ids, onCreate reads them into
 * fields, and onCreateView, which runs after onCreate, puts them on the text views. The OK button
 * only dismisses the dialog.
 */
package com.prilaro.mcoin.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilaro.mcoin.R;

public class ErrorDialogFragment extends DialogFragment {
    public static final String TAG = ErrorDialogFragment.class.getSimpleName();

    /**
     * Private keys, so only newInstance writes them and only onCreate reads them.
     */
    private static final String EXTRA_TITLE_RESOURCE_ID = "com.prilaro.mcoin.extra.TITLE_RESOURCE_ID";
    private static final String EXTRA_MESSAGE_RESOURCE_ID = "com.prilaro.mcoin.extra.MESSAGE_RESOURCE_ID";

    private FrameLayout mOkButtonFrameLayout;
    private int mTitleResourceId;
    private int mMessageResourceId;

    /**
     * Arguments survive fragment recreation, so the dialog can rebuild its text after a
     * configuration change without separate saved state.
     */
    public static ErrorDialogFragment newInstance(int theTitleResourceId, int theMessageResourceId) {
        ErrorDialogFragment theErrorDialogFragment = new ErrorDialogFragment();

        Bundle theArguments = new Bundle();
        theArguments.putInt(EXTRA_TITLE_RESOURCE_ID, theTitleResourceId);
        theArguments.putInt(EXTRA_MESSAGE_RESOURCE_ID, theMessageResourceId);
        theErrorDialogFragment.setArguments(theArguments);

        return theErrorDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View theRootView = inflater.inflate(R.layout.dialog_fragment_error, container, false);

        mOkButtonFrameLayout = (FrameLayout) theRootView.findViewById(R.id.ok_button_frame_layout);

        TextView theTitleTextView = (TextView) theRootView.findViewById(R.id.title_text_view);
        TextView theMessageTextView = (TextView) theRootView.findViewById(R.id.message_text_view);

        // Both values must be valid string resource ids; setText(int) looks them up, so an id of
        // 0, as from a missing argument, throws.
        theTitleTextView.setText(mTitleResourceId);
        theMessageTextView.setText(mMessageResourceId);

        mOkButtonFrameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }

        });

        return theRootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is only non-null when the fragment was built through newInstance.
        mTitleResourceId = getArguments().getInt(EXTRA_TITLE_RESOURCE_ID);
        mMessageResourceId = getArguments().getInt(EXTRA_MESSAGE_RESOURCE_ID);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle theSavedInstanceState) {
        // Same window setup as the confirm dialog: no title, transparent background and
        // full-screen size, so the inflated layout controls the look.
        Dialog theDialog = new Dialog(getActivity());

        theDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        theDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        theDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return theDialog;
    }
}
