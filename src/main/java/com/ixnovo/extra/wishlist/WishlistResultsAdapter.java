/*
 * Backs a paged wishlist list view: it holds the accumulated wishlist items and a map of prices by
 * SKU, and binds each item into a cell showing title, prices, image, rating and add/remove
 * buttons. The fragment fetches pages through onNextPageRequested and pushes results back through
 * updatewishListResponse; prices arrive separately through updatePrecosResponse, and each update
 * triggers a redraw. Taps on a cell's add or delete area are forwarded to the
 * WhishlistCellClickListener given to the constructor.
 */
package com.ixnovo.extra.wishlist;

import android.content.res.Resources;
import android.graphics.Paint;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import br.com.zenravio.models.providers.response.PrecoResponse;
import br.com.zenravio.models.providers.response.WishlistResponse;
import br.com.zenravio.models.providers.response.WishlistResponse.ListaDeDesejoProduto;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AmazingAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WishlistResultsAdapter extends AmazingAdapter {
	public final static String LOG_TAG = "SearchList";
	private WishlistFragment mFragment;
	private ImageLoader imgLoader;
	private Map<String, PrecoResponse> precosResponse;
	private WishlistResponse wishListResponse;
	private boolean mGalleryMode;
	private WhishlistCellClickListener mCallback;
	private PrecoResponse mPrecoReponse;

	public WishlistResultsAdapter(WishlistFragment fragment, WhishlistCellClickListener mCallback) {
		mFragment = fragment;
		precosResponse = new HashMap<String, PrecoResponse>();
		imgLoader = ImageLoader.getInstance();
		this.mCallback = mCallback;
	}
	
	/**
	 * Returns to the first page and drops both items and prices, so the next response is treated
	 * as a fresh first page.
	 */
	public void resetData() {
		page = 1;
		wishListResponse = null;
		precosResponse = new HashMap<String, PrecoResponse>();
		notifyDataSetChanged();
	}
	
	public int totalResultados() {
		return wishListResponse == null ? 0 : wishListResponse.getTotal();
	}
	
	/**
	 * The first response is kept as is; later pages are appended to its item list, so the stored
	 * total comes from the first response.
	 */
	public void updatewishListResponse(WishlistResponse response) {
		if (wishListResponse == null) {
			
			wishListResponse = response;			
		} else {
			
			List<ListaDeDesejoProduto> valores = wishListResponse.getValores();
			valores.addAll(response.getValores());
			wishListResponse.setValores(valores);
		}
		// More pages are announced while fewer items are loaded than the total, e.g. 20 loaded of
		// 45 asks for more, 45 of 45 stops paging.
		if (wishListResponse.getValores().size() < wishListResponse.getTotal()) {
			notifyMayHaveMorePages();
		} else {
			notifyNoMorePages();
		}
		notifyDataSetChanged();
	}
	
	public void updatePrecosResponse(PrecoResponse[] response) {
		for (PrecoResponse preco : response) {
			// Prices are keyed by the SKU formatted as a decimal integer string, replacing any
			// earlier price for the same key.
			precosResponse.put(String.format("%d", Integer.valueOf(preco.getSku())), preco);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return wishListResponse == null ? 0 : wishListResponse.getValores().size();
	}

	@Override
	public Object getItem(int position) {
		return wishListResponse == null ? null : wishListResponse.getValores().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public boolean getGalleryMode() {
		return mGalleryMode;
	}
	
	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		// With no data getCount is 0, so this early return covers the empty list.
		if (wishListResponse == null)
			return null;
		
		ListaDeDesejoProduto produto = (ListaDeDesejoProduto) getItem(position);
		convertView = listCell(produto, convertView, parent);
		
		return convertView;
	}

	@Override
	protected void onNextPageRequested(int page) {
		// The inherited page counter only advances when the fragment reports it actually issued
		// the request for that page.
		if (mFragment.performRequest(page)) {
			nextPage();
		}
	}

	/**
	 * The wishlist has no sections: headers bind nothing, every position maps to section 0 and no
	 * section array is returned.
	 */
	@Override
	protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {

	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {

	}

	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	
	private View listCell(final ListaDeDesejoProduto produto, View convertView, ViewGroup parent) {

		
		// A recycled view is reused only if it holds the item image, i.e. it is a wishlist cell;
		// anything else is replaced by a freshly inflated cell.
		if (convertView != null && convertView.findViewById(R.id.item_image) != null) {
			//use found view
		} else {
			convertView = mFragment.getActivity().getLayoutInflater()
					.inflate(R.layout.wishlist_list_cell, parent, false);
		}

		// Set title
		TextView tituloTextView = (TextView) convertView.findViewById(R.id.item_titulo);
		tituloTextView.setText(produto.getTitulo());
		
		TextView precoDeTextView = (TextView) convertView.findViewById(R.id.item_preco_de);
		TextView precoPorTextView = (TextView) convertView.findViewById(R.id.item_preco_por);
		TextView precoParcelasTextView = (TextView) convertView.findViewById(R.id.item_preco_parcelas);
		
		LinearLayout mWishlistAddLayout = (LinearLayout) convertView.findViewById(R.id.whishlist_fragment_add_container);
		
		// Recycled cells may still carry strike-through or hidden views from a previous item, so
		// the defaults are restored before the price branch changes them.
		precoDeTextView.setPaintFlags(precoDeTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		precoDeTextView.setVisibility(View.VISIBLE);
		precoPorTextView.setVisibility(View.VISIBLE);
		precoParcelasTextView.setVisibility(View.VISIBLE);
		mWishlistAddLayout.setVisibility(View.VISIBLE);
		
		Resources res = mFragment.getResources(); 
		
		// Three states: price known and available, price known but unavailable (hides installments
		// and the add button), or no price loaded yet (shows only a check-price message).
		if (precosResponse != null && precosResponse.containsKey(produto.getSku())) {
			mPrecoReponse = precosResponse.get(produto.getSku());
			if (mPrecoReponse.isDisponivel()) {
				String precoDe = mPrecoReponse.getPrecode();
				String precoPor = mPrecoReponse.getPrecopor();
				
				precoPorTextView.setTextColor(res.getColor(R.color.color_busca_list_cell_preco_por));
				precoPorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.search_list_cell_preco_por));
				// Equal old and new prices mean no markdown, so the struck-through old price is
				// hidden rather than repeating the same value.
				if (precoDe.equals(precoPor)) {
					precoDeTextView.setText("");
					precoDeTextView.setVisibility(View.GONE);
				} else {
					precoDeTextView.setText(precoDe);
					precoDeTextView.setPaintFlags(precoDeTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}

				precoPorTextView.setText(precoPor);

				// The installment text is prefixed with "ou " before the plan returned by the
				// price response.
				String parcelas = String.format("ou %s", mPrecoReponse.getParcelamento());
				precoParcelasTextView.setText(parcelas);
				
			} else {
				precoDeTextView.setText(res.getString(R.string.search_result_unavailable));
				precoPorTextView.setText(res.getString(R.string.search_result_unavailable_warn));
				precoPorTextView.setTextColor(res.getColor(R.color.color_busca_list_cell_unavailable_warn));
				precoPorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.search_list_cell_unavailable_warn));
				precoParcelasTextView.setVisibility(View.GONE);
				mWishlistAddLayout.setVisibility(View.GONE);
			}
		} else {
			precoDeTextView.setText(res.getString(R.string.search_result_check_price));
			precoPorTextView.setVisibility(View.GONE);
			precoParcelasTextView.setVisibility(View.GONE);
		}
		
		mWishlistAddLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				Log.d("WishlistResultsAdapter", "Preco Response: " + (mPrecoReponse == null ? null : mPrecoReponse.getSku()));
				// The price is looked up again by this row's SKU at tap time, so the listener gets
				// null if no price for that SKU has arrived.
				mCallback.onAddClick(precosResponse.get(produto.getSku()));
			}
		});
		
		
		ImageView imageView = (ImageView) convertView.findViewById(R.id.item_image);
		String imgUrl = produto.getimagemurl();
		// The placeholder is set first so a recycled view never keeps the previous item's picture
		// while loading or when the URL is empty.
		imageView.setImageResource(R.drawable.img_placeholder);
		if (imgUrl != null && !imgUrl.equals("")) {
			imgLoader.displayImage(imgUrl, imageView);
		}

		RatingBar rating = (RatingBar) convertView.findViewById(R.id.item_rating);
		// A missing review shows no stars; Float.parseFloat throws if the review is not a number.
		String review = produto.getReview();
		rating.setRating(review == null || review.length() == 0 ? 0f : Float.parseFloat(review));
		
		
		// Held in a final local so the delete listener reports the SKU of the item bound here, not
		// whatever item the view shows later.
		final String mSku = produto.getSku();
		LinearLayout mWishlistRemoveLayout = (LinearLayout) convertView.findViewById(R.id.whishlist_fragment_delete_container);
		mWishlistRemoveLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				mCallback.onDeleteClick(mSku);
			}
		});
		
		View promovidoView = convertView.findViewById(R.id.item_promovido);
		// The promoted marker in the shared cell layout is always hidden for wishlist rows.
		promovidoView.setVisibility(View.GONE);

		return convertView;
	}
	
	/**
	 * Callbacks for a cell's delete area, given the item's SKU, and its add area, given the item's
	 * price response.
	 */
	public interface WhishlistCellClickListener {
		public void onDeleteClick(final String sku);
		public void onAddClick(final PrecoResponse precoResponse);
	}
}
