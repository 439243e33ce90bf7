/*
 * Shows one policy topic, using the "title" and "description" string arguments that
 * PoliticaTrocaDevolucao sets. onCreateView finds the two text views, and onStart fills them
 * afterward, so the views already exist when the arguments are read.
 */
package com.ixnovo.extra.customercare;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.DataFetchingFragment;

public class PoliticaTrocaDevolucaoDetail extends DataFetchingFragment {
	protected static final String LOG_TAG = "CustomCarePolicyDetail";

	private LinearLayout mContainer;
	private ActionBar actionBar;

	private AppTextView mTitle;
	private AppTextView mDescription;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The action bar title is the shared policy title, not the topic's own title.
		actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();

		actionBar.setTitle(R.string.customer_care_politicas_title);
		actionBar.setSubtitle(null);

		MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);

		mContainer = (LinearLayout) inflater.inflate(
				R.layout.customer_care_policy_detail, null);

		mTitle = (AppTextView) mContainer.findViewById(R.id.policy_title);
		mDescription = (AppTextView) mContainer
				.findViewById(R.id.policy_description);

		return mContainer;
	}

	@Override
	public void onStart() {
		super.onStart();

		parseIncomingData();
	}

	private void parseIncomingData() {
		Bundle extras = getArguments();

		// Without arguments, the text views keep whatever the layout holds and only the action bar
		// title is reset.
		if(extras != null) {
			mTitle.setText(extras.getString("title"));
			mDescription.setText(extras.getString("description"));

		} else {
			actionBar.setTitle(R.string.customer_care_politicas_title);
		}

	}

}
