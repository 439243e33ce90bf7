/*
 * Lists eight fixed exchange and return policy topics, read from string resources, and opens a
 * detail fragment for the tapped topic. The list is rebuilt from resources on every onCreateView
 * and shared by reference with the adapter, so list positions and row positions match. A tap
 * passes the topic's title and description as arguments to PoliticaTrocaDevolucaoDetail.
 */
package com.ixnovo.extra.customercare;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.CustomFonts;
import com.ixnovo.extra.components.DataFetchingFragment;

import java.util.ArrayList;

public class PoliticaTrocaDevolucao extends DataFetchingFragment implements
		AdapterView.OnItemClickListener {

	private LinearLayout mContainer;
	private ListView mList;
	private ActionBar actionBar;

	/**
	 * This single list instance is shared with the adapter. Clearing or refilling it changes what
	 * the adapter shows.
	 */
	final ArrayList<Politica> mPoliticas = new ArrayList<Politica>();
	private PoliticasAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();

		actionBar.setTitle(R.string.customer_care_politicas_title);
		actionBar.setSubtitle(null);

		MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);

		// Reuses the departments layout and list id for this plain text list.
		mContainer = (LinearLayout) inflater.inflate(
				R.layout.departments_fragment, null);

		mList = (ListView) mContainer.findViewById(R.id.departments_list);

		// The fragment instance survives a trip to the back stack. Without clearing, returning
		// here would add the eight entries again, giving sixteen.
		mPoliticas.clear();
		loadPoliticasData();

		mAdapter = new PoliticasAdapter(mPoliticas);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);

		return mContainer;
	}

	/**
	 * The order of the adds is the display order and the index that onItemClick uses.
	 */
	private void loadPoliticasData() {
		mPoliticas.add(new Politica(
				getString(R.string.customer_care_politicas_info_title),
				getString(R.string.customer_care_politicas_info_desc)));
		mPoliticas
				.add(new Politica(
						getString(R.string.customer_care_politicas_arrependimento_title),
						getString(R.string.customer_care_politicas_arrependimento_desc)));
		mPoliticas.add(new Politica(
				getString(R.string.customer_care_politicas_avaria_title),
				getString(R.string.customer_care_politicas_avaria_desc)));
		mPoliticas.add(new Politica(
				getString(R.string.customer_care_politicas_defeito_title),
				getString(R.string.customer_care_politicas_defeito_desc)));
		mPoliticas.add(new Politica(
				getString(R.string.customer_care_politicas_garantia_title),
				getString(R.string.customer_care_politicas_garantia_desc)));
		mPoliticas.add(new Politica(
				getString(R.string.customer_care_politicas_outros_title),
				getString(R.string.customer_care_politicas_outros_desc)));
		mPoliticas
				.add(new Politica(
						getString(R.string.customer_care_politicas_ressarcimento_title),
						getString(R.string.customer_care_politicas_ressarcimento_desc)));
		mPoliticas.add(new Politica(
				getString(R.string.customer_care_politicas_troca_title),
				getString(R.string.customer_care_politicas_troca_desc)));
	}

	@Override
	public void onStart() {
		super.onStart();

		// Puts the policy title back in the action bar every time the fragment starts.
		parseIncomingData();
	}

	private void parseIncomingData() {
		actionBar.setTitle(R.string.customer_care_politicas_title);
	}

	/**
	 * A failed font lookup is printed and leaves the row's current typeface.
	 */
	public void styleFontAppTextView(AppTextView textView, CustomFonts.Font font) {
		try {
			textView.setTypeface(CustomFonts.getInstance().getFont(font));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		PoliticaTrocaDevolucaoDetail mPoliticaDetail = new PoliticaTrocaDevolucaoDetail();

		Bundle args = new Bundle();
		// The adapter shares mPoliticas, so row n is list item n.
		args.putString("title", mPoliticas.get(position).title);
		args.putString("description", mPoliticas.get(position).description);
		mPoliticaDetail.setArguments(args);

		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Added to the back stack so Back returns to this list.
		transaction.replace(R.id.content_container, mPoliticaDetail)
				.addToBackStack(null).commit();

	}

	private class PoliticasAdapter extends BaseAdapter {

		/**
		 * Holds the same reference as mPoliticas rather than a copy.
		 */
		public ArrayList<Politica> politicasList;

		public PoliticasAdapter(ArrayList<Politica> politicas) {
			this.politicasList = politicas;
		}

		@Override
		public int getCount() {
			return politicasList.size();
		}

		@Override
		public Object getItem(int position) {
			return politicasList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids because the list order is fixed once it is loaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (politicasList == null)
				return null;

			View cell;

			// Inflates a row only when no recycled view is offered.
			if (convertView == null) {
				// create a new one
				cell = getActivity().getLayoutInflater().inflate(
						R.layout.departments_list_cell, parent, false);
			} else {
				cell = convertView;
			}

			AppTextView mText = (AppTextView) cell.findViewById(R.id.item_text);

			Politica mPolitica = (Politica) getItem(position);

			mText.setText(mPolitica.title);

			// Style Text
			styleFontAppTextView(mText, CustomFonts.Font.PlutoCondRegular);

			return cell;
		}

	}

	/**
	 * Plain holder for one topic's title and description.
	 */
	private class Politica {

		public String title;
		public String description;

		public Politica() {
		}

		public Politica(String title, String description) {
			this();
			this.title = title;
			this.description = description;
		}
	}

}
