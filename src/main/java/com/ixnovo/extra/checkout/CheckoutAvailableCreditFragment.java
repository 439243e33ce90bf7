/*
 * Inflates the available-credit checkout screen, keeps references to its purchase value, available
 * credit, credit-to-use input, balance and extract views, and attaches click handlers to the
 * use-credit button, the use-another-method button and the extract link. onCreateView runs in a
 * fixed order: inflate into mContainer, then setLayoutReferences, then setButtonsListeners,
 * because the listener setup uses the fields that the lookup step fills.
 */
package com.ixnovo.extra.checkout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppButton;
import com.ixnovo.extra.components.AppEditText;
import com.ixnovo.extra.components.AppTextView;

public class CheckoutAvailableCreditFragment extends Fragment {

	/**
	 * Root of the inflated layout; every view lookup in this class searches inside it, so it must
	 * be assigned before setLayoutReferences runs.
	 */
	private ScrollView mContainer;
	private AppTextView mPurchaseValueTextView;
	private AppTextView mAvailableCreditTextView;
	private AppEditText mCreditToUseEditText;
	private AppTextView mCreditBalanceTextView;
	private AppTextView mSeeExtractTextView;
	private AppButton mUseCreditButton;
	private AppButton mUseAnotherMethodButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the returned view is the layout's own root, cast to
		// ScrollView.
		mContainer = (ScrollView)inflater.inflate(R.layout.checkout_available_credit_fragment, null);
		
		setLayoutReferences();
		setButtonsListeners();
		return mContainer;
	}
	
	/**
	 * Each lookup is cast to the app's component type; if the layout holds a view of another class
	 * under that id, the cast throws ClassCastException.
	 */
	private void setLayoutReferences() {
		mPurchaseValueTextView = (AppTextView)mContainer.findViewById(R.id.checkout_available_credit_purchase_value_text_view);
		mAvailableCreditTextView = (AppTextView)mContainer.findViewById(R.id.checkout_available_credit_available_credit_text_view);;
		mCreditToUseEditText = (AppEditText)mContainer.findViewById(R.id.checkout_available_credit_credit_to_use_edit_text);
		mCreditBalanceTextView = (AppTextView)mContainer.findViewById(R.id.checkout_available_credit_balance_text_view);
		mSeeExtractTextView = (AppTextView)mContainer.findViewById(R.id.checkout_available_credit_see_extract_text_view);
		mUseCreditButton = (AppButton)mContainer.findViewById(R.id.checkout_available_credit_use_credit_btn);
		mUseAnotherMethodButton = (AppButton)mContainer.findViewById(R.id.checkout_available_credit_use_another_btn);
	}
	
	private void setButtonsListeners() {
		mUseCreditButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		mUseAnotherMethodButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		mSeeExtractTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});

	}
	
}
