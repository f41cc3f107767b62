/*
 * Shows one appointment that the server returns for the id passed in the launching intent, and
 * lets the user act on it: edit it, mark it as no show, cancel it, check it out and confirm
 * payment, accept or reject a pending request, or attach an image. getAppointmentDetailsCall
 * fetches the record and hands it to loadData, which fills the views and picks which button groups
 * to show from the request, appointment and payment statuses. Each server action follows the same
 * pattern: show a loading box, check connectivity and offer retry or exit, then POST the access
 * token and id. A JSON "status" of 200 in the body means success. The appointmentID, dateStart and
 * requestID fields set by loadData are shared by every later action. The checkout button's label
 * carries the step between makePayment and paymentConfirmCall.
 */
package com.norvorix.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.norvorix.R;
import com.norvorix.adapters.AppointmentDetailsAdapter;
import com.norvorix.constants.Appconstants;
import com.norvorix.entities.Customer;
import com.norvorix.entities.Service;
import com.norvorix.utils.CircleTransform;
import com.norvorix.utils.CommonUtils;
import com.norvorix.utils.Data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AppointmentDetailsActivity extends MainActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult and options for showSelection. They are constant
     * variables used as case labels in onActivityResult, so they must differ from
     * Appconstants.SCAN_REQUEST_CODE or that switch will not compile.
     */
    final int PICK_FROM_CAMERA = 1;
    final int PICK_FROM_FILE = 2;

    //Cancellation status (non-zero if cancelled)
    private int appointmentID = -1, cancelStatus = -1, isRequested, paymentStatus = -1, appointmentStatus = -1, no_show_status = -1;
    /**
     * Shown with the currency prefix through Double's string form, so 45 displays as "45.0" and
     * 45.5 as "45.5".
     */
    private double totalAmount = 0;
    /**
     * Id of the booking request, taken from the response; the accept and reject buttons send it
     * rather than appointmentID.
     */
    private int requestID;
    /**
     * Scratch image file. A gallery pick is copied into it and compressImage re-encodes it. It is
     * replaced by whatever compressImage returns.
     */
    private File mFileTemp;
    //TextView to show details
    private TextView textViewDate, textViewTime, textViewCustomerName, textViewTotal, textViewAppointmentComplete, textViewNotes;
    //ImageView profile pic
    private ImageView imageViewCustomerProfilePic;
    //ListView for getting all associated services
    private ListView listViewServicesDetails;
    /**
     * These two groups are toggled only by loadData and the show* helpers. The response layout is
     * shown for pending requests the user may answer, and the action layout for incomplete
     * appointments that are not awaiting payment confirmation.
     */
    private LinearLayout linearLayoutActionButtons, responseButtonLayout;
    //Custom adapter for list view
    private AppointmentDetailsAdapter appointmentDetailsAdapter;
    //Buttons for performing some basic tasks
    private Button btnEdit, btnNoShow, btnCancel, btnCheckout, btnAddImage;
    /**
     * Output location handed to the camera app in showSelection.
     */
    private Uri mImageCaptureUri;
    //Raleway typefaces
    private Typeface ralewayBold;
    //Customer variable for saving Customer's details
    private Customer customer;
    //Date instance
    private Date dateStart;
    //To check if the details belong to other Stylist
    private int isStylistAppointment = 0;
    //To check if the details belong to other Business
    private int isBusinessAppointment = 0;


    /**
     * Order matters here. The extra must be read, and ralewayBold created, before initComponents,
     * because initComponents sends appointmentID to the server and applies the bold typeface.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_details);

        CommonUtils.sendMenuArgument(this, R.id.more_menu);
        // Falls back to -1 when the extra is absent, and that value is still sent in the fetch
        // request.
        appointmentID = getIntent().getIntExtra("appointment_id", -1);
        CommonUtils.customizeActionBar(this, "Appointment Detail", "RalewayRegular.ttf");
        ralewayBold = Typeface.createFromAsset(this.getAssets(), "fonts/RalewaySemiBold.ttf");
        initComponents();
    }

    /**
     * Method to initialize components like TextViews, Buttons, ListView, constants
     */
    private void initComponents() {

        textViewDate = (TextView) findViewById(R.id.appointment_date);
        textViewTime = (TextView) findViewById(R.id.appointment_time);
        textViewCustomerName = (TextView) findViewById(R.id.customer_name);
        textViewTotal = (TextView) findViewById(R.id.total_cost);
        textViewAppointmentComplete = (TextView) findViewById(R.id.text_appointment_complete);
        textViewNotes = (TextView) findViewById(R.id.notes);

        imageViewCustomerProfilePic = (ImageView) findViewById(R.id.profile_pic);

        listViewServicesDetails = (ListView) findViewById(R.id.list_services_details);

        btnEdit = (Button) findViewById(R.id.btn_edit);
        btnNoShow = (Button) findViewById(R.id.btn_no_show);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCheckout = (Button) findViewById(R.id.btn_checkout);
        btnAddImage = (Button) findViewById(R.id.btn_add_image);

        linearLayoutActionButtons = (LinearLayout) findViewById(R.id.action_buttons_layout);
        responseButtonLayout = (LinearLayout) findViewById(R.id.response_button_layout);

        // The request is asynchronous, so the lines below run before any response arrives, and
        // loadData later writes into views that are already bound.
        getAppointmentDetailsCall();

        textViewCustomerName.setTypeface(ralewayBold);

        mFileTemp = CommonUtils.getTempImageFile();
    }

    /**
     * Method to make a network call to get appointment details
     */
    private void getAppointmentDetailsCall() {

        // The loading box is shown before the connectivity check so that every path, offline,
        // success or failure, can stop it.
        RequestParams requestParams = new RequestParams();
        requestParams.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
        requestParams.put("appointment_id", appointmentID);

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        CommonUtils.loadingBox(this, "Fetching Appointment Details...", false);

        if (!CommonUtils.internetCheck(this)) {

            CommonUtils.loadingBoxStop(this);

            // "Try Again" calls this method again, "Exit" finishes the activity, and the neutral
            // button has an empty label and does nothing.
            CommonUtils.alertDialogWithButtons(this, "Connection Failed", "Please Check Your Internet Connection", "Try Again", "Exit", "", new CommonUtils.AlertCallBackWithNeutralInterface() {
                @Override
                public void positiveClick() {
                    getAppointmentDetailsCall();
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

            // Limits only the connection phase, to 10 seconds; a timeout is reported through
            // onFailure below.
            asyncHttpClient.setConnectTimeout(10 * 1000);
            asyncHttpClient.post("https://api.example:3030/get_appointment_details", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                    // Decoded with the platform default charset.
                    String response = new String(bytes);

                    CommonUtils.loadingBoxStop(AppointmentDetailsActivity.this);

                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");

                        // Success is decided by the "status" field in the JSON body, not by the
                        // HTTP status code. Any other value shows the server's "message" text.
                        switch (status) {

                            case 200:

                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                // A failure inside loadData shows the same dialog as a malformed
                                // top-level response. Fields and views that loadData set before
                                // the failing key keep their new values.
                                try {
                                    loadData(dataObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    CommonUtils.alertDialog(AppointmentDetailsActivity.this, "Please try Again Later..");
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    CommonUtils.alertDialog(AppointmentDetailsActivity.this, "Please try Again Later..");
                                }
                                break;

                            default:
                                CommonUtils.alertDialog(AppointmentDetailsActivity.this, message);
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.alertDialog(AppointmentDetailsActivity.this, "Please try Again Later..");
                    }
                }

                // Reached on HTTP error codes and connection problems. It offers the same retry
                // and exit choice as the offline path.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

                    CommonUtils.loadingBoxStop(AppointmentDetailsActivity.this);

                    CommonUtils.alertDialogWithButtons(AppointmentDetailsActivity.this, "Connection Failed", "Please try Again Later..", "Try Again", "Exit", "", new CommonUtils.AlertCallBackWithNeutralInterface() {
                        @Override
                        public void positiveClick() {
                            getAppointmentDetailsCall();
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
            });

        }

    }

    /**
     * Load the data in form fields
     */
    private void loadData(JSONObject data) throws JSONException, ParseException {

        // Every getX call throws JSONException when its key is missing or has the wrong type, so
        // each key read here and in the services loop is required.
        JSONObject appointmentDetails = data.getJSONObject("appointment_details");

        appointmentID = appointmentDetails.getInt("appointment_id");
        customer = new Customer(appointmentDetails.getInt("customer_id"), appointmentDetails.getString("customer_full_name"), appointmentDetails.getString("customer_image_path"));
        // The start time string is parsed twice: once into display text for the time label, and
        // once into a Calendar whose Date drives the date label and every past or future check.
        String startTime = CommonUtils.convertStringToRequiredTimeFormat(appointmentDetails.getString("appointment_start_time"));
        String endTime = CommonUtils.convertStringToRequiredTimeFormat(appointmentDetails.getString("appointment_end_time"));
        // After this line, dateStart is non-null, which unlocks the no-show, cancel and checkout
        // handlers in onClick.
        dateStart = CommonUtils.convertStringToCalendarTime(appointmentDetails.getString("appointment_start_time")).getTime();
        cancelStatus = appointmentDetails.getInt("cancellation_status");
        paymentStatus = appointmentDetails.getInt("payment_status");
        appointmentStatus = appointmentDetails.getInt("appointment_status");
        isRequested = appointmentDetails.getInt("is_requested");
        isStylistAppointment = appointmentDetails.getInt("is_stylist_appointment");
        isBusinessAppointment = appointmentDetails.getInt("is_business_appointment");
        requestID = appointmentDetails.getInt("request_id");
        no_show_status = appointmentDetails.getInt("no_show_status");

        totalAmount = appointmentDetails.getDouble("total_amount");

        // The pattern gives an abbreviated month name, an unpadded day and a four-digit year,
        // using the device's default locale.
        SimpleDateFormat sdfDate = new SimpleDateFormat("MMM d, yyyy");

        JSONArray servicesArray = data.getJSONArray("appointment_services_details");

        ArrayList<Service> serviceArrayList = new ArrayList<>();

        Service service;

        // One Service is built per array element, in server order. An empty array yields an empty
        // list, but the rest of the screen still loads.
        for (int i = 0; i < servicesArray.length(); i++) {

            JSONObject jsonObject = servicesArray.getJSONObject(i);

            service = new Service(jsonObject.getInt("appointment_service_id"), jsonObject.getString("service_name"), jsonObject.getInt("service_duration"), jsonObject.getDouble("service_cost"), jsonObject.getDouble("service_product_cost"), jsonObject.getDouble("service_discount"), "");

            serviceArrayList.add(service);
        }

        textViewTotal.setText(Data.currency + " " + totalAmount);
        textViewDate.setText(sdfDate.format(dateStart));
        textViewTime.setText(startTime + " to " + endTime);
        textViewCustomerName.setText(customer.getCustomerName());

        Picasso.with(this)
                .load(customer.getCustomerLogo())
                .fit()
                .transform(new CircleTransform())
                .placeholder(R.drawable.person_placeholder)
                .error(R.drawable.person_placeholder)
                .skipMemoryCache()
                .into(imageViewCustomerProfilePic);

        // A new adapter is built on every load, so a re-fetch after accepting or rejecting a
        // request replaces the list instead of appending to it.
        appointmentDetailsAdapter = new AppointmentDetailsAdapter(this, serviceArrayList);
        listViewServicesDetails.setAdapter(appointmentDetailsAdapter);
        CommonUtils.setListViewHeightBasedOnChildren(this, listViewServicesDetails, R.dimen.btn_height);
        appointmentDetailsAdapter.notifyDataSetChanged();

        // Decision order: a pending request comes first, then a declined request, then an
        // incomplete appointment (split on whether payment is pending), and everything else is
        // treated as completed. Each branch sets visibility on all the layouts it uses, so a
        // re-fetch can move the screen from one state to another.
        if (isRequested == Appconstants.REQUEST_PENDING) {
            // Compares epoch milliseconds. For a pending request starting at 10:00, opening the
            // screen at 10:01 shows "timed out", while opening it at 10:00 exactly still counts as
            // open.
            if (dateStart.getTime() < Calendar.getInstance().getTime().getTime()) {
                textViewAppointmentComplete.setText("Appointment request timed out");
                textViewAppointmentComplete.setVisibility(View.VISIBLE);
                responseButtonLayout.setVisibility(View.GONE);
                linearLayoutActionButtons.setVisibility(View.GONE);
                btnCheckout.setVisibility(View.GONE);
            } else if (isBusinessAppointment == 1) {
                // Data.userType is process-wide state, not part of the response. A stylist sees
                // the accept and reject buttons only for their own appointment.
                if (isStylistAppointment == 1 && Data.userType == Appconstants.STYLIST) {
                    responseButtonLayout.setVisibility(View.VISIBLE);
                    linearLayoutActionButtons.setVisibility(View.GONE);
                    btnCheckout.setVisibility(View.GONE);
                } else if (isStylistAppointment == 0 && Data.userType == Appconstants.STYLIST) {
                    textViewAppointmentComplete.setText("Appointment is scheduled for some other stylist.");
                    textViewAppointmentComplete.setVisibility(View.VISIBLE);
                    responseButtonLayout.setVisibility(View.GONE);
                    linearLayoutActionButtons.setVisibility(View.GONE);
                    btnCheckout.setVisibility(View.GONE);
                } else {
                    responseButtonLayout.setVisibility(View.VISIBLE);
                    linearLayoutActionButtons.setVisibility(View.GONE);
                    btnCheckout.setVisibility(View.GONE);
                }
            } else {
                textViewAppointmentComplete.setText("Appointment is scheduled for some other business.");
                textViewAppointmentComplete.setVisibility(View.VISIBLE);
                responseButtonLayout.setVisibility(View.GONE);
                linearLayoutActionButtons.setVisibility(View.GONE);
                btnCheckout.setVisibility(View.GONE);
            }
        } else if (isRequested == Appconstants.REQUEST_DECLINED) {
            textViewAppointmentComplete.setText("Appointment Declined!");
            textViewAppointmentComplete.setVisibility(View.VISIBLE);
            responseButtonLayout.setVisibility(View.GONE);
            linearLayoutActionButtons.setVisibility(View.GONE);
            btnCheckout.setVisibility(View.GONE);
        } else if (appointmentStatus == Appconstants.APPOINTMENT_INCOMPLETE) {
            if (paymentStatus == Appconstants.PAYMENT_PENDING) {
                showForPaymentConfirmation();
            } else {
                showActionButtons();
                // This label must match the string tested in onClick exactly, or tapping checkout
                // will do nothing.
                btnCheckout.setText("Checkout");
            }
        } else {
            showCompletedActions();
        }

        // The note is read last, so a missing "note" key throws only after every view above has
        // been updated.
        textViewNotes.setText(appointmentDetails.getString("note"));
    }

    /**
     * Method to show option for payment confirmation
     */
    private void showForPaymentConfirmation() {

        // Persists the id under the "appointment_id" key in shared preferences, where other
        // screens can read it after this activity is gone.
        CommonUtils.saveSharedPreferencesInt(AppointmentDetailsActivity.this, "appointment_id", appointmentID);

        // Reached both from loadData and after makePayment succeeds. The label set below is what
        // routes the next checkout tap to paymentConfirmCall.
        btnAddImage.setVisibility(View.GONE);
        textViewAppointmentComplete.setVisibility(View.GONE);
        linearLayoutActionButtons.setVisibility(View.GONE);

        btnCheckout.setVisibility(View.VISIBLE);
        btnCheckout.setText("Payment Confirmed");
    }

    /**
     * Method to show completed option
     */
    private void showCompletedActions() {

        // Precedence is no-show, then cancelled, then payment method. A payment status that is
        // neither cash nor card leaves whatever text the view already held.
        textViewAppointmentComplete.setVisibility(View.VISIBLE);
        if (no_show_status != 0) {
            textViewAppointmentComplete.setText("Appointment marked as No Show.");
        } else if (cancelStatus != 0) {
            textViewAppointmentComplete.setText("Appointment Cancelled");
        } else {
            if (paymentStatus == Appconstants.PAYMENT_BY_CASH)
                textViewAppointmentComplete.setText("Appointment Complete\nPayment done by cash");
            else if (paymentStatus == Appconstants.PAYMENT_BY_CARD)
                textViewAppointmentComplete.setText("Appointment Complete\nPayment done by card");

            // Only completed appointments that were neither no-show nor cancelled get the
            // add-image button.
            btnAddImage.setVisibility(View.VISIBLE);
        }
        linearLayoutActionButtons.setVisibility(View.GONE);
        btnCheckout.setVisibility(View.GONE);
    }

    /**
     * Method to show action button layouts
     */
    private void showActionButtons() {

        // Leaves the checkout label to the caller; loadData sets it to "Checkout" right after
        // calling this.
        btnAddImage.setVisibility(View.GONE);
        textViewAppointmentComplete.setVisibility(View.GONE);
        linearLayoutActionButtons.setVisibility(View.VISIBLE);
        btnCheckout.setVisibility(View.VISIBLE);

    }

    /**
     * Returns true without inflating any menu resource here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both the app's own home id and the platform's up button go through onBackPressed, so the
        // notification-launch handling below also applies to the toolbar.
        if (id == R.id.home || id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply font attributes when this
        // activity's views are inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // The dialog's positive button ("Camera") and negative button ("Gallery") each start a
            // picker. The result comes back in onActivityResult.
            case R.id.btn_add_image:

                CommonUtils.alertDialogWithButtons(this, "Choose Option:", "Camera or Gallery?", "Camera", "Gallery", "", new CommonUtils.AlertCallBackWithNeutralInterface() {
                    @Override
                    public void positiveClick() {
                        showSelection(PICK_FROM_CAMERA);
                    }

                    @Override
                    public void neutralClick() {
                    }

                    @Override
                    public void negativeClick() {
                        showSelection(PICK_FROM_FILE);
                    }
                });

                break;

            case R.id.btn_edit:
                // Only the id is passed on; the edit screen is expected to load the rest itself.
                Intent editIntent = new Intent(AppointmentDetailsActivity.this, AddAppointmentActivity.class);
                editIntent.putExtra("appointment_id", appointmentID);
                startActivity(editIntent);
                break;

            // The three date rules together: no-show and checkout need the start time to have
            // passed, and cancel needs it to be in the future. At exactly the start time, all
            // three are allowed. Before loadData succeeds, dateStart is null and these taps do
            // nothing.
            case R.id.btn_no_show:
                if (dateStart != null) {
                    if (dateStart.getTime() > System.currentTimeMillis()) {
                        CommonUtils.alertDialog(AppointmentDetailsActivity.this, "You can not Mark it as No Show for future appointment.");
                    } else {
                        noShow();
                    }
                }
                break;

            case R.id.btn_cancel:
                if (dateStart != null) {
                    if (dateStart.getTime() < System.currentTimeMillis()) {
                        CommonUtils.alertDialog(AppointmentDetailsActivity.this, "You can not cancel past appointment.");
                    } else {
                        cancelAppointment();
                    }
                }
                break;

            case R.id.btn_checkout:
                if (dateStart != null) {
                    if (dateStart.getTime() > System.currentTimeMillis()) {
                        CommonUtils.alertDialog(AppointmentDetailsActivity.this, "You can not checkout for future appointment.");
                    } else {
                        // The button's current label picks the step: "Payment Confirmed" finishes
                        // the flow and "Checkout" starts it. Any other text does nothing.
                        if (btnCheckout.getText().toString().equals("Payment Confirmed")) {
                            paymentConfirmCall();
                        } else if (btnCheckout.getText().toString().equals("Checkout")) {
                            makePayment();
                        }
                    }
                }
                break;
            // Both buttons send requestID from the last load, not appointmentID.
            case R.id.accept_btn:
                requestResponseServerCall(true, requestID);
                break;

            case R.id.reject_btn:
                requestResponseServerCall(false, requestID);
                break;
        }
    }

    /**
     * Method to perform the action for PICK option
     *
     * @param option : Camera or File
     */
    private void showSelection(int option) {
        // The camera branch asks the camera app to write its photo to a fixed file name in the
        // external storage root. Only this branch catches a missing handler activity; the gallery
        // branch goes through a chooser.
        if (option == PICK_FROM_CAMERA) {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "userImage.jpg"));

            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

            try {
                intent.putExtra("return-data", true);

                startActivityForResult(intent, PICK_FROM_CAMERA);

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        } else if (option == PICK_FROM_FILE) {
            Intent intent = new Intent();

            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            // The chooser wraps the GET_CONTENT intent, but the result still arrives under
            // PICK_FROM_FILE.
            startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
        }
    }

    /**
     * Final step of checkout. On success it replaces the whole task with the today list, so back
     * navigation cannot return here.
     */
    private void paymentConfirmCall() {

        final RequestParams requestParams = new RequestParams();
        requestParams.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
        requestParams.put("appointment_id", appointmentID);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        // As in the other calls, the box is shown before the connectivity check so each path can
        // stop it.
        CommonUtils.loadingBox(AppointmentDetailsActivity.this, "Confirm payment", false);

        if (!CommonUtils.internetCheck(AppointmentDetailsActivity.this)) {
            CommonUtils.loadingBoxStop(AppointmentDetailsActivity.this);
            CommonUtils.alertDialogWithButtons(this, "Connection Failed", "Please Check Your Internet Connection", "Try Again", "Exit", "", new CommonUtils.AlertCallBackWithNeutralInterface() {
                @Override
                public void positiveClick() {
                    paymentConfirmCall();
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

            asyncHttpClient.setConnectTimeout(10 * 1000);
            asyncHttpClient.post("https://api.example:3030/confirm_appointment_payment", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                    String response = new String(bytes);

                    CommonUtils.loadingBoxStop(AppointmentDetailsActivity.this);

                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        switch (status) {
                            case 200:

                                AppointmentDetailsActivity.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                                Intent todayIntent = new Intent(AppointmentDetailsActivity.this, TodayAppointmentActivity.class);
                                // NEW_TASK together with CLEAR_TASK clears every existing activity
                                // in the task before the today screen starts, making it the new
                                // root.
                                todayIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(todayIntent);
                                AppointmentDetailsActivity.this.finish();
                                break;

                            default:
                                CommonUtils.alertDialog(AppointmentDetailsActivity.this, message);
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

                    // Unlike the initial fetch, a failure here offers no retry button; the user
                    // can tap "Payment Confirmed" again.
                    CommonUtils.loadingBoxStop(AppointmentDetailsActivity.this);
                    CommonUtils.alertDialog(AppointmentDetailsActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    /**
     * Method to make a network call to make payment
     */
    private void makePayment() {

        RequestParams requestParams = new RequestParams();
        requestParams.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
        requestParams.put("appointment_id", appointmentID);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        CommonUtils.loadingBox(this, "Please Wait...", false);

        if (!CommonUtils.internetCheck(this)) {

            CommonUtils.loadingBoxStop(this);

            CommonUtils.alertDialogWithButtons(this, "Connection Failed", "Please Check Your Internet Connection", "Try Again", "Exit", "", new CommonUtils.AlertCallBackWithNeutralInterface() {
                @Override
                public void positiveClick() {
                    makePayment();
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

            asyncHttpClient.setConnectTimeout(10 * 1000);
            asyncHttpClient.post("https://api.example:3030/make_appointment_payment", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                    String response = new String(bytes);

                    CommonUtils.loadingBoxStop(AppointmentDetailsActivity.this);

                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        switch (status) {
                            case 200:
                                // Saves the id to preferences and relabels the button, so the next
                                // checkout tap calls paymentConfirmCall.
                                showForPaymentConfirmation();
                                break;
                            default:
                                CommonUtils.alertDialog(AppointmentDetailsActivity.this, message);
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

                    CommonUtils.loadingBoxStop(AppointmentDetailsActivity.this);
                    CommonUtils.alertDialog(AppointmentDetailsActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    /**
     * Method to Mark Appointment as no show
     */
    private void noShow() {

        new AlertDialog.Builder(this)
                .setTitle("Confirm")
                .setMessage("Are you sure you want to mark this Appointment as no show?\nNote:There's no undo!")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        noShowCall();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();

    }

    /**
     * On success, the today list is brought forward with CLEAR_TOP and SINGLE_TOP. Any activities
     * above an existing today instance are removed, and that instance receives the intent through
     * onNewIntent instead of being recreated.
     */
    private void noShowCall() {

        RequestParams requestParams = new RequestParams();
        requestParams.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
        requestParams.put("appointment_id", appointmentID);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        CommonUtils.loadingBox(this, "Marking as no show", false);

        if (!CommonUtils.internetCheck(this)) {

            CommonUtils.loadingBoxStop(this);

            CommonUtils.alertDialogWithButtons(this, "Connection Failed", "Please Check Your Internet Connection", "Try Again", "Exit", "", new CommonUtils.AlertCallBackWithNeutralInterface() {
                @Override
                public void positiveClick() {
                    noShowCall();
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

            asyncHttpClient.setConnectTimeout(10 * 1000);
            asyncHttpClient.post("https://api.example:3030/mark_no_show", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                    String response = new String(bytes);

                    CommonUtils.loadingBoxStop(AppointmentDetailsActivity.this);

                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        // "message" is read before the status is tested, so a response without it
                        // throws and nothing happens, even when the status is 200. The same holds
                        // for every call in this class.
                        String message = jsonObject.getString("message");
                        switch (status) {
                            case 200:
                                Intent intent = new Intent(AppointmentDetailsActivity.this, TodayAppointmentActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                AppointmentDetailsActivity.this.overridePendingTransition(0, 0);
                                startActivity(intent);
                                AppointmentDetailsActivity.this.finish();
                                break;
                            default:
                                CommonUtils.alertDialog(AppointmentDetailsActivity.this, message);
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

                    CommonUtils.loadingBoxStop(AppointmentDetailsActivity.this);
                    CommonUtils.alertDialog(AppointmentDetailsActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    /**
     * The confirmation step; only "Yes" goes on to cancelAppointmentCall.
     */
    private void cancelAppointment() {

        new AlertDialog.Builder(this)
                .setTitle("Confirm")
                .setMessage("Are you sure you want to cancel this Appointment?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancelAppointmentCall();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();

    }

    private void cancelAppointmentCall() {

        RequestParams requestParams = new RequestParams();
        requestParams.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
        requestParams.put("appointment_id", appointmentID);
        // Sends a fixed flag of 0 together with the id.
        requestParams.put("flag", 0);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        CommonUtils.loadingBox(this, "Cancelling Appointment", false);

        if (!CommonUtils.internetCheck(this)) {

            CommonUtils.loadingBoxStop(this);

            CommonUtils.alertDialogWithButtons(this, "Connection Failed", "Please Check Your Internet Connection", "Try Again", "Exit", "", new CommonUtils.AlertCallBackWithNeutralInterface() {
                @Override
                public void positiveClick() {
                    cancelAppointmentCall();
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

            asyncHttpClient.setConnectTimeout(10 * 1000);
            asyncHttpClient.post("https://api.example:3030/cancel_appointment", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                    String response = new String(bytes);

                    CommonUtils.loadingBoxStop(AppointmentDetailsActivity.this);

                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        String message = jsonObject.getString("message");
                        // Uses an if where the other calls use a switch, but the behaviour is the
                        // same: 200 navigates, and any other status shows the server message.
                        if (jsonObject.getInt("status") == 200) {

                            Intent intent = new Intent(AppointmentDetailsActivity.this, TodayAppointmentActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            AppointmentDetailsActivity.this.overridePendingTransition(0, 0);
                            startActivity(intent);
                            AppointmentDetailsActivity.this.finish();

                        } else {
                            CommonUtils.alertDialog(AppointmentDetailsActivity.this, message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

                    CommonUtils.loadingBoxStop(AppointmentDetailsActivity.this);
                    CommonUtils.alertDialog(AppointmentDetailsActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results from the camera, the gallery and the payment scan screen all arrive here, told
        // apart by request code. Any other code is ignored.
        switch (requestCode) {
            case PICK_FROM_CAMERA:

                if (resultCode == RESULT_OK) {
                    // Re-encodes mFileTemp and stores the returned file, which becomes a fresh
                    // temp file if compression fails.
                    mFileTemp = compressImage();
                }

                break;

            case PICK_FROM_FILE:

                if (resultCode == RESULT_OK) {
                    // Try-with-resources closes both streams before compression reads the file.
                    // data.getData() is assumed non-null whenever the result is RESULT_OK.
                    try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                         FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {

                        CommonUtils.copyStream(inputStream, fileOutputStream);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed copy leaves the case early, so compressImage never runs on a
                        // partly written file.
                        break;
                    }
                    mFileTemp = compressImage();
                }

                break;

            case Appconstants.SCAN_REQUEST_CODE:

                // RESULT_OK sends the payment request; any other result, including a back press,
                // is reported as a cancellation.
                if (resultCode == RESULT_OK) {
                    makePayment();
                } else {
                    CommonUtils.alertDialog(AppointmentDetailsActivity.this, "Payment cancelled by user.");
                }

                break;

        }
    }

    /**
     * Method to compress captured/pick image
     * and return the File object
     * with that compressed image
     *
     * @return File object with compressed image
     */
    private File compressImage() {

        // Decodes mFileTemp at a reduced size within a square of profile_pic_dim pixels, then
        // writes it back over the same file as PNG. PNG is lossless, so the quality argument of
        // 100 has no effect.
        try {

            int mDim = (getResources().getDimensionPixelSize(R.dimen.profile_pic_dim));

            Bitmap bitmap = CommonUtils.decodeSampledBitmapFromFile(mFileTemp.getAbsolutePath(), mDim, mDim);

            if (bitmap != null) {
                FileOutputStream fOut = new FileOutputStream(mFileTemp);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
                Toast.makeText(this, "Image CAPTURED", Toast.LENGTH_SHORT).show();
                return mFileTemp;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when decoding yields no bitmap or any step throws. The caller stores this new
        // temp file in place of the old one.
        return CommonUtils.getTempImageFile();
    }


    //Method for handling request response

    private void requestResponseServerCall(final boolean isAccepted, final int request_id) {

        if (!CommonUtils.internetCheck(this)) {

            CommonUtils.alertDialogWithButtons(this, "Connection Failed", "Please Check Your Internet Connection", "Try Again", "Exit", "", new CommonUtils.AlertCallBackWithNeutralInterface() {
                @Override
                public void positiveClick() {
                    // The retry keeps the original accept or reject choice and request id, because
                    // both are captured final parameters.
                    requestResponseServerCall(isAccepted, request_id);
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

            CommonUtils.loadingBox(this, "Please Wait...", false);

            RequestParams requestParams = new RequestParams();
            requestParams.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
            requestParams.put("request_id", request_id);

            // The server receives 1 for accept and 2 for reject.
            if (isAccepted) {
                requestParams.put("response_status", 1);
            } else {
                requestParams.put("response_status", 2);
            }

            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

            asyncHttpClient.setConnectTimeout(10 * 1000);
            asyncHttpClient.post("https://api.example:3030/appointment_request_response", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                    CommonUtils.loadingBoxStop(AppointmentDetailsActivity.this);

                    String response = new String(bytes);

                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");

                        switch (status) {
                            case 200:
                                // Re-fetches the appointment so that loadData rebuilds the screen
                                // from the new request status. The response buttons are hidden at
                                // once, so they cannot be tapped twice while that fetch runs.
                                getAppointmentDetailsCall();
                                responseButtonLayout.setVisibility(View.GONE);
                                break;

                            default:
                                CommonUtils.alertDialog(AppointmentDetailsActivity.this, message);
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

                    CommonUtils.loadingBoxStop(AppointmentDetailsActivity.this);

                    CommonUtils.alertDialog(AppointmentDetailsActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened with a "Notification" extra, back starts the today list with
        // a plain intent and finishes this screen, instead of doing the default back navigation.
        if (getIntent().hasExtra("Notification")){
            Intent intent= new Intent(AppointmentDetailsActivity.this, TodayAppointmentActivity.class);
            startActivity(intent);
            finish();
        } else{
            super.onBackPressed();
        }
    }
}
