/*
 * Shows statistic rows built from Reviews objects, with the review text as the label and the
 * rating as the value. A row is inflated only when no recycled view is available.
 */
package com.norvorix.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvorix.R;
import com.norvorix.entities.Reviews;

import java.util.ArrayList;

/**
 * Lists statistics, each row a label and its value.
 */
public class StatsAdapter extends BaseAdapter {

    private ArrayList<Reviews> stats;
    private Activity activity;

    public StatsAdapter(ArrayList<Reviews> stats, Activity activity) {
        this.stats = stats;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return stats.size();
    }

    @Override
    public Object getItem(int position) {
        return stats.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, since the rows have no ids of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(R.layout.stats_list_item, parent, false);
        ((TextView) convertView.findViewById(R.id.stat_label)).setText(stats.get(position).getReviewText());
        ((TextView) convertView.findViewById(R.id.stat_value)).setText(String.valueOf((int) stats.get(position).getRating()));
        return convertView;
    }
}
