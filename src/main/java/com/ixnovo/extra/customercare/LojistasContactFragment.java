/*
 * Store contact screen built on ProductDetailSellerContactFragment. It supplies the store's name
 * as the title plus two phone button labels, and its email button opens EmailFormActivity with the
 * store origin. setLojistaDetail must run before the view is created, because onCreateView reads
 * the store name from mLojistaDetail.
 */
package com.ixnovo.extra.customercare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.zenravio.models.providers.response.LojistaDetalheResponse;

import com.ixnovo.extra.R;
import com.ixnovo.extra.components.EmailFormActivity;
import com.ixnovo.extra.productdetail.seller.ProductDetailSellerContactFragment;

public class LojistasContactFragment extends ProductDetailSellerContactFragment
		implements ProductDetailSellerContactFragment.onEmailButtonClickListener {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The values are handed to the parent before its own onCreateView, which runs next and
		// builds the view.
		super.setPhoneNumbersAndActionBarTitle(mLojistaDetail.getNome(),
				null,
				getResources().getString(R.string.product_detail_seller_contact_phone_one_button_title),
				getResources().getString(R.string.product_detail_seller_contact_phone_two_button_title));

		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	public void setLojistaDetail(LojistaDetalheResponse.LojistaDetalhe detalheLojista) {
		// Stores the detail in the field the parent class declares. onCreateView reads it.
		mLojistaDetail = detalheLojista;
	}
	
	@Override
	public View.OnClickListener getEmailButtonClickListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The origin value tells the email form that it was opened from a store contact
				// screen.
				EmailFormActivity.StartFromActivity(getActivity(), EmailFormActivity.EmailFormOrigin.EmailFormOriginLojista);
			}
		};
		
		return listener;
	}
	
}
