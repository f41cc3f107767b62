/*
 * Lets a manager view services grouped by category, apply a discount to some or all of them, add a
 * category, or open AddServiceActivity. onCreate calls initComponents, which starts
 * getCategoriesAndServicesListCall; that fetch replaces categoryList, selectedServiceIds and
 * listServiceIds with new collections and fills them from the server response. Because those
 * references change, the adapter is rebuilt with them rather than just notified. onClick routes
 * button taps: apply-discount reads the selection back from the adapter and picks the all-services
 * or selected-services endpoint. A successful discount or new category triggers a full refetch.
 */
package com.norvorix.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvorix.R;
import com.norvorix.adapters.EditServiceAndCategoryAdapter;
import com.norvorix.constants.Appconstants;
import com.norvorix.entities.Category;
import com.norvorix.entities.Service;
import com.norvorix.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Handles clicks for select-all, apply-discount, new-category and new-service by switching on the
 * view id in onClick.
 */
public class EditServiceAndCategoryActivityForManager extends MainActivity implements View.OnClickListener {
    private ExpandableListView servicesExpandableList;
    private EditServiceAndCategoryAdapter editServiceAndCategoryAdapter;
    /**
     * Replaced by a new list on every fetch, so an adapter built before that keeps the old list
     * until it is rebuilt.
     */
    private ArrayList<Category> categoryList = new ArrayList<>();
    private Button btnNewCategory, btnNewService;
    private EditText editTextDiscount;
    private RelativeLayout discountLayout;
    /**
     * Set by the apply-discount click and read by applyDiscount as the discount_value parameter.
     */
    private double discount;
    /**
     * Ids of ticked services, handed to each new adapter; on apply it is replaced by the adapter's
     * own set.
     */
    private Set<Integer> selectedServiceIds = new HashSet<>();
    /**
     * Every service id seen in the last fetch; select-all compares its size with the selection to
     * decide whether to clear or fill.
     */
    private Set<Integer> listServiceIds = new HashSet<>();
    private EditText editTextDialogCategoryName;
    private Button buttonDialogOK, buttonDialogCancel;
    /**
     * Stops the TextWatcher from normalising again when its own setText("0") fires onTextChanged a
     * second time.
     */
    boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_service_and_category);
        CommonUtils.customizeActionBar(this, "Services", "RalewayRegular.ttf");
        CommonUtils.sendMenuArgument(this, R.id.more_menu);
        initComponents();

    }

    private void initComponents() {
        servicesExpandableList = (ExpandableListView) findViewById(R.id.services_list);
        editTextDiscount = (EditText) findViewById(R.id.discount_edit_text);
        discountLayout = (RelativeLayout) findViewById(R.id.discount_layout);
        // Edits made inside this watcher call setText, which runs onTextChanged again, so each
        // branch has to settle on a value that the next pass leaves alone.
        editTextDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = s.toString().trim();
                try {
                    // Normalise a zero entry without a decimal point to "0" and drop the last typed character when the value exceeds 100
                    double discount = Double.parseDouble(editTextDiscount.getText().toString().trim());
                    // Typing "00" parses to 0 with flag false and no ".", so it sets flag and
                    // rewrites the field to "0". The nested pass sees 0 with flag true, takes the
                    // else branch and clears flag. "0." contains "." and is left alone, which
                    // allows "0.5".
                    if (discount == 0 && !flag && !value.contains(".")) {
                        flag = true;
                        editTextDiscount.setText("0");
                        editTextDiscount.setSelection(editTextDiscount.length());
                    } else {
                        flag = false;
                    }
                    // If MAX_DISCOUNT is 100, typing "5" after "10" gives "105", which is cut back
                    // to "10". The nested pass then sees 10 and changes nothing.
                    if (discount > Appconstants.MAX_DISCOUNT) {
                        editTextDiscount.setText(value.substring(0, value.length() - 1));
                        editTextDiscount.setSelection(editTextDiscount.length());
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The fetch assigns fresh collections before the adapter below is created, so this adapter
        // wraps the same list the asynchronous callback will fill. The callback runs after this
        // method returns.
        getCategoriesAndServicesListCall();
        editServiceAndCategoryAdapter = new EditServiceAndCategoryAdapter(this, categoryList, selectedServiceIds);
        servicesExpandableList.setAdapter(editServiceAndCategoryAdapter);
        btnNewCategory = (Button) findViewById(R.id.new_category);
        btnNewService = (Button) findViewById(R.id.new_service);
    }

    /**
     * Clears the three collections, posts the access token and parses the reply. On status 200 it
     * builds Category objects with their Service children and records every service id. Any other
     * status shows the server's message. When offline it offers a retry or exit instead of sending
     * the request.
     */
    public void getCategoriesAndServicesListCall() {
        categoryList = new ArrayList<>();
        selectedServiceIds = new HashSet<>();
        listServiceIds = new HashSet<>();
        RequestParams params = new RequestParams();
        params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
        AsyncHttpClient client1 = new AsyncHttpClient();
        // The loading box opens before the connectivity check, so each path (success, failure,
        // offline) has to stop it.
        CommonUtils.loadingBox(this, "Fetching Services", false);
        if (CommonUtils.internetCheck(this)) {
            client1.setConnectTimeout(10000);
            client1.post("https://api.server.example:3030/get_category_services", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    String response = new String(bytes);
                    CommonUtils.loadingBoxStop(EditServiceAndCategoryActivityForManager.this);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        switch (status) {
                            case 200:
                                // Expected shape is data.category_services_list[], where each
                                // entry has category_id, category_name and service_list[]. Each
                                // service needs id, name, duration, cost, product cost, discount
                                // and description, or the JSONException path is taken.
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
                                        double serviceProductCost = serviceObject.getDouble("service_product_cost");
                                        double serviceDiscount = serviceObject.getDouble("discount");
                                        String serviceDescription = serviceObject.getString("service_description");

                                        serviceChildList.add(new Service(serviceId, serviceName, serviceDuration, serviceCost, serviceProductCost, serviceDiscount, serviceDescription));
                                        // Ids are collected across all categories into one set, so
                                        // a service id appearing under two categories counts once.
                                        listServiceIds.add(serviceId);
                                    }
                                    categoryList.add(new Category(id, name, serviceChildList));
                                    // The adapter is rebuilt and reattached after each category is
                                    // appended, and the first group is expanded each time. If the
                                    // array is empty, the empty adapter from initComponents stays
                                    // in place.
                                    editServiceAndCategoryAdapter = new EditServiceAndCategoryAdapter(EditServiceAndCategoryActivityForManager.this, categoryList, selectedServiceIds);
                                    servicesExpandableList.setAdapter(editServiceAndCategoryAdapter);
                                    if (editServiceAndCategoryAdapter.getGroupCount() > 0) {
                                        servicesExpandableList.expandGroup(0);
                                    }
                                }
                                break;

                            default:
                                CommonUtils.alertDialog(EditServiceAndCategoryActivityForManager.this, message);
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    CommonUtils.loadingBoxStop(EditServiceAndCategoryActivityForManager.this);
                    CommonUtils.alertDialog(EditServiceAndCategoryActivityForManager.this, "Please try Again Later..");
                }
            });
        } else {
            CommonUtils.loadingBoxStop(EditServiceAndCategoryActivityForManager.this);
            // Try Again reruns this method, which resets the collections and shows the loading box
            // again; Exit finishes the activity; the neutral button does nothing.
            CommonUtils.alertDialogWithButtons(this, "Connection Failed", "Please Check Your Internet Connection", "Try Again", "Exit", "", new CommonUtils.AlertCallBackWithNeutralInterface() {
                @Override
                public void positiveClick() {
                    getCategoriesAndServicesListCall();
                }

                @Override
                public void neutralClick() {

                }

                @Override
                public void negativeClick() {
                    finish();
                }
            });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Both the app's home id and the platform's action-bar up id act as the back button.
        if (id == R.id.home || id == android.R.id.home) {
            onBackPressed();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so custom fonts set on views are applied.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_all_button:
                // Toggle by count. With 5 listed services, 5 selected clears them all, while 3
                // selected adds all 5.
                if (selectedServiceIds.size() == listServiceIds.size()) {
                    selectedServiceIds.removeAll(listServiceIds);
                } else {
                    selectedServiceIds.addAll(listServiceIds);
                }
                // The adapter is rebuilt so the changed ticks show, and every group is expanded so
                // the change is visible across all categories.
                editServiceAndCategoryAdapter = new EditServiceAndCategoryAdapter(EditServiceAndCategoryActivityForManager.this, categoryList, selectedServiceIds);
                servicesExpandableList.setAdapter(editServiceAndCategoryAdapter);
                for (int i = 0; i < editServiceAndCategoryAdapter.getGroupCount(); i++) {
                    servicesExpandableList.expandGroup(i);
                }
                break;
            case R.id.btn_apply_discount:
                // The selection is taken from the adapter so ticks made in the list are what get
                // sent.
                selectedServiceIds = editServiceAndCategoryAdapter.getSelectedServiceIds();
                if (selectedServiceIds.size() > 0) {
                    try {
                        // Non-numeric or empty input throws NumberFormatException, handled by the
                        // alert further down.
                        discount = Double.parseDouble(editTextDiscount.getText().toString());
                        if (discount <= Appconstants.MAX_DISCOUNT) {
                            // Counts services across categories, skipping a null service list.
                            // With categories of 3 and 2 services, selecting 5 uses the
                            // all-services endpoint, while selecting 4 sends the 4 ids.
                            int allServicesCount = 0;
                            for (int i = 0; i < categoryList.size(); i++) {
                                if (categoryList.get(i).getServiceList() != null) {
                                    allServicesCount += categoryList.get(i).getServiceList().size();
                                }
                            }
                            if (selectedServiceIds.size() == allServicesCount) {
                                applyDiscount(true);
                            } else {
                                applyDiscount(false);
                            }
                        } else {
                            CommonUtils.alertDialog(EditServiceAndCategoryActivityForManager.this, "Discount should be less than 100.");
                        }
                    } catch (NumberFormatException e) {
                        CommonUtils.alertDialog(EditServiceAndCategoryActivityForManager.this, "Please fill correct discount to apply!");
                    }

                } else {
                    CommonUtils.alertDialog(this, "Please select atleast one service to apply discount!");
                }
                break;
            case R.id.new_category:
                addNewCategory();
                break;
            case R.id.new_service:
                Intent intent = new Intent(this, AddServiceActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Posts the token and discount. If allSelected, it uses the bulk endpoint with no ids;
     * otherwise it sends business_service_ids to the selected-services endpoint. It checks
     * connectivity before showing the loading box, so the offline path needs no stop.
     */
    private void applyDiscount(boolean allSelected) {
        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.alertDialog(EditServiceAndCategoryActivityForManager.this, "Please Check Your Internet Connection");
        } else {
            CommonUtils.loadingBox(this, "Applying discount", false);
            RequestParams params = new RequestParams();
            params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
            params.put("discount_value", discount);
            String url = "https://api.server.example:3030/apply_discount_on_all_services";
            if (!allSelected) {
                // Builds "12,15,9," and cuts at the last comma to get "12,15,9". The order follows
                // HashSet iteration, not list order. onClick only calls this with at least one id,
                // so a comma is always present here.
                String ids = "";
                for (Integer id : selectedServiceIds) {
                    ids += id + ",";
                }
                ids = ids.substring(0, ids.lastIndexOf(","));
                params.put("business_service_ids", ids);
                url = "https://api.server.example:3030/apply_discount_on_selected_services";
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(10000);
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    CommonUtils.loadingBoxStop(EditServiceAndCategoryActivityForManager.this);
                    String response = new String(bytes);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        switch (status) {
                            case 200:
                                // After success, a new empty selection is given to the adapter,
                                // the discount field is cleared, and the list is refetched so each
                                // service shows its new discount.
                                selectedServiceIds = new HashSet<>();
                                editServiceAndCategoryAdapter.setSelectedServiceIds(selectedServiceIds);
                                editTextDiscount.setText("");
                                getCategoriesAndServicesListCall();
                                CommonUtils.alertDialog(EditServiceAndCategoryActivityForManager.this, "Discount Applied");
                                break;
                            default:
                                // Non-200 statuses show the server's message; the selection and
                                // the typed discount are kept so the user can retry.
                                CommonUtils.alertDialog(EditServiceAndCategoryActivityForManager.this, jsonObject.getString("message"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    CommonUtils.loadingBoxStop(EditServiceAndCategoryActivityForManager.this);
                    CommonUtils.alertDialog(EditServiceAndCategoryActivityForManager.this, "Please try Again Later..");
                }
            });
        }
    }

    /**
     * Builds the add-category dialog. OK rejects a blank or whitespace-only name with an inline
     * error; otherwise it dismisses the dialog and calls addCategoryCall, which reads the name
     * through editTextDialogCategoryName.
     */
    private void addNewCategory() {
        final Dialog newCategory = new Dialog(EditServiceAndCategoryActivityForManager.this);
        newCategory.setContentView(R.layout.add_new_category_dialog);
        newCategory.setTitle("Add Category");
        // Not cancelable, so only the OK and Cancel buttons close the dialog.
        newCategory.setCancelable(false);
        newCategory.getWindow().setBackgroundDrawableResource(R.drawable.dialog_title);
        // Stored in a field because addCategoryCall reads the name from it after the dialog has
        // been dismissed.
        editTextDialogCategoryName = (EditText) newCategory.findViewById(R.id.dialog_input);
        buttonDialogOK = (Button) newCategory.findViewById(R.id.ok_dialog);
        buttonDialogCancel = (Button) newCategory.findViewById(R.id.cancel_dialog);
        buttonDialogOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editTextDialogCategoryName.getText().toString().trim().equals("")) {
                    editTextDialogCategoryName.setError("Please Enter Category Name");
                } else {
                    newCategory.dismiss();
                    addCategoryCall();
                }
            }
        });
        buttonDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newCategory.dismiss();
            }
        });
        newCategory.show();
    }

    /**
     * Posts the category name as typed; the trim in the dialog only applies to the blank check.
     * The loading box opens before the connectivity check, so the offline branch stops it.
     */
    private void addCategoryCall() {
        RequestParams params = new RequestParams();
        params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
        params.put("category_name", editTextDialogCategoryName.getText().toString());
        AsyncHttpClient client = new AsyncHttpClient();
        CommonUtils.loadingBox(EditServiceAndCategoryActivityForManager.this, "Adding Category", false);
        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.loadingBoxStop(EditServiceAndCategoryActivityForManager.this);
            CommonUtils.alertDialog(EditServiceAndCategoryActivityForManager.this, "Please Check Your Internet Connection");
        } else {
            client.setConnectTimeout(10000);
            client.post("https://api.server.example:3030/add_business_category", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    String response = new String(bytes);
                    CommonUtils.loadingBoxStop(EditServiceAndCategoryActivityForManager.this);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        switch (status) {
                            case 200:
                                // The refetch is asynchronous, so notifyDataSetChanged acts on the
                                // current adapter right away. The new category appears when the
                                // fetch callback rebuilds the adapter.
                                getCategoriesAndServicesListCall();
                                editServiceAndCategoryAdapter.notifyDataSetChanged();
                                break;

                            default:
                                CommonUtils.alertDialog(EditServiceAndCategoryActivityForManager.this, message);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    CommonUtils.loadingBoxStop(EditServiceAndCategoryActivityForManager.this);
                    // Network or HTTP failure leaves the list as it was and only shows a generic
                    // retry message.
                    CommonUtils.alertDialog(EditServiceAndCategoryActivityForManager.this, "Please try Again Later..");
                }
            });
        }
    }
}
