/*
 * Shows customers as rows with a round logo, a name and a phone number, marking each match of the
 * current search text in bold dark pink. highlight searches an accent-stripped, lower-cased copy
 * of each string and applies the spans at the same offsets in the original string. The next-screen
 * arrow is made visible only when fragmentClick is true. Each getView call inflates a fresh row
 * and stores its views in the adapter's fields, overwriting those of the previous row.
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
import com.norvorix.entities.Customer;
import com.norvorix.utils.CircleTransform;

import java.text.Normalizer;
import java.util.ArrayList;

public class SelectCustomerAdapter extends BaseAdapter {
    /**
     * Public, and read by getCount, getItem and getView on each call.
     */
    public ArrayList<Customer> customerList;
    Context ctx;
    ImageView imageViewCustomerLogo;
    TextView textViewCustomerName;
    TextView textViewCustomerPhone;
    ImageView imageViewNextScreen;
    /**
     * Empty means no highlighting; the four-argument constructor sets it when rendering a filtered
     * list.
     */
    String searchText = "";
    Typeface ralewayRegular;
    private Boolean fragmentClick = false;

    public SelectCustomerAdapter(Context ctx, ArrayList<Customer> customerList, Boolean fragmentClick) {
        this.customerList = customerList;
        this.ctx = ctx;
        this.searchText = "";
        this.fragmentClick = fragmentClick;
        ralewayRegular = Typeface.createFromAsset(ctx.getAssets(), "fonts/RalewayRegular.ttf");

    }

    public SelectCustomerAdapter(Context ctx, ArrayList<Customer> customerList, String searchText, Boolean fragmentClick) {
        this.customerList = customerList;
        this.ctx = ctx;
        this.searchText = searchText;
        this.fragmentClick = fragmentClick;
        ralewayRegular = Typeface.createFromAsset(ctx.getAssets(), "fonts/RalewayRegular.ttf");
    }

    @Override
    public int getCount() {
        return customerList.size();
    }

    @Override
    public Object getItem(int position) {
        return customerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.select_customer_list_item, null);

        imageViewCustomerLogo = (ImageView) convertView.findViewById(R.id.customer_logo);
        textViewCustomerName = (TextView) convertView.findViewById(R.id.customer_name_textView);
        textViewCustomerPhone = (TextView) convertView.findViewById(R.id.customer_phone_textView);
        imageViewNextScreen = (ImageView) convertView.findViewById(R.id.next_screen_arrow);


        // fit scales the image to the view's size, CircleTransform crops it round, and
        // skipMemoryCache makes Picasso skip its memory cache lookup for this request.
        Picasso.with(ctx).load(customerList.get(position).getCustomerLogo()).fit().transform(new CircleTransform()).placeholder(R.drawable.person_placeholder).error(R.drawable.person_placeholder).skipMemoryCache().into(imageViewCustomerLogo);
        // The phone is shown and searched as prefix, hyphen, number, so a search can match across
        // the hyphen.
        textViewCustomerPhone.setText(highlight(searchText, customerList.get(position).getCustomerPhonePrefix() + "-" + customerList.get(position).getCustomerPhone()));
        textViewCustomerName.setText(highlight(searchText, customerList.get(position).getCustomerName()));
        textViewCustomerName.setTypeface(ralewayRegular);
        textViewCustomerPhone.setTypeface(ralewayRegular);

        // The row is always freshly inflated, so when the flag is false the arrow keeps the
        // visibility set in the layout.
        if (fragmentClick)
            imageViewNextScreen.setVisibility(View.VISIBLE);

        return convertView;
    }


    /**
     * Returns originalText unchanged when search is empty or not found in it. search must be
     * non-null and is used exactly as passed. Example: search "an" in "Anna Ban" normalizes the
     * text to "anna ban", which gives the span 0-2. Searching again from 2 gives the span 6-8,
     * after which indexOf returns -1.
     */
    public CharSequence highlight(String search, String originalText) {
        // ignore case and accents
        // the same thing should have been done for the search text

        CharSequence highlighted = originalText;
        if (!search.equals("")) {
            String normalizedText = Normalizer.normalize(originalText, Normalizer.Form.NFD)
                    .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();

            int start = normalizedText.indexOf(search);

            if (start < 0) {
                // not found, nothing to do
            } else {
                // highlight each appearance in the original text
                // while searching in normalized text
                Spannable highlightedText = new SpannableString(originalText);
                while (start >= 0) {
                    // The clamps keep each span inside the original string when the normalized
                    // copy's length differs from it.
                    int spanStart = Math.min(start, originalText.length());
                    int spanEnd = Math.min(start + search.length(), originalText.length());


                    highlightedText.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.darkPink)), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    highlightedText.setSpan(new StyleSpan(Typeface.BOLD), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Resuming at spanEnd means matches never overlap: searching "aa" in "aaa"
                    // marks only 0-2.
                    start = normalizedText.indexOf(search, spanEnd);
                }
                highlighted = highlightedText;
            }
        }
        return highlighted;
    }

}
