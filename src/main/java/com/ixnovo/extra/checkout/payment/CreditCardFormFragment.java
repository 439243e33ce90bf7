/*
 * Collects one credit card's payment data during checkout and keeps it in a PagamentoCartaoRequest
 * that the host reads through getters. onAttach resolves the listener, onCreate builds the
 * validation Form and reads the secondCard argument, and onCreateView wires each input to the
 * shared mCard. When the card number or amount field loses focus, the amount is parsed, capped at
 * the cart total, reported to the listener, and the installment options are requested. The
 * asynchronous response sets the brand id, the highlighted flag, the spinner options and whether
 * the security code is shown. isValid combines form, expiry and installment checks and returns the
 * first error message, or null.
 */
package com.ixnovo.extra.checkout.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.zenravio.models.providers.PagamentoProvider;
import br.com.zenravio.models.providers.request.pagamento.PagamentoCartaoRequest;
import br.com.zenravio.models.providers.request.pagamento.PagamentoParcelasRequest;
import br.com.zenravio.models.providers.response.pagamento.PagamentoResponse;
import br.com.zenravio.models.providers.response.pagamento.ParcelaResponse;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.ixnovo.extra.NestedFragment;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppDatePicker;
import com.ixnovo.extra.components.AppEditText;
import com.ixnovo.extra.components.AppMask;
import com.ixnovo.extra.components.AppSpinner;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.utils.Constants;
import com.ixnovo.extra.utils.zvalidations.Field;
import com.ixnovo.extra.utils.zvalidations.Form;
import com.ixnovo.extra.utils.zvalidations.FormUtils;
import com.ixnovo.extra.utils.zvalidations.validations.NotEmpty;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Implements both component listeners: the date picker reports the chosen expiry through
 * onDateSelectedListener, and card number and amount fields report keyboard dismissal through
 * onKeybordHide.
 */
public class CreditCardFormFragment extends NestedFragment implements AppDatePicker.AppDatePickerListener, AppEditText.AppEditTextListener {

	private final String LOG_TAG = CreditCardFormFragment.class.getSimpleName();

	private ImageButton cardFlagVisa;
	private ImageButton cardFlagAura;
	private ImageButton cardFlagMasterCard;
	private ImageButton cardFlagAmericanExpress;
	private ImageButton cardFlagDines;
	private ImageButton cardFlagElo;
	private ImageButton cardFlagHiperCard;

	private ImageButton cardFlagExtra;
	private ImageButton cardFlagGpa;

	/**
	 * Built in onCreate and filled in onCreateView, so isValid can only be called after the view
	 * exists; its result takes priority over the other checks.
	 */
	public Form mForm;

	private AppEditText mEditTextCardNumber;
	private AppEditText mEditTextTotalInThisCard;

	private AppEditText mEditTextCardTitular;
	private AppDatePicker mDatePickerExpirationDate;
	private AppEditText mEditTextSecurityCode;

	/**
	 * Filled piece by piece by the text watchers, the focus listener and the date callback;
	 * getCard returns this same instance.
	 */
	private PagamentoCartaoRequest mCard = new PagamentoCartaoRequest();
	private ParcelaResponse mSelectedParcela;
	private BaseAdapter mAdapter;

	private AppTextView mTextViewCardIdentification;
	private AppTextView mEditTextExpirationDate;
	/**
	 * Amount assigned to this card, set by the focus listener (capped at mCarrinhoTotal) or by
	 * setTotalInThisCard; sent as the installment request value and returned by getValor.
	 */
	float totalInThisCard = (float) 0.0;
	/**
	 * Empty until the first installment response; after each response index 0 holds a blank
	 * ParcelaResponse placeholder, and both the adapter and the selection listener index into this
	 * list by spinner position.
	 */
	private ArrayList<ParcelaResponse> mParcelas = new ArrayList<ParcelaResponse>();
	private AppSpinner mSpinnerInstallments;
	private String mFormaPagamentoId;
	/**
	 * Maps payment type ids to flag buttons; several ids share the Extra and Gpa buttons, so more
	 * than one id can highlight the same button.
	 */
	private HashMap<String, ImageButton> mFlagMap = new HashMap<String, ImageButton>();
	private boolean mSecondCard;
	private LinearLayout mFakeFocusableLayout;
	private LinearLayout mLinearLayoutCreditCardData;
	private LinearLayout mExpirationSecurityContainer;
	/**
	 * Brand ids for which mCard's flagCdc is set to true after a successful installment response.
	 */
	private List<String> mCartoesNovaList = Arrays.asList(Constants.CARTOES_NOVA);
	private CreditCardFormListener mListener;
	private Float mCarrinhoTotal = (float) 0.0;
	public boolean shouldHaveFakeFocusableLayout = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A nested instance reports to its parent fragment, otherwise to the host activity; either
		// must implement CreditCardFormListener or attaching fails with a ClassCastException.
		Object targetFragment = getParentFragment() == null ? activity : getParentFragment();

		try {
			mListener = (CreditCardFormListener) targetFragment;
		} catch (ClassCastException e) {
			throw new ClassCastException(targetFragment.toString() + " must implement " + CreditCardFormFragment.class.getSimpleName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mForm = new Form(getActivity());

		// Missing arguments or a false flag leave mSecondCard false.
		if (getArguments() != null && getArguments().getBoolean("secondCard")) {
			mSecondCard = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.checkout_payment_credit_card_form_fragment, container, false);

		// Encontrando o LayoutCreditCardData
		mLinearLayoutCreditCardData = (LinearLayout) v.findViewById(R.id.checkout_payment_credit_card_cell_card_data_cell);

		mFakeFocusableLayout = (LinearLayout) v.findViewById(R.id.checout_payment_credit_card_fake_focusable_layout_container);
		// onKeybordHide moves focus here; taking focus hides the keyboard and makes the edited
		// field lose focus, which runs its focus-lost listener.
		mFakeFocusableLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mFakeFocusableLayout.getWindowToken(), 0);
				}
			}
		});

		// Date Picker
		mExpirationSecurityContainer = (LinearLayout) v.findViewById(R.id.credit_card_expiration_and_security_code_container);
		mEditTextExpirationDate = (AppTextView) v.findViewById(R.id.credit_card_expiration_date_picker_title);
		mDatePickerExpirationDate = (AppDatePicker) v.findViewById(R.id.credit_card_expiration_date_picker);
		mDatePickerExpirationDate.setFragmentManager(getActivity().getSupportFragmentManager());
		mDatePickerExpirationDate.setAppDatePickerListener(this);

		mTextViewCardIdentification = (AppTextView) v.findViewById(R.id.checkout_payment_credit_card_identification);

		// Card Titular
		mEditTextCardTitular = (AppEditText) v.findViewById(R.id.credit_card_titular);

		mEditTextCardTitular.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mCard.setNome(mEditTextCardTitular.getText().toString().trim());
			}
		});

		// On focus loss the field is rewritten with the trimmed name held in mCard; the setText
		// fires afterTextChanged again, which stores the same value.
		mEditTextCardTitular.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					mEditTextCardTitular.setText(mCard.getNome());
				}
			}
		});

		// Security Code
		mEditTextSecurityCode = (AppEditText) v.findViewById(R.id.credit_card_security_code);
		mEditTextSecurityCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mCard.setCdc(mEditTextSecurityCode.getText().toString());
			}
		});

		// Card Flags
		cardFlagVisa = (ImageButton) v.findViewById(R.id.checkout_credit_card_flag_visa);
		cardFlagMasterCard = (ImageButton) v.findViewById(R.id.checkout_credit_card_flag_master_card);
		cardFlagAmericanExpress = (ImageButton) v.findViewById(R.id.checkout_credit_card_flag_american_express);
		cardFlagAura = (ImageButton) v.findViewById(R.id.checkout_credit_card_flag_aura);
		cardFlagDines = (ImageButton) v.findViewById(R.id.checkout_credit_card_flag_dines);
		cardFlagElo = (ImageButton) v.findViewById(R.id.checkout_credit_card_flag_elo);
		cardFlagGpa = (ImageButton) v.findViewById(R.id.checkout_credit_card_flag_gpa);
		cardFlagExtra = (ImageButton) v.findViewById(R.id.checkout_credit_card_flag_extra);
		cardFlagHiperCard = (ImageButton) v.findViewById(R.id.checkout_credit_card_flag_hipercard);

		// Card Number
		mEditTextCardNumber = (AppEditText) v.findViewById(R.id.credit_card_number);
		// Card number and amount share one listener, so leaving either field recomputes the amount
		// from the amount field and refetches installments.
		mEditTextCardNumber.setOnFocusChangeListener(focusChangeListener());
		mEditTextCardNumber.addTextChangedListener(AppMask.insertCardNumberVisibleMask(mEditTextCardNumber));
		mEditTextCardNumber.setAppEditTextListener(this);

		// Total in this card
		mEditTextTotalInThisCard = (AppEditText) v.findViewById(R.id.checkout_credit_card_cell_total_in_this_card);
		mEditTextTotalInThisCard.setOnFocusChangeListener(focusChangeListener());
		mEditTextTotalInThisCard.setAppEditTextListener(this);

		// Title card identification
		mTextViewCardIdentification = (AppTextView) v.findViewById(R.id.checkout_payment_credit_card_identification);

		// Installments Spinner
		mSpinnerInstallments = (AppSpinner) v.findViewById(R.id.checkout_credit_card_installments_spinner);

		mSpinnerInstallments.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Before any response mParcelas is empty, so the selection is ignored; choosing
				// position 0 stores the blank placeholder, not a real installment.
				if (mParcelas.size() > 0) {
					mSelectedParcela = mParcelas.get(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// A second card's amount field is disabled and filled only through setTotalInThisCard; a
		// first card is prefilled with the cart total, so setCarrinhoTotal must run before the
		// view is created to show a non-zero amount.
		if (mSecondCard) {
			mTextViewCardIdentification.setText(R.string.checkout_payment_credit_card_two_data);
			mEditTextTotalInThisCard.setEnabled(false);
		} else {
			mEditTextTotalInThisCard.setText(FormUtils.DINHEIRO_REAL.format(mCarrinhoTotal));
		}

		// Must run after the flag buttons are found, otherwise the map would hold null buttons.
		fetchFlagMap();

		// Type 0 adds a NotEmpty rule; the expiry picker is not in the form and is checked
		// separately in isValid.
		addEditTextToForm(mEditTextCardNumber, 0);
		addEditTextToForm(mEditTextCardTitular, 0);
		addEditTextToForm(mEditTextSecurityCode, 0);
		addEditTextToForm(mEditTextTotalInThisCard, 0);

		return v;
	}

	public void setLinearLayoutCreditCardDataVisibility(int visibility) {
		mLinearLayoutCreditCardData.setVisibility(visibility);
	}

	public View.OnFocusChangeListener focusChangeListener() {
		return new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Example: with a cart total of 100.00, entering 150 rewrites the field to 100
				// formatted and stores 100; entering 40 stores 40. Installments are fetched only
				// when a card number is present, but the listener is notified in both cases.
				if (!hasFocus && !mEditTextTotalInThisCard.getText().toString().isEmpty()) {
					// If the text does not parse, nothing is updated or reported.
					Number value = 0;
					try {
						value = FormUtils.DINHEIRO_REAL.parse(mEditTextTotalInThisCard.getText().toString());
					} catch (ParseException e) {
						e.printStackTrace();
						return;
					}
					float total = mCarrinhoTotal;
					float currentValue = value.floatValue();

					if (total < currentValue) {
						totalInThisCard = total;
						mEditTextTotalInThisCard.setText(FormUtils.DINHEIRO_REAL.format(totalInThisCard));
					} else {
						totalInThisCard = currentValue;
					}

					if (!mEditTextCardNumber.getText().toString().isEmpty()) {
						gerarParcelas();
						// The visible mask inserts spaces into the number, so whitespace is
						// removed before storing it, as in the request.
						mCard.setNumero(mEditTextCardNumber.getText().toString().replaceAll("\\s", ""));
					}

					mListener.onValueSelected(totalInThisCard, mSecondCard);
				}
			}
		};
	}

	/**
	 * Sends the unmasked card number and the current totalInThisCard, so totalInThisCard must be
	 * set before calling; the handler runs later and replaces the brand, spinner contents and
	 * security-code visibility.
	 */
	public void gerarParcelas() {
		PagamentoParcelasRequest request = new PagamentoParcelasRequest();
		request.setNumeroCartao(mEditTextCardNumber.getText().toString().replaceAll("\\s", ""));
		request.setValor(totalInThisCard);
		final PagamentoProvider provider = new PagamentoProvider(getActivity());

		CommonJsonHttpResponseHandler.ResourceParserHandler handler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {

			@Override
			public void onSuccess(Object resource) {
				PagamentoResponse response = new PagamentoResponse();

				// A null resource leaves the previous brand, installments and highlight unchanged.
				if (resource != null) {
					response = provider.getParsedObject(resource);

					mEditTextCardNumber.removeError();

					// The old brand's button is reset before mFormaPagamentoId is replaced and the
					// new one is highlighted after, because setCardFlagPressed looks the button up
					// by the current id.
					setCardFlagPressed(false);

					mFormaPagamentoId = response.getFormapagamentoid() + "";

					setCardFlagPressed(true);

					mParcelas = response.getParcelas();
					// The placeholder goes at index 0 so the closed spinner shows "Selecione" and
					// isValid can tell that no installment was chosen; it is added to the list
					// held by the response.
					mParcelas.add(0, new ParcelaResponse());
					mAdapter = createAdapter();
					mSpinnerInstallments.setAdapter(mAdapter);

					if (mCartoesNovaList.contains(mFormaPagamentoId)) {
						mCard.setFlagCdc(true);
					} else {
						mCard.setFlagCdc(false);
					}

					// When the response says the security code is not validated, the code field
					// and the expiry container are both hidden; a hidden picker is then skipped by
					// the expiry check in isValid.
					if (!response.isFlagvalidacodigoseguranca()) {
						mEditTextSecurityCode.setVisibility(View.GONE);
						mExpirationSecurityContainer.setVisibility(View.GONE);
					} else {
						mEditTextSecurityCode.setVisibility(View.VISIBLE);
						mExpirationSecurityContainer.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailure(String errorMessage) {
				// Clears brand, highlight and flagCdc and leaves only the placeholder in the
				// spinner, so isValid reports the card error until a later request succeeds.
				mEditTextCardNumber.setError(null);
				setCardFlagPressed(false);
				// The earlier card's brand no longer holds for this number.
				mFormaPagamentoId = null;
				mCard.setFlagCdc(false);

				mParcelas = new ArrayList<ParcelaResponse>();

				mParcelas.add(0, new ParcelaResponse());
				mAdapter = createAdapter();
				mSpinnerInstallments.setAdapter(mAdapter);

				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
				Log.d(LOG_TAG, "Test request failed " + errorMessage);
			}
		};

		provider.getParcelas(request, handler);
	}

	public BaseAdapter createAdapter() {
		return new BaseAdapter() {

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return mParcelas.get(position);
			}

			@Override
			public int getCount() {
				return mParcelas.size();
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v;

				// The placeholder row in the dropdown is a zero-height gone view so it cannot be
				// picked; other rows pass null instead of convertView so that hidden view is never
				// reused for a real row.
				if (position == 0) {
					AppTextView tv = new AppTextView(getActivity());
					tv.setHeight(0);
					tv.setVisibility(View.GONE);
					v = tv;
				} else {
					v = super.getDropDownView(position, null, parent);
				}

				parent.setVerticalScrollBarEnabled(false);
				return v;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					LayoutInflater inflater = getLayoutInflater(getArguments());
					convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
				}

				CheckedTextView text = (CheckedTextView) convertView.findViewById(android.R.id.text1);

				// The closed spinner shows "Selecione" for the placeholder; real rows format
				// quantity and value through a string resource and append the text after the first
				// "x" in the name. Example: "3x com juros" appends " com juros", while "10x"
				// splits to one part and appends " sem juros".
				if (position == 0) {
					text.setText("Selecione");
				} else {
					ParcelaResponse parcela = mParcelas.get(position);

					String value = getResources().getString(R.string.checkout_payment_credit_card_installments, parcela.getQuantidade(), FormUtils.DINHEIRO_REAL.format(parcela.getValor()));
					String[] parse = parcela.getNome().split("x");
					String juros = " sem juros";
					if (parse.length > 1) {
						juros = parse[1];
					}

					value += juros;
					text.setText(value);
				}

				return convertView;
			}
		};
	}

	/**
	 * Does nothing when mFormaPagamentoId is null or has no mapped button.
	 */
	public void setCardFlagPressed(boolean pressed) {
		ImageButton button = mFlagMap.get(mFormaPagamentoId);

		if (button != null) {
			if (pressed) {
				button.setBackgroundResource(R.drawable.flag_card_gradient_background_pressed);
			} else {
				button.setBackgroundResource(R.drawable.flag_card_gradient_background);
			}
		}
	}

	public void fetchFlagMap() {
		mFlagMap.put(Constants.PaymentType.CREDITO_VISA.getId(), cardFlagVisa);
		mFlagMap.put(Constants.PaymentType.CREDITO_MASTERCARD.getId(), cardFlagMasterCard);
		mFlagMap.put(Constants.PaymentType.CREDITO_AMEX.getId(), cardFlagAmericanExpress);
		mFlagMap.put(Constants.PaymentType.CREDITO_AURA.getId(), cardFlagAura);
		mFlagMap.put(Constants.PaymentType.CREDITO_DINERS.getId(), cardFlagDines);
		mFlagMap.put(Constants.PaymentType.CREDITO_CARTAO_ELO.getId(), cardFlagElo);
		mFlagMap.put(Constants.PaymentType.CREDITO_HIPERCARD.getId(), cardFlagHiperCard);

		mFlagMap.put(Constants.PaymentType.EXTRA_LOJA.getId(), cardFlagExtra);
		mFlagMap.put(Constants.PaymentType.EXTRA_LOJA_MASTERCARD.getId(), cardFlagExtra);
		mFlagMap.put(Constants.PaymentType.EXTRA_MASTERCARD.getId(), cardFlagExtra);
		mFlagMap.put(Constants.PaymentType.EXTRA_VISA.getId(), cardFlagExtra);

		mFlagMap.put(Constants.PaymentType.GRUPO_PAOACUCAR.getId(), cardFlagGpa);
		mFlagMap.put(Constants.PaymentType.PONTOFRIO_ITAUCARD.getId(), cardFlagGpa);
		mFlagMap.put(Constants.PaymentType.PONTOFRIO_LOJA.getId(), cardFlagGpa);
		mFlagMap.put(Constants.PaymentType.PONTOFRIO_MASTERCARD.getId(), cardFlagGpa);
	}

	/**
	 * Only type 0 adds a rule; any other value adds nothing to the form.
	 */
	public void addEditTextToForm(AppEditText editText, int tipoDoEditText) {
		switch (tipoDoEditText) {
			case 0: // Not empty
				mForm.addField(Field.using(editText).validate(NotEmpty.build(getActivity())));
				break;
		}
	}

	public void clearFocus() {
		mTextViewCardIdentification.clearFocus();
		mEditTextTotalInThisCard.clearFocus();
		mEditTextCardNumber.clearFocus();
		mEditTextCardTitular.clearFocus();
		mDatePickerExpirationDate.clearFocus();
		mEditTextSecurityCode.clearFocus();
	}

	/**
	 * Returns the first error found, or null: form validation first, then expiry, then installment
	 * choice; later checks still run but do not replace an earlier message.
	 */
	public String isValid() {

		String result = mForm.isValid();

		if (mDatePickerExpirationDate.isShown()) {
			// The picker text "Selecione" means no date was chosen; otherwise the parsed values
			// come from onDateSelectedListener.
			if (mDatePickerExpirationDate.getText().toString().equals("Selecione")) {
				if (result == null) {
					result = getResources().getString(R.string.checkout_payment_credit_card_validity_error);
				}
			} else {
				Calendar calendar = new GregorianCalendar();

				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1; // offset to 0 to 11
																			// of GregorianCalendar
				int selectedYear = Integer.parseInt(mCard.getDataValidadeAno());
				int selectedMonth = Integer.parseInt(mCard.getDataValidadeMes());

				// A card is expired when its year is earlier than the current one, or the year
				// matches and its month is earlier; a card expiring in the current month passes.
				if (year > selectedYear) {
					if (result == null) {
						result = getResources().getString(R.string.checkout_payment_credit_card_validity_data_error);
					}
				} else if (year == selectedYear && month > selectedMonth) {
					if (result == null) {
						result = getResources().getString(R.string.checkout_payment_credit_card_validity_data_error);
					}
				}
			}
		}

		// The placeholder at index 0 is not a real installment, so this triggers when no adapter
		// has been set yet or the placeholder is still selected.
		if (mSpinnerInstallments.getSelectedItem() == null || mSpinnerInstallments.getSelectedItemPosition() == 0) {
			mEditTextCardNumber.setError(null);
			if (result == null) {
				result = getResources().getString(R.string.checkout_payment_credit_card_card_error);
			}
		}

		return result;
	}

	public ParcelaResponse getParcela() {
		return mSelectedParcela;
	}

	public String getFormaPagamentoId() {
		return mFormaPagamentoId;
	}

	public float getValor() {
		return totalInThisCard;
	}

	public PagamentoCartaoRequest getCard() {
		return mCard;
	}

	public void setCarrinhoTotal(Float value) {
		this.mCarrinhoTotal = value;
	}

	/**
	 * Does nothing before the view exists; if the text does not parse, the field still shows it
	 * but totalInThisCard keeps its old value. Neither the listener nor an installment request is
	 * triggered here.
	 */
	public void setTotalInThisCard(String value) {
		if (mEditTextTotalInThisCard != null) {
			mEditTextTotalInThisCard.setText(value);

			Number s = null;
			try {
				s = FormUtils.DINHEIRO_REAL.parse(value);
				this.totalInThisCard = s.floatValue();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDateSelectedListener(String year, String month, String day) {
		mCard.setDataValidadeMes(month);
		mCard.setDataValidadeAno(year);
	}

	private void hideDatePicker() {
		mEditTextExpirationDate.setVisibility(View.GONE);
		mDatePickerExpirationDate.setVisibility(View.GONE);
	}

	private void showDatePicker() {
		mEditTextExpirationDate.setVisibility(View.VISIBLE);
		mDatePickerExpirationDate.setVisibility(View.VISIBLE);
	}

	@Override
	public void onKeybordHide(AppEditText appEditText) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(appEditText.getWindowToken(), 0);

		appEditText.clearFocus();

		if (mFakeFocusableLayout != null) {
			mFakeFocusableLayout.requestFocus();
		}
	}

	/**
	 * Receives the amount after each focus-loss recomputation together with this form's secondCard
	 * flag, so a host with two forms can tell which card changed.
	 */
	public interface CreditCardFormListener {
		public void onValueSelected(float value, boolean secondCard);
	}

}
