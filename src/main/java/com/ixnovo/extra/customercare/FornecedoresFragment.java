/*
 * Shows the supplier list and opens a supplier's contact screen when a row is tapped. Loading
 * takes two chained requests. The first request, sent with a default FornecedorRequest, reads only
 * the supplier total. That total then becomes the page size of a second request, so every supplier
 * arrives in one page. The adapter is kept in a field across view rebuilds, so only the first
 * onCreateView starts a fetch. While the fetch runs, the list and the PlaceholderView take turns
 * being visible.
 */
package com.ixnovo.extra.customercare;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;

import br.com.zenravio.models.providers.FornecedorProvider;
import br.com.zenravio.models.providers.request.FornecedorRequest;
import br.com.zenravio.models.providers.response.FornecedorResponse;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.CustomFonts;
import com.ixnovo.extra.components.DataFetchingFragment;
import com.ixnovo.extra.components.PlaceholderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/**
 * Receives row taps from the list and placeholder retry callbacks from mPlaceholder. The data
 * lives in the adapter rather than in the view, so it survives returning here from the back stack.
 */
public class FornecedoresFragment extends DataFetchingFragment implements PlaceholderView.RetryListener, AdapterView.OnItemClickListener{

	private LinearLayout mContainer;
	private ListView mList;
	protected PlaceholderView mPlaceholder;
	private ActionBar actionBar;
	/**
	 * Stays null until the first onCreateView runs. Its being non-null is what tells later view
	 * rebuilds to reattach the adapter instead of fetching again.
	 */
	private FornecedoresAdapter mFornecedoresAdapter;
	/**
	 * Used only for the count request. The full-list request builds its own FornecedorRequest.
	 */
	private FornecedorRequest mFornecedorRequest;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Runs before inflation and depends on the hosting MainActivity already having its menu
		// and drawer toggle.
		setActionBar();
		
		mContainer = (LinearLayout) inflater.inflate(
				R.layout.fornecedores_fragment, null);

		mList = (ListView) mContainer.findViewById(R.id.fornecedores_list);
		mList.setOnItemClickListener(this);
		// Fast scroll reads its letter index from the adapter's SectionIndexer methods.
		mList.setFastScrollEnabled(true);
		
		mPlaceholder = (PlaceholderView) mContainer.findViewById(R.id.fornecedores_placeholder);
		mPlaceholder.prepare();
		// Registers this fragment as the retry listener for the network-error state.
		mPlaceholder.setupNoNetwork(getResources()
				.getString(R.string.network_error_sub), this);
		
		// The adapter is attached only after the second request succeeds with items. On a rebuild
		// after Back, the existing adapter is attached straight away without a new request.
		if(mFornecedoresAdapter == null) {
			mFornecedoresAdapter = new FornecedoresAdapter();
			requestFornecedores();
		} else {
			mList.setAdapter(mFornecedoresAdapter);
		}
		
		return mContainer;
	}
	
	private void setActionBar() {
		MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);

		// Hide Cart, Share, Notification and Search Icons
		Menu mMenu = ((MainActivity) getActivity()).mMenu;
		// mMenu must already exist, so the activity's options menu has to be created before this
		// view is built.
		mMenu.findItem(R.id.action_bar_cart).setVisible(false);
		mMenu.findItem(R.id.action_bar_share).setVisible(false);
		mMenu.findItem(R.id.action_bar_notification).setVisible(false);
		mMenu.findItem(R.id.action_bar_search).setVisible(false);

		actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();

		actionBar.setTitle(R.string.fornecedores_title);
		// Clears any subtitle left by the previous screen.
		actionBar.setSubtitle(null);
		
	}
	
	/**
	 * Only this state hides the placeholder. The other three hide the list and switch the
	 * placeholder's state.
	 */
	protected void showContent() {
		mList.setVisibility(View.VISIBLE);
		mPlaceholder.setVisibility(View.GONE);
	}

	protected void showLoading() {
		mList.setVisibility(View.GONE);
		mPlaceholder.changeToState(PlaceholderView.PlaceholderState.LOADING);
	}

	protected void showNoResults() {
		mList.setVisibility(View.GONE);
		mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NO_RESULTS);
	}

	protected void showNoConnection() {
		mList.setVisibility(View.GONE);
		mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NETWORK_ERROR);
	}
	
	// First fetches the total count, then requests all suppliers in a single page
	private void requestFornecedores() {
		
		// Loading is shown before either request, and stays until one of the four handlers below
		// changes the state.
		showLoading();
		
		mFornecedorRequest = new FornecedorRequest();
		
		final FornecedorProvider providerTotal = new FornecedorProvider(getActivity());
		final CommonJsonHttpResponseHandler.ResourceParserHandler handlerTotal = new CommonJsonHttpResponseHandler.ResourceParserHandler() {
			
			@Override
			public void onSuccess(Object resource) {
				FornecedorResponse responseTotal = new FornecedorResponse();
				responseTotal = providerTotal.getParsedObject(resource);
				
				FornecedorRequest request = new FornecedorRequest();
				// The reported total becomes the rows-per-page value. For example, a total of 57
				// asks for 57 rows, so one page holds every supplier.
				request.setRpp(responseTotal.getTotal());
				
				final FornecedorProvider provider = new FornecedorProvider(getActivity());
				final CommonJsonHttpResponseHandler.ResourceParserHandler handler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {

					@Override
					public void onSuccess(Object resource) {
						showContent();
						FornecedorResponse response = provider.getParsedObject(resource);
						
						// Converting to an array lets setFornecedoresArray build the letter index
						// before the adapter is attached to the list.
						mFornecedoresAdapter.setFornecedoresArray(response.getFornecedores()
								.toArray(new FornecedorResponse.Fornecedor[response.getFornecedores().size()]));
						
						// An empty result switches to NO_RESULTS and leaves the list without an
						// adapter.
						if (mFornecedoresAdapter.getCount() == 0) {
							mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NO_RESULTS);
						} else {
							mList.setAdapter(mFornecedoresAdapter);
						}
					}

					@Override
					public void onFailure(String errorMessage) {
						// A failure in either stage ends in the same network-error state.
						showNoConnection();
					}
				};

				provider.get(request, handler);
			}
			
			@Override
			public void onFailure(String errorMessage) {
				showNoConnection();
			}
		};

		// The count request goes out first. The full-list request is sent only from its success
		// handler, once the total is known.
		providerTotal.get(mFornecedorRequest, handlerTotal);
	}
	
	/**
	 * Any exception from the font lookup is caught and printed, so the view keeps its current
	 * typeface instead of crashing.
	 */
	public void styleFontAppTextView(AppTextView textView, CustomFonts.Font font) {
		try {
			textView.setTypeface(CustomFonts
					.getInstance().getFont(font));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void retry() {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The tapped position indexes the adapter's array directly.
		FornecedorResponse.Fornecedor mFornecedor = (FornecedorResponse.Fornecedor) mFornecedoresAdapter.getItem(position);
		
		FornecedorContactFragment contatoFornecedor = new FornecedorContactFragment();
		
		Bundle args = new Bundle();
		// The name plus three contact/info pairs are passed as string arguments under these keys.
		// The receiving fragment has to read the same keys.
		args.putString("nome", mFornecedor.getNome());
		args.putString("contato1", mFornecedor.getContato1());
		args.putString("contato2", mFornecedor.getContato2());
		args.putString("contato3", mFornecedor.getContato3());
		args.putString("info1", mFornecedor.getInfocontato1());
		args.putString("info2", mFornecedor.getInfocontato2());
		args.putString("info3", mFornecedor.getInfocontato3());
		contatoFornecedor.setArguments(args);
		
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Replacing the content with a back stack entry lets Back restore this fragment. Because
		// the adapter is still set, returning does not refetch.
		transaction
				.replace(R.id.content_container, contatoFornecedor,
						"FornecedorContactFragment").addToBackStack(null).commit();
		
	}
	
	/**
	 * Serves the suppliers from an array and maps initial letters to list positions for fast
	 * scroll.
	 */
	private class FornecedoresAdapter extends BaseAdapter implements SectionIndexer {
		
		private FornecedorResponse.Fornecedor[] mFornecedoresArray;
		/**
		 * Maps each upper-cased initial letter to the first array index whose name starts with it.
		 */
		HashMap<String, Integer> alphaIndexer;
		/**
		 * The same letters sorted alphabetically. A section number is an index into this array.
		 */
		String[] sections;
		
		public void setFornecedoresArray(
				FornecedorResponse.Fornecedor[] fornecedores) {
			mFornecedoresArray = fornecedores;
			
			// Map each initial letter to the first position where it appears
			alphaIndexer = new HashMap<String, Integer>();
			int size = mFornecedoresArray.length;

			for (int i = 0; i < size; i++) {
				// Each name needs at least one character for substring(0, 1). Upper-casing merges
				// cases. For example, with "Alfa", "beta", "Bravo", A maps to 0 and B maps to 1,
				// and Bravo's 2 is ignored because B is already present.
				String ch = mFornecedoresArray[i].getNome().substring(0, 1);
				ch = ch.toUpperCase();
				if (!alphaIndexer.containsKey(ch)) {
					alphaIndexer.put(ch, i);
				}
			}
			
			Set<String> sectionLetters = alphaIndexer.keySet();
			
			ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
			
			// Sorting makes section order alphabetical whatever order the keys came in. For
			// example, {B, A} becomes [A, B].
			Collections.sort(sectionList);
			
			sections = new String[sectionList.size()];
			sectionList.toArray(sections);

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Before any data arrives the list reports zero rows.
			return mFornecedoresArray == null ? 0 : mFornecedoresArray.length;
		}

		@Override
		public Object getItem(int position) {
			return mFornecedoresArray == null ? null : mFornecedoresArray[position];
		}

		@Override
		public long getItemId(int position) {
			return mFornecedoresArray == null ? null : mFornecedoresArray[position].hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(mFornecedoresArray == null)
				return null;
			
			View cell;
			
			// Reuses a recycled row when the list supplies one and inflates a new row otherwise.
			if (convertView == null) {
				// create a new one
				cell = getActivity().getLayoutInflater().inflate(R.layout.departments_list_cell, parent, false);
			} else {
				cell = convertView;
			}
			
			AppTextView mText = (AppTextView) cell.findViewById(R.id.item_text);
			
			FornecedorResponse.Fornecedor mFornecedor = (FornecedorResponse.Fornecedor) getItem(position);
			
			// Set Fornecedor's Nome
			mText.setText(mFornecedor.getNome());

			// Style Text
			styleFontAppTextView(mText, CustomFonts.Font.PlutoCondRegular);
			
			return cell;
		}
		
		@Override
		public int getPositionForSection(int section) {
			// Turns a section number into a letter, then into that letter's first position. For
			// example, with [A, B], section 1 returns the index stored for B.
			return alphaIndexer.get(sections[section]);
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}
		
	}

}
