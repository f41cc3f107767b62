/*
 * Shows a list of staff in one of two modes, picked by an intent extra. In one mode it shows
 * pending staff requests, passed in with the intent, with accept and decline buttons on each row.
 * In the other it shows the business's current stylists, fetched from the server. Both network
 * calls follow one pattern: check connectivity, show the loading box, post the access token with
 * form parameters, then stop the box and either update the adapter or show the server's message.
 * The adapter is backed by staffList, so every add or remove goes through the adapter to refresh
 * the list.
 */
package com.norvorix.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvorix.R;
import com.norvorix.constants.Appconstants;
import com.norvorix.entities.StaffRequest;
import com.norvorix.utils.CircleTransform;
import com.norvorix.utils.CommonUtils;
import com.norvorix.utils.Data;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StaffDetails extends MainActivity {

    private ArrayList<StaffRequest> staffList = new ArrayList<>();
    private ArrayAdapter<StaffRequest> staffAdapter;
    /**
     * True in request mode; it is read once in onCreate and consulted by every row to decide
     * whether to show the answer buttons.
     */
    private boolean newRequests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_details);
        newRequests = Appconstants.NEW_STAFF.equals(getIntent().getStringExtra(Appconstants.STAFF_MODE));
        CommonUtils.customizeActionBar(this, newRequests ? Appconstants.NEW_STAFF_REQUEST : Appconstants.STAFF_DETAILS, "RalewayRegular.ttf");
        staffAdapter = new ArrayAdapter<StaffRequest>(this, R.layout.staff_list_item, staffList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh row is inflated on every call, so nothing from a previous row carries
                // over, notably the request buttons' visibility and listeners.
                convertView = getLayoutInflater().inflate(R.layout.staff_list_item, parent, false);
                final StaffRequest staff = getItem(position);
                ((TextView) convertView.findViewById(R.id.staff_name)).setText(staff.getStaffName());
                ((TextView) convertView.findViewById(R.id.staff_phone)).setText(staff.getStaffPhone());
                // Rows with an empty image path skip loading and keep whatever picture the layout
                // shows.
                if (!staff.getStaffImage().isEmpty()) {
                    Picasso.with(StaffDetails.this).load(staff.getStaffImage()).transform(new CircleTransform()).fit()
                            .placeholder(R.drawable.person_placeholder).error(R.drawable.person_placeholder)
                            .into((ImageView) convertView.findViewById(R.id.staff_image));
                }
                if (newRequests) {
                    convertView.findViewById(R.id.staff_request_buttons).setVisibility(View.VISIBLE);
                    // One listener serves both buttons and tells them apart by view id: accept
                    // sends response status 1, and any other view (decline) sends 2.
                    View.OnClickListener answer = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // staff is final, so the click answers this row's request even though
                            // the listener runs later.
                            staffRequestResponseCall(staff, v.getId() == R.id.accept_btn ? 1 : 2);
                        }
                    };
                    convertView.findViewById(R.id.accept_btn).setOnClickListener(answer);
                    convertView.findViewById(R.id.decline_btn).setOnClickListener(answer);
                }
                return convertView;
            }
        };
        ((ListView) findViewById(R.id.staff_list)).setAdapter(staffAdapter);
        // Request mode needs no network call, because the requests arrive as a serialized list in
        // the intent.
        if (newRequests)
            staffAdapter.addAll((ArrayList<StaffRequest>) getIntent().getSerializableExtra(Appconstants.STAFF_REQUEST_LIST));
        else
            getStylistListCall();
    }

    private void getStylistListCall() {
        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.alertDialog(this, "Please Check Your Internet Connection");
        } else {
            // Not cancelable, so the user waits until onSuccess or onFailure stops it.
            CommonUtils.loadingBox(this, "Please Wait...", false);
            RequestParams params = new RequestParams("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
            params.put("business_id", Data.businessID);
            AsyncHttpClient client = new AsyncHttpClient();
            // Allows 10 seconds to connect before the request fails into onFailure.
            client.setConnectTimeout(10000);
            client.post("https://backend.example:3030/get_stylist_list", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    CommonUtils.loadingBoxStop(StaffDetails.this);
                    try {
                        JSONObject jsonObject = new JSONObject(new String(response));
                        // The status checked here is the one in the JSON body, not the HTTP status
                        // code; any other value shows the server's message instead.
                        if (jsonObject.getInt("status") == 200) {
                            JSONArray data = jsonObject.getJSONObject("data").getJSONArray("stylist_data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject stylist = data.getJSONObject(i);
                                // Each add refreshes the list, so stylists appear one at a time in
                                // server order.
                                staffAdapter.add(new StaffRequest(stylist.getInt("service_provider_id"), stylist.getString("full_name"),
                                        stylist.getString("phone_number"), stylist.getString("image")));
                            }
                        } else {
                            CommonUtils.alertDialog(StaffDetails.this, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        // A malformed or incomplete response is only logged, and rows added before
                        // the bad entry stay in the list.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    CommonUtils.loadingBoxStop(StaffDetails.this);
                    // Network errors and non-2xx replies both end up here with the same generic
                    // message.
                    CommonUtils.alertDialog(StaffDetails.this, "Please try Again Later..");
                }
            });
        }
    }

    private void staffRequestResponseCall(final StaffRequest staff, int responseStatus) {
        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.alertDialog(this, "Please Check Your Internet Connection");
        } else {
            CommonUtils.loadingBox(this, "Please Wait...", false);
            RequestParams params = new RequestParams("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
            // The request's id, not the staff member's id, identifies what is being answered.
            params.put("request_id", staff.getRequestID());
            params.put("response_status", responseStatus);
            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(10000);
            client.post("https://api.example:3030/staff_request_response", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    CommonUtils.loadingBoxStop(StaffDetails.this);
                    try {
                        JSONObject jsonObject = new JSONObject(new String(response));
                        // Only a successful answer removes the row, but the server's message is
                        // shown either way.
                        if (jsonObject.getInt("status") == 200)
                            staffAdapter.remove(staff);
                        CommonUtils.alertDialog(StaffDetails.this, jsonObject.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    CommonUtils.loadingBoxStop(StaffDetails.this);
                    CommonUtils.alertDialog(StaffDetails.this, "Please try Again Later..");
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both the platform's up-button id and the app's own home id go back.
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
