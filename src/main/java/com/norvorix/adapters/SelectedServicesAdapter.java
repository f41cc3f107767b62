/*
 * Lists the services picked for an appointment, each with its discount percentage and a cancel
 * control. Tapping cancel removes that service from the caller's list in place and redraws the
 * rows. It then notifies the registered listener and resizes the parent list view to fit the
 * remaining rows.
 */
package com.norvorix.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvorix.R;
import com.norvorix.entities.Service;
import com.norvorix.utils.CommonUtils;

import java.util.ArrayList;

public class SelectedServicesAdapter extends BaseAdapter {


    ArrayList<Service> servicesList;
    Activity activity;
    /**
     * Must be set before any cancel tap, because the click handler calls it without a null check.
     */
    UpdateServiceListListener updateServiceListListener;

    public SelectedServicesAdapter(Activity activity, ArrayList<Service> servicesList) {
        this.activity = activity;
        this.servicesList = servicesList;

    }

    public UpdateServiceListListener getUpdateServiceListListener() {
        return updateServiceListListener;
    }

    public void setUpdateServiceListListener(UpdateServiceListListener updateServiceListListener) {
        this.updateServiceListListener = updateServiceListListener;
    }

    public interface UpdateServiceListListener {
        void updateServiceList();
    }

    @Override
    public int getCount() {
        return servicesList.size();
    }

    @Override
    public Object getItem(int position) {
        return servicesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.add_appointment_services_list_item, null);

            viewHolder = new ViewHolder();
            viewHolder.cancel = (RelativeLayout) convertView.findViewById(R.id.cancel_service);
            viewHolder.serviceName = (TextView) convertView.findViewById(R.id.service_name);
            viewHolder.serviceDiscount = (TextView) convertView.findViewById(R.id.service_discount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.serviceName.setText(servicesList.get(position).getServiceName());
        // Shows the raw discount value followed by " %", so 15 becomes "15 %".
        viewHolder.serviceDiscount.setText(servicesList.get(position).getDiscount() + " %");
        // A new listener is attached on each bind, so a recycled row's cancel button removes the
        // position that row currently shows.
        viewHolder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes the list the caller passed in, shifting later services down one index.
                // notifyDataSetChanged then rebinds the rows so their captured positions match
                // again.
                servicesList.remove(position);
                notifyDataSetChanged();
                updateServiceListListener.updateServiceList();
                // The parent must be a ListView. After the removal, CommonUtils sizes it again
                // from its remaining children.
                CommonUtils.setListViewHeightBasedOnChildren(activity, ((ListView) parent), R.dimen.services_list_height);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView serviceName, serviceDiscount;

        RelativeLayout cancel;
    }
}
