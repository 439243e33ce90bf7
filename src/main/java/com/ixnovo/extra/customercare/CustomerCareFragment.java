/*
 * Shows the top-level customer care menu, a scrolling list of seven rows. onCreateView inflates
 * the layout, sets the action bar title, clears the subtitle and turns the drawer indicator on,
 * then setListeners gives each row a click handler. Each handler first sends an analytics state
 * for its service, then replaces the fragment in content_container with a new detail fragment,
 * using a fade and adding the step to the back stack.
 */
package com.ixnovo.extra.customercare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.adobe.mobile.Analytics;
import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;

public class CustomerCareFragment extends Fragment{

	// UI
	private ScrollView mContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		//Setting Layout
		mContainer = (ScrollView) inflater.inflate( R.layout.customer_care_fragment, null );
		ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
    	actionBar.setTitle( R.string.customer_care_title );
    	actionBar.setSubtitle(null);
    	// This menu shows the drawer indicator, while ClientesLojasFisicasFragment, opened from
    	// it, turns the indicator off; returning through the back stack recreates this view and
    	// turns it on again.
    	MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(true);

    	//Set on click listeners
		setListeners();
		// Opts this fragment into the activity's options menu callbacks, although no menu method
		// is overridden in this class.
		setHasOptionsMenu(true);
		return mContainer;
	}
		
    private void setListeners() {
		// Each id must exist in customer_care_fragment; a missing one gives null, and the matching
		// setOnClickListener call below then fails.
		LinearLayout mTalkToUs = (LinearLayout) mContainer.findViewById(R.id.customer_care_talk_to_us);
		LinearLayout mFrequentDoubts = (LinearLayout) mContainer.findViewById(R.id.customer_care_frquent_doubts);
		LinearLayout mTradePolicy = (LinearLayout) mContainer.findViewById(R.id.customer_care_trade_policy);
		LinearLayout mStoreClients = (LinearLayout) mContainer.findViewById(R.id.customer_care_fisical_stores_clients);
		LinearLayout mDeliveresContact =  (LinearLayout) mContainer.findViewById(R.id.customer_care_deliverers_contact);
		LinearLayout mPrivacyPolicy = (LinearLayout) mContainer.findViewById(R.id.customer_care_privacy_policy);
		LinearLayout mAbout = (LinearLayout) mContainer.findViewById(R.id.customer_care_about_extra);
			
		mTalkToUs.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
            	// Analytics is sent before the transaction, so a tap is tracked even if the
            	// navigation that follows fails.
            	setupAnalytics("fale_com_o_extra");
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // addToBackStack(null) lets Back return to this menu; each tap builds a new
                // fragment instance.
                transaction.replace(R.id.content_container, new FaleComExtraFragment() ).addToBackStack(null).commit();
            }
        });
			
		mFrequentDoubts.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
            	setupAnalytics("duvidas_mais_frequentes");
            	 	FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            	 	transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	            	// Tagged with the class's simple name, FaqFragment, so it can be found with
	            	// findFragmentByTag; of the seven rows, only this one and the deliverers row
	            	// set a tag.
	            	transaction.replace(R.id.content_container, new FaqFragment(), FaqFragment.class.getSimpleName()).addToBackStack(null).commit();
            }
        });
			
        mTradePolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	setupAnalytics("politica_de_troca_e_devolucao");
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.replace(R.id.content_container, new PoliticaTrocaDevolucao() ).addToBackStack(null).commit();
            }
        });
			
		mStoreClients.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	setupAnalytics("clientes_de_lojas_fisicas");
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.replace(R.id.content_container, new ClientesLojasFisicasFragment() ).addToBackStack(null).commit();
            }
        });
			
		mDeliveresContact.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
            	setupAnalytics("contato_de_fornecedores");
            	FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            	transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            	// The tag is the literal FornecedorFragment, not the class's simple name, so a
            	// lookup must use this exact string.
            	transaction.replace(R.id.content_container, new FornecedoresFragment(), "FornecedorFragment").addToBackStack(null).commit();
            }
        });
			
		mPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	setupAnalytics("politica_de_privacidade");
            	FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            	transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            	transaction.replace(R.id.content_container, new PrivacyPolicyFragment()).addToBackStack(null).commit();
            }
        });
			
		mAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	setupAnalytics("sobre_o_extra");
            	FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            	transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            	transaction.replace(R.id.content_container, new SobreExtraFragment()).addToBackStack(null).commit();
            }
        });
	}
		
	
    /**
     * Setup Analytics data
     */
    private void setupAnalytics( String servico ) {
        // Send analytics
        Analytics.trackState("NP:EX:atendimento:"+servico, null);
    }
}
