/*
 * Supplies a ViewPager with one page per image URL in listImages. Each page shows its image
 * through Picasso and, once a creation list has been set, the stylist and salon details at the
 * same index. instantiateItem inflates a page, adds it to the container and returns the view
 * itself as the page key. isViewFromObject compares that key by identity, and destroyItem removes
 * the view. The page count follows only listImages, so a creation list, when present, is read at
 * the same positions and must have at least as many entries.
 */
package com.norvorix.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norvorix.R;
import com.norvorix.entities.Creation;

import java.util.ArrayList;

public class SalonPagerAdapter extends PagerAdapter {

    Context ctx;
    /**
     * Image URLs, whose count sets the page count.
     */
    ArrayList<String> listImages;
    /**
     * Optional; while it is null, every page hides its info block.
     */
    ArrayList<Creation> creationArrayList;

    public SalonPagerAdapter(Context ctx, ArrayList<String> listImages) {
        this.ctx = ctx;
        this.listImages = listImages;

    }

    @Override
    public int getCount() {
        return listImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater mLayoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = mLayoutInflater.inflate(R.layout.salon_image_pager_item, container, false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
        RelativeLayout creationInfoLayout = (RelativeLayout) itemView.findViewById(R.id.creation_info_layout);
        TextView stylistName = (TextView) itemView.findViewById(R.id.stylist_name_pager);
        TextView salonName = (TextView) itemView.findViewById(R.id.salon_name_pager);

        // The same placeholder drawable is shown while the image loads and when the load fails.
        Picasso.with(ctx).load(listImages.get(position)).placeholder(R.drawable.view_placeholder).error(R.drawable.view_placeholder).into(imageView);
        container.addView(itemView);
        // The list is read when a page is built, so the setter affects only pages instantiated
        // after it is called.
        if (creationArrayList != null) {
            creationInfoLayout.setVisibility(View.VISIBLE);
            stylistName.setText(creationArrayList.get(position).getStylistName());
            // The salon line joins the business name and the address with " - " between them.
            salonName.setText(creationArrayList.get(position).getBusinessName() + " - " + creationArrayList.get(position).getBusinessAddress());
        } else {
            creationInfoLayout.setVisibility(View.GONE);
        }

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public ArrayList<Creation> getCreationArrayList() {
        return creationArrayList;
    }

    public void setCreationArrayList(ArrayList<Creation> creationArrayList) {
        this.creationArrayList = creationArrayList;
    }
}
