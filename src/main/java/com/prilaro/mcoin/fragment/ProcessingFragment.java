/*
 * Shows the check of one purchase workflow while it runs, then shows its result. onResume starts
 * CheckStatusIntentService once and passes it the workflow id. The receiver registered in onCreate
 * listens for the service's error and success actions. Each action sets a flag and runs a flip
 * animation that swaps the progress bar for a done or error icon and replaces the header and
 * message text. The Done button stays disabled until that text swap ends, then tells the host
 * activity whether the done icon is showing. The flags outlive the view through the retained
 * instance and the saved bundle.
 */
package com.prilaro.mcoin.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilaro.mcoin.R;
import com.prilaro.mcoin.extra.Extra;
import com.prilaro.mcoin.fragment.base.CustomAnimationFragment;
import com.prilaro.mcoin.service.CheckStatusIntentService;

/**
 * A simple fragment subclass. Use
 * {@link com.prilaro.mcoin.fragment.ProcessingFragment#newInstance} factory
 * method to create an instance of this fragment.
 *
 */
public class ProcessingFragment extends CustomAnimationFragment {

	public static final String TAG = ProcessingFragment.class.getSimpleName();

	/**
	 * Read from the arguments in onCreate, replaced from the bundle when one is present, and sent
	 * to the service as an intent extra.
	 */
	private long mCurrentWorkflowId;

	/**
	 * Set to true only when the service is started, so onResume starts it at most once for each
	 * fragment instance and for each restored state that saved true.
	 */
	private boolean mIsProcessing;
	/**
	 * Set only by the success broadcast; onCreateView reads it to show the success state again.
	 */
	private boolean mIsProcessingDoneWithSuccess;
	/**
	 * Set by the error broadcast; onCreateView reads it to show the error state again.
	 */
	private boolean mIsProcessingDoneWithTimeout;

	private DoneButtonOnClickListener mListener;
	private TextView mInformationTextView;
	private TextView mHeaderTextView;
	private FrameLayout mDoneButtonFrameLayout;
	private ProgressBar mProcessingProgressBar;
	private ImageView mDoneStatusImageView;
	private ImageView mErrorStatusImageView;

	/**
	 * Kept in a field so that the same instance can be registered for both actions and later
	 * unregistered with a single call.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// An intent with no action would throw here. Only the two actions registered in
			// onCreate are delivered to this receiver.
			if (intent.getAction().equals(CheckStatusIntentService.ACTION_PURCHASE_ERROR)) {
				mIsProcessingDoneWithTimeout = true;
				// Passing false selects the error icon and the error header.
				animateStatusChange(false, getString(R.string.mcoin_purchase_error), getString(R.string.mcoin_error));
			} else if (intent.getAction().equals(CheckStatusIntentService.ACTION_PURCHASE_SUCCESS)) {
				mIsProcessingDoneWithSuccess = true;
				animateStatusChange(true, getString(R.string.mcoin_purchase_done), getString(R.string.mcoin_success));
			}

		}

	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast makes a host that does not implement the interface fail at attach time
			// rather than at the first click.
			mListener = (DoneButtonOnClickListener) activity;
		} catch (ClassCastException castException) {
			throw new ClassCastException(activity.toString() + " must implement DoneButtonOnClickListener");
		}
	}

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

	public static ProcessingFragment newInstance(long currentWorkflowId) {
		ProcessingFragment fragment = new ProcessingFragment();
		Bundle args = new Bundle();
		args.putLong(Extra.CURRENT_WORKFLOW_ID, currentWorkflowId);
		fragment.setArguments(args);
		return fragment;
	}

	public ProcessingFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		mCurrentWorkflowId = getArguments().getLong(Extra.CURRENT_WORKFLOW_ID);
		// The receiver is registered once for each action with its own filter; unregisterReceiver
		// in onDestroy removes both registrations.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, new IntentFilter(CheckStatusIntentService.ACTION_PURCHASE_ERROR));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, new IntentFilter(CheckStatusIntentService.ACTION_PURCHASE_SUCCESS));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_processing, container, false);
		if (savedInstanceState != null) {
			// Falls back to 0 if the key is missing.
			mCurrentWorkflowId = savedInstanceState.getLong(Extra.CURRENT_WORKFLOW_ID, 0);
			mIsProcessing = savedInstanceState.getBoolean(Extra.IS_PROCESSING);
			mIsProcessingDoneWithSuccess = savedInstanceState.getBoolean(Extra.IS_PROCESSING_DONE_WITH_SUCCESS);
			mIsProcessingDoneWithTimeout = savedInstanceState.getBoolean(Extra.IS_PROCESSING_DONE_WITH_TIMEOUT);
		}
		mInformationTextView = (TextView) view.findViewById(R.id.information_text_view);
		mHeaderTextView = (TextView) view.findViewById(R.id.header_text_view);
		mDoneButtonFrameLayout = (FrameLayout) view.findViewById(R.id.done_button_frame_layout);
		mProcessingProgressBar = (ProgressBar) view.findViewById(R.id.processing_progress_bar);
		mDoneStatusImageView = (ImageView) view.findViewById(R.id.done_status_image_view);
		mErrorStatusImageView = (ImageView) view.findViewById(R.id.error_status_image_view);

		// Set on click listeners
		mDoneButtonFrameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports true only when the done icon is visible. After an error only the error
				// icon is shown, so the host gets false.
				mListener.onDoneButtonClick(mDoneStatusImageView.getVisibility() == View.VISIBLE);
			}
		});

		// Clicks stay disabled until the text animation in animateStatusChange has ended.
		mDoneButtonFrameLayout.setEnabled(false);

		mInformationTextView.setText(R.string.mcoin_processing_information);
		mHeaderTextView.setText(getString(R.string.mcoin_processing_header));

		// A result that arrived before this view was created is shown again on it.
		if (mIsProcessingDoneWithSuccess) {
			animateStatusChange(true, getString(R.string.mcoin_purchase_done), getString(R.string.mcoin_success));
		} else if (mIsProcessingDoneWithTimeout) {
			animateStatusChange(false, getString(R.string.mcoin_purchase_error), getString(R.string.mcoin_error));
		}

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(Extra.CURRENT_WORKFLOW_ID, mCurrentWorkflowId);
		outState.putBoolean(Extra.IS_PROCESSING, mIsProcessing);
		outState.putBoolean(Extra.IS_PROCESSING_DONE_WITH_SUCCESS, mIsProcessingDoneWithSuccess);
		outState.putBoolean(Extra.IS_PROCESSING_DONE_WITH_TIMEOUT, mIsProcessingDoneWithTimeout);
	}

	/**
	 * Runs two animations together. The progress bar flips away, then the chosen icon flips in.
	 * Meanwhile the message fades out, is replaced by the new text and fades in, and the header
	 * changes. isStatusDone decides which icon appears.
	 */
	private void animateStatusChange(final boolean isStatusDone, final String message, final String title) {
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.flip);
		// Keeps the end frame of the flip on the progress bar after the animation stops.
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				mProcessingProgressBar.setVisibility(View.INVISIBLE);
				if (isStatusDone) {
					mDoneStatusImageView.setVisibility(View.VISIBLE);
				} else {
					mErrorStatusImageView.setVisibility(View.VISIBLE);
				}
				// This animation is loaded only once the first flip has ended, so the icon's flip
				// back follows it in sequence.
				Animation otherAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.flip_back);
				otherAnimation.setFillAfter(true);
				if (isStatusDone) {
					mDoneStatusImageView.startAnimation(otherAnimation);
				} else {
					mErrorStatusImageView.startAnimation(otherAnimation);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

		});
		Animation textAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
		textAnimation.setFillAfter(true);
		textAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				mInformationTextView.setText(message);
				Animation in = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
				in.setFillAfter(true);
				mInformationTextView.startAnimation(in);
				mHeaderTextView.setText(title);
				// The button is enabled only once the new message and title are set, so a click
				// always comes after the result is shown.
				mDoneButtonFrameLayout.setEnabled(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		mInformationTextView.startAnimation(textAnimation);
		mProcessingProgressBar.startAnimation(animation);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver stays registered while the fragment is paused, so a result sent in the
		// background is not lost; the done flags are updated only through this receiver.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checking the flag first keeps a second resume from starting the service again.
		if (!mIsProcessing) {
			mIsProcessing = true;
			Intent intent = new Intent();
			// The intent names the service class directly and uses the application context.
			intent.setClass(getActivity().getApplicationContext(), CheckStatusIntentService.class);
			intent.putExtra(Extra.CURRENT_WORKFLOW_ID, mCurrentWorkflowId);
			getActivity().getApplicationContext().startService(intent);
		}
	}

	/**
	 * The host activity must implement this interface. onAttach casts the activity to it.
	 */
	public interface DoneButtonOnClickListener {
		public void onDoneButtonClick(boolean isProcessingSuccesfulOrCancelled);
	}

}
