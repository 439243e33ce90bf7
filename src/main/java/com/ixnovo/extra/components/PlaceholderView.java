/*
 * A scrolling placeholder that shows one of seven child layouts from among its descendants:
 * loading, network error, several empty-result screens and a login prompt. prepare() must run once
 * those children exist, because it looks up every child view and the later methods use them. The
 * setup methods only store configuration in NoResultsParams and NetworkErrorParams. redraw()
 * copies that configuration into the views, and changeToState() calls redraw() before switching
 * the visible child, so new setup takes effect on the next changeToState(). The address and login
 * button listeners are attached directly and do not go through redraw().
 */
package com.ixnovo.extra.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.adobe.mobile.Analytics;
import com.ixnovo.extra.R;
import com.ixnovo.extra.utils.Helper;

public class PlaceholderView extends ScrollView {

	public enum PlaceholderState {
		LOADING, NETWORK_ERROR, NO_RESULTS, WISHLIST_NO_RESULTS, CART_NO_RESULTS, CHECKOUT_NO_ADDRESS, NO_LOGIN
	}

	/**
	 * Starts as LOADING, so a first call of changeToState(LOADING) leaves every child with the
	 * visibility set by the layout.
	 */
	private PlaceholderState mState = PlaceholderState.LOADING;
	/**
	 * Field initializers run after the ScrollView constructor, so the inner params can already
	 * read the view's resources for their defaults.
	 */
	private NoResultsParams mNoResults = new NoResultsParams();
	private NetworkErrorParams mNetworkError = new NetworkErrorParams();

	private LinearLayout mViewLoading;
	private LinearLayout mViewNoResults;
	private LinearLayout mViewNetworkError;
	private LinearLayout mViewWishlistNoResults;
	private LinearLayout mViewCartNoResults;
	private LinearLayout mViewCheckoutNoAddress;
	private LinearLayout mViewNoLogin;
	
	private ImageView mViewNoResultsImage;
	private AppTextView mViewNoResultsText;
	private AppTextView mViewNoResultsSubtext;

	private AppButton mViewNetworkRetry;
	private AppButton mViewCheckoutRegisterAddress;
	
	private AppButton mViewLoginButton;
	
	private AppTextView mViewNetworkErrorText;

	/**
	 * Holds the text, subtext and image for the generic no-results screen. Every constructor loads
	 * the search no-results string, subtext and image; the two- and three-argument ones then
	 * overwrite them with the values passed.
	 */
	private class NoResultsParams {
		public String text;
		public String subtext;
		public Drawable drawable;

		public NoResultsParams() {
			text = getResources().getString(R.string.search_no_results);
			subtext = getResources().getString(
					R.string.search_no_results_sub);
			drawable = getResources().getDrawable(
					R.drawable.img_search_no_results);
		}

		public NoResultsParams(String text, String subtext) {
			this.text = getResources().getString(R.string.search_no_results);
			this.subtext = getResources().getString(
					R.string.search_no_results_sub);
			drawable = getResources().getDrawable(
					R.drawable.img_search_no_results);
			this.text = text;
			this.subtext = subtext;
		}

		public NoResultsParams(String text, String subtext, Drawable drawable) {
			this.text = getResources().getString(R.string.search_no_results);
			this.subtext = getResources().getString(
					R.string.search_no_results_sub);
			this.drawable = getResources().getDrawable(
					R.drawable.img_search_no_results);
			this.text = text;
			this.subtext = subtext;
			this.drawable = drawable;
		}
	}

	public interface RetryListener {
		public void retry();
	}

	/**
	 * Holds the retry callback and custom subtext for the network error screen; a null listener
	 * makes redraw hide the retry button.
	 */
	private class NetworkErrorParams {
		public RetryListener listener = null;
		public String subtext = null;

		public NetworkErrorParams() {
		}

		public NetworkErrorParams(RetryListener listener) {
			this.listener = listener;
		}

		public NetworkErrorParams(String subtext) {
			this.subtext = subtext;
		}

		public NetworkErrorParams(String subtext, RetryListener listener) {
			this.listener = listener;
			this.subtext = subtext;
		}
	}

	public PlaceholderView(Context context) {
		super(context);
	}

	public PlaceholderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlaceholderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must be called after the child layouts exist and before changeToState, since redraw and
	 * changeToState use the fields found here. The no-results, network-error and login pieces are
	 * searched inside their own containers.
	 */
	public void prepare() {
		mViewLoading = (LinearLayout) findViewById(R.id.placeholder_loading);
		mViewNoResults = (LinearLayout) findViewById(R.id.placeholder_no_results);
		mViewNetworkError = (LinearLayout) findViewById(R.id.placeholder_network_error);
		mViewWishlistNoResults = (LinearLayout) findViewById(R.id.placeholder_wishlist_no_results);
		mViewCartNoResults = (LinearLayout) findViewById(R.id.placeholder_cart_no_results);
		mViewCheckoutNoAddress = (LinearLayout) findViewById(R.id.placeholder_no_address_registered);
		mViewNoLogin =  (LinearLayout) findViewById(R.id.placeholder_no_login);

		mViewCheckoutRegisterAddress = (AppButton) findViewById(R.id.placeholder_register_address);
		
		mViewNoResultsImage = (ImageView) mViewNoResults
				.findViewById(R.id.placeholder_no_results_image);
		mViewNoResultsText = (AppTextView) mViewNoResults
				.findViewById(R.id.placeholder_no_results_text);
		mViewNoResultsSubtext = (AppTextView) mViewNoResults
				.findViewById(R.id.placeholder_no_results_subtext);

		mViewNetworkRetry = (AppButton) mViewNetworkError
				.findViewById(R.id.placeholder_network_error_retry);
		mViewNetworkErrorText = (AppTextView) mViewNetworkError
				.findViewById(R.id.placeholder_network_error_subtext);

		mViewLoginButton = (AppButton) mViewNoLogin.findViewById(R.id.placeholder_login);
		
		redraw();
	}

	/**
	 * Picks a constructor by which arguments are non-null. A drawable is kept only when both
	 * strings are given, and a missing string resets all three values to the defaults. Example:
	 * ("A", null, img) falls to the no-argument constructor and shows the default text and image.
	 */
	public void setupNotFound(String text, String subtext, Drawable drawable) {
		if (drawable != null && text != null && subtext != null) {
			mNoResults = new NoResultsParams(text, subtext, drawable);
		} else if (text != null && subtext != null) {
			mNoResults = new NoResultsParams(text, subtext);
		} else {
			mNoResults = new NoResultsParams();
		}
	}

	/**
	 * Each of the four null combinations gets its own constructor, and a missing value stays null.
	 * Nothing reaches the views until redraw runs in the next changeToState.
	 */
	public void setupNoNetwork(String subtext, RetryListener listener) {
		if (subtext != null && listener != null) {
			mNetworkError = new NetworkErrorParams(subtext, listener);
		} else if (listener != null) {
			mNetworkError = new NetworkErrorParams(listener);
		} else if (subtext != null) {
			mNetworkError = new NetworkErrorParams(subtext);
		} else {
			mNetworkError = new NetworkErrorParams();
		}
	}

	/**
	 * Every call redraws and makes the placeholder visible. Only when the state differs from the
	 * current one does it hide all children and show the matching one, so repeating a state leaves
	 * the visible child as it is.
	 */
	public void changeToState(PlaceholderState state) {
		redraw();

		setVisibility(View.VISIBLE);

		if (mState != state) {
			mState = state;

			mViewLoading.setVisibility(View.GONE);
			mViewNoResults.setVisibility(View.GONE);
			mViewNetworkError.setVisibility(View.GONE);
			mViewWishlistNoResults.setVisibility(View.GONE);
			mViewCheckoutNoAddress.setVisibility(View.GONE);
			mViewCartNoResults.setVisibility(View.GONE);
			mViewNoLogin.setVisibility(View.GONE);

			switch (mState) {
			case LOADING:
				mViewLoading.setVisibility(View.VISIBLE);
				break;

			case NETWORK_ERROR:
				// Runs after redraw, so the server or internet message chosen here replaces the
				// subtext that redraw copied from mNetworkError.
				testIfInternetIsAvailable();
				setupAnalytics();
				mViewNetworkError.setVisibility(View.VISIBLE);
				break;

			case NO_RESULTS:
				mViewNoResults.setVisibility(View.VISIBLE);
				break;

			case WISHLIST_NO_RESULTS:
				mViewWishlistNoResults.setVisibility(View.VISIBLE);
				break;

			case CART_NO_RESULTS:
				mViewCartNoResults.setVisibility(View.VISIBLE);
				break;

			case CHECKOUT_NO_ADDRESS:
				mViewCheckoutNoAddress.setVisibility(View.VISIBLE);
				break;
				
			case NO_LOGIN:
				mViewNoLogin.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	public PlaceholderState getState() {
		return mState;
	}

	/**
	 * Helper.isInternetAvailable chooses between the server-error subtext and the no-connection
	 * subtext.
	 */
	private void testIfInternetIsAvailable() {
		if (Helper.isInternetAvailable()) {
			mViewNetworkErrorText.setText(getContext().getString(
					R.string.server_error_sub));
		} else {
			mViewNetworkErrorText.setText(getContext().getString(
					R.string.internet_error_sub));
		}
	}

	private void redraw() {
		mViewNoResultsImage.setImageDrawable(mNoResults.drawable);
		mViewNoResultsText.setText(mNoResults.text);
		mViewNoResultsSubtext.setText(mNoResults.subtext);

		if (mNetworkError.listener != null) {
			mViewNetworkRetry.setVisibility(View.VISIBLE);
			// The click handler reads mNetworkError.listener when the button is pressed, so it
			// calls whichever listener mNetworkError holds at that moment.
			mViewNetworkRetry.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mNetworkError.listener.retry();
				}
			});
		} else {
			mViewNetworkRetry.setVisibility(View.GONE);
			mViewNetworkRetry.setOnClickListener(null);
		}

		mViewNetworkErrorText.setText(mNetworkError.subtext);
	}

	/**
	 * Attached immediately rather than through redraw; needs prepare to have run first.
	 */
	public void setUpRegisterAddress(OnClickListener listener) {
		mViewCheckoutRegisterAddress.setOnClickListener(listener);
	}
	
	public void setupNoLogin(OnClickListener listener) {
		mViewLoginButton.setOnClickListener(listener);
	}
	
	/**
	 * Looks up the text view on each call and sets the prompt text, then hands the listener to the
	 * one-argument overload.
	 */
	public void setupNoLogin(String text, OnClickListener listener) {
		AppTextView mLoginText = (AppTextView) mViewNoLogin.findViewById(R.id.placeholder_no_login_text);
		mLoginText.setText(text);
		
		setupNoLogin(listener);
	}
	
	/**
	 * Reports a fixed Analytics state name with no context data each time a state change enters
	 * the network error screen.
	 */
	private void setupAnalytics() {
		Analytics.trackState("NP:EX:paginaerro", null);
	}
}
