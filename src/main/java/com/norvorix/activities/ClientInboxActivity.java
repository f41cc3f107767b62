/*
 * Shows an inbox screen with tiles and counters for staff sign-up requests, appointment
 * notifications and customer appointment requests, and reloads them from the server every time the
 * screen resumes. onCreate inflates the layout and calls initComponents, which binds the tiles and
 * hides one of them by user type. onResume then calls getClientInboxCall, which posts the stored
 * access token, parses the JSON reply, rebuilds the three lists and rewrites the counter texts.
 * The three list fields are shared between that network callback and onClick, which hands the
 * current list to a detail screen through intent extras.
 */
package com.norvorix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvorix.R;
import com.norvorix.constants.Appconstants;
import com.norvorix.entities.AppointmentRequest;
import com.norvorix.entities.Customer;
import com.norvorix.entities.StaffRequest;
import com.norvorix.utils.CommonUtils;
import com.norvorix.utils.Data;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ClientInboxActivity extends MainActivity implements View.OnClickListener {
    private RelativeLayout relativeLayoutAppointmentRequest,relativeLayoutAppointmentNotification,relativeLayoutReviews,relativeLayoutStaffRequest;
    private TextView textViewAppointmentRequest,textViewAppointmentNotification,textViewReview,textViewStaffRequest;
    /**
     * These lists start empty, so a tile tapped before the first successful response sends an
     * empty list to the next screen.
     */
    private ArrayList<StaffRequest> staffRequestList = new ArrayList<>();
    private ArrayList<AppointmentRequest> appointmentRequestList = new ArrayList<>();
    /**
     * Filled from the "appointment_booked_notification" array, while appointmentRequestList is
     * filled from "appointment_booked_notification_from_customer".
     */
    private ArrayList<AppointmentRequest> appointmentNotification = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_inbox);

        //Customize Action Bar
        CommonUtils.customizeActionBar(this, "Client Inbox", "RalewayRegular.ttf");

        CommonUtils.sendMenuArgument(this,R.id.dashboard_menu);


        // Must run after setContentView, because findViewById only finds views once the layout is
        // inflated.
        initComponents();
    }

    //Get Client Inbox Call
    private void getClientInboxCall() {
        // The token is read from shared preferences under "access_token" and sent as a POST form
        // parameter of the same name.
        RequestParams requestParams = new RequestParams("access_token",
                CommonUtils.getSharedPreferencesString(ClientInboxActivity.this, "access_token"));
        AsyncHttpClient client = new AsyncHttpClient();

        // When offline, no request is made and no loader is shown, so the lists and counters keep
        // the values from the last successful load.
        if (CommonUtils.internetCheck(ClientInboxActivity.this)) {
            // Both onSuccess and onFailure stop this loader as their first step, so it is
            // dismissed whichever way the request ends.
            CommonUtils.loadingBox(this,"Fetching Data...", false);

            // The connect timeout is 10000 ms; running past it is reported through onFailure, not
            // onSuccess.
            client.setConnectTimeout(10000);
            client.post("https://business.example:3030/get_client_inbox", requestParams,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            CommonUtils.loadingBoxStop(ClientInboxActivity.this);
                            // The bytes are decoded with the platform default charset before JSON
                            // parsing.
                            String responseString = new String(response);
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                // The status comes from the response body, not the HTTP code; a
                                // missing "status" or "message" key throws JSONException and shows
                                // the generic alert.
                                int status = jsonObject.getInt("status");

                                // Read before the switch so the default branch can show the
                                // server's own text, but this also means "message" must be present
                                // even on status 200.
                                String message = jsonObject.getString("message");
                                switch (status) {

                                    // Only a body status of 200 rebuilds the lists; any other
                                    // value shows the message and leaves the lists and counters as
                                    // they were.
                                    case 200:
                                        // A fresh list on each response keeps repeated onResume
                                        // calls from piling up duplicate entries.
                                        staffRequestList = new ArrayList<>();
                                        JSONObject dataObject = jsonObject.getJSONObject("data");
                                        JSONArray staffSignArray = dataObject.getJSONArray("staff_sign_up_request");
                                        for (int i = 0; i < staffSignArray.length(); i++) {
                                            StaffRequest staffRequest = new StaffRequest(staffSignArray.getJSONObject(i).getInt("request_id"),
                                                    staffSignArray.getJSONObject(i).getString("full_name"),staffSignArray.getJSONObject(i).getString("phone_number"),
                                                    staffSignArray.getJSONObject(i).getString("image"));
                                            staffRequestList.add(staffRequest);
                                        }

                                        // The counter uses the array length, so three entries give
                                        // "3 New Staff Request".
                                        textViewStaffRequest.setText(staffSignArray.length()+" New Staff Request");

                                        // Both arrays are read before either loop runs, but after
                                        // the staff list and its counter are already updated. A
                                        // missing key here therefore leaves the staff data new and
                                        // the appointment data old.
                                        JSONArray appointmentArray = dataObject.getJSONArray("appointment_booked_notification");
                                        JSONArray appointmentArrayCustomer = dataObject.getJSONArray("appointment_booked_notification_from_customer");

                                        //Recieve Appointment Notification
                                        appointmentNotification = new ArrayList<>();
                                        for(int i = 0;i< appointmentArray.length();i++){
                                            // The same start time is parsed twice, once into
                                            // display text and once into a Calendar. A
                                            // ParseException from either call reaches the catch
                                            // below.
                                            String startTime = CommonUtils.convertStringToRequiredTimeFormat(appointmentArray.getJSONObject(i).
                                                    getString("appointment_start_time"));
                                            Calendar date = CommonUtils.convertStringToCalendarTime(appointmentArray.getJSONObject(i).
                                                    getString("appointment_start_time"));

                                            String endTime = CommonUtils.convertStringToRequiredTimeFormat(appointmentArray.getJSONObject(i).
                                                    getString("appointment_end_time"));
                                            // Every key used here is required, because getInt and
                                            // getString throw JSONException when a key is missing.
                                            // A failure on entry i leaves the list holding only
                                            // entries 0 to i-1.
                                            AppointmentRequest appointmentRequest = new AppointmentRequest(appointmentArray.getJSONObject(i).getInt("request_id"),
                                                    appointmentArray.getJSONObject(i).getInt("appointment_id"),new Customer(appointmentArray.getJSONObject(i).getInt("customer_id"),
                                                    appointmentArray.getJSONObject(i).getString("customer_name"),appointmentArray.getJSONObject(i).getString("customer_email"),
                                                    appointmentArray.getJSONObject(i).getString("customer_phone_number_prefix"),appointmentArray.getJSONObject(i).getString("customer_phone_number"),
                                                    appointmentArray.getJSONObject(i).getString("customer_image_path")),
                                                    startTime,endTime,appointmentArray.getJSONObject(i).getString("stylist_name"),
                                                    appointmentArray.getJSONObject(i).getString("note"),date);
                                            appointmentNotification.add(appointmentRequest);
                                        }

                                        // The count is the list size, which equals the array
                                        // length once the loop has finished without an exception.
                                        textViewAppointmentNotification.setText(appointmentNotification.size()+" Appointment Notifications");


                                        //recieve appointment request
                                        appointmentRequestList = new ArrayList<>();
                                        // The same field mapping as the loop above, applied to the
                                        // customer array and stored in appointmentRequestList.
                                        for(int i = 0;i<appointmentArrayCustomer.length();i++){
                                            String startTime = CommonUtils.convertStringToRequiredTimeFormat(appointmentArrayCustomer.getJSONObject(i).
                                                    getString("appointment_start_time"));
                                            Calendar date = CommonUtils.convertStringToCalendarTime(appointmentArrayCustomer.getJSONObject(i).
                                                    getString("appointment_start_time"));

                                            String endTime = CommonUtils.convertStringToRequiredTimeFormat(appointmentArrayCustomer.getJSONObject(i).
                                                    getString("appointment_end_time"));
                                            AppointmentRequest appointmentRequest = new AppointmentRequest(appointmentArrayCustomer.getJSONObject(i).getInt("request_id"),
                                                    appointmentArrayCustomer.getJSONObject(i).getInt("appointment_id"),new Customer(appointmentArrayCustomer.getJSONObject(i).getInt("customer_id"),
                                                    appointmentArrayCustomer.getJSONObject(i).getString("customer_name"),appointmentArrayCustomer.getJSONObject(i).getString("customer_email"),
                                                    appointmentArrayCustomer.getJSONObject(i).getString("customer_phone_number_prefix"),appointmentArrayCustomer.getJSONObject(i).getString("customer_phone_number"),
                                                    appointmentArrayCustomer.getJSONObject(i).getString("customer_image_path")),
                                                    startTime,endTime,appointmentArrayCustomer.getJSONObject(i).getString("stylist_name"),
                                                    appointmentArrayCustomer.getJSONObject(i).getString("note"),date);
                                            appointmentRequestList.add(appointmentRequest);
                                        }

                                        textViewAppointmentRequest.setText(appointmentRequestList.size()+" Appointment Request");

                                        break;

                                    default:
                                        // Shows the server-supplied message for any body status
                                        // other than 200.
                                        CommonUtils.alertDialog(ClientInboxActivity.this, message);
                                        break;


                                }

                            } catch (JSONException e) {
                                // The catch runs after any lists already rebuilt or partly filled
                                // have been assigned to the fields. Those fields keep their new
                                // contents even though the user sees an error.
                                e.printStackTrace();
                                CommonUtils.alertDialog(ClientInboxActivity.this, "Please try Again Later..");
                            } catch (ParseException e) {
                                e.printStackTrace();
                                CommonUtils.alertDialog(ClientInboxActivity.this, "Please try Again Later..");
                            }


                        }

                        // Reached for non-2xx HTTP replies, timeouts and network errors; whatever
                        // the cause, the user gets the same generic text.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                              Throwable e) {

                            CommonUtils.loadingBoxStop(ClientInboxActivity.this);
                            CommonUtils.alertDialog(ClientInboxActivity.this,
                                    "Please try Again Later..");
                        }
                    });
        } else {
            CommonUtils.alertDialog(ClientInboxActivity.this,
                    "Please Check Your Internet Connection");
        }
    }




    /**
     * Binds the four tiles and their counter texts and sets this activity as the click listener
     * for each of them.
     */
    private void initComponents() {

        relativeLayoutAppointmentRequest = (RelativeLayout) findViewById(R.id.layout_appointment_request);
        relativeLayoutAppointmentNotification = (RelativeLayout) findViewById(R.id.layout_appointment_notification);
        relativeLayoutReviews = (RelativeLayout) findViewById(R.id.layout_client_review);
        relativeLayoutStaffRequest = (RelativeLayout) findViewById(R.id.layout_staff_request);

        textViewAppointmentRequest = (TextView) findViewById(R.id.appointment_request_text);
        textViewAppointmentNotification = (TextView) findViewById(R.id.appointment_notification_text);
        textViewReview = (TextView) findViewById(R.id.client_review_text);
        textViewStaffRequest = (TextView) findViewById(R.id.staff_request_text);

        relativeLayoutAppointmentRequest.setOnClickListener(this);
        relativeLayoutAppointmentNotification.setOnClickListener(this);
        relativeLayoutStaffRequest.setOnClickListener(this);
        relativeLayoutReviews.setOnClickListener(this);


        // A stylist never sees the staff-request tile, and every other user type loses the
        // appointment-request tile. The fetch still fills all three lists whichever tile is
        // hidden.
        if(Data.userType==Appconstants.STYLIST){
            relativeLayoutStaffRequest.setVisibility(View.GONE);
        }else{
            relativeLayoutAppointmentRequest.setVisibility(View.GONE);
        }

    }

    /**
     * Both the platform home id and the app's own R.id.home act as back. action_settings is
     * reported as handled but does nothing, and other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean flag=true;
        int id = item.getItemId();
        switch (id){
            case R.id.action_settings:
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.home:
                onBackPressed();
                break;
            default:
                flag=super.onOptionsItemSelected(item);
                break;
        }

        return flag;
    }
    @Override
    protected void attachBaseContext(Context newBase) {
               // Wrapping the base context with Calligraphy lets the custom fonts named in layouts
               // apply to the views this activity inflates.
               super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Only three ids are handled here, so a tap on the reviews tile falls through the switch
        // and starts nothing.
        switch (v.getId()){
            case R.id.layout_appointment_request:
                // The two appointment tiles open the same screen and differ only in the list
                // passed and the "appointment_booked_notification" flag. The request tile sends
                // true and the notification tile sends false.
                intent = new Intent(ClientInboxActivity.this,AppointmentRequestActivity.class);
                intent.putExtra("appointmentArray",appointmentRequestList);
                intent.putExtra("appointment_booked_notification",true);
                startActivity(intent);
                break;

            case R.id.layout_appointment_notification:
                intent = new Intent(ClientInboxActivity.this,AppointmentRequestActivity.class);
                intent.putExtra("appointmentArray",appointmentNotification);
                intent.putExtra("appointment_booked_notification",false);
                startActivity(intent);
                break;


            case R.id.layout_staff_request:
                // The receiving screen has to read the mode string and the list using exactly
                // these keys, including the spaces in "staff request list".
                intent = new Intent(ClientInboxActivity.this,StaffDetails.class);
                intent.putExtra("staff_mode", "New Requests");
                intent.putExtra("staff request list",staffRequestList);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the fetch runs on every resume, including right after onCreate, coming back from
        // a detail screen refreshes the counters.
        getClientInboxCall();
    }
}
