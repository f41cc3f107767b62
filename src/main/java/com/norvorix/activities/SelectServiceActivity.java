/*
 * Shows a server-fetched list of service categories and lets the user pick services and adjust
 * their discounts, then hands the picked list back to the calling screen. onCreate seeds
 * selectedServicesList from the "service list" extra and starts the fetch. It then builds the
 * adapter over categoryList and selectedServicesList, the same list objects the response handler
 * fills and the click handler edits, so each change shows after notifyDataSetChanged. A tap
 * toggles a service in or out of the selection. A swipe, reported by swipeDetector, steps the
 * discount of a selected service. Save returns the list as the activity result.
 */
package com.norvorix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvorix.R;
import com.norvorix.adapters.SelectServiceAdapter;
import com.norvorix.constants.Appconstants;
import com.norvorix.entities.Category;
import com.norvorix.entities.Service;
import com.norvorix.utils.CommonUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SelectServiceActivity extends MainActivity implements View.OnClickListener {

    private SelectServiceAdapter selectServiceAdapter;
    /**
     * Filled only by the network response handler and shared by reference with the adapter, so it
     * must be mutated in place, never reassigned.
     */
    private ArrayList<Category> categoryList = new ArrayList<Category>();
    /**
     * Shared by reference with the adapter so it can mark chosen rows; entries are matched by
     * service ID, not by object identity.
     */
    private ArrayList<Service> selectedServicesList = new ArrayList<Service>();
    private ExpandableListView servicesExpandableList;
    private LinearLayout bottomBar;
    /**
     * Reset on every child click; it ends true when the clicked service was already selected
     * (swiped or removed), and false means the service still has to be added.
     */
    private boolean flag = false;
    private ArrayList<Service> previousSelectedList;
    /**
     * Installed as the list's touch listener so that, by the time a child click fires, it can
     * report whether the gesture was a swipe and in which direction.
     */
    private SwipeDetector swipeDetector = new SwipeDetector();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_service);

        CommonUtils.customizeActionBar(this, "Services", "RalewayRegular.ttf");
        servicesExpandableList = (ExpandableListView) findViewById(R.id.services_list);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        bottomBar.setVisibility(View.GONE);

        // Uses the same key that onClick writes, so a selection saved earlier can be passed back
        // in and edited again.
        previousSelectedList = (ArrayList<Service>) getIntent().getSerializableExtra("service list");

        if (previousSelectedList != null) {
            // Clearing first keeps the selection from doubling if this block ever runs on a list
            // that already holds entries.
            selectedServicesList.clear();
            selectedServicesList.addAll(previousSelectedList);
        }
        // The response handler uses selectServiceAdapter, which is assigned just below, and the
        // reply is delivered asynchronously after this call returns.
        getCategoriesAndServicesListCallForAppointment();

        selectServiceAdapter = new SelectServiceAdapter(this, categoryList, selectedServicesList);
        servicesExpandableList.setAdapter(selectServiceAdapter);
        servicesExpandableList.setOnTouchListener(swipeDetector);
        servicesExpandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                Service itemClicked = (Service) selectServiceAdapter.getChild(groupPosition, childPosition);
                flag = false;
                // In the swipe case the loop does not break after a match, so every selected entry
                // with the clicked ID is adjusted.
                for (int m = 0; m < selectedServicesList.size(); m++) {

                    // a swipe on a selected service changes its discount in steps of 5
                    if (swipeDetector.swipeDetected()) {

                        if (selectedServicesList.get(m).getServiceID() == (itemClicked.getServiceID())) {
                            double discount = selectedServicesList.get(m).getDiscount();
                            // Swiping right to left lowers the discount and left to right raises
                            // it. Below 5 it can only rise, and above 95 it can only fall. At
                            // exactly 5 or 95 a swipe can still take it one step further out.
                            if (discount >= 5 && discount <= 95) {
                                if (swipeDetector.getAction() == SwipeDetector.Action.RL) {
                                    selectedServicesList.get(m).setDiscount(discount - Appconstants.MIN_DISCOUNT_CHANGE);
                                } else {
                                    if (swipeDetector.getAction() == SwipeDetector.Action.LR)
                                        selectedServicesList.get(m).setDiscount(discount + Appconstants.MIN_DISCOUNT_CHANGE);
                                }
                            } else if (discount < 5) {
                                if (swipeDetector.getAction() == SwipeDetector.Action.LR) {
                                    selectedServicesList.get(m).setDiscount(discount + Appconstants.MIN_DISCOUNT_CHANGE);
                                }
                            } else if (discount > 95) {
                                if (swipeDetector.getAction() == SwipeDetector.Action.RL)
                                    selectedServicesList.get(m).setDiscount(discount - Appconstants.MIN_DISCOUNT_CHANGE);
                            }

                            // Locale.US forces a '.' decimal separator, so Double.valueOf can
                            // parse the string back. "#.##" keeps at most two decimals, for
                            // example price 19.99 with discount 10 gives 19.99 - 1.999 = 17.991,
                            // stored as 17.99.
                            DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
                            double discountedPrice = selectedServicesList.get(m).getServicePrice() - (selectedServicesList.get(m).getServicePrice() * (selectedServicesList.get(m).getDiscount()) / 100);
                            selectedServicesList.get(m).setDiscountedPrice(Double.valueOf(df.format(discountedPrice)));

                            selectServiceAdapter.notifyDataSetChanged();
                            // Marks the swiped service as found so it is not appended again below.
                            // A swipe on a service that is not selected matches nothing, leaves
                            // flag false, and adds it.
                            flag = true;
                        }
                    }

                    // a plain click on a selected service deselects it
                    if (!swipeDetector.swipeDetected()) {
                        if (selectedServicesList.get(m).getServiceID() == (itemClicked.getServiceID())) {
                            // Breaking right after remove matters because removal shifts later
                            // indices and would make the loop skip or overrun entries.
                            selectedServicesList.remove(m);
                            flag = true;
                            break;
                        }
                    }
                }
                if (!flag) {
                    selectedServicesList.add(itemClicked);
                }
                selectServiceAdapter.notifyDataSetChanged();
                return true;
            }
        });

        Button btnSave = (Button) findViewById(R.id.save_service);
        btnSave.setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean returnValue;
        // Both the platform home id and the app's own home id act as back navigation.
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.home:
                onBackPressed();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * Posts the access token from shared preferences and the intent's "stylist_id" extra. It then
     * appends every returned category with its services to categoryList. The loading box is opened
     * before the connectivity check so that every path, including offline, success and failure,
     * closes it.
     */
    public void getCategoriesAndServicesListCallForAppointment() {

        RequestParams params = new RequestParams();
        params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
        params.put("service_provider_id", getIntent().getExtras().getString("stylist_id"));

        final AsyncHttpClient client = new AsyncHttpClient();
        CommonUtils.loadingBox(this, "Fetching Services", false);
        final String url = "https://business.example:3030/get_category_services_for_appointment";

        if (!CommonUtils.internetCheck(this)) {
            // stop the loading box
            CommonUtils.loadingBoxStop(this);
            CommonUtils.alertDialog(this, "Please Check Your Internet Connection");

        } else {
            // Connection attempts give up after 10 seconds and then end in onFailure.
            client.setConnectTimeout(10000);
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                    // The loading box is stopped before parsing, so a malformed body only logs the
                    // JSONException and leaves the list as it was.
                    String response = new String(bytes);
                    // stop the loading box
                    CommonUtils.loadingBoxStop(SelectServiceActivity.this);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");

                        // The body's own "status" field decides the outcome, independent of the
                        // HTTP code. Only 200 is parsed, and any other value shows the server's
                        // "message" text.
                        switch (status) {
                            case 200:
                                // Expected shape: data.category_services_list[] of categories,
                                // each with service_list[]. Each service is built from its ID,
                                // name, duration, cost, product cost, discount and description.
                                JSONArray categoryServiceArray = jsonObject.getJSONObject("data").getJSONArray("category_services_list");
                                for (int i = 0; i < categoryServiceArray.length(); i++) {
                                    JSONObject categoryObject = categoryServiceArray.getJSONObject(i);
                                    int id = categoryObject.getInt("category_id");
                                    String name = categoryObject.getString("category_name");
                                    JSONArray serviceArray = categoryObject.getJSONArray("service_list");
                                    ArrayList<Service> serviceChildList = new ArrayList<Service>();
                                    for (int j = 0; j < serviceArray.length(); j++) {
                                        JSONObject serviceObject = serviceArray.getJSONObject(j);
                                        int serviceId = serviceObject.getInt("business_service_id");
                                        String serviceName = serviceObject.getString("service_name");
                                        int serviceDuration = serviceObject.getInt("service_duration");
                                        double serviceCost = serviceObject.getDouble("service_cost");
                                        double serviceProductCost = serviceObject.getDouble("service_product_cost");
                                        double serviceDiscount = serviceObject.getDouble("discount");
                                        String serviceDescription = serviceObject.getString("service_description");

                                        serviceChildList.add(new Service(serviceId, serviceName, serviceDuration, serviceCost, serviceProductCost, serviceDiscount, serviceDescription));
                                    }
                                    // Categories are appended, not replaced, so running the fetch
                                    // twice would list them twice. The notify and expandGroup(0)
                                    // calls below sit inside this loop and run once per category.
                                    categoryList.add(new Category(id, name, serviceChildList));

                                    //calling adapter's notifyDatasetChanged method in order to notify any updates in data of the categories
                                    selectServiceAdapter.notifyDataSetChanged();

                                    //expand the first category
                                    if ((selectServiceAdapter.getGroupCount()) > 0)
                                        servicesExpandableList.expandGroup(0);
                                }
                                break;
                            default:
                                CommonUtils.alertDialog(SelectServiceActivity.this, message);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    // stop the loading box
                    CommonUtils.loadingBoxStop(SelectServiceActivity.this);
                    // Any transport failure gets the same generic message, with no retry.
                    CommonUtils.alertDialog(SelectServiceActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_service: {
                // Saving an empty selection is refused and the screen stays open.
                if (selectedServicesList.size() == 0) {
                    CommonUtils.alertDialog(SelectServiceActivity.this, "Please Select atleast one service to save!");
                } else {
                    Intent intent = new Intent();
                    // The whole list, including discounts edited by swipes, goes back under the
                    // key read in onCreate.
                    intent.putExtra("service list", selectedServicesList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply custom fonts to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
