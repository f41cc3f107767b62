/*
 * Drives an expandable list of service categories whose children are each category's services.
 * Each child shows the name, price plus product cost and duration; a discounted service also shows
 * the struck-through full price beside the discounted price and percentage. A selected-services
 * list ticks matching services and, unless forStylist is set, copies their chosen discount onto
 * them. Ticking is skipped when salonServices is set or the host is a StylistProfileActivity.
 * Binding a child writes the discount and rounded discounted price back into its Service object.
 * The gesture callbacks do nothing.
 */
package com.norvorix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvorix.R;
import com.norvorix.activities.StylistProfileActivity;
import com.norvorix.entities.Category;
import com.norvorix.entities.Service;
import com.norvorix.utils.Data;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class SelectServiceAdapter extends BaseExpandableListAdapter implements
        GestureDetector.OnGestureListener {


    private Activity activity;
    private LayoutInflater inflater;
    private Typeface ralewayBold;
    private ArrayList<Category> categoryList = new ArrayList<>();
    /**
     * Null after the first and fourth constructors. getChildView reads it whenever salonServices
     * is false and the host is not a StylistProfileActivity, so those paths need one of the other
     * constructors.
     */
    private ArrayList<Service> selectedServicesList;
    /**
     * "#.##" keeps at most two decimals and drops trailing zeros, so 12.50 gives "12.5" and 10.0
     * gives "10". The US symbols force a period separator, so Double.valueOf can parse the result
     * back.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
    private boolean forStylist = false;
    private boolean salonServices = false;

    public SelectServiceAdapter(Activity activity, ArrayList<Category> categoryList) {
        this.activity = activity;
        this.categoryList = categoryList;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ralewayBold = Typeface.createFromAsset(activity.getAssets(), "fonts/RalewaySemiBold.ttf");

    }

    public SelectServiceAdapter(Activity activity, ArrayList<Category> categoryList, ArrayList<Service> selectedServicesList) {
        this.activity = activity;
        this.categoryList = categoryList;
        this.selectedServicesList = selectedServicesList;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ralewayBold = Typeface.createFromAsset(activity.getAssets(), "fonts/RalewaySemiBold.ttf");
    }

    public SelectServiceAdapter(Activity activity, ArrayList<Category> categoryList, ArrayList<Service> selectedServicesList, boolean forStylist) {
        this.activity = activity;
        this.categoryList = categoryList;
        this.selectedServicesList = selectedServicesList;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ralewayBold = Typeface.createFromAsset(activity.getAssets(), "fonts/RalewaySemiBold.ttf");

        this.forStylist = forStylist;
    }

    public SelectServiceAdapter(Activity activity, ArrayList<Category> categoryList, boolean salonServices) {
        this.activity = activity;
        this.categoryList = categoryList;

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ralewayBold = Typeface.createFromAsset(activity.getAssets(), "fonts/RalewaySemiBold.ttf");
        this.salonServices = salonServices;
    }

    @Override
    public int getGroupCount() {
        return categoryList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return categoryList.get(groupPosition).getServiceList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categoryList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return (categoryList.get(groupPosition)).getServiceList().get(
                childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are plain group positions.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, so the same id repeats across groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolderGroup holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_service_parent, parent, false);
            holder = new ViewHolderGroup();
            holder.categoryName = (TextView) convertView
                    .findViewById(R.id.category_name);
            holder.groupIndicator = (ImageView) convertView
                    .findViewById(R.id.parent_group_indicator);
            holder.categoryName.setTypeface(ralewayBold);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }

        // The arrow is reset on every bind because a recycled header may come from a group in the
        // other state.
        if (isExpanded) {
            holder.groupIndicator
                    .setBackgroundResource(R.drawable.up_arrow);
        } else {
            holder.groupIndicator
                    .setBackgroundResource(R.drawable.select_drop_arrow);
        }
        holder.categoryName.setText(categoryList.get(groupPosition)
                .getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        // This is the Service instance held inside categoryList, so the setDiscount and
        // setDiscountedPrice calls below change the shared list data.
        final Service childData = (Service) getChild(groupPosition, childPosition);
        ViewHolderChild holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_service_child, parent, false);

            holder = new ViewHolderChild();

            holder.serviceName = (TextView) convertView.findViewById(R.id.service_name);
            holder.serviceTotalCost = (TextView) convertView.findViewById(R.id.service_total_cost);
            holder.serviceTime = (TextView) convertView.findViewById(R.id.service_time);
            holder.serviceCostModified = (TextView) convertView.findViewById(R.id.service_total_cost_modified);
            holder.serviceDiscount = (TextView) convertView.findViewById(R.id.discount);
            holder.modifiedCostLayout = (LinearLayout) convertView.findViewById(R.id.service_detail_modified);
            holder.isSelectedButton = (ImageView) convertView.findViewById(R.id.select_service_tick);
            holder.selected = false;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderChild) convertView.getTag();
        }
        // Clears any tick left over from this row's previous service before the membership check
        // decides again.
        holder.isSelectedButton.setBackgroundResource(0);


        if (!salonServices && !(activity instanceof StylistProfileActivity)) {
            for (int m = 0; m < selectedServicesList.size(); m++) {
                // Matches by service id rather than by object identity, so a separate copy in the
                // selected list still ticks the row. The loop stops at the first match.
                if (selectedServicesList.get(m).getServiceID() == childData.getServiceID()) {
                    holder.isSelectedButton.setBackgroundResource(R.drawable.tick);

                    // keep the discount already chosen for this service
                    if (!forStylist)
                        childData.setDiscount(selectedServicesList.get(m).getDiscount());

                    break;
                }
            }
        }


        holder.serviceName.setText(childData.getServiceName());

        // The full price includes product cost: a price of 50 plus a product cost of 10 shows 60.
        double totalCost = childData.getServicePrice() + childData.getServiceProductCost();

        holder.serviceTotalCost.setText(Data.currency + decimalFormat.format(totalCost));
        holder.serviceTime.setText(" for " + childData.getServiceTime() + " min");

        if (childData.getDiscount() > 0) {
            holder.serviceTotalCost.setPaintFlags(holder.serviceTotalCost.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.modifiedCostLayout.setVisibility(View.VISIBLE);
            // Only the service price is discounted, and product cost is added back in full. Price
            // 50, discount 20 and product cost 10 give 50 - 10 + 10 = 50, shown beside the
            // struck-through 60.
            totalCost = childData.getServicePrice() - (childData.getServicePrice() * childData.getDiscount()) / 100 + childData.getServiceProductCost();
            // Stores the discounted service price without product cost, rounded through the
            // two-decimal format; in the example this is 40.0.
            childData.setDiscountedPrice(Double.valueOf(decimalFormat.format(totalCost - childData.getServiceProductCost())));

            holder.serviceCostModified.setText(Data.currency + decimalFormat.format(totalCost));
            holder.serviceDiscount.setText(" at " + childData.getDiscount() + "%");
        } else {
            // Without a discount, the stored discounted price is the service price alone, rounded
            // the same way, so it never includes product cost.
            childData.setDiscountedPrice(Double.valueOf(decimalFormat.format(childData.getServicePrice())));

            // Removes any strike-through a recycled row carries from a discounted service, leaving
            // the other paint flags untouched.
            if ((holder.serviceTotalCost.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0) {
                holder.serviceTotalCost.setPaintFlags(holder.serviceTotalCost.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            holder.modifiedCostLayout.setVisibility(View.GONE);
        }


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * None of the gesture callbacks consume an event: each returns false or does nothing.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {


    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }


    private static class ViewHolderGroup {
        TextView categoryName;
        ImageView groupIndicator;
    }

    private static class ViewHolderChild {
        TextView serviceName, serviceTotalCost, serviceTime, serviceCostModified, serviceDiscount;

        ImageView isSelectedButton;

        Boolean selected;
        LinearLayout modifiedCostLayout;
    }
}
