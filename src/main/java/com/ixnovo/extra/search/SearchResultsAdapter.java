/*
 * Feeds a paged search result list, drawing each product either as a text row or as a gallery cell
 * with an image carousel. Data arrives through three separate calls: updateBuscaResponse adds
 * pages of products, while updatePrecosResponse and updateAvaliacoesResponse fill maps of prices
 * and ratings keyed by product id text. Each update calls notifyDataSetChanged, so visible cells
 * rebind and pick up whatever has arrived so far. Paging runs through onNextPageRequested, which
 * asks the fragment for a page, and updateBuscaResponse, which compares the loaded count with the
 * total to tell the base adapter whether more pages remain. resetData returns all of this state to
 * empty before a new search.
 */
package com.ixnovo.extra.search;

import android.content.res.Resources;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import br.com.zenravio.models.providers.response.BuscaAvaliacoesResponse;
import br.com.zenravio.models.providers.response.BuscaAvaliacoesResponse.BuscaAvaliacao;
import br.com.zenravio.models.providers.response.BuscaResponse;
import br.com.zenravio.models.providers.response.BuscaResponse.ProdutoDetalheBusca;
import br.com.zenravio.models.providers.response.PrecoResponse;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AmazingAdapter;
import com.ixnovo.extra.components.ScreenSlidePagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class SearchResultsAdapter extends AmazingAdapter {

	public static final String LOG_TAG = "SearchList";

	/**
	 * Null until the first page arrives, and while null getCount returns 0 and getAmazingView
	 * returns null; later pages are appended to its product list.
	 */
	private BuscaResponse buscaResponse;
	/**
	 * Keyed by the product id written as decimal text; a later price for the same id replaces the
	 * earlier one.
	 */
	private Map<String, PrecoResponse> precosResponse;
	private Map<String, BuscaAvaliacoesResponse.BuscaAvaliacao> avaliacoesResponse;
	private ImageLoader imgLoader;
	/**
	 * Chooses between galleryCell and listCell in getAmazingView.
	 */
	private boolean mGalleryMode;
	private Random rng;

	/**
	 * Read only for products with no price entry, to choose which of two price prompts the
	 * from-price field shows.
	 */
	public boolean mIsPricesFetched = false;

	/**
	 * Holds the pager adapter of the most recently bound gallery cell; each gallery bind with
	 * images replaces it.
	 */
	private PagerAdapter mPagerAdapter;

	private SearchFragment mFragment;

	public SearchResultsAdapter(SearchFragment fragment) {
		super();

		mFragment = fragment;
		precosResponse = new HashMap<>();
		avaliacoesResponse = new HashMap<>();
		imgLoader = ImageLoader.getInstance();
		rng = new Random();
	}
	
	/**
	 * The page counter goes back to 1 so paging restarts, and the maps are replaced with new
	 * instances rather than cleared.
	 */
	public void resetData() {
		this.page = 1;
		this.buscaResponse = null;
		this.precosResponse = new HashMap<>();
		this.avaliacoesResponse = new HashMap<>();
		this.notifyDataSetChanged();
	}

	/**
	 * Returns an empty list instead of null so callers can iterate without a check.
	 */
	public List<BuscaResponse.Filtro> filtrosPossiveis() {
		if (this.buscaResponse == null || this.buscaResponse.getFiltros() == null)
			return new ArrayList<>();
		
		return this.buscaResponse.getFiltros();
	}
	
	public int totalResultados() {
		if (buscaResponse == null)
			return 0;
		
		return buscaResponse.getTotal();
	}

	/**
	 * The first response becomes the base and sets the fragment title, preferring the merchant
	 * name over the collection name; if both are null or empty the title is left alone. Later
	 * responses only add their products, so total and filters keep the first response's values.
	 */
	public void updateBuscaResponse(BuscaResponse response) {
		if (this.buscaResponse == null) {
			this.buscaResponse = response;
			String lojista = this.buscaResponse.getNomeLojista();
			String colecao = this.buscaResponse.getNomeColecao();

			if (lojista != null && !lojista.isEmpty()) {
				mFragment.setTitulo(lojista);
			} else if (colecao != null && !colecao.isEmpty()) {
				mFragment.setTitulo(colecao);
			}

		} else {
			List<ProdutoDetalheBusca> produtos = this.buscaResponse.getProdutos();
			produtos.addAll(response.getProdutos());
			this.buscaResponse.setProdutos(produtos);
		}

		// Example: with total 45, two pages of 20 give 40 < 45 and more pages are signalled; a
		// third page of 5 brings the count to 45 and paging stops.
		if (this.buscaResponse.getProdutos().size() < this.buscaResponse.getTotal())
			notifyMayHaveMorePages();
		else
			notifyNoMorePages();

		this.notifyDataSetChanged();
	}

	public void updatePrecosResponse(PrecoResponse[] response) {
		for (PrecoResponse preco : response) {
			// The key is the id formatted as decimal text, e.g. id 123 gives "123".
			precosResponse.put(String.format("%d", preco.getProdutoid()), preco);
		}

		this.notifyDataSetChanged();
	}

	public void updateAvaliacoesResponse(BuscaAvaliacoesResponse response) {
		for (BuscaAvaliacao avaliacao : response.getAvaliacoes()) {
			// The key is the id's string form, matching the text keys of the price map.
			avaliacoesResponse.put(String.format("%s", avaliacao.getProdutoId()), avaliacao);
		}

		this.notifyDataSetChanged();
	}

	/**
	 * Rebinding every visible row makes them switch layout at once.
	 */
	public void viewModeChanged(boolean toGalleryMode) {
		Log.v(LOG_TAG, String.format("gallery ? %s", String.valueOf(toGalleryMode)));
		mGalleryMode = toGalleryMode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (this.buscaResponse == null)
			return 0;
		
		return this.buscaResponse.getProdutos().size();
	}

	@Override
	public Object getItem(int position) {
		if (this.buscaResponse == null)
			return null;

		return this.buscaResponse.getProdutos().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after resetData.
		return position;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// Not used
	}

	@Override
	protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
		// Not used
	}

	@Override
	public int getPositionForSection(int section) {
		// Not used
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Not used
		return 0;
	}

	@Override
	public Object[] getSections() {
		// Not used
		return null;
	}

	public boolean getGalleryMode() {
		return mGalleryMode;
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		if (this.buscaResponse == null)
			return null;

		ProdutoDetalheBusca produto = (ProdutoDetalheBusca) getItem(position);

		// A recycled convertView may come from the other mode; each cell method checks for a view
		// only its own layout has and inflates a fresh cell if that view is missing.
		convertView = mGalleryMode ? galleryCell(position, produto, convertView, parent) : listCell(produto,
			convertView, parent);

		return convertView;
	}

	@Override
	protected void onNextPageRequested(int page) {
		// The page counter advances only when the fragment accepts the request; if performRequest
		// returns false the same page can be requested again.
		if (mFragment.performRequest(page))
			nextPage();
	}

	@SuppressWarnings("deprecation")
	private View listCell(ProdutoDetalheBusca produto, View convertView, ViewGroup parent) {
		// item_image marks a list cell, so a recycled gallery cell fails this check and a new list
		// cell is inflated.
		if (convertView == null || convertView.findViewById(R.id.item_image) == null) {
			convertView = this.mFragment.getActivity().getLayoutInflater()
				.inflate(R.layout.search_list_cell, parent, false);
		}

		TextView tituloTextView = (TextView) convertView
			.findViewById(R.id.item_titulo);
		tituloTextView.setText(produto.getTitulo());

		TextView precoDeTextView = (TextView) convertView
			.findViewById(R.id.item_preco_de);
		TextView precoPorTextView = (TextView) convertView
			.findViewById(R.id.item_preco_por);
		TextView precoParcelasTextView = (TextView) convertView
			.findViewById(R.id.item_preco_parcelas);


		// Strike-through and visibility are reset first because a recycled cell keeps whatever the
		// previous product set.
		precoDeTextView.setPaintFlags(precoDeTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		precoDeTextView.setVisibility(View.VISIBLE);
		precoPorTextView.setVisibility(View.VISIBLE);
		precoParcelasTextView.setVisibility(View.VISIBLE);

		Resources res = mFragment.getResources();

		// The lookup uses the product's id directly against the map's text keys.
		if (precosResponse != null && precosResponse.containsKey(produto.getProdutoid())) {
			// Tem a resposta do preço

			PrecoResponse preco = precosResponse.get(produto.getProdutoid());

			if (preco.isDisponivel()) {
				String precoDe = preco.getPrecode();
				String precoPor = preco.getPrecopor();

				precoPorTextView.setTextColor(res.getColor(R.color.color_busca_list_cell_preco_por));
				precoPorTextView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					res.getDimension(R.dimen.search_list_cell_preco_por));

				// Equal from and for prices hide the from field; different ones show it with
				// strike-through, e.g. from "R$ 100" struck through above for "R$ 80".
				if (precoDe.equals(precoPor)) {
					precoDeTextView.setText("");
					precoDeTextView.setVisibility(View.GONE);
				} else {
					precoDeTextView.setText(precoDe);
					precoDeTextView.setPaintFlags(precoDeTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}

				precoPorTextView.setText(precoPor);

				// The installment text is shown after an "ou " prefix.
				String parcelas = String.format("ou %s", preco.getParcelamento());
				precoParcelasTextView.setText(parcelas);

			} else {
				// For an unavailable product the from field holds the unavailable text, the for
				// field holds a warning in its own color and size, and installments are hidden.
				precoDeTextView.setText(res.getString(R.string.search_result_unavailable));
				precoPorTextView.setText(res.getString(R.string.search_result_unavailable_warn));
				precoPorTextView.setTextColor(res.getColor(R.color.color_busca_list_cell_unavailable_warn));
				precoPorTextView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					res.getDimension(R.dimen.search_list_cell_unavailable_warn));

				precoParcelasTextView.setVisibility(View.GONE);

			}

		} else {
			// Não tem a resposta do preço.

			precoDeTextView.setText(mIsPricesFetched ? res.getString(R.string.search_result_see_price) : res.getString(R.string.search_result_check_price) );

			// With no price entry only the from field stays visible, showing one of the two
			// prompts chosen by mIsPricesFetched.
			precoPorTextView.setVisibility(View.GONE);
			precoParcelasTextView.setVisibility(View.GONE);

		}

		ImageView imageView = (ImageView) convertView.findViewById(R.id.item_image);
		String imgUrl = produto.getImagemurl();
		// The placeholder is set first so a recycled view never shows the previous product's
		// picture while loading or when the URL is empty.
		imageView.setImageResource(R.drawable.img_placeholder);

		if (imgUrl != null && !imgUrl.equals(""))
			imgLoader.displayImage(imgUrl, imageView);

		RatingBar rating = (RatingBar) convertView.findViewById(R.id.item_rating);
		// Reset to 0 so a product with no rating entry shows an empty bar.
		rating.setRating(0);
		if (avaliacoesResponse != null && avaliacoesResponse.containsKey(produto.getProdutoid())) {

			BuscaAvaliacao avaliacao = avaliacoesResponse.get(produto.getProdutoid());
			rating.setRating(avaliacao.getMedia());
			// The promotion flag is ORed into the product itself, so once set by a rating it stays
			// set on later binds.
			produto.setEstapromovido( produto.isEstapromovido() || avaliacao.isPromovido() );
		}

		View promovidoView = convertView.findViewById(R.id.item_promovido);
		promovidoView.setVisibility( produto.isEstapromovido() ? View.VISIBLE : View.GONE );

		return convertView;
	}

	@SuppressWarnings("deprecation")
	private View galleryCell(int position, ProdutoDetalheBusca produto, View convertView, ViewGroup parent) {
		boolean teste = false;
		// item_galeria marks a gallery cell, so a recycled list cell is replaced by a freshly
		// inflated gallery cell.
		if (convertView == null || convertView.findViewById(R.id.item_galeria) == null) {
			convertView = this.mFragment.getActivity().getLayoutInflater()
				.inflate(R.layout.search_gallery_cell, parent, false);
		}

		DisplayMetrics metrics = new DisplayMetrics();
		// The screen width is needed for the page margin below.
		mFragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		ViewPager carousel = (ViewPager) convertView.findViewById(R.id.item_galeria);
		// Each carousel gets an id from its row position, offset by one so row 0 gets id 1 rather
		// than 0.
		carousel.setId(position + 1);
		// A negative margin of 30% of the width overlaps pages, e.g. 1080 px wide gives a margin
		// of -324 px, so neighbouring images show at the sides.
		carousel.setPageMargin((int) (-metrics.widthPixels * 0.3));
		// Keeps two pages on each side of the current one alive.
		carousel.setOffscreenPageLimit(2);

		CirclePageIndicator mIndicator = (CirclePageIndicator) convertView
			.findViewById(R.id.page_indicator);

		// teste, com imagens aleatórias de pokemons
		if (teste) {
			String url = "http://www.serebii.net/xy/pokemon/%s.png";
			List<String> t = new ArrayList<String>();

			for (int i = 0; i <= rng.nextInt(7); i++) {
				int poke = rng.nextInt(718);
				String pokeS = String.valueOf(poke);
				// Zero-pads the number to three digits, e.g. 25 becomes "025".
				while (pokeS.length() < 3)
					pokeS = "0".concat(pokeS);
				t.add(String.format(url, pokeS));
			}

			produto.setImagens(t);
			produto.setEstapromovido(rng.nextBoolean());
		}

		if (produto.getImagens() != null && produto.getImagens().size() > 0) {
			// A new pager adapter is built on every bind from a copy of the image list, with
			// fullscreen turned off.
			mPagerAdapter = new ScreenSlidePagerAdapter(mFragment.getFragmentManager(),
				new ArrayList<String>(produto.getImagens()), false, produto.getProdutoid());
			carousel.setAdapter(mPagerAdapter);

			((ScreenSlidePagerAdapter) mPagerAdapter).mAllowFullscreen = false;

			mIndicator.setFillColor(mFragment.getActivity().getResources()
				.getColor(R.color.COLOR_SWATCH_RED));
			mIndicator.setViewPager(carousel);
			mIndicator.setVisibility(View.VISIBLE);

			// A single image needs no page dots, so the indicator is hidden again.
			if (produto.getImagens().size() == 1) {
				mIndicator.setVisibility(View.GONE);
			}

		} else {
			mIndicator.setVisibility(View.GONE);
			// A recycled cell would keep the previous product's images.
			carousel.setAdapter(null);

		}

		TextView tituloTextView = (TextView) convertView
			.findViewById(R.id.item_titulo);
		tituloTextView.setText(produto.getTitulo());

		TextView precoDeTextView = (TextView) convertView
			.findViewById(R.id.item_preco_de);
		TextView precoPorTextView = (TextView) convertView
			.findViewById(R.id.item_preco_por);
		TextView precoParcelasTextView = (TextView) convertView
			.findViewById(R.id.item_preco_parcelas);


		// The same reset as in listCell, since recycled gallery cells also keep the previous
		// product's text state.
		precoDeTextView.setPaintFlags(precoDeTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		precoDeTextView.setVisibility(View.VISIBLE);
		precoPorTextView.setVisibility(View.VISIBLE);
		precoParcelasTextView.setVisibility(View.VISIBLE);

		Resources res = mFragment.getResources();

		// Prices are drawn exactly as in listCell: equal prices hide the from field, unavailable
		// products show the warning, and missing entries show a prompt.
		if (precosResponse != null && precosResponse.containsKey(produto.getProdutoid())) {
			// Tem a resposta do preço

			PrecoResponse preco = precosResponse.get(produto.getProdutoid());

			if (preco.isDisponivel()) {
				String precoDe = preco.getPrecode();
				String precoPor = preco.getPrecopor();

				precoPorTextView.setTextColor(res.getColor(R.color.color_busca_list_cell_preco_por));
				precoPorTextView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					res.getDimension(R.dimen.search_list_cell_preco_por));

				if (precoDe.equals(precoPor)) {
					precoDeTextView.setText("");
					precoDeTextView.setVisibility(View.GONE);
				} else {
					precoDeTextView.setText(precoDe);
					precoDeTextView.setPaintFlags(precoDeTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}

				precoPorTextView.setText(precoPor);

				String parcelas = String.format("ou %s", preco.getParcelamento());
				precoParcelasTextView.setText(parcelas);

			} else {
				precoDeTextView.setText(res.getString(R.string.search_result_unavailable));
				precoPorTextView.setText(res.getString(R.string.search_result_unavailable_warn));
				precoPorTextView.setTextColor(res.getColor(R.color.color_busca_list_cell_unavailable_warn));
				precoPorTextView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					res.getDimension(R.dimen.search_list_cell_unavailable_warn));

				precoParcelasTextView.setVisibility(View.GONE);

			}

		} else {
			// Não tem a resposta do preço.

			precoDeTextView.setText(mIsPricesFetched ? res.getString(R.string.search_result_see_price) : res.getString(R.string.search_result_check_price) );
			// Without a price entry the for and installment fields stay hidden.
			precoPorTextView.setVisibility(View.GONE);
			precoParcelasTextView.setVisibility(View.GONE);

		}

		RatingBar rating = (RatingBar) convertView.findViewById(R.id.item_rating);
		rating.setRating(0);
		// Rating and promotion follow listCell, including ORing the rating's promotion flag into
		// the product.
		if (avaliacoesResponse != null && avaliacoesResponse.containsKey(produto.getProdutoid())) {
			
			BuscaAvaliacao avaliacao = avaliacoesResponse.get(produto.getProdutoid());
			rating.setRating(avaliacao.getMedia());
			produto.setEstapromovido( produto.isEstapromovido() || avaliacao.isPromovido() );
		}

		View promovidoView = convertView.findViewById(R.id.item_promovido);
		promovidoView.setVisibility( produto.isEstapromovido() ? View.VISIBLE : View.GONE );
		
		return convertView;
	}

}
