/*
 * Drives the checkout step where the shopper picks a delivery address and a delivery type. On
 * creation it loads the cart and passes its totals to the host activity, then loads the saved
 * addresses into a spinner; choosing an address fetches that address's delivery types and enables
 * only the matching buttons. Tapping normal or urgent, or returning from store selection, posts
 * the address and type to the payment provider and, on success, calls the CheckoutAddressListener
 * and the activity's listeners. Scheduled delivery and address creation or editing go through
 * other activities and come back through onActivityResult. One placeholder view takes turns with
 * the content for the loading, network-error and no-address states.
 */
package com.ixnovo.extra.checkout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenravio.models.providers.CarrinhoProvider;
import br.com.zenravio.models.providers.EnderecoProvider;
import br.com.zenravio.models.providers.PagamentoProvider;
import br.com.zenravio.models.providers.request.EnderecoGETRequest;
import br.com.zenravio.models.providers.request.EnderecoTiposEntregaRequest;
import br.com.zenravio.models.providers.request.pagamento.PagamentoEnderecoRequest;
import br.com.zenravio.models.providers.response.CarrinhoResponse;
import br.com.zenravio.models.providers.response.EnderecoTiposEntregaResponse;
import br.com.zenravio.models.providers.response.EnderecoTiposEntregaResponse.LojasFisicas;
import br.com.zenravio.models.providers.response.EnderecoTiposEntregaResponse.PeriodoAgendamento;
import br.com.zenravio.models.providers.response.EnderecoTiposEntregaResponse.TiposEntrega;
import br.com.zenravio.models.providers.response.EnderecosGETResponse;
import br.com.zenravio.models.providers.response.EnderecosGETResponse.Enderecos;
import br.com.zenravio.models.services.SecurityService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler.ResourceParserHandler;

import com.adobe.mobile.Analytics;
import com.ixnovo.extra.R;
import com.ixnovo.extra.checkout.withdrawinstore.CheckoutSelectStoreActivity;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.EnderecoFormActivity;
import com.ixnovo.extra.components.PlaceholderView;
import com.ixnovo.extra.components.PlaceholderView.PlaceholderState;
import com.ixnovo.extra.components.PlaceholderView.RetryListener;
import com.ixnovo.extra.utils.Helper;
import com.ixnovo.extra.utils.zvalidations.FormUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Spinner positions are offset by one from mEnderecos throughout: position 0 is the prompt,
 * positions 1 to n are addresses at list index position-1, and position n+1 opens the new-address
 * form. Request codes 68 and 69 edit and create an address through EnderecoFormActivity.
 */
public class CheckoutAddressFragment extends Fragment implements OnClickListener, RetryListener, Serializable {

	private static final long serialVersionUID = 5490598314836454959L;

	/**
	 * Request code for ScheduledDeliveryActivity; its OK result ends the step without another
	 * payment post from here.
	 */
	private static final int REQUEST_CODE_SCHEDULED_DELIVERY = 1001; 

	/**
	 * Request code for CheckoutSelectStoreActivity, whose result carries the chosen store under
	 * the extra "lojaFisica".
	 */
	private static final int REQUEST_CODE_SELECT_STORE = 1002;

	protected final static String LOG_TAG = CheckoutAddressFragment.class
			.getSimpleName();
	
	FrameLayout mContainer;

	/**
	 * Saved addresses from the last successful load; null until then, which makes loadSpinner do
	 * nothing.
	 */
	private ArrayList<Enderecos> mEnderecos;

	/**
	 * Physical stores from the last delivery-types response for the selected address, handed whole
	 * to the store picker.
	 */
	ArrayList<LojasFisicas> mLojasFisicas;

	private Spinner mSpinner;

	/**
	 * Written by each show method; true only while the scroll content is visible.
	 */
	private boolean isShowingContent = false;
	
	private ScrollView mContentContainer;

	private LinearLayout mAddressFieldsContainer;
	private PlaceholderView mPlaceholder;

	/**
	 * Set after a new address is saved so that the next address load selects the last address
	 * entry; it stays set until another form result changes it.
	 */
	private boolean isReturningFromSavingAddress = false;

	/**
	 * Set after an address edit so that the next load restores the spinner to
	 * mAddressEditingPosition.
	 */
	private boolean isReturningFromEditingAddress = false;

	/**
	 * Spinner position, not list index, of the address being edited; the list index is this minus
	 * one.
	 */
	private int mAddressEditingPosition = 0;

	private AppTextView mAddress;

	private AppTextView mAddressCityState;

	private AppTextView mAddressCEP;

	private ImageButton mAddressEditButton;

	private AppTextView mAddressee;

	private OnAddressChosenListener mAddressChosenListener;

	private OnCartSubtotalChangedListener mCartChangedListener;

	private OnLoadedCartInformationListener mLoadedCartListener;

	private OnDeliveryTypeChosenListener mDeliveryTypeChosenListener;

	private OnStoreChosenListener mStoreChosenListener;

	/**
	 * Set through setCheckoutAddressListener rather than onAttach, so it may be null; success
	 * handlers only finish the step when it is set.
	 */
	private CheckoutAddressListener mListener;

	private CarrinhoResponse mCarrinhoResponse;

	private float mTotal;

	private float mSubtotalProdutos;

	/**
	 * Last delivery-types response; the TiposEntrega fields below are filled from its items.
	 */
	private EnderecoTiposEntregaResponse mResponse;

	private LinearLayout normalButton;

	private LinearLayout urgentButton;

	private LinearLayout scheduledButton;
	
	private LinearLayout inStoreButton;
	
	/**
	 * Each of these four holds the option last seen for its type and is only overwritten when a
	 * response contains that type, so a type missing for the current address keeps an older value
	 * while its button stays disabled.
	 */
	private TiposEntrega mEntregaNormal;

	private TiposEntrega mEntregaAgendada;

	private TiposEntrega mEntregaUrgente;

	private TiposEntrega mEntregaNaLoja;

	/**
	 * Matched against getEntregatipoid() of each delivery option, and also sent as the
	 * entregaTipoId in the payment request.
	 */
	public static final int NORMAL_DELIVERY_CODE = 1;
	public static final int URGENT_DELIVERY_CODE = 10;
	public static final int SCHEDULED_DELIVERY_CODE = 5;
	public static final int WITHDRAW_IN_STORE_CODE = 12;

	public CheckoutAddressFragment() {
		
		
	}

	public CheckoutAddressListener getCheckoutAddressListener() {
		return mListener;
	}

	public void setCheckoutAddressListener(CheckoutAddressListener listener) {
		this.mListener = listener;
	}

	/**
	 * Builds the view and starts the load chain. The order matters: the delivery buttons must be
	 * found before setButtonsDisabled runs, and mSpinner must exist before loadCartInformation,
	 * whose success leads to loadAddresses and its use of the spinner.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mContainer = (FrameLayout) inflater.inflate(R.layout.checkout_address_fragment, null);

		mContentContainer = (ScrollView) mContainer.findViewById(R.id.address_scroll_view);
		
		mAddressFieldsContainer = (LinearLayout) mContainer.findViewById(R.id.address_fields_container);

		mPlaceholder = (PlaceholderView) mContainer.findViewById(R.id.checkout_placeholder);

		mPlaceholder.prepare();

		mPlaceholder.setupNoNetwork(getResources().getString(R.string.network_error_sub), this);
		
		// The no-address placeholder's button opens the same new-address form as the spinner's
		// last entry, with request code 69.
		mPlaceholder.setUpRegisterAddress(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), EnderecoFormActivity.class);
				startActivityForResult(i, 69);
			}
		});
		

		mAddress = (AppTextView) mContainer.findViewById(R.id.delivery_address);
		mAddressCityState = (AppTextView) mContainer.findViewById(R.id.delivery_city_state);
		mAddressCEP = (AppTextView) mContainer.findViewById(R.id.delivery_cep);
		mAddressee = (AppTextView) mContainer.findViewById(R.id.checkout_address_addressee);
		mAddressEditButton = (ImageButton) mContainer.findViewById(R.id.address_edit_button);
		mAddressEditButton.setOnClickListener(this);
		
		setAndConfigureTitleLayout();
		setAndConfigureDeliveryButtons();
		setAndConfigureSpinner();

		loadCartInformation();

		setupAnalytics();
		return mContainer;
	}

	/**
	 * Binds the five activity listener fields by casting the host; if the host lacks any of the
	 * interfaces, the cast fails and is rethrown as a ClassCastException with a clearer message,
	 * so the fragment cannot attach to such an activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mAddressChosenListener = (OnAddressChosenListener) activity;
			mDeliveryTypeChosenListener = (OnDeliveryTypeChosenListener) activity;
			mCartChangedListener = (OnCartSubtotalChangedListener) activity;
			mLoadedCartListener = (OnLoadedCartInformationListener) activity;
			mStoreChosenListener = (OnStoreChosenListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement all " + getClass().getName()
					+ "listeners");
		}

	}
	
	private void setAndConfigureSpinner(){
		mSpinner = (Spinner) mContainer.findViewById(R.id.address_spinner);
		// Selections made in code by loadAddresses through setSelection also arrive here; with
		// three addresses, position 4 gives index 3, the new-address entry.
		mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

				// First spinner entry is the "select" prompt
				selectedAddress(pos-1);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Fills the spinner with the prompt, then one entry per address name in list order, then a
	 * new-address entry, so two addresses give four entries. Does nothing before addresses load or
	 * once the fragment is detached, because it needs resources and the activity.
	 */
	public void loadSpinner(Spinner spinner) {
		if (mEnderecos != null && isAdded()) {
			ArrayList<String> array = new ArrayList<String>();

			array.add(getResources().getString(R.string.selecione));


			for (Enderecos e : mEnderecos) {
				array.add(e.getNome());
			}

			array.add(getResources().getString(R.string.checkout_address_new_address));

			spinner.setAdapter(Helper.createAdapterWithEntries(getActivity().getBaseContext(), array.toArray(new String[array.size()])));

		}
	}

	/**
	 * Finds the four delivery cells, starts them disabled and wires their clicks. Normal and
	 * urgent post the choice at once; scheduled first asks ScheduledDeliveryActivity for a date
	 * and period; in-store first asks CheckoutSelectStoreActivity for a store and posts from
	 * onActivityResult.
	 */
	public void setAndConfigureDeliveryButtons() {
		normalButton = (LinearLayout) mContainer.findViewById(R.id.delivery_normal_cell);
		urgentButton = (LinearLayout) mContainer.findViewById(R.id.delivery_urgent_cell);
		scheduledButton = (LinearLayout) mContainer.findViewById(R.id.delivery_scheduled_cell);
		inStoreButton = (LinearLayout) mContainer.findViewById(R.id.delivery_in_store_cell);
		
		setButtonsDisabled();
		
		normalButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
		
				// On success the step finishes before the activity hears of the address and
				// delivery type; with mListener null nothing further happens. On failure the
				// message is shown and the content returns so another option can be tried.
				ResourceParserHandler handler = new ResourceParserHandler() {
					
					@Override
					public void onSuccess(Object resource) {
						if (mListener != null) {
							mListener.onFinish();
							notifyAddressAndDeliveryTypeHaveChanged(mEntregaNormal);
						}
					}
					
					@Override
					public void onFailure(String errorMessage) {
						Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
						showContent();
					}
				};
				
				// The store id 0 has no effect here, because deliveryTypeChoosed sets a store id
				// only for in-store pickup.
				deliveryTypeChoosed(handler, NORMAL_DELIVERY_CODE, 0);
			}
		});

		urgentButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Same success and failure handling as for normal delivery, reporting
				// mEntregaUrgente instead.
				ResourceParserHandler handler = new ResourceParserHandler() {
					
					@Override
					public void onSuccess(Object resource) {
						if (mListener != null) {
							mListener.onFinish();
							notifyAddressAndDeliveryTypeHaveChanged(mEntregaUrgente);
						}
					}
					
					@Override
					public void onFailure(String errorMessage) {
						Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
						showContent();
					}
				};
				
				deliveryTypeChoosed(handler ,URGENT_DELIVERY_CODE,0);

			}
		});

		scheduledButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The activity learns of the scheduled option before a date is picked; no payment
				// request is sent from this class for this type.
				notifyAddressAndDeliveryTypeHaveChanged(mEntregaAgendada);

				Intent intent = new Intent(getActivity(), ScheduledDeliveryActivity.class);

				ArrayList<PeriodoAgendamento> periodosDeAgendamento = mEntregaAgendada.getPeriodosagendamento();
				// The LinkedHashSet keeps one copy of each date in first-seen order, so periods
				// that share a date collapse into one entry.
				Set<String> mDatas = new LinkedHashSet<String>();
				for(int i=0; i<periodosDeAgendamento.size(); i++) {
					mDatas.add(periodosDeAgendamento.get(i).getData());
				}
				
				List<String> datas = getDatesList(mDatas);
								
				Bundle args = new Bundle();
				// Bundle layout: "Datas" holds the distinct dates, and "NomesPeriodosFormatados i"
				// holds the formatted period names for the date at index i. Periods (A on d1), (B
				// on d1) and (C on d2) give Datas [d1, d2], key 0 [A, B] and key 1 [C].
				args.putStringArrayList("Datas", new ArrayList<String>(datas));
				for (int i = 0; i < datas.size(); i++) {
					
					ArrayList<String> opcoesParaUmaData = new ArrayList<String>();
					
					for (int k = 0; k < periodosDeAgendamento.size(); k++) {
						// Scans every period for each date, so periods keep their order from the
						// response within each date.
						if (periodosDeAgendamento.get(k).getData().equals(datas.get(i))) {
							opcoesParaUmaData.add(periodosDeAgendamento.get(k).getNomeperiodoformatado());					
						}
					}
					
					args.putStringArrayList("NomesPeriodosFormatados " + i, opcoesParaUmaData);
				}
				
				// Needs a real address selected, since the prompt at position 0 would give index
				// -1.
				int enderecoId = mEnderecos.get(mSpinner.getSelectedItemPosition()-1).getEnderecoid();				
				args.putInt("EnderecoId", enderecoId);
				
				intent.putExtras(args);
				
				startActivityForResult(intent, REQUEST_CODE_SCHEDULED_DELIVERY);
			}
		});
		

		inStoreButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),CheckoutSelectStoreActivity.class);
				// Sends the whole store list as a Serializable extra, so the list and its
				// LojasFisicas items must stay serializable.
				intent.putExtra("lojasFisicas", mLojasFisicas);
				startActivityForResult(intent, REQUEST_CODE_SELECT_STORE);
			}
		});
	
	}

	
	/**
	 * Both section headers reuse a layout with the same topic_title id, so the id is looked up
	 * inside each header view rather than in the root.
	 */
	public void setAndConfigureTitleLayout() {
		View deliveryAddressTitle;
		View deliveryTypeTitle;
		
		deliveryAddressTitle = mContainer.findViewById(R.id.address_delivery_title);
		
		AppTextView textViewTitle = (AppTextView) deliveryAddressTitle.findViewById(R.id.topic_title);

		textViewTitle.setText(getString(R.string.checkout_delivery_address));
		
		deliveryTypeTitle = mContainer.findViewById(R.id.delivery_type_title);
		
		textViewTitle= (AppTextView) deliveryTypeTitle.findViewById(R.id.topic_title);
		
		textViewTitle.setText(getString(R.string.checkout_delivery_type));
		
		
	}
	

	/**
	 * Reports the address screen state with no extra context data.
	 */
	private void setupAnalytics() {
		Analytics.trackState("NP:EX:checkout:endereco", null);
	}


	/**
	 * The placeholder's retry restarts the whole chain from the cart, not just the step that
	 * failed.
	 */
	@Override
	public void retry() {
		loadCartInformation();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		
		switch (requestCode) {
		// Returning from editing an existing address
		case 68: {
			// OK sets the edit flag so that the reload reselects the edited entry; result code
			// 12001 reloads the list without touching either flag, so the selection follows
			// whatever the flags last said.
			if (resultCode == Activity.RESULT_OK) {
				isReturningFromSavingAddress = false;
				isReturningFromEditingAddress = true;
				loadAddresses();
			} else if (resultCode == 12001) {
				loadAddresses();
			}
		}
			break;

		// Returning from registering a new address
		case 69: {
			// After a new address is saved, the reload jumps to the last address entry.
			if (resultCode == Activity.RESULT_OK) {
				isReturningFromSavingAddress = true;
				isReturningFromEditingAddress = false;
				loadAddresses();
			}
		}
			break;
		case REQUEST_CODE_SCHEDULED_DELIVERY: {
			// Shows loading and finishes the step; a cancelled pick leaves the current selection
			// and buttons as they are.
			if (mListener != null && resultCode == Activity.RESULT_OK) {
				showLoading();
				mListener.onFinish();
			}
		}
			break;

		case REQUEST_CODE_SELECT_STORE: {
			
			// Cancelled picks change nothing; data is read only when the result is OK.
			if (resultCode == Activity.RESULT_OK && mListener !=null ) {
				
				final LojasFisicas lojaFisica = (LojasFisicas) data.getSerializableExtra("lojaFisica");
				
				ResourceParserHandler handler = new ResourceParserHandler() {
					
					@Override
					public void onSuccess(Object resource) {
						if (mListener != null) {
							mListener.onFinish();
							mStoreChosenListener.onStoreSelected(lojaFisica);
							notifyAddressAndDeliveryTypeHaveChanged(mEntregaNaLoja);
						}
					}
					
					@Override
					public void onFailure(String errorMessage) {
						Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
						showContent();
					}
				};
				
				// Posts in-store pickup with the chosen store's id; on success the activity gets
				// the store before the address and delivery type.
				deliveryTypeChoosed(handler, WITHDRAW_IN_STORE_CODE, lojaFisica.getLojafisicaid());
				
			}
		}
		break;

		}

		super.onActivityResult(requestCode, resultCode, data);

	}


	/**
	 * First link of the load chain: on success it stores the totals, hands the cart to the
	 * activity, pushes the product subtotal and the total, then loads addresses. On failure a
	 * logged-out user triggers an automatic login, while a logged-in user sees the network error.
	 */
	private void loadCartInformation() {
		
		showLoading();
		final CarrinhoProvider provider = new CarrinhoProvider(getActivity());
		provider.list(true, new ResourceParserHandler() {

			@Override
			public void onSuccess(Object resource) {
				mCarrinhoResponse = provider.getParsedObject(resource);
				mTotal = mCarrinhoResponse.getSubtotal();
				mSubtotalProdutos = mCarrinhoResponse.getSubtotalprodutos();

				mLoadedCartListener.onLoadedCartInformation(mCarrinhoResponse);

				updateCarrinhoSubtotal(mSubtotalProdutos, mTotal);

				loadAddresses();

			}

			@Override
			public void onFailure(String errorMessage) {			
				if (!SecurityService.getInstance().isLogged()) {
					tryAutomaticLogin();
				} else {
					showNoConnection();
				}
			}
		});

	}

	/**
	 * On success it stores the login from the response and restarts the load chain through retry;
	 * a failed login shows the network error.
	 */
	public void tryAutomaticLogin() {
		ResourceParserHandler handler = new ResourceParserHandler() {
			
			@Override
			public void onSuccess(Object resource) {
				SecurityService.setupSuccessfulLogin(resource, getActivity());
				retry();
			}
			
			@Override
			public void onFailure(String errorMessage) {
				showNoConnection();
			}
			
		};
		
		SecurityService.automaticLogin(getActivity(), handler);
	}

	/**
	 * Loads saved addresses and chooses which spinner entry to select. A null list shows the
	 * no-address placeholder; an empty list still fills the spinner with only the prompt and the
	 * new-address entry.
	 */
	private void loadAddresses() {
		showLoading();
		EnderecoGETRequest request = new EnderecoGETRequest();
		final EnderecoProvider provider = new EnderecoProvider(getActivity());
		ResourceParserHandler handler = new ResourceParserHandler() {

			@Override
			public void onSuccess(Object resource) {

				EnderecosGETResponse response = provider.parseListaEnderecos(resource);

				if (response.getEnderecos() == null) {
					showNoAddress();
				} else {
					mEnderecos = (ArrayList<Enderecos>) response.getEnderecos();
					loadSpinner(mSpinner);

					// Selection priority: after saving, position size, which is the last address
					// (with 4 addresses, position 4 is list index 3); after editing, the
					// remembered position; otherwise the default address, or the prompt if none is
					// marked default.
					if (isReturningFromSavingAddress) {
						mSpinner.setSelection(mEnderecos.size());
					} else if (isReturningFromEditingAddress) {
						mSpinner.setSelection(mAddressEditingPosition);
					} else {
						mSpinner.setSelection(findDefaultAddress());
					}
					showContent();
				}

			}

			@Override
			public void onFailure(String errorMessage) {
				showNoConnection();
			}
		};

		provider.getListaEnderecos(request, handler);
	}

	/**
	 * Returns a spinner position, not a list index: the first address marked default at list index
	 * 2 gives 3, and no default gives 0, the prompt.
	 */
	public int findDefaultAddress() {

		int index = 0;

		for (Enderecos endereco : mEnderecos) {
			if (endereco.isPadrao()) {
				index = mEnderecos.indexOf(endereco)+1;
				break;
			}
		}

		return index;
	}


	/**
	 * Fetches the delivery types for one address id, sent as a string. The store list is saved
	 * even when the fragment has been detached, but buttons and views are only touched while it is
	 * attached.
	 */
	private void loadDeliveryOptionsForAddress(int id) {
		
		showLoading();
		
		final EnderecoProvider provider = new EnderecoProvider(getActivity());
		EnderecoTiposEntregaRequest request = new EnderecoTiposEntregaRequest();
		
		request.setEnderecoId(Integer.toString(id));
		
		ResourceParserHandler handler = new ResourceParserHandler() {
			
			@Override
			public void onSuccess(Object resource) {
				mResponse = provider.parseEnderecoTiposEntrega(resource);
				mLojasFisicas = mResponse.getLojasfisicas();
				
				if (isAdded()) {
					setDeliveryButtons(mResponse);
					showContent();
				}
			}
			
			@Override
			public void onFailure(String errorMessage) {
				if (isAdded()) {
					Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
					// A failed fetch leaves every option disabled, so no choice can be posted for
					// this address.
					setButtonsDisabled();
					showContent();
				}
			}
		};
		
		provider.getTiposEntrega(request, handler);
	}

	/**
	 * Takes a list index: an index equal to the list size opens the new-address form, 0 to size-1
	 * shows that address and loads its delivery types, and -1 from the prompt hides the address
	 * block and disables the options. With two addresses, spinner position 3 becomes index 2 and
	 * opens the form.
	 */
	private void selectedAddress(int index) {
		if (index == mEnderecos.size()) {
			Analytics.trackState("NP:EX:checkout:endereco_cadastro", null);
			// Options stay disabled until an address is selected and its delivery types load.
			setButtonsDisabled();
			Intent i = new Intent(getActivity(), EnderecoFormActivity.class);
			startActivityForResult(i, 69);
		}
		else if (index >= 0) {
			mAddress.setText(formatAddress(mEnderecos.get(index)));
			mAddressCityState.setText(formatCityState(mEnderecos.get(index)));
			mAddressCEP.setText(formatCep(mEnderecos.get(index)));
			mAddressee.setText(mEnderecos.get(index).getDestinatario());
			mAddressFieldsContainer.setVisibility(View.VISIBLE);
			loadDeliveryOptionsForAddress(mEnderecos.get(index).getEnderecoid());
		} else {
			mAddressFieldsContainer.setVisibility(View.GONE);
			setButtonsDisabled();
		}
	}

	/**
	 * Expects a CEP of at least eight characters with no separator, so "12345678" becomes
	 * "12345-678"; shorter text makes substring throw StringIndexOutOfBoundsException.
	 */
	private CharSequence formatCep(Enderecos end) {
		StringBuilder str = new StringBuilder();
		
		str.append(end.getCep().substring(0,5));
		str.append("-");
		str.append(end.getCep().substring(5,8));
		
		return str;
	}

	/**
	 * Gives city, then " - ", then state; municipio X and estado Y give "X - Y".
	 */
	private CharSequence formatCityState(Enderecos end) {
		StringBuilder str = new StringBuilder();
		
		str.append(end.getMunicipio());
		str.append(" - ");
		str.append(end.getEstado());
		
		return str;
	}

	/**
	 * Street and number always appear. Complemento is added only when it is neither null nor
	 * blank, and bairro whenever it is not null, each after ", ". Rua "Rua A", numero "10", a
	 * blank complemento and bairro "Centro" give "Rua A, 10, Centro".
	 */
	private CharSequence formatAddress(Enderecos end) {
		StringBuilder strAddress = new StringBuilder();
		
		strAddress.append(end.getRua());
		strAddress.append(", ");
		strAddress.append(end.getNumero());
		
		if (end.getComplemento() != null && !end.getComplemento().trim().equals("")) {
			strAddress.append(", ");
			strAddress.append(end.getComplemento());
		}
		
		if (end.getBairro() != null) {
			strAddress.append(", ");
			strAddress.append(end.getBairro());
		}
				
		return strAddress;
	}


	/**
	 * Each show method swaps between the scroll content and the placeholder, so exactly one of
	 * them is visible after each call.
	 */
	private void showContent() {

		mContentContainer.setVisibility(View.VISIBLE);
		mPlaceholder.setVisibility(View.GONE);

		isShowingContent = true;
	}

	/**
	 * Each loader and deliveryTypeChoosed start with this; their handlers replace it with the
	 * content or an error state.
	 */
	private void showLoading() {

		mContentContainer.setVisibility(View.GONE);
		mPlaceholder.changeToState(PlaceholderState.LOADING);
		mPlaceholder.setVisibility(View.VISIBLE);

		isShowingContent = false;
	}

	private void showNoConnection() {

		mContentContainer.setVisibility(View.GONE);
		mPlaceholder.changeToState(PlaceholderState.NETWORK_ERROR);
		mPlaceholder.setVisibility(View.VISIBLE);

		isShowingContent = false;
	}
	
	/**
	 * Shown when the address list is null; its button opens the new-address form set up in
	 * onCreateView.
	 */
	private void showNoAddress() {
		mContentContainer.setVisibility(View.GONE);
		mPlaceholder.changeToState(PlaceholderState.CHECKOUT_NO_ADDRESS);
		mPlaceholder.setVisibility(View.VISIBLE);
		
		isShowingContent = false;
	}
	

	/**
	 * Told when the delivery step is done; set through setCheckoutAddressListener.
	 */
	public interface CheckoutAddressListener{
		void onFinish();
	}

	public interface  OnAddressChosenListener {
		void  onAddressChanged(Enderecos endereco);
	}

	/**
	 * Only onProductsSubtotalChanged and onTotalChanged are called from this class, in that order,
	 * from the cart load.
	 */
	public interface OnCartSubtotalChangedListener{
		void onTotalChanged(float total);
		void onProductsSubtotalChanged (float price);
		void onRemoveDiscont();
	}

	public interface OnLoadedCartInformationListener{
		void  onLoadedCartInformation(CarrinhoResponse cartInfo);
	}

	/**
	 * Receives the chosen option with its price parsed by toFloat, so a free label arrives as 0.
	 */
	public interface OnDeliveryTypeChosenListener{
		void onDeliveryTypeChanged(TiposEntrega option, float price);
	}	
	public interface OnStoreChosenListener {
		void onStoreSelected(LojasFisicas loja);
	}


	/**
	 * Handles only the edit button. It remembers the spinner position so that the reload after
	 * saving can reselect it, and passes that address under "endereco" with request code 68;
	 * position 0 would give index -1, so an address must be selected.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.address_edit_button){
			mAddressEditingPosition = mSpinner.getSelectedItemPosition();
			Intent i = new Intent(getActivity(), EnderecoFormActivity.class);
			i.putExtra("endereco", mEnderecos.get(mAddressEditingPosition-1));
			startActivityForResult(i, 68);
		}

	}


	/**
	 * Disables all four options, then enables and labels one cell per matching item; items with
	 * unknown ids are skipped, and types missing from the response stay disabled. setButtonState
	 * must run before setButtonTexts because it resets the subtitle to the unavailable text.
	 */
	private void setDeliveryButtons(EnderecoTiposEntregaResponse response) {

		ArrayList<TiposEntrega> dlvrTypes = response.getItens();

		setButtonsDisabled();

		if (dlvrTypes.size() > 0) { 
			for (TiposEntrega tipo : dlvrTypes) {
				int entregaTipoId = tipo.getEntregatipoid();
				switch (entregaTipoId) {
				case NORMAL_DELIVERY_CODE:
					
					mEntregaNormal = tipo;

					setButtonState(NORMAL_DELIVERY_CODE, true, normalButton);

					SpannableStringBuilder builder = new SpannableStringBuilder();

					// Chooses singular or plural for the lead time: 1 uses the singular work-days
					// text, and any other value, 0 included, uses the plural, so 3 gives "3 "
					// followed by the plural text.
					int formattedPrazoNumber = tipo.getPrazoentrega();
					String formattedPrazo = String.valueOf(formattedPrazoNumber);
					
					if (formattedPrazoNumber == 1) {
						formattedPrazo += " " + getResources().getString(R.string.work_days);
					} else {
						formattedPrazo += " " + getResources().getString(R.string.work_days_plural);
					}
					
					String red = getResources().getString(R.string.delivery_time,formattedPrazo);
					SpannableString redSpannable = new SpannableString(red);
					// The highlight starts at a fixed character offset into the formatted
					// delivery_time text, so rewording that string resource changes which
					// characters are coloured, and a text shorter than the offset makes setSpan
					// throw.
					redSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_delivery_highlight_label)),23, red.length(), 0);
					builder.append(redSpannable);
					
					setButtonTexts(normalButton,tipo.getValorfrete(),builder);
					
					break;
					
				case SCHEDULED_DELIVERY_CODE:
					
					mEntregaAgendada = tipo;

					ArrayList<PeriodoAgendamento> posibleDelivery = tipo.getPeriodosagendamento();
					
					setButtonState(SCHEDULED_DELIVERY_CODE, true, scheduledButton);				
					
					SpannableStringBuilder sb = new SpannableStringBuilder();
																
					// Uses the first and last periods as the available range, so the periods must
					// be ordered by date and the list must not be empty, or get(0) throws.
					String red1 = getString(R.string.delivery_pick_date) + "\n" + getString(R.string.delivery_available_time,getDataPorExtenso(posibleDelivery.get(0).getData()),getDataPorExtenso(posibleDelivery.get(posibleDelivery.size()-1).getData()));
			
					SpannableString redSpannable1 = new SpannableString(red1);
					// The colour and italic spans sit at fixed offsets into the combined text and
					// depend on the current wording of the pick-date string.
					redSpannable1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_delivery_highlight_label)),12, 16, 0);
					redSpannable1.setSpan(new StyleSpan(Typeface.ITALIC), 17, red1.length(), 0);
					sb.append(redSpannable1);
					
					setButtonTexts(scheduledButton, tipo.getValorfrete(),sb);

					
					break;
				case URGENT_DELIVERY_CODE:
					
					mEntregaUrgente = tipo;

					setButtonState(URGENT_DELIVERY_CODE, true, urgentButton);
					
					SpannableStringBuilder sStringBuilder = new SpannableStringBuilder();
					// Urgent delivery shows only its price; its subtitle is set to empty text.
					String red3 = "";
					sStringBuilder.append(red3);
					
					setButtonTexts(urgentButton, tipo.getValorfrete(),sStringBuilder);
					
					break;
					
										
				case WITHDRAW_IN_STORE_CODE:
					
					// In-store pickup is offered only when the response also lists at least one
					// store; otherwise the button stays disabled and mEntregaNaLoja is not
					// updated.
					if (mLojasFisicas != null && mLojasFisicas.size() >= 1) {
					
						setButtonState(WITHDRAW_IN_STORE_CODE, true, inStoreButton);
						
						SpannableStringBuilder sb4 = new SpannableStringBuilder();
						
						String red4 = getResources().getString(R.string.delivery_pick_store);
						
						SpannableString redSpannable4 = new SpannableString(red4);						
						redSpannable4.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_delivery_highlight_label)),12, 16, 0);
						
						sb4.append(redSpannable4);
						
						setButtonTexts(inStoreButton, tipo.getValorfrete(), sb4);
										
						mEntregaNaLoja = tipo;
					}
					

					break;
				default:
					break;
				}

			}
		}

	}
	
	/**
	 * Turns dd/MM/yyyy text into the day number, "de" and the full month name in Brazilian
	 * Portuguese. Text that fails to parse prints the stack trace and returns an empty string.
	 */
	public String getDataPorExtenso(String data){
		String dateInText = "";
		
		Locale locale = new Locale("pt", "BR");
		DateFormat dfmt = new SimpleDateFormat("d 'de' MMMM", locale); 
		DateFormat dfmt2 = new SimpleDateFormat("dd/MM/yyyy", locale);
		try {
			dateInText = dfmt.format(dfmt2.parse(data));
		} catch (ParseException e) {			
			e.printStackTrace();
		}
		
		return dateInText;
	}
	
	/**
	 * The LinearLayout parameter is the delivery cell and hides the field of the same name inside
	 * this method. An inactive cell keeps the price's space but hides it, is not clickable, and
	 * shows the inactive icon and the lighter title; every call resets the subtitle to the
	 * unavailable text.
	 */
	private void setButtonState(int code, boolean isActive, LinearLayout mContainer){

		ImageView icon = (ImageView) mContainer.findViewById(R.id.delivery_type_icon);
		AppTextView title = (AppTextView) mContainer.findViewById(R.id.delivery_title);
		AppTextView subtitle = (AppTextView) mContainer.findViewById(R.id.delivery_subtitle);
		AppTextView deliveryPrice = (AppTextView) mContainer.findViewById(R.id.delivery_price_normal);

		if(!isActive){
			deliveryPrice.setVisibility(View.INVISIBLE);
		}else{
			deliveryPrice.setVisibility(View.VISIBLE);
		}

		mContainer.setEnabled(isActive);
		mContainer.setClickable(isActive);

		switch (code) {
		case NORMAL_DELIVERY_CODE:
			title.setText(R.string.delivery_normal);
			subtitle.setText(R.string.delivery_unavailable);
			if (isActive) {
				icon.setImageResource(R.drawable.ic_delivery_free);
				title.setTextColor(getResources().getColor(R.color.COLOR_SWATCH_GRAY_DARK));
			}else{
				icon.setImageResource(R.drawable.ic_delivery_free_inactive);
				title.setTextColor(getResources().getColor(R.color.COLOR_SWATCH_GRAY));
			}
			break;
		case URGENT_DELIVERY_CODE:
			title.setText(R.string.delivery_urgent);
			subtitle.setText(R.string.delivery_unavailable);
			if (isActive) {
				icon.setImageResource(R.drawable.ic_delivery_urgent);
				title.setTextColor(getResources().getColor(R.color.COLOR_SWATCH_GRAY_DARK));
			}else{
				icon.setImageResource(R.drawable.ic_delivery_urgent_inactive);
				title.setTextColor(getResources().getColor(R.color.COLOR_SWATCH_GRAY));
			}
			break;
		case SCHEDULED_DELIVERY_CODE:
			title.setText(R.string.delivery_scheduled);
			subtitle.setText(R.string.delivery_unavailable);
			if (isActive) {
				icon.setImageResource(R.drawable.ic_delivery_scheduled);
				title.setTextColor(getResources().getColor(R.color.COLOR_SWATCH_GRAY_DARK));

			}else{
				icon.setImageResource(R.drawable.ic_delivery_scheduled_inactive);
				title.setTextColor(getResources().getColor(R.color.COLOR_SWATCH_GRAY));
			}
			break;

		case WITHDRAW_IN_STORE_CODE:		
			title.setText(R.string.delivery_in_store);
			subtitle.setText(R.string.delivery_unavailable);
			if (isActive) {
				icon.setImageResource(R.drawable.ic_delivery_withdraw_in_store);
				title.setTextColor(getResources().getColor(R.color.COLOR_SWATCH_GRAY_DARK));

			}else{
				icon.setImageResource(R.drawable.ic_delivery_withdraw_in_store_inactive);
				title.setTextColor(getResources().getColor(R.color.COLOR_SWATCH_GRAY));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Resets all four cells to their inactive look; used before each delivery-types result and
	 * whenever no address is usable.
	 */
	private void setButtonsDisabled(){
		setButtonState(NORMAL_DELIVERY_CODE, false, normalButton);
		setButtonState(SCHEDULED_DELIVERY_CODE, false, scheduledButton);
		setButtonState(URGENT_DELIVERY_CODE, false, urgentButton);
		setButtonState(WITHDRAW_IN_STORE_CODE, false, inStoreButton);
	}


	/**
	 * Passes the price through toFloat and toFormattedString, so a free label stays the free label
	 * and a number such as "R$ 7,90" is rendered again by FormUtils.DINHEIRO_REAL. The subtitle is
	 * set as spannable so that its spans survive.
	 */
	private void setButtonTexts(LinearLayout mButton, String price, SpannableStringBuilder deliveryTime){

		String s = toFormattedString(toFloat(price)).toString();

		AppTextView mPrice = (AppTextView) mButton.findViewById(R.id.delivery_price_normal);
		AppTextView mDeliveryTime = (AppTextView) mButton.findViewById(R.id.delivery_subtitle);

		mPrice.setText(s);
		mDeliveryTime.setText (deliveryTime, TextView.BufferType.SPANNABLE);		

	}


	/**
	 * Copies the set in iteration order into a fixed-size list; the caller copies it into an
	 * ArrayList for the bundle, since a list from Arrays.asList cannot grow.
	 */
	private List<String> getDatesList(Set<String> mDatas) {
		Object[] dates = mDatas.toArray();
		String[] myDates = new String[dates.length];
		for (int i = 0; i < dates.length; i++) {
			myDates[i] = dates[i].toString();
		}

		List<String> datas = Arrays.asList(myDates);

		return datas;
	}




	// Parses a price text such as "R$ 12,50"; the "free" label counts as zero
	private float toFloat (String s){
		// Text that contains the free label anywhere counts as 0 without any parsing. Otherwise
		// "$", spaces and "R" are removed and the comma becomes a dot, so "R$ 7,90" becomes "7.90"
		// and then 7.9; any other character left over makes Float.parseFloat throw
		// NumberFormatException.
		if (s.contains(getResources().getString(R.string.checkout_delivery_price_free))) {
			return 0f;
		}
		else {
			return Float.parseFloat(s.replace("$","").replace(" ","").replace("R","").replace(",","."));
		}
	}

	
	/**
	 * The product subtotal is sent before the total.
	 */
	private void updateCarrinhoSubtotal(float subtotalProdutos,	float total) {
		
		mCartChangedListener.onProductsSubtotalChanged(subtotalProdutos);
		mCartChangedListener.onTotalChanged(total);

	}

	/**
	 * Only an exact 0 becomes the free label; any other value, even 0.001, is formatted as
	 * currency.
	 */
	private CharSequence toFormattedString(float subtotal) { 
		if (subtotal == 0.0f) {
			return getResources().getString(R.string.checkout_delivery_price_free);
		} else {
			return FormUtils.DINHEIRO_REAL.format(subtotal);
		}
	}

	/**
	 * Reports the address at spinner position minus one and the option's parsed price. It is
	 * called from the normal, urgent and in-store success handlers and directly when scheduled
	 * delivery is tapped, so each case needs an address selected.
	 */
	private void notifyAddressAndDeliveryTypeHaveChanged(TiposEntrega tipoEntrega){
		
		int i = mSpinner.getSelectedItemPosition()-1;
		Enderecos endereco = mEnderecos.get(i);
		mAddressChosenListener.onAddressChanged(endereco);
		float price = toFloat(tipoEntrega.getValorfrete());
		mDeliveryTypeChosenListener.onDeliveryTypeChanged(tipoEntrega, price);
		
	}
	
	
	/**
	 * Sends the selected address, the delivery type code and, for in-store pickup only, the store
	 * id to the payment provider. It shows loading and leaves the next state to the handler's
	 * onSuccess or onFailure.
	 */
	private void deliveryTypeChoosed(ResourceParserHandler handler, int deliveryId, int lojaFisicaId) {
		showLoading();
		
		PagamentoProvider provider = new PagamentoProvider(getActivity());
		PagamentoEnderecoRequest request = new PagamentoEnderecoRequest();
		
		request.setEnderecoId(mEnderecos.get(mSpinner.getSelectedItemPosition()-1).getEnderecoid());
		request.setEntregaTipoId(deliveryId);
		if (deliveryId == WITHDRAW_IN_STORE_CODE) {
			request.setLojaFisicaId(lojaFisicaId);
		}
		
		provider.postPagamentoEndereco(request, handler);
	}

}
