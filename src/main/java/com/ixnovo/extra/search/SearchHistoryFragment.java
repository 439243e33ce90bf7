/*
 * Shows the dropdown list under the search box: a fixed barcode-scanner row, recent searches and
 * the signed-in user's favorites, replaced by autocomplete suggestions once the trimmed query
 * reaches three characters. onCreateView builds the adapter and starts the history and favorites
 * requests, and their callbacks merge rows into the adapter's regular list, which is kept sorted
 * by row type. onQueryChanged either starts an autocomplete request or drops the suggestions, and
 * a request counter shared with autoCompleteHandler lets only the newest reply change the list. A
 * tap hands the row to the scanner screen or to the hosting MainActivity, and the code casts the
 * host to MainActivity throughout.
 */
package com.ixnovo.extra.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import br.com.zenravio.models.providers.AutoCompleteProvider;
import br.com.zenravio.models.providers.BuscaHistoricoProvider;
import br.com.zenravio.models.providers.FavoritosProvider;
import br.com.zenravio.models.providers.request.PagedRequest;
import br.com.zenravio.models.providers.request.busca.AutoCompleteRequest;
import br.com.zenravio.models.providers.response.AutoCompleteResponse;
import br.com.zenravio.models.providers.response.FavoritosGETResponse;
import br.com.zenravio.models.services.SecurityService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.adobe.mobile.Analytics;
import com.ixnovo.extra.BarcodeScanActivity;
import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchHistoryFragment extends Fragment implements AdapterView.OnItemClickListener{
    //region Private Class Declarations (enums & Models & Adapters & Views)

    public enum HistoryItemType {
        /**
         * The numbers fix the order of the regular list, because compareTo subtracts them: the
         * scanner row comes first, then favorites, then recent searches. Autocomplete rows are
         * never sorted.
         */
        SCANNER(0),
        FAVORITE(1),
        DEFAULT(2),
        AUTOCOMPLETE(3);

        public int value;

        //Note that this is private
        private HistoryItemType(int value) {
            this.value = value;
        }
    }

    /**
     * One dropdown row. Both constructors overwrite the default title and type, and favorite is
     * non-null only for rows built from a favorite.
     */
    private static class SearchHistoryItem implements Comparable<SearchHistoryItem> {

        private String title = "Qualquer Titulo";
        private HistoryItemType type = HistoryItemType.DEFAULT;
        private final FavoritosGETResponse.Favorito favorite;

        /**
         * The favorite must be non-null, since its name becomes the title.
         */
        public SearchHistoryItem(FavoritosGETResponse.Favorito favorite) {
            this.title = favorite.getFavoritoNome();
            this.type = HistoryItemType.FAVORITE;
            this.favorite = favorite;
        }

        public SearchHistoryItem(String title, HistoryItemType type) {
            this.title = title;
            this.type = type;
            this.favorite = null;
        }

        public String getTitle() {
            return title;
        }

        public HistoryItemType getType() {
            return type;
        }

        @Override
        public int compareTo(SearchHistoryItem another) {
            // The values run from 0 to 3, so the difference is small and cannot overflow.
            return this.getType().value - another.getType().value;
        }

        public FavoritosGETResponse.Favorito getFavorite() {
            return favorite;
        }
    }

    /**
     * Keeps two lists and shows only one at a time: autocomplete rows whenever there are any,
     * otherwise the regular rows. It calls getActivity, so it must be built while the fragment is
     * attached.
     */
    public class SearchHistoryAdapter extends BaseAdapter {

        private List<SearchHistoryItem> mRegularItems;
        private List<SearchHistoryItem> mAutoCompleteItems;

        public SearchHistoryAdapter() {
            super();
            // The scanner row is created only once per fragment, and each new adapter reuses it as
            // the first regular row.
            if(mBarcodeItem == null) {
                mBarcodeItem = new SearchHistoryItem(getActivity().getString(R.string.search_history_dropdown_codigo_barras), HistoryItemType.SCANNER);
            }
            // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList so that
            // addRegularItems can append to it.
            mRegularItems = new ArrayList<>(Arrays.asList(mBarcodeItem));
            mAutoCompleteItems = new ArrayList<>();
        }

        /**
         * Each position lookup goes through this, so getCount, getItem and onItemClick always
         * refer to the list that is on screen.
         */
        private List<SearchHistoryItem> currentItems() {
            return (mAutoCompleteItems.isEmpty()) ? mRegularItems : mAutoCompleteItems;
        }

        @Override
        public int getCount() {
            return this.currentItems().size();
        }

        @Override
        public SearchHistoryItem getItem(int position) {
            return this.currentItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so the same id can point to different rows after a switch between
            // the two lists.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchHistoryItem item = this.getItem(position);
            // The screen width is read on every call but applied only to newly inflated rows.
            // Recycled rows keep the width they were given when created.
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if(convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.search_history_dropdown_cell, parent, false);
                convertView.getLayoutParams().width = metrics.widthPixels;
            }
            setLayoutForViewWithItemAndMetrics(convertView, item, metrics);
            return convertView;
        }

        public void addRegularItems(List<SearchHistoryItem> items) {
            if (items != null) {
                mRegularItems.addAll(items);
                // Collections.sort is stable, so rows of the same type keep their arrival order.
                // Re-sorting the whole list means history and favorites end up scanner, favorites,
                // history whichever reply arrives first. Duplicates are not removed.
                Collections.sort(mRegularItems, new Comparator<SearchHistoryItem>() {
                    @Override
                    public int compare(SearchHistoryItem lhs, SearchHistoryItem rhs) {
                        return lhs.compareTo(rhs);
                    }
                });
                this.notifyDataSetChanged();
            }
        }

        /**
         * Stores the given list itself instead of a copy, so a later clearAutoCompleteItems
         * empties that same list object. A null argument leaves the current suggestions in place.
         */
        public void setAutoCompleteItems(List<SearchHistoryItem> items) {
            if (items != null) {
                mAutoCompleteItems = items;
                this.notifyDataSetChanged();
            }
        }

        public void clearAutoCompleteItems() {
            if (mAutoCompleteItems != null) {
                mAutoCompleteItems.clear();
                this.notifyDataSetChanged();
            }
        }

        /**
         * Picks the icons for the row type and then sizes the title so that it fills the row width
         * minus the visible icon containers. For example, with a 1080 px row and 120 px
         * containers, a recent search gives 1080 - 120 - 120 = 840, a scanner or favorite row
         * gives 960, and an autocomplete row gives 960 plus a left padding on the text.
         */
        private void setLayoutForViewWithItemAndMetrics(View view, SearchHistoryItem item, DisplayMetrics metrics) {
            ImageView scanIcon = (ImageView) view.findViewById(R.id.dropdown_icon_scanner);
            ImageView starIcon = (ImageView) view.findViewById(R.id.dropdown_icon_star);
            ImageView clockIcon = (ImageView) view.findViewById(R.id.dropdown_icon_clock);
            ImageView arrowIcon = (ImageView) view.findViewById(R.id.dropdown_icon_arrow);

            RelativeLayout titleContainer = (RelativeLayout) view.findViewById(R.id.dropdown_title_container);
            AppTextView titleView = (AppTextView) view.findViewById(R.id.dropdown_title);

            LinearLayout leftIconContainer = (LinearLayout) view.findViewById(R.id.dropdown_left_icon_container);
            // Rows are recycled, and autocomplete rows hide this container, so every other row has
            // to show it again. For the same reason each branch sets all four icons.
            leftIconContainer.setVisibility(View.VISIBLE);
            LinearLayout rightIconContainer = (LinearLayout) view.findViewById(R.id.dropdown_right_icon_container);
            int leftIconWidth = leftIconContainer.getLayoutParams().width;
            int rightIconWidth = 0;
            int leftPadding = 0;
            titleView.setText(item.getTitle());
            switch (item.getType()) {
                case SCANNER:
                    scanIcon.setVisibility(View.VISIBLE);
                    starIcon.setVisibility(View.GONE);
                    clockIcon.setVisibility(View.GONE);
                    arrowIcon.setVisibility(View.GONE);
                    break;
                case FAVORITE:
                    scanIcon.setVisibility(View.GONE);
                    starIcon.setVisibility(View.VISIBLE);
                    clockIcon.setVisibility(View.GONE);
                    arrowIcon.setVisibility(View.GONE);
                    break;
                case DEFAULT:
                    scanIcon.setVisibility(View.GONE);
                    starIcon.setVisibility(View.GONE);
                    clockIcon.setVisibility(View.VISIBLE);
                    arrowIcon.setVisibility(View.VISIBLE);

                    // Only rows with the arrow reserve its width and get a click handler for it.
                    rightIconWidth = rightIconContainer.getLayoutParams().width;
                    rightIconContainer.setOnClickListener(onRightArrowClicked(item));
                    break;
                case AUTOCOMPLETE:
                    leftIconContainer.setVisibility(View.GONE);
                    scanIcon.setVisibility(View.GONE);
                    starIcon.setVisibility(View.GONE);
                    clockIcon.setVisibility(View.GONE);
                    arrowIcon.setVisibility(View.VISIBLE);

                    leftPadding = (int) getResources().getDimension(R.dimen.app_content_padding);
                    rightIconWidth = rightIconContainer.getLayoutParams().width;
                    rightIconContainer.setOnClickListener(onRightArrowClicked(item));
                    // The left icons are hidden for suggestions, so the title takes their width
                    // and uses padding instead.
                    leftIconWidth = 0;
                    break;
            }
            titleView.setPadding(leftPadding, 0, 0, 0);
            // This is the screen width that getView set when the row was inflated.
            int parentWidth = view.getLayoutParams().width;
            int newTextFieldWidth = parentWidth - leftIconWidth - rightIconWidth;
            titleContainer.getLayoutParams().width = newTextFieldWidth;
        }
    }

    //endregion

    //region Private Properties

    private FrameLayout mContainer;
    private ListView mList;
    private SearchHistoryItem mBarcodeItem;
    private SearchHistoryAdapter mAdapter;
    /**
     * Works as a generation number: each autocomplete request and each time the suggestions are
     * cleared advance it, and a reply is used only if nothing has advanced it since its request
     * was issued.
     */
    private int mAutoCompleteRequestsCount;
    private static final String LOG_TAG = "SearchHistoryFragment";

    //endregion

    //region Fragment Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContainer = (FrameLayout) inflater.inflate(R.layout.search_history_fragment, null);
        mList = (ListView) mContainer.findViewById(R.id.search_history_list);
        // The adapter is set before the two requests start, so their callbacks find it. The
        // callbacks still check for null before using it.
        mAdapter = new SearchHistoryAdapter();
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        // The two requests are independent, and the order of their replies does not matter because
        // each addition re-sorts the list.
        getHistoryData();
        getFavoritesData();

        setupAnalytics();
        ((MainActivity) getActivity()).setLockDrawer(true, true);

        return mContainer;
    }

    private void setupAnalytics() {
        Analytics.trackState("NP:EX:Search", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        ((MainActivity) getActivity()).setUnlockDrawer(true, true);
        super.onDestroyView();
    }

    //endregion

    private void getHistoryData() {
        // Final so that the callback can use the same provider to parse the reply.
        final BuscaHistoricoProvider provider = new BuscaHistoricoProvider(getActivity());
        provider.retriveSearchedHistory(new CommonJsonHttpResponseHandler.ResourceParserHandler() {
            @Override
            public void onSuccess(Object obj) {
                Log.v(LOG_TAG, "SUCCESS GETTING HISTORICO: " + obj.toString());
                String[] providedSearchedQueries = provider.getParsedObject(obj);

                ArrayList<SearchHistoryItem> newList = new ArrayList<>();
                for(String query : providedSearchedQueries) {
                    // Null or empty entries in the history are dropped instead of becoming blank
                    // rows.
                    boolean isValid = (query != null) && !query.isEmpty();
                    if(isValid) {
                        newList.add(new SearchHistoryItem(query, HistoryItemType.DEFAULT));
                    }
                }

                if(mAdapter != null) {
                    mAdapter.addRegularItems(newList);
                }
            }

            @Override
            public void onFailure(String text) {
                Log.v(LOG_TAG, "ERROR GETTING HISTORICO: " + text);
            }
        });
    }

    private void getFavoritesData() {
        // Favorites are requested only when a user is logged in, and only the first page with ten
        // rows per page is asked for.
        if(SecurityService.getInstance().isLogged()) {
            FavoritosProvider provider = new FavoritosProvider(getActivity());
            CommonJsonHttpResponseHandler.ResourceParserHandler handler = favoritosHandler(provider);
            PagedRequest request = new PagedRequest();
            request.setPagina(1);
            request.setRpp(10);
            provider.get(request, handler);
        }
    }

    private CommonJsonHttpResponseHandler.ResourceParserHandler favoritosHandler(final FavoritosProvider provider) {
        return new CommonJsonHttpResponseHandler.ResourceParserHandler() {
            @Override
            public void onSuccess(Object obj) {
                FavoritosGETResponse response = provider.getParsedObject(obj);
                List<SearchHistoryItem> items = new ArrayList<SearchHistoryItem>();
                for (FavoritosGETResponse.Favorito favorito : response.getFavoritos()) {
                    items.add(new SearchHistoryItem(favorito));
                }
                if (mAdapter != null) {
                    mAdapter.addRegularItems(items);
                }
            }

            @Override
            public void onFailure(String text) {
                Log.w(LOG_TAG, "Couldn't fetch Favorites. " + text);
            }
        };
    }

    //region Public Interface

    public void onQueryChanged(String query) {
        // The query must be non-null. Trimming comes first, so "ab " counts as two characters and
        // clears the suggestions, while "abc" starts a request.
        query = query.trim();
        Log.d(LOG_TAG, String.format("query is now \"%s\"", query));
        boolean requestAutoComplete = (query.length() >= 3);
        if(requestAutoComplete) {
            this.getAutoComplete(query);
        } else if(mAdapter != null) {
            // Advancing the counter makes any reply still in flight count as stale.
            mAutoCompleteRequestsCount += 1;
            mAdapter.clearAutoCompleteItems();
        }
    }

    /**
     * The handler is built before the request is sent, which is the moment this request takes its
     * generation number.
     */
    private void getAutoComplete(String query) {
        AutoCompleteRequest request = new AutoCompleteRequest(query);
        AutoCompleteProvider provider = new AutoCompleteProvider(this.getActivity());
        CommonJsonHttpResponseHandler.ResourceParserHandler handler = autoCompleteHandler(provider);
        provider.get(request, handler);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mAdapter != null) {
            // The position is resolved against the list on screen, so a tap maps to a suggestion
            // or to a regular row as displayed.
            SearchHistoryItem chosenItem = mAdapter.getItem(position);
            HistoryItemType chosenType = chosenItem.getType();
            switch(chosenType) {
                case SCANNER:
                    this.startScanner();
                    break;
                case FAVORITE:
                    ((MainActivity) getActivity()).onFavoriteSubmit(chosenItem.getFavorite());
                    break;
                // Recent searches and suggestions both submit their title as a new search.
                default:
                    ((MainActivity) getActivity()).onQueryTextSubmit(chosenItem.getTitle());
                    break;
            }
        }
    }

    private void startScanner() {
        Context context = getActivity().getApplicationContext();
        Intent intent = new Intent(context, BarcodeScanActivity.class);
        // Started from the activity, so the result goes to the activity's onActivityResult and not
        // to this fragment.
        getActivity().startActivityForResult(intent, 32);
    }

    private View.OnClickListener onRightArrowClicked(final SearchHistoryItem item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setQuery with submit false only fills the search box with the row's text so the
                // user can keep editing it, and nothing is searched.
                SearchView searchView = MainActivity.getSearchView();
                searchView.setQuery(item.getTitle(), false);
                searchView.requestFocus();
            }
        };
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Both items must be present in the menu, since findItem's result is used without a check.
        menu.findItem(R.id.action_bar_search).setVisible(true);
        menu.findItem(R.id.action_bar_voice_search).setVisible(true);
    }

    //endregion

    // Only the most recent request may update the autocomplete list
    private CommonJsonHttpResponseHandler.ResourceParserHandler autoCompleteHandler(final AutoCompleteProvider provider) {
        // Takes the current count as this request's number and advances the count. If the count is
        // 5, this request is number 5 and the count becomes 6. A reply is used only while the
        // count is still at most 6, so a later request (count 7) or a cleared query makes it
        // stale.
        final int thisRequestIndex = mAutoCompleteRequestsCount;
        mAutoCompleteRequestsCount += 1;
        return new CommonJsonHttpResponseHandler.ResourceParserHandler() {
            @Override
            public void onSuccess(Object obj) {
                if (mAutoCompleteRequestsCount <= thisRequestIndex + 1) {
                    List<SearchHistoryItem> items = new ArrayList<SearchHistoryItem>();
                    AutoCompleteResponse response = provider.getParsedObject(obj);
                    // A reply with no results changes nothing and leaves earlier suggestions on
                    // screen, and so does a failed request.
                    for (String result : response.getResults()) {
                        items.add(new SearchHistoryItem(result, HistoryItemType.AUTOCOMPLETE));
                    }
                    if (!items.isEmpty()) {
                        if(mAdapter != null) {
                            mAdapter.setAutoCompleteItems(items);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String text) {
                Log.w(LOG_TAG, "AutoComplete failed: " + text);
            }
        };
    }
}
