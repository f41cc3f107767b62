/*
 * Shows each service as a name and a computed cost, reusing row views through a holder. The cost
 * is the price less a percentage discount, plus the product cost, prefixed with Data.currency.
 */
package com.norvorix.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvorix.R;
import com.norvorix.entities.Service;
import com.norvorix.utils.Data;

import java.util.List;

public class AppointmentServicesAdapter extends BaseAdapter{

    private List<Service> servicesList;
    private Context context;
    Typeface ralewayRegular;

    public AppointmentServicesAdapter(Context c, List<Service> servicesList){
        this.context=c;
        this.servicesList=servicesList;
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderList viewHolderList;
        // The font is loaded from assets on every getView call, for new and recycled rows alike.
        ralewayRegular = Typeface.createFromAsset(context.getAssets(),"fonts/RalewayRegular.ttf");
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.appointment_service_list_item, parent, false);
            viewHolderList = new ViewHolderList();

            viewHolderList.serviceName = (TextView) convertView.findViewById(R.id.service_name);
            viewHolderList.serviceCost = (TextView) convertView.findViewById(R.id.service_cost);

            convertView.setTag(viewHolderList);
        }
        else
            viewHolderList = (ViewHolderList) convertView.getTag();

        // Cost shown is the discounted service price plus the product cost
        double servicePrice = servicesList.get(position).getServicePrice();
        // The discount is a percentage of the price: a price of 200 with discount 10 takes 20 off,
        // and a product cost of 15 then gives 200 - 20 + 15 = 195.0.
        double serviceDiscountPrice = servicePrice*servicesList.get(position).getDiscount()/100;
        double productCost = servicesList.get(position).getServiceProductCost();
        servicePrice = servicePrice-serviceDiscountPrice+productCost;
        viewHolderList.serviceName.setText(servicesList.get(position).getServiceName());
        // A double joined to a string keeps its decimal part, so the example shows the currency
        // followed by "195.0".
        viewHolderList.serviceCost.setText(Data.currency+servicePrice);
        viewHolderList.serviceName.setTypeface(ralewayRegular);
        viewHolderList.serviceCost.setTypeface(ralewayRegular);

        return convertView;
    }

    /**
     * Keeps the two text views of an inflated row so recycled rows skip findViewById.
     */
    private static class ViewHolderList {
        TextView serviceName, serviceCost;
    }
}
