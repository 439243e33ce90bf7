/*
 * Displays one review: the review's strings are read from the fragment arguments and set into an
 * info header and two text views.
 */
package com.ixnovo.extra.myextra;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.InfoHeaderView;

public class MyReviewDetailFragment extends Fragment{
	
	private LinearLayout mContainer;
	private InfoHeaderView mInfoHeader;
	private AppTextView mTitle;
	private AppTextView mText;
	
	private String mHeaderTitle;
	private String mImageUrl;
	private String mReviewTitle;
	private String mReviewText;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated with a null parent, so the root's XML layout parameters are not applied.
		mContainer = (LinearLayout) inflater.inflate(R.layout.my_reviews_detail_fragment, null);
		
		mTitle = (AppTextView) mContainer.findViewById(R.id.review_title);
		mText = (AppTextView) mContainer.findViewById(R.id.review_text);
		
		mInfoHeader = (InfoHeaderView) mContainer.findViewById(R.id.my_review_info_header);
		
		// Must run before the setters below, which read the fields it fills.
		getBundle();
		
		mInfoHeader.setTitle(mHeaderTitle);
		mInfoHeader.setImageUrl(mImageUrl);		
		mTitle.setText(mReviewTitle);
		mText.setText(mReviewText);
		
		return mContainer;
	}
		
	/**
	 * Requires arguments to be set when the fragment is created; a missing key yields null for
	 * that view.
	 */
	private void getBundle(){
		Bundle extras = getArguments();
		mHeaderTitle = extras.getString("header");
		mImageUrl = extras.getString("url");
		mReviewTitle = extras.getString("title");
		mReviewText = extras.getString("text");		
	}	
	

}
