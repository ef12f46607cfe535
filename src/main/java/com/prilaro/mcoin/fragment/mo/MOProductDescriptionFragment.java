package com.prilaro.mcoin.fragment.mo;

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
import android.view.animation.Animation;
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

/**
 * First MO purchase screen: shows the product name, price and a collapsible description read from
 * the workflow row, and reports the buy click to the host activity.
 */
public class MOProductDescriptionFragment extends CustomAnimationFragment {
    public static final String TAG = MOProductDescriptionFragment.class.getSimpleName();

    private OnBuyProductListener mCallback;

    /**
     * Interface to notify the parent activity that the Buy Product button was clicked, but this interface never receives any data.
     */
    public interface OnBuyProductListener {
        public abstract void onMOBuyProductButtonClicked();
    }

    /**
     * Row id in Contract.Workflow; it comes from the arguments in onCreate and is overwritten from
     * the saved state if present.
     */
    private long mCurrentWorkflowId;
    private boolean mIsProductDescriptionExpanded;
    private TextView mProductDescriptionTextView;
    /**
     * Full measured height of the description, captured in the first layout pass; the expand
     * animation grows back to this value.
     */
    private int mProductDescriptionTextViewHeight;
    private FrameLayout mBuyProductButtonFrameLayout;
    private ImageView mToggleProductDescriptionImageView;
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
     * The host activity must implement OnBuyProductListener, otherwise attaching throws
     * ClassCastException with a message naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the parent activity has implemented the interface. If it doesn't, it throws an exception.
        try {
            mCallback = (OnBuyProductListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnBuyProductListener");
        }
    }

    /**
     * Creates and returns an instance of MOProductDescriptionFragment with the given parameters.
     *
     * @param currentWorkflowId
     *            The current workflow ID of the product that the user is buying.
     * @return An instance of MOProductDescriptionFragment.
     */
    public static MOProductDescriptionFragment newInstance(long currentWorkflowId) {
        MOProductDescriptionFragment fragment = new MOProductDescriptionFragment();

        Bundle args = new Bundle();
        args.putLong(Extra.CURRENT_WORKFLOW_ID, currentWorkflowId);
        fragment.setArguments(args);

        return fragment;
    }

    public MOProductDescriptionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes sure the fragment instance isn't relaunched when a configuration change happens (such as screen rotation)
        setRetainInstance(true);

        // Gets some arguments
        mCurrentWorkflowId = getArguments().getLong(Extra.CURRENT_WORKFLOW_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_mo_product_description, container, false);

        /*
         * Restore widgets from Bundle savedInstanceState if it exists.
         */
        if (savedInstanceState != null) {
            // Only the current workflow ID and whether the product description was expanded/collapsed are preserved.
            // Everything else should reconstruct itself based on these 2 parameters

            mCurrentWorkflowId = savedInstanceState.getLong(Extra.CURRENT_WORKFLOW_ID, 0L);
            // Restores the toggle state that onSaveInstanceState wrote; without it a recreated
            // view would always start collapsed.
            mIsProductDescriptionExpanded = savedInstanceState.getBoolean(Extra.IS_PRODUCT_DESCRIPTION_VISIBLE);
        }

        /*
         * Get references to some UI elements.
         */
        mProductDescriptionTextView = (TextView) rootView.findViewById(R.id.product_description_text_view);
        mBuyProductButtonFrameLayout = (FrameLayout) rootView.findViewById(R.id.buy_product_button_frame_layout);
        mToggleProductDescriptionImageView = (ImageView) rootView.findViewById(R.id.toggle_product_description_image_view);
        LinearLayout toggleProductDescriptionRelativeLayout = (LinearLayout) rootView.findViewById(R.id.toggle_product_description_relative_layout);
        TextView productNameTextView = (TextView) rootView.findViewById(R.id.header_text_view);
        mPriceTextView = (TextView) rootView.findViewById(R.id.price_text_view);

        /*
         * Query database to get some needed values.
         */
        String productName = null;
        String productDescription = null;
        String purchaseValue = null;
        String mcc = null;

        // Only the first row returned is used; with update_timestamp ascending, that is the oldest
        // update if more than one row matches.
        Cursor cursor = getActivity().getContentResolver().query(ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId),
                new String[] { Contract.Workflow.PRODUCT_DESCRIPTION, Contract.Workflow.PRODUCT_NAME,
                        Contract.Workflow.PURCHASE_VALUE, Contract.Workflow.COUNTRY_MCC }, null, null,
                Contract.Workflow.SORT_ORDER_DEFAULT);

        // On an empty cursor all four values stay null, the header shows "null (...)" and the
        // description section is hidden.
        if (cursor.moveToFirst()) {
            productName = cursor.getString(cursor.getColumnIndex(Contract.Workflow.PRODUCT_NAME));
            productDescription = cursor.getString(cursor.getColumnIndex(Contract.Workflow.PRODUCT_DESCRIPTION));
            purchaseValue = cursor.getString(cursor.getColumnIndex(Contract.Workflow.PURCHASE_VALUE));
            mcc = cursor.getString(cursor.getColumnIndex(Contract.Workflow.COUNTRY_MCC));
        }

        cursor.close();

        /*
         * Set the header to be Product's Name (Product's Price).
         */
        productNameTextView.setText(productName + " (" + OperatorCountryMapperUtils.getPrice(getActivity(), mcc, purchaseValue) + ")");

        /*
         * Setup the UI: toggle product description View, description TextView and button text.
         */
        if (productDescription != null) {
            mProductDescriptionTextView.setText(productDescription);

            // Sets up what should happen when the LinearLayout containing the product description and the toggle button is
            // clicked (both INVISIBLE - COLLAPSED - and VISIBLE - EXPANDED)
            toggleProductDescriptionRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swaps whether the product description is expanded or not
                    mIsProductDescriptionExpanded = !mIsProductDescriptionExpanded;

                    // The real height, not the flag, decides the direction: 0 means collapsed,
                    // because the layout pass sets the collapsed height to 0.
                    if (mProductDescriptionTextView.getHeight() == 0) {
                        /*
                         * If the product description is collapsed, expand it and make the toggle button point up.
                         */
                        Animation fadeInAnimation = new AlphaAnimation(0, 1);
                        // Grows the view to the height measured in the layout pass; if that height
                        // is still 0 the view stays collapsed.
                        ResizeHeightAnimation resizeHeightAnimation = new ResizeHeightAnimation(mProductDescriptionTextView, mProductDescriptionTextViewHeight);

                        AnimationSet animationSet = new AnimationSet(true);
                        animationSet.addAnimation(resizeHeightAnimation);
                        animationSet.addAnimation(fadeInAnimation);
                        // Fill-after keeps the final size, opacity and arrow angle; without it the
                        // view would jump back when the 250 ms animation ends.
                        animationSet.setFillAfter(true);
                        animationSet.setDuration(250);
                        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
                        mProductDescriptionTextView.startAnimation(animationSet);

                        // Turns the arrow 180 degrees about its centre (0.5, 0.5 of its own size)
                        // so it points up while the description is open.
                        RotateAnimation rotateButton = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        rotateButton.setFillAfter(true);
                        rotateButton.setInterpolator(new AccelerateDecelerateInterpolator());
                        rotateButton.setDuration(250);
                        mToggleProductDescriptionImageView.startAnimation(rotateButton);
                    } else {
                        /*
                         * If the product description is expanded, collapse it and make the toggle button point down.
                         */
                        Animation fadeOutAnimation = new AlphaAnimation(1, 0);
                        ResizeHeightAnimation resizeHeightAnimation = new ResizeHeightAnimation(mProductDescriptionTextView, 0);

                        AnimationSet animationSet = new AnimationSet(true);
                        animationSet.addAnimation(resizeHeightAnimation);
                        animationSet.addAnimation(fadeOutAnimation);
                        animationSet.setFillAfter(true);
                        animationSet.setDuration(250);
                        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
                        mProductDescriptionTextView.startAnimation(animationSet);

                        RotateAnimation rotateButton = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        rotateButton.setFillAfter(true);
                        rotateButton.setInterpolator(new AccelerateDecelerateInterpolator());
                        rotateButton.setDuration(250);
                        mToggleProductDescriptionImageView.startAnimation(rotateButton);
                    }
                }
            });
        } else {
            // If there's no product description, there's no need to show the toggle View
            mProductDescriptionTextView.setVisibility(View.GONE);
            mToggleProductDescriptionImageView.setVisibility(View.GONE);
        }

        /*
         * Once laid out, remember the description's full height and apply the expanded/collapsed state.
         */
        ViewTreeObserver descriptionViewTreeObserver = mProductDescriptionTextView.getViewTreeObserver();
        // Runs once after the first layout, when the description's natural height is known; the
        // listener removes itself at once so later layouts don't reset the height.
        descriptionViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Below Jelly Bean only the older removal method exists, hence the version check
                // and the deprecation suppression.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    mProductDescriptionTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mProductDescriptionTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                mProductDescriptionTextViewHeight = mProductDescriptionTextView.getMeasuredHeight();

                if (mIsProductDescriptionExpanded) {
                    // If the product description is expanded, align the toggle button accordingly
                    final RotateAnimation rotateButton = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateButton.setFillAfter(true);
                    rotateButton.setInterpolator(new AccelerateDecelerateInterpolator());
                    // A zero duration applies the up-pointing arrow immediately for a state
                    // restored as expanded.
                    rotateButton.setDuration(0);
                    mToggleProductDescriptionImageView.startAnimation(rotateButton);
                } else {
                    // If the product description is collapsed, hide it
                    mProductDescriptionTextView.getLayoutParams().height = 0;
                }

                // Necessary to force proper alignment of the toggle View up or down according to the product description's state
                mProductDescriptionTextView.requestLayout();
            }
        });

        /*
         * Display the product's price next to the buy button.
         */
        mPriceTextView.setText(OperatorCountryMapperUtils.getPrice(getActivity(), mcc, purchaseValue));

        /*
         * Handles clicking on the Buy Product button.
         */
        mBuyProductButtonFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onMOBuyProductButtonClicked();
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves only the workflow id and the expanded flag; everything else on screen is rebuilt
        // from the database.
        outState.putLong(Extra.CURRENT_WORKFLOW_ID, mCurrentWorkflowId);
        outState.putBoolean(Extra.IS_PRODUCT_DESCRIPTION_VISIBLE, mIsProductDescriptionExpanded);
    }
}
