/*
 * Binds a list of AppointmentParent records to list rows, each row showing the appointment date,
 * its time range, the total cost and a service count. The list given to the constructor is kept by
 * reference and read on each getCount, getItem and getView call. getView inflates a row only when
 * no recycled view is supplied, and caches that row's four TextViews in a tag holder so later
 * reuse skips the view lookups.
 */
package com.norvorix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvorix.R;
import com.norvorix.entities.AppointmentParent;
import com.norvorix.utils.Data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class UpcomingPastAppointmentAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<AppointmentParent> appointmentList = new ArrayList<>();

    /*********** ViewHolderGroup Class to hold reference ***********/
    private static class ViewHolderGroup {
        /**
         * Filled once per inflated row and then reused with that row's view.
         */
        TextView textViewAppointmentDate, textViewAppointmentTime, textViewServiceCount, textViewTotalCost;
    }

    public UpcomingPastAppointmentAdapter(Context context, ArrayList<AppointmentParent> appointmentList) {
        this.context = context;
        this.appointmentList = appointmentList;
    }

    @Override
    public int getCount() {
        return appointmentList.size();
    }

    @Override
    public Object getItem(int position) {
        return appointmentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id of 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderGroup holder;

        // A null convertView means there is no recycled row, so a new one is inflated and its
        // TextViews are looked up once.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.customer_details_appointment_list_item, null);

            holder = new ViewHolderGroup();

            holder.textViewAppointmentDate = (TextView) convertView.findViewById(R.id.appointment_date);
            holder.textViewAppointmentTime = (TextView) convertView.findViewById(R.id.appointment_time);
            holder.textViewServiceCount = (TextView) convertView.findViewById(R.id.services_count);
            holder.textViewTotalCost = (TextView) convertView.findViewById(R.id.appointment_cost);

            // Storing the holder in the tag lets the else branch reuse the cached TextViews when
            // this view is recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }

        // Formats the date as an abbreviated month name, an unpadded day and a four-digit year.
        SimpleDateFormat monthDateFormat = new SimpleDateFormat("MMM d, yyyy");
        holder.textViewAppointmentDate.setText(monthDateFormat.format(appointmentList.get(position).getAppointmentDate().getTime()));
        // The start and end times are joined with a hyphen and no spaces.
        holder.textViewAppointmentTime.setText(appointmentList.get(position).getAppointmentStartTime() + "-" + appointmentList.get(position).getAppointmentEndTime());
        // The currency text is put directly before the cost, with no separator.
        holder.textViewTotalCost.setText(Data.currency + appointmentList.get(position).getTotalCost());

        /*********** Show Services Count in singular or plural form ***********/
        int count = appointmentList.get(position).getServicesCount();
        // A count of 1 shows "1 Service", while 0 or 2 show "0 Services" or "2 Services".
        if (count == 1)
            holder.textViewServiceCount.setText(String.valueOf(count) + " Service");
        else
            holder.textViewServiceCount.setText(String.valueOf(count) + " Services");

        return convertView;
    }
}
