package com.ixnovo.extra.components;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager with one image per page. It keeps the currently instantiated fragments by position so
 * callers can reach them through getRegisteredFragment().
 */
public class HistorySlidePageAdapter extends FragmentStatePagerAdapter {

    public boolean mAllowFullscreen = true;

    ArrayList<String> mImagensArrayList;
    ArrayList<String> mProductIds;
    boolean mIsFullScreen;
    String mSkuString;
    boolean mShowDetail = false;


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
        // The product id comes from an offset index. Page 0 gets none, a middle page i gets
        // mProductIds[i-1], and the page at mProductIds.size()-1 gets mProductIds[i]. With 3 ids:
        // page 1 gets ids[0] and page 2 gets ids[2].
        if(mProductIds != null){
            if(i == mProductIds.size()-1) { //last image
                args.putString("productId", mProductIds.get(i));
            }else if(i > 0){
                args.putString("productId", mProductIds.get(i-1));
            }
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {

        int index = mImagensArrayList.indexOf(object);

        if (index == -1)
            index = POSITION_NONE;

        return index;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        if(object instanceof ScreenSlidePageFragment){
            ScreenSlidePageFragment f = (ScreenSlidePageFragment)object;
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
        // The cast holds because getItem() only ever creates HistorySlidePageFragment.
        HistorySlidePageFragment fragment = (HistorySlidePageFragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropped before super so the map never holds a fragment that is being destroyed.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null for any position not currently instantiated.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }


}
