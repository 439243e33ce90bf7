/*
 * One page of the image pager. It inflates a page layout, loads the image URL from its arguments
 * with Universal Image Loader, and makes the image open a ProductDetailFragment in the activity's
 * content_container, added to the back stack. Its arguments come from
 * HistorySlidePageAdapter.getItem. onCreateView must run before onActivityCreated because
 * setImageSource reads mRootView.
 */
package com.ixnovo.extra.components;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnovo.extra.R;
import com.ixnovo.extra.productdetail.ProductDetailFragment;

public class HistorySlidePageFragment extends Fragment {
    public enum SelectActionType{
        FULL_SCREEN,
        SHOW_DETAIL
    }
    View mRootView;

    String skuString;

    boolean mFullscreenAllowed = true;

    boolean mShowDetail = false;

    SelectActionType actionType = SelectActionType.FULL_SCREEN;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater
                .inflate(R.layout.screen_slide_page_fragment, container, false);

        // When a key is missing the defaults are true and false, so a bare argument bundle gives
        // full-screen mode.
        mFullscreenAllowed = getArguments().getBoolean("allowfullscreen", true);
        mShowDetail = getArguments().getBoolean("showDetail", false);

        if(mShowDetail) actionType = SelectActionType.SHOW_DETAIL;

        return mRootView;
    }

    public void setImageSource(String url, final String productId, final ImageView imageView){
        ImageView imagem = (ImageView) mRootView.findViewById(R.id.screen_slide_item);

        DisplayImageOptions options = null;

        // Passing null options makes the loader use its configured default display options.
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(url, imagem, options);

        // Tapping the image always opens the product detail
        imagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = getArguments().getInt("position");
                Log.v("HISTORY POSITION", "Position = "+pos);

                Fragment productDetailFragment = new ProductDetailFragment();

                int position = getArguments().getInt("position");
                // Only pages after the first pass their productId. For example, with ids [a, b,
                // c], page 2 opens the detail with id c, while page 0 opens the detail fragment
                // with no arguments at all.
                if(position > 0){
                    productDetailFragment.setArguments(ProductDetailFragment.productIdBundle(getArguments().getString("productId")));
                }

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // Replace whatever is in the fragment_container view with this fragment,
                // and add the transaction to the back stack so the user can navigate back
                ft.replace(R.id.content_container, productDetailFragment, "ProductDetailFragment");
                ft.addToBackStack(null);

                // Commit the transaction
                ft.commit();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // This is the URL the adapter stored for this page under imagemurl; the view already
        // exists at this point because onCreateView runs first.
        String imageUrl = getArguments().getString("imagemurl");
        setImageSource(imageUrl, null, null);

        super.onActivityCreated(savedInstanceState);
    }
}
