package com.belvato.homecareservices.esignature.activities.phone;

import android.support.v4.view.ViewPager;
import android.widget.Gallery;

/**
 * Contract for a page indicator bound to a Gallery, with page changes forwarded to a
 * ViewPager-style listener.
 */
public interface PageIndicator {
    /**
     * Bind the indicator to a Gallery.
     */
    void setViewPager(Gallery view);
    /**
     * Bind the indicator to a Gallery, starting at the given position.
     */
    void setViewPager(Gallery view, int initialPosition);
    /**
     * Set the current page of the indicator.
     */
    void setCurrentItem(int item);
    /**
     * Set a page change listener which will receive forwarded events.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    /**
     * Notify the indicator that the data set has changed.
     */
    void notifyDataSetChanged();
}
