package com.ixnovo.extra.productdetail.reviews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenravio.models.providers.AvaliacaoProvider;
import br.com.zenravio.models.providers.request.AvaliacaoGETRequest;
import br.com.zenravio.models.providers.response.AvaliacaoResponse;
import br.com.zenravio.models.providers.response.ProdutoDetalheResponse;
import br.com.zenravio.models.services.SecurityService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AmazingAdapter;
import com.ixnovo.extra.components.AmazingListView;
import com.ixnovo.extra.components.AppButton;
import com.ixnovo.extra.components.InfoFragment;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Paged list of the reviews of one product. The header button opens the new review screen once the
 * user is logged in, and tapping a review opens ProductReviewDetailsFragment.
 */
public class ProductReviewsFragment extends InfoFragment implements
		AmazingAdapter.PagedRequestListener, AdapterView.OnItemClickListener {
	// Constants
	private static final String LOG_TAG = "Reviews List";

	// Extras
	private static final String EXTRAS_PRODUTO_ID = "produto_id";

	private static final String EXTRAS_PRODUTO_NOME = "produto_nome";
	private static final String EXTRAS_PRODUTO_IMAGEM_URL = "produto_imagem";

	// Reference to views
	private AmazingListView mList;
	private ReviewsAdapter mAdapter;
	private AppButton mButtonNew;

	// Data
	private AvaliacaoGETRequest mRequest;
	private boolean isPerformingRequest;
	private String mProdutoId;
	private String mProdutoNome;
	private String mProdutoImagemUrl;

	// Helper methods

	public static Bundle produtoBundle(ProdutoDetalheResponse produto) {
		// Builds the arguments parseBundle reads; without a non-empty product id the fragment
		// shows no list and makes no request.
		Bundle extras = new Bundle();
		// Product image
		extras.putString(EXTRAS_PRODUTO_IMAGEM_URL,
				produto.getImagemUrl());
		// Product name
		extras.putString(EXTRAS_PRODUTO_NOME, produto.getNome());
		// ID
		extras.putString(EXTRAS_PRODUTO_ID, produto.getProdutoid());
		return extras;
	}

	/**
	 * Parses the arguments bundle to restore the attributes.
	 * 
	 * @return true if a non-empty product id was found.
	 */
	private boolean parseBundle() {
		// Only the product id decides success; the name and image may be null.
		boolean didSet = false;
		Bundle localBundle = getArguments();
		if (localBundle == null)
			Log.e(LOG_TAG,
					"You must set the arguments before creating this fragment!");
		else {
			mProdutoId = localBundle.getString(EXTRAS_PRODUTO_ID);
			mProdutoNome = localBundle.getString(EXTRAS_PRODUTO_NOME);
			mProdutoImagemUrl = localBundle
					.getString(EXTRAS_PRODUTO_IMAGEM_URL);

			if (mProdutoId != null && !mProdutoId.isEmpty())
				didSet = true;
		}
		return didSet;
	}

	// Life-cycle

	// /////////////////|Basic Setup |////////////////////////
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Signal InfoFragment to display a list instead of a scrollable layout
		useListView = true;
		// useListView is set before this call so InfoFragment builds a list container, which
		// setupContentLayout later casts to AmazingListView. If parseBundle fails, this layout is
		// returned without a header, list or request.
		View layout = super.onCreateView(inflater, container,
				savedInstanceState);

		// Since This class is not using tabs to display its contents, we do not
		// need it
		allowTabs(false);

		/*
		 * Parse the fragment arguments to retrieve the product information
		 */
		boolean didParse = parseBundle();

		/*
		 * Setup information on the views and request the data from the API only
		 * if the arguments were successfully parsed.
		 */
		if (didParse) {
			// Setup header
			mInfoHeader.setImageUrl(mProdutoImagemUrl);
			mInfoHeader.setTitle(mProdutoNome);

			// Populate content layout within mInfoContainer
			setupContentLayout(inflater);

			// Request reviews
			fetchReviews(1);
		}
		// Return the layout to the caller (this class is only a modifier of
		// that layout)
		return layout;
	}

	/**
	 * Sets up the content layout to populate {@link #mInfoContainer}.
	 */
	private void setupContentLayout(LayoutInflater inflater) {
		View header = inflater.inflate(R.layout.reviews_list_header,
				mInfoContainer, false);
		// Get reference to the button
		mButtonNew = (AppButton) header
				.findViewById(R.id.product_review_new_btn);
		// When not logged in, an automatic login is tried; it opens the new review screen on
		// success and shows the not-logged state on failure.
		mButtonNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Make sure the user is logged in, before creating a review.
				if (SecurityService.getInstance().isLogged()) {
					openNewReview();
				} else {
					tryAutomaticLogin();
				}
			}
		});
		// List view
		this.mList = (AmazingListView) this.mInfoContainer;
		// Headers are added before setAdapter, which ListView required before API 19. The header
		// is not selectable and takes list positions, which onItemClick subtracts.
		this.mList.addHeaderView(header, null, false);
		// Set it to use progress bar at the botton
		View progressBar = inflater.inflate(R.layout.progress_footer, null);
		this.mList.setLoadingView(progressBar);
		this.mList.setOnItemClickListener(this);
		// This fragment is the adapter's listener, so every next-page request goes through
		// willPerformRequest.
		this.mAdapter = new ReviewsAdapter(this);
		this.mList.setAdapter(mAdapter);
		// Assume there may be more pages
		mAdapter.notifyMayHaveMorePages();
		// Save reference of the list to be displayed
		this.mInfoContainer = this.mList;
	}

	/**
	 * Request Reviews assynchronously.
	 */
	private void fetchReviews(int page) {
		// Setup a request and call the API to get the reviews
		if (this.mRequest == null) {
			this.mRequest = new AvaliacaoGETRequest();
			this.mRequest.setProdutoid(this.mProdutoId);
		}
		// The request and its product id are created once and reused; only the page changes,
		// starting at 1.
		this.mRequest.setPagina(page);
		Log.v(LOG_TAG, String.format("Requesting reviews on: %s [%d]",
				this.mRequest.getProdutoid(), this.mRequest.getPagina()));
		final AvaliacaoProvider provider = new AvaliacaoProvider(getActivity());
		// While this is true, willPerformRequest refuses new pages. Both callbacks clear it, so a
		// failure does not block later requests.
		this.isPerformingRequest = true;
		provider.get(this.mRequest, new CommonJsonHttpResponseHandler.ResourceParserHandler() {
			@Override
			public void onSuccess(Object resource) {
				AvaliacaoResponse response = provider
						.getParsedObject(resource);
				Log.v(LOG_TAG,
						"Fetching reviews for "
								+ ProductReviewsFragment.this.mRequest
										.getProdutoid() + " succeeded.");
				Log.v(LOG_TAG, "(" + response.getTotal() + " reviews)");
				mAdapter.updateResponse(response);
				// Must be set after updating the adapter
				ProductReviewsFragment.this.isPerformingRequest = false;
			}

			@Override
			public void onFailure(String errorMessage) {
				Log.e(LOG_TAG, "Couldn't fetch the reviews on "
						+ ProductReviewsFragment.this.mRequest.getProdutoid());
				// On failure nothing reaches the adapter, so the page can be requested again.
				ProductReviewsFragment.this.isPerformingRequest = false;
			}
		});
	}

	/**
	 * Tries to login automatically to the user account. On success the new
	 * review screen is opened, otherwise the not-logged state is shown.
	 */
	private void tryAutomaticLogin() {
		CommonJsonHttpResponseHandler.ResourceParserHandler handler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {

			@Override
			public void onSuccess(Object resource) {
				SecurityService.setupSuccessfulLogin(resource, getActivity());
				openNewReview();
			}

			@Override
			public void onFailure(String errorMessage) {
				showNotLogged();
			}
		};
		SecurityService.automaticLogin(getActivity(), handler);
	}

	private void openNewReview() {
		// The id is passed through a static field rather than an intent extra, so it is set before
		// the activity starts.
		ProductNewReviewActivity.produtoId = mProdutoId;
		Intent newReviewIntent = new Intent(getActivity(),
				ProductNewReviewActivity.class);
		// Request code 2: create review
		startActivityForResult(newReviewIntent, 2);
		showContent();
	}

	@SuppressWarnings("rawtypes")
	public class ReviewsAdapter extends AmazingAdapter {
		private AvaliacaoResponse mResponse;
		private AmazingAdapter.PagedRequestListener mListener;

		public ReviewsAdapter(AmazingAdapter.PagedRequestListener listener) {
			mListener = listener;
		}

		/**
		 * The first response becomes the accumulator, and later pages are appended to its list, so
		 * getTotal() comes from the first page. With a total of 25 and pages of 10, the sizes go
		 * 10, 20, 25, and paging then stops. An empty page while the total still claims more also
		 * stops paging, so no endless empty requests are made.
		 */
		public void updateResponse(AvaliacaoResponse response) {
			if (mResponse == null) {
				mResponse = response;
			} else {
				mResponse.getAvaliacoes().addAll(response.getAvaliacoes());
			}
			if (mResponse.getTotal() > mResponse.getAvaliacoes().size()) {
				if (response.getAvaliacoes() != null
						&& !response.getAvaliacoes().isEmpty()) {
					notifyMayHaveMorePages();
					Log.v(LOG_TAG, "May have more pages");
				} else {
					notifyNoMorePages();
					Log.w(LOG_TAG,
							"There are no more reviews, "
									+ "and the API is returning a wrong 'total' count");
				}
			} else {
				notifyNoMorePages();
				Log.v(LOG_TAG, "No more pages");
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Zero until the first response arrives; getItem must not be called before then.
			return mResponse == null ? 0 : mResponse.getAvaliacoes().size();
		}

		@Override
		public Object getItem(int position) {
			return mResponse.getAvaliacoes().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public int getPositionForSection(int section) {
			return 0;
		}

		@Override
		protected void onNextPageRequested(int page) {
			// nextPage() is called only when a request was actually started; when offline or busy
			// the page is not advanced.
			if (mListener.willPerformRequest(page)) {
				nextPage();
			}
		}

		@Override
		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
			return;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public View getAmazingView(int position, View convertView,
				ViewGroup parent) {
			// Every field is set on each call, so a recycled convertView shows no values from an
			// earlier row.
			AvaliacaoResponse.AvaliacaoProduto avaliacao = (AvaliacaoResponse.AvaliacaoProduto) getItem(position);
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.product_review_cell, parent, false);
			}
			// Display review stars
			RatingBar rating = (RatingBar) convertView
					.findViewById(R.id.review_rating);
			rating.setRating(avaliacao.getNota());
			// Display review title
			TextView titulo = (TextView) convertView
					.findViewById(R.id.review_title);
			titulo.setText(avaliacao.getTitulo());
			// Display review date and nickname
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",
					Locale.getDefault());
			TextView subtitulo = (TextView) convertView
					.findViewById(R.id.review_subtitle);
			subtitulo.setText(String.format("%s - %s",
					sdf.format(avaliacao.getDatacriacao()),
					avaliacao.getApelido()));
			return convertView;
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			return;
		}
	}

	@Override
	public boolean willPerformRequest(int page) {
		boolean connected = MainActivity.isConnected();
		Log.v(LOG_TAG, "Perform new request (" + page + ")? "
				+ String.valueOf(connected));
		// Requires a connection and no request in flight.
		boolean willRequest = connected && !isPerformingRequest;
		if (willRequest)
			fetchReviews(page);
		return willRequest;
	}

	/**
	 * The position includes header rows. With the one header, the first review is at position 1,
	 * which maps to index 0. Only the name and image are set on prod, because those are the only
	 * produto fields bundleAvaliacao reads.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Compensate any headers or footers
		int relativePos = position - mList.getHeaderViewsCount();
		// Get the selected review
		AvaliacaoResponse.AvaliacaoProduto avaliacao = (AvaliacaoResponse.AvaliacaoProduto) mAdapter.getItem(relativePos);
		// Create the produto with some information
		ProdutoDetalheResponse prod = new ProdutoDetalheResponse();
		prod.setNome(mProdutoNome);
		prod.setImagemmediaurl(mProdutoImagemUrl);
		// Create the information fragment for this review
		ProductReviewDetailsFragment nextFragment = new ProductReviewDetailsFragment();
		// Replaces content_container and adds the transaction to the back stack, so Back returns
		// to this list.
		nextFragment.setArguments(ProductReviewDetailsFragment.bundleAvaliacao(
				prod, avaliacao));
		// Replace the main container with this new fragment
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_container, nextFragment, null)
				.addToBackStack(null).commit();
	}

	/**
	 * Code 2 with result 1 shows the success toast, and code 10001 with RESULT_OK opens the new
	 * review screen; any other combination is ignored after the super call.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 with result 1: review created successfully
		if (requestCode == 2 && resultCode == 1) {
			// Give feedback to the user that his post was successful
			Toast.makeText(getActivity(), R.string.product_review_success, Toast.LENGTH_LONG).show();
		} else if (requestCode == 10001
				&& resultCode == Activity.RESULT_OK) {
			// Request code 10001: login
			openNewReview();
		}
	}
}
