/*
 * Shows the shopping cart: it loads the cart from a provider, lists the items, and fills a list
 * footer with totals, shipping, coupon and checkout controls. The user can change quantities,
 * remove items or contracted services, apply or remove a coupon, and quote shipping by CEP. Each
 * server action first sets the status to LOADING. Its callback then either re-renders the whole
 * screen from the returned CarrinhoResponse through renderCartInfo, or falls back to the content
 * or empty view, usually with a toast. mStatus is the shared state: updateStatus writes it, and
 * renderCartInfo and performCartItemsRequest read it.
 */
package com.ixnovo.extra.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenravio.models.providers.CarrinhoProvider;
import br.com.zenravio.models.providers.CupomProvider;
import br.com.zenravio.models.providers.FreteProvider;
import br.com.zenravio.models.providers.ServicoProvider;
import br.com.zenravio.models.providers.request.CupomADDRequest;
import br.com.zenravio.models.providers.request.FreteCartRequest;
import br.com.zenravio.models.providers.request.ServicoDELETERequest;
import br.com.zenravio.models.providers.request.carrinho.CarrinhoDELETERequest;
import br.com.zenravio.models.providers.request.carrinho.CarrinhoUpdateQTDRequest;
import br.com.zenravio.models.providers.response.CarrinhoResponse;
import br.com.zenravio.models.providers.response.CarrinhoResponse.ProdutoCarrinho;
import br.com.zenravio.models.providers.response.CarrinhoResponse.ServicoContratado;
import br.com.zenravio.models.services.SecurityService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler.ResourceParserHandler;

import com.adobe.mobile.Analytics;
import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.cart.CartItemsAdapter.CartListItemCellListener;
import com.ixnovo.extra.checkout.CheckoutActivity;
import com.ixnovo.extra.components.AppButton;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.CepDialog;
import com.ixnovo.extra.components.CepDialog.CepDialogListener;
import com.ixnovo.extra.components.CouponDialog;
import com.ixnovo.extra.components.CouponDialog.CouponDialogListener;
import com.ixnovo.extra.components.PlaceholderView;
import com.ixnovo.extra.utils.Helper;
import com.ixnovo.extra.utils.Helper.UserCepListener;
import com.ixnovo.extra.utils.zvalidations.FormUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartActivity extends ActionBarActivity implements
		PlaceholderView.RetryListener, CepDialogListener,
		CouponDialogListener, CartListItemCellListener, UserCepListener, OnItemClickListener {

	String LOG_TAG = "Cart Activity";

	private PlaceholderView mPlaceholder;
	private LinearLayout mContentContainer;
	private LinearLayout mHeaderMessageContainer;

	private ListView mList;
	private CartItemsAdapter mAdapter;

	private View mHeaderView;
	private View mFooterView;
	private AppTextView mCouponValue;
	private LinearLayout mCouponContainer;

	/**
	 * Request code that onActivityResult treats like 666: a RESULT_OK result reloads the whole
	 * cart.
	 */
	private static final int GIFT_PACK_ADDED_CODE = 1003;
	/**
	 * Delay in milliseconds before the alert header is hidden automatically.
	 */
	private static final int TIME_TO_HIDE_ALERT = 5000;
	/**
	 * Changed only through updateStatus. renderCartInfo fills the price footer only when this is
	 * RESULTS. performCartItemsRequest skips its request when this is RESULTS_AND_LOADING.
	 */
	private CartStatus mStatus = CartStatus.LOADING;
	/**
	 * CEP that fetchFreteInfo sends. It comes from the logged user's CEP, CepDialog.mUserFrete, or
	 * the text typed into CepDialog.
	 */
	private String mCepNumberStr;
	/**
	 * Service type names sent in ServicoDELETERequest. They are also compared with
	 * ServicoContratado.getTipo() to find the service id.
	 */
	private static final String PACKING_SERVICE = "EmbalagemPresente";
	private static final String EXTENDED_GUARANTEE = "Garantia";
	/**
	 * Type codes that onDeleteServiceClick receives to choose which service name applies.
	 */
	private static final int PACKING_SERVICE_TYPE = 0;
	private static final int EXTENDED_GUARANTEE_TYPE = 1;

	/**
	 * RESULTS_AND_LOADING shows the screen exactly like RESULTS. Its only other effect is to block
	 * performCartItemsRequest.
	 */
	private enum CartStatus {
		LOADING, RESULTS, RESULTS_AND_LOADING, EMPTY
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);

		mContentContainer = (LinearLayout) findViewById(R.id.cart_content_container);
		mPlaceholder = (PlaceholderView) findViewById(R.id.home_placeholder);
		mPlaceholder.prepare();
		mPlaceholder.setupNoNetwork(getResources().getString(R.string.network_error_sub), this);

		if (mAdapter == null)
		{
			mAdapter = new CartItemsAdapter(CartActivity.this, CartActivity.this);
		}
		else
		{
			mAdapter.resetData();
		}
		// The header comes from the layout. The footer is inflated with no parent so it can be
		// attached later with addFooterView.
		mHeaderView = findViewById(R.id.cart_alert_header);
		mFooterView = getLayoutInflater().inflate(R.layout.cart_list_footer_cell, null);

		// These calls look up children of mHeaderView and mFooterView, so they must run after
		// those two are assigned. setAndConfigureCoupon sets mCouponContainer and mCouponValue,
		// which renderCartInfo needs.
		setAndConfigureActionBar();
		setAndConfigureHeaderView();
		setAndConfigureFooterView();
		setAndConfigureCoupon();

		mList = (ListView) findViewById(R.id.list_cart_items);
		// The footer is added before setAdapter, which older platform versions require. It is
		// passed as not selectable, so taps on it never reach onItemClick.
		mList.addFooterView(mFooterView, null, false);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);

		// Shows the loading state, starts the cart request, and may also start a shipping quote.
		startSearch();
	}
	
    /**
     * Opens MainActivity with extras that ask it to show the tapped product by SKU. The position
     * maps straight to the adapter because the list has no header view and the footer is not
     * selectable.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View cellView, int position, long id) {
        Intent i = new Intent(CartActivity.this, MainActivity.class);
        i.putExtra("goToProductDetail", true);
        i.putExtra("productSku", ((ProdutoCarrinho) mAdapter.getItem(position)).getProdutosku());
        startActivity(i);
    }

	/**
	 * finish always sets result code 254, so the caller gets 254 whenever this screen closes
	 * through finish.
	 */
	public static void startCartActivity(Activity activity) {
		Intent i = new Intent(activity, CartActivity.class);
		activity.startActivityForResult(i, 254);
	}

	private void setAndConfigureActionBar() {
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setTitle(getResources().getString(R.string.action_bar_cart));
		ab.setSubtitle(null);
	}

	/**
	 * The Up arrow closes the screen through the overridden finish, so the caller still gets
	 * result 254. Any other item goes to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			handled = true;
			break;
		}
		return handled ? true : super.onOptionsItemSelected(item);
	}

	private void setAndConfigureHeaderView() {
		// Tapping the alert header hides it early and clears its messages.
		mHeaderView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				hideAlertLayout();
			}
		});
		mHeaderMessageContainer = (LinearLayout) mHeaderView.findViewById(R.id.header_messages_container);

	}

	/**
	 * The shipping button opens CepDialog, whose confirm button comes back to
	 * onRightButtonClicked(CepDialog). The coupon button opens CouponDialog, which comes back to
	 * onRightButtonClicked(CouponDialog). The checkout button starts CheckoutActivity.
	 */
	private void setAndConfigureFooterView() {

		AppButton freteButton = (AppButton) mFooterView.findViewById(R.id.cart_footer_frete_button);
		freteButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				CepDialog cepDialog = new CepDialog();
				cepDialog.setCepDialogListener(CartActivity.this);
				cepDialog.show(getSupportFragmentManager(), "CepDialogFragment");
			}
		});

		AppButton couponButton = (AppButton) mFooterView.findViewById(R.id.cart_footer_coupon_button);
		couponButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				CouponDialog dialogFragment = new CouponDialog();
				dialogFragment.setCouponDialogListener(CartActivity.this);
				dialogFragment.show(getSupportFragmentManager(), "CouponDialogFragment");
			}
		});

		AppButton checkoutButton = (AppButton) mFooterView.findViewById(R.id.cart_checkout_button);
		checkoutButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(CartActivity.this, CheckoutActivity.class);
				startActivity(i);
			}
		});

		View topicTitleTotalItens = mFooterView.findViewById(R.id.cart_total_values_topic_title);
		TextView titleTextView = (TextView) topicTitleTotalItens.findViewById(R.id.topic_title);
		titleTextView.setText(getResources().getString(R.string.cart_total_values_text));

	}

	/**
	 * Applies the typed coupon. The success response holds the whole cart, which is rendered
	 * again. On failure a toast is shown and the screen returns to RESULTS, even when the list is
	 * empty.
	 */
	@Override
	public void onRightButtonClicked(CouponDialog dialog) {

		updateStatus(CartStatus.LOADING);

		CupomADDRequest request = new CupomADDRequest();
		// The text is read before dismiss, while the dialog is still available.
		request.setCupom(dialog.getEditText());

		dialog.dismiss();

		final CupomProvider provider = new CupomProvider(this);

		provider.add(request, true, new ResourceParserHandler() {

			@Override
			public void onSuccess(Object resource) {

				CarrinhoResponse response = provider.getParsedObject(resource);
				renderCartInfo(response);
			}

			@Override
			public void onFailure(String errorMessage) {
				showError(errorMessage);
				updateStatus(CartStatus.RESULTS);
			}
		});
	}


	/**
	 * Cancelling the CEP dialog leaves the screen and the stored CEP unchanged.
	 */
	@Override
	public void onCepDialogCancelClicked() {


	}

	private void setAndConfigureCoupon() {
		mCouponContainer = (LinearLayout) mFooterView.findViewById(R.id.coupon_container);
		mCouponValue = (AppTextView) mCouponContainer.findViewById(R.id.coupon_discount_value);

		View removeCoupon = mCouponContainer.findViewById(R.id.coupon_remove_button);
		// Removing the coupon calls CupomProvider.delete. The returned cart is rendered again, and
		// renderCartInfo then hides this container when the discount is zero.
		removeCoupon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				updateStatus(CartStatus.LOADING);

				final CupomProvider provider = new CupomProvider(CartActivity.this);

				provider.delete(new ResourceParserHandler() {

					@Override
					public void onSuccess(Object resource) {

						CarrinhoResponse response = provider.getParsedObject(resource);
						renderCartInfo(response);
					}

					@Override
					public void onFailure(String errorMessage) {
						showError(errorMessage);
						updateStatus(CartStatus.RESULTS);

					}
				});
			}
		});

	}

	/**
	 * Switches between the placeholder and the content container. LOADING shows the placeholder's
	 * loading state and EMPTY shows its empty-cart state. RESULTS and RESULTS_AND_LOADING hide the
	 * placeholder and show the content.
	 */
	private void updateStatus(CartStatus status) {
		mStatus = status;
		switch (mStatus) {
		case LOADING:
			mContentContainer.setVisibility(View.GONE);
			mPlaceholder.changeToState(PlaceholderView.PlaceholderState.LOADING);
			break;
		case RESULTS:
			mPlaceholder.setVisibility(View.GONE);
			mContentContainer.setVisibility(View.VISIBLE);
			break;
		case RESULTS_AND_LOADING:
			mPlaceholder.setVisibility(View.GONE);
			mContentContainer.setVisibility(View.VISIBLE);
			break;
		case EMPTY:
			mContentContainer.setVisibility(View.GONE);
			mPlaceholder.changeToState(PlaceholderView.PlaceholderState.CART_NO_RESULTS);
			break;
		}
	}

	/**
	 * Returns MainActivity.isConnected(). When the device is offline and the adapter has no items,
	 * it sets EMPTY and then switches the placeholder to NETWORK_ERROR. That placeholder's retry
	 * leads back to startSearch. When offline with items, it only logs, and the current screen
	 * stays as it is.
	 */
	private boolean handleNetworkStatus() {
		boolean isConnected = true;
		boolean zeroItems = (mAdapter.getCount() == 0);
		isConnected = MainActivity.isConnected();
		if (!isConnected) {
			Log.w(LOG_TAG, "No network available");
			if (zeroItems) {
				updateStatus(CartStatus.EMPTY);
				mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NETWORK_ERROR);
			} else {
				Log.w(LOG_TAG, "Couldn't fetch more products");
			}
		}
		return isConnected;
	}

	/**
	 * Clears the list and scrolls to the top. For a logged user it asks Helper.getUserCep for the
	 * CEP, which answers later through onUserCepFetched or onUserCepFailed. Otherwise it reuses a
	 * CEP kept in CepDialog.mUserFrete. The cart request is sent right after, without waiting.
	 * Both the quote and the list response go through renderCartInfo, and each one replaces the
	 * whole list, so the later answer decides what is shown.
	 */
	public void startSearch() {
		updateStatus(CartStatus.LOADING);

		mAdapter.resetData();
		mList.scrollTo(0, 0);

		if (SecurityService.getInstance().isLogged())
			Helper.getUserCep(this, this);
		else if (CepDialog.mUserFrete != null) {
			mCepNumberStr = CepDialog.mUserFrete;
			fetchFreteInfo();
		}

		performCartItemsRequest();

	}

	/**
	 * Either request code reloads the cart only on RESULT_OK. super is called for every code.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 666:
			if (resultCode == Activity.RESULT_OK)
				startSearch();

			break;

		case GIFT_PACK_ADDED_CODE:
			if (resultCode == Activity.RESULT_OK)
				startSearch();

			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns true only when a list request was actually sent, which means the device is connected
	 * and mStatus is not RESULTS_AND_LOADING.
	 */
	private boolean performCartItemsRequest() {
		boolean requestPerformed = false;
		// Only request when a network connection is available.
		if (handleNetworkStatus()) {
			if (mStatus == CartStatus.RESULTS_AND_LOADING) {
				Log.v(LOG_TAG, "Hold your horses, there's already a request in progress.");
			} else {

				final CarrinhoProvider provider = new CarrinhoProvider(this);
				provider.list(true, listItemsCartHandler(provider));
				requestPerformed = true;
			}
		}
		return requestPerformed;
	}

	/**
	 * On failure no toast is shown. The screen shows the content if items are already listed, and
	 * the empty placeholder otherwise.
	 */
	private ResourceParserHandler listItemsCartHandler(final CarrinhoProvider provider) {
		ResourceParserHandler h = new ResourceParserHandler() {

			@Override
			public void onSuccess(Object resource) {

				CarrinhoResponse response = provider.getParsedObject(resource);
				renderCartInfo(response);
				
			}

			@Override
			public void onFailure(String message) {

				updateStatus(mAdapter.getCount() > 0 ? CartStatus.RESULTS : CartStatus.EMPTY);
			}
		};
		return h;
	}

	/**
	 * Every response replaces the adapter's data completely. The status follows the item count:
	 * zero items gives EMPTY, and then the price footer below is left untouched.
	 */
	private void renderCartInfo(CarrinhoResponse response) {

		mAdapter.resetData();
		mAdapter.updateCartResponse(response);
		updateStatus(mAdapter.getCount() > 0 ? CartStatus.RESULTS : CartStatus.EMPTY);

		// AVISOS
		if (mHeaderMessageContainer.getChildCount() == 0)
		{

			for (String message : response.getAlertas()) {
				AppTextView messageTextView = new AppTextView(CartActivity.this);
				messageTextView.setText(message);
				mHeaderMessageContainer.addView(messageTextView);
			}
			if (response.getAlertas().size() > 0) 
			{
				showAlertLayout();
				removeWithDelayAlertLayout();
			}
		}

		// PREÇO
		if (mStatus == CartStatus.RESULTS) {
			float totalPrice = response.getSubtotal();
			TextView totalValueTextView = (TextView) mFooterView.findViewById(R.id.cart_item_footer_total_price);

			// The shipping row appears only when the adapter reports isPrazoShown. Otherwise it is
			// hidden, even if the response carries a shipping value.
			if (mAdapter.isPrazoShown()) {
				showFrete(response.getValorfrete());
			} else {
				hideFrete();
			}
			
			setupAnalytics(response.getProdutos());

			totalValueTextView.setText(FormUtils.DINHEIRO_REAL.format(totalPrice));

			TextView subtextView = (TextView) mFooterView.findViewById(R.id.cart_item_parcel);
			// The installment line needs more than one installment and a positive amount. For
			// example, 3 installments of 33.33 give part 1 text, then "3", then part 2 text, then
			// 33.33 formatted as reais. A single installment hides the line.
			if (response.getQuantidadeparcelas() > 1 && response.getValorparcela() > 0) {
				subtextView.setVisibility(View.VISIBLE);
				subtextView.setText(getResources().getString(R.string.cart_pinned_footer_text_part_1)
						+ response.getQuantidadeparcelas() + getResources().getString(R.string.cart_pinned_footer_text_part_2)
						+ FormUtils.DINHEIRO_REAL.format(response.getValorparcela()));
			} else
				subtextView.setVisibility(View.GONE);
			
			// A non-zero discount hides the add-coupon button and shows the applied discount with
			// a "- " prefix. A zero discount does the reverse. After each render, exactly one of
			// the two is visible.
			if(response.getValordesconto()!=0)
			{
				hideCouponButton();
				mCouponContainer.setVisibility(View.VISIBLE);
				mCouponValue.setText( "- " + Helper.formatReais(getResources(), response.getValordesconto()));
			}
			else
			{
				mCouponContainer.setVisibility(View.GONE);
				showCouponButton();			
			}
		}
	}
	
	/**
	 * Builds the product list for the analytics state. Each SKU is prefixed with ";" and SKUs are
	 * separated by ",": SKUs A and B give ";A,;B". The StringBuilder itself, not a String, is put
	 * into the context map.
	 */
	private void setupAnalytics(List<ProdutoCarrinho> produtos) {
		
		StringBuilder productStringBuilder = new StringBuilder();

		String glue = "";
		for(ProdutoCarrinho product : produtos)
		{
			productStringBuilder.append(glue);
			glue = ",";
			productStringBuilder.append(";");
			productStringBuilder.append(product.getProdutosku());
		}
		
	    Map<String, Object> contextDataDictionary = new HashMap<String, Object>();
	    contextDataDictionary.put("products", productStringBuilder);
		Analytics.trackState("NP:EX:checkout:cart", contextDataDictionary);
	}

	/**
	 * Called by the placeholder's retry control. It reloads everything, including the shipping
	 * quote.
	 */
	@Override
	public void retry() {
		startSearch();
	}

	/**
	 * Opens checkout, the same as the footer's checkout button.
	 */
	public void onCheckoutButtonClick(View v) {
		Intent i = new Intent(CartActivity.this, CheckoutActivity.class);
		startActivity(i);
	}

	/**
	 * Also relabels the shipping button. A value of 0 is shown as the free-shipping text instead
	 * of a price.
	 */
	private void showFrete(float freteValue) {

		changeFreteButtonText();

		LinearLayout freteContainer = (LinearLayout) mFooterView.findViewById(R.id.cart_footer_frete_container);
		TextView freteValorTextView = (TextView) mFooterView.findViewById(R.id.cart_item_footer_frete_value);
		freteContainer.setVisibility(View.VISIBLE);
		freteValorTextView.setText((freteValue == 0) ? getResources().getString(R.string.frete_gratis) : FormUtils.DINHEIRO_REAL.format(freteValue));
	}

	private void hideFrete() {
		LinearLayout freteContainer = (LinearLayout) mFooterView.findViewById(R.id.cart_footer_frete_container);
		freteContainer.setVisibility(View.GONE);
	}

	private void changeFreteButtonText() {
		AppButton freteButton = (AppButton) mFooterView.findViewById(R.id.cart_footer_frete_button);
		freteButton.setMainText(getResources().getString(R.string.cart_frete_button_label_2));
	}

	private void hideCouponButton() {
		View couponButton = mFooterView.findViewById(R.id.cart_footer_coupon_button);
		couponButton.setVisibility(View.GONE);
	}

	private void showCouponButton() {
		View couponButton = mFooterView.findViewById(R.id.cart_footer_coupon_button);
		couponButton.setVisibility(View.VISIBLE);
	}

	private void showAlertLayout() {
		mHeaderView.setVisibility(View.VISIBLE);

	}

	private void hideAlertLayout() {
		mHeaderView.setVisibility(View.GONE);
		mHeaderMessageContainer.removeAllViews();
	}

	/**
	 * The runnable also clears the messages, so the next response that brings alerts can add them
	 * again. The Handler is created on the calling thread, which here is the UI thread.
	 */
	private void removeWithDelayAlertLayout() {
		Runnable runnable = new Runnable() {
			public void run() {
				hideAlertLayout();
			}
		};
		Handler handler = new Handler();
		handler.postDelayed(runnable, TIME_TO_HIDE_ALERT);

	}

	/**
	 * The typed CEP is kept only in mCepNumberStr. Unlike onUserCepFetched, this does not write
	 * CepDialog.mUserFrete, so a later startSearch does not reuse it.
	 */
	@Override
	public void onRightButtonClicked(CepDialog dialog) {
		mCepNumberStr = dialog.getEditTextText();

		dialog.dismiss();
		fetchFreteInfo();
	}

	/**
	 * Posts the CEP and receives a whole cart, which renderCartInfo draws, including the shipping
	 * row. On failure the toast appears only when items are listed. An empty cart falls back to
	 * the empty placeholder without a message.
	 */
	private void fetchFreteInfo() {
		updateStatus(CartStatus.LOADING);
		final FreteProvider provider = new FreteProvider(this);
		FreteCartRequest request = new FreteCartRequest();
		request.setCep(mCepNumberStr);

		provider.postCartFrete(request, new ResourceParserHandler() {

			@Override
			public void onSuccess(Object resource) {

				CarrinhoResponse freteCartResponse = provider.getFreteCartResponseParsedObject(resource);
				renderCartInfo(freteCartResponse);

			}

			@Override
			public void onFailure(String errorMessage) {

				if (mAdapter.getCount() > 0) {
					showError(errorMessage);

				}
				updateStatus(mAdapter.getCount() > 0 ? CartStatus.RESULTS : CartStatus.EMPTY);
			}

		});
	}

	/**
	 * Identifies the line by cart item id, seller id and SKU. The numeric ids are sent as decimal
	 * strings.
	 */
	@Override
	public void onDeleteClick(final ProdutoCarrinho produto) {

		updateStatus(CartStatus.LOADING);

		CarrinhoDELETERequest request = new CarrinhoDELETERequest();

		request.setCarrinhoItemId(Integer.toString(produto.getCarrinhoitemid()));
		request.setLojistaId(Integer.toString(produto.getLojista().getLojistaid()));
		request.setProdutoSku(produto.getProdutosku());

		final CarrinhoProvider provider = new CarrinhoProvider(this);
		provider.delete(request, true, cartItemDELETEHandler(provider));

	}

	/**
	 * The type chooses the service name, and the loop takes the id of the matching contracted
	 * service. If several match, the last one wins. If none match, no service id is set. A type
	 * other than the two constants sends no request.
	 */
	@Override
	public void onDeleteServiceClick(int type, ProdutoCarrinho produto) {

		updateStatus(CartStatus.LOADING);

		ServicoDELETERequest request = new ServicoDELETERequest();
		request.setCarrinhoitemid(Integer.toString(produto.getCarrinhoitemid()));

		ArrayList<ServicoContratado> servicosContratados = (ArrayList<ServicoContratado>) produto.getServicoscontratados();
		final ServicoProvider provider = new ServicoProvider(this);
		switch (type) {
		case PACKING_SERVICE_TYPE:

			request.setServicotipo(PACKING_SERVICE);

			for (ServicoContratado servico : servicosContratados) {
				if (servico.getTipo().equals(PACKING_SERVICE)) {
					request.setServicoid(Integer.toString(servico.getCarrinhoservicoid()));
				}
			}

			provider.delete(request, true, serviceDELETEHandler(provider));

			break;
		case EXTENDED_GUARANTEE_TYPE:

			request.setServicotipo(EXTENDED_GUARANTEE);

			for (ServicoContratado servico : servicosContratados) {

				if (servico.getTipo().equals(EXTENDED_GUARANTEE)) {
					request.setServicoid(Integer.toString(servico.getCarrinhoservicoid()));
				}
			}

			provider.delete(request, true, serviceDELETEHandler(provider));
			break;
		}
	}

	/**
	 * This handler and the item delete and quantity handlers below behave the same way. Success
	 * renders the returned cart. Failure shows a toast and returns to RESULTS.
	 */
	private ResourceParserHandler serviceDELETEHandler(final ServicoProvider provider) {
		ResourceParserHandler h = new ResourceParserHandler() {

			@Override
			public void onSuccess(Object resource) {

				CarrinhoResponse response = provider.getParsedObject(resource);
				renderCartInfo(response);

			}

			@Override
			public void onFailure(String errorMessage) {
				showError(errorMessage);
				updateStatus(CartStatus.RESULTS);
			}
		};
		return h;
	}

	private ResourceParserHandler cartItemDELETEHandler(final CarrinhoProvider provider) {
		ResourceParserHandler h = new ResourceParserHandler() {

			@Override
			public void onSuccess(Object resource) {

				CarrinhoResponse response = provider.getParsedObject(resource);
				renderCartInfo(response);

			}

			@Override
			public void onFailure(String errorMessage) {
				showError(errorMessage);
				updateStatus(CartStatus.RESULTS);
			}
		};
		return h;
	}

	private ResourceParserHandler cartItemUpdateQTYHandler(final CarrinhoProvider provider) {
		ResourceParserHandler h = new ResourceParserHandler() {

			@Override
			public void onSuccess(Object resource) {

				CarrinhoResponse response = provider.getParsedObject(resource);
				renderCartInfo(response);
			}

			@Override
			public void onFailure(String errorMessage) {
				showError(errorMessage);
				updateStatus(CartStatus.RESULTS);
			}
		};
		return h;
	}

	/**
	 * The item id and the new quantity are sent as decimal strings. The server's recalculated cart
	 * is rendered on success.
	 */
	@Override
	public void onUpdateQuantityClick(int quantity, int id) {

		updateStatus(CartStatus.LOADING);

		CarrinhoUpdateQTDRequest request = new CarrinhoUpdateQTDRequest();
		request.setCarrinhoItemId(Integer.toString(id));
		request.setQuantidade(Integer.toString(quantity));

		final CarrinhoProvider provider = new CarrinhoProvider(this);
		provider.updateQty(request, true, cartItemUpdateQTYHandler(provider));

	}

	/**
	 * A null message from a failed call produces no toast.
	 */
	private void showError(String errorMessage) {
		if (errorMessage != null)
			Toast.makeText(CartActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The fetched CEP is also stored in CepDialog.mUserFrete, so it is shared with other places
	 * that read that field.
	 */
	@Override
	public void onUserCepFetched(String cep) {
		mCepNumberStr = cep;
		CepDialog.mUserFrete = cep;
		fetchFreteInfo();
	}

	/**
	 * Without a CEP, the quote is skipped. The cart is shown if it has items, and the empty
	 * placeholder otherwise.
	 */
	@Override
	public void onUserCepFailed(String error) {
		updateStatus(mAdapter.getCount() > 0 ? CartStatus.RESULTS : CartStatus.EMPTY);
	}
	
	/**
	 * Sets result code 254 before closing, so every close through finish, including Up, reports it
	 * to the activity that started this one.
	 */
	public void finish()
	{
		setResult(254);
		super.finish();
	}
}
