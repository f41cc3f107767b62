/*
 * Builds a two-level expandable list of appointments. Each group row shows the customer's name,
 * photo, time range and total cost. Each group has one child panel, which holds a nested ListView
 * of that appointment's services and the more, edit and checkout actions. More and edit start an
 * activity with the appointment id as the "appointment_id" extra. Checkout passes the id and total
 * to the listener given to setCheckoutClickListener. The adapter works on the caller's appointment
 * list directly, and clearData empties that list.
 */
package com.norvorix.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norvorix.R;
import com.norvorix.activities.AddAppointmentActivity;
import com.norvorix.activities.AppointmentDetailsActivity;
import com.norvorix.entities.AppointmentParent;
import com.norvorix.entities.Service;
import com.norvorix.utils.CircleTransform;
import com.norvorix.utils.CommonUtils;
import com.norvorix.utils.Data;

import java.util.ArrayList;
import java.util.List;

public class AppointmentExpandableListAdapter
    extends
        BaseExpandableListAdapter {

  /**
   * This is the caller's list, not a copy, so clearData empties it for the caller too.
   */
  private List<AppointmentParent>                               appointments;

  /**
   * Set only through setCheckoutClickListener, and read when checkout is tapped.
   */
  private CheckoutClickListener                                 checkoutClickListener;
  private Context                                               context;

  /**
   * Replaced on every getChildView call, so it always refers to the adapter of the child panel
   * bound most recently.
   */
  private AppointmentServicesAdapter                            appointmentServicesAdapter;

  /**
   * Loaded from assets again in every getGroupView and getChildView call, and shared by both kinds
   * of row.
   */
  Typeface                                                      ralewayRegular, ralewayBold;
  /**
   * Holds the service copy made for the child panel bound last, which is the list clearData
   * clears.
   */
  private ArrayList<Service>                                    servicesList = new ArrayList<>();

  public AppointmentExpandableListAdapter(Context context,
      List<AppointmentParent> list) {
    this.context = context;
    this.appointments = list;
  }

  @Override
  public int getGroupCount() {
    return appointments.size();
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    // Every group has exactly one child, the panel from getChildView, however many services the
    // appointment has. That panel lists the services in its own nested list.
    return 1;
  }

  @Override
  public Object getGroup(int groupPosition) {
    return appointments.get(groupPosition);
  }

  @Override
  public Object getChild(int groupPosition,
      int childPosition) {
    // The list asks for child positions below getChildrenCount, so childPosition is 0 here and
    // this returns the appointment's first service.
    return appointments.get(groupPosition)
        .getServicesList()
        .get(childPosition);
  }

  @Override
  public long getGroupId(int groupPosition) {
    // Group ids are the group positions, and child ids are the child positions, which with one
    // child per group are always 0.
    return groupPosition;
  }

  @Override
  public long getChildId(int groupPosition,
      int childPosition) {
    return childPosition;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public View getGroupView(final int groupPosition,
      boolean isExpanded,
      View convertView,
      ViewGroup parent) {

    ralewayRegular = Typeface.createFromAsset(context.getAssets(),
        "fonts/RalewayRegular.ttf");
    ralewayBold = Typeface.createFromAsset(context.getAssets(),
        "fonts/RalewaySemiBold.ttf");
    ViewHolderParent mHolder;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    if (convertView == null) {
      // Inflating against the parent without attaching keeps the root's layout params; the
      // expandable list adds the returned view itself.
      convertView = inflater.inflate(R.layout.appointment_parent,
          parent, false);
      mHolder = new ViewHolderParent();
      mHolder.customerName = (TextView) convertView.findViewById(R.id.customer_name);
      mHolder.customerImage = (ImageView) convertView.findViewById(R.id.profile_pic);
      mHolder.appointmentTime = (TextView) convertView.findViewById(R.id.appointment_time);
      mHolder.serviceCost = (TextView) convertView.findViewById(R.id.service_cost);
      mHolder.totalLabel = (TextView) convertView.findViewById(R.id.total_label);
      mHolder.groupIndicator = (ImageView) convertView.findViewById(R.id.expand_btn);
      mHolder.totalLayout = (LinearLayout) convertView.findViewById(R.id.total_layout);
      convertView.setTag(mHolder);
    } else {
      mHolder = (ViewHolderParent) convertView.getTag();
    }

    mHolder.customerName.setText(appointments.get(groupPosition)
        .getCustomer()
        .getCustomerName());
    // Shows the same total as the child panel's cost field.
    mHolder.serviceCost.setText(Data.currency
        + (appointments.get(groupPosition)
            .getTotalCost()));
    mHolder.appointmentTime.setText(appointments.get(groupPosition)
        .getAppointmentStartTime() + " - "
        + appointments.get(groupPosition)
            .getAppointmentEndTime());

    // Loads the customer's logo into the round image through CircleTransform. The placeholder
    // shows until the load finishes, skipMemoryCache bypasses Picasso's memory cache, and fit
    // scales the image to the view's size.
    Picasso.with(context)
        .load(appointments.get(groupPosition)
            .getCustomer()
            .getCustomerLogo())
        .transform(new CircleTransform())
        .placeholder(R.drawable.person_placeholder)
        .skipMemoryCache()
        .fit()
        .into(mHolder.customerImage);

    mHolder.customerName.setTypeface(ralewayRegular);
    mHolder.serviceCost.setTypeface(ralewayBold);
    mHolder.appointmentTime.setTypeface(ralewayRegular);
    mHolder.totalLabel.setTypeface(ralewayBold);

    // An expanded group hides its own total row because the child panel below it shows the same
    // total; the arrow flips to match.
    if (isExpanded) {
      mHolder.totalLayout.setVisibility(View.GONE);
      mHolder.groupIndicator.setImageResource(R.drawable.up_arrow);
    } else {
      mHolder.totalLayout.setVisibility(View.VISIBLE);
      mHolder.groupIndicator.setImageResource(R.drawable.down_arrow);
    }

    return convertView;

  }

  @Override
  public View getChildView(final int groupPosition,
      final int childPosition,
      boolean isLastChild,
      View convertView,
      ViewGroup parent) {

    ralewayRegular = Typeface.createFromAsset(context.getAssets(),
        "fonts/RalewayRegular.ttf");
    ralewayBold = Typeface.createFromAsset(context.getAssets(), "fonts/RalewaySemiBold.ttf");
    ViewHolderChild mHolder;

    if (convertView == null) {
      LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = infalInflater.inflate(R.layout.appointment_child,
          parent, false);
      mHolder = new ViewHolderChild();
      mHolder.totalCost = (TextView) convertView.findViewById(R.id.service_cost);
      mHolder.totalLabel = (TextView) convertView.findViewById(R.id.total_label);
      mHolder.edit = (TextView) convertView.findViewById(R.id.edit);
      mHolder.checkout = (TextView) convertView.findViewById(R.id.checkout);
      mHolder.serviceList = (ListView) convertView.findViewById(R.id.service_list);
      mHolder.editLayout = (LinearLayout) convertView.findViewById(R.id.edit_layout);
      mHolder.checkoutLayout = (LinearLayout) convertView.findViewById(R.id.checkout_layout);
      mHolder.moreLayout = (LinearLayout) convertView.findViewById(R.id.more_layout);
      convertView.setTag(mHolder);
    } else {
      mHolder = (ViewHolderChild) convertView.getTag();
    }

    // The child list gets a shallow copy. clearData() clears servicesList, and without the copy
    // that would also empty the appointment's own service list. The Service objects themselves are
    // still shared.
    servicesList = (ArrayList<Service>) this.appointments.get(groupPosition)
        .getServicesList()
        .clone();

    // A new nested adapter is made on every bind. setAdapter must come before the height call,
    // because setListViewHeightBasedOnChildren reads the adapter back from the ListView.
    appointmentServicesAdapter = new AppointmentServicesAdapter(context,
        servicesList);
    mHolder.serviceList.setAdapter(appointmentServicesAdapter);
    setListViewHeightBasedOnChildren(mHolder.serviceList);

    mHolder.totalCost.setText(Data.currency
        + (appointments.get(groupPosition)
            .getTotalCost()));

    mHolder.totalCost.setTypeface(ralewayBold);
    mHolder.totalLabel.setTypeface(ralewayBold);
    mHolder.edit.setTypeface(ralewayBold);
    mHolder.checkout.setTypeface(ralewayBold);

    // The listeners are set again on every bind, so a recycled panel acts on the groupPosition
    // captured for its current group, not the one it last showed.
    mHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(context, AppointmentDetailsActivity.class);
        intent.putExtra("appointment_id", ((AppointmentParent) getGroup(groupPosition))
            .getAppointmentID());
        context.startActivity(intent);
      }
    });

    mHolder.editLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(context, AddAppointmentActivity.class);
        intent.putExtra("appointment_id", ((AppointmentParent) getGroup(groupPosition))
            .getAppointmentID());
        context.startActivity(intent);
      }
    });

    mHolder.checkoutLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AppointmentParent appointmentParent = (AppointmentParent) getGroup(groupPosition);

        // Checkout is refused only when the start time is later than now; a start time equal to or
        // before now goes to the listener.
        if (appointmentParent.getDateStart()
            .getTime() > System.currentTimeMillis()) {
          CommonUtils.alertDialog(context,
              "You can not checkout for future appointment.");
        } else {
          // The listener is called directly, so setCheckoutClickListener must have been called
          // before any current or past appointment is checked out.
          checkoutClickListener.checkoutClicked(appointmentParent.getAppointmentID(),
              appointments.get(groupPosition)
                  .getTotalCost());
        }
      }
    });

    return convertView;
  }

  @Override
  public boolean isChildSelectable(int groupPosition,
      int childPosition) {
    // Child panels report themselves as selectable, so the list lets the user select them.
    return true;
  }

  // Sets the list height so that all of its rows are shown.
  public void setListViewHeightBasedOnChildren(ListView listView) {
    // Without an adapter there are no rows to size, and the height is left as it is.
    ListAdapter adapter = listView.getAdapter();
    if (adapter == null) {
      return;
    }

    ViewGroup.LayoutParams params = listView.getLayoutParams();
    // Each row is taken to be the fixed dimension's height rather than measured. With a 48 px row
    // and 3 services this gives 144, and two dividers of 2 px between the rows make 148 in total.
    int height = context.getResources()
        .getDimensionPixelSize(R.dimen.service_details_list_item)
        * adapter.getCount();

    int totalHeight = height + (listView.getDividerHeight() * (adapter.getCount() - 1));
    params.height = totalHeight;
    listView.setLayoutParams(params);
    // Asks for a new layout pass so that the new height takes effect.
    listView.requestLayout();
  }

  /**
   * Empties the caller's appointment list and the last service copy, then notifies the list so it
   * redraws with no groups.
   */
  public void clearData() {
    appointments.clear();
    servicesList.clear();
    notifyDataSetChanged();
  }

  private static class ViewHolderChild {
    TextView   totalLabel, totalCost, edit, checkout;
    ListView   serviceList;
    LinearLayout   editLayout, checkoutLayout, moreLayout;
  }

  private static class ViewHolderParent {
    TextView  customerName, totalLabel, serviceCost, appointmentTime;
    LinearLayout  totalLayout;
    ImageView customerImage, groupIndicator;
  }

  public void setCheckoutClickListener(CheckoutClickListener checkoutClickListener) {
    this.checkoutClickListener = checkoutClickListener;
  }

  /**
   * Gets the appointment's id and its total cost when a current or past appointment is checked
   * out.
   */
  public interface CheckoutClickListener {
    public void checkoutClicked(int appointmentID,
        double totalCost);
  }
}
