/*
 * Lists categories, each with a tick or a grey blank circle showing whether it is in a
 * caller-supplied selected list. Recycled rows are reused through a holder stored as the view tag.
 * The adapter only reads the selected list. Membership is tested with List.contains, so it depends
 * on Category's equals. A change to either list shows once the list view redraws its rows.
 */
package com.norvorix.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvorix.R;
import com.norvorix.entities.Category;

import java.util.ArrayList;
import java.util.List;

public class SelectCategoryAdapter extends BaseAdapter {


    private Context context;
    private List<Category> categoriesList;
    private ArrayList<Category> selectedCategoriesList;
    /**
     * Loaded once per adapter from the app assets and applied to the name text of each newly
     * inflated row.
     */
    private Typeface ralewayRegular;


    public SelectCategoryAdapter(Context c, List<Category> categoriesList, ArrayList<Category> selectedCategoriesList) {
        context = c;
        this.categoriesList = categoriesList;
        this.selectedCategoriesList = selectedCategoriesList; // just for reference. adapter will set item selected
        ralewayRegular = Typeface.createFromAsset(c.getAssets(), "fonts/RalewayRegular.ttf");

    }

    @Override
    public int getCount() {
        return categoriesList.size();
    }

    @Override
    public Object getItem(int position) {
        return categoriesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell categories apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderGroup holderGroup;
        if (convertView == null) {

            // Inflated without a parent, so the inflater does not apply layout params from the row
            // layout's root.
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.select_category_list_item, null);
            holderGroup = new ViewHolderGroup();
            holderGroup.imageViewSelected = (ImageView) convertView.findViewById(R.id.selected_ImageView);
            holderGroup.textViewCategoryName = (TextView) convertView.findViewById(R.id.search_textView);
            holderGroup.textViewCategoryName.setTypeface(ralewayRegular);
            holderGroup.isSelected = false;
            convertView.setTag(holderGroup);
        } else {
            holderGroup = (ViewHolderGroup) convertView.getTag();
        }

        // Both branches set the icon and the flag because a recycled row may still show the state
        // of the category it displayed before.
        if (selectedCategoriesList.contains(categoriesList.get(position))) {
            holderGroup.imageViewSelected.setBackgroundResource(R.drawable.tick);
            holderGroup.isSelected = true;
        } else {
            holderGroup.imageViewSelected.setBackgroundResource(R.drawable.oval_grey_blank);
            holderGroup.isSelected = false;
        }

        holderGroup.textViewCategoryName.setText(categoriesList.get(position).getName());

        return convertView;
    }


    static class ViewHolderGroup {
        ImageView imageViewSelected;
        TextView textViewCategoryName;
        /**
         * Mirrors the tick state last drawn on this row.
         */
        boolean isSelected;
    }
}
