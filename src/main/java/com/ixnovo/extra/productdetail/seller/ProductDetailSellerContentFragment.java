/*
 * Renders one text section of a seller's details, chosen from description, delivery policy or
 * trade policy, under a header showing the seller's logo, name and rating. The caller passes the
 * seller with setupLojista and the section with setupType before the view is created. onCreateView
 * then binds the header and text views, picks the text and action bar title from the type, and
 * fills the header from the same seller object. The hosting activity must be a MainActivity.
 */
package com.ixnovo.extra.productdetail.seller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import br.com.zenravio.models.providers.response.LojistaDetalheResponse;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppTextView;

public class ProductDetailSellerContentFragment extends Fragment{

    private LojistaDetalheResponse.LojistaDetalhe mLojistaDetail;
    private SellerContentType mType;

    //views:
    private LinearLayout mContainer;
    private ImageView mLojistaImage;
    private AppTextView mLojistaName;
    private RatingBar mLojistaRating;
    private AppTextView mDescriptionText;


    /**
     * Stores the seller whose fields onCreateView reads; it must be set before the view is created
     * because onCreateView dereferences it directly.
     */
    public void setupLojista(LojistaDetalheResponse.LojistaDetalhe lojista){
        mLojistaDetail = lojista;
    }

    /**
     * Chooses which seller text is shown; onCreateView switches on this value, so it must be set
     * first.
     */
    public void setupType(SellerContentType type){
        mType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContainer = (LinearLayout) inflater.inflate(R.layout.product_detail_seller_content_fragment, null);

        MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);


        // Header views have to be bound here before the setHeader calls below write into them.
        setAndConfigureHeader();
        setAndConfigureDescriptionText();

        //Set info
        setHeaderImage(mLojistaDetail.getLogopequenourl());
        setHeaderTitle(mLojistaDetail.getNome());
        setHeaderRating(mLojistaDetail.getRating());


        return mContainer;
    }

    private void setAndConfigureHeader(){
        mLojistaImage = (ImageView) mContainer.findViewById(R.id.lojista_header_image);
        mLojistaName = (AppTextView) mContainer.findViewById(R.id.lojista_header_title);
        mLojistaRating = (RatingBar) mContainer.findViewById(R.id.lojista_header_rating);
    }

    private void setHeaderImage(String url){
        ImageLoader loader = ImageLoader.getInstance();
        // Null options leave the image loader's configured default display options in effect.
        DisplayImageOptions options = null;
        loader.displayImage(url, mLojistaImage, options);
    }

    private void setHeaderTitle(String title){
        mLojistaName.setText(title);
    }

    private void setHeaderRating(float rating){
        mLojistaRating.setRating(rating);
    }

    /**
     * Seta um dos contentores de acordo com o tipo de view pretendido
     */
    private void setAndConfigureDescriptionText(){
        mDescriptionText = (AppTextView) mContainer.findViewById(R.id.lojista_content);
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        // The subtitle is cleared for every type, so a subtitle left by a previous screen does not
        // remain.
        actionBar.setSubtitle(null);
        // Each constant maps to one getter and one title string, e.g. SellerContentTypeTradePolicy
        // shows getPoliticatroca under the trade policy title; the default branch leaves the text
        // and title unchanged.
        switch (mType) {
            case SellerContentTypeDescription:
                setDescriptionText(mLojistaDetail.getDescricao());
                actionBar.setTitle(R.string.product_detail_seller_content_detail_title);
                break;
            case SellerContentTypeDeliveryPolicy:
                setDescriptionText(mLojistaDetail.getPoliticafrete());
                actionBar.setTitle(R.string.product_detail_seller_content_detail_delivery_policy_title);
                break;
            case SellerContentTypeTradePolicy:
                setDescriptionText(mLojistaDetail.getPoliticatroca());
                actionBar.setTitle(R.string.product_detail_seller_content_detail_trade_policy_title);
                break;
            default:
                break;
        }
    }

    private void setDescriptionText(String descriptionHTML){
        mDescriptionText.setText(descriptionHTML);
    }

    /**
     * Selects the seller section to show; ProductDetailSellerDetailFragment passes one of these
     * from each of its three tappable areas.
     */
    public enum SellerContentType{
        SellerContentTypeDescription,
        SellerContentTypeDeliveryPolicy,
        SellerContentTypeTradePolicy
    }


}
