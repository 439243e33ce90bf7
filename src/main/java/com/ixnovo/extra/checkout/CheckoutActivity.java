/*
 * Hosts the checkout flow, swapping login, address and payment fragments into one container and
 * keeping a step indicator in step with them. Logged-in users start at the address step and others
 * at login. Logging in replaces the login fragment, and finishing the address step pushes the
 * payment fragment onto the back stack. The listener callbacks store the delivery address,
 * delivery type and price, totals, payment type, cards, pickup store and billing address, and the
 * getters hand them back, as AddressSelectorFragment does with the delivery address. A finished
 * order opens CheckoutOrderFinishedActivity with the order id and closes this screen.
 */
package com.ixnovo.extra.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.OnBackStackChangedListener;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;

import br.com.zenravio.models.providers.ClienteProvider;
import br.com.zenravio.models.providers.response.CarrinhoResponse;
import br.com.zenravio.models.providers.response.EnderecoTiposEntregaResponse.LojasFisicas;
import br.com.zenravio.models.providers.response.EnderecoTiposEntregaResponse.TiposEntrega;
import br.com.zenravio.models.providers.response.EnderecosGETResponse;
import br.com.zenravio.models.providers.response.EnderecosGETResponse.Enderecos;
import br.com.zenravio.models.services.SecurityService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler.ResourceParserHandler;

import com.ixnovo.extra.R;
import com.ixnovo.extra.checkout.CheckoutAddressFragment.CheckoutAddressListener;
import com.ixnovo.extra.checkout.CheckoutAddressFragment.OnAddressChosenListener;
import com.ixnovo.extra.checkout.CheckoutAddressFragment.OnCartSubtotalChangedListener;
import com.ixnovo.extra.checkout.CheckoutAddressFragment.OnDeliveryTypeChosenListener;
import com.ixnovo.extra.checkout.CheckoutAddressFragment.OnLoadedCartInformationListener;
import com.ixnovo.extra.checkout.CheckoutAddressFragment.OnStoreChosenListener;
import com.ixnovo.extra.checkout.CheckoutPaymentTypeFragment.CheckoutPaymentTypeListener;
import com.ixnovo.extra.checkout.CheckoutPaymentTypeFragment.PaymentType;
import com.ixnovo.extra.checkout.CheckoutRevisionFragment.OnOrderFinishedListener;
import com.ixnovo.extra.checkout.payment.CreditCardFormFragment;
import com.ixnovo.extra.checkout.payment.CreditCardFragment.CreditCardFragmentListener;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.StepIndicator;
import com.ixnovo.extra.login.LoginFragment;
import com.ixnovo.extra.utils.zvalidations.FormUtils;

import java.util.ArrayList;

public class CheckoutActivity extends ActionBarActivity implements
		OnAddressChosenListener,
		OnLoadedCartInformationListener,
		OnDeliveryTypeChosenListener,
		OnCartSubtotalChangedListener,
		CheckoutPaymentTypeListener,
		CreditCardFragmentListener,
		OnOrderFinishedListener,
		OnStoreChosenListener {

	/**
	 * Step indexes passed to the step indicator, in the same order as the labels in STEPS.
	 */
	private static final int STEP_LOGIN = 0;
	private static final int STEP_ADDRESS = 1;
	private static final int STEP_PAYMENT = 2;
	
	private static int[] STEPS = { R.string.checkout_step_login, R.string.checkout_step_address,
			R.string.checkout_step_payment };

	private StepIndicator mStepIndicator;
	
	private EnderecosGETResponse.Enderecos mDeliveryAddress;
	private TiposEntrega mDeliveryType;
	private PaymentType mPaymentType;
	private CarrinhoResponse mCarrinhoResponse;
	private ArrayList<CreditCardFormFragment> mCreditCardData;
	private Enderecos mCreditCardBillingAddress;
	private LojasFisicas mLojaFisica;
	private float mDeliveryTypePrice;
	
	private float mProductsSubtotal;
	private float mTotal;
	private String mUserName;

	private String LOG_TAG = "CheckoutActivityLog";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mStepIndicator = (StepIndicator) findViewById(R.id.step_indicator);
		// Below xhigh density the login step uses a separate label resource, while the other two
		// labels stay the same.
		if (metrics.densityDpi < DisplayMetrics.DENSITY_XHIGH) {
			mStepIndicator.setup(new int[] { R.string.checkout_step_login_mdpi, R.string.checkout_step_address, R.string.checkout_step_payment });
		} else {
			mStepIndicator.setup(STEPS);
		}

		Fragment fragment = null;
		
		// Starts at the address step only when the session is logged in and getUserName did not
		// return the Nao logado sentinel stored by its onFailure callback.
		if(SecurityService.getInstance().isLogged() && !getUserName().equals("Nao logado")) {
			fragment = setupAddressFragment();
			mStepIndicator.setCurrentStep(STEP_ADDRESS);
		}
		else {
			fragment = setupLoginFragment();
			mStepIndicator.setCurrentStep(STEP_LOGIN);
		}
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The first fragment is not added to the back stack, so pressing back from it leaves the
		// activity.
		fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit();
		fragmentManager.addOnBackStackChangedListener(new OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				// Derives the step from back stack depth: 0 entries gives 1, the address step, and
				// the one entry pushed by the address step's onFinish gives 2, the payment step.
				mStepIndicator.setCurrentStep(getSupportFragmentManager().getBackStackEntryCount() + 1);
			}
		});

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getResources().getString(R.string.action_bar_finish_purchase));
		actionBar.setSubtitle(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}

		return false;
	}
	
	/**
	 * Gives each visible fragment's child back stack the first chance to pop, stopping at the
	 * first that does. Only when none pops does the default handling pop this activity's back
	 * stack or finish it.
	 */
	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		boolean fragmentHandledBackPress = false;
		for (Fragment frag : fm.getFragments()) {
			if(frag != null && frag.isVisible() && frag.getChildFragmentManager() != null) {
				if(frag.getChildFragmentManager().popBackStackImmediate()) {
					fragmentHandledBackPress = true;
					break;
				}
			}
		}
		if(!fragmentHandledBackPress) {
			super.onBackPressed();
		}
	}

	/**
	 * Without the super call, fragment and view state are not written to outState, so a recreated
	 * activity rebuilds the flow from onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		/**
		 * Intentionally does not call super
		 */
	}

	private Fragment setupLoginFragment() {
		LoginFragment fragment = new LoginFragment();
		fragment.setLoginFragmentListener(new LoginFragment.LoginFragmentListener() {
			
			@Override
			public void onLogin() {
				// Replaces login without adding to the back stack, so pressing back from the
				// address step does not return to login.
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, setupAddressFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
				mStepIndicator.setCurrentStep(STEP_ADDRESS);
			}
			
			@Override
			public void onCancel() {
				
			}
		});
		return fragment;
	}
	
	private Fragment setupAddressFragment() {
		CheckoutAddressFragment fragment = new CheckoutAddressFragment();
		fragment.setCheckoutAddressListener(new CheckoutAddressListener() {

			@Override
			public void onFinish() {
				// Added to the back stack so that back returns to the address fragment, and the
				// back stack listener moves the indicator back.
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.fragment_container, setupPaymentFragment())
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
						.addToBackStack(null)
						.commit();
				mStepIndicator.setCurrentStep(STEP_PAYMENT);
			}
		});
		return fragment;
	}

	private Fragment setupPaymentFragment() {
		CheckoutPaymentFragment fragment = new CheckoutPaymentFragment();
		return fragment;
	}

	// DATA GETTERS
	protected float getProductsSubtotal() {
		// Each value below is only as current as the last callback that set it, and is null or
		// zero until then.
		return mProductsSubtotal;
	}

	public float getTotal() {
		return mTotal;
	}

	public Enderecos getDeliveryAddress() {
		return mDeliveryAddress;
	}

	public TiposEntrega getDeliveryType() {
		return mDeliveryType;
	}
	
	public float getDeliveryTypePrice(){
		return mDeliveryTypePrice;
	}

	public PaymentType getPaymentType() {
		return mPaymentType;
	}
	
	/**
	 * Retorna as informacoes do carrinho carregadas
	 */
	public CarrinhoResponse getCartInfo() {
		return mCarrinhoResponse;
	}
	
	public ArrayList<CreditCardFormFragment> getCreditCardInfo() {
		return mCreditCardData;
	}
	
	public Enderecos getCreditCardBillingAddress() {
		return mCreditCardBillingAddress;
	}

	// CALLBACKS FOR ADDRESS SELECTION
	@Override
	public void onDeliveryTypeChanged(TiposEntrega tipoEntrega, float valorEntrega) {
		mDeliveryType = tipoEntrega;
		mDeliveryTypePrice = valorEntrega;
	}

	@Override
	public void onAddressChanged(Enderecos endereco) {
		mDeliveryAddress = endereco;
	}
	
	@Override
	public void onTotalChanged(float total) {
		mTotal = total;
	}

	@Override
	public void onProductsSubtotalChanged(float subtotalProdutos) {
		mProductsSubtotal = subtotalProdutos;
	}

	@Override
	public void onPaymentTypeSelect(PaymentType type) {
		mPaymentType = type;
	}

	@Override
	public void onLoadedCartInformation(CarrinhoResponse cartInfo) {
		mCarrinhoResponse = cartInfo;
	}

	/**
	 * Rebuilds the card list on each call. The first card is always stored and read for logging,
	 * so it must be non-null; the second is added only when present.
	 */
	@Override
	public void onSeletedCards(CreditCardFormFragment mCard1Fragment, CreditCardFormFragment mCard2Fragment) {
		Log.i("mCard1Fragment",""+mCard1Fragment.getValor());
		Log.i("mCard1Fragment",""+mCard2Fragment);
		mCreditCardData = new ArrayList<CreditCardFormFragment>();
		mCreditCardData.add(mCard1Fragment);
		if(mCard2Fragment != null) {
			mCreditCardData.add(mCard2Fragment);
		}
	}
	
	@Override
	public void onOrderFinished(int pedidoId) {
		// Hands the order id to the confirmation screen and finishes, so back does not return to
		// checkout.
		Intent i = new Intent(this, CheckoutOrderFinishedActivity.class);
		i.putExtra("pedidoId", pedidoId);
		startActivity(i);
		finish();
	}
	
	/**
	 * Asks SecurityService for the logged user's data. The success callback stores the customer
	 * name and the failure callback stores the Nao logado sentinel that onCreate checks. The
	 * method returns whatever mUserName holds once getLoggedUserData returns.
	 */
	private String getUserName() {
		
		ResourceParserHandler handler = new ResourceParserHandler() {

			@Override
			public void onSuccess(Object resource) {

				@SuppressWarnings("unchecked") ClienteProvider clienteProvider = new ClienteProvider(getBaseContext());
																		  
				mUserName =	clienteProvider.getParsedObject(resource).getNome();
					
			}

			@Override
			public void onFailure(String errorMessage) {
				Log.i(LOG_TAG, "");
				mUserName = "Nao logado";
			}
		};
		
		SecurityService.getInstance().getLoggedUserData(handler, getBaseContext());

		return mUserName;
	}

	@Override
	public void onStoreSelected(LojasFisicas lojasFisicas) {
		setLojaFisica(lojasFisicas);
	}

	public LojasFisicas getLojaFisica() {
		return mLojaFisica;
	}

	public void setLojaFisica(LojasFisicas mLojaFisica) {
		this.mLojaFisica = mLojaFisica;
	}
	
	/**
	 * Raises the total back to the cart subtotal only when the subtotal is larger. For example, a
	 * subtotal of 100 and a total of 90 set the total and the header to 100, while a total of 110
	 * is left alone.
	 */
	@Override
	public void onRemoveDiscont(){
		if(mCarrinhoResponse.getSubtotal() > mTotal){
			mTotal = mCarrinhoResponse.getSubtotal();
			setHeaderSubtotal(mTotal);
		}
	}
	
	/**
	 * Expects the action bar to already have a custom view containing the subtotal text view; this
	 * method only enables showing it.
	 */
	private void setHeaderSubtotal(float valor) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		AppTextView tv = (AppTextView) actionBar.getCustomView().findViewById(R.id.cart_subtotal_header_text_view);
		tv.setText(toFormattedString(valor));
	}
	
	/**
	 * Formats with the shared DINHEIRO_REAL formatter in FormUtils.
	 */
	private CharSequence toFormattedString(float subtotal) {
		CharSequence result = FormUtils.DINHEIRO_REAL.format(subtotal);
		return result;
	}

	/**
	 * useTheSame copies the current delivery address. Otherwise a non-null address is stored, and
	 * a null one leaves the previous billing address in place.
	 */
	@Override
	public void onBillingAddressSelected(Enderecos endereco, boolean useTheSame) {
		if(useTheSame) {
			mCreditCardBillingAddress = mDeliveryAddress;
		}
		else if(endereco != null) {
			mCreditCardBillingAddress = endereco;
		}
	}
}
