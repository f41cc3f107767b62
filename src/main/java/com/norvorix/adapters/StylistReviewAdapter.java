/*
 * Shows each review as a row holding the review text and a rating bar set to that review's rating.
 * Recycled rows are reused through a holder stored as the view tag.
 */
package com.norvorix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvorix.R;
import com.norvorix.entities.Reviews;

import java.util.ArrayList;

public class StylistReviewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Reviews> list;

    public StylistReviewAdapter(Activity activity, ArrayList<Reviews> list) {
        this.list = list;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are list positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {

            // Inflated without a parent, so the inflater does not apply the root layout params.
            convertView = inflater.inflate(R.layout.new_client_review_item,
                    null);
            holder = new ViewHolder();
            holder.stylistReview = (TextView) convertView
                    .findViewById(R.id.text_review);
            holder.ratingLayout = (RatingBar) convertView
                    .findViewById(R.id.stylist_rating_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.stylistReview.setText(list.get(position)
                .getReviewText());
        // The rating is cast to float for RatingBar.setRating, and the bar draws it with the star
        // settings from the row layout.
        holder.ratingLayout.setRating((float) list.get(position).getRating());
        return convertView;

    }

    private static class ViewHolder {
        public TextView stylistReview;
        public RatingBar ratingLayout;
    }

}
