/*
 * Shows one privacy policy section. Its heading and body come from the "type" and "detail" string
 * arguments that PrivacyPolicyFragment supplies. Arguments must be set before the view is created,
 * since onCreateView reads them immediately.
 */
package com.ixnovo.extra.customercare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.CustomFonts;

public class PrivacyPolicyDetailFragment extends Fragment {
	
	private LinearLayout mContainer;
	private AppTextView mTypeTextView;
	private AppTextView mTextTextView;
	private String mDetailType;
	private String mDetailText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Get detail info
		Bundle mBundle = getArguments();
		// Missing keys give null strings. A missing Bundle fails on this line.
		mDetailType = mBundle.getString("type");
		mDetailText = mBundle.getString("detail");

		setActionBar();
		
		mContainer = (LinearLayout) inflater.inflate(R.layout.privacy_policy_detail_fragment, null);
		mTypeTextView = (AppTextView) mContainer.findViewById(R.id.privacy_policy_type_text_view);
		mTextTextView = (AppTextView) mContainer.findViewById(R.id.privacy_policy_text_text_view);
		
		mTypeTextView.setText(mDetailType);
		mTextTextView.setText(mDetailText);
		
		// Only the heading gets the bold font. The body keeps the layout's typeface.
		styleFontAppTextView(mTypeTextView, CustomFonts.Font.PlutoCondBold);
		
		return mContainer;
	}
	
    private void setActionBar() {
		MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);
		// The host must be a MainActivity for this cast to succeed.
		ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
		actionBar.setTitle(getResources().getString(R.string.privacy_policy_title));
		actionBar.setSubtitle(null);
	}
    
	/**
	 * A failed font lookup is printed and the heading keeps its current typeface.
	 */
	public void styleFontAppTextView(AppTextView textView, CustomFonts.Font font) {
		try {
			textView.setTypeface(CustomFonts.getInstance().getFont(font));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
