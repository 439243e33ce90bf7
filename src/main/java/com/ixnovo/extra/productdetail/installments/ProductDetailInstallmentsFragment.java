/*
 * Lists a product's installment plans in an info screen whose two tabs each show one type of
 * payment option. setupProductDetailAndPrice must be called before the view is created, because
 * onCreateView reads both responses to set the header, decide whether tabs are shown and draw the
 * left side. renderTabLayout finds the payment option for the requested side by its type string
 * and adds one row per installment. On the left side it also appends a disclaimer below the rows.
 * currentSide prevents redrawing the side already on screen.
 */
package com.ixnovo.extra.productdetail.installments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import br.com.zenravio.models.providers.response.PrecoResponse;
import br.com.zenravio.models.providers.response.ProdutoDetalheResponse;

import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.InfoFragment;

import java.util.List;

public class ProductDetailInstallmentsFragment extends InfoFragment {
	
	private static final int LEFT_SIDE = 0;
	private static final int RIGHT_SIDE = 1;
	
	private ProdutoDetalheResponse mProductDetail;
	private PrecoResponse mPrecoDetail;
	/**
	 * -1 matches neither side, so the first renderTabLayout call always draws.
	 */
	private int currentSide = -1;
	
	// Public Methods
	
	public void setupProductDetailAndPrice(ProdutoDetalheResponse productDetail, PrecoResponse precoDetail) {
		mProductDetail = productDetail;
		mPrecoDetail = precoDetail;
	}
	
	// Override Methods
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View v = super.onCreateView(inflater, container, savedInstanceState);

	    ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
	    actionBar.setTitle(R.string.product_detail_installments_title);
	    actionBar.setSubtitle(null);
	    
	    MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);
	    
	    setAndConfigureLayout(inflater);
	    
	    return v;
	}
	
	// Private Methods
	
	private void setAndConfigureLayout(LayoutInflater inflater) {
		setInfoHeaderTitleAndImageSrc(mProductDetail.getNome(), mProductDetail.getImagemUrl());
		
		// Tabs are shown only when there is more than one payment type.
		if (mPrecoDetail.getOpcoespagamento().size() <= 1) {
			allowTabs(false);
		}
		else {
			super.setLeftTabTitle(getResources().getString(R.string.product_detail_installments_tab_left_title));
			super.setRightTabTitle(getResources().getString(R.string.product_detail_installments_tab_right_title));
		}
		
		// Points the inherited content field at the first child of the scroll container before any
		// rows are added; renderTabLayout adds every row to this layout.
		mInfoContent = (LinearLayout) mInfoContainer.getChildAt(0);
		
		renderTabLayout(LEFT_SIDE);
	}
	
	private void renderTabLayout(int side) {

		// Rebuilds only when the side changes, so tapping the tab already shown does nothing.
		if (currentSide != side) {
			
			// Clearing old rows makes child indexes restart at zero, which the last-item check
			// below depends on.
			mInfoContent.removeAllViews();
			
			if (mPrecoDetail.getOpcoespagamento().size() >= 1) {
				
				List<PrecoResponse.OpcaoPagamento> opcoes = mPrecoDetail.getOpcoespagamento();
				PrecoResponse.OpcaoPagamento opcao = null;
				// Linear search for the option whose type matches the side: "Outros" for the left
				// tab and "Extra" for the right. The loop stops at the first match. When nothing
				// matches, opcao is left holding the last option in the list, and that option's
				// rows are shown.
				for(int i = 0; i < opcoes.size(); i++) {
					opcao = opcoes.get(i);
					String cmp = side == LEFT_SIDE?"Outros":"Extra";
					if(opcao.getTipo().equals(cmp))
						break;
				}
				
				for (PrecoResponse.ItemOpcaoPagamento item : opcao.getOpcoes()) {
					LinearLayout itemContainer = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.product_detail_installments_item_cell, null);
					
					AppTextView titleTextView = (AppTextView) itemContainer.findViewById(R.id.info_fragment_item_title);
					AppTextView textTextView = (AppTextView) itemContainer.findViewById(R.id.info_fragment_item_text);
					
					titleTextView.setText(item.getOpcao());
					textTextView.setText(item.getPreco());
					
					mInfoContent.addView(itemContainer);
					
					// Give the last item a bottom margin
					if (mInfoContent.indexOfChild(itemContainer) == (opcao.getOpcoes().size() - 1)) {
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemContainer.getLayoutParams();
						params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.app_content_padding);
					}
				}
				
				mInfoContainer.scrollTo(0, 0); // Go back to the top
				
			}
			else {
				// With no payment options, a single row carries the no-content message and its
				// text view is hidden.
				LinearLayout itemContainer = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.product_detail_installments_item_cell, null);
				
				AppTextView titleTextView = (AppTextView) itemContainer.findViewById(R.id.info_fragment_item_title);
				AppTextView textTextView = (AppTextView) itemContainer.findViewById(R.id.info_fragment_item_text);
				
				textTextView.setVisibility(View.GONE);
				
				titleTextView.setText(getResources().getString(R.string.info_fragment_no_content));
				
				mInfoContent.addView(itemContainer);
			}
			
			// The disclaimer is added after whichever content was drawn, including the no-content
			// row. It is always the last child on the left tab and never appears on the right tab.
			if (side == LEFT_SIDE) {
				LinearLayout itemContainer = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.product_detail_installments_disclaimer, null);
				
				mInfoContent.addView(itemContainer);
				mInfoContainer.scrollTo(0, 0); // Go back to the top
			}
			
			currentSide = side;
		}
	}
	
	// Inner Callbacks

	@Override
	protected void switchedTab() {
		// mIsOnLeft is inherited; true selects the "Outros" option and false the "Extra" option.
		renderTabLayout(mIsOnLeft ? LEFT_SIDE : RIGHT_SIDE);
	}
	
}
