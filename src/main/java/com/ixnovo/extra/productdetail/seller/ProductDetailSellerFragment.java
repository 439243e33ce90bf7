/*
 * Fragment that lists the sellers offering a product with their price and rating, lets the user
 * add the product to the cart through a chosen seller, and fills each seller's cell with freight
 * once a CEP is known. setupProductDetailAndPrice must run before the view is created, because
 * onCreateView reads the product and price data right away. Seller details come from one request
 * per seller taken from the price data, and each answer appends a cell. After that the CEP is
 * resolved and a single freight request covers all sellers, whose answers are matched to cells by
 * seller id. Adding to the cart goes through AddToCartHelper, optionally after a warranty screen
 * whose result returns to onActivityResult with request code 4.
 */
package com.ixnovo.extra.productdetail.seller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Toast;

import br.com.zenravio.models.providers.EnderecoProvider;
import br.com.zenravio.models.providers.FreteProvider;
import br.com.zenravio.models.providers.LojistaProvider;
import br.com.zenravio.models.providers.request.EnderecoPorCepRequest;
import br.com.zenravio.models.providers.request.FretesRequest;
import br.com.zenravio.models.providers.request.LojistaDetalheRequest;
import br.com.zenravio.models.providers.response.EnderecoPorCepResponse;
import br.com.zenravio.models.providers.response.FreteResponse;
import br.com.zenravio.models.providers.response.LojistaDetalheResponse;
import br.com.zenravio.models.providers.response.LojistaDetalheResponse.LojistaDetalhe;
import br.com.zenravio.models.providers.response.PrecoResponse;
import br.com.zenravio.models.providers.response.PrecoResponse.Lojista;
import br.com.zenravio.models.providers.response.ProdutoDetalheResponse;
import br.com.zenravio.models.providers.response.ProdutoDetalheResponse.Garantia;
import br.com.zenravio.models.providers.response.ProdutoDetalheResponse.ProdutoSku;
import br.com.zenravio.models.services.SecurityService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler.ResourceParserHandler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.cart.ExtendedWarrantyActivity;
import com.ixnovo.extra.components.AppButton;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.CepDialog;
import com.ixnovo.extra.components.CepDialog.CepDialogListener;
import com.ixnovo.extra.components.DataFetchingFragment;
import com.ixnovo.extra.components.InfoHeaderView;
import com.ixnovo.extra.components.PlaceholderView;
import com.ixnovo.extra.components.PlaceholderView.PlaceholderState;
import com.ixnovo.extra.utils.AddToCartHelper;
import com.ixnovo.extra.utils.AddToCartHelper.AddToCartHelperListener;
import com.ixnovo.extra.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailSellerFragment extends DataFetchingFragment
		implements CepDialogListener, Helper.UserCepListener, AddToCartHelperListener {

	private AppButton mCalculateDeliveryTaxButton;
	private InfoHeaderView mInfoHeader;
	private LinearLayout mContainer;
	private LinearLayout mContentContainer;
	private LinearLayout mInfoContainer;
	private LinearLayout mCepSettedContainer;

	private LinearLayout mCepEditImageContainer;
	private AppTextView mCepDescription;
	private AppTextView mCepNumber;

	private ScrollView mInfoScrollView;

	/**
	 * Price data holding the seller list; it decides which sellers are fetched, the price on each
	 * cart button and the ids sent in the freight request.
	 */
	private PrecoResponse mPrecoDetail;
	/**
	 * Freight answers from the latest successful request, replaced on each new one;
	 * getFreteForLojistaId walks it, so it must be set before setCepSettledLayout runs.
	 */
	private FreteResponse[] mFretesDetalhes;
	private ProdutoDetalheResponse mProductDetail;

	/**
	 * Seller details in arrival order. A seller's index here equals its cell's child index in
	 * mInfoContainer, because both are appended together. The list outlives the view, so a rebuilt
	 * view re-renders it without fetching again.
	 */
	private List<LojistaDetalhe> mLojistasDetalhe;
	private PlaceholderView mPlaceholder;
	/**
	 * CEP used for freight. When it comes from onUserCepFetched it carries a dash after the fifth
	 * digit; setCepSettledLayout strips non-digits before the address lookup.
	 */
	private String mCep;
	private String mCepLocalityStr;
	/**
	 * Only when true does addToCart go on to the warranty screen or the cart; otherwise it shows a
	 * toast asking to choose a SKU.
	 */
	private boolean mManuallySelectedSku;
	private String mProductSku;

	/**
	 * Must be called before onCreateView: setAndConfigureInfoHeader dereferences the product,
	 * fetchSellersDetails iterates the price sellers, and addToCart compares against the SKU.
	 */
	public void setupProductDetailAndPrice (
			ProdutoDetalheResponse productDetail,
			PrecoResponse precoDetail,
			String productSku,
			boolean manuallySelected) {

		mProductDetail = productDetail;
		mPrecoDetail = precoDetail;
		mProductSku = productSku;
		mManuallySelectedSku = manuallySelected;
	}

	/**
	 * A CEP set here lets onUserCepFailed still fetch freight when the logged user's CEP cannot be
	 * read.
	 */
	public void setupCep (String cep) {
		mCep = cep;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContainer = (LinearLayout) inflater.inflate(R.layout.product_detail_seller_fragment, null);

		/**
		 * Configurando o Title da Action Bar e desativando o Menu Lateral
		 */
		ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle(R.string.product_detail_seller_options);
		actionBar.setSubtitle(null);
		MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);

		// Order matters: the general layout comes first because showLoading needs the placeholder
		// and content container, and the content comes last because rendering sellers can use the
		// info container, the button and the CEP views.
		setAndConfigureGeneralLayout();
		setAndConfigureInfoHeader();
		setAndConfigureButton();
		setAndConfigureCepSettled();
		setAndConfigureContent();

		return mContainer;
	}

	private void setAndConfigureGeneralLayout() {
		mContentContainer = ((LinearLayout) mContainer.findViewById(R.id.info_content_container));
		mPlaceholder = (PlaceholderView) mContainer.findViewById(R.id.product_detail_seller_placeholder);
		mPlaceholder.prepare();
	}

	/**
	 * Hides the placeholder whatever state it is in, loading or network error.
	 */
	private void showContent() {
		mContentContainer.setVisibility(View.VISIBLE);
		mPlaceholder.setVisibility(View.GONE);
	}

	private void showLoading() {
		mContentContainer.setVisibility(View.GONE);
		mPlaceholder.changeToState(PlaceholderState.LOADING);
	}

	private void showNoConnection() {
		mContentContainer.setVisibility(View.GONE);
		mPlaceholder.changeToState(PlaceholderState.NETWORK_ERROR);
	}

	private void setAndConfigureInfoHeader () {
		mInfoHeader = (InfoHeaderView) mContainer.findViewById(R.id.info_header_component);
		mInfoHeader.setTitle(mProductDetail.getNome());
		mInfoHeader.setImageUrl(mProductDetail.getImagemUrl());
	}

	private void setAndConfigureButton () {
		mCalculateDeliveryTaxButton = (AppButton) mContainer.findViewById(R.id.info_calculate_btn);
		// The dialog's confirm button comes back through onRightButtonClicked, which starts a new
		// freight fetch.
		mCalculateDeliveryTaxButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CepDialog dialog = new CepDialog();
				dialog.setCepDialogListener(ProductDetailSellerFragment.this);
				dialog.show(getActivity().getSupportFragmentManager(), "CepDialogFragment");
			}
		});
	}

	private void setAndConfigureCepSettled () {
		mCepSettedContainer = (LinearLayout) mContainer.findViewById(R.id.cep_container);
		mCepEditImageContainer = (LinearLayout) mCepSettedContainer.findViewById(R.id.product_detail_cep_edit_image);
		mCepDescription = (AppTextView) mCepSettedContainer.findViewById(R.id.product_detail_cep_description_text_view);
		mCepNumber = (AppTextView) mCepSettedContainer.findViewById(R.id.product_detail_cep_number_text);
		
		// The edit icon on the CEP banner opens the same dialog, so the user can switch CEP after
		// freight is shown.
		mCepEditImageContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CepDialog dialog = new CepDialog();
				dialog.setCepDialogListener(ProductDetailSellerFragment.this);
				dialog.show(getActivity().getSupportFragmentManager(), "CepDialogFragment");
			}
		});
	}

	private void setAndConfigureContent() {
		mInfoScrollView = (ScrollView) mContainer.findViewById(R.id.info_content);
		mInfoContainer = (LinearLayout) mInfoScrollView.findViewById(R.id.info_content_list_container);


		// Null only before the first fetch on this fragment instance; when the view is rebuilt,
		// for example after returning from the seller detail screen, the kept list is rendered
		// again with no network calls.
		if (mLojistasDetalhe == null) {
			fetchSellersDetails();
		} else {
			for (LojistaDetalhe lojista : mLojistasDetalhe) {
				renderLayoutForSeller(lojista);
			}
		}
	}

	private void fetchSellersDetails () {

		// The list is reset before the requests so each answer appends to a fresh list; with an
		// empty seller list no request is sent and the placeholder stays in its loading state.
		mLojistasDetalhe = new ArrayList<LojistaDetalhe>();
		showLoading();

		final LojistaProvider provider = new LojistaProvider(getActivity());

		// Answers can arrive in any order, so cells follow arrival order rather than the order of
		// the price list.
		for (Lojista lojista : mPrecoDetail.getLojistas()) {
			LojistaDetalheRequest request = new LojistaDetalheRequest();
			request.setLojistaid(lojista.getLojistaid());

			provider.getLojista(request, new ResourceParserHandler() {
				@Override
				public void onSuccess(Object resource) {
					// An answer that comes after the user left the screen is dropped.
					if (!isAdded()) return;
					LojistaDetalheResponse lojistaResponse = provider.parseLojistaDetalheResponse(resource);
					mLojistasDetalhe.add(lojistaResponse.getLojista());
					renderLayoutForSeller(lojistaResponse.getLojista());
				}

				@Override
				public void onFailure(String errorMessage) {
					if (!isAdded()) return;
					// One failed seller switches the placeholder to the network error state;
					// answers that still succeed keep adding cells and can show the content again.
					showNoConnection();
				}
			});
		}
	}

	/**
	 * Fetches the delivery taxes for the current CEP; on failure shows the 'calculate taxes' button again
	 */
	private void fetchDeliveryTaxes() {
		// All sellers from the price data are sent in one request together with the CEP and the
		// price SKU.
		showLoading();
		final FreteProvider provider = new FreteProvider(getActivity());
		FretesRequest request = new FretesRequest();
		request.setCep(mCep);
		request.setSku(String.valueOf(mPrecoDetail.getSku()));
		request.setLojistasid(getLojistasIds());

		provider.getAll(request, new ResourceParserHandler() {
			@Override
			public void onSuccess(Object resource) {
				if (!isAdded()) return;
				mFretesDetalhes = provider.getFretesResponseParsedObject(resource);
				setCepSettledLayout();
				showContent();
			}

			@Override
			public void onFailure(String errorMessage) {
				if (!isAdded()) return;
				// On failure the CEP banner collapses and the calculate button reopens, so the
				// user can try again with another CEP.
				mCepSettedContainer.startAnimation(Helper.VerticalOpenAnimation(mCepSettedContainer, false));
				mCalculateDeliveryTaxButton.startAnimation(Helper.VerticalOpenAnimation(mCalculateDeliveryTaxButton, true));
				mCalculateDeliveryTaxButton.setVisibility(View.VISIBLE);
				showError(getResources().getString(R.string.frete_error));
				showContent();
			}
		});
	}
	
	private void renderLayoutForSeller(final LojistaDetalhe lojista) {
		final LinearLayout itemContainer = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.product_detail_seller_item_cell, null);

		// Capturing objects on Layout
		final ImageView itemImage = (ImageView) itemContainer.findViewById(R.id.item_image);
		final LinearLayout itemInfoContainer = (LinearLayout) itemContainer.findViewById(R.id.item_info);
		final AppTextView itemTitle = (AppTextView) itemContainer.findViewById(R.id.item_title);
		final RatingBar ratingBar = (RatingBar) itemContainer.findViewById(R.id.item_rating);
		final AppButton addToCartButton = (AppButton) itemContainer.findViewById(R.id.item_btn);

		// Configuring
		DisplayImageOptions options = null;
		final ImageLoader loader = ImageLoader.getInstance();
		loader.displayImage(lojista.getLogopequenourl(), itemImage, options);

		itemTitle.setText(lojista.getNome());
		ratingBar.setRating(lojista.getRating());
		
		itemInfoContainer.setOnClickListener(openSellerDetailFragment(lojista));
		itemImage.setOnClickListener(openSellerDetailFragment(lojista));

		// Null when the seller id is not in the price list.
		String lojistaPreco = getPrecoForLojistaWithId(lojista.getLojistaid());
		addToCartButton.setMainText(lojistaPreco);
		addToCartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addToCart (lojista);
			}
		});
			
		// Adding to view controller
		mInfoContainer.addView(itemContainer);
		
		// Prepare for set cells with cep info
		if (mLojistasDetalhe.indexOf(lojista) == mLojistasDetalhe.size()-1) {

			// Reached only for the last seller in mLojistasDetalhe; during a fetch each new answer
			// is last, so this runs once per answer. CEP sources in order: the logged user's CEP
			// via onUserCepFetched or onUserCepFailed, then the CEP kept in CepDialog.mUserFrete,
			// otherwise the list shows without freight.
			if (SecurityService.getInstance().isLogged())
				Helper.getUserCep(getActivity(), this);
			else if (CepDialog.mUserFrete != null) {
				mCep = CepDialog.mUserFrete;
				fetchDeliveryTaxes();
			} else
				showContent();
		}
	}

	/**
	 * The seller detail screen replaces this fragment with a back stack entry, so Back returns
	 * here and the view is rebuilt from mLojistasDetalhe.
	 */
	private OnClickListener openSellerDetailFragment (final LojistaDetalhe lojista) {

		OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductDetailSellerDetailFragment fragment = new ProductDetailSellerDetailFragment();
				fragment.setupLojista(lojista);
				fragment.setupLojistaId(lojista.getLojistaid());
				
				getActivity().getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content_container, fragment, null)
					.addToBackStack(null)
					.commit();
			}
		};

		return listener;
	}

	private void addToCart (LojistaDetalhe lojista) {

		boolean hasWarranty = false;
		ArrayList<ProdutoDetalheResponse.Garantia> garantias = null;

		// SKU codes are compared as strings, e.g. code 12345 becomes "12345" and matches
		// mProductSku "12345"; mProductSku must be non-null here. The last matching SKU with a
		// non-empty warranty list wins.
		for (ProdutoSku produtoSku : mProductDetail.getSkus()) {
			String selectedSku = this.mProductSku;
			String productSku = Integer.toString(produtoSku.getCodigosku());

			if (selectedSku.equals(productSku) && produtoSku.getGarantias().size() > 0 ) {
				// The cast requires the warranty list to be an ArrayList, which also makes it
				// Serializable for the intent extra.
				garantias = (ArrayList<Garantia>) produtoSku.getGarantias();
				hasWarranty = true;
			}
		}
		if (mManuallySelectedSku) {
			if (hasWarranty) {
				Intent intent = new Intent(getActivity(), ExtendedWarrantyActivity.class);
				intent.putExtra("warranty", garantias);
				intent.putExtra("lojistaId", lojista.getLojistaid());
				// Request code 4 is handled in onActivityResult, which expects "lojistaId" and
				// "selectedService" back in the result extras.
				startActivityForResult(intent, 4);
			}
			else {
				AddToCartHelper cartController = new AddToCartHelper(getActivity(), this);
				// Loading stays on until onCartItemAdded shows the content again.
				showLoading();
				cartController.performAddCarrinho(mProductSku, lojista.getLojistaid());
			}
		} else {
			Toast.makeText(getActivity(), R.string.product_detail_wishlist_esolher_sku, Toast.LENGTH_SHORT).show();
		}
	}

	private void renderCepLayoutForLojistaDetalhe (LojistaDetalhe lojista) {

		FreteResponse freteResponse = getFreteForLojistaId(lojista.getLojistaid());
		// getChildAt returns null when the index is out of range, for example -1 when the seller
		// is not in the list. Such cells are skipped, and so are sellers the freight answer leaves out.
		LinearLayout itemContainer = (LinearLayout) mInfoContainer.getChildAt(mLojistasDetalhe.indexOf(lojista));

		if (itemContainer != null && freteResponse != null) {
			LinearLayout cepContainer = (LinearLayout) itemContainer.findViewById(R.id.item_cep_container);

			// A null error message marks a successful quote; otherwise the error container shows
			// the message.
			if (freteResponse.getMensagemerro() == null) {

				itemContainer.findViewById(R.id.item_cep_frete_erro_container).setVisibility(View.GONE);
				
				final AppTextView valorFrete = (AppTextView) cepContainer.findViewById(R.id.item_cep_delivery_tax_text);
				final AppTextView diasFrete = (AppTextView) cepContainer.findViewById(R.id.item_cep_delivery_date_text);

				int prazo = freteResponse.getPrazofrete();
				// Only a term above one uses the plural label, so terms of 0 and 1 both get the
				// singular.
				if (prazo > 1)
					diasFrete.setText(prazo + " " + getResources().getString(R.string.work_days_plural));
				else
					diasFrete.setText(prazo + " " + getResources().getString(R.string.work_days));

				double money = freteResponse.getValorfrete();
				String string = getResources().getString(R.string.frete_gratis_uppercase);

				// A value of exactly 0 shows the free-shipping label instead of a formatted
				// amount, e.g. 0.0 gives the label and 12.5 gives the formatted price.
				valorFrete.setText(money != 0 ? Helper.formatReais(getResources(), money) : string);
				cepContainer.setVisibility(View.VISIBLE);

			}
			else {

				itemContainer.findViewById(R.id.item_cep_frete_erro_container).setVisibility(View.VISIBLE);

				AppTextView errorText = (AppTextView) itemContainer.findViewById(R.id.item_cep_error_text);
				errorText.setText(freteResponse.getMensagemerro());

			}

		}
	}

	@Override
	public void onRightButtonClicked(CepDialog dialog) {
		// Each confirmed CEP triggers a new fetch whose answers replace the previous freight
		// values.
		mCep = dialog.getCepFormatted();
		dialog.dismiss();
		fetchDeliveryTaxes();
	}

	@Override
	public void onCepDialogCancelClicked() {}

	/**
	 * The address lookup runs asynchronously, so the banner and the per-seller freight cells below
	 * are filled before its answer arrives.
	 */
	private void setCepSettledLayout() {
		mCepNumber.setText(mCep);

		final EnderecoProvider endProvider = new EnderecoProvider (getActivity());
		EnderecoPorCepRequest request = new EnderecoPorCepRequest();
		// Only digits are sent, e.g. "12345-678" becomes "12345678".
		request.setCep(mCep.toString().replaceAll("[^0-9]", ""));

		endProvider.getEnderecoForCep(request, new ResourceParserHandler() {
			@Override
			public void onSuccess(Object resource) {
				EnderecoPorCepResponse response = endProvider.parseEnderecoPorCep(resource);

				String city = response.getMunicipio();
				String state = response.getEstado();

				// A city without a state gives no locality, so the stateless description is used;
				// with both present, city "X" and state "Y" give "X - Y".
				if (state != null && city != null)
					mCepLocalityStr = city + " - " + state;
				else if (state != null)
					mCepLocalityStr = state;
				else
					mCepLocalityStr = null;

				String cepDescription;

				if ( mCepLocalityStr != null )
					cepDescription = getResources().getString(R.string.product_detail_cep_description, mCepLocalityStr);
				else
					cepDescription = getResources().getString(R.string.product_detail_cep_description_stateless);

				
				mCepDescription.setText( cepDescription );
			}

			@Override
			public void onFailure(String errorMessage) {
				mCepDescription.setText(getResources().getString(R.string.product_detail_cep_description_stateless));
			}
		});

		mCalculateDeliveryTaxButton.setVisibility(View.GONE);
		mCepSettedContainer.setVisibility(View.VISIBLE);

		// Preparing data for each cell
		for (LojistaDetalhe lojista : mLojistasDetalhe) {
			renderCepLayoutForLojistaDetalhe (lojista);
		}
	}

	/**
	 * Returns the first matching seller's price, or null when the id is absent.
	 */
	private String getPrecoForLojistaWithId(String lojistaId) {
		for (Lojista lojista : mPrecoDetail.getLojistas()) {
			if (lojista.getLojistaid().equals(lojistaId))
				return lojista.getPrecopor();
		}

		return null;
	}

	private String[] getLojistasIds () {
		// Ids keep the order of the price list.
		String[] toReturn = new String[mPrecoDetail.getLojistas().size()];

		for (int i = 0; i < mPrecoDetail.getLojistas().size(); i++) {
			toReturn[i] = mPrecoDetail.getLojistas().get(i).getLojistaid();
		}

		return toReturn;
	}

	private FreteResponse getFreteForLojistaId (String lojistaId) {
		for (FreteResponse frete : mFretesDetalhes) {
			// Freight ids are turned into strings before comparing, so a numeric id 42 matches the
			// seller id "42".
			if (String.valueOf(frete.getLojistaid()).equals(lojistaId))
				return frete;
		}

		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 with result 1 only shows a success toast for a review.
		if (requestCode == 2) {
			if (resultCode == 1) {
				Toast.makeText(getActivity(), R.string.product_review_success, Toast.LENGTH_LONG).show();
			}
		}
		else {

			//Caso tenha selecionado uma garantia
			if (requestCode == 4 && resultCode == Activity.RESULT_OK) {

				Bundle bundle = data.getExtras();
				String serviceSku = bundle.getString("selectedService");
				String lojistaId = bundle.getString("lojistaId");

				AddToCartHelper addToCartHelper = new AddToCartHelper(getActivity(), this);
				showLoading();

				// "NO_RESULTS" means no warranty service was chosen, so the plain add is used.
				if (!serviceSku.equals("NO_RESULTS")) {
					addToCartHelper.performAddCarrinho(mProductSku, lojistaId, serviceSku);
				}
				else {
					addToCartHelper.performAddCarrinho(mProductSku, lojistaId);
				}
			}
		}
	}

	private void showError(String text) {
		// A null message falls back to the default error text.
		if (text == null) {
			text = getResources().getString(R.string.default_error);
		}

		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onUserCepFetched(String userCep) {
		// An 8-digit CEP gets a dash, e.g. "12345678" becomes "12345-678"; other lengths are kept
		// as they are.
		if (userCep.length() == 8)
			userCep = userCep.substring(0, 5) + "-" + userCep.substring(5, 8);
		// Stored in the static CepDialog field so that later renders in the not-logged branch can
		// reuse it.
		CepDialog.mUserFrete = userCep;
		mCep = userCep;
		fetchDeliveryTaxes();
	}

	@Override
	public void onUserCepFailed(String error) {
		// With a CEP set earlier, freight is still fetched; otherwise the list is shown without
		// freight.
		if (mCep != null) {
			fetchDeliveryTaxes();
		}
		else {
			showContent();
		}
	}

	@Override
	public void onCartItemAdded() {
		this.showContent();
		((MainActivity) getActivity()).updateBadges();
	}

}
