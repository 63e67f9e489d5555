package com.dorridex.generali.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Shrinks and fades the pages beside the current one as the pager scrolls.
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {

    /**
     * Apply a property transformation to the given page.
     *
     * @param page     Apply the transformation to this page
     * @param position Position of page relative to the current front-and-center
     *                 position of the pager. 0 is front and center. 1 is one full
     *                 page position to the right, and -1 is one page position to the left.
     */
    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();

        // Pages more than one position away are hidden. A NaN position also lands here, because
        // the negated test catches it.
        if (position < -1 || !(position <= 1)) {
            page.setAlpha(0);
        } else {
            // The alpha runs linearly from 0.5 at scale 0.85 to 1 at scale 1. For example, scale
            // 0.925 gives alpha 0.75.
            float MIN_SCALE = 0.85f;
            float MIN_ALPHA = 0.5f;
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            // The shift pulls the scaled page back toward the centre. With a 1000x2000 page at
            // position ±0.5, horzMargin is 75 and vertMargin is 150, so the shift is 0.
            if (position < 0) {
                page.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                page.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // Scale the page down (between MIN_SCALE and 1)
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);

            // Fade the page relative to its size.
            page.setAlpha(MIN_ALPHA +
                    (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }

}
