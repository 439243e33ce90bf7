/*
 * Shows one level of a department tree in a list and lets the user walk down it. On each start,
 * parseIncomingData reads the arguments and picks a request: no arguments loads the top level,
 * arguments load the children of the given department, and a fromPush flag looks the department up
 * by control code and jumps to search. Each request's handler fills the inner adapter's array and
 * switches between the list and the PlaceholderView states. A click on a department with children
 * pushes a new DepartmentsFragment whose arguments describe that department. A click on any other
 * department opens SearchFragment. Both go on the back stack, so going back starts this fragment
 * again and reloads its level.
 */
package com.ixnovo.extra.departments;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import br.com.zenravio.models.providers.DepartamentoProvider;
import br.com.zenravio.models.providers.request.DepartamentoRequest;
import br.com.zenravio.models.providers.response.DepartamentoResponse;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.adobe.mobile.Analytics;
import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.CustomFonts;
import com.ixnovo.extra.components.DataFetchingFragment;
import com.ixnovo.extra.components.PlaceholderView;
import com.ixnovo.extra.search.SearchFragment;

import java.util.ArrayList;

public class DepartmentsFragment extends DataFetchingFragment implements AdapterView.OnItemClickListener, PlaceholderView.RetryListener {
	protected static final String TAG = "DepartmentsFragment";

	private LinearLayout mContainer;
	private ListView mList;
	private DepartamentoAdapter mAdapter;
	/**
	 * Set on the first start that has arguments, so currentDepartment is built only once; later
	 * starts reuse it.
	 */
	private boolean mArgsRead = false;
	/**
	 * Set after a push-opened department has jumped to search once, so a later reload lists the
	 * results instead of jumping again.
	 */
	private boolean mDirectOpened = false;
	/**
	 * When true, the parent department is the first row of the list.
	 */
	private boolean isHeader;
	/**
	 * Built from the arguments, not fetched from the service, so it exists only on sub-levels.
	 */
	private DepartamentoResponse currentDepartment;
	private ActionBar actionBar;
	protected PlaceholderView mPlaceholder;

	private DepartamentoRequest mRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle(R.string.departamentos);
		actionBar.setSubtitle(null);
		
		// Allow drawer to be opened
		MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(true);

		mContainer = (LinearLayout) inflater.inflate(R.layout.departments_fragment, null);
		mList = (ListView) mContainer.findViewById(R.id.departments_list);
		mAdapter = new DepartamentoAdapter();
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);

		mPlaceholder = (PlaceholderView) mContainer.findViewById(R.id.departments_placeholder);
		mPlaceholder.prepare();
		// The placeholder calls retry() on this fragment from its network error state.
		mPlaceholder.setupNoNetwork(getResources().getString(R.string.network_error_sub), this);
		
		// Without this, onPrepareOptionsMenu is not called, and search and cart stay hidden after
		// a screen such as SobreExtraFragment has hidden them.
		setHasOptionsMenu(true);

        return mContainer;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Allow drawer to be opened
		MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(true);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_bar_search).setVisible(true).setEnabled(true);
		menu.findItem(R.id.action_bar_cart).setVisible(true).setEnabled(true);
	}

	// Mark: - UI helpers

	protected void showContent() {
		// The list and the placeholder are shown one at a time; each state below hides the list.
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

	// Mark: - Lifecycle
	
	@Override
	public void onStart() {
		super.onStart();
		// This runs on every start, including a return from the back stack, so the level is
		// requested again each time.
		parseIncomingData();
	}

	// Mark: - Web service handling

	private void parseIncomingData() {
		Bundle args = getArguments();
		// The first start with arguments builds the header department from them.
		if (args != null && !mArgsRead) {
			mArgsRead = true;
			MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);
			isHeader = true;
			currentDepartment = new DepartamentoResponse();
			currentDepartment.setDepartamentoid(args.getString("departamentoId"));
			currentDepartment.setBuscaid(args.getString("buscaId"));
			currentDepartment.setNome(args.getString("nome"));
			// The header row gets zero children, so a click on it fails the child count check in
			// onItemClick and opens search for the parent itself.
			currentDepartment.setTotalsubdepartamentos("0");
			// With no name argument there is no header row, and the title falls back to a fixed
			// label.
			if (currentDepartment.getNome() == null){
				isHeader = false;
				currentDepartment.setNome("Departamento");
			}
			
			actionBar.setTitle(currentDepartment.getNome());
			
			// Check if opened from a push notification
			if (args.getBoolean("fromPush", false)) {
				requestDirectDepartament(currentDepartment.getDepartamentoid());
			} else {
				requestFatherDepartamento(currentDepartment.getDepartamentoid());	
			}
			
		} else if (args != null) {
			// Back on a sub-level: its own children again, not the top level.
			actionBar.setTitle(currentDepartment.getNome());
			if (args.getBoolean("fromPush", false)) {
				requestDirectDepartament(currentDepartment.getDepartamentoid());
			} else {
				requestFatherDepartamento(currentDepartment.getDepartamentoid());
			}
		} else {
			isHeader = false;
			actionBar.setTitle(R.string.departamentos);
			// A null id leaves the parent filter unset, which asks for the top level.
			requestFatherDepartamento(null);	
		}
	}

	/**
	 * Asks the service for the children of the given parent id and shows them, with the header
	 * department first when isHeader is set.
	 */
	private void requestFatherDepartamento(String departamentoId) {
		showLoading();
		mRequest = new DepartamentoRequest();
		mRequest.setRpp(0);
		if (departamentoId != null) {
			mRequest.setDepartamentopaiid(departamentoId);	
		} 
		final DepartamentoProvider provider = new DepartamentoProvider(getActivity());
		CommonJsonHttpResponseHandler.ResourceParserHandler handler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {
			public void onSuccess(Object resource) {
				showContent();
				// For example, a header department with three children gives four rows, and row 0
				// is the header.
				ArrayList<DepartamentoResponse> response = new ArrayList<DepartamentoResponse>();
				if (isHeader) {
					response.add(currentDepartment);
				}
				for(DepartamentoResponse departamentoResponse: provider.getParsedObject(resource)) {
					response.add(departamentoResponse);
				}
				// The adapter's array is replaced as a whole each time, not appended to.
				mAdapter.departamentoResponse = response.toArray(new DepartamentoResponse[response.size()]);
				mAdapter.notifyDataSetChanged();
			}

			public void onFailure(String errorMessage) {
				showNoConnection();
			}
		};
		provider.get(mRequest, handler);
	}
	
	/**
	 * Looks the department up by its control code, using the id from a push notification. The
	 * first match is handed to SearchFragment.
	 */
	private void requestDirectDepartament(String departamentoId) {
		showLoading();
		mRequest = new DepartamentoRequest();
		mRequest.setRpp(0);
		if (departamentoId != null) {
			mRequest.setCodigocontrole(departamentoId);
		} 
		final DepartamentoProvider provider = new DepartamentoProvider(getActivity());
		CommonJsonHttpResponseHandler.ResourceParserHandler handler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {
			public void onSuccess(Object resource) {
				DepartamentoResponse[] departamentoResponse = provider.getParsedObject(resource);
				// An empty result shows the no-results placeholder. Once the search has opened,
				// later matches are listed instead of opening it again.
				if (departamentoResponse.length > 0 && !mDirectOpened) {
					mDirectOpened = true;
					Fragment buscaFragment = new SearchFragment();
					buscaFragment.setArguments(SearchFragment.departamentoBundle(departamentoResponse[0]));

					// This is added to the back stack, so going back restarts this fragment and
					// takes the second branch of parseIncomingData, which requests the department
					// again.
					getActivity().getSupportFragmentManager().beginTransaction().
						replace(R.id.content_container, buscaFragment, "SearhFragment").
						addToBackStack(null).
						commit();	
				} else if (departamentoResponse.length > 0) {
					showContent();
					mAdapter.departamentoResponse = departamentoResponse;
					mAdapter.notifyDataSetChanged();
				} else {
					showNoResults();
				}
				
			}

			public void onFailure(String errorMessage) {
				showNoConnection();
			}
		};
		provider.get(mRequest, handler);
	}

	/**
	 * Any exception from the font lookup is printed and swallowed, and the text view keeps its
	 * current typeface.
	 */
	public void styleFontAppTextView(AppTextView textView, CustomFonts.Font font) {
		try {
			textView.setTypeface(CustomFonts.getInstance().getFont(font));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Mark: - Item click
	@SuppressLint("NewApi")
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		DepartamentoResponse mDepartamento = new DepartamentoResponse();
		mDepartamento = (DepartamentoResponse) mAdapter.getItem(position);

		// setBackground exists only from API 16, so older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16)
			view.setBackground(view.getContext().getResources().getDrawable(R.color.color_background_default_pressed));
		else
			view.setBackgroundDrawable(view.getContext().getResources().getDrawable(R.color.color_background_default_pressed));

		// The child count arrives as a string. A count above zero opens another level of this
		// fragment; zero opens search.
		if (Integer.parseInt(mDepartamento.getTotalsubdepartamentos()) > 0) {
			DepartmentsFragment fragment = new DepartmentsFragment();
			Bundle args = new Bundle();
			args.putString("buscaId", mDepartamento.getBuscaid());
			args.putString("departamentoId", mDepartamento.getDepartamentoid());
			args.putString("nome", mDepartamento.getNome());
			args.putString("totalsubdepartamentos", mDepartamento.getTotalsubdepartamentos());
			// These arguments make the new instance show the clicked department as its header and
			// title.
			fragment.setArguments(args);

			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.replace(R.id.content_container, fragment).addToBackStack(null).commit();
		} else {
			Fragment buscaFragment = new SearchFragment();
			buscaFragment.setArguments(SearchFragment.departamentoBundle(mDepartamento));

			getActivity().getSupportFragmentManager().beginTransaction().
				replace(R.id.content_container, buscaFragment, "SearhFragment").
				addToBackStack(null).
				commit();
		}
		// At the top level only the clicked name is tracked; on a sub-level the parent name comes
		// first, separated by a colon.
		if (currentDepartment == null) {
			Analytics.trackState("NP:EX:" + mDepartamento.getNome(), null); 
		} else {
			Analytics.trackState("NP:EX:" + currentDepartment.getNome() + ": " + mDepartamento.getNome(), null); 
		}
	}

	/**
	 * Holds no data until a handler assigns departamentoResponse, and reports zero rows while it
	 * is null.
	 */
	private class DepartamentoAdapter extends BaseAdapter {
		public DepartamentoResponse[] departamentoResponse;

		public int getCount() {
			return departamentoResponse == null ? 0 : departamentoResponse.length;
		}

		public Object getItem(int position) {
			return departamentoResponse == null ? null : departamentoResponse[position];
		}

		public long getItemId(int position) {
			return departamentoResponse == null ? null : departamentoResponse[position].hashCode();
		}

		public View getView(int position, View view, ViewGroup parent) {
			if (departamentoResponse == null) {
				return null;
			}

			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.departments_list_cell, parent,false);
			}

			AppTextView mText = (AppTextView) view.findViewById(R.id.item_text);
			DepartamentoResponse mDepartamento = (DepartamentoResponse) getItem(position);
			// The header row is found by matching its id to currentDepartment, and it is shown in
			// bold with the departments_all prefix.
			if (isHeader && mDepartamento.getDepartamentoid().equals(currentDepartment.getDepartamentoid())){
				mText.setText(getResources().getString(R.string.departments_all)+" "+mDepartamento.getNome());
				styleFontAppTextView(mText, CustomFonts.Font.PlutoCondBold);
			} else {
				mText.setText(mDepartamento.getNome());
				styleFontAppTextView(mText, CustomFonts.Font.PlutoCondRegular);
			}
			return view;
		}
	}

	/**
	 * Runs the same argument handling as onStart, so the request that failed is sent again.
	 */
	@Override
	public void retry() {
		parseIncomingData();
	}
}
