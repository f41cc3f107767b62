/*
 * Shows one row per service in the given list, each with the service name, its duration in minutes
 * and a computed cost. getView reuses recycled rows through a holder kept in the view's tag, then
 * reads the service at that position to fill the three text views.
 */
package com.norvorix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvorix.R;
import com.norvorix.entities.Service;
import com.norvorix.utils.Data;

import java.util.ArrayList;

public class AppointmentDetailsAdapter
    extends
        BaseAdapter {

  private Context             context;

  /**
   * The constructor replaces this empty list with the caller's list itself, not a copy, so later
   * changes to that list show up on the next redraw.
   */
  private ArrayList<Service>  serviceList = new ArrayList<>();

  public AppointmentDetailsAdapter(Context context,
      ArrayList<Service> serviceList) {
    this.context = context;
    this.serviceList = serviceList;
  }

  @Override
  public int getCount() {
    return serviceList.size();
  }

  @Override
  public Object getItem(int position) {
    return serviceList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Every row reports the same id, 0.
    return 0;
  }

  @Override
  public View getView(int position,
      View convertView,
      ViewGroup parent) {

    ViewHolderGroup viewHolder = null;

    // A new row is inflated and its three text views are looked up once; a recycled row gets the
    // same holder back from its tag, which skips the lookups.
    if (convertView == null) {
      LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = layoutInflater.inflate(R.layout.appointment_details_services_list_item,
          null);

      viewHolder = new ViewHolderGroup();
      viewHolder.textViewServiceName = (TextView) convertView.findViewById(R.id.service_name);
      viewHolder.textViewServiceDuration = (TextView) convertView.findViewById(R.id.service_duration);
      viewHolder.textViewServiceCost = (TextView) convertView.findViewById(R.id.service_cost);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolderGroup) convertView.getTag();
    }

    // Cost is the price, minus a percentage discount on that price, plus the product cost. For
    // example, price 50 with discount 10 gives 5 off, and product cost 8 makes 53.
    double servicePrice = serviceList.get(position)
        .getServicePrice();
    double serviceDiscount = (servicePrice * serviceList.get(position)
        .getDiscount()) / 100;
    double totalServiceCost = serviceList.get(position)
        .getServicePrice()
        - serviceDiscount + serviceList.get(position)
        .getServiceProductCost();
    viewHolder.textViewServiceName.setText(serviceList.get(position)
        .getServiceName());
    viewHolder.textViewServiceDuration.setText(serviceList.get(position)
        .getServiceTime() + " min");

    // Appending the double to Data.currency uses Java's default number text, so 53 shows as
    // "53.0".
    viewHolder.textViewServiceCost.setText(Data.currency+totalServiceCost);
    return convertView;
  }

  private static class ViewHolderGroup {
    TextView textViewServiceName;
    TextView textViewServiceDuration;
    TextView textViewServiceCost;
  }
}
