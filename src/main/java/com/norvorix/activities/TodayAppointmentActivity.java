/*
 * Shows a service provider's appointments for the current day, fetched from a backend over HTTP,
 * and lets the user check one out and pay for it. On each resume the stylist list loads first, and
 * its success handler then loads today's appointments, so appointments are matched only against
 * the stylist IDs the server just returned. Each appointment JSON object becomes an
 * AppointmentParent and is appended to a list that the expandable list adapter shares. Managers
 * get a stylist spinner whose selection reloads appointments for that stylist. A checkout click
 * from the adapter stores the appointment ID and posts the payment request, which opens the
 * details screen on success.
 */
package com.norvorix.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvorix.R;
import com.norvorix.adapters.AppointmentExpandableListAdapter;
import com.norvorix.constants.Appconstants;
import com.norvorix.entities.AppointmentParent;
import com.norvorix.entities.Customer;
import com.norvorix.entities.Service;
import com.norvorix.utils.CommonUtils;
import com.norvorix.utils.Data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as both the spinner's selection listener and the adapter's checkout listener, so stylist
 * changes and checkout taps both come back into this activity.
 */
public class TodayAppointmentActivity extends MainActivity implements AdapterView.OnItemSelectedListener, AppointmentExpandableListAdapter.CheckoutClickListener {

    private Typeface ralewayRegular, ralewayBold;
    private ExpandableListView expandableListView;
    private AppointmentExpandableListAdapter appointmentAdapter;
    /**
     * Holds the appointments built by extractDataReceived. The same list object is handed to the
     * adapter in initComponents, and extractDataReceived only ever appends to it.
     */
    private ArrayList<AppointmentParent> appointmentParent = new ArrayList<>();
    private AppointmentParent data;
    /**
     * Replaced with a new list at the start of every extractDataReceived call, so each
     * AppointmentParent keeps its own services instead of sharing one growing list.
     */
    private ArrayList<Service> servicesList;
    /**
     * Drives toggleView: true shows the list and buttons, false shows the empty-state layout.
     */
    private boolean hasAppointment = false;
    private Spinner spinnerStylist;
    private TextView headerDate, scheduledText, checkoutMsg, checkoutText,walkInText, checkoutDirectly;
    private Button addAppointment, addAppointmentBtn;
    /**
     * Spinner labels and stylist IDs are kept as parallel lists, so index i of one matches index i
     * of the other. For managers, index 0 is the placeholder label paired with the ID "-1".
     */
    private ArrayList<String> stylistArrayList = new ArrayList<>();
    private ArrayList<String> stylistIDArrayList = new ArrayList<>();
    private ArrayAdapter<String> spinnerStylistAdapter;
    private LinearLayout noAppointment,buttonLayout;
    /**
     * Spinner index of the stylist for the last appointment processed. It starts at 0, which is
     * the placeholder for managers.
     */
    private int selectedPosition = 0;
    /**
     * Stylist ID of the last appointment processed. A manager takes it from the appointment, and
     * any other user takes their own user ID.
     */
    private String defaultStylistID = "-1";
    /**
     * Today's date as yyyy-MM-dd, sent as the current_date parameter. It is set once in
     * initComponents, so it keeps its value while the activity stays alive.
     */
    private String todayString = "";
    private RelativeLayout stylistLayout;
    /**
     * Appointment chosen for checkout. checkoutClicked sets it, and makePayment reads it,
     * including when a scan result comes back through onActivityResult.
     */
    private int appointmentID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_appointment);
        CommonUtils.sendMenuArgument(this, R.id.today_appointment_menu);
        // initComponents must run before setHeader, because setHeader uses headerDate and the
        // Raleway typeface that initComponents loads.
        initComponents();
        setHeader();
    }

    /**
     * Requests today's appointments for the logged-in user (Data.userID) and rebuilds the list
     * from the reply. It is called from fetchStylist's success handler and after a successful
     * add-appointment result.
     */
    private void fetchTodayAppointments() {
        // When offline, only an alert is shown; no loading box opens and no request is sent.
        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.alertDialog(this, "Please Check Your Internet Connection");
        } else {
            CommonUtils.loadingBox(this, "Fetching Appointments...", false);
            RequestParams params = new RequestParams();
            params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
            params.put("service_provider_id", Data.userID);
            params.put("current_date", todayString);
            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(10000);
            client.post("https://backend.example:3030/get_today_appointment", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    appointmentAdapter.clearData();
                    CommonUtils.loadingBoxStop(TodayAppointmentActivity.this);
                    String response = new String(bytes);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("status") == 200) {
                            JSONArray appointmentDetails = jsonObject.getJSONObject("data").getJSONArray("AppointmentData");
                            for (int j = 0; j < appointmentDetails.length(); j++) {
                                JSONObject values = (JSONObject) appointmentDetails.get(j);
                                extractDataReceived(values);
                            }
                            // hasAppointment is recomputed from the list size because
                            // extractDataReceived sets it per appointment, so otherwise the last
                            // appointment alone would decide. For example, with three appointments
                            // where only the first two match a known stylist, the list still
                            // shows.
                            if (appointmentParent.size() > 0) {
                                hasAppointment = true;
                            } else {
                                hasAppointment = false;
                            }

                            if (hasAppointment) {
                                appointmentAdapter.notifyDataSetChanged();
                                // For managers, the spinner moves to the stylist of the last
                                // appointment parsed, and that ID is kept in
                                // Data.defaultStylistID. Moving the spinner to a new position
                                // triggers onItemSelected, which reloads that stylist's
                                // appointments.
                                if (Data.userType == Appconstants.MANAGER) {
                                    spinnerStylist.setSelection(selectedPosition);
                                    Data.defaultStylistID = defaultStylistID;
                                }
                            }
                        } else if (jsonObject.getInt("status") == 201) {
                            hasAppointment = false;
                        } else {
                            CommonUtils.alertDialog(TodayAppointmentActivity.this, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    toggleView();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    CommonUtils.loadingBoxStop(TodayAppointmentActivity.this);
                    CommonUtils.alertDialog(TodayAppointmentActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    /**
     * Turns one appointment object into an AppointmentParent and appends it to appointmentParent,
     * but only when its stylist ID is in stylistIDArrayList. For example, with IDs "-1", "12" and
     * "15", a stylist_id of "15" makes selectedPosition 2 and the appointment is added; a
     * stylist_id of "20" is skipped.
     */
    private void extractDataReceived(final JSONObject values) throws JSONException, ParseException {
        servicesList = new ArrayList<>();
        if (Data.userType == Appconstants.MANAGER) {
            defaultStylistID = values.getString("stylist_id");
        } else {
            defaultStylistID = "" + Data.userID;
        }
        selectedPosition = stylistIDArrayList.indexOf(defaultStylistID);
        // For an unknown stylist the appointment is dropped. If the spinner holds more than the
        // placeholder, a manager's spinner moves to index 1, the first real stylist.
        if (selectedPosition == -1) {
            if (Data.userType == Appconstants.MANAGER && spinnerStylist.getAdapter().getCount() > 1) {
                spinnerStylist.setSelection(1);
            }
            hasAppointment = false;
        } else {
            hasAppointment = true;
            int appointmentID = values.getInt("appointment_id");
            int customerID = values.getInt("customer_id");
            String customerName = values.getString("customer_name");
            String customerImage = values.getString("customer_image_path");
            // An empty customer name is shown as a fixed label instead of a blank row.
            if (customerName.equals("")) {
                customerName = "Name Not Specified";
            }
            Customer customer = new Customer(customerID, customerName, customerImage);


            // Both times are converted to display strings, and the raw start value is also parsed
            // through a Calendar to keep a Date for setDateStart.
            String appointmentStartTime = CommonUtils.convertStringToRequiredTimeFormat(values.getString("appointment_start_time"));
            String appointmentEndTime = CommonUtils.convertStringToRequiredTimeFormat(values.getString("appointment_end_time"));
            Date dateStart = CommonUtils.convertStringToCalendarTime(values.getString("appointment_start_time")).getTime();

            // appointmentDate holds the current moment, not the appointment's start; the start
            // travels separately through setDateStart.
            Calendar appointmentDate = Calendar.getInstance();
            JSONArray services = values.getJSONArray("total_number_services");
            for (int i = 0; i < services.length(); i++) {
                JSONObject service = services.getJSONObject(i);
                // Each service becomes a Service holding its ID, name, duration, cost, product
                // cost and discount; the last argument is an empty string here.
                servicesList.add(new Service(service.getInt("business_service_id"), service.getString("service_name"),
                        service.getInt("service_duration"), service.getDouble("service_cost"),
                        service.getDouble("service_product_cost"), service.getDouble("service_discount"),""));
            }
            // The total comes from the reply's total_amount field rather than being summed from
            // the services.
            final double totalCost = values.getDouble("total_amount");
            data = new AppointmentParent(appointmentID, customer, appointmentStartTime
                    , appointmentEndTime, totalCost, appointmentDate, servicesList);
            data.setDateStart(dateStart);
            appointmentParent.add(data);

        }
    }

    /**
     * Switches between the list view and the empty-state layout based on hasAppointment. The
     * stylist row appears only for managers who have appointments.
     */
    private void toggleView() {
        if (hasAppointment) {
            noAppointment.setVisibility(View.GONE);
            expandableListView.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
            if(Data.userType == Appconstants.MANAGER){
                stylistLayout.setVisibility(View.VISIBLE);
            }else{
                stylistLayout.setVisibility(View.GONE);
            }
        } else {
            noAppointment.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
            expandableListView.setVisibility(View.GONE);
            stylistLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up views, applies fonts and wires the adapter, and for managers also builds the
     * stylist spinner. It must run before any fetch, because the fetch handlers use
     * appointmentAdapter and, for managers, spinnerStylist and spinnerStylistAdapter.
     */
    private void initComponents() {
        Calendar today = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        todayString = sdf.format(today.getTime());
        appointmentAdapter = new AppointmentExpandableListAdapter(this, appointmentParent);
        headerDate = (TextView) findViewById(R.id.header_date);
        scheduledText = (TextView) findViewById(R.id.scheduled_text);
        checkoutMsg = (TextView) findViewById(R.id.checkout_msg);
        checkoutText = (TextView) findViewById(R.id.checkout_text);
        walkInText = (TextView)findViewById(R.id.walk_in_text);
        checkoutDirectly = (TextView) findViewById(R.id.checkout_directly_text);
        addAppointment = (Button) findViewById(R.id.add_appointment);
        addAppointmentBtn = (Button) findViewById(R.id.add_appointment_btn);
        stylistLayout = (RelativeLayout) findViewById(R.id.stylist_layout);
        expandableListView = (ExpandableListView) findViewById(R.id.appointment_list);
        noAppointment = (LinearLayout) findViewById(R.id.no_appointment);
        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);

        ralewayRegular = Typeface.createFromAsset(getAssets(), "fonts/RalewayRegular.ttf");
        ralewayBold = Typeface.createFromAsset(getAssets(), "fonts/RalewaySemiBold.ttf");
        appointmentAdapter.setCheckoutClickListener(this);
        scheduledText.setTypeface(ralewayRegular);
        addAppointment.setTypeface(ralewayRegular);
        addAppointmentBtn.setTypeface(ralewayBold);
        checkoutMsg.setTypeface(ralewayRegular);
        checkoutText.setTypeface(ralewayRegular);
        walkInText.setTypeface(ralewayRegular);
        checkoutDirectly.setTypeface(ralewayBold);

        expandableListView.setAdapter(appointmentAdapter);
        // Keep only one appointment group expanded at a time
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every group except the one just expanded, so opening a second
                // appointment closes the first.
                int len = appointmentAdapter.getGroupCount();
                for (int i = 0; i < len; i++) {
                    if (i != groupPosition) {
                        expandableListView.collapseGroup(i);
                    }
                }
            }
        });
        // spinnerStylist and spinnerStylistAdapter are created only for managers and stay null
        // otherwise, which is why their later uses first check the user type.
        if (Data.userType == Appconstants.MANAGER) {
            spinnerStylist = (Spinner) findViewById(R.id.stylist_spinner);
            spinnerStylistAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, stylistArrayList) {
                // Hide the "select stylist" placeholder from the drop-down list
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View v;
                    // Position 0 is the placeholder. Returning a zero-height, gone TextView keeps
                    // it out of the open drop-down while it can still show as the closed spinner's
                    // value.
                    if (position == 0) {
                        TextView tv = new TextView(getContext());
                        tv.setHeight(0);
                        tv.setVisibility(View.GONE);
                        v = tv;
                    } else {
                        // convertView is passed as null so a recycled zero-height placeholder view
                        // is never reused for a real stylist row.
                        v = super.getDropDownView(position, null, parent);
                    }
                    parent.setVerticalScrollBarEnabled(false);
                    return v;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    // The placeholder is recognised by its text and drawn in label_color, so it
                    // reads as a hint rather than a choice.
                    if (((TextView) v).getText().toString().equals(getResources().getString(R.string.select_stylist))) {
                        ((TextView) v).setTextColor(getResources().getColorStateList(R.color.label_color));
                    }
                    return v;
                }
            };
            // The placeholder label and the ID "-1" are added as a pair at index 0. fetchStylist
            // keeps this pair and rebuilds everything after it.
            stylistArrayList.add(getResources().getString(R.string.select_stylist));
            stylistIDArrayList.add("-1");
            spinnerStylist.setAdapter(spinnerStylistAdapter);
            spinnerStylist.setOnItemSelectedListener(this);
            stylistLayout.setVisibility(View.VISIBLE);
        } else {
            stylistLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the business's stylists into the parallel spinner lists, then calls
     * fetchTodayAppointments from its success handler so appointment matching uses the fresh IDs.
     */
    private void fetchStylist() {
        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.alertDialog(this, "Please Check Your Internet Connection");
        } else {
            CommonUtils.loadingBox(this, "Fetching Data...", false);
            RequestParams params = new RequestParams();
            params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
            params.put("business_id", Data.businessID);
            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(10000);
            client.post("https://backend.example:3030/get_stylist_list", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    String response = new String(bytes);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("status") == 200) {
                            JSONArray data = jsonObject.getJSONObject("data").getJSONArray("stylist_data");
                            // retainAll with a single-element set drops every entry except the
                            // placeholder, so repeated resumes do not duplicate stylists. For
                            // non-managers the lists hold no placeholder, so they are emptied
                            // before refilling.
                            stylistArrayList.retainAll(Collections.singleton(getResources().getString(R.string.select_stylist)));
                            stylistIDArrayList.retainAll(Collections.singleton("-1"));
                            for (int j = 0; j < data.length(); j++) {
                                JSONObject values = (JSONObject) data.get(j);
                                stylistArrayList.add(values.get("full_name").toString());
                                stylistIDArrayList.add(values.get("service_provider_id").toString());
                            }
                        } else {
                            CommonUtils.loadingBoxStop(TodayAppointmentActivity.this);
                            CommonUtils.alertDialog(TodayAppointmentActivity.this, jsonObject.getString("message"));
                        }
                        // Guarded because the spinner adapter exists only for managers.
                        if (Data.userType == Appconstants.MANAGER) {
                            spinnerStylistAdapter.notifyDataSetChanged();
                        }
                        // Runs whatever status came back, as long as the reply parsed as JSON; a
                        // parse error skips it.
                        fetchTodayAppointments();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    CommonUtils.loadingBoxStop(TodayAppointmentActivity.this);
                    CommonUtils.alertDialog(TodayAppointmentActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    /**
     * Shows today's date in the header as the full weekday, two-digit day, short month and
     * four-digit year.
     */
    private void setHeader() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMM, yyyy");
        Date date = calendar.getTime();
        String headerDateText = sdf.format(date);
        headerDate.setText(headerDateText);
        headerDate.setTypeface(ralewayRegular);
    }

    /**
     * Handles clicks from the add-appointment buttons and the checkout layouts, chosen by view ID.
     * Adding an appointment opens CalendarActivity and finishes this screen, while checkout opens
     * CheckoutDirectlyActivity and keeps this screen underneath.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_appointment_btn:
            case R.id.add_appointment:
                Intent intent = new Intent(this, CalendarActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.checkout_directly_layout:
            case R.id.checkout_layout:
                Intent checkoutIntent = new Intent(this, CheckoutDirectlyActivity.class);
                startActivity(checkoutIntent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ADD_APPOINTMENT_CODE with RESULT_OK reloads the list. SCAN_REQUEST_CODE with RESULT_OK
        // pays for the appointment in appointmentID, and any other result reports a cancelled
        // payment.
        switch (requestCode) {
            case Appconstants.ADD_APPOINTMENT_CODE:
                if (resultCode == RESULT_OK) {
                    // The list is emptied first because extractDataReceived only appends;
                    // reloading without this would show each appointment twice.
                    appointmentParent.clear();
                    fetchTodayAppointments();
                }
                break;
            case Appconstants.SCAN_REQUEST_CODE:
                if(resultCode == RESULT_OK){
                    makePayment();
                }else{
                    CommonUtils.alertDialog(this, "Payment cancelled by user.");
                }
                break;
        }
    }
    /**
     * Posts the payment for appointmentID. On status 200 the ID is saved to shared preferences and
     * passed to AppointmentDetailsActivity, and this screen finishes; any other status shows the
     * server's message.
     */
    private void makePayment(){
        RequestParams params = new RequestParams();
        params.put("access_token", CommonUtils.getSharedPreferencesString(this,"access_token"));
        params.put("appointment_id",appointmentID);
        AsyncHttpClient client = new AsyncHttpClient();
        CommonUtils.loadingBox(this, "Please Wait...", false);
        // The loading box opens before the connectivity check, so the offline branch has to stop
        // it again.
        if(!CommonUtils.internetCheck(this)) {
            CommonUtils.loadingBoxStop(this);
            CommonUtils.alertDialog(this, "Please Check Your Internet Connection");
        }else {
            client.setConnectTimeout(10 * 1000);
            client.post("https://backend.example:3030/make_appointment_payment", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    String response = new String(bytes);
                    CommonUtils.loadingBoxStop(TodayAppointmentActivity.this);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        switch (status) {
                            case 200:
                                CommonUtils.saveSharedPreferencesInt(TodayAppointmentActivity.this, "appointment_id", appointmentID);
                                Intent intent = new Intent(TodayAppointmentActivity.this, AppointmentDetailsActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                                // AppointmentDetailsActivity in the task instead of stacking a
                                // second one on top.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("appointment_id", appointmentID);
                                startActivity(intent);
                                finish();
                                break;
                            default:
                                CommonUtils.alertDialog(TodayAppointmentActivity.this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    CommonUtils.loadingBoxStop(TodayAppointmentActivity.this);
                    CommonUtils.alertDialog(TodayAppointmentActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    /**
     * Loads today's appointments for the stylist at the chosen spinner position, sending
     * stylistIDArrayList.get(position) instead of the user's own ID. The reply goes through the
     * same extractDataReceived as fetchTodayAppointments.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.alertDialog(this, "Please Check Your Internet Connection");
        } else {
            appointmentAdapter.clearData();
            CommonUtils.loadingBox(this, "Fetching Appointments...", false);
            RequestParams params = new RequestParams();
            params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
            params.put("service_provider_id",stylistIDArrayList.get(position));
            params.put("current_date", todayString);
            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(10000);
            client.post("https://backend.example:3030/get_today_appointment", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    CommonUtils.loadingBoxStop(TodayAppointmentActivity.this);
                    String response = new String(bytes);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("status") == 200) {
                            JSONArray appointmentDetails = jsonObject.getJSONObject("data").getJSONArray("AppointmentData");
                            // An empty array shows the "No appointment available!" alert and sets
                            // hasAppointment to false.
                            if (appointmentDetails.length() < 1) {
                                appointmentAdapter.clearData();
                                CommonUtils.alertDialog(TodayAppointmentActivity.this, "No appointment available!");
                                hasAppointment = false;
                            } else {
                                appointmentAdapter.clearData();
                                for (int j = 0; j < appointmentDetails.length(); j++) {
                                    JSONObject values = (JSONObject) appointmentDetails.get(j);
                                    extractDataReceived(values);
                                    // selectedPosition is reset to the chosen position after each
                                    // appointment, overriding the index extractDataReceived
                                    // derived, so setSelection below keeps the spinner on the
                                    // stylist the user picked.
                                    selectedPosition = position;
                                }
                                if (hasAppointment) {
                                    appointmentAdapter.notifyDataSetChanged();
                                    if (Data.userType == Appconstants.MANAGER) {
                                        spinnerStylist.setSelection(selectedPosition);
                                    }
                                }
                                toggleView();
                            }
                        } else {
                            CommonUtils.alertDialog(TodayAppointmentActivity.this, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Runs on every parsed reply, including error statuses, so the list redraws
                    // from the adapter's current data.
                    appointmentAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    CommonUtils.loadingBoxStop(TodayAppointmentActivity.this);
                    CommonUtils.alertDialog(TodayAppointmentActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Back opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and an EXIT extra set to true, then
     * lets the default back handling finish this activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT", true);
        startActivity(intent);
        super.onBackPressed();
    }

    /**
     * Wraps the base context with Calligraphy so the library can apply its font settings to the
     * views this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Stores the tapped appointment's ID in appointmentID before calling makePayment. The order
     * matters because makePayment reads the ID from the field rather than from a parameter.
     */
    @Override
    public void checkoutClicked(int id,double totalAmount) {
        appointmentID = id;
        makePayment();
    }


    /**
     * Posts a fixed notification with ID 0 through NotificationManager, using a PendingIntent that
     * wraps an empty Intent. Posting again with the same ID replaces the earlier notification.
     */
    public void pushing()
    {
        String  title =  "App New Push";
        String  subject =  "Notification is in progress";
        String  body =  "Push notification testing...";

        NotificationManager NM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notify = new  Notification(R.drawable.ic_notification, title, System.currentTimeMillis());

        PendingIntent pending= PendingIntent.getActivity(
                getApplicationContext(), 0, new Intent(), 0);

        notify.setLatestEventInfo(getApplicationContext(), subject,body, pending);
        NM.notify(0, notify);
    }


    /**
     * Every resume reloads stylists and then appointments. toggleView runs straight away with the
     * last known hasAppointment, so the layout reflects the previous load until the new reply
     * arrives.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fetchStylist();
        toggleView();
    }
}
