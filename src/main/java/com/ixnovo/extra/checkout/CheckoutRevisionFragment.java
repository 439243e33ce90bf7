/*
 * Shows the last checkout review screen. Cart, delivery address, delivery type, payment type and
 * card data are read from the hosting CheckoutActivity and written into the inflated layout, with
 * one inflated row per cart product. onCreateView sets the action bar, binds the views, fills the
 * texts and then builds the product rows; while building them it also collects a product string
 * for analytics. The checkout button posts a finalize-payment request while the placeholder shows
 * loading. On success, analytics are tracked and the host, cast in onAttach, gets the order id; on
 * failure a toast appears and the content returns. If the user name cannot be shown, an automatic
 * login runs, and if that fails the no-login placeholder opens LoginActivity, whose OK result
 * refills the texts.
 */
package com.ixnovo.extra.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import br.com.zenravio.models.providers.ClienteProvider;
import br.com.zenravio.models.providers.PagamentoProvider;
import br.com.zenravio.models.providers.request.pagamento.PagamentoFinalizarRequest;
import br.com.zenravio.models.providers.response.CarrinhoResponse;
import br.com.zenravio.models.providers.response.EnderecosGETResponse;
import br.com.zenravio.models.providers.response.pagamento.PagamentoResponse;
import br.com.zenravio.models.services.SecurityService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.adobe.mobile.Analytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnovo.extra.R;
import com.ixnovo.extra.checkout.payment.CreditCardFormFragment;
import com.ixnovo.extra.components.AppButton;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.PlaceholderView;
import com.ixnovo.extra.login.LoginActivity;
import com.ixnovo.extra.utils.zvalidations.FormUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements RetryListener so the placeholder's no-network state can call retry, which sends the
 * finalize request again.
 */
public class CheckoutRevisionFragment extends Fragment implements PlaceholderView.RetryListener {

	/**
	 * Set in onCreateView by casting getActivity(); a host that is not a CheckoutActivity throws
	 * ClassCastException there. Every value shown on the screen is read through this reference.
	 */
	private CheckoutActivity hostActivity;

	private LinearLayout mContainer;
	private ScrollView mContentContainer;

	// Container para os produtos selecionados pelo usuário
	private LinearLayout mCartSummaryContainer;

	private RelativeLayout mPurchaseTotalAmountContainer;
	// - subtotal
	private LinearLayout mCartSubtotalContainer;
	private AppTextView mCartSubtotalTextView;
	// - entrega agendada
	private LinearLayout mScheduledDeliveryContainer;
	private AppTextView mScheduledDeliveryTextView;

	private AppTextView mDeliveryLabelTextView;
	// - total
	private LinearLayout mTotalAmountContainer;
	private AppTextView mTotalAmountTextView;

	// Label de identificação do usuário
	private LinearLayout mIdentificationContainer;
	private AppTextView mIdentificationTextView;
	// Informação do endereço de entrega
	private LinearLayout mDeliveryAddressContainer;
	private AppTextView mDeliveryAddressTypeTextView;
	// - nome do destinatário
	private AppTextView mDeliveryAddressAddresseNameTextView;
	// - cep
	private AppTextView mDeliveryAddressCepTextView;
	// - endereço
	private AppTextView mDeliveryAddressAddressTextView;
	// - ponto de referência
	private AppTextView mDeliveryAddressLandmakrTextView;

	// Informação da forma de pagamento
	private LinearLayout mPaymentMethodContainer;
	private AppTextView mPaymentMethodTextView;
	// - informação do cartão
	private AppTextView mCreditCardOneHeader;
	private LinearLayout mCreditCardOneDataContainer;
	private LinearLayout mCreditCardTwoDataContainer;
	
	// Botão para finalizar o pagamento
	private AppButton mCheckoutButton;

	/**
	 * Used only for the verbose log written when automatic login fails.
	 */
	private String LOG_TAG = "CheckoutRevisionFragmentLog";

	private PlaceholderView mPlaceholder;

	/**
	 * Assigned in onAttach, so it is set before any finalize request can finish.
	 */
	private OnOrderFinishedListener mListener;
	/**
	 * Written by the handlers in getUserName: the client name on success, or "Nao logado" on
	 * failure, which setTextViewsInformations treats as not identified.
	 */
	private String mUserName;
	/**
	 * Stays null until the first product row is built; after that it grows by one segment per
	 * product and is sent as "products" in setupAnalytics.
	 */
	private String mProdutoAnalytics;
	/**
	 * Captured while the delivery address is formatted, so setupAnalytics can report the state
	 * without parsing the displayed text.
	 */
	private String mDeliveryAddressState;

	/**
	 * The host activity must implement this; it receives the order id parsed from the
	 * finalize-payment response.
	 */
	public interface OnOrderFinishedListener {
		public void onOrderFinished(int pedidoId);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails at attach time, so a wrong host is caught before any view is built. The
		// exception is rethrown with a message naming the activity.
		try {
			mListener = (OnOrderFinishedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnOrderFinishedListener");
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must be assigned before setActionBar, which reads the support action bar from the host.
		hostActivity = (CheckoutActivity) getActivity();
		setActionBar();

		// Carrega o layout da revisão do checkout
		mContainer = (LinearLayout) inflater.inflate(
				R.layout.checkout_revision_fragment, null);

		// View references must be bound before the next two calls, because both write directly
		// into these fields.
		setLayoutReferences();

		setTextViewsInformations();

		setCartProductsInfo();

		return mContainer;
	}

	/**
	 * Hides any custom action bar view and shows the review title; onDestroyView puts the
	 * finish-purchase title back.
	 */
	private void setActionBar() {
		ActionBar actionBar = hostActivity.getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setTitle(getResources().getString(
				R.string.checkout_revision_header_title));
	}

	@Override
	public void onDestroyView() {
		// Restores the finish-purchase title and clears the subtitle when this screen's view goes
		// away.
		ActionBar actionBar = hostActivity.getSupportActionBar();
		actionBar.setTitle(getResources().getString(
				R.string.action_bar_finish_purchase));
		actionBar.setSubtitle(null);
		super.onDestroyView();
	}

	/**
	 * The subtotal, delivery and total text views are looked up inside their own containers, so
	 * those ids must stay nested there in the layout. The placeholder is prepared first so that
	 * its state is set before any request can start.
	 */
	private void setLayoutReferences() {
		// Load placeholder
		mPlaceholder = (PlaceholderView) mContainer
				.findViewById(R.id.placeholder_revision);
		// Leaves the placeholder in the LOADING state; whether it starts visible depends on the
		// layout.
		preparePlaceholder();

		// Carrega layout do conteúdo principal
		mContentContainer = (ScrollView) mContainer
				.findViewById(R.id.checkout_revision_content_container);

		// Carrega os dados resumidos do carrinho.
		mCartSummaryContainer = (LinearLayout) mContainer
				.findViewById(R.id.checkout_revision_cart_summary_container);

		// Total da compra
		mPurchaseTotalAmountContainer = (RelativeLayout) mContainer
				.findViewById(R.id.checkout_cart_revision_total_values_container);
		// - subtotal
		mCartSubtotalContainer = (LinearLayout) mPurchaseTotalAmountContainer
				.findViewById(R.id.checkout_cart_revision_cart_subtotal_container);
		mCartSubtotalTextView = (AppTextView) mCartSubtotalContainer
				.findViewById(R.id.checkout_cart_revision_cart_subtotal_text_view);

		// - entrega agendada
		mScheduledDeliveryContainer = (LinearLayout) mPurchaseTotalAmountContainer
				.findViewById(R.id.checkout_cart_revision_scheduled_delivery_container);
		mScheduledDeliveryTextView = (AppTextView) mScheduledDeliveryContainer
				.findViewById(R.id.checkout_cart_revision_scheduled_delivery_text_view);
		mDeliveryLabelTextView = (AppTextView) mScheduledDeliveryContainer
				.findViewById(R.id.checkout_cart_revision_delivery_label_text_view);

		// - total
		mTotalAmountContainer = (LinearLayout) mPurchaseTotalAmountContainer
				.findViewById(R.id.checkout_cart_revision_total_container);
		mTotalAmountTextView = (AppTextView) mTotalAmountContainer
				.findViewById(R.id.checkout_cart_revision_total_text_view);

		// Container de identificação do usuário
		mIdentificationContainer = (LinearLayout) mContainer
				.findViewById(R.id.checkout_revision_identification_container);
		mIdentificationTextView = (AppTextView) mIdentificationContainer
				.findViewById(R.id.checkout_revision_identification_text_view);

		// Container de informação do endereço de entrega
		mDeliveryAddressContainer = (LinearLayout) mContainer
				.findViewById(R.id.checkout_revision_delivery_address_container);
		// - tipo do endereço de entrega
		mDeliveryAddressTypeTextView = (AppTextView) mDeliveryAddressContainer
				.findViewById(R.id.checkout_revision_delivery_address_type);
		// - nome do destinatário
		mDeliveryAddressAddresseNameTextView = (AppTextView) mDeliveryAddressContainer
				.findViewById(R.id.checkout_revision_delivery_address_addresse_name);
		// - cep do endereço de entrega
		mDeliveryAddressCepTextView = (AppTextView) mDeliveryAddressContainer
				.findViewById(R.id.checkout_revision_delivery_address_cep);
		// - endereço de entrega
		mDeliveryAddressAddressTextView = (AppTextView) mDeliveryAddressContainer
				.findViewById(R.id.checkout_revision_delivery_address_complete_address);
		// - ponto de referência do endereço de entrega
		mDeliveryAddressLandmakrTextView = (AppTextView) mDeliveryAddressContainer
				.findViewById(R.id.checkout_revision_delivery_address_landmark);

		// Container informação do método de pagamento
		mPaymentMethodContainer = (LinearLayout) mContainer
				.findViewById(R.id.checkout_revision_payment_method_container);
		mPaymentMethodTextView = (AppTextView) mPaymentMethodContainer
				.findViewById(R.id.checkout_revision_payment_method_text_view);

		// - Dados do cartão de crédito
		mCreditCardOneHeader = (AppTextView) mContainer
				.findViewById(R.id.checkout_revision_credit_card_one_header);
		mCreditCardOneDataContainer = (LinearLayout) mContainer
				.findViewById(R.id.checkout_revision_card_one_data);
		mCreditCardTwoDataContainer = (LinearLayout) mContainer
				.findViewById(R.id.checkout_revision_card_two_data);

		// Botão para finalizar o pagamento.
		mCheckoutButton = (AppButton) mContainer
				.findViewById(R.id.checkout_revision_checkout_btn);
		// Each tap posts a new finalize request. showLoading then hides the content, including
		// this button, until the request fails.
		mCheckoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finalizarPagamento();
			}
		});
	}

	/**
	 * Runs from onCreateView and again after a successful automatic login or a LoginActivity OK
	 * result. It only sets text and visibility and adds no views, so running it again overwrites
	 * the same fields.
	 */
	private void setTextViewsInformations() {
		// subtotal dos produtos
		mCartSubtotalTextView.setText(toFormattedString(hostActivity
				.getCartInfo().getSubtotalprodutos()));
		// tipo de entrega
		mDeliveryAddressTypeTextView.setText(hostActivity.getDeliveryAddress()
				.getTipoendereco());
		// Caso o valor do frete seja zero mostra a mensagem de frete grátis
		if (hostActivity.getCartInfo().getValorfrete() <= 0.001) {
			// Freight at or below 0.001 counts as zero, which absorbs float rounding: 0.0 shows
			// the free-delivery string, while 0.01 is shown formatted as money.
			mScheduledDeliveryTextView.setText(getResources().getString(
					R.string.checkout_delivery_price_free));
		} else {
			mScheduledDeliveryTextView.setText(toFormattedString(hostActivity
					.getCartInfo().getValorfrete()));
		}
		// Retirada na loja
		if (hostActivity.getDeliveryType().getEntregatipoid() == 12) {
			// For delivery type id 12 the store labels are used, and the freight text is set to
			// the formatted value even when it is zero, replacing the free-delivery message chosen
			// just above.
			mDeliveryAddressTypeTextView
					.setText(R.string.checkout_store_label);
			mDeliveryLabelTextView.setText(R.string.checkout_store_fee);
			mScheduledDeliveryTextView.setText(toFormattedString(hostActivity
					.getCartInfo().getValorfrete()));
		} else {
			// Every other delivery type keeps the standard freight label.
			mDeliveryLabelTextView.setText(R.string.my_order_frete);
		}
		// TOTAL DA COMPRA
		mTotalAmountTextView.setText(toFormattedString(hostActivity
				.getCartInfo().getSubtotal()));
		// identificação do usuário
		if (SecurityService.getInstance().isLogged() && !getUserName().equals("Nao logado")) {
			// getUserName is evaluated again here, so a second user-data request is issued and the
			// text is whatever mUserName holds when that call returns.
			mIdentificationTextView.setText(getUserName());
		} else {
			// Without a usable name, an automatic login runs; it either calls this method again or
			// switches to the no-login placeholder.
			retryLogin();
		}

		// Nome do destinatário
		mDeliveryAddressAddresseNameTextView.setText(hostActivity
				.getDeliveryAddress().getDestinatario());
		// cep
		String cep = hostActivity.getDeliveryAddress().getCep();
		// The CEP is shown as its first five characters, a hyphen, then the rest: "01234567"
		// becomes "01234-567". A CEP shorter than five characters throws
		// StringIndexOutOfBoundsException.
		mDeliveryAddressCepTextView
				.setText(new StringBuilder(String.valueOf(cep.substring(0, 5)))
						.append("-").append(cep.substring(5)).toString());

		mDeliveryAddressLandmakrTextView.setText(hostActivity
				.getDeliveryAddress().getPontoreferencia());
		
		// Endereço de entrega
		EnderecosGETResponse.Enderecos endereco = hostActivity.getDeliveryAddress();
		// Builds "rua, numero, complemento, " followed by a line break and "bairro, municipio -
		// estado". The complemento and its comma are skipped when it is null or empty, giving for
		// example "Rua A, 10, \nCentro, Cidade - SP".
		StringBuilder end = new StringBuilder();
		end.append(endereco.getRua());
		end.append(", ");
		end.append(endereco.getNumero());
		end.append(", ");
		if (endereco.getComplemento()!=null && !endereco.getComplemento().equals("")) {
			end.append(endereco.getComplemento());
			end.append(", ");
		}
		end.append("\n");
		end.append(endereco.getBairro());
		end.append(", ");
		end.append(endereco.getMunicipio());
		end.append(" - ");
		end.append(endereco.getEstado());
		// Kept for the "state" entry that setupAnalytics sends.
		mDeliveryAddressState = endereco.getEstado();

		mDeliveryAddressAddressTextView.setText(end.toString());

		// Método de pagamento
		mPaymentMethodTextView.setText(getResources().getString(
				hostActivity.getPaymentType().getNameResId()));

		// Dados dos cartões
		if(hostActivity.getPaymentType() != CheckoutPaymentTypeFragment.PaymentType.CARTAO){
			mCreditCardOneDataContainer.setVisibility(View.GONE);
			mCreditCardTwoDataContainer.setVisibility(View.GONE);
		} else if (hostActivity.getCreditCardInfo().size() == 2) {
			mCreditCardOneDataContainer.setVisibility(View.VISIBLE);
			setCreditCardInfo(hostActivity.getCreditCardInfo().get(0), 0);

			mCreditCardTwoDataContainer.setVisibility(View.VISIBLE);
			setCreditCardInfo(hostActivity.getCreditCardInfo().get(1), 1);

			mPaymentMethodTextView.setText(getResources().getString(
					R.string.checkout_payment_two_cards));
		} else {
			mCreditCardOneDataContainer.setVisibility(View.VISIBLE);
			mCreditCardTwoDataContainer.setVisibility(View.GONE);

			setCreditCardInfo(hostActivity.getCreditCardInfo().get(0), 0);

			// Only the single-card case changes the first panel's header to the card-data string.
			mCreditCardOneHeader.setText(getResources().getString(
					R.string.checkout_payment_card_data));
		}
	}

	/**
	 * Registers a handler that stores the client's name, or "Nao logado" on failure. It then calls
	 * getLoggedUserData and returns whatever mUserName holds once that call returns.
	 */
	private String getUserName() {
		CommonJsonHttpResponseHandler.ResourceParserHandler handler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {
			
			@Override
			public void onSuccess(Object resource) {
				mUserName = new ClienteProvider(getActivity()).getParsedObject(resource).getNome();				
			}
			
			@Override
			public void onFailure(String errorMessage) {
				mUserName = "Nao logado";	
			}
		};
		
		SecurityService.getInstance().getLoggedUserData(handler, getActivity());
		return mUserName;
	}

	/**
	 * Every money value on this screen goes through the shared FormUtils.DINHEIRO_REAL formatter,
	 * so all amounts use one currency format.
	 */
	private CharSequence toFormattedString(float valor) {
		return FormUtils.DINHEIRO_REAL.format(valor);
	}

	/**
	 * Called once from onCreateView. It inflates one cell per cart product and appends it to the
	 * summary container without clearing it first, then fills that cell and adds the product to
	 * the analytics string.
	 */
	private void setCartProductsInfo() {
		CarrinhoResponse carrinho = hostActivity.getCartInfo();
		ImageLoader loader = ImageLoader.getInstance();

		for (CarrinhoResponse.ProdutoCarrinho produto : carrinho.getProdutos()) {
			LinearLayout anotherProduct = (LinearLayout) getLayoutInflater(null)
					.inflate(
							R.layout.checkout_revision_cart_products_description_cell,
							null);
			mCartSummaryContainer.addView(anotherProduct);

			ImageView itemImagem = (ImageView) anotherProduct
					.findViewById(R.id.item_image);

			// The first 30 characters of the returned image URL are dropped and the rest is
			// appended to the fixed image host. A URL shorter than 30 characters throws here.
			String urlProduto = produto.getImagemurl().substring(30);
			loader.displayImage("http://www.images.example/" + urlProduto,
					itemImagem);

			AppTextView nome = (AppTextView) anotherProduct
					.findViewById(R.id.item_titulo);
			nome.setText(produto.getNome());

			AppTextView prazo = (AppTextView) anotherProduct
					.findViewById(R.id.prazo_do_produto_text_view);
			// More than one day uses the plural label, so 3 shows "3 " plus the plural word; 1 or
			// 0 uses the singular label.
			if (produto.getPrazodias() > 1) {
				prazo.setText(new StringBuilder().append(
						produto.getPrazodias()).append(" ").append(
						getResources().getString(R.string.work_days_plural))
						.toString());
			} else {
				prazo.setText(new StringBuilder().append(
						produto.getPrazodias()).append(" ").append(
						getResources().getString(R.string.work_days))
						.toString());
			}

			AppTextView precoUnitario = (AppTextView) anotherProduct
					.findViewById(R.id.item_preco_por);
			precoUnitario.setText(toFormattedString(produto.getValorunitario()));

			AppTextView itemSubtotal = (AppTextView) anotherProduct
					.findViewById(R.id.checkout_revision_item_subtotal);
			itemSubtotal
					.setText(toFormattedString(produto.getValorsubtotal()));

			// Garantias e serviços
			ArrayList<CarrinhoResponse.ServicoContratado> servicos = (ArrayList<CarrinhoResponse.ServicoContratado>) produto
					.getServicoscontratados();
			// A service whose type contains the gift-wrap string gets code 1; otherwise, if it
			// contains the warranty string, it gets code 2. Because gift wrap is checked first, a
			// type containing both counts as gift wrap. Unmatched types keep 0 and change nothing.
			if (!(servicos.size() <= 0)) {
				for (CarrinhoResponse.ServicoContratado servico : servicos) {
					String service = servico.getTipo();
					int code = 0;
					// Verifica se o serviço contratado é embalagem para
					// presente
					if (service.contains(getResources().getString(
							R.string.checkout_embalagem)))
						code = 1;
					// Verifica se o serviço contratado é garantia
					else if (service.contains(getResources().getString(
							R.string.checkout_garantia)))
						code = 2;

					switch (code) {
					// Serviço contratado: embalagem para presente
					case 1:
						// Reveals the hidden gift-wrap row in this product's cell; a second
						// gift-wrap service on the same product overwrites the price.
						anotherProduct
								.findViewById(R.id.produto_embalagem_presente)
								.setVisibility(View.VISIBLE);
						AppTextView embalagem = (AppTextView) anotherProduct
								.findViewById(R.id.checkout_revision_produto_embalagem_preco);
						embalagem.setText(toFormattedString(servico.getValor()));
						break;
					// Serviço contratado: Garantia estendida
					case 2:
						// Same as above for the extended-warranty row: it becomes visible and the
						// last warranty service's price wins.
						anotherProduct
								.findViewById(
										R.id.produto_garantia_estendida)
								.setVisibility(View.VISIBLE);

						AppTextView garantia = (AppTextView) anotherProduct
								.findViewById(R.id.checkout_revision_garantia_estendida_preco);
						garantia.setText(toFormattedString(servico.getValor()));
						break;
					default:
						break;
					}
				}
			}
			AppTextView qtd = (AppTextView) anotherProduct
					.findViewById(R.id.qtd_number_text_view);
			// The quantity is turned into a String first, because setText with an int would be
			// read as a string resource id.
			qtd.setText(new StringBuilder().append(produto.getQuantidade())
					.toString());
			
			// Adds this product's segment in cart order, so the analytics string lists products in
			// the same order as the rows.
			setProdutoAnalytics(produto.getProdutosku(), produto.getQuantidade(), produto.getValorsubtotal());
		}
	}

	/**
	 * Position 0 or 1 selects which panel's view ids are used. Any other position leaves the views
	 * null, and the first setText below then throws NullPointerException.
	 */
	private void setCreditCardInfo(CreditCardFormFragment mCard, int position) {
		LinearLayout mCardContainer = null;
		AppTextView parcelamento = null;
		AppTextView valorTotal = null;
		AppTextView numeroDoCartao = null;
		AppTextView dataDeExpiracao = null;
		AppTextView enderecoDeCobranca = null;
		switch (position) {
		case 0:
			mCardContainer = mCreditCardOneDataContainer;
			parcelamento = (AppTextView) mCardContainer
					.findViewById(R.id.checkout_revision_card_one_installments_text_view);
			valorTotal = (AppTextView) mCardContainer
					.findViewById(R.id.checkout_revision_card_one_total_amount);
			numeroDoCartao = (AppTextView) mCardContainer
					.findViewById(R.id.checkout_revision_card_one_card_number);
			dataDeExpiracao = (AppTextView) mCardContainer
					.findViewById(R.id.checkout_revision_card_one_expiration_date);
			enderecoDeCobranca = (AppTextView) mCardContainer
					.findViewById(R.id.checkout_revision_card_one_billing_address);
			break;
		case 1:
			mCardContainer = mCreditCardTwoDataContainer;
			parcelamento = (AppTextView) mCardContainer
					.findViewById(R.id.checkout_revision_card_two_installments_text_view);
			valorTotal = (AppTextView) mCardContainer
					.findViewById(R.id.checkout_revision_card_two_total_amount);
			numeroDoCartao = (AppTextView) mCardContainer
					.findViewById(R.id.checkout_revision_card_two_card_number);
			dataDeExpiracao = (AppTextView) mCardContainer
					.findViewById(R.id.checkout_revision_card_two_expiration_date);
			enderecoDeCobranca = (AppTextView) mCardContainer
					.findViewById(R.id.checkout_revision_card_two_billing_address);
			break;
		default:
			break;
		}

		parcelamento.setText(mCard.getParcela().getNome());
		valorTotal.setText(toFormattedString(mCard.getValor()));
		// Agrupa o número do cartão em blocos de 4 dígitos
		String numeroCartao = mCard.getCard().getNumero();
		StringBuilder number = new StringBuilder();
		// Appends each digit and adds a space after every fourth one: 16 digits "1234567812345678"
		// become "1234 5678 1234 5678 " with a trailing space, and 15 digits become "1234 5678
		// 1234 567".
		for(int i=0;i<numeroCartao.length();i++){
			number.append(numeroCartao.substring(i, i+1));
			if((i+1)%4 == 0){
				number.append(" ");
			}
		}
		numeroDoCartao.setText(number.toString());
		// Month and year are joined with a slash exactly as the card holds them, with no zero
		// padding added here.
		dataDeExpiracao.setText(new StringBuilder(String.valueOf(mCard.getCard().getDataValidadeMes())).append("/").append(mCard.getCard().getDataValidadeAno()).toString());
		// Endereço de cobrança
		EnderecosGETResponse.Enderecos endereco = hostActivity.getCreditCardBillingAddress();
		StringBuilder end = new StringBuilder();
		end.append(endereco.getRua());
		end.append(", ");
		end.append(endereco.getNumero());
		end.append(", ");
		if (endereco.getComplemento()!=null && !endereco.getComplemento().equals("")) {
			end.append(endereco.getComplemento());
			end.append(", ");
		}
		end.append("\n");
		end.append(endereco.getBairro());
		end.append(", ");
		end.append(endereco.getMunicipio());
		end.append(" - ");
		end.append(endereco.getEstado());
		end.append("\n");
		end.append("CEP: ");
		end.append(endereco.getCep().substring(0, 5));
		end.append("-");
		end.append(endereco.getCep().substring(5));


		enderecoDeCobranca.setText(end.toString());
	}

	/**
	 * Switches to the loading placeholder and posts a newly constructed PagamentoFinalizarRequest;
	 * no fields are set on it here.
	 */
	private void finalizarPagamento() {
		showLoading();
		final PagamentoProvider provider = new PagamentoProvider(getActivity());
		PagamentoFinalizarRequest request = new PagamentoFinalizarRequest();
		provider.postFinalizarPagamento(request, new CommonJsonHttpResponseHandler.ResourceParserHandler() {
			
			@Override
			public void onSuccess(Object resource) {
				// Analytics are tracked before the listener is notified, and on success the
				// loading placeholder is left showing.
				PagamentoResponse response = provider.getParsedObject(resource);
				setupAnalytics(response.getPedidoid());
				mListener.onOrderFinished(response.getPedidoid());								
			}
			
			@Override
			public void onFailure(String errorMessage) {
				// On failure the server message is shown as a toast and the content comes back, so
				// the button can be tapped again.
				Toast.makeText(getActivity(), errorMessage,
						Toast.LENGTH_LONG).show();
				showContent();
			}
		});
	}

	/**
	 * Starts from ";" and appends "sku;quantidade;preco,;" for each product. For example, sku A1,
	 * quantity 2, price 19.9 gives ";A1;2;19.9,;", and a second product B2, 1, 5.0 extends it to
	 * ";A1;2;19.9,;B2;1;5.0,;".
	 */
	private void setProdutoAnalytics(String sku, int quantidade, float preco) {
		if(null == mProdutoAnalytics){
			mProdutoAnalytics = ";";
		}
		mProdutoAnalytics = new StringBuilder(String.valueOf(mProdutoAnalytics)).append(sku).append(";").toString();
		mProdutoAnalytics = new StringBuilder(String.valueOf(mProdutoAnalytics)).append(String.valueOf(quantidade)).append(";").toString();
		mProdutoAnalytics = new StringBuilder(String.valueOf(mProdutoAnalytics)).append(String.valueOf(preco)).append(",;").toString();		
	}

	/**
	 * Tracks the confirmation state with no data, then the purchase state with products, order id,
	 * zipcode and state. The zipcode is read from the displayed CEP, so it keeps its hyphen.
	 */
	private void setupAnalytics(int pedidoId) {
		//states
		Analytics.trackState("NP:EX:checkout:confirmacao", null);
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("products", mProdutoAnalytics);
		map.put("purchaseid", pedidoId);
		map.put("zipcode", mDeliveryAddressCepTextView.getText().toString());
		map.put("state", mDeliveryAddressState);
		
		Analytics.trackState("NP:EX:checkout:purchase", map);
	}

	/**
	 * Hides the content, which includes the checkout button, and shows the placeholder in the
	 * loading state.
	 */
	private void showLoading() {
		mContentContainer.setVisibility(View.GONE);
		mPlaceholder.changeToState(PlaceholderView.PlaceholderState.LOADING);
		mPlaceholder.setVisibility(View.VISIBLE);
	}

	/**
	 * Undoes showLoading; it does not change the placeholder's state, only its visibility.
	 */
	private void showContent() {
		mPlaceholder.setVisibility(View.GONE);
		mContentContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Called by the placeholder's no-network retry action; it simply posts the finalize request
	 * again.
	 */
	public void retry() {
		finalizarPagamento();
	}

	/**
	 * Sets up the no-network state with this fragment as the retry target, a not-found state with
	 * the orders message, and the initial LOADING state. The no-login action starts LoginActivity
	 * with request code 10001, which onActivityResult checks.
	 */
	private void preparePlaceholder() {
		mPlaceholder.prepare();
		mPlaceholder.setupNoNetwork(getResources().getString(
				R.string.network_error_sub), this);
		mPlaceholder.setupNotFound(
				getResources().getString(R.string.my_orders_no_results), "",
				null);
		// Mostra o placeholder de carregamento.
		mPlaceholder.changeToState(PlaceholderView.PlaceholderState.LOADING);

		mPlaceholder.setupNoLogin(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(i, 10001);				
			}
		});
	}
	
	/**
	 * Only request code 10001 with RESULT_OK refills the texts and shows the content; a cancelled
	 * login leaves the no-login placeholder as it is.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10001
				&& resultCode == Activity.RESULT_OK) {
			setTextViewsInformations();
			showContent();
		}
	}
	
	/**
	 * Tries an automatic login. On success it stores the login and fills the texts again; on
	 * failure it logs the message and switches to the no-login placeholder.
	 */
	public void retryLogin() {

		CommonJsonHttpResponseHandler.ResourceParserHandler handler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {
			@Override
			public void onSuccess(Object resource) {
				SecurityService.setupSuccessfulLogin(resource,
						getActivity());
				setTextViewsInformations();
			}

			@Override
			public void onFailure(String errorMessage) {
				Log.v(LOG_TAG, errorMessage);
				showNotLogged();
			}
		};

		SecurityService.automaticLogin(getActivity(), handler);
	}

	/**
	 * Hides the content and switches the placeholder to NO_LOGIN without changing the
	 * placeholder's own visibility.
	 */
	private void showNotLogged() {
		mContentContainer.setVisibility(View.GONE);
		mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NO_LOGIN);
	}

}
