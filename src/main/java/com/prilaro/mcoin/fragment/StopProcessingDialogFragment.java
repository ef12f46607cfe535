/*
 * A confirmation dialog with a yes button and a no button. Each click is forwarded to the host
 * activity together with the dialog fragment itself. The host must implement
 * StopProcessingOnClickListener, and onAttach checks this. onCreateDialog builds a bare dialog
 * with no title, a transparent background and a full-window size, and onCreateView inflates the
 * visible content into it.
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
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.prilaro.mcoin.R;

public class StopProcessingDialogFragment extends DialogFragment {

	public static final String TAG = StopProcessingDialogFragment.class.getSimpleName();

	/**
	 * Set in onAttach; both button listeners call it.
	 */
	private StopProcessingOnClickListener mListener;

	private FrameLayout mYesButtonFrameLayout;
	private FrameLayout mNoButtonFrameLayout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here at attach time, not on the
			// first click.
			mListener = (StopProcessingOnClickListener) activity;
		} catch (ClassCastException castException) {
			throw new ClassCastException(activity.toString() + " must implement StopProcessingOnClickListener");
		}
	}

	public interface StopProcessingOnClickListener {
		public void onStopProcessingPositiveClick(DialogFragment dialog);

		public void onStopProcessingNegativeClick(DialogFragment dialog);
	}

	/**
	 * Takes no arguments; the dialog carries no state of its own.
	 */
	public static StopProcessingDialogFragment newInstance() {
		StopProcessingDialogFragment fragment = new StopProcessingDialogFragment();
		return fragment;
	}

	public StopProcessingDialogFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_stop_processing, container, false);
		mNoButtonFrameLayout = (FrameLayout) view.findViewById(R.id.confirm_stop_processing_no_button_frame_layout);
		mYesButtonFrameLayout = (FrameLayout) view.findViewById(R.id.confirm_stop_processing_yes_button_frame_layout);
		mNoButtonFrameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog does not dismiss itself; it passes its own instance so the host can
				// act on it.
				mListener.onStopProcessingNegativeClick(StopProcessingDialogFragment.this);
			}
		});
		mYesButtonFrameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onStopProcessingPositiveClick(StopProcessingDialogFragment.this);
			}
		});
		return view;
	}

	@Override
	public @NonNull
	Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());

		// The title feature has to be requested before the dialog's content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Stretches the window to fill the screen.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		return dialog;
	}

}
