/*
 * Shows the extended-warranty options as a single-choice list and submits the chosen one. The
 * launching intent's extras fill the data, and the fromCart flag picks between two sources: cart
 * services filtered to type "Garantia" with a "Sem garantia" entry put first, or a product's list
 * of Garantia objects. getExtrasAndFetchVariables must run before setAndConfigureLayout, because
 * the adapter reads fromCart and the lists. Taps in the list update checkSelected, the chosen
 * object and need_read_regulamentation. enviar then reads that state and either posts the choice
 * through ServicoProvider (cart) or returns it as a result extra (product).
 */
package com.ixnovo.extra.cart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import br.com.zenravio.models.providers.ServicoProvider;
import br.com.zenravio.models.providers.request.GarantiaRequest;
import br.com.zenravio.models.providers.response.CarrinhoResponse;
import br.com.zenravio.models.providers.response.CarrinhoResponse.ServicoDisponivel;
import br.com.zenravio.models.providers.response.ProdutoDetalheResponse.Garantia;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.adobe.mobile.Analytics;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.FormActivity;
import com.ixnovo.extra.utils.zvalidations.Form;
import com.ixnovo.extra.utils.zvalidations.FormUtils;

import java.util.ArrayList;

public class ExtendedWarrantyActivity extends FormActivity {

	protected static final String LOG_TAG = "ExtendedWarrantyLog";
	/**
	 * Sent as the "selectedService" extra in product mode when no Garantia object is selected.
	 */
	private final String NO_RESULTS = "NO_RESULTS";
	private Form mForm;
	private ArrayList<Garantia> mGarantias;
	private ArrayList<ServicoDisponivel> mServicosDisponiveis = new ArrayList<ServicoDisponivel>();
	/**
	 * Only mServicosSelected is used in cart mode and only mGarantiaSelected in product mode; both
	 * stay null until a checkbox is tapped.
	 */
	ServicoDisponivel mServicosSelected;
	Garantia mGarantiaSelected;
	private CheckBox checkBoxReadRegulamentation;
	private LinearLayout linearLayoutRegulamentation;
	
	private ListView mListView;
	private BaseAdapter mAdapter;
	/**
	 * Adapter position of the checked row; starting at 0 shows the first row checked even though
	 * no selection object or need_read_regulamentation is set yet.
	 */
	private int checkSelected = 0;
	private String carrinhoId;
	private boolean fromCart = false;
	private String lojistaId;
	private boolean need_read_regulamentation;
	
	/**
	 * fromCart defaults to false when there are no extras or the key is missing, which selects
	 * product mode.
	 */
	public void getExtrasAndFetchVariables() {
		Bundle extras = getIntent().getExtras();
		ArrayList<ServicoDisponivel> servicosDisponiveis = null;
		if (extras != null) {
			servicosDisponiveis = (ArrayList<ServicoDisponivel>)extras.get("warrantyCart");
			mGarantias = (ArrayList<Garantia>)extras.get("warranty");
			carrinhoId = extras.getString("carrinhoId");
			lojistaId = extras.getString("lojistaId");
			fromCart = extras.getBoolean("fromCart", false);
		}
		
		if (fromCart) {
			// Iterates over a copy so removing from servicosDisponiveis inside the loop does not
			// throw ConcurrentModificationException.
			for (ServicoDisponivel servicoDisponivel : new ArrayList<ServicoDisponivel>(servicosDisponiveis)) {
				if (!servicoDisponivel.getTipo().equals("Garantia"))
					servicosDisponiveis.remove(servicoDisponivel);
			}
			
			// First entry lets the user decline the warranty
			CarrinhoResponse carrinhoResponse = new CarrinhoResponse();
			// ServicoDisponivel is an inner class of CarrinhoResponse, so an enclosing instance is
			// created just to build it.
			ServicoDisponivel semGarantia = carrinhoResponse.new ServicoDisponivel();
			semGarantia.setNome("Sem garantia");
			
			mServicosDisponiveis.add(semGarantia);
			// Example: services [Garantia 12, Frete, Garantia 24] become ["Sem garantia", Garantia
			// 12, Garantia 24], so adapter position 0 is always the decline entry in cart mode.
			mServicosDisponiveis.addAll(servicosDisponiveis);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getExtrasAndFetchVariables();
		setAndConfigureLayout();
		mForm = new Form(this);
	}

	private void setAndConfigureLayout() {	
		changeRightButtonTitle(getResources().getString(R.string.enviar));
		
		// The container is passed only for layout params (attachToRoot false), then the list is
		// added explicitly.
		mListView = (ListView) getLayoutInflater().inflate(R.layout.cart_extended_warranty_list, mContainer, false);
		mContainer.addView(mListView);
		mListView.addHeaderView(getLayoutInflater().inflate(R.layout.cart_extended_warranty_header, null));
		mListView.addFooterView(getLayoutInflater().inflate(R.layout.cart_extended_warranty_footer, null));
		
		// The checkbox and the row that opens the regulation are looked up through the list, which
		// now holds the header and footer layouts.
		checkBoxReadRegulamentation = (CheckBox) mListView.findViewById(R.id.extended_warranty_check_readed_regulamento);
		linearLayoutRegulamentation = (LinearLayout) mListView.findViewById(R.id.extended_warranty_layout_read_regulamento);
		linearLayoutRegulamentation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getApplicationContext(),ExtendedWarrantyRegulamentationActivity.class);
				startActivity(it);
			}
		});
		

		mAdapter = new BaseAdapter() {
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					LayoutInflater inflater = getLayoutInflater();
					convertView = inflater.inflate(
						R.layout.cart_extended_warranty_cell,
						parent, false);
				}
				
				AppTextView textViewMonth = (AppTextView) convertView.findViewById(R.id.extended_warranty_cell_textview_months);
				AppTextView textViewHint = (AppTextView) convertView.findViewById(R.id.extended_warranty_cell_textview_hint);
				AppTextView textViewValue = (AppTextView) convertView.findViewById(R.id.extended_warranty_cell_textview_value);
				// Resets visibility because a recycled view may come from position 0, where the
				// value was hidden.
				textViewValue.setVisibility(View.VISIBLE);
				
				if (fromCart) {
					
					final ServicoDisponivel servicoDisponivel = mServicosDisponiveis.get(position);
					String months = "" + servicoDisponivel.getPrazodias();
					textViewMonth.setText(getResources().getString(R.string.cart_warranty_cell_months, months));
					textViewValue.setText((FormUtils.DINHEIRO_REAL.format((mServicosDisponiveis.get(position).getValor()))));
					textViewHint.setText(R.string.cart_warranty_cell_hint_extra);
					// In cart mode the hint keeps its space when hidden (INVISIBLE) and shows only
					// for 24-day services.
					textViewHint.setVisibility(View.INVISIBLE);
					if (servicoDisponivel.getPrazodias() == 24)
						textViewHint.setVisibility(View.VISIBLE);
					
					final CheckBox checkBoxSelected = (CheckBox) convertView.findViewById(R.id.extended_warranty_cell_checkbox);
					
					// Position 0 is relabelled as "no guarantee" with its price hidden, overriding
					// the text set above.
					if (position == 0) { 
						textViewValue.setVisibility(View.GONE);
						textViewMonth.setText(R.string.cart_warranty_no_guarantee);
					}
					
					// Works like a radio group: each tap updates checkSelected and calls
					// notifyDataSetChanged, and every row is rebound against it. Example: row 0
					// checked, the user taps row 2, so checkSelected becomes 2 and the redraw
					// unchecks row 0.
					if (position == checkSelected) {
						checkBoxSelected.setChecked(true);
					} else {
						checkBoxSelected.setChecked(false);
					}
					
					checkBoxSelected.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							CheckBox chk = (CheckBox)v;
							// isChecked already reflects the toggle from this tap. Unchecking the
							// selected row only clears the selection object; checkSelected keeps
							// its value.
							if (chk.isChecked()){
								checkSelected = position;
								mAdapter.notifyDataSetChanged();
								
								mServicosSelected = servicoDisponivel;
								// Choosing the decline entry (named in getExtrasAndFetchVariables)
								// lifts the requirement to accept the regulation.
								if (mServicosSelected.getNome().equals("Sem garantia")) {
									need_read_regulamentation = false;
								} else {
									need_read_regulamentation = true;
								}
							} else if (servicoDisponivel.equals(mServicosSelected)) {
								mServicosSelected = null;
							}
						}
					});
					
				} else {
					
					final Garantia garantia = mGarantias.get(position);
					String months = "" + garantia.getPrazomeses();
					textViewMonth.setText(getResources().getString(R.string.cart_warranty_cell_months, months));
					// Product mode prints the raw float through a string resource instead of the
					// DINHEIRO_REAL currency format used for cart services.
					String value = Float.toString(mGarantias.get(position).getPreco());
					textViewValue.setText( getResources().getString(R.string.cart_warranty_cell_value, value));
					textViewHint.setText(R.string.cart_warranty_cell_hint_extra);
					// In product mode the hint takes no space unless the warranty is 24 months.
					textViewHint.setVisibility(View.GONE);
					if (garantia.getPrazomeses() == 24) {
						textViewHint.setVisibility(View.VISIBLE);
					}
					
					final CheckBox checkBoxSelected = (CheckBox) convertView.findViewById(R.id.extended_warranty_cell_checkbox);
					
					if (position == 0) { 
						textViewValue.setVisibility(View.GONE);
						textViewMonth.setText(R.string.cart_warranty_no_guarantee);
					}
					
					if (position == checkSelected) {
						checkBoxSelected.setChecked(true);
					} else {
						checkBoxSelected.setChecked(false);
					}
					
					checkBoxSelected.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							CheckBox chk = (CheckBox)v;
							if (chk.isChecked()){
								checkSelected = position;
								mAdapter.notifyDataSetChanged();
								
								mGarantiaSelected = garantia;
								// Same rule as cart mode, keyed on the Garantia's name.
								if (mGarantiaSelected.getNome().equals("Sem garantia")) {
									need_read_regulamentation = false;
								} else {
									need_read_regulamentation = true;
								}
							} else if (garantia.equals(mGarantiaSelected)) {
								mGarantiaSelected = null;
							}
						}
					});
					
				}
				
				return convertView;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				// getItem and getCount both switch on fromCart, so they always read the same list
				// as getView.
				return (fromCart ? mServicosDisponiveis.get(position) : mGarantias.get(position));
			}
			
			@Override
			public int getCount() {
				return (fromCart ? mServicosDisponiveis.size() : mGarantias.size());
			}
		};
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	protected void enviar() {
		
		// Hides the keyboard before any toast or screen change.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

		// The code treats a null result from isValid as a valid form.
		String error = mForm.isValid();
		// In cart mode, a declined warranty closes the screen through cancelar without posting
		// anything. In product mode it falls through and returns a result.
		if (!need_read_regulamentation) {
			if (fromCart) {
				super.cancelar();
				return;
			}
		} else {
			// An unchecked regulation box replaces any form result with the regulation error
			// message.
			if (!checkBoxReadRegulamentation.isChecked()) { 
				error = getResources().getString(R.string.cart_warranty_regulamento_error);
			}
		}
		
		if (error == null) {
			if (fromCart) {
				ServicoProvider provider = new ServicoProvider(getApplicationContext());
				GarantiaRequest request = new GarantiaRequest();
				request.setLojistaId(lojistaId);
				request.setCarrinhoitemid(carrinhoId);
				
				// Without a selected service the request is posted with no servicoid.
				if (mServicosSelected != null)
					request.setServicoid(Integer.toString(mServicosSelected.getServicoid()));

				// Success returns RESULT_OK to the caller and closes the screen. Failure restores
				// the content hidden by showLoading and shows the server message.
				CommonJsonHttpResponseHandler.ResourceParserHandler handler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {
					@Override
					public void onSuccess(Object resource) {
						setResult(RESULT_OK);
						finish();
					}
					
					@Override
					public void onFailure(String errorMessage) {
						ExtendedWarrantyActivity.super.showContent();
						Toast.makeText(
								getBaseContext(),
								errorMessage, 
								Toast.LENGTH_SHORT).show();
					}
				};
				// The loading state must be shown before the asynchronous post, since only the
				// handler callbacks end it.
				super.showLoading();
				provider.postIncludeWarranty(request, handler);
			} else {
				Intent intent = new Intent();
				if (mGarantiaSelected != null) {
					// Returns the selected warranty's service id as text; the caller receives
					// NO_RESULTS when nothing was picked.
					intent.putExtra("selectedService", Integer.toString(mGarantiaSelected.getIdservico()));
				} else {
					intent.putExtra("selectedService", NO_RESULTS);
				}	
				if (lojistaId != null) {
					intent.putExtra("lojistaId", lojistaId);
				}
				
				setResult(RESULT_OK, intent);
				finish();
			}
			// Runs right after submitting in both modes; in cart mode this is before the network
			// response arrives.
			setupAnalytics();
		} else {
			showError(error);
		}
	}
	
	private void setupAnalytics() {
		Analytics.trackState("NP:EX:produtosservicosdisponiveis", null);
	}
	
	private void showError(String error) {
		// A null error falls back to a fixed string resource.
		Toast.makeText(this, (error == null? getResources().getString(R.string.cep_dialog_location_not_found) : error), Toast.LENGTH_SHORT).show();
	}
}
