package com.norvorix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvorix.R;
import com.norvorix.adapters.SelectCustomerAdapter;
import com.norvorix.constants.Appconstants;
import com.norvorix.entities.Customer;
import com.norvorix.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lists the business's customers with live search and either returns the chosen customer to the
 * caller or opens its details. onCreate wires the search box, the list and the add button, then
 * getCustomersCall loads customerList. showCustomers filters that master list by the current query
 * into a new adapter. Returning from the details screen reloads from the server. Returning from
 * the add screen with RESULT_OK appends the new customer, sorts, and refilters, with no server
 * call.
 */
public class SelectCustomerActivity extends MainActivity {

    private EditText editTextSearch;
    private ListView listViewCustomers;
    /**
     * Replaced on every filter, so it always matches what the list shows and what row positions
     * refer to.
     */
    private SelectCustomerAdapter selectCustomerAdapter;
    /**
     * The full, unfiltered list. Filtering reads it but never changes it, so clearing the query
     * brings every customer back.
     */
    private ArrayList<Customer> customerList = new ArrayList<>();
    /**
     * When true, the screen is a customer browser with the bottom bar, and rows open the details
     * screen. When false, it is a picker that returns the tapped customer to the caller and
     * closes.
     */
    private boolean screenWithDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_customer);
        CommonUtils.customizeActionBar(this, Appconstants.SELECT_CUSTOMER_TITLE, "RalewayRegular.ttf");
        screenWithDetails = getIntent().getBooleanExtra(Appconstants.SELECT_CUSTOMER_SCREEN_FROM_FRAGMENT, false);
        if (screenWithDetails) {
            findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
            CommonUtils.sendMenuArgument(this, R.id.customer_menu);
        }
        editTextSearch = (EditText) findViewById(R.id.search_edit_box);
        listViewCustomers = (ListView) findViewById(R.id.customer_list);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The list is refiltered on every text change, including deletions, so results
                // follow each keystroke.
                showCustomers();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listViewCustomers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is taken from the current filtered adapter, so the position maps to the
                // customer actually shown. No click can happen before the first load, because the
                // list has no adapter until then.
                Customer customer = (Customer) selectCustomerAdapter.getItem(position);
                if (screenWithDetails) {
                    Intent intent = new Intent(SelectCustomerActivity.this, CustomerDetailsActivity.class);
                    intent.putExtra(Appconstants.GET_CUSTOMER_KEY, customer);
                    startActivityForResult(intent, Appconstants.CUSTOMER_DETAILS_REQUESTCODE);
                } else {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(Appconstants.GET_CUSTOMER_KEY, customer);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        });
        findViewById(R.id.add_customer_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new customer comes back through onActivityResult under
                // GET_CUSTOMER_REQUESTCODE.
                startActivityForResult(new Intent(SelectCustomerActivity.this, AddCustomerActivity.class), Appconstants.GET_CUSTOMER_REQUESTCODE);
            }
        });
        getCustomersCall();
    }

    /**
     * Matching is case-insensitive on the name, and the phone is matched as prefix, a dash, then
     * number. For example, prefix "+1" and number "5550100" give "+1-5550100", which a query of
     * "1-555" matches. An empty query matches every customer, because every string contains the
     * empty string.
     */
    private void showCustomers() {
        String text = editTextSearch.getText().toString().toLowerCase();
        ArrayList<Customer> filteredList = new ArrayList<>();
        for (Customer customer : customerList) {
            if (customer.getCustomerName().toLowerCase().contains(text)
                    || (customer.getCustomerPhonePrefix() + "-" + customer.getCustomerPhone()).contains(text))
                filteredList.add(customer);
        }
        // The query is passed to the adapter along with the rows, together with the mode flag.
        selectCustomerAdapter = new SelectCustomerAdapter(this, filteredList, text, screenWithDetails);
        listViewCustomers.setAdapter(selectCustomerAdapter);
    }

    private void getCustomersCall() {
        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.alertDialog(this, "Please Check Your Internet Connection");
        } else {
            CommonUtils.loadingBox(this, "Fetching Data...", false);
            RequestParams params = new RequestParams("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(10000);
            client.post("https://business.example:3030/get_business_customers", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    CommonUtils.loadingBoxStop(SelectCustomerActivity.this);
                    try {
                        JSONObject jsonObject = new JSONObject(new String(response));
                        if (jsonObject.getInt("status") == 200) {
                            JSONArray customers = jsonObject.getJSONObject("data").getJSONArray("customer_list");
                            // Clearing before refilling lets a reload after visiting details
                            // replace the list instead of adding duplicates.
                            customerList.clear();
                            for (int i = 0; i < customers.length(); i++) {
                                JSONObject customer = customers.getJSONObject(i);
                                customerList.add(new Customer(customer.getInt("customer_id"), customer.getString("customer_name"),
                                        customer.getString("customer_image_path"), customer.getString("customer_phone_number_prefix"),
                                        customer.getString("customer_phone_number")));
                            }
                            // Redrawing through showCustomers applies whatever query is already
                            // typed to the fresh data.
                            showCustomers();
                        } else {
                            CommonUtils.alertDialog(SelectCustomerActivity.this, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    CommonUtils.loadingBoxStop(SelectCustomerActivity.this);
                    CommonUtils.alertDialog(SelectCustomerActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored here, so every return from the details screen triggers a full
        // reload, whether or not anything changed.
        if (requestCode == Appconstants.CUSTOMER_DETAILS_REQUESTCODE) {
            getCustomersCall();
        } else if (requestCode == Appconstants.GET_CUSTOMER_REQUESTCODE && resultCode == RESULT_OK) {
            customerList.add((Customer) data.getSerializableExtra(Appconstants.GET_CUSTOMER_KEY));
            // The append puts the new customer at the end, and sorting restores Customer's natural
            // order before the list is redrawn with the current query.
            Collections.sort(customerList);
            showCustomers();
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
