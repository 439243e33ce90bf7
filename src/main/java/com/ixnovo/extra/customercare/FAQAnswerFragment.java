/*
 * Shows one FAQ question and its answer, both passed in the fragment arguments as HTML strings
 * under the keys question and answer. onCreateView disables the drawer indicator, sets the action
 * bar and hides menu items, converts both strings to plain text, and sets the question's typeface
 * to CustomFonts.Font.PlutoCondBold.
 */
package com.ixnovo.extra.customercare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.CustomFonts;

public class FAQAnswerFragment extends Fragment {

	// UI
	private LinearLayout mContainer;
	private AppTextView mQuestionText;
	private AppTextView mAnswerText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContainer = (LinearLayout) inflater.inflate( R.layout.faq_answer_fragment, null );

		//Disable drawlayout
		MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);
		
		mQuestionText = (AppTextView) mContainer.findViewById(R.id.question_text);
		mAnswerText = (AppTextView) mContainer.findViewById(R.id.answer_text);

		setTheActionBar();

		// The caller must supply arguments holding both keys; nothing here checks for null.
		Bundle args = getArguments();

		mQuestionText.setText( parseHtmlToString( args.getString("question") ) );
		mAnswerText.setText( parseHtmlToString( args.getString("answer") ) );
		
		styleFontAppTextView(mQuestionText, CustomFonts.Font.PlutoCondBold);
		
		return mContainer;
	}

	private void setTheActionBar() {
		ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
    	actionBar.setTitle( R.string.duvidas_mais_frequentes );
    	actionBar.setSubtitle(null);
    	
    	MenuItem menuSearchItem = ((MainActivity)getActivity()).mSearchItem;
    	// Returning false on expand keeps the search view from opening, while returning true on
    	// collapse lets it close; the collapse call below then closes any search view left open.
    	MenuItemCompat.setOnActionExpandListener(menuSearchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return false;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });
    	MenuItemCompat.collapseActionView(menuSearchItem);
        Menu mMenu = ((MainActivity)getActivity()).mMenu;
        // mMenu must already be built by the activity, or these lookups fail.
        mMenu.findItem(R.id.action_bar_cart).setVisible(false);
        mMenu.findItem(R.id.action_bar_share).setVisible(false);
        mMenu.findItem(R.id.action_bar_search).setVisible(false);
        mMenu.findItem( R.id.action_bar_notification).setVisible(false);
	}
	
	/**
	 * This method styles the AppTextView component.
	 * @param textComponent AppTextView component to be styled.
	 * @param font CustomFonts.Font enum representing the font style.
	 */
	public void styleFontAppTextView(AppTextView textComponent, CustomFonts.Font font){
		// Any failure to load the font is only printed, so the view keeps its layout typeface.
		try {
			textComponent.setTypeface(CustomFonts.getInstance().getFont(font));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String parseHtmlToString( String stringToBeParsed ) {
		// fromHtml drops tags and decodes entities, and toString discards the spans, so
		// <b>Prazo</b> &amp; frete becomes Prazo & frete.
		return Html.fromHtml(stringToBeParsed).toString();
	}
}
