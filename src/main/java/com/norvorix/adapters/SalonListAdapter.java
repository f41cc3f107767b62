/*
 * Binds salons to list rows, reusing recycled row views. Each row shows the salon name, with every
 * occurrence of the search text coloured and bolded. It also loads the profile picture into the
 * row's image view, with a placeholder. The adapter reads the list it was given directly, so
 * changes to that list show once the adapter is notified.
 */
package com.norvorix.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norvorix.R;
import com.norvorix.entities.Salon;

import java.util.ArrayList;

/**
 * Lists salons by name and picture, highlighting the (lowercase) search text inside each name.
 */
public class SalonListAdapter extends BaseAdapter {

    private Context ctx;
    private ArrayList<Salon> salonList;
    /**
     * Empty by default, which turns highlighting off.
     */
    private String searchText = "";

    public SalonListAdapter(Context ctx, ArrayList<Salon> salonList) {
        this.ctx = ctx;
        this.salonList = salonList;
    }

    public SalonListAdapter(Context ctx, ArrayList<Salon> salonList, String searchText) {
        this(ctx, salonList);
        this.searchText = searchText;
    }

    @Override
    public int getCount() {
        return salonList.size();
    }

    @Override
    public Object getItem(int position) {
        return salonList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are salon ids rather than positions.
        return salonList.get(position).getSalonID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no view to recycle; every field is set below, so a
        // reused row shows nothing stale.
        if (convertView == null)
            convertView = LayoutInflater.from(ctx).inflate(R.layout.salon_list_item, parent, false);
        Salon salon = salonList.get(position);
        ((TextView) convertView.findViewById(R.id.salon_name)).setText(highlight(salon.getSalonName()));
        // Picasso refuses an empty path; null shows the placeholder
        String image = salon.getSalonProfileImage();
        Picasso.with(ctx).load(image == null || image.isEmpty() ? null : image).placeholder(R.drawable.view_placeholder)
                .error(R.drawable.view_placeholder).fit().centerCrop().into((ImageView) convertView.findViewById(R.id.salon_image));
        return convertView;
    }

    private CharSequence highlight(String name) {
        SpannableString text = new SpannableString(name);
        String lowerName = name.toLowerCase();
        int length = searchText.length();
        // Matching runs on the lowercased name, so the search text must already be lowercase. Each
        // search starts after the previous match, so matches never overlap. An empty search starts
        // at -1 and skips the loop, which would otherwise find "" at the same index forever.
        // Example: "Hair Hub" searched for "h" marks index 0, then index 5.
        for (int start = length == 0 ? -1 : lowerName.indexOf(searchText); start >= 0; start = lowerName.indexOf(searchText, start + length)) {
            // The spans use indexes from the lowercased copy on the original text, so the two
            // strings must have the same length.
            text.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.darkPink)), start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new StyleSpan(Typeface.BOLD), start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
