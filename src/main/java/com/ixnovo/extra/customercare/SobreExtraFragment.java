/*
 * Shows the about screen: it inflates a scroll view from its layout, sets the action bar title,
 * hides the cart, share, search and notification menu items and turns the drawer indicator off.
 */
package com.ixnovo.extra.customercare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;

public class SobreExtraFragment extends Fragment {
    private ScrollView mContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent, so the layout's root parameters are not applied
        // against the fragment container.
        mContainer = (ScrollView) inflater.inflate(R.layout.sobre_extra_fragment, null);

        // Set action bar title
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.sobre_extra_title));

        // The host must be MainActivity and its options menu must already be created, because each
        // findItem result is used without a check.
        Menu mMenu = ((MainActivity) getActivity()).mMenu;
        mMenu.findItem(R.id.action_bar_cart).setVisible(false);
        mMenu.findItem(R.id.action_bar_share).setVisible(false);
        mMenu.findItem(R.id.action_bar_search).setVisible(false);
        mMenu.findItem(R.id.action_bar_notification).setVisible(false);
        MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);

        return mContainer;
    }
}
