/*
 * One page of an image slider, configured entirely by the arguments bundle that
 * ScreenSlidePagerAdapter fills before the page is shown. onCreateView inflates the page and reads
 * "allowfullscreen" and "showDetail" to choose between FULL_SCREEN and SHOW_DETAIL handling.
 * onActivityCreated then passes the "imagemurl" argument to setImageSource. setImageSource
 * displays the image with Universal Image Loader and wires a click that does one of three things:
 * opens GaleriaImagensActivity, toggles that activity's action bar, or replaces the content
 * container with a ProductDetailFragment.
 */
package com.ixnovo.extra.components;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixnovo.extra.GaleriaImagensActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.productdetail.ProductDetailFragment;

import java.util.ArrayList;

/**
 * Página/Tela (fragment) que será usada para demonstrar uma página no slider de várias imagens. 
 *
 */
public class ScreenSlidePageFragment extends Fragment {
	
	View mRootView;
	boolean mFullscreenAllowed = true;
	boolean mShowDetail = false;
	/**
	 * Stays FULL_SCREEN unless the "showDetail" argument is true.
	 */
	SelectActionType actionType = SelectActionType.FULL_SCREEN;
	
	String skuString;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
        this.mRootView = inflater
                .inflate(R.layout.screen_slide_page_fragment, container, false);
    	
        // Defaults apply when a key is absent: opening fullscreen is allowed and detail mode is
        // off.
        mFullscreenAllowed = super.getArguments().getBoolean("allowfullscreen", true);
        mShowDetail = super.getArguments().getBoolean("showDetail", false);
        
	    if(mShowDetail) {
	    	actionType = SelectActionType.SHOW_DETAIL;
	    }
	        
        return this.mRootView;
    }
    
    public enum SelectActionType {
		FULL_SCREEN,
		SHOW_DETAIL
	}
    
    /**
     * Needs mRootView, so it can only run after onCreateView; onActivityCreated is the caller
     * here.
     */
    public void setImageSource(String url) {
    	ImageView imagem = (ImageView) this.mRootView.findViewById(R.id.screen_slide_item);
    	DisplayImageOptions options = null;
    	
    	// Obtém a instância singleton do Universal Image Loader
		ImageLoader imageLoader = ImageLoader.getInstance();
		
		if(actionType == SelectActionType.FULL_SCREEN) {
			final boolean fullScreenActivity = super.getArguments().getBoolean("isfullscreen");
	        skuString = super.getArguments().getString("sku");
	        // Tags the image view with the page position, boxed as an Integer.
	        imagem.setTag((Integer) super.getArguments().getInt("position"));

	        // Inside the gallery activity, images are decoded as RGB_565 (2 bytes per pixel
	        // instead of 4) and subsampled by an integer factor. Elsewhere options stays null and
	        // the loader's defaults apply.
	        if(fullScreenActivity) {
	        	options =  new DisplayImageOptions.Builder()
		        .bitmapConfig(Bitmap.Config.RGB_565)
		        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		        .build();
	        }
	    	
	    	imageLoader.displayImage(url, imagem, options);
	    	
	    	// Listener padrão para abrir imagens em fullscreen
	    	if(mFullscreenAllowed) {
	    		imagem.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Outside the gallery, a click opens the gallery on this page. Inside it,
						// the click toggles the action bar, which requires the host activity to be
						// GaleriaImagensActivity.
						if(!fullScreenActivity) {
							// Carrega array de urls de imagens do produto e envia para nova instância da activity
							getImagensSlide();
						}else {
							((GaleriaImagensActivity) getActivity()).toggleActionBarVisibility();
							((GaleriaImagensActivity) getActivity()).getSupportActionBar().setTitle("Galeria de imagens");
						}
					}
				});
	    	}else {
	    		// With fullscreen disabled, a click opens the product detail for the "sku"
	    		// argument. It replaces the content container and adds the transaction to the back
	    		// stack, so Back returns to the slider.
	    		imagem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Fragment fragment = new ProductDetailFragment();
						
						fragment.setArguments(ProductDetailFragment.productIdBundle(skuString));
						FragmentTransaction transaction = getActivity()
								.getSupportFragmentManager().beginTransaction();

						transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						transaction.replace(R.id.content_container, fragment,"ProductDetailFragment").addToBackStack(null).commit();
	
					}
	    		});
	    	}
		} else if(actionType == SelectActionType.SHOW_DETAIL) {
			// Detail mode uses the loader defaults and ignores the fullscreen flags.
			imageLoader.displayImage(url, imagem, options);
			
			imagem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The click can arrive after the fragment is detached, when getActivity would
					// be null; the check skips the transaction then.
					if (isAdded()) {
						String productId = getArguments().getString("productId");
						Fragment fragment = new ProductDetailFragment();
						fragment.setArguments(ProductDetailFragment.productIdBundle(productId));
						
						FragmentTransaction transaction = getActivity()
								.getSupportFragmentManager().beginTransaction();
						transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						transaction.replace(R.id.content_container, fragment,"ProductDetailFragment").addToBackStack(null).commit();
					}
				}
			});
		}
    	
    	
    	
    }
    
    /**
     * Retera o array de urls de imagens do produto e carrega uma nova 
     * instância da Activity do full screen
     */
    protected void getImagensSlide() {
		// Carrega array de urls de imagens do produto

        ArrayList<String> bundoImagesUrls = this.getArguments().getStringArrayList("images");
		// Requires the "images" argument, which the adapter always sets. The list is copied into
		// an array for the "imageurls" extra and sent with the page position, so the gallery opens
		// on the tapped image.
		String imagesUrls[] = new String[bundoImagesUrls.size()];
		imagesUrls = bundoImagesUrls.toArray(imagesUrls);
		
		// Instancia nova activity com o slider de imagens.
		Intent intent = new Intent(this.mRootView.getContext(),GaleriaImagensActivity.class);
		intent.putExtra("imageurls", imagesUrls);
		intent.putExtra("position",this.getArguments().getInt("position"));
		startActivity(intent);
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	// Loading here rather than in onCreateView relies on mRootView already being set.
    	String image_url = this.getArguments().getString("imagemurl");
    	this.setImageSource(image_url);
    	
    	super.onActivityCreated(savedInstanceState);
    }
}
