package com.ixnovo.extra.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView for an AmazingAdapter: it shows the loading view as its footer while the adapter says
 * more pages may follow.
 */
public class AmazingListView extends ListView implements AmazingAdapter.HasMorePagesListener {

	private View mLoadingView;
	private boolean mLoadingViewShown;
	private AmazingAdapter mAdapter;

	public AmazingListView(Context context) {
		super(context);
	}

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AmazingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The view shown under the last row while a next page may come, e.g. a progress bar.
	 */
	public void setLoadingView(View loadingView) {
		mLoadingView = loadingView;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.setHasMorePagesListener(null);

		mAdapter = adapter instanceof AmazingAdapter ? (AmazingAdapter) adapter : null;
		super.setAdapter(adapter);

		if (mAdapter != null)
			mAdapter.setHasMorePagesListener(this);
	}

	@Override
	public void noMorePages() {
		if (mLoadingView != null && mLoadingViewShown) {
			removeFooterView(mLoadingView);
			mLoadingViewShown = false;
		}
	}

	@Override
	public void mayHaveMorePages() {
		if (mLoadingView != null && !mLoadingViewShown) {
			addFooterView(mLoadingView, null, false);
			mLoadingViewShown = true;
		}
	}
}
