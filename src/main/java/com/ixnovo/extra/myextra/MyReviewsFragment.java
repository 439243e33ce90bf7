/*
 * Loads the current user's reviews from ClienteProvider and shows them in a list, with a
 * placeholder view standing in for it while loading, on a network error or when there are no
 * reviews. onCreateView builds the views, creates the adapter and starts the fetch. The success
 * callback stores the parsed reviews in mReviewsList, which the adapter reads, and only then
 * attaches the adapter. Tapping a row opens MyReviewDetailFragment, and the placeholder's retry
 * action runs the fetch again.
 */
package com.ixnovo.extra.myextra;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Toast;

import br.com.zenravio.models.providers.ClienteProvider;
import br.com.zenravio.models.providers.response.MyReviewsGETResponse;
import br.com.zenravio.models.providers.response.MyReviewsGETResponse.Reviews;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.DataFetchingFragment;
import com.ixnovo.extra.components.PlaceholderView;
import com.ixnovo.extra.components.PlaceholderView.PlaceholderState;

import java.util.ArrayList;

/**
 * Serves as its own row-click listener and as the retry listener of the placeholder's
 * network-error state.
 */
public class MyReviewsFragment extends DataFetchingFragment implements AdapterView.OnItemClickListener,
                                                                       PlaceholderView.RetryListener {

    private ListView mList;
    private BaseAdapter mAdapter;
    private PlaceholderView mPlaceholder;
    private LinearLayout mContainer;
    /**
     * Null until a fetch succeeds with a positive total, so nothing may read it before then.
     */
    private ArrayList<Reviews> mReviewsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast requires the hosting activity to be MainActivity.
        ActionBar bar = (((MainActivity) getActivity()).getSupportActionBar());
        bar.setTitle(getResources().getString(R.string.my_extra_reviews_title));
        bar.setSubtitle(null);

        MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);

        // The root is inflated without a parent and cast to LinearLayout, so the layout's root
        // must be one.
        mContainer = (LinearLayout) inflater.inflate(R.layout.my_extra_my_reviews, null);
        mList = (ListView) mContainer.findViewById(R.id.my_reviews_list);
        mPlaceholder = (PlaceholderView) mContainer.findViewById(R.id.my_reviews_placeholder);

        mPlaceholder.prepare();
        // Passing this makes the placeholder call retry() from its network-error state, while the
        // not-found state below gets no listener.
        mPlaceholder.setupNoNetwork(getResources().getString(R.string.network_error_sub), this);
        mPlaceholder.setupNotFound(getResources().getString(R.string.my_extra_revies_no_reviews),
                                   getResources().getString(R.string.my_extra_revies_no_reviews_2), null);

        mList.setOnItemClickListener(this);

        // The adapter is built here but attached only after data arrives, because getCount reads
        // mReviewsList, which is still null at this point.
        setAdapter();
        getAvaliacoes();

        return mContainer;
    }

    private void setAdapter() {
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mReviewsList.size();
            }

            @Override
            public Object getItem(int position) {
                return mReviewsList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so every field is set again below on each call and none keeps
                // a value from an earlier review.
                if (convertView == null) {
                    convertView = getLayoutInflater(null).inflate(R.layout.product_review_cell, parent, false);

                }

                RatingBar rtgBar = (RatingBar) convertView.findViewById(R.id.review_rating);
                AppTextView title = (AppTextView) convertView.findViewById(R.id.review_title);
                AppTextView subtitle = (AppTextView) convertView.findViewById(R.id.review_subtitle);

                rtgBar.setRating(10);
                title.setText(mReviewsList.get(position).getTitulo());
                subtitle.setText(mReviewsList.get(position).getTexto());

                return convertView;
            }
        };
    }

    private void getAvaliacoes() {

        showLoading();

        final ClienteProvider provider = new ClienteProvider(getActivity());
        // Both callbacks run when the response arrives, by which time the view fields set in
        // onCreateView are already assigned.
        provider.getMyReviews(new CommonJsonHttpResponseHandler.ResourceParserHandler() {

            @Override
            public void onSuccess(Object resource) {

                MyReviewsGETResponse response = provider.parseMyReviews(resource);
                // For example, a total of 0 shows the no-results placeholder, leaves the adapter
                // unattached and keeps mReviewsList as it was.
                if (response.getTotal() > 0) {

                    mReviewsList = (ArrayList<Reviews>) response.getReviews();
                    mList.setAdapter(mAdapter);

                    showContent();

                } else {
                    showNoResults();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // A failure that comes after the user left the screen is dropped.
                if (!isAdded()) return;

                // A session expiry is recognised only by the message containing the localized
                // session_expired text. It shows that message and leaves this screen at once, and
                // any other failure shows the retryable network-error state.
                if (errorMessage.contains(getResources().getString(R.string.session_expired))) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                } else {
                    showNoConnection();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The clicked position indexes mReviewsList directly, since the list has no header rows.
        Reviews review = mReviewsList.get(position);

        MyReviewDetailFragment fragment = new MyReviewDetailFragment();
        Bundle args = new Bundle();
        // MyReviewDetailFragment reads these four keys, so they must keep their exact names.
        args.putString("url", review.getProdutoimagem());
        args.putString("title", review.getTitulo());
        args.putString("text", review.getTexto());
        args.putString("header", review.getProdutonome());
        fragment.setArguments(args);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Going back pops this transaction, which rebuilds this fragment's view through
        // onCreateView and so fetches the reviews again.
        transaction.replace(R.id.content_container, fragment).addToBackStack(null).commit();
    }

    private void showContent() {

        mList.setVisibility(View.VISIBLE);
        mPlaceholder.setVisibility(View.GONE);
    }

    /**
     * Hides the list while the placeholder spins, so rows from an earlier load are not shown
     * during a retry.
     */
    private void showLoading() {

        mList.setVisibility(View.GONE);

        mPlaceholder.changeToState(PlaceholderState.LOADING);
        mPlaceholder.setVisibility(View.VISIBLE);
    }

    private void showNoConnection() {

        mList.setVisibility(View.GONE);

        mPlaceholder.changeToState(PlaceholderState.NETWORK_ERROR);
        mPlaceholder.setVisibility(View.VISIBLE);
    }

    private void showNoResults() {

        // The placeholder is hidden before its state changes and then shown again in its new
        // state.
        mPlaceholder.setVisibility(View.GONE);
        mList.setVisibility(View.GONE);

        mPlaceholder.changeToState(PlaceholderState.NO_RESULTS);
        mPlaceholder.setVisibility(View.VISIBLE);
    }

    @Override
    public void retry() {
        getAvaliacoes();
    }
}
