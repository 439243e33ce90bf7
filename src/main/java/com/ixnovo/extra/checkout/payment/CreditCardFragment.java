/*
 * Runs the checkout payment step, where the user pays with one or two credit cards. It creates two
 * card form fragments and an address selector as children, then loads the cart and the address
 * list from providers. The cart subtotal goes to the forms and to the action bar header. A spinner
 * sets oneCard, which decides which forms are validated, cleared and sent. Submitting sends one or
 * two payment entries; on success it passes the forms to the host activity and replaces the parent
 * container with the review fragment.
 */
package com.ixnovo.extra.checkout.payment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import br.com.zenravio.models.providers.CarrinhoProvider;
import br.com.zenravio.models.providers.EnderecoProvider;
import br.com.zenravio.models.providers.PagamentoProvider;
import br.com.zenravio.models.providers.request.EnderecoGETRequest;
import br.com.zenravio.models.providers.request.pagamento.PagamentoFormasRequest;
import br.com.zenravio.models.providers.request.pagamento.PagamentoSalvarRequest;
import br.com.zenravio.models.providers.response.CarrinhoResponse;
import br.com.zenravio.models.providers.response.EnderecosGETResponse;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.adobe.mobile.Analytics;
import com.ixnovo.extra.NestedFragment;
import com.ixnovo.extra.R;
import com.ixnovo.extra.checkout.AddressSelectorFragment;
import com.ixnovo.extra.checkout.CheckoutActivity;
import com.ixnovo.extra.checkout.CheckoutAddressFragment;
import com.ixnovo.extra.checkout.CheckoutRevisionFragment;
import com.ixnovo.extra.components.AppSpinner;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.utils.zvalidations.FormUtils;

import java.util.ArrayList;

public class CreditCardFragment extends NestedFragment implements View.OnClickListener,
		CreditCardFormFragment.CreditCardFormListener,
		AddressSelectorFragment.AddressSelectorListener {

	/**
	 * Tag used by the debug logs in the submit response handler.
	 */
	private String LOG_TAG = "CreditCardFragment";

	/**
	 * Listener que tera um implementador para quando o subtotal do carrinho mudar
	 * a view sera atualizada.
	 */
	private OnCartSubtotalChangedListener mCartChangedListener;

	/**
	 * Host activity, cast in onAttach; it receives the billing address choice and the card forms
	 * after a successful save.
	 */
	private CreditCardFragmentListener mListener;

	/**
	 * Also the host activity; it gets the whole cart response before this fragment uses its
	 * subtotal.
	 */
	private CheckoutAddressFragment.OnLoadedCartInformationListener mLoadedCartListener;

	/**
	 * Replaced on every successful address load, including reloads after an address is created,
	 * edited or deleted.
	 */
	private ArrayList<EnderecosGETResponse.Enderecos> mEnderecos;

	private AddressSelectorFragment mAddressSelectorFragment;

	/**
	 * Created once in onCreate, so a recreated view re-adds the same form instances to its
	 * containers.
	 */
	CreditCardFormFragment mCard1Fragment, mCard2Fragment;

	private AppTextView mTextViewCardIdentification;

	/**
	 * True by default; the spinner sets it to true for position 0 and false for any other
	 * position.
	 */
	private boolean oneCard = true;

	private FrameLayout creditCard1Container, creditCard2Container;

	private AppSpinner mAmountCardSpinner;

	/**
	 * Filled only in fetchSecondCardAmount, from the activity's cart info rather than from the
	 * provider response.
	 */
	private float subtotal;
	/**
	 * Last total from the cart provider; the one-card spinner option shows it as card 1's amount.
	 */
	private float mCarrinhoTotal;

	/**
	 * Interface para mudar as informacoes no carrinho, valor do carrinho, desconto
	 * e outros.
	 */
	public interface OnCartSubtotalChangedListener {

		public void onProductsSubtotalChanged(float subtotal);
		public void onTotalChanged(float total);
		public void onRemoveDiscont();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mListener = (CreditCardFragmentListener) activity;
			mLoadedCartListener = (CheckoutAddressFragment.OnLoadedCartInformationListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement "
					+ CreditCardFragment.class.getSimpleName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set form fragments
		mCard1Fragment = new CreditCardFormFragment();
		// Only the second form gets arguments, with "secondCard" set to true; the first form has
		// none.
		mCard2Fragment = new CreditCardFormFragment();

		Bundle bundle = new Bundle();
		bundle.putBoolean("secondCard", true);

		mCard2Fragment.setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The child transactions are committed before the view is inflated; commits are scheduled
		// rather than run at once, so they execute after the containers exist.
		setUpAddressSelector();

		// Show card fragments
		FragmentManager fragmentManager = getChildFragmentManager();

		// Fill container with form fragments
		fragmentManager.beginTransaction()
				.replace(R.id.credit_card1_form_fragment_container, mCard1Fragment)
				.commit();

		fragmentManager.beginTransaction()
				.replace(R.id.credit_card2_form_fragment_container, mCard2Fragment)
				.commit();

		View v =  inflater.inflate(R.layout.checkout_payment_credit_card_fragment, container, false);

		v.findViewById(R.id.button_submit).setOnClickListener(this);

		creditCard1Container = (FrameLayout) v.findViewById(R.id.credit_card1_form_fragment_container);
		creditCard2Container = (FrameLayout) v.findViewById(R.id.credit_card2_form_fragment_container);

		mAmountCardSpinner = (AppSpinner) v.findViewById(R.id.checkout_credit_card_amount_of_cards_spinner);

		// Position 0 means one card: container 2 is hidden and card 1 gets the whole cart total,
		// with its card data section hidden. Any other position shows card 2 and card 1's data
		// section.
		mAmountCardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
					case 0:
						oneCard = true;

						creditCard2Container.setVisibility(View.GONE);
						// Uses the stored cart total, so before the cart loads this is the
						// formatted value of 0.
						String value = FormUtils.DINHEIRO_REAL.format(mCarrinhoTotal);
						mCard1Fragment.setTotalInThisCard(value);
						mCard1Fragment.setLinearLayoutCreditCardDataVisibility(View.GONE);

						break;
					default:
						oneCard = false;

						creditCard2Container.setVisibility(View.VISIBLE);
						mCard1Fragment.setLinearLayoutCreditCardDataVisibility(View.VISIBLE);

						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The cart reloads every time the view is created; addresses load later, in
		// onActivityCreated.
		loadCartInformation();

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		loadAddresses();
	}

	private void setUpAddressSelector() {
		// Passed to the address selector's factory method as its default text.
		String defaultTextForNext = "Usar o de entrega";
		mAddressSelectorFragment = AddressSelectorFragment.newInstance(defaultTextForNext);

		getChildFragmentManager()
				.beginTransaction()
				.replace(R.id.address_selector_fragment_container, mAddressSelectorFragment)
				.commit();
	}

	/**
	 * showLoading, showContent and showNoConnection have empty bodies, so loading and failure
	 * change nothing visible here.
	 */
	private void loadAddresses() {
		showLoading();
		EnderecoGETRequest request = new EnderecoGETRequest();
		final EnderecoProvider provider = new EnderecoProvider(getActivity());
		CommonJsonHttpResponseHandler.ResourceParserHandler handler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {
			@Override
			public void onSuccess(Object resource) {
				EnderecosGETResponse response = provider.parseListaEnderecos(resource);
				// The cast requires the parsed list to be an ArrayList, or it throws
				// ClassCastException.
				mEnderecos = (ArrayList<EnderecosGETResponse.Enderecos>) response.getEnderecos();
				mAddressSelectorFragment.setEnderecos(mEnderecos);
				showContent();
			}

			@Override
			public void onFailure(String errorMessage) {
				showNoConnection();
			}
		};
		provider.getListaEnderecos(request, handler);
	}
	private void loadCartInformation() {
		showLoading();

		// Get cart information
		final CarrinhoProvider provider = new CarrinhoProvider(getActivity());
		provider.list(true, new CommonJsonHttpResponseHandler.ResourceParserHandler() {
			@Override
			public void onSuccess(Object resource) {
				CarrinhoResponse response = provider.getParsedObject(resource);

				// The listener is told first, then updateTotal stores the total and updates both
				// forms.
				mLoadedCartListener.onLoadedCartInformation(response);
				updateTotal(response.getSubtotal());

				/**
				 * Verificando se o fragment ja esta adicionado antes de fazer a
				 * troca do subtotal. Assim evitasse que ao atualizar o subtotal
				 * quando o fragment nao esteja ativo.
				 */
				if (isAdded()) {
					// Skipped when the fragment has been detached before the response arrives,
					// because getActivity would then return null.
					setHeaderSubtotal(response.getSubtotal());
				}
			}

			@Override
			public void onFailure(String errorMessage) {
				showNoConnection();
			}
		});
	}

	private void setHeaderSubtotal(float subtotal) {
		// Requires an ActionBarActivity host. An existing custom view is reused and hidden while
		// its text is set; otherwise the header layout is inflated and placed at the right,
		// vertically centred.
		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		View mCustomView;
		if (actionBar.getCustomView() != null) {
			mCustomView = actionBar.getCustomView();
			mCustomView.setVisibility(View.INVISIBLE);
		} else {
			mCustomView = getActivity().getLayoutInflater().inflate(R.layout.checkout_cart_subtotal_header, null);
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
					ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			actionBar.setCustomView(mCustomView, lp);
		}
		/**
		 * Set value
		 */
		AppTextView valor = (AppTextView) mCustomView.findViewById(R.id.cart_subtotal_header_text_view);
		valor.setText(toFormattedString(subtotal));
		mCustomView.setVisibility(View.VISIBLE);
		actionBar.setDisplayShowCustomEnabled(true);

	}

	private void updateTotal(float total) {

		// Stored before anything else so the spinner's one-card option uses the latest total.
		mCarrinhoTotal = total;

		if (isAdded()) {
			setHeaderSubtotal(total);
		}

		// Card 1 gets the formatted total as its amount, and both cards get the raw total.
		mCard1Fragment.setTotalInThisCard(FormUtils.DINHEIRO_REAL.format(total));
		mCard1Fragment.setCarrinhoTotal(total);

		mCard2Fragment.setCarrinhoTotal(total);
	}

	private CharSequence toFormattedString(float subtotal) {
		return FormUtils.DINHEIRO_REAL.format(subtotal);
	}

	private void showContent() {
	}

	private void showLoading() {
	}

	private void showNoConnection() {
	}

	private boolean isValid() {
		// A null string means the form is valid. Card 2 is checked only with two cards and only if
		// card 1 passed, so at most one error is shown.
		String error = mCard1Fragment.isValid();

		if (!oneCard && error == null) {
			error = mCard2Fragment.isValid();
		}

		if (error == null) {
			return true;
		} else {
			showError(error);

			return false;
		}
	}

	private void clearFocus() {
		// Clearing focus first lets any field that is still being edited finish before validation
		// reads the forms.
		mCard1Fragment.clearFocus();

		if (!oneCard) {
			mCard2Fragment.clearFocus();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_submit:
				clearFocus();

				if (isValid()) {
					final PagamentoProvider provider = new PagamentoProvider(getActivity());
					PagamentoSalvarRequest pagamentoSalvarRequest = new PagamentoSalvarRequest();

					PagamentoFormasRequest forma1 = new PagamentoFormasRequest();
					forma1.setFormaPagamentoId(mCard1Fragment.getFormaPagamentoId());
					forma1.setValor(mCard1Fragment.getValor());

					// Installments are optional. When one is chosen, its id goes into the request
					// and its cdc flag is copied onto the card object before that card is
					// attached.
					if (mCard1Fragment.getParcela() != null) {
						forma1.setParcelaId(mCard1Fragment.getParcela().getParcelaId());
						/**
						 * <p>
						 * Atualiza o valor da flag cdc vindo do response.
						 * </p>
						 */
						mCard1Fragment.getCard().setFlagCdc(mCard1Fragment.getParcela().getFlagcdc());
					}

					forma1.setCartao(mCard1Fragment.getCard());

					// The first card is always added first, so in two-card mode card 1 is always
					// the first entry.
					pagamentoSalvarRequest.getFormas().add(forma1);

					if (!oneCard) {
						PagamentoFormasRequest forma2 = new PagamentoFormasRequest();
						forma2.setFormaPagamentoId(mCard2Fragment.getFormaPagamentoId());
						forma2.setValor(mCard2Fragment.getValor());

						if (mCard2Fragment.getParcela() != null) {
							forma2.setParcelaId(mCard2Fragment.getParcela().getParcelaId());
							/**
							 * <p>
							 * Atualiza o valor da flag cdc vindo do response.
							 * </p>
							 */
							mCard2Fragment.getCard().setFlagCdc(mCard2Fragment.getParcela().getFlagcdc());
						}

						forma2.setCartao(mCard2Fragment.getCard());

						pagamentoSalvarRequest.getFormas().add(forma2);
					}

					CommonJsonHttpResponseHandler.ResourceParserHandler handler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {
						@Override
						public void onSuccess(Object resource) {
							Log.d(LOG_TAG, "Success");

							if (oneCard) {
								// In one-card mode the host receives null for the second form.
								mListener.onSeletedCards(mCard1Fragment, null);
							} else {
								mListener.onSeletedCards(mCard1Fragment, mCard2Fragment);
							}

							/**
							 * Analytics
							 */
							Analytics.trackState("NP:EX:checkout:pagamento", null);

							// Navigation goes through the parent fragment's manager, so this
							// fragment only works nested inside a parent.
							getParentFragment().getFragmentManager().beginTransaction()
									.replace(R.id.fragment_container,
											new CheckoutRevisionFragment())
									.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
									.commit();
						}

						@Override
						public void onFailure(String errorMessage) {
							// On failure the server message is shown and the form stays as it is,
							// so the user can resubmit.
							Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
							Log.d(LOG_TAG, "Failure " + errorMessage);
						}
					};

					provider.salvarMetodoPagamento(pagamentoSalvarRequest, handler);
				}

				break;

			default:
				break;
		}
	}

	/**
	 * Acts only for the first card's value. Card 2 gets the cart subtotal minus that value: for a
	 * subtotal of 300 and a value of 120, card 2 shows 180. A value of 300 or more gives 0.
	 */
	private void fetchSecondCardAmount(float value, boolean secondCard) {
		if (!secondCard) {
			// TODO Criar utilitario que retorna o mensado instanciado em cada componente.
			subtotal = ((CheckoutActivity) getActivity()).getCartInfo().getSubtotal();
			float firstCardAmount = value;

			float totalSecondCard = subtotal - firstCardAmount;

			if (totalSecondCard > 0) {
				mCard2Fragment.setTotalInThisCard(FormUtils.DINHEIRO_REAL.format(totalSecondCard));

				// TODO Fazer validacao no mCard2Fragment
				if (mCard2Fragment.getCard().getNumero() != null && !mCard2Fragment.getCard().getNumero().isEmpty()) {
					// Installments are regenerated only when card 2 already has a non-empty
					// number, because its amount has just changed.
					mCard2Fragment.gerarParcelas();
				}
			} else {
				mCard2Fragment.setTotalInThisCard(FormUtils.DINHEIRO_REAL.format(0));
			}
		}
	}

	/**
	 * Callback from a card form; the secondCard flag tells which form sent the value.
	 */
	public void onValueSelected(float value, boolean secondCard) {
		fetchSecondCardAmount(value, secondCard);
	}

	private void showError(String error) {
		if (error == null) {
			// If the message is null, a generic error string from resources is shown instead.
			error = getResources().getString(R.string.checkout_payment_credit_card_error);
		}

		Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAddressSelected(EnderecosGETResponse.Enderecos endereco, boolean useTheSame) {
		// The selection is passed straight to the host, and the useTheSame flag is kept.
		mListener.onBillingAddressSelected(endereco, useTheSame);
	}

	@Override
	public void onAddressCreated() {
		// Creating, editing or deleting an address reloads the whole list into the selector.
		loadAddresses();
	}

	@Override
	public void onAddressEdited() {
		loadAddresses();
	}

	@Override
	public void onAddressDeleted() {
		loadAddresses();
	}

	/**
	 * Must be implemented by the host activity, as onAttach enforces.
	 */
	public interface CreditCardFragmentListener {

		void onBillingAddressSelected(EnderecosGETResponse.Enderecos endereco, boolean useTheSame);
		/**
		 * The second form is null when one card was used.
		 */
		void onSeletedCards(CreditCardFormFragment creditCard1Fragment, CreditCardFormFragment creditCard2Fragment);
	}
}
