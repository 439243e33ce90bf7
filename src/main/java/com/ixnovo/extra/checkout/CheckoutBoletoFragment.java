/*
 * Runs the boleto payment step of checkout: it loads the cart, asks the payment provider for
 * boleto installments, shows the first installment's value as the total, and on confirmation saves
 * that installment as the payment method before moving to the revision screen. Control flows from
 * onCreateView to loadCartInformation to loadBoletoParcelas, each request switching between the
 * loading, content and network-error states. mParcelaResponse and mParcelaValue are filled by the
 * installment request and read by continueWithBoleto. The host must be a CheckoutActivity
 * implementing both cart listener interfaces, and it is told of every total change.
 */
package com.ixnovo.extra.checkout;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import br.com.zenravio.models.providers.CarrinhoProvider;
import br.com.zenravio.models.providers.PagamentoProvider;
import br.com.zenravio.models.providers.request.pagamento.PagamentoFormasRequest;
import br.com.zenravio.models.providers.request.pagamento.PagamentoParcelasRequest;
import br.com.zenravio.models.providers.request.pagamento.PagamentoSalvarRequest;
import br.com.zenravio.models.providers.response.CarrinhoResponse;
import br.com.zenravio.models.providers.response.pagamento.PagamentoResponse;
import br.com.zenravio.models.providers.response.pagamento.ParcelaResponse;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.adobe.mobile.Analytics;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppButton;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.PlaceholderView;
import com.ixnovo.extra.utils.zvalidations.FormUtils;

public class CheckoutBoletoFragment extends Fragment implements PlaceholderView.RetryListener {
    private LinearLayout mContainer;
    private ScrollView mContent;
    private PlaceholderView mPlaceholder;

    /**
     * Installment list from the last successful boleto request; continueWithBoleto reads its first
     * entry's id.
     */
    private PagamentoResponse mParcelaResponse;
    /**
     * Value of the first boleto installment, used both as the displayed total and as the value
     * sent when saving the payment.
     */
    private float mParcelaValue;
    private CheckoutAddressFragment.OnCartSubtotalChangedListener mCartChangedListener;
    private CheckoutAddressFragment.OnLoadedCartInformationListener mLoadedCartListener;
    private CheckoutActivity hostActivity;
    /**
     * Set only when the user confirms boleto; onDestroyView checks it to decide whether to ask the
     * activity to drop the discount.
     */
    private boolean continueWithBoleto = false;

    private View mCustomView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts run against the same activity, so a host missing either interface fails at
        // attach time rather than on the first callback.
        try {
            mCartChangedListener = (CheckoutAddressFragment.OnCartSubtotalChangedListener) activity;
            mLoadedCartListener = (CheckoutAddressFragment.OnLoadedCartInformationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onCartSubtotalChangedListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on each view creation because a fragment kept on the back stack keeps its fields
        // when its view is rebuilt; without this, coming back after an earlier confirmation would
        // skip the discount removal in onDestroyView.
        continueWithBoleto = false;
        hostActivity = (CheckoutActivity) this.getActivity();

        mContainer = (LinearLayout) inflater.inflate(R.layout.checkout_boleto_fragment, container, false);
        mContent = (ScrollView) mContainer.findViewById(R.id.container_scroll_view);

        mPlaceholder = (PlaceholderView) mContainer.findViewById(R.id.placeholder_boleto);
        mPlaceholder.prepare();
        mPlaceholder.setupNoNetwork(getResources().getString(R.string.network_error_sub), this);

        // The title view sits inside an included layout, so it is found in two steps: first the
        // include, then the title inside it.
        AppTextView boletoTitle = (AppTextView) mContainer.findViewById(R.id.payment_type_title).findViewById(R.id.topic_title);
        boletoTitle.setText(getResources().getString(R.string.checkout_payment_type));

        setActionBar();
        setAndConfigureButton();

        // Starts the request chain; the content stays hidden behind the loading placeholder until
        // the installment request succeeds.
        loadCartInformation();
        return mContainer;
    }

    private void setActionBar(){
        ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();

        mCustomView = ab.getCustomView();
        ab.setDisplayShowCustomEnabled(true);
    }

    public void setAndConfigureButton(){
        AppButton continuarButton = (AppButton)mContainer.findViewById(R.id.boleto_continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueWithBoleto();
            }
        });
    }

    @Override
    public void retry() {
    }

    /***** PLACEHOLDER GERENCIAMENTO *****/

    private void showLoading() {
        mContent.setVisibility(View.GONE);
        mPlaceholder.changeToState(PlaceholderView.PlaceholderState.LOADING);
        mPlaceholder.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        mPlaceholder.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE);
    }

    private void showNoConnection() {
        mContent.setVisibility(View.GONE);
        mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NETWORK_ERROR);
        mPlaceholder.setVisibility(View.VISIBLE);
    }

    /***** REQUESTS *****/

    private void loadCartInformation() {
        showLoading();
        final CarrinhoProvider provider = new CarrinhoProvider(this.getActivity());
        provider.list(true, new CommonJsonHttpResponseHandler.ResourceParserHandler() {
            @Override
            public void onSuccess(Object resource) {
                // Responses can arrive after the fragment is detached, when getActivity and
                // resources are no longer usable, so the result is dropped then.
                if (!isAdded()) return;

                CarrinhoResponse info = provider.getParsedObject(resource);

                //Inform the activity of the loaded cart and update the totals
                mLoadedCartListener.onLoadedCartInformation(info);
                // The header first shows the cart subtotal; loadBoletoParcelas later replaces it
                // with the boleto installment value.
                updateTotal(info.getSubtotal());
                setHeaderSubtotal(info.getSubtotal());

                // Chained after the cart load, so the installment request runs only once the cart
                // response has been handled.
                loadBoletoParcelas();

            }

            @Override
            public void onFailure(String errorMessage) {
                showNoConnection();
            }
        });
    }

    private void loadBoletoParcelas(){
        showLoading();
        final PagamentoProvider provider = new PagamentoProvider(this.getActivity());
        PagamentoParcelasRequest parcela = new PagamentoParcelasRequest();
        parcela.setFormaPagamentoId(CheckoutPaymentTypeFragment.PaymentType.BOLETO.getId());
        // The installment amount is requested for whatever total the host activity holds at this
        // moment.
        parcela.setValor(this.hostActivity.getTotal());

        provider.getParcelas(parcela, new CommonJsonHttpResponseHandler.ResourceParserHandler() {
            @Override
            public void onSuccess(Object resource) {
                if (!isAdded()) return;

                mParcelaResponse = provider.getParsedObject(resource);
                // Only the first installment is used; for example, if the response lists one
                // installment of 150.0, the header and the activity's total both become 150.0. At
                // least one installment must be present, since get(0) on an empty list throws
                // IndexOutOfBoundsException.
                mParcelaValue = mParcelaResponse.getParcelas().get(0).getValor();

                setHeaderSubtotal(mParcelaValue);
                updateTotal(mParcelaValue);
                showContent();
            }

            @Override
            public void onFailure(String errorMessage) {
                showNoConnection();
            }
        });
    }

    private void continueWithBoleto() {
        // Set before the save request is sent, so after a failed save onDestroyView still skips
        // the discount removal.
        continueWithBoleto = true;
        showLoading();
        PagamentoProvider provider = new PagamentoProvider(this.getActivity());

        PagamentoFormasRequest forma = new PagamentoFormasRequest();
        forma.setFormaPagamentoId(CheckoutPaymentTypeFragment.PaymentType.BOLETO.getId());
        forma.setValor(mParcelaValue);
        // Needs mParcelaResponse from a successful loadBoletoParcelas; the saved form pairs its
        // first installment id with mParcelaValue.
        forma.setParcelaId(mParcelaResponse.getParcelas().get(0).getParcelaId());

        PagamentoSalvarRequest pagamentoSalvarRequest = new PagamentoSalvarRequest();
        pagamentoSalvarRequest.getFormas().add(forma);

        provider.salvarMetodoPagamento(pagamentoSalvarRequest, new CommonJsonHttpResponseHandler.ResourceParserHandler() {
            @Override
            public void onSuccess(Object resource) {
                if (!isAdded()) return;

                Analytics.trackState("NP:EX:checkout:pagamento", null);
                CheckoutRevisionFragment checkoutRevision = new CheckoutRevisionFragment();
                // The revision screen goes into the activity's fragment_container through the
                // activity's fragment manager, not this fragment's parent, and is put on the back
                // stack so back returns here.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.replace(R.id.fragment_container, checkoutRevision)
                        .addToBackStack(null).commit();
            }

            @Override
            public void onFailure(String errorMessage) {
                showNoConnection();
            }
        });
    }

    /**
     * Reuses the action bar custom view when one exists, as CheckoutPaymentFragment installs the
     * same header layout; otherwise inflates it and attaches it right-aligned and vertically
     * centred. The view is hidden while its text changes and shown again at the end.
     */
    private void setHeaderSubtotal(float subtotal){
        //Prepares the header
        View mCustomView;
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        if (actionBar.getCustomView() != null) {
            mCustomView = actionBar.getCustomView();
            mCustomView.setVisibility(View.INVISIBLE);
        } else {
            mCustomView = getActivity().getLayoutInflater().inflate(R.layout.checkout_cart_subtotal_header, null);
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            actionBar.setCustomView(mCustomView, lp);
        }

        AppTextView valor = (AppTextView) mCustomView.findViewById(R.id.cart_subtotal_header_text_view);
        valor.setText(toFormattedString(subtotal));

        mCustomView.setVisibility(View.VISIBLE);
        actionBar.setDisplayShowCustomEnabled(true);
    }


    /***** UTILS *****/

    private void updateTotal(float total) {
        // The activity is told first, then the header is redrawn with the same value.
        mCartChangedListener.onTotalChanged(total);
        setHeaderSubtotal(total);
    }

    /***** NEW UTILS *****/

    private CharSequence toFormattedString(float subtotal) {
        return FormUtils.DINHEIRO_REAL.format(subtotal);
    }

    @Override
    public void onDestroyView() {
        // Leaving this screen without confirming boleto asks the activity to remove the discount;
        // a confirmed boleto keeps it.
        if (!continueWithBoleto) {
            Log.d("CheckoutPaymentFragment", "remove the discont");
            mCartChangedListener.onRemoveDiscont();
        }

        super.onDestroyView();
    }
}
