/*
 * Hosts the payment step of checkout: it shows the cart subtotal in the action bar header and
 * keeps a child fragment stack in R.id.fragment_container whose base is the payment type chooser.
 * Choosing card or boleto pushes CreditCardFragment or CheckoutBoletoFragment on the child back
 * stack, so back returns to the chooser. onDestroyView hides the header view instead of removing
 * it, and the header setup here and in CheckoutBoletoFragment reuses any existing custom view.
 */
package com.ixnovo.extra.checkout;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovo.extra.NestedFragment;
import com.ixnovo.extra.R;
import com.ixnovo.extra.checkout.payment.CreditCardFragment;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.utils.zvalidations.FormUtils;

public class CheckoutPaymentFragment extends NestedFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The subtotal comes from the host's cart info, so the host must be a CheckoutActivity
		// with cart info available; the header is set before the layout is inflated.
		float total = ((CheckoutActivity)this.getActivity()).getCartInfo().getSubtotal();
		setSubtotalHeader(total);

		return inflater.inflate(R.layout.checkout_payment_fragment, container, false);
	}

	/**
	 * Lint is silenced because the framework ActionBar.LayoutParams class is only referenced
	 * behind the SDK version check below.
	 */
	@SuppressLint("NewApi")
	private void setSubtotalHeader(float subtotal){
		//Prepares the header
		View mCustomView;
		ActionBar actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
		if (actionBar.getCustomView() != null) {
			mCustomView = actionBar.getCustomView();
			mCustomView.setVisibility(View.INVISIBLE);
		} else {
			mCustomView = getActivity().getLayoutInflater().inflate(R.layout.checkout_cart_subtotal_header, null);

			ViewGroup.LayoutParams lp;
			// On Honeycomb or newer the params carry right-aligned, vertically centred gravity;
			// older versions get plain wrap-content params with no gravity.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				lp = new android.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			} else {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			mCustomView.setLayoutParams(lp);
			actionBar.setCustomView(mCustomView);
		}

		AppTextView valor = (AppTextView) mCustomView.findViewById(R.id.cart_subtotal_header_text_view);
		valor.setText(toFormattedString(subtotal));

		mCustomView.setVisibility(View.VISIBLE);
		actionBar.setDisplayShowCustomEnabled(true);
	}

	private CharSequence toFormattedString(float subtotal) {
		return FormUtils.DINHEIRO_REAL.format(subtotal);
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Added once the activity exists, after the view holding R.id.fragment_container. It is
		// kept off the back stack, so it stays the base of the child stack. A restored card or
		// boleto form is kept as it is.
		Fragment current = getChildFragmentManager().findFragmentById(R.id.fragment_container);
		// Trace: on a first creation savedInstanceState is null and the chooser is added; after a
		// restore that left the card form in place, current is a CreditCardFragment and nothing is
		// replaced.
		if (savedInstanceState == null || current == null || current instanceof CheckoutPaymentTypeFragment) {
			getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, setupPaymentTypeFragment()).commit();
		}
	}
	
	private Fragment setupPaymentTypeFragment() {
		CheckoutPaymentTypeFragment fragment = new CheckoutPaymentTypeFragment();
		fragment.setCheckoutPaymentTypeListener(new CheckoutPaymentTypeFragment.CheckoutPaymentTypeListener() {
			
			@Override
			public void onPaymentTypeSelect(CheckoutPaymentTypeFragment.PaymentType type) {
				switch (type) {
				case CARTAO:
					// Each choice is added to the child back stack, so back pops to the chooser,
					// which was added without one.
					getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, setupCreditCartFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(null).commit();
					break;
					
				case BOLETO:
					getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, setupBoletoFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(null).commit();
					break;

				// Any other payment type is ignored and the chooser stays shown.
				default:
					break;
				}
				
			}
		});
		return fragment;
	}

	private Fragment setupCreditCartFragment() {
		CreditCardFragment fragment = new CreditCardFragment();
		return fragment;
	}
	
	private Fragment setupBoletoFragment() {
		CheckoutBoletoFragment fragment = new CheckoutBoletoFragment();
		return fragment;
	}

	@Override
	public void onDestroyView() {
		ActionBar ab = ((ActionBarActivity)getActivity()).getSupportActionBar();
		// Hidden, not removed, so the next header setup finds and reuses it.
		if (ab.getCustomView() != null) ab.getCustomView().setVisibility(View.INVISIBLE);
		super.onDestroyView();
	}

}
