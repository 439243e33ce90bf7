/*
 * Lets the user pick one of the customer's saved addresses from a spinner, and shows that
 * address's recipient, street line, city and state, and postal code below it. The spinner rows are
 * an optional leading row labelled with the text given to newInstance, then one row per address,
 * then a trailing row that opens EnderecoFormActivity to create an address. The edit button opens
 * the same form for the selected address. Form results set a flag and notify the parent fragment
 * or activity listener, and the next setEnderecos call consumes that flag to restore the
 * selection. Each selection of a real row or of the leading row is reported through
 * onAddressSelected.
 */
package com.ixnovo.extra.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.zenravio.models.providers.response.EnderecosGETResponse;
import br.com.zenravio.models.providers.response.EnderecosGETResponse.Enderecos;

import com.ixnovo.extra.NestedFragment;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppSpinner;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.EnderecoFormActivity;

import java.util.ArrayList;
import java.util.List;

public class AddressSelectorFragment extends NestedFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	
	/**
	 * Request codes let onActivityResult tell a create-form result apart from an edit-form result;
	 * any other code goes to the superclass.
	 */
	private static final int REQUEST_CODE_NEW_ADDRESS = 2001;
	private static final int REQUEST_CODE_EDIT_ADDRESS = 2002;
	
	private static final String EXTRA_NULL_TEXT = "null_text";
	
	/**
	 * Backs every adapter row except the optional leading row and the trailing new-address row;
	 * setEnderecos replaces it and never leaves it null.
	 */
	private List<Enderecos> mEnderecos = new ArrayList<EnderecosGETResponse.Enderecos>();
	/**
	 * Spinner position recorded in onClick before the edit form opens, and restored when the list
	 * arrives after a successful edit.
	 */
	private int mAddressEditingPosition = 0;
	/**
	 * Each flag is set in onActivityResult and cleared by the next setEnderecos call, which uses
	 * it to choose the selection to restore.
	 */
	private boolean isReturningFromSavingAddress = false;
	private boolean isReturningFromEditingAddress = false;
	private boolean isReturningFromDeletingAddress = false;

	private View mAddressContainer;
	private AppSpinner mSpinner;
	private AppTextView mRecipient;
	private AppTextView mAddress;
	private AppTextView mCityState;
	private AppTextView mZipcode;
	private AddressSelectorListener mListener;

	private String mNullText;
	
	public interface AddressSelectorListener {
		public void onAddressSelected(Enderecos enderecoEntrega, boolean billingAddressAsEntregaAddress);
		public void onAddressDeleted();
		public void onAddressEdited();
		public void onAddressCreated();
	}
	
	public static AddressSelectorFragment newInstance(String nullText) {
		AddressSelectorFragment instance = new AddressSelectorFragment();
		Bundle args = new Bundle();
		args.putString(EXTRA_NULL_TEXT, nullText);
		instance.setArguments(args);
		return instance;
	}
	
	/**
	 * Position 0 is the leading row when mNullText is set, then come the addresses, then the
	 * new-address row. For 3 addresses and a leading row, getCount gives 5: 0 is the leading row,
	 * 1 to 3 are addresses, and 4 is the new-address row.
	 */
	private BaseAdapter mSpinnerAdapter = new BaseAdapter() {
		
		@Override
		public int getCount() {
			int count = mEnderecos.size() + 1;
			if(mNullText != null) {
				count = count + 1;
			}
			return count;
		}
		
		// Shifts the position past the leading row and returns null for both the leading row and
		// the new-address row, which is why getSelectedAddress can return null while a row is
		// selected.
		@Override
		public EnderecosGETResponse.Enderecos getItem(int position) {
			EnderecosGETResponse.Enderecos address = null;
			
			int fixedPosition = position;
			if(mNullText != null) {
				fixedPosition--;
				
			}
			
			if(fixedPosition >= 0 && fixedPosition < mEnderecos.size()) {
				address = mEnderecos.get(fixedPosition);
			}
			
			return address;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return createViewFromResource(position, convertView, parent, android.R.layout.simple_spinner_item);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return createViewFromResource(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
		}
		
		// Reuses the recycled TextView when one is given and picks the label by the same shifted
		// index as getItem: -1 gives the leading text, an index inside the list gives the address
		// name, and anything past the end gives the new-address string.
		private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
			TextView view;
			
			if(convertView == null) {
				view = (TextView) getActivity().getLayoutInflater().inflate(resource, parent, false);
			}
			else {
				view = (TextView) convertView;
			}
			
			String text = null;
			
			int fixedPosition = position;
			if(mNullText != null) {
				fixedPosition--;
			}
			if(fixedPosition == -1) {
				text = mNullText;
			}
			else if (fixedPosition < mEnderecos.size()) {
				EnderecosGETResponse.Enderecos address = getItem(position);
				if(address != null) {
					text = address.getNome();
				}
			}
			else {
				text = getString(R.string.checkout_address_new_address);
			}
			
			view.setText(text);
			
			return view;
		};
		
	};
	
	public List<Enderecos> getEnderecos() {
		return mEnderecos;
	}
	
	/**
	 * Keeps the passed list itself rather than a copy. A null list becomes an empty one, leaving
	 * only the optional leading row and the new-address row.
	 */
	public void setEnderecos(List<Enderecos> enderecos) {
		if(enderecos == null) {
			mEnderecos = new ArrayList<EnderecosGETResponse.Enderecos>();
		}
		else {
			mEnderecos = enderecos;
		}
		if(mSpinnerAdapter != null) {
			mSpinnerAdapter.notifyDataSetChanged();
		}
		
		// These branches use mSpinner without a null check, so they depend on onCreateView having
		// run before a flagged call.
		if(isReturningFromSavingAddress) {
			isReturningFromSavingAddress = false;
			// With the null row present, position size maps to list index size-1, the last
			// address. For example, 3 addresses give position 3, which is index 2. Without the
			// null row, the last address is at position size-1.
			mSpinner.setSelection(mNullText != null ? mEnderecos.size() : mEnderecos.size() - 1);
		}
		
		else if(isReturningFromEditingAddress) {
			isReturningFromEditingAddress = false;
			mSpinner.setSelection(mAddressEditingPosition);
		}
		else if(isReturningFromDeletingAddress) {
			isReturningFromDeletingAddress = false;
			// After a deletion the recorded position may no longer exist, so the selection falls
			// back to position 0: the leading row when present, otherwise the first address.
			mSpinner.setSelection(0);
		}
		
		// Runs last so the detail views match whatever selection the branches above left.
		updateAddressContainer();
	}
	
	/**
	 * Returns null before onCreateView, and for the leading or new-address row because the
	 * adapter's getItem yields null there.
	 */
	public EnderecosGETResponse.Enderecos getSelectedAddress() {
		return mSpinner != null ? (Enderecos) mSpinner.getSelectedItem() : null;
	}
	
    /**
     * The listener is the parent fragment when this fragment is nested, otherwise the host
     * activity. A failed cast is rethrown naming the required interface, so the misconfigured host
     * shows in the message.
     */
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		Object supposedListener = getParentFragment();
		if(supposedListener == null) {
			supposedListener = activity;
		}
		
		try {
			mListener = (AddressSelectorListener) supposedListener;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(supposedListener.toString() + " must implement " + AddressSelectorListener.class.getSimpleName());
		}
	}
    
    /**
     * Reads the leading-row text from the arguments, so the fragment must be built through
     * newInstance; a null text means there is no leading row.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	mNullText = getArguments().getString(EXTRA_NULL_TEXT);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.address_selector_fragment, container, false);
    	
    	mSpinner = (AppSpinner) view.findViewById(R.id.spinner);
    	mSpinner.setAdapter(mSpinnerAdapter);
    	mSpinner.setOnItemSelectedListener(this);    
    	
    	mAddressContainer = view.findViewById(R.id.address_container);
    	// Stays hidden until a real address is selected in onItemSelected.
    	mAddressContainer.setVisibility(View.GONE);
    	
    	mRecipient = (AppTextView) view.findViewById(R.id.recipient);
    	mAddress = (AppTextView) view.findViewById(R.id.address);
    	mCityState = (AppTextView) view.findViewById(R.id.city_state);
    	mZipcode = (AppTextView) view.findViewById(R.id.zipcode);
    	
    	View editButton = view.findViewById(R.id.button_edit_address);
    	editButton.setOnClickListener(this);
    	
    	return view;
    }
    
    /**
     * For a new address only RESULT_OK counts. For an edit, RESULT_OK marks an edit and the other
     * handled code marks a deletion. Cancelled forms leave the flags untouched and call no
     * listener.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
			case REQUEST_CODE_NEW_ADDRESS: {
				if(resultCode == Activity.RESULT_OK) {
					isReturningFromSavingAddress = true;
					mListener.onAddressCreated();
				}
				break;
			}
			case REQUEST_CODE_EDIT_ADDRESS: {
				if(resultCode == Activity.RESULT_OK) {
					isReturningFromEditingAddress = true;
					mListener.onAddressEdited();
				}
				else if(resultCode == 12001) { // the edited address was deleted
					isReturningFromDeletingAddress = true;
					mListener.onAddressDeleted();
				}
				break;
			}
			default: {
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
    }
    
    /**
     * Records the current position for restoring after the edit. It adds the isEntregaAddress
     * extra when the selected address's id matches the checkout's delivery address, which requires
     * the host activity to be CheckoutActivity.
     */
    @Override
    public void onClick(View v) {
    	mAddressEditingPosition = mSpinner.getSelectedItemPosition();
    	
    	Intent editAddressIntent = new Intent(getActivity(), EnderecoFormActivity.class);
    	

    	EnderecosGETResponse.Enderecos toEditEndereco = getSelectedAddress();
    	if(((CheckoutActivity)getActivity()).getDeliveryAddress().getEnderecoid() == toEditEndereco.getEnderecoid()){
    		editAddressIntent.putExtra("isEntregaAddress", true);
    	}

    	editAddressIntent.putExtra("endereco", getSelectedAddress());
    	startActivityForResult(editAddressIntent, REQUEST_CODE_EDIT_ADDRESS);
    }

	/**
	 * Maps the spinner position to a list index by removing the leading-row offset. For example,
	 * with leading text and 2 addresses, position 0 gives -1 (the leading row), positions 1 and 2
	 * give indexes 0 and 1, and position 3 gives 2, the new-address row.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		int fixedPosition = position;
		if(mNullText != null) {
			fixedPosition--;
		}
		
		if(fixedPosition < 0) {
			hideAddressContainer();
		}
		else if(fixedPosition >= mEnderecos.size()){
			// The new-address row is an action, not a choice: it opens the create form, moves the
			// selection back to position 0 so that row does not stay selected, and returns before
			// the listener is notified.
			addNewAddress();
			hideAddressContainer();
			mSpinner.setSelection(0);
			return;
		}
		else {
			updateAddressContainer();
			showAddressContainer();
		}
		
		/**
		 * Notify the listener about the selected address
		 */
		int selectedItemIndex = fixedPosition; //Already shifted by 1 when the first is a null option
		
		// A real address is reported with the billing flag false; the leading row reports no
		// address with the flag true.
		if(selectedItemIndex >= 0) {
			mListener.onAddressSelected(mEnderecos.get(selectedItemIndex), false);
		} 
		else if(selectedItemIndex == -1){ //Null option selected: use the same address for billing
			mListener.onAddressSelected(null, true);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
    
    private void addNewAddress() {
    	Intent newAddressIntent = new Intent(getActivity(), EnderecoFormActivity.class);
    	startActivityForResult(newAddressIntent, REQUEST_CODE_NEW_ADDRESS);
    }
    
    private void showAddressContainer() {
    	mAddressContainer.setVisibility(View.VISIBLE);
    }
    
    private void hideAddressContainer() {
    	mAddressContainer.setVisibility(View.GONE);
    }
    
    /**
     * Fills the four detail views from the selected address, or clears them when none is selected.
     * The clearing branch checks each view for null because setEnderecos may call this before
     * onCreateView, when getSelectedAddress also returns null.
     */
    private void updateAddressContainer() {
		Enderecos address = getSelectedAddress();
		if(address != null) {
			mRecipient.setText(address.getDestinatario());
			mAddress.setText(formatAddress(address));
			mCityState.setText(formatCityState(address));
			mZipcode.setText(formatCep(address));
		}
		else {
			if(mRecipient != null) {
				mRecipient.setText(null);
			}
			if(mAddress != null) {
				mAddress.setText(null);
			}
			if(mCityState != null) {
				mCityState.setText(null);
			}
			if(mZipcode != null) {
				mZipcode.setText(null);
			}
		}
    }
    
    /**
     * Expects a CEP of at least eight characters and inserts a hyphen after the fifth, so 01310100
     * becomes 01310-100; a shorter string throws from substring.
     */
    private CharSequence formatCep(Enderecos end) {
		StringBuilder result = new StringBuilder();
		result.append(end.getCep().substring(0, 5));
		result.append("-");
		result.append(end.getCep().substring(5, 8));
		
		return result;
	}
	
	private CharSequence formatCityState(Enderecos end) {
		StringBuilder result = new StringBuilder();
		result.append(end.getMunicipio());
		result.append(" - ");
		result.append(end.getEstado());
		
		return result;
	}
	
	/**
	 * Builds street, number, then an optional complement and an optional district. The complement
	 * is skipped when blank, the district only when null.
	 */
	private CharSequence formatAddress(Enderecos end) {
		StringBuilder strAddress = new StringBuilder();
		strAddress.append(end.getRua());
		strAddress.append(", ");
		strAddress.append(end.getNumero());
		
		if (end.getComplemento() != null && !end.getComplemento().trim().isEmpty()) {
			strAddress.append(", "); 
			strAddress.append(end.getComplemento());
		}
		
		if (end.getBairro() != null) {
			strAddress.append(", ");
			strAddress.append(end.getBairro());
		}
		
		return strAddress;
	}
}
