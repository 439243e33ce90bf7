/*
 * Reuses the inherited contact fragment, passing it a title and two phone button titles read from
 * resources and supplying its own email button listener.
 */
package com.ixnovo.extra.customercare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovo.extra.R;
import com.ixnovo.extra.components.EmailFormActivity;
import com.ixnovo.extra.productdetail.seller.ProductDetailSellerContactFragment;

public class FaleComExtraFragment extends ProductDetailSellerContactFragment implements ProductDetailSellerContactFragment.onEmailButtonClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before super.onCreateView, so these values are stored before the inherited view is
        // built; the second argument is passed as null.
        super.setPhoneNumbersAndActionBarTitle(getResources().getString(R.string.product_detail_seller_contato), null, getResources().getString(R.string.product_detail_seller_contact_phone_one_button_title), getResources().getString(R.string.product_detail_seller_contact_phone_two_button_title));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View.OnClickListener getEmailButtonClickListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap opens EmailFormActivity with the EmailFormOriginAtendimentoExtra
                // origin; ClientesLojasFisicasFragment opens the same form with a different origin
                // value.
                EmailFormActivity.StartFromActivity(getActivity(), EmailFormActivity.EmailFormOrigin.EmailFormOriginAtendimentoExtra);
            }
        };
        return listener;
    }
}
