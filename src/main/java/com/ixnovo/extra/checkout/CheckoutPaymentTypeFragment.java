/*
 * Shows a list of payment types under a header row, loads the cart to show its subtotal in the
 * action bar, and reports the tapped type to listeners. onCreate builds the adapter and fills the
 * list of payment types, and onCreateView binds them to the ListView and starts the cart request.
 * onAttach requires the host activity to implement the listener, and the host activity is called
 * on every item tap. A fragment listener, when set, gets the same item first. If the cart request
 * fails while no one is logged in, automatic login runs, and when it succeeds the cart is loaded
 * again.
 */
package com.ixnovo.extra.checkout;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zenravio.models.providers.CarrinhoProvider;
import br.com.zenravio.models.providers.response.CarrinhoResponse;
import br.com.zenravio.models.services.SecurityService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.utils.zvalidations.FormUtils;

import java.util.ArrayList;
import java.util.List;

public class CheckoutPaymentTypeFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Callback that receives the PaymentType the user tapped in the list.
     */
    public interface CheckoutPaymentTypeListener{
        void onPaymentTypeSelect(PaymentType type);
    }
    
    /** the checkout listener for activities */
    private CheckoutPaymentTypeListener mHostActivityListener;
    /** the checkout listener for fragments */
    private CheckoutPaymentTypeListener mListener;
    
    /**
     * Backs the adapter, and insertion order is display order. It is filled once in onCreate, and
     * the adapter reads it on each call, so later changes show on the next redraw.
     */
    private List<PaymentType> mAvailablePayments = new ArrayList<CheckoutPaymentTypeFragment.PaymentType>();
    /**
     * Built in onCreate so it exists before onCreateView passes it to the ListView.
     */
    private ListAdapter mAdapter;
    

    /**
     * @return the mListener
     */
    public CheckoutPaymentTypeListener getCheckoutPaymentTypeListener() {
        return mListener;
    }

    /**
     * @param listener the mListener to set
     */
    public void setCheckoutPaymentTypeListener(CheckoutPaymentTypeListener listener) {
        this.mListener = listener;
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter reads mAvailablePayments on each call rather than copying it, so it can be
        // built before the list is filled.
        initListAdapter();
        setupAvailablePayments();
        
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast at attach time: a host that does not implement the listener gets a
        // ClassCastException that names the activity, instead of a failure later in onItemClick.
        try {
            mHostActivityListener = (CheckoutPaymentTypeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CheckoutPaymentTypeListener");
        }
    }
    
    /**
     * Set from the cart response in loadCartInformation, and zero until that response arrives.
     */
    private CarrinhoResponse mCarrinhoResponse;
    private float mTotal;
    private float mSubtotalProdutos;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView fragmentView = (ListView) inflater.inflate(R.layout.checkout_payment_type_fragment, container,
                false);
        View header = inflater.inflate(R.layout.checkout_payment_type_list_header, fragmentView, false);
        // The header is added before setAdapter and marked not selectable, so it takes ListView
        // position 0 but never fires onItemClick.
        fragmentView.addHeaderView(header, null, false);
        
        fragmentView.setAdapter(mAdapter);
        fragmentView.setOnItemClickListener(this);
        
        // Each time the view is created, a new cart request starts, so the header subtotal is
        // refreshed whenever the view is rebuilt.
        loadCartInformation();
        
        return fragmentView;
    }

    private void initListAdapter(){
        mAdapter = new BaseAdapter() {
            
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the ListView supplies one, and inflates a new row
                // only when none is available.
                if(convertView == null){
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.checkout_payment_type_list_item,
                            parent, false);
                }
                
                TextView textView = (TextView) convertView.findViewById(android.R.id.title);
                textView.setText(getItem(position).getNameResId());
                
                return convertView;
            }
            
            @Override
            public long getItemId(int position) {
                // Item ids come from the hash of each type's string id, so an id depends on the
                // payment type rather than its list position.
                return getItem(position).getId().hashCode();
            }
            
            @Override
            public PaymentType getItem(int position) {
                return mAvailablePayments.get(position);
            }
            
            @Override
            public int getCount() {
                return mAvailablePayments.size();
            }
        };
    }
    
    private void setupAvailablePayments(){
    	// Display order follows these adds, so BOLETO is adapter item 0 and appears at ListView
    	// position 1, just below the header.
    	mAvailablePayments.add(PaymentType.BOLETO);
        mAvailablePayments.add(PaymentType.CARTAO);
    }
    
    private void loadCartInformation() {
    	final CarrinhoProvider provider = new CarrinhoProvider(getActivity());
    	provider.list(true, new CommonJsonHttpResponseHandler.ResourceParserHandler(){
                    
                    @Override
                    public void onSuccess(Object response) {
                        mCarrinhoResponse = provider.getParsedObject(response);
                        mTotal = mCarrinhoResponse.getSubtotal();
                        mSubtotalProdutos = mCarrinhoResponse.getSubtotalprodutos();
                        
                        // The response arrives asynchronously and may come after the fragment is
                        // detached, when getActivity would no longer give a host to update.
                        if (isAdded())
                            setHeaderSubtotal(mTotal);
                    }
                    
                    @Override
                    public void onFailure(String content) {
                        // Only a failure while logged out leads to a retry through automatic
                        // login, and any other failure leaves the header without a subtotal.
                        if(!SecurityService.getInstance().isLogged()){
                            tryAutomaticLogin();
                        }
                    }
                });
    }
    
    private void setHeaderSubtotal(float subtotal){
        // Requires the host to be an ActionBarActivity, since the subtotal is placed in its
        // support action bar.
        ActionBarActivity hostActivity = (ActionBarActivity) getActivity();
        ActionBar actionBar = hostActivity.getSupportActionBar();
        
        View headerView = null;
        
        // An existing custom view is reused and hidden while its text changes. Otherwise the
        // subtotal header is inflated and placed at the right of the action bar, centred
        // vertically.
        if( actionBar.getCustomView() != null){
            headerView = actionBar.getCustomView();
            headerView.setVisibility(View.INVISIBLE);
        }else{
            headerView = getActivity().getLayoutInflater().inflate(R.layout.checkout_cart_subtotal_header, null);
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            actionBar.setCustomView(headerView, lp);
        }
        
        AppTextView valor = (AppTextView)headerView.findViewById(R.id.cart_subtotal_header_text_view);

        valor.setText(toFormattedString(subtotal));
        
        headerView.setVisibility(View.VISIBLE);
        // The custom view shows only when custom display is enabled, so this is set after the text
        // is filled in.
        actionBar.setDisplayShowCustomEnabled(true);
    }
    
    private CharSequence toFormattedString(float subtotal){
        // Formats the float subtotal as money using the shared DINHEIRO_REAL formatter.
        return FormUtils.DINHEIRO_REAL.format((subtotal));
    }
    
    /**
     * On success, this records the login and then calls loadCartInformation again. On failure,
     * nothing happens, so the header stays without a subtotal.
     */
    public void tryAutomaticLogin() {
        CommonJsonHttpResponseHandler.ResourceParserHandler handler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {
            
            @Override
            public void onSuccess(Object response) {
                SecurityService.setupSuccessfulLogin(response, getActivity());
                loadCartInformation();
            }
            
            @Override
            public void onFailure(String content) {
            }
        };
        
        SecurityService.automaticLogin(getActivity(), handler);
    }

    /**
     * Each constant pairs a string id with a string resource for its label. The ids are not in
     * declaration order, for example BOLETO is "50".
     */
    public enum PaymentType {
        
        CARTAO("1", R.string.checkout_payment_type_credit_card), 
        BOLETO("50", R.string.checkout_payment_type_bank_slip), 
        PAYPAL("3", R.string.checkout_payment_type_paypal), 
        CARTAO_PRESENTE("4", R.string.checkout_payment_type_gift_card),
        VR("5", R.string.checkout_payment_type_vr), 
        MULTICHEQUE("6", R.string.checkout_payment_type_multicheque);

        private String mId;
        private int mNameResId;
        
        /**
         * @return the mId
         */
        public String getId() {
            return mId;
        }

        /**
         * @return the mNameResId
         */
        public int getNameResId() {
            return mNameResId;
        }



        /**
         * Enum constructor: stores the id read by getId, which the adapter uses for item ids, and
         * the label resource shown in each row.
         */
        PaymentType(String id, int nameResId) {
            mId = id;
            mNameResId = nameResId;
        }
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The host activity is always notified, and a fragment listener, when set, receives the
        // same item. The position counts the header row, so the item is read
        // through the parent, whose adapter accounts for the header. Reading
        // mAdapter.getItem(position) directly would be off by one.
        if (mListener != null){
            mListener.onPaymentTypeSelect((PaymentType) parent.getItemAtPosition(position));
        }
        mHostActivityListener.onPaymentTypeSelect((PaymentType) parent.getItemAtPosition(position));
    }

        
}
