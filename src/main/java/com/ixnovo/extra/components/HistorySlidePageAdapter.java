/*
 * Pager adapter that turns a list of image URLs into one HistorySlidePageFragment per URL. Each
 * page receives its position, its URL, the full list and the showDetail flag, plus the product id
 * at the same index when there is one. Pages it has instantiated are tracked by position in
 * registeredFragments, so callers can reach the live fragment, and the current page's view is
 * raised above its neighbours.
 */
package com.ixnovo.extra.components;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class HistorySlidePageAdapter extends FragmentStatePagerAdapter {

    public boolean mAllowFullscreen = true;

    ArrayList<String> mImagensArrayList;
    ArrayList<String> mProductIds;
    boolean mIsFullScreen;
    String mSkuString;
    boolean mShowDetail = false;


    /**
     * This map holds only the fragments that are currently attached: entries are added in
     * instantiateItem and removed in destroyItem.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    public HistorySlidePageAdapter(Fragment listener, FragmentManager fm, ArrayList<String> images, boolean isFullScreen, String sku, boolean showDetail, ArrayList<String> productIds) {
        super(fm);

        mImagensArrayList = images;
        mIsFullScreen = isFullScreen;
        mSkuString = sku;
        mShowDetail = showDetail;
        mProductIds = productIds;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = new HistorySlidePageFragment();
        Bundle args = new Bundle();
        args.putInt("position", i);
        args.putString("imagemurl", mImagensArrayList.get(i));
        args.putBoolean("showDetail", mShowDetail);
        args.putStringArrayList("images", mImagensArrayList);
        // The product id comes from the same index as the page: page i gets mProductIds[i],
        // and pages beyond the ids get none.
        if(mProductIds != null){
            if(i < mProductIds.size()) {
                args.putString("productId", mProductIds.get(i));
            }
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {

        // The pager calls this after notifyDataSetChanged; POSITION_NONE tells it the item is no
        // longer present, so it removes that fragment and asks getItem for a new one.
        int index = mImagensArrayList.indexOf(object);

        if (index == -1)
            index = POSITION_NONE;

        return index;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // bringToFront raises the selected page's view to the top of the pager's z-order, so it is
        // drawn over any pages that overlap it.
        super.setPrimaryItem(container, position, object);

        if(object instanceof HistorySlidePageFragment){
            HistorySlidePageFragment f = (HistorySlidePageFragment)object;
            View v = f.getView();
            if(v != null)
                v.bringToFront();
        }
    }

    @Override
    public int getCount() {
        return mImagensArrayList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cast holds because getItem only ever creates HistorySlidePageFragment instances.
        HistorySlidePageFragment fragment = (HistorySlidePageFragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        // Returns null for a position that is not currently instantiated.
        return registeredFragments.get(position);
    }


}
