/*
 * Shows a product's technical sheets in an info screen with up to two tabs, one sheet per tab. The
 * product must be passed to setupProductDetail before the view is created, because onCreateView
 * sets the action bar title, hides the drawer indicator and builds the content from it straight
 * away. Each tab switch calls renderTabLayout with a side index that is also the index into the
 * sheet list. currentSide stops a redraw when the side already shown is asked for again.
 */
package com.ixnovo.extra.productdetail.characteristics;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import br.com.zenravio.models.providers.response.ProdutoDetalheResponse;

import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.InfoFragment;

import java.util.List;

public class ProductDetailCharacteristicsFragment extends InfoFragment {
	
	/**
	 * The side constants are used directly as indexes into the technical sheet list, so LEFT_SIDE
	 * picks the first sheet and RIGHT_SIDE the second.
	 */
	private static final int LEFT_SIDE = 0;
	private static final int RIGHT_SIDE = 1;
	
	private ProdutoDetalheResponse mProductDetail;
	/**
	 * Starts at -1, which matches no side, so the first renderTabLayout call always draws.
	 */
	private int currentSide = -1;
	
	// Public Methods
	
	public void setupProductDetail(ProdutoDetalheResponse productDetail) {
		mProductDetail = productDetail;
	}
	
	// Override Methods
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View v = super.onCreateView(inflater, container, savedInstanceState);

	    ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
	    actionBar.setTitle(R.string.product_detail_characteristics_title);
	    actionBar.setSubtitle(null);
	    
	    MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);
	    
	    setAndConfigureLayout();
	    
	    return v;
	}
	
	// Private Methods
	
	private void setAndConfigureLayout() {
		setInfoHeaderTitleAndImageSrc(mProductDetail.getNome(), mProductDetail.getImagemUrl());
		
		// With zero or one sheet there is nothing for a second tab to show, so tabs are turned off
		// and only the left side is rendered.
		if (mProductDetail.getFichastecnica().size() <= 1) {
			allowTabs(false);
		}
		else {
			super.setLeftTabTitle(getResources().getString(R.string.product_detail_characteristics_tab_left_title));
			super.setRightTabTitle(getResources().getString(R.string.product_detail_characteristics_tab_right_title));
		}
		
		renderTabLayout(LEFT_SIDE);
	}
	
	private void renderTabLayout(int side) {
		
		// Skips the rebuild when the requested side is already on screen, for example when the
		// current tab is tapped again.
		if (currentSide != side) {
		
			// Clearing the previous tab's rows makes child indexes restart at zero, which the
			// last-item check below relies on.
			mInfoContent.removeAllViews();
			
			if (mProductDetail.getFichastecnica().size() >= 1) {
				
				List<ProdutoDetalheResponse.FichaTecnica> fichastecnica = mProductDetail.getFichastecnica();
				ProdutoDetalheResponse.FichaTecnica fichaTecnica = fichastecnica.get(side);
				
				for (ProdutoDetalheResponse.ItemFichaTecnica item : fichaTecnica.getItens()) {
					LinearLayout itemContainer = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.product_detail_characteristics_item_cell, null);
					
					AppTextView titleTextView = (AppTextView) itemContainer.findViewById(R.id.info_fragment_item_title);
					AppTextView textTextView = (AppTextView) itemContainer.findViewById(R.id.info_fragment_item_text);
					
					titleTextView.setText(item.getNome());
					textTextView.setText(item.getTexto());
					
					mInfoContent.addView(itemContainer);
					
					// Give the last item a bottom margin
					if (mInfoContent.indexOfChild(itemContainer) == (fichaTecnica.getItens().size() - 1)) {
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemContainer.getLayoutParams();
						params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.app_content_padding);
					}
				}
				
				mInfoContainer.scrollTo(0, 0); // Go back to the top
				
			}
			else {
				// With no sheets at all, a single row shows the no-content message in its title
				// and hides its text view.
				LinearLayout itemContainer = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.product_detail_characteristics_item_cell, null);
				
				AppTextView titleTextView = (AppTextView) itemContainer.findViewById(R.id.info_fragment_item_title);
				AppTextView textTextView = (AppTextView) itemContainer.findViewById(R.id.info_fragment_item_text);
				
				textTextView.setVisibility(View.GONE);
				
				titleTextView.setText(getResources().getString(R.string.info_fragment_no_content));
				
				mInfoContent.addView(itemContainer);
			}
			
			currentSide = side;
		}
	}
	
	// Inner Callbacks

	@Override
	protected void switchedTab() {
		// mIsOnLeft is inherited state; true maps to the first sheet and false to the second.
		renderTabLayout(mIsOnLeft ? LEFT_SIDE : RIGHT_SIDE);
	}
	
}
