/*
 * Shows a help screen that lists FAQ categories, then the questions in a chosen category or
 * matching a search, then an answer screen for a tapped question. On first creation the fragment
 * fetches categories through FAQCategoriasProvider. A tap on a category, or a search submitted
 * from the action bar, fetches questions through FAQPerguntasProvider. On a non-empty result a new
 * FaqFragment is pushed onto the back stack and handed the filled question adapter through
 * setListAdapter. The placeholder view stands in for the list while loading, on no results and on
 * network errors. mCurrentQuery carries the submitted search text into the new fragment so the
 * search box can be refilled and the same query is not resubmitted.
 */
package com.ixnovo.extra.customercare;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.zenravio.models.providers.FAQCategoriasProvider;
import br.com.zenravio.models.providers.FAQPerguntasProvider;
import br.com.zenravio.models.providers.request.FAQCategoriasRequest;
import br.com.zenravio.models.providers.request.FAQPerguntasRequest;
import br.com.zenravio.models.providers.response.FAQCategoriasResponse;
import br.com.zenravio.models.providers.response.FAQPerguntasResponse;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.CustomFonts;
import com.ixnovo.extra.components.DataFetchingFragment;
import com.ixnovo.extra.components.PlaceholderView;

import java.util.ArrayList;

public class FaqFragment extends DataFetchingFragment
        implements AdapterView.OnItemClickListener, PlaceholderView.RetryListener {

    private ListView mList;
    private FAQCategoriasAdapter mCategoriasAdapter;
    private FAQPerguntasAdapter mPerguntasAdapter;
    private LinearLayout mContainer;
    private FAQCategoriasRequest mCategoriesRequest;
    /**
     * Question adapter handed in by the fragment that ran the request. When set, onCreateView
     * shows it instead of fetching categories, and onItemClick treats taps as question taps.
     */
    private BaseAdapter mAdapter;
    protected PlaceholderView mPlaceholder;
    /**
     * Search text that produced this fragment's list, read from the "query" argument. It refills
     * the search box and stops the same text from being resubmitted. It stays empty when no
     * arguments are given.
     */
    private String mCurrentQuery = "";
    /**
     * Set in onCreateOptionsMenu; hideKeyboard and onPrepareOptionsMenu read it, so they need the
     * menu to have been created first.
     */
    private MenuItem searchItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the search listeners below are
        // never attached.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle receivedArgs = this.getArguments();
        if (receivedArgs != null) {
            mCurrentQuery = receivedArgs.getString("query");
        }

        setActionBar();

        mContainer = (LinearLayout) inflater.inflate(R.layout.faq_fragment, null);
        mList = (ListView) mContainer.findViewById(R.id.faq_list);
        // Both adapters are new for every view creation; the question adapter is only filled by a
        // request this fragment starts itself.
        mCategoriasAdapter = new FAQCategoriasAdapter();
        mPerguntasAdapter = new FAQPerguntasAdapter();
        mList.setOnItemClickListener(this);

        mPlaceholder = (PlaceholderView) mContainer.findViewById(R.id.faq_placeholder);
        mPlaceholder.prepare();
        // In its network-error state the placeholder calls retry() on this fragment.
        mPlaceholder.setupNoNetwork(getResources().getString(R.string.network_error_sub), this);

        // Without a handed-in question adapter the categories are fetched, including when the view
        // is rebuilt on return from the back stack. Otherwise the ready list is shown and no
        // request is made.
        if (mAdapter == null) {
            requestCategorias();
        }
        else {
            mList.setAdapter(mAdapter);
        }

        return mContainer;
    }

    private void setActionBar() {
        MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);
    }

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

    private void requestCategorias() {
        showLoading();

        // Make Request
        mCategoriesRequest = new FAQCategoriasRequest();
        mCategoriesRequest.setRpp(0);
        final FAQCategoriasProvider provider = new FAQCategoriasProvider(getActivity());
        // The provider is final so this callback can parse the response with it. Success shows the
        // list and fills the category adapter; failure switches the placeholder to the
        // network-error state.
        CommonJsonHttpResponseHandler.ResourceParserHandler handler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {
            @Override
            public void onSuccess(Object resource) {
                showContent();

                ArrayList<FAQCategoriasResponse> response = new ArrayList<FAQCategoriasResponse>();
                //add itens to the arraylist
                for (Object item: provider.getParsedObject(resource)) {
                    response.add((FAQCategoriasResponse) item);
                }
                // Parsed items are cast one by one into a typed array that the adapter indexes
                // directly.
                mCategoriasAdapter.items = response.toArray(new FAQCategoriasResponse[response.size()]);
                mCategoriasAdapter.notifyDataSetChanged();
                // Putting the category adapter on the list is what makes onItemClick treat later
                // taps as category taps.
                mList.setAdapter(mCategoriasAdapter);
            }

            @Override
            public void onFailure(String message) {
                showNoConnection();
            }
        };
        provider.get(mCategoriesRequest, handler);
    }

    /**
     * If the font can't be loaded, the exception is only printed and the view keeps its current
     * typeface.
     */
    public void styleFontAppTextView(AppTextView textView, CustomFonts.Font font) {
        try {
            Typeface typefaceRegular = CustomFonts.getInstance().getFont(font);
            textView.setTypeface(typefaceRegular);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Backs the first screen with category names; a null items array gives a count of zero, so no
     * rows are requested.
     */
    private class FAQCategoriasAdapter extends BaseAdapter {
        public FAQCategoriasResponse[] items;


        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items[position];
        }

        @Override
        public long getItemId(int position) {
            return items == null ? null : items[position].hashCode();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            if (items == null) {
                return null;
            }

            View v = view;
            if (v == null) {
                LayoutInflater vi = getActivity().getLayoutInflater();
                v = vi.inflate(R.layout.departments_list_cell, parent, false);
            }

            AppTextView mText = (AppTextView)v.findViewById(R.id.item_text);
            FAQCategoriasResponse mCategoria = (FAQCategoriasResponse) getItem(position);
            mText.setText(mCategoria.getNome());

            styleFontAppTextView(mText, CustomFonts.Font.PlutoCondRegular);

            return v;
        }
    }

    /**
     * Same shape as the category adapter but shows question text. One instance is filled by the
     * requesting fragment and shared with the fragment it pushes.
     */
    private class FAQPerguntasAdapter extends BaseAdapter {
        public FAQPerguntasResponse[] items;


        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items[position];
        }

        @Override
        public long getItemId(int position) {
            return items == null ? null : items[position].hashCode();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            if (items == null) {
                return null;
            }

            View v = view;
            if (v == null) {
                LayoutInflater vi = getActivity().getLayoutInflater();
                v = vi.inflate(R.layout.departments_list_cell, parent, false);
            }

            AppTextView mText = (AppTextView)v.findViewById(R.id.item_text);
            FAQPerguntasResponse mPergunta = (FAQPerguntasResponse) getItem(position);
            mText.setText(mPergunta.getTextopergunta());

            styleFontAppTextView(mText, CustomFonts.Font.PlutoCondRegular);

            return v;
        }
    }

    @Override
    public void retry() {
        requestCategorias();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The type of the list's current adapter decides what a tap means: a category opens its
        // question list, anything else opens a question's answer.
        if (mList.getAdapter() instanceof FAQCategoriasAdapter) {
            showLoading();

            FAQCategoriasResponse mResponse = new FAQCategoriasResponse();
            mResponse = (FAQCategoriasResponse) mCategoriasAdapter.getItem(position);

            // Starts request for Faq's inside the category
            FAQPerguntasRequest request = new FAQPerguntasRequest();
            request.setFaqcategoriaid(mResponse.getFaqcategoriaid());
            FAQPerguntasProvider provider = new FAQPerguntasProvider(getActivity());
            // A null query tells the handler to pass no search text to the pushed fragment.
            provider.get(request, getPerguntasRequestHandler(provider, null));
        }
        else {
            FAQPerguntasResponse mResponse = new FAQPerguntasResponse();
            // Only fragments built by a question request reach this branch, so mAdapter holds the
            // shared question adapter that the list is showing.
            mPerguntasAdapter = (FAQPerguntasAdapter) mAdapter;
            mResponse = (FAQPerguntasResponse) mPerguntasAdapter.getItem(position);

            Bundle args = new Bundle();
            // The answer screen receives the question and answer text as plain strings.
            args.putString("question", mResponse.getTextopergunta());
            args.putString("answer", mResponse.getTextoresposta());
            FAQAnswerFragment fragment = new FAQAnswerFragment();
            fragment.setArguments(args);

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            // The transaction is added to the back stack so Back returns to this question list.
            transaction.replace(R.id.content_container, fragment).addToBackStack(null).commit();
        }
    }

    public void setListAdapter(BaseAdapter adapter) {
        // Only question adapters are kept; anything else is ignored, and the fragment then fetches
        // categories when its view is built.
        if (adapter instanceof FAQPerguntasAdapter) {
            mAdapter = adapter;
        }
    }

    /**
     * Starts a search. mCurrentQuery is cleared first, so if the search finds nothing this
     * fragment will still accept the same text again.
     */
    private void makeQueryRequest(String query) {
        mCurrentQuery = "";
        hideKeyboard();
        showLoading();
        FAQPerguntasRequest request = new FAQPerguntasRequest();
        request.setQuery(query);
        FAQPerguntasProvider provider = new FAQPerguntasProvider(getActivity());
        provider.get(request, getPerguntasRequestHandler(provider, query));
    }

    /**
     * Builds the callback shared by category taps and searches. On a non-empty result it fills
     * this fragment's question adapter, then pushes a new FaqFragment tagged "FaqFragment" and
     * hands it that adapter and, for searches, the query. An empty result leaves this fragment
     * showing the no-results placeholder.
     */
    private CommonJsonHttpResponseHandler.ResourceParserHandler getPerguntasRequestHandler(final FAQPerguntasProvider provider, final String query) {
        return new CommonJsonHttpResponseHandler.ResourceParserHandler() {
            @Override
            public void onSuccess(Object resource) {
                // The response can arrive after the fragment has left its activity; the
                // transaction below needs that activity, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                ArrayList<FAQPerguntasResponse> response = new ArrayList<FAQPerguntasResponse>();
                //add itens to the arraylist
                for (Object item: provider.getParsedObject(resource)) {
                    response.add((FAQPerguntasResponse) item);
                }
                if (response.size() > 0) {
                    mPerguntasAdapter.items = response.toArray(new FAQPerguntasResponse[response.size()]);
                    mPerguntasAdapter.notifyDataSetChanged();

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

                    FaqFragment fragment = new FaqFragment();
                    transaction.replace(R.id.content_container, fragment, "FaqFragment").addToBackStack(null).commit();

                    // The query becomes the new fragment's mCurrentQuery; category taps pass null,
                    // so that fragment gets no arguments.
                    if (query != null) {
                        Bundle args = new Bundle();
                        args.putString("query", query);
                        fragment.setArguments(args);
                    }

                    fragment.setListAdapter(mPerguntasAdapter);
                }
                else {
                    showNoResults();
                }
            }

            @Override
            public void onFailure(String message) {
                showNoConnection();
            }
        };
    }

    /**
     * Clears focus from this fragment's search view, then hides the soft keyboard using the window
     * token of the activity's own search item. Both items must already exist.
     */
    private void hideKeyboard() {
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.clearFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((SearchView) MenuItemCompat.getActionView(((MainActivity) getActivity()).mSearchItem)).getWindowToken(), 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        searchItem = menu.findItem(R.id.action_bar_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setQueryHint(getResources().getString(R.string.faq_query_hint));

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Expanding shows the query that produced this list, which is empty for lists
                // built without a search.
                searchView.setQuery(mCurrentQuery, false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // The method returns the opposite of isRootItem: false keeps the search view
                // expanded, true lets it collapse.
                boolean isRootItem = true;

                searchView.setQuery(mCurrentQuery, false);
                // While the placeholder is up (loading, no results or error), collapsing only
                // dismisses the keyboard and brings the list back, and the search stays expanded.
                if (mPlaceholder.getVisibility() == View.VISIBLE) {
                    hideKeyboard();
                    showContent();
                }
                else {
                    ((MainActivity) getActivity()).onBackPressed();
                    // After Back, the collapse goes through only if the fragment tagged
                    // "FaqFragment" is no longer visible.
                    Fragment mInstance = getActivity().getSupportFragmentManager().findFragmentByTag("FaqFragment");
                    if (!mInstance.isVisible()) {
                        isRootItem = false;
                    }
                }

                return isRootItem ? false: true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Resubmitting the text that built the current list does nothing, but the submit
                // is still reported as handled.
                if (!mCurrentQuery.equals(query)) {
                    makeQueryRequest(query);
                }
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never searches; only a submit does.
                return false;
            }
        });

        // The search view opens expanded every time this fragment's menu is created.
        MenuItemCompat.expandActionView(searchItem);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Puts this fragment's query back if the search view holds different text, then hides the
        // keyboard.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        String searchQuery = searchView.getQuery().toString();
        if (!searchQuery.equals(mCurrentQuery)) {
            searchView.setQuery(mCurrentQuery, false);
        }
        hideKeyboard();
    }
}
