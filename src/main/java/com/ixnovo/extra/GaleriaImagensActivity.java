package com.ixnovo.extra;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.ixnovo.extra.components.ScreenSlidePagerAdapter;
import com.ixnovo.extra.utils.ZoomOutPageTransformer;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

/**
 * Full-screen image gallery. It needs a "imageurls" string array extra and takes an optional
 * "position".
 */
public class GaleriaImagensActivity extends ActionBarActivity {

	/**
	 * The pager widget showing the full-size images.
	 */
	private ViewPager mPagerFullSize;

	private PagerAdapter mPagerAdapterFullSize;

	PageIndicator mIndicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_galeria_imagens);
		// Set up the action bar
        setAndConfigureActionBar();
        
        // Missing extras or a missing "imageurls" key throws a NullPointerException here.
        String[] imagesUrlString = getIntent().getExtras().getStringArray("imageurls");
        ArrayList<String> imagesurl = new ArrayList<String>();
        
        for (int i=0; i < imagesUrlString.length; i++) {
        	imagesurl.add(imagesUrlString[i]);
        }
		
		// Instantiate a ViewPager that will load resources for fullsize image cycle.
        mPagerFullSize = (ViewPager) findViewById(R.id.view_pager_full_size);
        mPagerFullSize.setPageTransformer(true, new ZoomOutPageTransformer());
        // ViewPager raises any value below 1 to its default of 1.
        mPagerFullSize.setOffscreenPageLimit(0);
        mPagerAdapterFullSize = new ScreenSlidePagerAdapter(getSupportFragmentManager(), imagesurl, true, null);
        mPagerFullSize.setAdapter(mPagerAdapterFullSize);
        
        // Select the item and show it.
        int position = getIntent().getIntExtra("position", 0);
        // Defaults to the first image when "position" is absent.
        mPagerFullSize.setCurrentItem(position);
        
        //Bind the page indicator to the pager
        mIndicator = (CirclePageIndicator)findViewById(R.id.page_indicator);
        mIndicator.setViewPager(mPagerFullSize);
	}
	
	/**
     * Set up the icons and/or text of the actionbar
     */
    private void setAndConfigureActionBar(){
    	
    	ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		actionBar.setDisplayShowTitleEnabled(true);

		actionBar.setTitle(getResources().getString(R.string.action_bar_gallery));
		actionBar.setSubtitle(null);
		
		// The bar starts hidden. toggleActionBarVisibility is what shows it again.
		actionBar.hide();
    }
    
	
	/**
	 * Executed when a menu entry is chosen
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Respond to a press of the up navigation affordance
		case android.R.id.home:
			// Up closes this screen rather than opening a parent activity.
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
    
	/**
	 * Flips the action bar between shown and hidden on each call.
	 */
	public void toggleActionBarVisibility(){
		if (getSupportActionBar().isShowing()){
			getSupportActionBar().hide();
		}
		else {
			getSupportActionBar().show();
		}
	}
}
