/*
 * Loads a salon's service catalogue, grouped by category, into an expandable list in one of two
 * modes chosen by the "from More" intent extra. In browse mode it fetches the salon's categories
 * and services and shows them with the save button hidden. In edit mode it fetches the whole
 * catalogue plus the services already assigned to the stylist, lets taps on services toggle
 * entries in selectedServicesList, and posts the chosen ids when Save is pressed. Each request
 * runs asynchronously, and its success callback fills categoryList and builds the adapter. The
 * click listener and the save handler then work on the same selection list the adapter was given.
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
import com.norvorix.entities.Category;
import com.norvorix.entities.Service;
import com.norvorix.utils.CommonUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EditAndSelectServiceForStylist extends MainActivity implements View.OnClickListener {
    private ExpandableListView servicesExpandableList;
    private LinearLayout bottomBar;
    private SelectServiceAdapter selectServiceAdapter;
    /**
     * Filled only by whichever fetch method runs, with one Category per JSON entry, each owning
     * its own list of Service children, and then handed to the adapter.
     */
    private ArrayList<Category> categoryList = new ArrayList<>();
    /**
     * Holds the services the user has chosen in edit mode. It is replaced wholesale by the
     * stylist_services response, whose entries carry only an id and a name, so the code matches
     * entries by service id rather than by object identity.
     */
    private ArrayList<Service> selectedServicesList = new ArrayList<>();
    /**
     * Scratch value for the child click handler, set true only when a tap removed an existing
     * selection, which tells the handler not to add the service again.
     */
    private boolean flag = false;
    /**
     * True only when the launching intent carries "from More" set to true. It decides which
     * endpoint is called and whether selection and saving are enabled.
     */
    private boolean forSalonServices = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_service);
        CommonUtils.customizeActionBar(this, "Services", "RalewayRegular.ttf");
        servicesExpandableList = (ExpandableListView) findViewById(R.id.services_list);
        bottomBar=(LinearLayout)findViewById(R.id.bottom_bar);
        Button btnSave=(Button)findViewById(R.id.save_service);
        // The bottom bar starts hidden and is made visible further down only in edit mode.
        bottomBar.setVisibility(View.GONE);
        if (getIntent().hasExtra("from More")) {
            forSalonServices = getIntent().getBooleanExtra("from More", false);
        }
        // Exactly one fetch runs per creation of the screen. The choice also decides whether the
        // adapter receives a selection list.
        if (forSalonServices) {
            getCategoriesOfSalon();
        } else {
            getCategoriesAndServicesOfSalonAndStylistCall();
        }
        // Only edit mode gets the toggle listener and a visible save button. In browse mode, taps
        // on services change nothing here.
        if (!forSalonServices) {
            servicesExpandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // The list shows no children until a fetch succeeds and sets the adapter, so
                    // selectServiceAdapter is already assigned when this runs.
                    Service itemClicked = (Service) selectServiceAdapter.getChild(groupPosition, childPosition);
                    // Toggle selection: remove if already selected, otherwise add
                    flag = false;
                    // Linear search by id. With selected ids [3, 7], a tap on 7 removes it and
                    // leaves [3]; a tap on 5 finds no match and appends it, giving [3, 5].
                    for (int m = 0; m < selectedServicesList.size(); m++) {
                        if (selectedServicesList.get(m).getServiceID() == itemClicked.getServiceID()) {
                            selectedServicesList.remove(m);
                            flag = true;
                            break;
                        }
                    }
                    if (!flag) {
                        selectedServicesList.add(itemClicked);
                    }

                    // Redraws the rows so the adapter can reflect the changed selection.
                    selectServiceAdapter.notifyDataSetChanged();
                    // Returning false reports the click as not consumed, so the list's default
                    // child-click handling still runs.
                    return false;
                }
            });
            btnSave.setVisibility(View.VISIBLE);
            btnSave.setOnClickListener(this);
            bottomBar.setVisibility(View.VISIBLE);
            CommonUtils.sendMenuArgument(this,R.id.more_menu);
        } else {
            btnSave.setVisibility(View.GONE);
        }

    }

    /**
     * Browse-mode fetch: posts the stored access token to get_category_services. On success it
     * turns data.category_services_list into categories and builds the adapter without a
     * selection. The loading box is opened first and closed on every path: offline, success and
     * failure.
     */
    private void getCategoriesOfSalon() {
        RequestParams params = new RequestParams();
        params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));

        AsyncHttpClient client = new AsyncHttpClient();

        CommonUtils.loadingBox(this, "Fetching Categories", false);

        // When offline, "Try Again" re-enters this method, which shows a fresh loading box and
        // checks again. "Exit" finishes the activity, and the neutral action does nothing.
        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.loadingBoxStop(this);
            CommonUtils.alertDialogWithButtons(this, "Connection Failed", "Please Check Your Internet Connection", "Try Again", "Exit", "", new CommonUtils.AlertCallBackWithNeutralInterface() {
                @Override
                public void positiveClick() {
                    getCategoriesOfSalon();
                }

                @Override
                public void neutralClick() {

                }

                @Override
                public void negativeClick() {
                    finish();
                }
            });
        } else {

            // A 10000 ms connect timeout. A timeout arrives in onFailure like any other transport
            // error.
            client.setConnectTimeout(10000);
            client.post("https://backend.example:3030/get_category_services", params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    // The body is decoded with the platform's default charset before being parsed
                    // as JSON.
                    String response = new String(bytes);
                    // The loading box is stopped before parsing, so a JSONException caught below
                    // cannot leave it on screen.
                    CommonUtils.loadingBoxStop(EditAndSelectServiceForStylist.this);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The outcome is decided by the status field in the body, not the HTTP
                        // code. Any value other than 200 shows the server's message and leaves the
                        // list without an adapter.
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");

                        switch (status) {
                            case 200:
                                // Every field is read with a throwing getter. A single missing key
                                // or wrong type jumps to the catch block, which only prints the
                                // stack trace, so no adapter is set and no alert appears.
                                JSONArray categoryServiceArray = jsonObject.getJSONObject("data").getJSONArray("category_services_list");
                                for (int i = 0; i < categoryServiceArray.length(); i++) {
                                    JSONObject categoryObject = categoryServiceArray.getJSONObject(i);
                                    int id = categoryObject.getInt("category_id");
                                    String name = categoryObject.getString("category_name");
                                    JSONArray serviceArray = categoryObject.getJSONArray("service_list");
                                    ArrayList<Service> serviceChildList = new ArrayList<>();
                                    for (int j = 0; j < serviceArray.length(); j++) {
                                        JSONObject serviceObject = serviceArray.getJSONObject(j);
                                        int serviceId = serviceObject.getInt("business_service_id");
                                        String serviceName = serviceObject.getString("service_name");
                                        int serviceDuration = serviceObject.getInt("service_duration");
                                        double serviceCost = serviceObject.getDouble("service_cost");
                                        double serviceProductCost=serviceObject.getDouble("service_product_cost");
                                        double serviceDiscount=serviceObject.getDouble("discount");
                                        String serviceDescription = serviceObject.getString("service_description");

                                        serviceChildList.add(new Service(serviceId, serviceName, serviceDuration, serviceCost,serviceProductCost,serviceDiscount, serviceDescription));
                                    }
                                    // Categories are appended in response order, which becomes the
                                    // group order in the list.
                                    categoryList.add(new Category(id, name, serviceChildList));
                                }
                                selectServiceAdapter = new SelectServiceAdapter(EditAndSelectServiceForStylist.this, categoryList, true);
                                servicesExpandableList.setAdapter(selectServiceAdapter);
                                // Expands the first category only when at least one exists, since
                                // expandGroup(0) has no group to open in an empty list.
                                if (selectServiceAdapter.getGroupCount() > 0) {
                                    servicesExpandableList.expandGroup(0);
                                }
                                break;

                            default:
                                CommonUtils.alertDialog(EditAndSelectServiceForStylist.this, message);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Reached on connection errors, timeouts and non-2xx HTTP responses. It shows a
                // generic retry message, with no automatic retry.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    CommonUtils.loadingBoxStop(EditAndSelectServiceForStylist.this);
                    CommonUtils.alertDialog(EditAndSelectServiceForStylist.this, "Please try Again Later..");
                }
            });

        }

    }

    /**
     * Edit-mode fetch: the same request flow and catalogue parsing as getCategoriesOfSalon. It
     * uses the get_stylist_category_services_with_all endpoint and the business_category_services
     * key, and it also reads the stylist's current services to preselect them.
     */
    private void getCategoriesAndServicesOfSalonAndStylistCall() {
        RequestParams params = new RequestParams();
        params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));

        AsyncHttpClient client = new AsyncHttpClient();

        CommonUtils.loadingBox(this, "Fetching Services", false);

        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.loadingBoxStop(this);
            CommonUtils.alertDialogWithButtons(this, "Connection Failed", "Please Check Your Internet Connection", "Try Again", "Exit", "", new CommonUtils.AlertCallBackWithNeutralInterface() {
                @Override
                public void positiveClick() {
                    getCategoriesAndServicesOfSalonAndStylistCall();
                }

                @Override
                public void neutralClick() {

                }

                @Override
                public void negativeClick() {
                    finish();
                }
            });
        } else {

            client.setConnectTimeout(10000);
            client.post("https://backend.example:3030/get_stylist_category_services_with_all", params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    String response = new String(bytes);
                    CommonUtils.loadingBoxStop(EditAndSelectServiceForStylist.this);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");

                        switch (status) {
                            case 200:
                                JSONArray categoryServiceArray = jsonObject.getJSONObject("data").getJSONArray("business_category_services");
                                for (int i = 0; i < categoryServiceArray.length(); i++) {
                                    JSONObject categoryObject = categoryServiceArray.getJSONObject(i);
                                    int id = categoryObject.getInt("category_id");
                                    String name = categoryObject.getString("category_name");
                                    JSONArray serviceArray = categoryObject.getJSONArray("service_list");
                                    ArrayList<Service> serviceChildList = new ArrayList<>();
                                    for (int j = 0; j < serviceArray.length(); j++) {
                                        JSONObject serviceObject = serviceArray.getJSONObject(j);
                                        int serviceId = serviceObject.getInt("business_service_id");
                                        String serviceName = serviceObject.getString("service_name");
                                        int serviceDuration = serviceObject.getInt("service_duration");
                                        double serviceCost = serviceObject.getDouble("service_cost");
                                        double serviceProductCost=serviceObject.getDouble("service_product_cost");
                                        double serviceDiscount=serviceObject.getDouble("discount");
                                        String serviceDescription = serviceObject.getString("service_description");

                                        serviceChildList.add(new Service(serviceId, serviceName, serviceDuration, serviceCost,serviceProductCost,serviceDiscount, serviceDescription));
                                    }
                                    categoryList.add(new Category(id, name, serviceChildList));
                                }
                                // Services already assigned to the stylist start out selected
                                JSONArray stylistServiceArray = jsonObject.getJSONObject("data").getJSONArray("stylist_services");
                                // These entries come from the two-argument Service constructor
                                // with only an id and a name. That is enough for the id comparison
                                // in the click handler and for building the save request.
                                ArrayList<Service> selectedServices=new ArrayList<>();
                                for (int i = 0; i < stylistServiceArray.length(); i++) {
                                    JSONObject service = stylistServiceArray.getJSONObject(i);
                                    int serviceId = service.getInt("business_service_id");
                                    String serviceName = service.getString("service_name");
                                    selectedServices.add(new Service(serviceId, serviceName));
                                }
                                // Replaces the field with the server's selection just before the
                                // adapter is created, so the adapter and later taps work on this
                                // list.
                                selectedServicesList=selectedServices;


                                // Unlike browse mode, the adapter here also receives the selection
                                // list, alongside the catalogue.
                                selectServiceAdapter = new SelectServiceAdapter(EditAndSelectServiceForStylist.this, categoryList, selectedServicesList, true);
                                servicesExpandableList.setAdapter(selectServiceAdapter);
                                if (selectServiceAdapter.getGroupCount() > 0) {
                                    servicesExpandableList.expandGroup(0);
                                }
                                break;

                            default:
                                CommonUtils.alertDialog(EditAndSelectServiceForStylist.this, message);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    CommonUtils.loadingBoxStop(EditAndSelectServiceForStylist.this);
                    CommonUtils.alertDialog(EditAndSelectServiceForStylist.this, "Please try Again Later..");
                }
            });

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();
        // Both the platform's home id and the app's own home id map to the back action. Every
        // other item falls through to MainActivity's handling.
        if (id == android.R.id.home || id == R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // An empty selection is rejected before any request. This also keeps
            // saveServicesForStylistCall from being called with no ids, where lastIndexOf(",")
            // would return -1 and substring(0, -1) would throw.
            case R.id.save_service:
                if (selectedServicesList.size() == 0)
                    CommonUtils.alertDialog(this, "Please Select atleast one service to save!");
                else
                    saveServicesForStylistCall();
                break;
        }
    }

    /**
     * Sends the access token and the selected ids as one comma-separated string to
     * edit_stylist_category_services. It is called only from onClick, after the empty-selection
     * check.
     */
    private void saveServicesForStylistCall() {
        RequestParams params = new RequestParams();
        params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
        // Comma-separated list of selected service ids, trailing comma removed
        String ids = "";
        // Selected ids 3 and 5 build "3,5,". Cutting at the last comma leaves "3,5", and a single
        // id 9 leaves "9".
        for (Service item : selectedServicesList) {
            ids += item.getServiceID() + ",";
        }
        ids = ids.substring(0, ids.lastIndexOf(","));
        params.put("business_service_ids", ids);

        AsyncHttpClient client = new AsyncHttpClient();

        CommonUtils.loadingBox(this, "Saving Services", false);

        // Unlike the two fetches, an offline save offers no retry dialog. It shows an alert, and
        // the user presses Save again.
        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.loadingBoxStop(this);
            CommonUtils.alertDialog(this, "Please Check Your Internet Connection");
        } else {

            client.setConnectTimeout(10000);
            client.post("https://backend.example:3030/edit_stylist_category_services", params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    String response = new String(bytes);
                    CommonUtils.loadingBoxStop(EditAndSelectServiceForStylist.this);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");

                        switch (status) {
                            case 200:
                                // On a successful save, navigation returns to MoreActivity with
                                // FLAG_ACTIVITY_CLEAR_TOP. If a MoreActivity is already in the
                                // task, the activities above it, including this one, are finished.
                                Intent intent=new Intent(getApplicationContext(),MoreActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                break;

                            default:
                                // A non-200 body status keeps the user on this screen with the
                                // server's message, and the selection is left as it was for
                                // another attempt.
                                CommonUtils.alertDialog(EditAndSelectServiceForStylist.this, message);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    CommonUtils.loadingBoxStop(EditAndSelectServiceForStylist.this);
                    CommonUtils.alertDialog(EditAndSelectServiceForStylist.this, "Please try Again Later..");
                }
            });

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the custom fonts it provides are applied to
        // views inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
