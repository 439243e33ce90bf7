/*
 * Shows a seller's summary screen and routes to its sub-screens. The owner supplies either the
 * full seller detail through setupLojista, which is rendered at once, or only an id through
 * setupLojistaId. With only an id, onCreateView shows a loading placeholder and fetches the detail
 * through LojistaProvider, rendering on success or showing a network-error placeholder on failure.
 * All views and click listeners are bound before that branch, because rendering writes into the
 * header views. The header info and the two policy rows open ProductDetailSellerContentFragment
 * with the matching type, the contact row opens LojistasContactFragment and the products button
 * opens a seller-filtered SearchFragment, all through one shared back-stack replace.
 */
package com.ixnovo.extra.productdetail.seller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import br.com.zenravio.models.providers.LojistaProvider;
import br.com.zenravio.models.providers.request.LojistaDetalheRequest;
import br.com.zenravio.models.providers.response.LojistaDetalheResponse;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppButton;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.DataFetchingFragment;
import com.ixnovo.extra.components.PlaceholderView;
import com.ixnovo.extra.customercare.LojistasContactFragment;
import com.ixnovo.extra.search.SearchFragment;

public class ProductDetailSellerDetailFragment extends DataFetchingFragment {

    /**
     * Null until setupLojista or a successful fetch sets it; onCreateView uses this null check to
     * decide whether to fetch.
     */
    private LojistaDetalheResponse.LojistaDetalhe mLojistaDetail;
    /**
     * Used as the request key in fetchLojistaDetail and as the seller filter passed to
     * SearchFragment; setupLojista copies it from the detail so both entry paths have an id.
     */
    private String mLojistaId;

    private LinearLayout mContainer;
    private PlaceholderView mPlaceholder;
    private LinearLayout mContentContainer;

    private ImageView mLojistaImage;
    private AppTextView mLojistaName;
    private RatingBar mLojistaRating;
    private LinearLayout mInfoContainer;

    private LinearLayout mPoliticaFreteContainer;

    private LinearLayout mPoliticaTrocaContainer;

    private LinearLayout mContatoContainer;

    private AppButton mVerProdutosButton;



    /**
     * Call before the view is created so that onCreateView renders directly without a request.
     */
    public void setupLojista(LojistaDetalheResponse.LojistaDetalhe lojista){
        mLojistaDetail = lojista;
        mLojistaId = lojista.getLojistaid();
    }

    /**
     * With only the id set, onCreateView finds mLojistaDetail null and fetches the detail.
     */
    public void setupLojistaId(String lojistaId){
        mLojistaId = lojistaId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContainer = (LinearLayout) inflater.inflate(R.layout.product_detail_seller_detail_fragment, null);
        ((MainActivity) getActivity()).mSearchItem.setVisible(true);

        // Uses a fixed title and clears the subtitle, so values set by the contact or content
        // screens do not carry over.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.product_detail_seller_detail_title);
        actionBar.setSubtitle(null);
        MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);

        setAndConfigureGeneralLayout();
        setAndConfigureHeader();
        setAndConfigurePoliticaFrete();
        setAndConfigurePoliticaTroca();
        setAndConfigureContato();
        setAndConfigureVerProdutos();

        // The branch runs only after every view above is bound, because renderLojistaDetail and
        // the placeholder helpers write into those views.
        if(mLojistaDetail == null){
            fetchLojistaDetail();
        }else{
            renderLojistaDetail();
        }

        return mContainer;
    }

    private void setAndConfigureGeneralLayout(){
        mContentContainer = (LinearLayout) mContainer.findViewById(R.id.info_content_container);
        mPlaceholder = (PlaceholderView) mContainer.findViewById(R.id.product_detail_seller_placeholder);
        // prepare runs once here, before showLoading or showNoConnection change the placeholder's
        // state.
        mPlaceholder.prepare();
    }

    /**
     * Reveals the loaded content and removes the placeholder from the layout; in this class it is
     * called only at the end of renderLojistaDetail.
     */
    private void showContent(){
        mContentContainer.setVisibility(View.VISIBLE);
        mPlaceholder.setVisibility(View.GONE);
    }

    private void showLoading(){
        mContentContainer.setVisibility(View.GONE);
        mPlaceholder.changeToState(PlaceholderView.PlaceholderState.LOADING);
    }

    private void showNoConnection() {
        mContentContainer.setVisibility(View.GONE);
        mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NETWORK_ERROR);
    }

    private void setAndConfigureHeader(){
        mLojistaImage = (ImageView) mContainer.findViewById(R.id.lojista_header_image);
        mLojistaName = (AppTextView) mContainer.findViewById(R.id.lojista_header_title);
        mLojistaRating = (RatingBar) mContainer.findViewById(R.id.lojista_header_rating);

        //Set click listener
        mInfoContainer = (LinearLayout) mContainer.findViewById(R.id.lojista_header_info_image_container);
        // The header info area opens the description section for the current seller.
        mInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Cria o Fragmento correspondente
                createFragmentWithType(ProductDetailSellerContentFragment.SellerContentType.SellerContentTypeDescription);
            }
        });
    }

    private void setHeaderImage(String url){
        ImageLoader loader = ImageLoader.getInstance();
        DisplayImageOptions options = null;
        loader.displayImage(url, mLojistaImage, options);
    }

    private void setHeaderTitle(String title){
        mLojistaName.setText(title);
    }

    private void setHeaderRating(float rating){
        mLojistaRating.setRating(rating);
    }

    private void setAndConfigurePoliticaFrete(){

        // Tapping this row opens the content screen with the delivery policy type.
        mPoliticaFreteContainer = (LinearLayout) mContainer.findViewById(R.id.lojista_politica_de_frete);

        //Instancia Click Listener
        mPoliticaFreteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Cria o Fragmento correspondente
                createFragmentWithType(ProductDetailSellerContentFragment.SellerContentType.SellerContentTypeDeliveryPolicy);
            }
        });
    }

    private void setAndConfigurePoliticaTroca(){

        // Tapping this row opens the content screen with the trade policy type.
        mPoliticaTrocaContainer= (LinearLayout) mContainer.findViewById(R.id.lojista_politica_de_troca);

        //Instancia Click Listener
        mPoliticaTrocaContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Cria o Fragmento correspondente
                createFragmentWithType(ProductDetailSellerContentFragment.SellerContentType.SellerContentTypeTradePolicy);
            }
        });
    }

    private void setAndConfigureContato(){
        // The contact screen receives the whole seller detail object, not just the id.
        mContatoContainer = (LinearLayout) mContainer.findViewById(R.id.lojista_contato);

        //Instancia o click listener
        mContatoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Cria o Fragmento correspondente
                createsLojistaContactFragment();
            }
        });
    }

    private void setAndConfigureVerProdutos(){
        mVerProdutosButton = (AppButton) mContainer.findViewById(R.id.lojista_ver_produtos);

        //Instancia o click listener
        mVerProdutosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Cria o Fragmento correspondente
                SearchFragment fragment = new SearchFragment();

                //Cria bundle
                Bundle args = SearchFragment.lojistaBundle(mLojistaId,mLojistaName.getText().toString());

                // The arguments come from SearchFragment.lojistaBundle with the seller id and the
                // name currently in the header text view, i.e. whatever renderLojistaDetail last
                // wrote there.
                fragment.setArguments(args);

                //Executa o metodo padrão de transação
                makesTransitionToOtherFragment(fragment);
            }
        });
    }


    private void fetchLojistaDetail(){
        // Hides the content and shows the loading state before the request starts, so nothing
        // stale is visible while waiting.
        showLoading();
        //Cria provider para buscar o lojista
        final LojistaProvider provider = new LojistaProvider(getActivity());
        LojistaDetalheRequest request = new LojistaDetalheRequest();
        request.setLojistaid(mLojistaId);
        // The provider is final so the anonymous handler can call parseLojistaDetalheResponse on
        // it when the response arrives.
        provider.getLojista(request, new CommonJsonHttpResponseHandler.ResourceParserHandler() {
            @Override
            public void onSuccess(Object resource) {
                // The raw resource is parsed by the same provider, and the seller is taken from
                // the response before rendering.
                LojistaDetalheResponse lojistaResponse = provider.parseLojistaDetalheResponse(resource);
                //Faz o parse e seta o lojista
                mLojistaDetail = lojistaResponse.getLojista();
                renderLojistaDetail();
            }

            @Override
            public void onFailure(String errorMessage) {
                // Any failure, whatever its message, switches the placeholder to the network-error
                // state and keeps the content hidden.
                showNoConnection();
            }
        });
    }

    private void renderLojistaDetail() {
        // Fills the logo, rating and name, then reveals the content; mLojistaDetail must be
        // non-null by this point.
        setHeaderImage(mLojistaDetail.getLogopequenourl());
        setHeaderRating(mLojistaDetail.getRating());
        setHeaderTitle(mLojistaDetail.getNome());
        showContent();
    }

    /**
     * Hands the seller detail and type to the new content screen before the transaction, so its
     * onCreateView can read both.
     */
    private void createFragmentWithType(ProductDetailSellerContentFragment.SellerContentType type){
        ProductDetailSellerContentFragment fragment = new ProductDetailSellerContentFragment();
        fragment.setupLojista(mLojistaDetail);
        fragment.setupType(type);

        //Executa o metodo padrão de transação
        makesTransitionToOtherFragment(fragment);
    }

    private void createsLojistaContactFragment(){
        LojistasContactFragment fragment = new LojistasContactFragment();
        fragment.setLojistaDetail(mLojistaDetail);
        //Executa o metodo padrão de transação
        makesTransitionToOtherFragment(fragment);
    }

    /**
     * Gera uma transação genérica passando o fragment de destino
     */
    private void makesTransitionToOtherFragment(Fragment destinationFragment){
        // Uses the activity's support fragment manager, so the new screen replaces whatever
        // occupies the activity's content_container.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        // Adding the transaction to the back stack without a name lets the back button return to
        // this seller screen; the fade transition applies to the replace.
        transaction.replace(R.id.content_container, destinationFragment, null).addToBackStack(null).commit();
    }

}
