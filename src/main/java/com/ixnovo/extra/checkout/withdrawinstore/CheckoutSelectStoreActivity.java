/*
 * Hosts the store-selection fragment in a modal layout and hands the chosen store back to the
 * calling screen as an activity result. The action bar gets a title, Up navigation and a
 * right-aligned custom "see rules" view that opens the rules screen. When the fragment reports a
 * pick through onSelectStore, the store goes into the result under the key "lojaFisica" with
 * RESULT_OK. Up instead finishes with RESULT_CANCELED and no data.
 */
package com.ixnovo.extra.checkout.withdrawinstore;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import br.com.zenravio.models.providers.response.EnderecoTiposEntregaResponse.LojasFisicas;

import com.ixnovo.extra.R;
import com.ixnovo.extra.checkout.withdrawinstore.CheckoutSelectStoreFragment.OnSelectStoreListener;

public class CheckoutSelectStoreActivity extends ActionBarActivity implements OnSelectStoreListener {

	private View mActionBarCustomView;
	private TextView mActionBarTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_modal);

		// The fragment is added only on first creation; after recreation the fragment manager
		// restores it, and adding again would put a second copy in the container.
		if (savedInstanceState == null) {
			CheckoutSelectStoreFragment fragment = new CheckoutSelectStoreFragment();

			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
		}

		setAndConfigureActionBar();
	}

	private void setAndConfigureActionBar() {

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		actionBar.setTitle(R.string.action_bar_choose_store);
		actionBar.setSubtitle(null);

		// Configuring the see rules text view on ActionBar
		mActionBarCustomView = getLayoutInflater().inflate(R.layout.action_bar_text_clickable, null);
		// The custom view is right-aligned and vertically centred. Its width wraps the text and
		// its height fills the bar.
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		mActionBarTextView = (TextView) mActionBarCustomView.findViewById(R.id.action_bar_text_view);
		// Uses the same content padding on the left and right and none above or below.
		mActionBarTextView.setPadding(getResources().getDimensionPixelSize(R.dimen.app_content_padding), 0, getResources()
			.getDimensionPixelSize(R.dimen.app_content_padding), 0);
		mActionBarTextView.setText(R.string.action_bar_see_rules);

		mActionBarCustomView.setVisibility(View.VISIBLE);

		// The whole custom view is clickable, not just its text. The rules screen is started
		// without expecting a result back.
		mActionBarCustomView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckoutSelectStoreActivity.this, CheckoutSelectStoreModalRulesActivity.class);
				startActivity(intent);
			}
		});
		actionBar.setCustomView(mActionBarCustomView, lp);

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	@Override
	public void onSelectStore(LojasFisicas lojaFisica) {
		// The key "lojaFisica" is what the caller must read. putSerializable compiles here only
		// because LojasFisicas is Serializable.
		Bundle conData = new Bundle();
		conData.putSerializable("lojaFisica", lojaFisica);

		Intent intent = new Intent();
		intent.putExtras(conData);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The Up arrow cancels the selection, so the caller sees RESULT_CANCELED with no intent
		// data.
		case android.R.id.home:
			this.setResult(RESULT_CANCELED);
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
