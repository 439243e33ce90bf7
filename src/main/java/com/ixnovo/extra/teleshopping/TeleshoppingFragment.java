package com.ixnovo.extra.teleshopping;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppButton;
import com.ixnovo.extra.components.AppTextView;

/**
 * Teleshopping: buying by phone. Shows how it works and the sales number, and opens the dialer
 * with that number.
 */
public class TeleshoppingFragment extends Fragment {

	private ScrollView mContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContainer = (ScrollView) inflater.inflate(R.layout.teleshopping_fragment, container, false);

		ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle(R.string.teleshopping_title);
		actionBar.setSubtitle(null);
		MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(true);
		setHasOptionsMenu(true);

		AppTextView text = (AppTextView) mContainer.findViewById(R.id.teleshopping_text);
		text.setText(R.string.teleshopping_text);

		final String phone = getResources().getString(R.string.teleshopping_phone);
		AppButton phoneButton = (AppButton) mContainer.findViewById(R.id.teleshopping_phone_btn);
		phoneButton.setMainText(phone);
		phoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "(11) 3003-0000" dials "11 3003-0000".
				openDialer(phone.replace("(", "").replace(")", ""));
			}
		});
		return mContainer;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_bar_search).setVisible(true).setEnabled(true);
		menu.findItem(R.id.action_bar_cart).setVisible(true).setEnabled(true);
	}

	private void openDialer(String phoneNumber) {
		try {
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:" + phoneNumber));
			startActivity(callIntent);
		} catch (ActivityNotFoundException activityException) {
			Log.e("TeleshoppingFragment", "Call failed", activityException);
		}
	}
}
