/*
 * Header view showing a title and an image loaded from a URL. Both child views are looked up by id
 * on each call, so the inflated layout must contain info_header_img and info_header_title.
 */
package com.ixnovo.extra.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnovo.extra.R;

public class InfoHeaderView extends RelativeLayout {
    public InfoHeaderView(Context context) {
        super(context);
    }

    public InfoHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfoHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageUrl(String url){
        ImageView imgView = (ImageView) findViewById(R.id.info_header_img);
        DisplayImageOptions options = null;

        ImageLoader imageLoader = ImageLoader.getInstance();
        // Null options make Universal Image Loader fall back to its configured default display
        // options.
        imageLoader.displayImage(url, imgView, options);
    }

    public void setTitle(String title){
        TextView titleView = (TextView) findViewById(R.id.info_header_title);
        titleView.setText(title);
    }
}
