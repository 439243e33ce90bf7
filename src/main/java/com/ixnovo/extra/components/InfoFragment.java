/*
 * Base fragment for a detail screen with a header, two optional tabs, and a body that is either a
 * list or a scroll view. A placeholder overlays the content for the loading, no-network,
 * no-results and not-logged-in states. onCreateView inflates the layout, sets up the placeholder,
 * restores the tab selection from mIsOnLeft and keeps only the body container chosen by
 * useListView. Tab clicks flip mIsOnLeft and call switchedTab, which subclasses override to swap
 * content, and the show* methods toggle between the content and a placeholder state.
 */
package com.ixnovo.extra.components;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnovo.extra.R;
import com.ixnovo.extra.login.LoginActivity;

public abstract class InfoFragment extends DataFetchingFragment implements View.OnClickListener, PlaceholderView.RetryListener {

    protected LinearLayout mContentContainer;

    protected PlaceholderView mPlaceholder;

    protected InfoHeaderView mInfoHeader;

    protected View mDivider;
    private LinearLayout mTabsContainer;
    protected TwoStatesButton mTabLeft;
    protected TwoStatesButton mTabRight;
    protected ViewGroup mInfoContainer;
    protected LinearLayout mInfoContent;
    /**
     * This flag is read once in onCreateView, so a subclass must set it before the view is
     * created; changing it later has no effect on the current view.
     */
    protected boolean useListView;

    /**
     * True while the left tab is selected; because it lives on the fragment rather than the view,
     * a recreated view starts on the tab that was last chosen.
     */
    protected Boolean mIsOnLeft = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.info_layout, container, false);

        mContentContainer = (LinearLayout) layout.findViewById(R.id.info_content_container);
        mPlaceholder = (PlaceholderView) layout.findViewById(R.id.info_placeholder);
        preparePlaceholder();

        mInfoHeader = (InfoHeaderView) mContentContainer.findViewById(R.id.info_header_component);
        mDivider = mContentContainer.findViewById(R.id.info_divider);
        mTabsContainer = (LinearLayout)mContentContainer.findViewById(R.id.info_tabs);
        mTabLeft = (TwoStatesButton)mTabsContainer.findViewById(R.id.info_tab_left);
        mTabRight = (TwoStatesButton)mTabsContainer.findViewById(R.id.info_tab_right);
        mTabLeft.setChecked(mIsOnLeft);
        mTabRight.setChecked(!mIsOnLeft);
        mTabLeft.setOnClickListener(this);
        mTabRight.setOnClickListener(this);

        // The layout holds both body containers, and the one not chosen is hidden with GONE so it
        // takes no space.
        View removableInfo;
        if(useListView){
            mInfoContainer = (AmazingListView) mContentContainer.findViewById(R.id.info_content_lv);
            removableInfo = mContentContainer.findViewById(R.id.info_content_sv);
        }else{
            mInfoContainer = (ScrollView) mContentContainer.findViewById(R.id.info_content_sv);
            // mInfoContent, the scroll view's single child, is set only in this branch, so it
            // stays null in list mode.
            mInfoContent = (LinearLayout)((ScrollView) mInfoContainer).getChildAt(0);

            removableInfo = mContentContainer.findViewById(R.id.info_content_lv);
        }

        removableInfo.setVisibility(View.GONE);

        return layout;
    }

    protected void setInfoHeaderTitleAndImageSrc(String title, String imageUrl){
        mInfoHeader.setTitle(title);
        mInfoHeader.setImageUrl(imageUrl);
    }

    //region BUTTONS HANDLING

    @Override
    public void onClick(View v) {
        TwoStatesButton tsb = null;
        // Clicks from views other than the two tab buttons are ignored.
        if(v instanceof TwoStatesButton){
            tsb = (TwoStatesButton) v;
        }

        if(tsb != null){
            if(tsb.equals(mTabLeft)){
                // A tap on the tab that is already selected does nothing, so switchedTab runs only
                // on an actual change.
                if(!mIsOnLeft){
                    mTabLeft.setChecked(true);
                    mTabRight.setChecked(false);
                    mIsOnLeft = !mIsOnLeft;
                    switchedTab();
                }
            }else if(tsb.equals(mTabRight)){
                if(mIsOnLeft){
                    mTabLeft.setChecked(false);
                    mTabRight.setChecked(true);
                    mIsOnLeft = !mIsOnLeft;
                    switchedTab();
                }
            }
        }
    }


    protected void switchedTab(){
        Log.v(getTag(), "Switch tab to "+(mIsOnLeft ? "LEFT":"RIGHT"));
    }

    protected void allowTabs(boolean allow){
        mTabsContainer.setVisibility(allow ? View.VISIBLE : View.GONE);
        // Tabs and divider are mutually exclusive: allowTabs(false) hides the tabs and shows the
        // divider in their place, and allowTabs(true) does the reverse.
        mDivider.setVisibility(!allow ? View.VISIBLE : View.GONE);
    }

    protected void setLeftTabTitle(String title){
        TextView textView = (TextView) mTabsContainer.findViewById(R.id.info_tab_left_text);
        textView.setText(title);
    }

    protected void setRightTabTitle(String title){
        TextView textView = (TextView) mTabsContainer.findViewById(R.id.info_tab_right_text);
        textView.setText(title);
    }

    //endregion

    //region STATE HANDLING



    protected void showContent(){
        mContentContainer.setVisibility(View.VISIBLE);
        mPlaceholder.setVisibility(View.GONE);
    }

    protected void showLoading(){
        mContentContainer.setVisibility(View.GONE);
        mPlaceholder.changeToState(PlaceholderView.PlaceholderState.LOADING);
    }

    protected void showNoConnection(){
        mContentContainer.setVisibility(View.GONE);
        mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NETWORK_ERROR);
    }

    protected void showNoResult(){
        mContentContainer.setVisibility(View.GONE);
        mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NO_RESULTS);
    }

    protected void showNotLogged(){
        mContentContainer.setVisibility(View.GONE);
        mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NO_LOGIN);
    }

    //endregion

    private void preparePlaceholder(){
        mPlaceholder.prepare();
        mPlaceholder.setupNotFound(getResources().getString(R.string.product_review_not_found), getResources().getString(R.string.product_detail_not_found2), null);
        mPlaceholder.setupNoNetwork(getResources().getString(R.string.network_error_sub), this);
        mPlaceholder.setupNoLogin(getResources().getString(R.string.my_extra_placeholder_no_login_to_review_text), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login screen is started for a result with request code 10001, so the result
                // comes back to this fragment's onActivityResult.
                Intent NovoIntent =new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(NovoIntent, 10001);
            }
        });
    }

    //region PlaceholderView.RetryListener impl
    @Override
    public void retry() {}
    //endregion
}
