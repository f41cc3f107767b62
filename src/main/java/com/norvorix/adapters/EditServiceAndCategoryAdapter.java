/*
 * Shows business categories as groups and their services as children in an expandable list, so
 * categories and services can be renamed, deleted and ticked for selection. Each group row wires
 * an edit dialog, a delete confirmation and a tick box that selects or clears every service in
 * that category; each child row shows prices, opens AddServiceActivity for editing, deletes a
 * service and toggles its own tick. Every edit or delete posts form parameters with the stored
 * access token and changes the local list only when the JSON reply carries status 200, then
 * redraws. The category list and the set of selected service IDs are held by reference, so the
 * caller sees every change made here.
 */
package com.norvorix.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvorix.R;
import com.norvorix.activities.AddServiceActivity;
import com.norvorix.constants.Appconstants;
import com.norvorix.entities.Category;
import com.norvorix.entities.Service;
import com.norvorix.utils.CommonUtils;
import com.norvorix.utils.Data;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backs an ExpandableListView in which each group is a Category and each child is one Service from
 * that category's service list.
 */
public class EditServiceAndCategoryAdapter extends BaseExpandableListAdapter {

    /**
     * Same list object the caller passed in; successful renames and deletes change it in place, so
     * the caller's copy changes too.
     */
    private ArrayList<Category> categoryList = new ArrayList<>();
    private Activity activity;
    private LayoutInflater inflater;
    private Typeface ralewayRegular, ralewayBold;
    /**
     * Service IDs that are currently ticked; group and child tick boxes add and remove IDs here
     * directly, and every row reads it when drawn.
     */
    private Set<Integer> selectedServiceIds = new HashSet<>();
    /**
     * Shared by every edit dialog: initDialog points these at the newest dialog's views, and the
     * Done listener reads name when it is clicked.
     */
    private EditText name;
    private Button done, cancel;
    /**
     * Prints up to two decimals and drops trailing zeros, so 110.0 shows as "110" and 12.5 as
     * "12.5".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");




    /**
     * Keeps references to the list and the selection set rather than copying them, and loads both
     * fonts from assets once for all rows.
     */
    public EditServiceAndCategoryAdapter(Activity act, ArrayList<Category> categoryList,Set<Integer> selectedServiceIds) {
        this.activity = act;
        this.categoryList = categoryList;
        this.inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.ralewayRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/RalewayRegular.ttf");
        this.ralewayBold = Typeface.createFromAsset(activity.getAssets(), "fonts/RalewaySemiBold.ttf");
        this.selectedServiceIds = selectedServiceIds;

    }

    /**
     * Returns the live set the tick boxes change, not a snapshot.
     */
    public Set<Integer> getSelectedServiceIds() {
        return selectedServiceIds;
    }

    /**
     * Swaps in a new set; rows show it only when they are drawn again, since getGroupView and
     * getChildView read this field each time.
     */
    public void setSelectedServiceIds(Set<Integer> selectedServiceIds) {
        this.selectedServiceIds = selectedServiceIds;
    }

    @Override
    public int getGroupCount() {
        return categoryList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reads the service list of the category at that position, so each category must have a
        // non-null service list.
        return categoryList.get(groupPosition).getServiceList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categoryList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return categoryList.get(groupPosition).getServiceList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Uses the category's own ID as the group ID, matching hasStableIds returning true.
        return categoryList.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child IDs come from the service ID, so two children with the same service ID get the
        // same ID.
        return categoryList.get(groupPosition).getServiceList().get(childPosition).getServiceID();
    }

    @Override
    public boolean hasStableIds() {
        // Declares that the IDs from getGroupId and getChildId stay with the same item when the
        // list changes.
        return true;
    }




    /**
     * Caches a group row's views in the row's tag so recycled rows skip findViewById.
     */
    private static class ViewHolderGroup {
        TextView categoryName;
        ImageView groupIndicator,edit,delete,categoryCheckbox;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final ViewHolderGroup holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_service_parent, null);
            holder = new ViewHolderGroup();
            holder.categoryName = (TextView) convertView.findViewById(R.id.category_name);
            holder.groupIndicator = (ImageView)convertView.findViewById(R.id.parent_group_indicator);
            holder.edit = (ImageView)convertView.findViewById(R.id.parent_edit_category);
            holder.delete = (ImageView)convertView.findViewById(R.id.parent_delete_category);
            holder.categoryCheckbox = (ImageView)convertView.findViewById(R.id.category_checkbox);
            // Edit, delete and the category tick box are made visible only here, when a row is
            // inflated while Data.userType equals Appconstants.MANAGER; a recycled row keeps the
            // visibility it was given when it was inflated.
            if(Data.userType == Appconstants.MANAGER)
            {
                holder.edit.setVisibility(View.VISIBLE);
                holder.delete.setVisibility(View.VISIBLE);
                holder.categoryCheckbox.setVisibility(View.VISIBLE);
            }


            holder.categoryName.setTypeface(ralewayBold);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }

        // Listeners are set again on every bind, so a recycled row acts on the category it shows
        // now, not on the one it was first built for.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initDialog must run before name, done and cancel are used, because it is what
                // points those fields at this dialog's views.
                final Dialog edit = initDialog();
                edit.setTitle("Edit Category");
                name.setText(holder.categoryName.getText().toString());

                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A blank or whitespace-only name keeps the dialog open with an error on
                        // the field; no request is sent.
                        if(name.getText().toString().trim().equals(""))
                        {
                            name.setError("Please Enter Category Name");
                        }
                        else
                        {
                            // The dialog closes before the request, but name still refers to its
                            // EditText, so editCategoryCall can read the typed text.
                            edit.dismiss();
                            editCategoryCall();
                        }
                    }

                    private void editCategoryCall() {
                        // Sends the token from shared preferences, the category ID at
                        // groupPosition and the trimmed new name.
                        RequestParams params = new RequestParams();
                        params.put("access_token", CommonUtils.getSharedPreferencesString(activity,"access_token"));
                        params.put("business_category_id",categoryList.get(groupPosition).getId());
                        params.put("category_name",name.getText().toString().trim());

                        AsyncHttpClient client = new AsyncHttpClient();

                        // The loading box opens before the connectivity check, so each branch
                        // below closes it: the offline branch here and the response handlers after
                        // the post.
                        CommonUtils.loadingBox(activity,"Saving Changes..",false);
                        if(!CommonUtils.internetCheck(activity)) {
                            CommonUtils.loadingBoxStop(activity);
                            CommonUtils.alertDialog(activity, "Please Check Your Internet Connection");
                        }
                        else
                        {
                            // The connection attempt gives up after 10000 ms, which leads to
                            // onFailure.
                            client.setConnectTimeout(10000);
                            client.post("https://api.bookings.example:3030/edit_business_category", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    // Reached on HTTP success; whether the edit worked is decided
                                    // by the "status" field in the JSON body, not by statusCode.
                                    String jsonString = new String(response);
                                    CommonUtils.loadingBoxStop(activity);

                                    try {
                                        JSONObject jsonObject = new JSONObject(jsonString);
                                        int status = jsonObject.getInt("status");
                                        String message = jsonObject.getString("message");

                                        switch (status)
                                        {
                                            // Status 200 puts the new name on the local Category
                                            // and redraws without fetching the list again; the
                                            // name is stored untrimmed here, though the trimmed
                                            // text was sent.
                                            case 200:
                                                categoryList.get(groupPosition).setName(name.getText().toString());
                                                EditServiceAndCategoryAdapter.this.notifyDataSetChanged();
                                                break;
                                            default:
                                                // Any other status shows the server's "message" text
                                                // and leaves the local name as it was.
                                                CommonUtils.alertDialog(activity, message);
                                                break;
                                        }

                                    } catch (JSONException e) {
                                        // A body that is not JSON, or that lacks "status" or
                                        // "message", ends here with a generic retry alert.
                                        CommonUtils.loadingBoxStop(activity);
                                        CommonUtils.alertDialog(activity, "Please try Again Later..");
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                                    // Network errors, timeouts and non-2xx HTTP replies close the
                                    // loading box and show the same retry alert.
                                    CommonUtils.loadingBoxStop(activity);
                                    CommonUtils.alertDialog(activity, "Please try Again Later..");
                                }
                            });

                        }
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        edit.dismiss();
                    }
                });
                edit.show();
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deleting is refused while only one category is left, so the list never becomes
                // empty through this button.
                if(categoryList.size() == 1)
                {
                    CommonUtils.alertDialog(activity,"Action can not be performed. Atleast one category is required to keep the business active!");
                }
                else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Delete " + holder.categoryName.getText().toString());
                    builder.setMessage("Deleting this category will delete all the associated services.\nAre you sure you want to delete it?");
                    builder.setCancelable(true);
                    builder.setPositiveButton("Delete",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                    // The ID is read through getGroup when the user confirms,
                                    // using the groupPosition this listener captured when it was
                                    // bound.
                                    int categoryID = ((Category) getGroup(groupPosition)).getId();
                                    deleteCategoryCall(categoryID);

                                }

                                // Same request flow as the category edit: token plus category_id,
                                // loading box, connectivity check, then a post with a 10000 ms
                                // connect timeout.
                                private void deleteCategoryCall(int categoryID) {
                                    RequestParams params = new RequestParams();

                                    params.put("access_token", CommonUtils.getSharedPreferencesString(activity,"access_token"));
                                    params.put("category_id", categoryID);

                                    AsyncHttpClient client = new AsyncHttpClient();

                                    CommonUtils.loadingBox(activity,"Deleting Category..",false);
                                    if(!CommonUtils.internetCheck(activity)) {
                                        CommonUtils.loadingBoxStop(activity);
                                        CommonUtils.alertDialog(activity, "Please Check Your Internet Connection");
                                    }
                                    else
                                    {
                                        client.setConnectTimeout(10000);
                                        client.post("https://api.bookings.example:3030/delete_business_category", params, new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                                String jsonString = new String(response);
                                                CommonUtils.loadingBoxStop(activity);

                                                try {
                                                    JSONObject jsonObject = new JSONObject(jsonString);
                                                    int status = jsonObject.getInt("status");
                                                    String message = jsonObject.getString("message");

                                                    switch (status)
                                                    {
                                                        case 200:
                                                            // On status 200 the category is removed by position,
                                                            // together with the services it holds; IDs of those
                                                            // services stay in selectedServiceIds.
                                                            categoryList.remove(groupPosition);
                                                            EditServiceAndCategoryAdapter.this.notifyDataSetChanged();
                                                            break;
                                                        default:
                                                            CommonUtils.alertDialog(activity, message);
                                                            break;
                                                    }

                                                } catch (JSONException e) {
                                                    CommonUtils.loadingBoxStop(activity);
                                                    CommonUtils.alertDialog(activity, "Please try Again Later..");
                                                }
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                                                CommonUtils.loadingBoxStop(activity);
                                                CommonUtils.alertDialog(activity, "Please try Again Later..");
                                            }
                                        });

                                    }
                                }
                            });
                    // Cancel only closes the confirmation; nothing is sent.
                    builder.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }

            }
        });

        // Gathers every service ID in this category so the tick box can compare them with, and
        // apply them to, the selection set as one group.
        final ArrayList<Service> serviceChildList = categoryList.get(groupPosition).getServiceList();
        final ArrayList<Integer> toBeCheckedIds = new ArrayList<>();
        if(serviceChildList.size() > 0) {
            for (int i = 0; i < serviceChildList.size(); i++) {
                toBeCheckedIds.add(serviceChildList.get(i).getServiceID());
            }
        }

        // The category shows ticked only when it has services and every one of their IDs is
        // selected; for example IDs {3, 7} with selection {3, 7, 9} is ticked, with {3} it is not.
        if(serviceChildList.size() > 0 && toBeCheckedIds.size() > 0 )
        {
            if(selectedServiceIds.containsAll(toBeCheckedIds))
            {
                holder.categoryCheckbox.setBackgroundResource(R.drawable.checked_pink);
            }
            else
            {
                holder.categoryCheckbox.setBackgroundResource(R.drawable.unchecked);
            }
        }
        else
        {
            holder.categoryCheckbox.setBackgroundResource(R.drawable.unchecked);
        }

        holder.categoryCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the whole category: if all IDs are selected they are all removed,
                // otherwise the missing ones are added. For an empty category containsAll is true,
                // so the click removes nothing and leaves the box unticked.
                if(selectedServiceIds.containsAll(toBeCheckedIds))
                {
                    selectedServiceIds.removeAll(toBeCheckedIds);
                    holder.categoryCheckbox.setBackgroundResource(R.drawable.unchecked);
                }
                else
                {
                    selectedServiceIds.addAll(toBeCheckedIds);
                    holder.categoryCheckbox.setBackgroundResource(R.drawable.checked_pink);
                }

                // Redrawing makes each child row re-read selectedServiceIds so its tick matches
                // the category's.
                EditServiceAndCategoryAdapter.this.notifyDataSetChanged();

            }
        });

        // The arrow follows the expanded state passed in by the list, not any state kept in the
        // holder.
        if (isExpanded) {
            holder.groupIndicator.setBackgroundResource(R.drawable.up_arrow);
        }
        else{
            holder.groupIndicator.setBackgroundResource(R.drawable.select_drop_arrow);
        }
        holder.categoryName.setText(categoryList.get(groupPosition).getName());

        return convertView;
    }

    /**
     * Caches a child row's views; the listeners are rebound on every bind, so they always use the
     * service currently shown.
     */
    private static class ViewHolderChild {
        TextView serviceName, serviceTotalCost, serviceTime,serviceCostModified, serviceDiscount;
        ImageButton edit, delete, serviceCheckbox;
        LinearLayout modifiedCostLayout;
        boolean isChecked = false;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final ViewHolderChild holder;
        final Service childData = (Service) getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.edit_service_and_category_child_list_item, null);
            holder = new ViewHolderChild();
            holder.serviceName = (TextView) convertView.findViewById(R.id.service_name);
            holder.serviceTotalCost = (TextView) convertView.findViewById(R.id.service_total_cost);
            holder.serviceTime = (TextView) convertView.findViewById(R.id.service_time);
            holder.serviceCostModified = (TextView) convertView.findViewById(R.id.service_total_cost_modified);
            holder.serviceDiscount = (TextView) convertView.findViewById(R.id.discount);
            holder.modifiedCostLayout = (LinearLayout) convertView.findViewById(R.id.service_detail_modified);
            holder.edit = (ImageButton) convertView.findViewById(R.id.edit_service);
            holder.delete = (ImageButton) convertView.findViewById(R.id.delete_service);
            holder.serviceCheckbox = (ImageButton) convertView.findViewById(R.id.service_checkbox);


            holder.serviceName.setTypeface(ralewayRegular);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderChild) convertView.getTag();
        }

        // The tick comes only from selectedServiceIds, so a recycled row cannot keep the previous
        // service's tick.
        if(selectedServiceIds.contains(childData.getServiceID())) {
            holder.serviceCheckbox.setBackgroundResource(R.drawable.checked_pink);
        }
        else
        {
            holder.serviceCheckbox.setBackgroundResource(R.drawable.unchecked);
        }


        holder.serviceName.setText(childData.getServiceName());

        // The list price is the service price plus the product cost; for example 100 + 20 shows as
        // the currency followed by "120".
        double totalCost = childData.getServicePrice() + childData.getServiceProductCost();
        holder.serviceTotalCost.setText(Data.currency + decimalFormat.format(totalCost));
        holder.serviceTime.setText(" for "+ childData.getServiceTime() + " min");
        // With a discount the list price is struck through and a second price is shown, with the
        // discount taken off the service price only: 100 at 10% with product cost 20 gives 100 -
        // 10 + 20 = 110, shown with " at 10%".
        if (childData.getDiscount() > 0) {
            holder.serviceTotalCost.setPaintFlags(holder.serviceTotalCost.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            holder.modifiedCostLayout.setVisibility(View.VISIBLE);
            totalCost = (childData.getServicePrice() - (childData.getServicePrice() * childData.getDiscount()/100)) + childData.getServiceProductCost();
            holder.serviceCostModified.setText(Data.currency + decimalFormat.format(totalCost));
            holder.serviceDiscount.setText(" at " + childData.getDiscount() + "%");
        } else {
            // A recycled row may still carry the strike-through from a discounted service, so the
            // flag is cleared and the second price hidden.
            if ((holder.serviceTotalCost.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0) {
                holder.serviceTotalCost.setPaintFlags(holder.serviceTotalCost.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            holder.modifiedCostLayout.setVisibility(View.GONE);
        }



        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AddServiceActivity in edit mode with this service and its category as
                // extras, so both types must be storable in an Intent.
                Intent intent = new Intent(activity,AddServiceActivity.class);
                intent.putExtra("key", "Edit Service");
                intent.putExtra("Service", childData);
                intent.putExtra("Category", (Category) getGroup(groupPosition));
                activity.startActivity(intent);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The title quotes the name shown on the row, which was set from this row's
                // Service during this bind.
                builder.setTitle("Delete \"" + holder.serviceName.getText().toString() + "\"");
                builder.setMessage("Are you sure you want to delete this?");
                builder.setCancelable(true);
                builder.setPositiveButton("Delete",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Sends the service ID captured for this row when it was bound,
                                // not one looked up again by position.
                                deleteServiceCall(childData.getServiceID());
                            }

                            // Same flow as the category requests: token plus service_id, loading
                            // box, connectivity check, then a post with a 10000 ms connect
                            // timeout.
                            private void deleteServiceCall(int serviceId) {
                                RequestParams params = new RequestParams();

                                params.put("access_token", CommonUtils.getSharedPreferencesString(activity,"access_token"));
                                params.put("service_id", serviceId);

                                AsyncHttpClient client = new AsyncHttpClient();

                                CommonUtils.loadingBox(activity,"Deleting Service..",false);
                                if(!CommonUtils.internetCheck(activity)) {
                                    CommonUtils.loadingBoxStop(activity);
                                    CommonUtils.alertDialog(activity, "Please Check Your Internet Connection");
                                }
                                else
                                {
                                    client.setConnectTimeout(10000);
                                    client.post("https://api.bookings.example:3030/delete_business_category_service", params, new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                            String jsonString = new String(response);
                                            CommonUtils.loadingBoxStop(activity);

                                            try {
                                                JSONObject jsonObject = new JSONObject(jsonString);
                                                int status = jsonObject.getInt("status");
                                                String message = jsonObject.getString("message");

                                                switch (status)
                                                {
                                                    case 200:
                                                        // On status 200 the service is removed from its
                                                        // category by childPosition and the list redrawn;
                                                        // its ID is left in selectedServiceIds.
                                                        categoryList.get(groupPosition).getServiceList().remove(childPosition);
                                                        EditServiceAndCategoryAdapter.this.notifyDataSetChanged();
                                                        break;
                                                    default:
                                                        CommonUtils.alertDialog(activity, message);
                                                        break;
                                                }

                                            } catch (JSONException e) {
                                                CommonUtils.loadingBoxStop(activity);
                                                CommonUtils.alertDialog(activity, "Please try Again Later..");
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                                            CommonUtils.loadingBoxStop(activity);
                                            CommonUtils.alertDialog(activity, "Please try Again Later..");
                                        }
                                    });

                                }
                            }
                        });
                // Cancel closes the dialog without sending anything.
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        holder.serviceCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles this one service ID in the shared set and changes the icon at once,
                // before the redraw.
                if(selectedServiceIds.contains(childData.getServiceID()))
                {
                    holder.serviceCheckbox.setBackgroundResource(R.drawable.unchecked);
                    selectedServiceIds.remove(childData.getServiceID());
                }
                else
                {
                    holder.serviceCheckbox.setBackgroundResource(R.drawable.checked_pink);
                    selectedServiceIds.add(childData.getServiceID());
                }
                // The full redraw also recalculates the category tick box, which turns ticked once
                // the last unticked service in the category is selected.
                EditServiceAndCategoryAdapter.this.notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children can be selected, so the list still reports child clicks in addition to the
        // row's own buttons.
        return true;
    }

    /**
     * Makes a new category-name dialog each time and reassigns name, done and cancel to its views,
     * so these fields always refer to the most recently created dialog.
     */
    private Dialog initDialog() {
        Dialog edit = new Dialog(activity);
        edit.setContentView(R.layout.add_new_category_dialog);
        name = (EditText) edit.findViewById(R.id.dialog_input);
        done = (Button) edit.findViewById(R.id.ok_dialog);
        cancel = (Button) edit.findViewById(R.id.cancel_dialog);

        return edit;
    }
}
