package com.ixnovo.extra.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Page transformer that shrinks and fades pages as they move away from the center:
 * <p/>
 * Pages scale down to MIN_SCALE of the original page size and fade towards MIN_ALPHA.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    /**
     * Scale never drops below 0.5, so at |position| ≥ 0.5 it stays 0.5. Alpha maps linearly from
     * MIN_ALPHA at MIN_SCALE to 1 at full size; scale 0.75 gives alpha 0.75.
     */
    private static float MIN_SCALE = 0.50f;
    private static float MIN_ALPHA = 0.50f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        // A new set is built and started on every call, and this runs for each visible page on
        // every scroll frame.
        AnimatorSet animatorSet = new AnimatorSet();
        Collection<Animator> animators = new ArrayList<>();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            animators.add(ObjectAnimator.ofFloat(view, "alpha", 0));
        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            // Half the space freed by shrinking on each axis. Example: a 400 px page at scale 0.75
            // leaves 50 px per side.
            float verticalMargin = pageHeight * (1 - scaleFactor) / 2;
            float horizontalMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0) {
                animators.add(ObjectAnimator.ofFloat(view, "translationX", horizontalMargin - verticalMargin / 2));
            } else {
                animators.add(ObjectAnimator.ofFloat(view, "translationX", -horizontalMargin + verticalMargin / 2));
            }

            // Scale the page down (between MIN_SCALE and 1)
            animators.add(ObjectAnimator.ofFloat(view, "scaleX", scaleFactor));
            animators.add(ObjectAnimator.ofFloat(view, "scaleY", scaleFactor));

            // Fade the page relative to its size.
            animators.add(ObjectAnimator.ofFloat(view, "alpha", MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA)));
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            animators.add(ObjectAnimator.ofFloat(view, "alpha", 0));
        }
        animatorSet.playTogether(animators);
        // A 1 ms duration applies the values almost at once, so pages track the finger without
        // lag.
        animatorSet.setDuration(1);
        animatorSet.start();
    }
}
