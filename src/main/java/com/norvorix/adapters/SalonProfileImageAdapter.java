/*
 * Reports page changes of the image pager to a listener. It hooks setPrimaryItem, which the pager
 * calls repeatedly, and remembers the last reported position so that each change is reported once.
 */
package com.norvorix.adapters;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * SalonPagerAdapter's image pages, whose listener hears of each page that becomes the current one,
 * the first included.
 */
public class SalonProfileImageAdapter extends SalonPagerAdapter {

    public interface PagerChangeListener {
        void onPagerChangeListener(int position);
    }

    private PagerChangeListener pagerChangeListener;
    /**
     * Starts at -1 so that the first page, position 0, is reported too.
     */
    private int currentPosition = -1;

    public SalonProfileImageAdapter(Context ctx, ArrayList<String> imageUrls) {
        super(ctx, imageUrls);
    }

    public void setPagerChangeListener(PagerChangeListener pagerChangeListener) {
        this.pagerChangeListener = pagerChangeListener;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // While no listener is set, the position is not recorded, so the page showing when a
        // listener is set gets reported on the next call.
        if (position != currentPosition && pagerChangeListener != null) {
            currentPosition = position;
            pagerChangeListener.onPagerChangeListener(position);
        }
    }
}
