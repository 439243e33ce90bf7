/*
 * Privacy policy menu with three tappable sections: cookies, information sharing and offers. Each
 * tap builds a PrivacyPolicyDetailFragment whose "type" and "detail" arguments come from that
 * section's string resources. It then replaces the content container and adds a back stack entry,
 * so Back returns to this menu. Returning rebuilds the view, which runs setActionBar again and
 * resets the title.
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

import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;

public class PrivacyPolicyFragment extends Fragment {

	private LinearLayout mContainer;
	private LinearLayout mCookiesContainer;
	private LinearLayout mInfoSharingContainer;
	private LinearLayout mOffersContainer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Sets the title and drawer state before the layout is inflated.
		setActionBar();
		
		mContainer = (LinearLayout) inflater.inflate(R.layout.privacy_policy_fragment, null);
		
		mCookiesContainer = (LinearLayout) mContainer.findViewById(R.id.cookies_linear_layout);
		mInfoSharingContainer = (LinearLayout) mContainer.findViewById(R.id.info_sharing_linear_layout);
		mOffersContainer = (LinearLayout) mContainer.findViewById(R.id.offers_linear_layout);
		
		// The containers must be found first, because the listeners attach to them.
		setOnClickListeners();
		
		return mContainer;
	}
	
    private void setActionBar() {
		MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);
		ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
		actionBar.setTitle(getResources().getString(R.string.privacy_policy_title));
		// Clears a subtitle left by the previous screen.
		actionBar.setSubtitle(null);
	}
	
    /**
     * The three listeners differ only in the two string resources they pass.
     */
    private void setOnClickListeners() {
    	
    	mCookiesContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				// The fade is set on the transaction before the replace is added.
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				
				PrivacyPolicyDetailFragment privacyPolicyFragment = new PrivacyPolicyDetailFragment();
				
				Bundle args = new Bundle();
				// These argument keys are the ones PrivacyPolicyDetailFragment reads in its
				// onCreateView.
				args.putString("type", getResources().getString(R.string.privacy_policy_cookies));
				args.putString("detail", getResources().getString(R.string.privacy_policy_cookies_detail));
				privacyPolicyFragment.setArguments(args);
				
				// The back stack entry restores this menu when the user presses Back.
				transaction.replace(R.id.content_container, privacyPolicyFragment).addToBackStack(null).commit();
			}
		});
    	
    	mInfoSharingContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				
				PrivacyPolicyDetailFragment privacyPolicyFragment = new PrivacyPolicyDetailFragment();
				
				Bundle args = new Bundle();
				args.putString("type", getResources().getString(R.string.privacy_policy_info_sharing));
				args.putString("detail", getResources().getString(R.string.privacy_policy_info_detail));
				privacyPolicyFragment.setArguments(args);
				
				// Same replace and back stack pattern as the cookies listener.
				transaction.replace(R.id.content_container, privacyPolicyFragment).addToBackStack(null).commit();
			}
		});
    	
    	mOffersContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				
				PrivacyPolicyDetailFragment privacyPolicyFragment = new PrivacyPolicyDetailFragment();
				
				Bundle args = new Bundle();
				args.putString("type", getResources().getString(R.string.privacy_policy_offers));
				args.putString("detail", getResources().getString(R.string.privacy_policy_offers_detail));
				privacyPolicyFragment.setArguments(args);
				
				// Same replace and back stack pattern as the two listeners above.
				transaction.replace(R.id.content_container, privacyPolicyFragment).addToBackStack(null).commit();
			}
		});
		
	}

    
}
