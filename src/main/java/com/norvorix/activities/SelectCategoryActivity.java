package com.norvorix.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvorix.R;
import com.norvorix.adapters.SelectCategoryAdapter;
import com.norvorix.constants.Appconstants;
import com.norvorix.entities.Category;
import com.norvorix.utils.CommonUtils;
import com.norvorix.utils.Data;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lets a stylist pick categories, or shows a manager the salon's categories, and then moves on to
 * the availability step. onCreate wires the list and calls getCategoriesCall, which fills
 * categoriesList from the server. For a stylist, taps toggle entries in selectedCategoriesList,
 * and Next runs getCategoryServicesCall and then editStylistServicesCall before startAvailability.
 * For a manager, the selection is the whole list, categories can be added through a dialog that
 * calls addCategoryCall and then reloads, and Next goes straight to availability. Every network
 * step dismisses its loading box first and shows the server message on a non-200 status.
 */
public class SelectCategoryActivity extends MainActivity {

    /**
     * Filled in place by getCategoriesCall, never replaced. This lets the adapter, which holds the
     * same reference, see each reload after notifyDataSetChanged.
     */
    private ArrayList<Category> categoriesList = new ArrayList<>();
    /**
     * For a stylist this is a separate list changed by taps. For a manager, onCreate replaces it
     * with categoriesList itself, so both names point to one list.
     */
    private ArrayList<Category> selectedCategoriesList = new ArrayList<>();
    private SelectCategoryAdapter selectCategoryAdapter;
    /**
     * Decided once in onCreate. It picks the header text, whether taps toggle a selection, whether
     * the add button shows, and what Next does.
     */
    private boolean forStylist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_category);
        CommonUtils.customizeActionBar(this, Appconstants.CATEGORIES_KEY, "RalewayRegular.ttf");
        // Only the presence of the setup extra matters, not its value. Either a stylist login or
        // that extra turns on stylist behaviour.
        forStylist = Data.userType == Appconstants.STYLIST || getIntent().hasExtra(Appconstants.SETUP_FOR_STYLIST);
        ((TextView) findViewById(R.id.upper_layout_text)).setText(forStylist
                ? Appconstants.SELECT_CATEGORY_UPPER_LAYOUT_TEXT_STYLIST : Appconstants.SELECT_CATEGORY_UPPER_LAYOUT_TEXT_MANAGER);
        ListView listViewCategories = (ListView) findViewById(R.id.category_list);
        if (forStylist) {
            listViewCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Acts as a toggle: remove returns false when the category wasn't selected,
                    // and only then is it added. For example, tapping the same row twice first
                    // selects and then deselects it.
                    if (!selectedCategoriesList.remove(categoriesList.get(position)))
                        selectedCategoriesList.add(categoriesList.get(position));
                    // Redraws the list so the adapter, which also holds the selection list, shows
                    // the changed marks.
                    selectCategoryAdapter.notifyDataSetChanged();
                }
            });
        } else {
            // A manager's categories are the salon's own, all of them chosen
            selectedCategoriesList = categoriesList;
            findViewById(R.id.add_category).setVisibility(View.VISIBLE);
        }
        // The adapter takes both lists by reference, which is why later changes only need
        // notifyDataSetChanged.
        selectCategoryAdapter = new SelectCategoryAdapter(this, categoriesList, selectedCategoriesList);
        listViewCategories.setAdapter(selectCategoryAdapter);
        getCategoriesCall();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_category:
                addNewCategory();
                break;
            case R.id.btn_next:
                // Next is blocked while nothing is selected. For a manager, this happens only when
                // the salon has no categories loaded yet.
                if (selectedCategoriesList.isEmpty())
                    CommonUtils.alertDialog(this, Appconstants.CATEGORY_DEFAULT_CHOICE);
                else if (forStylist)
                    getCategoryServicesCall();
                else
                    startAvailability();
                break;
        }
    }

    /**
     * Opens a modal dialog for a manager to name a new category. Because it can't be cancelled by
     * touching outside or pressing back, only the OK and Cancel buttons close it.
     */
    private void addNewCategory() {
        final Dialog newCategory = new Dialog(this);
        newCategory.setContentView(R.layout.add_new_category_dialog);
        newCategory.setTitle("Add Category");
        newCategory.setCancelable(false);
        newCategory.getWindow().setBackgroundDrawableResource(R.drawable.dialog_title);
        final EditText editTextCategoryName = (EditText) newCategory.findViewById(R.id.dialog_input);
        newCategory.findViewById(R.id.ok_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only name shows an inline error and leaves the dialog
                // open, so addCategoryCall only ever gets a non-empty trimmed name.
                if (editTextCategoryName.getText().toString().trim().equals("")) {
                    editTextCategoryName.setError("Please Enter Category Name");
                } else {
                    newCategory.dismiss();
                    addCategoryCall(editTextCategoryName.getText().toString().trim());
                }
            }
        });
        newCategory.findViewById(R.id.cancel_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newCategory.dismiss();
            }
        });
        newCategory.show();
    }

    /**
     * Fetches the salon's category list with the stored access token. It runs once from onCreate
     * and again after each successful add.
     */
    private void getCategoriesCall() {
        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.alertDialog(this, "Please Check Your Internet Connection");
        } else {
            CommonUtils.loadingBox(this, "Please Wait...", false);
            RequestParams params = new RequestParams("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(10000);
            client.post("https://api.backend.example:3030/select_business_category", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    CommonUtils.loadingBoxStop(SelectCategoryActivity.this);
                    try {
                        JSONObject jsonObject = new JSONObject(new String(response));
                        if (jsonObject.getInt("status") == 200) {
                            JSONArray categories = jsonObject.getJSONArray("data");
                            // Clearing first keeps repeated loads from duplicating entries. For a
                            // manager, it also empties and then refills the selection, because
                            // both names point to the same list.
                            categoriesList.clear();
                            for (int i = 0; i < categories.length(); i++)
                                categoriesList.add(new Category(categories.getJSONObject(i).getInt("business_category_id"),
                                        categories.getJSONObject(i).getString("category_name")));
                            selectCategoryAdapter.notifyDataSetChanged();
                        } else {
                            CommonUtils.alertDialog(SelectCategoryActivity.this, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    CommonUtils.loadingBoxStop(SelectCategoryActivity.this);
                    CommonUtils.alertDialog(SelectCategoryActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    private void addCategoryCall(String categoryName) {
        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.alertDialog(this, "Please Check Your Internet Connection");
        } else {
            CommonUtils.loadingBox(this, "Please Wait...", false);
            RequestParams params = new RequestParams("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
            params.put("category_name", categoryName);
            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(10000);
            client.post("https://api.server.example:3030/add_business_category", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    CommonUtils.loadingBoxStop(SelectCategoryActivity.this);
                    try {
                        JSONObject jsonObject = new JSONObject(new String(response));
                        // A successful add doesn't insert locally. It reloads the whole list, so
                        // the new category's server id comes from the fetch.
                        if (jsonObject.getInt("status") == 200)
                            getCategoriesCall();
                        else
                            CommonUtils.alertDialog(SelectCategoryActivity.this, jsonObject.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    CommonUtils.loadingBoxStop(SelectCategoryActivity.this);
                    CommonUtils.alertDialog(SelectCategoryActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    /**
     * Asks the server for every category with its services, keeps the services of the selected
     * categories only, and passes their ids on to editStylistServicesCall.
     */
    private void getCategoryServicesCall() {
        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.alertDialog(this, "Please Check Your Internet Connection");
        } else {
            CommonUtils.loadingBox(this, "Please Wait...", false);
            RequestParams params = new RequestParams("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(10000);
            client.post("https://backend.example:3030/get_category_services", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    CommonUtils.loadingBoxStop(SelectCategoryActivity.this);
                    try {
                        JSONObject jsonObject = new JSONObject(new String(response));
                        if (jsonObject.getInt("status") == 200) {
                            // The stylist offers every service of the chosen categories
                            JSONArray categoryServices = jsonObject.getJSONObject("data").getJSONArray("category_services_list");
                            ArrayList<String> serviceIDs = new ArrayList<>();
                            for (int i = 0; i < categoryServices.length(); i++) {
                                // The probe is built from the id and an empty name. It matches a
                                // selected entry only if Category equality depends on the id
                                // alone.
                                if (selectedCategoriesList.contains(new Category(categoryServices.getJSONObject(i).getInt("category_id"), ""))) {
                                    JSONArray services = categoryServices.getJSONObject(i).getJSONArray("service_list");
                                    for (int j = 0; j < services.length(); j++)
                                        serviceIDs.add("" + services.getJSONObject(j).getInt("business_service_id"));
                                }
                            }
                            // For example, if category 1 has services 5 and 6, category 2 has
                            // service 7, and only category 1 is selected, this sends "5,6". If the
                            // selected categories have no services, an empty string is sent.
                            editStylistServicesCall(TextUtils.join(",", serviceIDs));
                        } else {
                            CommonUtils.alertDialog(SelectCategoryActivity.this, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    CommonUtils.loadingBoxStop(SelectCategoryActivity.this);
                    CommonUtils.alertDialog(SelectCategoryActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    /**
     * Saves the stylist's service ids as one comma-separated string. The availability step starts
     * only after the server confirms with status 200.
     */
    private void editStylistServicesCall(String serviceIDs) {
        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.alertDialog(this, "Please Check Your Internet Connection");
        } else {
            CommonUtils.loadingBox(this, "Please Wait...", false);
            RequestParams params = new RequestParams("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
            params.put("business_service_ids", serviceIDs);
            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(10000);
            client.post("https://backend.example:3030/edit_stylist_category_services", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    CommonUtils.loadingBoxStop(SelectCategoryActivity.this);
                    try {
                        JSONObject jsonObject = new JSONObject(new String(response));
                        if (jsonObject.getInt("status") == 200)
                            startAvailability();
                        else
                            CommonUtils.alertDialog(SelectCategoryActivity.this, jsonObject.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    CommonUtils.loadingBoxStop(SelectCategoryActivity.this);
                    CommonUtils.alertDialog(SelectCategoryActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    /**
     * Starts the availability step for a result so that its success can close this screen too.
     */
    private void startAvailability() {
        Intent intent = new Intent(this, AvailabilityActivity.class);
        // The setup flag is forwarded only when this screen itself received it. A stylist who got
        // here by login type alone doesn't pass it on.
        if (getIntent().hasExtra(Appconstants.SETUP_FOR_STYLIST))
            intent.putExtra(Appconstants.SETUP_FOR_STYLIST, true);
        startActivityForResult(intent, Appconstants.CHANGE_ROLE_REQUESTCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When availability finishes with RESULT_OK, this screen reports RESULT_OK to its own
        // caller and closes. That unwinds the whole setup chain in one pass. Any other result
        // leaves this screen open.
        if (requestCode == Appconstants.CHANGE_ROLE_REQUESTCODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home || id == R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
