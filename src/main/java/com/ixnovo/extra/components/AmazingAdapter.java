package com.ixnovo.extra.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Adapter for AmazingListView: rows come from getAmazingView, the first row of each section gets
 * its header bound, and showing the last row asks for the next page while more pages may follow.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * Asked to request the given page; answers whether it made the request.
	 */
	public interface PagedRequestListener {
		public boolean willPerformRequest(int page);
	}

	/**
	 * Told when paging stops or starts again; AmazingListView uses it for its loading view.
	 */
	interface HasMorePagesListener {
		void noMorePages();
		void mayHaveMorePages();
	}

	/**
	 * The last page requested, starting at 1. nextPage() moves it on once a request is made.
	 */
	public int page = 1;
	private boolean mAutomaticNextPageLoading = false;
	private HasMorePagesListener mHasMorePagesListener;

	void setHasMorePagesListener(HasMorePagesListener listener) {
		mHasMorePagesListener = listener;
		// A list attached later shows the loading view as the current paging state says.
		if (listener != null) {
			if (mAutomaticNextPageLoading)
				listener.mayHaveMorePages();
			else
				listener.noMorePages();
		}
	}

	public void nextPage() {
		page++;
	}

	public void notifyNoMorePages() {
		mAutomaticNextPageLoading = false;
		if (mHasMorePagesListener != null)
			mHasMorePagesListener.noMorePages();
	}

	public void notifyMayHaveMorePages() {
		mAutomaticNextPageLoading = true;
		if (mHasMorePagesListener != null)
			mHasMorePagesListener.mayHaveMorePages();
	}

	/**
	 * Binds the section header of the row and, when the last row is shown while more pages may
	 * follow, asks for page + 1.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = getAmazingView(position, convertView, parent);

		if (position == getCount() - 1 && mAutomaticNextPageLoading)
			onNextPageRequested(page + 1);

		int section = getSectionForPosition(position);
		bindSectionHeader(view, position, getPositionForSection(section) == position);

		return view;
	}

	/**
	 * Called with the page to fetch; the subclass calls nextPage() once its request is made.
	 */
	protected abstract void onNextPageRequested(int page);

	/**
	 * Shows or hides the section header inside the row at position.
	 */
	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/**
	 * Fills a pinned header for the section of the row at position; AmazingListView pins none.
	 */
	public abstract void configurePinnedHeader(View header, int position, int alpha);
}
