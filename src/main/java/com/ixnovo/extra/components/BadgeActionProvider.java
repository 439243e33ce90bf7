package com.ixnovo.extra.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnovo.extra.R;

/**
 * Class to control the action bar badge button
 */
public class BadgeActionProvider extends ActionProvider {

	/**
	 * Context necessary to inflate the layout
	 */
	private Context mContext;

	/**
	 * View inflated from the badge icon layout
	 */
	private View mContentContainer;
	private View.OnClickListener mListener;

	int mOldCount = 0;
	int mIconResource;

	private ImageView mIconImageView;
	private LinearLayout mBadgeBg;
	private AppTextView mBadgeNumberTextView;

	public BadgeActionProvider(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * Icon and listener are read only here, so setIcon and setIconOnClickListener must be called
	 * before the view is created.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View onCreateActionView() {
		mContentContainer = LayoutInflater.from(mContext).inflate(R.layout.action_bar_badge_icon, null);

		mIconImageView = (ImageView) mContentContainer.findViewById(R.id.ab_icon_image_view);
		mBadgeNumberTextView = (AppTextView) mContentContainer.findViewById(R.id.ab_icon_badge_number);
		mBadgeBg = (LinearLayout) mContentContainer.findViewById(R.id.ab_icon_badge_bg);

		try {
			// setBackground exists from API 16; older versions use setBackgroundDrawable.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mIconImageView.setBackground(mContext.getResources().getDrawable(this.mIconResource));
			} else {
				mIconImageView.setBackgroundDrawable(mContext.getResources().getDrawable(this.mIconResource));
			}
		} catch (Resources.NotFoundException e) {
		}

		mContentContainer.setOnClickListener(this.mListener);
		return mContentContainer;
	}

	/**
	 * Add resource to show in the icon
	 *
	 * @param resource
	 *            Resource in drawable
	 */
	public void setIcon(int resource) {
		this.mIconResource = resource;
	}

	/**
	 * Add a listener for the onClick event for the icon
	 *
	 * @param listener
	 *            The {@link View.OnClickListener}
	 */
	public void setIconOnClickListener(View.OnClickListener listener) {
		this.mListener = listener;
	}

	/**
	 * Show the number of registers behind the button, hiding the badge when it is 0
	 *
	 * @param count
	 *            Number of registers
	 */
	public void updateBadgeCount(int count) {
		// Calls before onCreateActionView are ignored and do not update mOldCount.
		if (mBadgeNumberTextView == null || mBadgeBg == null) {
			return;
		} else {
			// Zero hides both number and background; any other value, negatives included, is
			// shown.
			if (count == 0) {
				mBadgeNumberTextView.setVisibility(View.GONE);
				mBadgeNumberTextView.setText(String.valueOf(count));
				mBadgeBg.setVisibility(View.GONE);
			} else {
				mBadgeNumberTextView.setVisibility(View.VISIBLE);
				mBadgeBg.setVisibility(View.VISIBLE);

				// Text is rewritten only when the count differs from the last call.
				if (mOldCount != count) {
					mBadgeNumberTextView.setText(String.valueOf(count));
				}
			}
		}
		mOldCount = count;
	}
}
