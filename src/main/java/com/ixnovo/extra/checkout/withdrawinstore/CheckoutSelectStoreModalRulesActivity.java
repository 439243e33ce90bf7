/*
 * Shows the store-pickup rules screen. It sets the rules layout, puts the rules title into an
 * included topic header, and gives the action bar a "rules" title with Up navigation. Up finishes
 * the screen with RESULT_CANCELED.
 */
package com.ixnovo.extra.checkout.withdrawinstore;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppTextView;

public class CheckoutSelectStoreModalRulesActivity extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.checkout_withdraw_in_store_rules);
		setTitleLayout();

		setActionBar();
	}

	public void setTitleLayout() {
		// topic_title is looked up inside the in_store_rules_title view, so that id can also
		// appear elsewhere in the layout.
		AppTextView rulesTitle = (AppTextView) findViewById(R.id.in_store_rules_title).findViewById(R.id.topic_title);
		rulesTitle.setText(getString(R.string.checkout_withdraw_in_store_rules_title));
	}

	private void setActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getResources().getString(R.string.action_bar_rules));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			this.setResult(RESULT_CANCELED);
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
