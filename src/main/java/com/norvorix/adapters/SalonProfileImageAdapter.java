package com.norvorix.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.norvorix.R;

import java.util.ArrayList;

/**
 * One page per salon image URL. The listener hears of each page that becomes the current one,
 * the first included.
 */
public class SalonProfileImageAdapter extends PagerAdapter {

    public interface PagerChangeListener {
        void onPagerChangeListener(int position);
    }

    private Context ctx;
    private ArrayList<String> imageUrls;
    private PagerChangeListener pagerChangeListener;
    private int currentPosition = -1;

    public SalonProfileImageAdapter(Context ctx, ArrayList<String> imageUrls) {
        this.ctx = ctx;
        this.imageUrls = imageUrls;
    }

    public void setPagerChangeListener(PagerChangeListener pagerChangeListener) {
        this.pagerChangeListener = pagerChangeListener;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(ctx);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.with(ctx).load(imageUrls.get(position)).placeholder(R.drawable.view_placeholder).error(R.drawable.view_placeholder).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (position != currentPosition && pagerChangeListener != null) {
            currentPosition = position;
            pagerChangeListener.onPagerChangeListener(position);
        }
    }
}
