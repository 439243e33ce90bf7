/*
 * Creates one ScreenSlidePageFragment per image URL and passes its configuration as arguments. It
 * builds on the state-saving pager adapter, which destroys off-screen fragments. Pages that are
 * alive between instantiateItem and destroyItem are tracked in a SparseArray, so callers can reach
 * them by position. The page count is the size of the image list.
 */
package com.ixnovo.extra.components;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
	
	private ArrayList<String> mImagensArrayList;
	private boolean mIsFullScreen;
	private String mSkuString;
	private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
	private boolean mShowDetail = false;
	private ArrayList<String> mProductIds;

	/**
	 * Read in getItem, so it must be set before pages are created to affect them. Detail-mode
	 * pages never receive it and keep the fragment's default of true.
	 */
	public boolean mAllowFullscreen = true;

	/// Custom constructor
	public ScreenSlidePagerAdapter(Fragment fragment,FragmentManager fm,
			ArrayList<String> imagensArrayList, boolean isFullScreen, 
			String sku, boolean mShowDetail, ArrayList<String> productIds) {
		super(fm);
		this.mImagensArrayList = imagensArrayList;
		this.mIsFullScreen = isFullScreen;
		this.mSkuString = sku;
		this.mShowDetail = mShowDetail;
		this.mProductIds = productIds;
	}
	
	/**
	 * Leaves detail mode off and gives no product ids, so every page takes the fullscreen branch.
	 */
	public ScreenSlidePagerAdapter(FragmentManager fm, ArrayList<String> imagensArrayList,
			boolean isFullScreen, String sku) {
		super(fm);
		this.mImagensArrayList = imagensArrayList;
		this.mIsFullScreen = isFullScreen;
		this.mSkuString = sku;
	}

	/**
	 * In detail mode only the position, URL, flag and image list are passed. The product id at the
	 * same position is added when a list was given, so that list must be at least as long as the
	 * image list.
	 */
	@Override
	public Fragment getItem(int position) {
		ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
		Bundle args = new Bundle();
		if(!this.mShowDetail) {
			args.putString("imagemurl", this.mImagensArrayList.get(position));
			args.putInt("position", position);
			args.putString("sku", mSkuString);
			args.putBoolean("allowfullscreen", mAllowFullscreen);
			args.putBoolean("isfullscreen", this.mIsFullScreen);
			args.putBoolean("showDetail", this.mShowDetail);
			args.putStringArrayList("images", this.mImagensArrayList);	
		}else {
			args.putInt("position", position);
			args.putString("imagemurl", this.mImagensArrayList.get(position));
			args.putBoolean("showDetail", this.mShowDetail);
			args.putStringArrayList("images", this.mImagensArrayList);	
			
			if(this.mProductIds != null) {
				args.putString("productId", this.mProductIds.get(position));
			}
		}
		
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		// refresh all fragments when data set changed
        int index = mImagensArrayList.indexOf(object);
        // indexOf compares the page object against the URL strings. When it is not found,
        // POSITION_NONE tells the pager to remove and recreate that page on notifyDataSetChanged.
        return (index == -1)? POSITION_NONE : index;
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// Once the current page's view exists, it is raised above its siblings in the pager's
		// drawing order.
		if (object instanceof ScreenSlidePageFragment) {
			if (((ScreenSlidePageFragment)object).getView() != null) {
				((ScreenSlidePageFragment)object).getView().bringToFront();
			}
		}
	}
	
	@Override
	public int getCount() {
		return this.mImagensArrayList.size();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ScreenSlidePageFragment fragment = (ScreenSlidePageFragment) super.instantiateItem(container, position);
	    // Stays registered until destroyItem removes it, so getRegisteredFragment returns null for
	    // positions not currently instantiated.
	    registeredFragments.put(position, fragment);
	    return fragment;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		registeredFragments.remove(position);
	    super.destroyItem(container, position, object);
	}
	
	public Fragment getRegisteredFragment(int position) {
	    return registeredFragments.get(position);
	}
}
