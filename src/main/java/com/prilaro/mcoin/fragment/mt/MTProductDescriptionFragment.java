/*
 * Shows a product's name, price and collapsible description for one workflow row, and tells the
 * hosting activity when the buy button is pressed. onCreateView loads the name, description,
 * purchase value and country MCC from the workflow content provider. A one-shot global layout
 * listener then measures the description's natural height and collapses it to zero unless it was
 * expanded before. Each tap on the toggle row animates the text view's height between zero and
 * that measured height, together with a fade and a 180-degree arrow rotation. The expanded flag
 * and workflow id are saved in onSaveInstanceState and read back in onCreateView.
 */
package com.prilaro.mcoin.fragment.mt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaro.mcoin.R;
import com.prilaro.mcoin.animation.ResizeHeightAnimation;
import com.prilaro.mcoin.extra.Extra;
import com.prilaro.mcoin.fragment.base.CustomAnimationFragment;
import com.prilaro.mcoin.provider.Contract;
import com.prilaro.mcoin.utils.OperatorCountryMapperUtils;

public class MTProductDescriptionFragment extends CustomAnimationFragment {
    public final static String TAG = MTProductDescriptionFragment.class.getSimpleName();

    /**
     * Holds the host activity, cast in onAttach; the buy button calls it with no arguments.
     */
    private OnBuyProductListener mCallback;

    // variables
    private long mCurrentWorkflowId;
    /**
     * True while the description is open. It flips on every toggle tap and is saved, so a
     * recreated view restores both the arrow and the height.
     */
    private boolean mIsProductDescriptionExpanded;
    /**
     * The description's full height, captured in the first layout pass before it is collapsed and
     * used as the expand target; it stays 0 until that pass runs.
     */
    private int mProductDescriptionTextViewHeight;

    // view
    private TextView mProductDescriptionTextView;
    private FrameLayout mContinueProductButtonFrameLayout;
    private ImageView mToggleProductDescriptionImageView;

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

    public interface OnBuyProductListener {
        void onMTBuyProductButtonClicked();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnBuyProductListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnBuyProductListener");
        }
    }

    /**
     * The id goes into arguments so it survives the framework recreating the fragment through its
     * no-argument constructor.
     */
    public static MTProductDescriptionFragment newInstance(long currentWorkflowId) {
        final MTProductDescriptionFragment fragment = new MTProductDescriptionFragment();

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

        mCurrentWorkflowId = getArguments().getLong(Extra.CURRENT_WORKFLOW_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout.
        final View rootView = inflater.inflate(
                R.layout.fragment_mt_product_description,
                container, false);

        if (savedInstanceState != null) {
            mCurrentWorkflowId = savedInstanceState.getLong(
                    Extra.CURRENT_WORKFLOW_ID,
                    0);
            // getBoolean returns false when the key is missing, so a fresh view starts collapsed.
            mIsProductDescriptionExpanded = savedInstanceState
                    .getBoolean(Extra.IS_PRODUCT_DESCRIPTION_VISIBLE);
        }

        mProductDescriptionTextView = (TextView)rootView
                .findViewById(R.id.product_description_text_view);
        mContinueProductButtonFrameLayout = (FrameLayout)rootView
                .findViewById(R.id.buy_product_button_frame_layout);
        mToggleProductDescriptionImageView = (ImageView)rootView
                .findViewById(R.id.toggle_product_description_image_view);
        final LinearLayout toggleProductDescriptionRelativeLayout = (LinearLayout)rootView
                .findViewById(R.id.toggle_product_description_relative_layout);
        final TextView productNameTextView = (TextView)rootView
                .findViewById(R.id.header_text_view);

        // Retrieve workflow info from provider
        String productName = null;
        String productDescription = null;
        String purchaseValue = null;
        String countryMcc = null;
        // Targets the single workflow row; for example, id 7 queries CONTENT_URI/7 with four
        // projected columns.
        final Cursor qWorkflow = getActivity().getContentResolver()
                .query(ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId),
                        new String[] {
                                Contract.Workflow.PRODUCT_DESCRIPTION,
                                Contract.Workflow.PRODUCT_NAME,
                                Contract.Workflow.PURCHASE_VALUE,
                                Contract.Workflow.COUNTRY_MCC
                        }, null, null,
                        Contract.Workflow.SORT_ORDER_DEFAULT);

        // If there is no row, all four strings stay null, and the description branch below hides
        // the text and the arrow.
        if (qWorkflow.moveToFirst()) {
            productName = qWorkflow.getString(qWorkflow.getColumnIndex(Contract.Workflow.PRODUCT_NAME));
            productDescription = qWorkflow.getString(qWorkflow.getColumnIndex(
                    Contract.Workflow.PRODUCT_DESCRIPTION));
            purchaseValue = qWorkflow.getString(qWorkflow.getColumnIndex(Contract.Workflow.PURCHASE_VALUE));
            countryMcc = qWorkflow.getString(qWorkflow.getColumnIndex(Contract.Workflow.COUNTRY_MCC));
        }
        qWorkflow.close();

        // set the product name in the interface
        productNameTextView.setText(productName + " (" + OperatorCountryMapperUtils.getPrice(
                getActivity(),
                countryMcc, purchaseValue) + ")");

        // The toggle is wired only when a description exists. Otherwise the text and arrow are set
        // to GONE, and the layout listener below is still registered.
        if (productDescription != null) {
            mProductDescriptionTextView.setText(productDescription);

            toggleProductDescriptionRelativeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The flag flips first, but the branch is picked by the current height rather
                    // than by the flag: a height of 0 means collapsed, so the code expands.
                    mIsProductDescriptionExpanded = !mIsProductDescriptionExpanded;

                    if (mProductDescriptionTextView.getHeight() == 0) {
                        final AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
                        // Targets the height measured in onGlobalLayout; AnimationSet(true) makes
                        // the resize and the fade share one accelerate-decelerate interpolator.
                        final ResizeHeightAnimation resizeHeightAnimation = new ResizeHeightAnimation(
                                mProductDescriptionTextView, mProductDescriptionTextViewHeight);
                        final AnimationSet expandSlideFadeInAnimationSet = new AnimationSet(true);
                        expandSlideFadeInAnimationSet.addAnimation(resizeHeightAnimation);
                        expandSlideFadeInAnimationSet.addAnimation(fadeInAnimation);
                        // Fill-after keeps the final alpha once the 250 ms run ends, so the text
                        // stays visible instead of snapping back to transparent.
                        expandSlideFadeInAnimationSet.setFillAfter(true);
                        expandSlideFadeInAnimationSet
                                .setDuration(250);
                        expandSlideFadeInAnimationSet
                                .setInterpolator(new AccelerateDecelerateInterpolator());
                        mProductDescriptionTextView
                                .startAnimation(expandSlideFadeInAnimationSet);

                        // Turns the arrow from 0 to 180 degrees about its own centre (0.5 of its
                        // width and height); fill-after holds it flipped.
                        final RotateAnimation rotateAnimation = new RotateAnimation(0f,
                                180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                RotateAnimation.RELATIVE_TO_SELF, 0.5f);

                        rotateAnimation.setFillAfter(true);
                        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                        rotateAnimation.setDuration(250);

                        mToggleProductDescriptionImageView.startAnimation(rotateAnimation);
                    } else {
                        // Mirrors the expand branch: the height target is 0, alpha goes from 1 to
                        // 0, the arrow turns from 180 back to 0, and the 250 ms timing is the
                        // same.
                        final AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
                        final ResizeHeightAnimation resizeHeightAnimation = new ResizeHeightAnimation(
                                mProductDescriptionTextView, 0);
                        final AnimationSet collapseSlideFadeOutAnimationSet = new AnimationSet(true);
                        collapseSlideFadeOutAnimationSet.addAnimation(resizeHeightAnimation);
                        collapseSlideFadeOutAnimationSet.addAnimation(fadeOutAnimation);
                        collapseSlideFadeOutAnimationSet.setFillAfter(true);
                        collapseSlideFadeOutAnimationSet.setDuration(250);
                        collapseSlideFadeOutAnimationSet
                                .setInterpolator(new AccelerateDecelerateInterpolator());
                        mProductDescriptionTextView
                                .startAnimation(collapseSlideFadeOutAnimationSet);

                        final RotateAnimation rotateAnimation = new RotateAnimation(180f,
                                0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                RotateAnimation.RELATIVE_TO_SELF, 0.5f);

                        rotateAnimation.setFillAfter(true);
                        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                        rotateAnimation.setDuration(250);

                        mToggleProductDescriptionImageView.startAnimation(rotateAnimation);
                    }
                }
            });
        } else {
            mProductDescriptionTextView.setVisibility(View.GONE);
            mToggleProductDescriptionImageView.setVisibility(View.GONE);
        }

        // Height is only known after layout; read here in onCreateView, getHeight would still be
        // 0, so the measuring waits for the first global layout.
        final ViewTreeObserver productDescriptionTextViewTreeObserver = mProductDescriptionTextView
                .getViewTreeObserver();
        final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // remove this layout listener immediately to prevent performing
                // this logic multiple times
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    // removeGlobalOnLayoutListener is the older, deprecated name of the same
                    // removal; the annotations silence the deprecation and API-level lint warnings
                    // for the two branches.
                    mProductDescriptionTextView.getViewTreeObserver().removeGlobalOnLayoutListener(
                            this);
                } else {
                    mProductDescriptionTextView.getViewTreeObserver().removeOnGlobalLayoutListener(
                            this);
                }

                // Read before the height is forced to 0 below; for example, a description measured
                // at 300 px makes 300 the expand target.
                mProductDescriptionTextViewHeight = mProductDescriptionTextView.getMeasuredHeight();

                if (mIsProductDescriptionExpanded) {
                    // When restored as expanded, the text keeps its natural height and the arrow
                    // snaps straight to 180 degrees through a zero-duration rotation.
                    final RotateAnimation rotateAnimation = new RotateAnimation(0f,
                            180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);

                    rotateAnimation.setFillAfter(true);
                    rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                    rotateAnimation.setDuration(0);

                    mToggleProductDescriptionImageView.startAnimation(rotateAnimation);
                } else {
                    // When collapsed, the layout height is set to 0, so the click handler's
                    // getHeight() == 0 test chooses the expand branch on the next tap.
                    mProductDescriptionTextView.getLayoutParams().height = 0;
                }

                // finally, after measuring and setting layout params, request a
                // new layout
                mProductDescriptionTextView.requestLayout();
            }
        };
        // The listener removes itself on its first call, so the measuring and collapsing happen
        // once per created view.
        productDescriptionTextViewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);

        mContinueProductButtonFrameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only signals the press; the host reads whatever workflow data it needs on its
                // own.
                mCallback.onMTBuyProductButtonClicked();
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(Extra.CURRENT_WORKFLOW_ID, mCurrentWorkflowId);
        // Saves the expanded flag under the key onCreateView reads, so the layout listener
        // restores the matching arrow and height.
        outState.putBoolean(Extra.IS_PRODUCT_DESCRIPTION_VISIBLE,
                mIsProductDescriptionExpanded);
    }
}
