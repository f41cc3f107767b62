/*
 * Shows one customer's profile and appointment history for a business, lets the user edit name,
 * phone, email and dates in place, and can remove the customer from the business. Each resume
 * posts the stored access token and customer id to the details endpoint, and fetchDetails turns
 * the JSON reply into a new Customer and two appointment lists before filling the views. Edit mode
 * swaps the read-only views for edit fields; validateDetails fills string fields that
 * saveDetailsToServer sends, and a successful save refetches and restores read-only mode. Birthday
 * and anniversary live in static fields shared with the nested date picker, which writes the
 * chosen date back directly.
 */
package com.norvorix.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.norvorix.R;
import com.norvorix.adapters.UpcomingPastAppointmentAdapter;
import com.norvorix.constants.Appconstants;
import com.norvorix.entities.AppointmentParent;
import com.norvorix.entities.Customer;
import com.norvorix.utils.CircleTransform;
import com.norvorix.utils.CommonUtils;
import com.norvorix.utils.Data;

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

/**
 * Acts as its own click listener and list item listener; onClick and onItemClick decide by view id
 * which control was used.
 */
public class CustomerDetailsActivity extends MainActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Starts as the object passed in the intent and is used for its id in requests; fetchDetails
     * replaces it with one built from the server reply, which setDetails, onClick and
     * saveDetailsToServer then read.
     */
    private Customer customer;
    /**
     * Copied from business_customer_appointment_status in each reply; 0 hides the edit button and
     * skips gender, email and dates in setDetails, any other value shows them. It holds 1 until
     * the first reply arrives.
     */
    private int toBeShownStatus = 1;
    /**
     * Both lists are replaced by new ones in fetchDetails rather than appended to, so each refetch
     * (every resume and every save) shows the reply's items once; onItemClick indexes them by row
     * position.
     */
    private ArrayList<AppointmentParent> listUpcomingAppointments = new ArrayList<>();
    private ArrayList<AppointmentParent> listPastAppointments = new ArrayList<>();
    private TextView textViewCustomerName, textViewGender, textViewCustomerPhone, textViewNoAppointments;
    private ImageView customerImage;
    private ListView listViewUpcomingAppointments, listViewPastAppointments;
    private ImageButton buttonWhatsapp, buttonDialer, buttonEmail, buttonEdit;
    private Button buttonUpcoming, buttonPast;
    private ScrollView mainScrollView;
    private UpcomingPastAppointmentAdapter upcomingAppointmentAdapter;
    private UpcomingPastAppointmentAdapter pastAppointmentAdapter;
    private LinearLayout linearLayoutEditName, appointmentLayout;
    //for Editing
    private EditText editTextFirstName, editTextLastName;
    private EditText editTextPhone, editTextEmail;
    private Spinner phoneSpinner;
    /**
     * Filled by validateDetails from the trimmed edit fields and read by saveDetailsToServer, so
     * they hold the values of the last validation run.
     */
    private String stringFirstName, stringLastName, stringPhone, stringEmail;
    private String stringAni, stringBirth;
    private TextView textViewEmail;
    /**
     * True from the first tap on the edit button until a successful save; it decides whether that
     * button enters edit mode or validates, and whether leaving through home asks about unsaved
     * data.
     */
    private boolean editEnabled = false;
    /**
     * NOT_AVAILABLE is the read-only text for a missing date and is swapped for CLICK_HERE_TO_ADD
     * when edit mode starts; both are compared against the view text to detect that empty state.
     */
    private String CLICK_HERE_TO_ADD = "Click here to add";
    private String NOT_AVAILABLE = "Not Available";
    /**
     * Static, like the two date views and formats below, so the static nested DatePickerFragment
     * can read and write them without an activity instance. Null means no date, and
     * saveDetailsToServer sends a date only when it is not null.
     */
    private static Date birthDate = null;
    private static Date aniDate = null;
    /**
     * sdfDate reads the yyyy-MM-dd form used by the server; sdfText renders a parsed date for
     * display as abbreviated month, day and four-digit year.
     */
    static SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
    static SimpleDateFormat sdfText = new SimpleDateFormat("MMM d, yyyy");
    static TextView textViewAnniversary;
    static TextView textViewBirthday;
    /**
     * Set in fetchDetails: false for a verified customer, true otherwise; in setDetails it has the
     * last word on the edit button when toBeShownStatus is not 0.
     */
    private boolean isCustomerEditable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_details);

        CommonUtils.customizeActionBar(this, "Customer Details", "RalewayRegular.ttf");
        CommonUtils.sendMenuArgument(this, R.id.customer_menu);
        // The extra must hold a serialized Customer; before the first reply only its id is used,
        // by the details request sent from onResume.
        customer = (Customer) getIntent().getSerializableExtra("Customer");
        // No data is loaded here; onResume runs after onCreate and starts the first fetch.
        initComponents();
    }

    /**
     * Binds layout views to fields; only the two appointment lists get a listener here, while the
     * date views receive theirs when edit mode starts.
     */
    private void initComponents() {
        //Edit name
        linearLayoutEditName = (LinearLayout) findViewById(R.id.first_last_name_layout);
        appointmentLayout = (LinearLayout) findViewById(R.id.appointment_layout);
        buttonEdit = (ImageButton) findViewById(R.id.edit_details);
        mainScrollView = (ScrollView) findViewById(R.id.main_scroll);
        buttonUpcoming = (Button) findViewById(R.id.upcoming_appointments_btn);
        buttonPast = (Button) findViewById(R.id.past_appointments_btn);
        buttonEmail = (ImageButton) findViewById(R.id.email_btn);
        buttonWhatsapp = (ImageButton) findViewById(R.id.whatsapp_customer);
        buttonDialer = (ImageButton) findViewById(R.id.dialer);

        textViewCustomerName = (TextView) findViewById(R.id.text_user_name);
        textViewGender = (TextView) findViewById(R.id.text_gender);
        textViewCustomerPhone = (TextView) findViewById(R.id.text_phone);
        textViewEmail = (TextView) findViewById(R.id.text_email);
        textViewNoAppointments = (TextView) findViewById(R.id.text_no_appointments);
        textViewBirthday = (TextView) findViewById(R.id.birthday_chooser);
        textViewAnniversary = (TextView) findViewById(R.id.anniversary_chooser);
        editTextEmail = (EditText) findViewById(R.id.edit_email);
        editTextPhone = (EditText) findViewById(R.id.edit_phone);
        editTextFirstName = (EditText) findViewById(R.id.first_name);
        editTextLastName = (EditText) findViewById(R.id.last_name);
        customerImage = (ImageView) findViewById(R.id.user_image);
        listViewUpcomingAppointments = (ListView) findViewById(R.id.upcoming_appointments);
        listViewPastAppointments = (ListView) findViewById(R.id.past_appointments);

        listViewPastAppointments.setOnItemClickListener(this);
        listViewUpcomingAppointments.setOnItemClickListener(this);

        phoneSpinner = (Spinner) findViewById(R.id.phone_spinner);
    }

    /**
     * Shows a blocking loading box, checks connectivity, then posts the access token from shared
     * preferences and the customer id. On status 200 the data object goes to fetchDetails, which
     * fills the screen; any other status shows the server's message.
     */
    private void getCustomerDetailsCall() {

        RequestParams params = new RequestParams();
        params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
        params.put("customer_id", customer.getId());

        AsyncHttpClient client = new AsyncHttpClient();

        // The box is shown before the connectivity check, so both branches below have to stop it
        // themselves.
        CommonUtils.loadingBox(this, "Fetching Details...", false);
        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.loadingBoxStop(this);
            // Try Again reruns this whole method and Exit closes the screen; the neutral button
            // has an empty label and does nothing.
            CommonUtils.alertDialogWithButtons(this, "Connection Failed", "Please Check Your Internet Connection", "Try Again", "Exit", "", new CommonUtils.AlertCallBackWithNeutralInterface() {
                @Override
                public void positiveClick() {
                    getCustomerDetailsCall();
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
            // The connect timeout is in milliseconds, so 10000 gives up connecting after 10
            // seconds and ends in onFailure.
            client.setConnectTimeout(10000);
            client.post("https://business.example:3030/get_customer_details", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    // Decodes the body with the platform default charset before parsing it as
                    // JSON.
                    String response = new String(bytes);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The reply carries its own status field; the HTTP code passed to
                        // onSuccess is not checked.
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        switch (status) {
                            case 200:
                                JSONObject customerObject = jsonObject.getJSONObject("data");
                                // fetchDetails runs before the box is stopped, so the box stays up
                                // while views are filled; if it throws JSONException or
                                // ParseException, a catch block below stops the box instead.
                                fetchDetails(customerObject);
                                CommonUtils.loadingBoxStop(CustomerDetailsActivity.this);
                                break;
                            default:
                                CommonUtils.loadingBoxStop(CustomerDetailsActivity.this);
                                CommonUtils.alertDialog(CustomerDetailsActivity.this, message);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.loadingBoxStop(CustomerDetailsActivity.this);
                        CommonUtils.alertDialog(CustomerDetailsActivity.this, "Please try Again Later..");
                    } catch (ParseException e) {
                        e.printStackTrace();
                        CommonUtils.loadingBoxStop(CustomerDetailsActivity.this);
                        CommonUtils.alertDialog(CustomerDetailsActivity.this, "Please try Again Later..");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    CommonUtils.loadingBoxStop(CustomerDetailsActivity.this);
                    // Offers the same retry or exit choice as the offline case, here after a
                    // network error or timeout.
                    CommonUtils.alertDialogWithButtons(CustomerDetailsActivity.this, "Connection Failed", "Please try Again Later..", "Try Again", "Exit", "", new CommonUtils.AlertCallBackWithNeutralInterface() {
                        @Override
                        public void positiveClick() {
                            getCustomerDetailsCall();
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
     * Every key read here is required: a missing one throws JSONException before setDetails runs,
     * so the views keep their earlier content even though both list fields have already been
     * reset.
     */
    private void fetchDetails(JSONObject customerObject) throws JSONException, ParseException {

        listUpcomingAppointments = new ArrayList<>();
        listPastAppointments = new ArrayList<>();

        int id = customerObject.getInt("customer_id");
        String name = customerObject.getString("customer_full_name");
        String image = customerObject.getString("customer_image_path");
        String phonePrefix = customerObject.getString("customer_phone_number_prefix");
        String phoneNumber = customerObject.getString("customer_phone_number");
        String email = customerObject.getString("customer_email");
        String gender = customerObject.getString("customer_gender");
        int verificationStatus = customerObject.getInt("customer_verification_status");

        // Single-letter codes become words for display; saveDetailsToServer later sends back the
        // first letter upper-cased, so Male returns as M. Any other code is shown as received.
        if (gender.equals("M")) {
            gender = "Male";
        } else if (gender.equals("F")) {
            gender = "Female";
        }
        if (verificationStatus == Appconstants.VERIFIED_CUSTOMER) {
            isCustomerEditable = false;
        } else {
            isCustomerEditable = true;
        }
        // Dates may arrive with a T or a space between date and time; in both cases index 0 keeps
        // only the yyyy-MM-dd part. A value with neither separator is kept whole.
        String[] birthDate;
        if (customerObject.getString("customer_birth_date").contains("T")) {
            birthDate = customerObject.getString("customer_birth_date").split("T");
        } else {
            birthDate = customerObject.getString("customer_birth_date").split(" ");
        }
        String[] aniDate;
        if (customerObject.getString("customer_anniversary_date").contains("T")) {
            aniDate = customerObject.getString("customer_anniversary_date").split("T");
        } else {
            aniDate = customerObject.getString("customer_anniversary_date").split(" ");
        }

        // The new Customer holds the date-only strings; setDetails parses them and decides whether
        // a date is missing.
        customer = new Customer(id, name, email, phonePrefix, phoneNumber, image, gender, birthDate[0], aniDate[0]);
        toBeShownStatus = customerObject.getInt("business_customer_appointment_status");

        // Each entry keeps its id, start and end times formatted by CommonUtils, the total amount,
        // a Calendar built from the start time and the service count; the past loop below maps
        // entries the same way.
        JSONArray upcomingArray = customerObject.getJSONArray("upcoming_appointments");
        for (int index = 0; index < upcomingArray.length(); index++) {
            JSONObject upcomingAppointmentObject = upcomingArray.getJSONObject(index);
            String appointmentStartTime = CommonUtils.convertStringToRequiredTimeFormat(upcomingAppointmentObject.getString("appointment_start_time"));
            String appointmentEndTime = CommonUtils.convertStringToRequiredTimeFormat(upcomingAppointmentObject.getString("appointment_end_time"));

            AppointmentParent appointment = new AppointmentParent(upcomingAppointmentObject.getInt("appointment_id"),
                    appointmentStartTime, appointmentEndTime, upcomingAppointmentObject.getDouble("total_amount"),
                    CommonUtils.convertStringToCalendarTime(upcomingAppointmentObject.getString("appointment_start_time")),
                    upcomingAppointmentObject.getInt("total_number_services"));
            listUpcomingAppointments.add(appointment);
        }

        JSONArray pastArray = customerObject.getJSONArray("past_appointments");
        for (int index = 0; index < pastArray.length(); index++) {
            JSONObject pastAppointmentObject = pastArray.getJSONObject(index);
            String appointmentStartTime = CommonUtils.convertStringToRequiredTimeFormat(pastAppointmentObject.getString("appointment_start_time"));
            String appointmentEndTime = CommonUtils.convertStringToRequiredTimeFormat(pastAppointmentObject.getString("appointment_end_time"));

            AppointmentParent appointment = new AppointmentParent(pastAppointmentObject.getInt("appointment_id"),
                    appointmentStartTime, appointmentEndTime, pastAppointmentObject.getDouble("total_amount"),
                    CommonUtils.convertStringToCalendarTime(pastAppointmentObject.getString("appointment_start_time")),
                    pastAppointmentObject.getInt("total_number_services"));
            listPastAppointments.add(appointment);
        }
        // After every fetch the upcoming list is shown and the page scrolls to the top.
        setDetails();
        setUpcomingAppointments(false);
    }

    /**
     * Hides the past list and shows either the upcoming list or, when that list is empty, the
     * shared no-appointments text. A new adapter is built from the current list on each call. flag
     * is true for a tab tap, which keeps the scroll position; false scrolls the page to the top.
     */
    private void setUpcomingAppointments(boolean flag) {
        listViewPastAppointments.setVisibility(View.GONE);
        if (listUpcomingAppointments.size() == 0) {
            textViewNoAppointments.setVisibility(View.VISIBLE);
            textViewNoAppointments.setText("No upcoming Appointments");
            listViewUpcomingAppointments.setVisibility(View.GONE);
        } else {
            textViewNoAppointments.setVisibility(View.GONE);
            listViewUpcomingAppointments.setVisibility(View.VISIBLE);
            upcomingAppointmentAdapter = new UpcomingPastAppointmentAdapter(CustomerDetailsActivity.this, listUpcomingAppointments);
            listViewUpcomingAppointments.setAdapter(upcomingAppointmentAdapter);
            // Called after setAdapter so the helper works on the new adapter's rows.
            CommonUtils.setListViewHeightBasedOnChildren(this, listViewUpcomingAppointments, R.dimen.btn_height);
        }
        if (!flag) {
            mainScrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Mirror of setUpcomingAppointments for the past list: it hides the upcoming list and uses its
     * own empty text.
     */
    private void setPastAppointments(boolean flag) {
        listViewUpcomingAppointments.setVisibility(View.GONE);
        if (listPastAppointments.size() == 0) {
            textViewNoAppointments.setVisibility(View.VISIBLE);
            textViewNoAppointments.setText("No Past Appointments");

            listViewPastAppointments.setVisibility(View.GONE);
        } else {
            textViewNoAppointments.setVisibility(View.GONE);
            listViewPastAppointments.setVisibility(View.VISIBLE);
            pastAppointmentAdapter = new UpcomingPastAppointmentAdapter(CustomerDetailsActivity.this, listPastAppointments);
            listViewPastAppointments.setAdapter(pastAppointmentAdapter);
            CommonUtils.setListViewHeightBasedOnChildren(this, listViewPastAppointments, R.dimen.btn_height);
        }
        if (!flag) {
            mainScrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Copies the current customer into the read-only views. Name, photo, phone and prefix are
     * shown on every call; gender, email, dates and the edit button depend on toBeShownStatus and
     * isCustomerEditable.
     */
    private void setDetails() {
        textViewCustomerName.setText(customer.getCustomerName());
        // The image is cut to a circle, uses the placeholder while loading and on error, and skips
        // the memory cache so a cached copy does not hide a changed image.
        Picasso.with(getApplicationContext()).load(customer.getCustomerLogo())
                .fit()
                .transform(new CircleTransform())
                .placeholder(R.drawable.person_placeholder)
                .error(R.drawable.person_placeholder)
                .skipMemoryCache()
                .into(customerImage);
        textViewCustomerPhone.setText(customer.getCustomerPhone());

        // In read-only mode the spinner holds just the customer's prefix and is disabled; edit
        // mode swaps in the full prefix list.
        ArrayList<String> phoneList = new ArrayList<>();
        phoneList.add(customer.getCustomerPhonePrefix());
        ArrayAdapter<String> phoneSpinnerAdapter = setPhoneSpinnerAdapterNonEditable(phoneList);
        phoneSpinner.setAdapter(phoneSpinnerAdapter);
        phoneSpinner.setEnabled(false);

        // A status of 0 skips the whole else branch, so gender, email and date views keep whatever
        // text they had.
        if (toBeShownStatus == 0) {
            buttonEdit.setVisibility(View.GONE);
        } else {
            buttonEdit.setVisibility(View.VISIBLE);

            textViewGender.setText(customer.getGender());

            // An empty email shows the word Email; the email button handler compares against that
            // text, ignoring case, to tell that no address exists.
            if (customer.getCustomerEmail().isEmpty()) {
                textViewEmail.setText("Email");

            } else {
                textViewEmail.setText(customer.getCustomerEmail());
            }
            // A day part of 00, as in 0000-00-00, marks a missing date: the static date is cleared
            // and NOT_AVAILABLE shown. Otherwise the string is parsed with sdfDate and shown
            // through sdfText. A ParseException is only logged, leaving the remaining date
            // untouched.
            try {
                if (customer.getCustomerBirthDate().split("-")[2].equals("00")) {
                    birthDate = null;
                    textViewBirthday.setText(NOT_AVAILABLE);
                } else {
                    birthDate = sdfDate.parse(customer.getCustomerBirthDate());
                    textViewBirthday.setText(sdfText.format(birthDate));
                }

                if (customer.getCustomerAniDate().split("-")[2].equals("00")) {
                    aniDate = null;
                    textViewAnniversary.setText(NOT_AVAILABLE);
                } else {
                    aniDate = sdfDate.parse(customer.getCustomerAniDate());
                    textViewAnniversary.setText(sdfText.format(aniDate));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Overrides the VISIBLE set above, so a verified customer never gets the edit button.
            if (isCustomerEditable) {

                buttonEdit.setVisibility(View.VISIBLE);
            } else {
                buttonEdit.setVisibility(View.GONE);
            }

        }

    }

    /**
     * The delete entry exists only for managers; the method returns true for every user type.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (Data.userType == Appconstants.MANAGER) {
            getMenuInflater().inflate(R.menu.menu_customer_details, menu);
        }
        return true;
    }

    /**
     * Home with unsaved edits asks first: Continue leaves without saving, while the button
     * labelled Save is wired as the negative choice and runs validateDetails. Delete asks for
     * confirmation before calling the server.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.home || id == android.R.id.home) {
            if (editEnabled) {
                CommonUtils.alertDialogWithButtons(this, "Alert", "You have some Unsaved Data.", "Continue", "Save", "", new CommonUtils.AlertCallBackWithNeutralInterface() {
                    @Override
                    public void positiveClick() {
                        onBackPressed();
                    }

                    @Override
                    public void neutralClick() {

                    }

                    @Override
                    public void negativeClick() {
                        validateDetails();
                    }
                });
            } else {
                onBackPressed();
            }
            return true;
        } else if (id == R.id.delete_customer) {
            CommonUtils.alertDialogWithButtons(CustomerDetailsActivity.this, "Alert", "Are you sure you want to remove this customer from your business", "Yes", "No", "", new CommonUtils.AlertCallBackWithNeutralInterface() {
                @Override
                public void positiveClick() {
                    deleteCustomerSeverCall();
                }

                @Override
                public void neutralClick() {

                }

                @Override
                public void negativeClick() {

                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the token and customer id to remove the customer from this business. Unlike the
     * details call, being offline or a failed request only shows a message, with no retry.
     */
    private void deleteCustomerSeverCall() {
        CommonUtils.loadingBox(CustomerDetailsActivity.this, "Fetching Details...", false);
        if (!CommonUtils.internetCheck(CustomerDetailsActivity.this)) {
            CommonUtils.loadingBoxStop(CustomerDetailsActivity.this);
            CommonUtils.alertDialog(CustomerDetailsActivity.this, "Please Check Your Internet Connection");
        } else {
            RequestParams params = new RequestParams();
            params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
            params.put("customer_id", customer.getId());

            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(10000);
            client.post("https://business.example:3030/delete_customer_from_business", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    String response = new String(bytes);
                    // The box is stopped before parsing, so every path below leaves it closed.
                    CommonUtils.loadingBoxStop(CustomerDetailsActivity.this);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        switch (status) {
                            case 200:
                                // Only the neutral button carries a label, OK, and it closes this
                                // screen once the server confirms the removal.
                                CommonUtils.alertDialogWithButtons(CustomerDetailsActivity.this, "Alert", message, "", "", "OK", new CommonUtils.AlertCallBackWithNeutralInterface() {
                                    @Override
                                    public void positiveClick() {

                                    }

                                    @Override
                                    public void neutralClick() {
                                        finish();
                                    }

                                    @Override
                                    public void negativeClick() {

                                    }
                                });
                                break;
                            default:
                                CommonUtils.alertDialog(CustomerDetailsActivity.this, message);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.alertDialog(CustomerDetailsActivity.this, "Please try Again Later..");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    CommonUtils.loadingBoxStop(CustomerDetailsActivity.this);
                    CommonUtils.alertDialog(CustomerDetailsActivity.this, "Please try Again Later..");

                }
            });
        }
    }

    /**
     * Wraps the base context so the Calligraphy library can apply custom fonts to this activity's
     * views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Handles edit and save, dialing, messaging, email, both date pickers, booking and the two
     * appointment tabs by view id; an id not listed does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The same button enters edit mode on the first tap and, while editEnabled is true,
            // validates and saves instead.
            case R.id.edit_details:
                if (!editEnabled) {
                    // Edit mode hides the appointment section and swaps each read-only view for
                    // its edit field.
                    appointmentLayout.setVisibility(View.GONE);
                    editEnabled = true;
                    buttonEdit.setImageDrawable(getResources().getDrawable(R.drawable.tick));
                    textViewCustomerName.setVisibility(View.GONE);
                    linearLayoutEditName.setVisibility(View.VISIBLE);
                    // a name without a space goes entirely into the first name
                    int lastSpace = customer.getCustomerName().lastIndexOf(" ");
                    if (lastSpace < 0) {
                        lastSpace = textViewCustomerName.getText().toString().length();
                    }
                    editTextFirstName.setText(textViewCustomerName.getText().toString().substring(0, lastSpace));
                    editTextLastName.setText(textViewCustomerName.getText().toString().substring(lastSpace));

                    editTextPhone.setVisibility(View.VISIBLE);
                    editTextPhone.setText(customer.getCustomerPhone());
                    textViewCustomerPhone.setVisibility(View.GONE);
                    phoneSpinner.setEnabled(true);
                    // Loads the full prefix list from the phone array resource and preselects the
                    // customer's prefix; if the prefix is not in the list, the spinner keeps its
                    // first item.
                    ArrayAdapter<CharSequence> phoneSpinnerAdapter = ArrayAdapter.createFromResource(this, R.array.phone, R.layout.spinner_item);
                    phoneSpinner.setAdapter(phoneSpinnerAdapter);
                    for (int j = 0; j < phoneSpinnerAdapter.getCount(); j++) {
                        if (customer.getCustomerPhonePrefix().equals(phoneSpinnerAdapter.getItem(j).toString())) {
                            phoneSpinner.setSelection(j);
                            break;
                        }
                    }
                    buttonWhatsapp.setVisibility(View.GONE);
                    buttonDialer.setVisibility(View.GONE);

                    editTextEmail.setVisibility(View.VISIBLE);
                    editTextEmail.setText(customer.getCustomerEmail());
                    textViewEmail.setVisibility(View.GONE);
                    buttonEmail.setVisibility(View.GONE);

                    // Only the placeholder is swapped, so a real date stays shown. The listener
                    // lets the view open the date picker and is removed again after a successful
                    // save.
                    if (textViewBirthday.getText().toString().equals(NOT_AVAILABLE)) {
                        textViewBirthday.setText(CLICK_HERE_TO_ADD);
                    }
                    textViewBirthday.setOnClickListener(this);

                    if (textViewAnniversary.getText().toString().equals(NOT_AVAILABLE)) {
                        textViewAnniversary.setText(CLICK_HERE_TO_ADD);
                    }
                    textViewAnniversary.setOnClickListener(this);
                } else {
                    validateDetails();
                }

                break;
            case R.id.dialer:
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call; the number is the selected prefix followed by the displayed phone.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phoneSpinner.getSelectedItem() + String.valueOf(textViewCustomerPhone.getText())));
                startActivity(intent);
                break;
            case R.id.whatsapp_customer:
                String packageName = "com.whatsapp";
                // The target is prefix and number joined with nothing between them; the intent
                // goes only to that app's package, after isPackageInstalled finds it, with a
                // prefilled message.
                String stringWhatsApp = customer.getCustomerPhonePrefix() + customer.getCustomerPhone();

                if (isPackageInstalled(packageName)) {
                    Uri uri = Uri.parse("smsto:" + stringWhatsApp);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND, uri);
                    sendIntent.setPackage(packageName);
                    sendIntent.setDataAndType(uri, "text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, " Hey, I am trying to book you through Bookwise platform. Shall we discuss?");
                    startActivity(sendIntent);
                } else {
                    // If WhatsApp is not installed
                    CommonUtils.alertDialog(this, "WhatsApp is not installed on the device.");
                }

                break;
            case R.id.email_btn:
                // Email, in any case, is the placeholder setDetails shows for a missing address.
                // An address containing five asterisks is treated as masked and refused.
                if (textViewEmail.getText().toString().compareToIgnoreCase("email") == 0) {
                    CommonUtils.alertDialog(this, "Email Address is not Available");
                } else {
                    if (textViewEmail.getText().toString().contains("*****")) {
                        CommonUtils.alertDialog(this, "You are not authorised to email this customer");
                    } else {
                        // Builds a mailto URI with an empty subject and body and lets the user
                        // choose the mail app through a chooser.
                        String mail = "mailto:?to=" + textViewEmail.getText().toString() + "&subject= &body= ";
                        Intent sendMail = new Intent(Intent.ACTION_VIEW, Uri.parse(mail));
                        startActivity(Intent.createChooser(sendMail, "Send via..."));
                    }
                }
                break;
            case R.id.birthday_chooser:
                // Passes the current static date, which may be null, under the Month View key so
                // the picker opens on it, and isBirthday so the picker limits days and writes to
                // the right field.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isBirthday", true);
                bundle.putSerializable("Month View", birthDate);
                DialogFragment birthDateFragment = new DatePickerFragment();
                birthDateFragment.setArguments(bundle);
                birthDateFragment.show(getSupportFragmentManager(), "birthDatePicker");
                break;
            case R.id.anniversary_chooser:
                Bundle args = new Bundle();
                args.putBoolean("isBirthday", false);
                args.putSerializable("Month View", aniDate);
                DialogFragment anniversaryDateFragment = new DatePickerFragment();
                anniversaryDateFragment.setArguments(args);
                anniversaryDateFragment.show(getSupportFragmentManager(), "anniversaryDatePicker");
                break;
            case R.id.book_btn:
                // Opens the calendar screen and closes this one.
                Intent calendarIntent = new Intent(CustomerDetailsActivity.this, CalendarActivity.class);
                startActivity(calendarIntent);
                finish();
                break;
            // Tab taps recolor both buttons and pass true so the scroll position stays where it
            // is.
            case R.id.upcoming_appointments_btn:
                toggleButtonColors(R.id.upcoming_appointments_btn);
                setUpcomingAppointments(true);
                break;
            case R.id.past_appointments_btn:
                toggleButtonColors(R.id.past_appointments_btn);
                setPastAppointments(true);
                break;
        }
    }

    /**
     * Reads the trimmed edit fields into the string fields and copies them into the read-only
     * views before checking, so those views show the entered text even when a check fails. Checks
     * run in order: first name, last name, phone present, phone length, then email format only
     * when an email was given; the first failure shows its message and stops.
     */
    private void validateDetails() {
        stringFirstName = editTextFirstName.getText().toString().trim();
        stringLastName = editTextLastName.getText().toString().trim();
        stringPhone = editTextPhone.getText().toString().trim();
        stringEmail = editTextEmail.getText().toString().trim();

        textViewCustomerName.setText(stringFirstName + " " + stringLastName);
        textViewCustomerPhone.setText(stringPhone);
        textViewEmail.setText(stringEmail);

        if (stringFirstName.isEmpty()) {
            CommonUtils.alertDialog(CustomerDetailsActivity.this, "Please Enter First name");
        } else if (stringLastName.isEmpty()) {
            CommonUtils.alertDialog(CustomerDetailsActivity.this, "Please Enter Last name");
        } else if (stringPhone.isEmpty()) {
            CommonUtils.alertDialog(CustomerDetailsActivity.this, "Please Enter phone number");
        } else if (stringPhone.length() < 9) {
            CommonUtils.alertDialog(CustomerDetailsActivity.this, "Please Enter valid phone number");
        } else if (!stringEmail.isEmpty()) {
            if (!CommonUtils.validateEmail(stringEmail)) {
                CommonUtils.alertDialog(CustomerDetailsActivity.this, "Please Enter Correct Email");
            } else {
                saveDetailsToServer();
            }
        } else {
            saveDetailsToServer();
        }
    }


    /**
     * Posts the fields collected by validateDetails plus the selected prefix, a one-letter gender
     * and any set dates. On status 200 it refetches details and returns each view to read-only
     * mode; any other status or error leaves edit mode on so the user can try again.
     */
    private void saveDetailsToServer() {
        SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        CommonUtils.loadingBox(CustomerDetailsActivity.this, "Fetching Details...", false);
        if (!CommonUtils.internetCheck(CustomerDetailsActivity.this)) {
            CommonUtils.loadingBoxStop(CustomerDetailsActivity.this);
            CommonUtils.alertDialog(CustomerDetailsActivity.this, "Please Check Your Internet Connection");
        } else {
            RequestParams params = new RequestParams();
            params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
            params.put("customer_id", customer.getId());
            params.put("customer_first_name", stringFirstName);
            params.put("customer_last_name", stringLastName);
            params.put("customer_phone_number_prefix", (String) phoneSpinner.getSelectedItem());
            params.put("customer_phone_number", stringPhone);
            // Takes the first letter of the shown gender, upper-cased, so Male becomes M and
            // Female F; the view must hold at least one character for substring to succeed.
            params.put("customer_gender", textViewGender.getText().toString().toUpperCase().substring(0, 1));

            // Email and dates are left out of the request when unset, rather than sent empty.
            if (!stringEmail.isEmpty()) {
                params.put("customer_email", stringEmail);
            }
            if (birthDate != null)
                params.put("customer_birth_date", serverDateFormat.format(birthDate));

            if (aniDate != null)
                params.put("customer_anniversary_date", serverDateFormat.format(aniDate));

            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(10000);
            client.post("https://business.example:3030/edit_customer_details", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    String response = new String(bytes);
                    CommonUtils.loadingBoxStop(CustomerDetailsActivity.this);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        switch (status) {
                            case 200:
                                CommonUtils.loadingBoxStop(CustomerDetailsActivity.this);
                                // The refetch refills the views through setDetails with the
                                // server's stored values, replacing the text validateDetails
                                // copied in and showing NOT_AVAILABLE again for dates still
                                // missing.
                                getCustomerDetailsCall();
                                editEnabled = false;
                                appointmentLayout.setVisibility(View.VISIBLE);
                                buttonEdit.setImageDrawable(getResources().getDrawable(R.drawable.edit_oulined_icon));
                                textViewCustomerName.setVisibility(View.VISIBLE);
                                linearLayoutEditName.setVisibility(View.GONE);
                                editTextPhone.setVisibility(View.GONE);
                                textViewCustomerPhone.setVisibility(View.VISIBLE);
                                phoneSpinner.setEnabled(false);

                                buttonWhatsapp.setVisibility(View.VISIBLE);
                                buttonDialer.setVisibility(View.VISIBLE);
                                editTextEmail.setVisibility(View.GONE);
                                textViewEmail.setVisibility(View.VISIBLE);
                                buttonEmail.setVisibility(View.VISIBLE);
                                // Clearing the listeners stops the date views from opening the
                                // picker outside edit mode.
                                textViewBirthday.setOnClickListener(null);
                                textViewAnniversary.setOnClickListener(null);

                                break;
                            default:
                                CommonUtils.alertDialog(CustomerDetailsActivity.this, message);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.alertDialog(CustomerDetailsActivity.this, "Please try Again Later..");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    CommonUtils.loadingBoxStop(CustomerDetailsActivity.this);
                    CommonUtils.alertDialog(CustomerDetailsActivity.this, "Please try Again Later..");

                }
            });
        }
    }

    /**
     * The tapped tab gets the primary color and the other the plain button color; any other id
     * leaves both unchanged.
     */
    private void toggleButtonColors(int btnClicked) {
        switch (btnClicked) {
            case R.id.upcoming_appointments_btn:
                buttonUpcoming.setBackgroundColor(getResources().getColor(R.color.color_primary));
                buttonPast.setBackgroundColor(getResources().getColor(R.color.button_color));
                break;
            case R.id.past_appointments_btn:
                buttonUpcoming.setBackgroundColor(getResources().getColor(R.color.button_color));
                buttonPast.setBackgroundColor(getResources().getColor(R.color.color_primary));
                break;
        }
    }

    /**
     * Asks the package manager for the package's info; NameNotFoundException is the not-installed
     * answer, and only success or failure of the lookup matters.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        boolean appInstalled;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    /**
     * Opens appointment details for the tapped row, taking the id from the list that matches the
     * tapped view; position lines up because each adapter was built from that same list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.upcoming_appointments:
                Intent intent = new Intent(CustomerDetailsActivity.this, AppointmentDetailsActivity.class);
                intent.putExtra("appointment_id", listUpcomingAppointments.get(position).getAppointmentID());
                startActivity(intent);
                break;

            case R.id.past_appointments:
                intent = new Intent(CustomerDetailsActivity.this, AppointmentDetailsActivity.class);
                intent.putExtra("appointment_id", listPastAppointments.get(position).getAppointmentID());
                startActivity(intent);
                break;
        }
    }

    /**
     * The closed spinner shows its text in the label color and dropdown rows use the edit-text
     * color. Both overrides cast the row view to TextView, so spinner_item must have a TextView as
     * its root.
     */
    private ArrayAdapter setPhoneSpinnerAdapterNonEditable(ArrayList<String> item) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextColor(getResources()
                        .getColorStateList(R.color.label_color));
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTextColor(getResources()
                        .getColorStateList(R.color.edit_text_color));
                return v;
            }
        };
        return adapter;
    }

    /**
     * Refetches on every resume so changes made on other screens appear. The two calls after it
     * run at once on the lists already held, which are empty on first start and so show the
     * no-upcoming text; fetchDetails redraws when the reply arrives.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getCustomerDetailsCall();
        toggleButtonColors(R.id.upcoming_appointments_btn);
        setUpcomingAppointments(false);
    }


    /**
     * Picks a birthday or anniversary date, chosen by the isBirthday argument. It opens on the
     * passed date, or on today without one, and writes the result straight into the activity's
     * static date field and its text view.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        private Date dateSelected;
        private boolean isBirthday;

        /**
         * mYear, mMonth and mDay capture today when the fragment is created; they keep that value
         * after calendar is moved to the passed date in onCreateDialog, so they serve as the
         * latest allowed birthday.
         */
        Calendar calendar = Calendar.getInstance();
        int mMonth = calendar.get(Calendar.MONTH);
        int mYear = calendar.get(Calendar.YEAR);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            dateSelected = (Date) getArguments().get("Month View");
            isBirthday = getArguments().getBoolean("isBirthday");
            DatePickerDialog dialog;
            if (dateSelected != null) {
                calendar.setTime(dateSelected);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                if (isBirthday) {
                    dialog = datePickerWithOnlyPastDates(year, month, day);
                } else {
                    dialog = new DatePickerDialog(getActivity(), this, year, month, day);
                }
            } else {
                if (isBirthday) {
                    dialog = datePickerWithOnlyPastDates(mYear, mMonth, mDay);
                } else {
                    dialog = new DatePickerDialog(getActivity(), this, mYear, mMonth, mDay);
                }
            }
            return dialog;
        }

        /**
         * Returns a dialog that snaps any future choice back to today; months are zero-based as in
         * Calendar.
         */
        public DatePickerDialog datePickerWithOnlyPastDates(int year, int month, int day) {
            return new DatePickerDialog(getActivity(), this, year, month, day) {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // A later year, a later month in the current year, or a later day in the
                    // current month resets the picker to today; any date up to today is left as
                    // chosen.
                    if (year > mYear ||
                            (monthOfYear > mMonth && year == mYear) ||
                            (dayOfMonth > mDay && year == mYear && monthOfYear == mMonth)) {
                        view.updateDate(mYear, mMonth, mDay);
                    }
                }
            };
        }

        /**
         * Starts from the passed date or, without one, from now, then overwrites day, month and
         * year, so the time of day stays whatever the base date held. Date.setYear counts from
         * 1900, so the picker year is reduced by 1900 before setting it.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            if (dateSelected == null) {
                dateSelected = Calendar.getInstance().getTime();
            }
            dateSelected.setDate(day);
            dateSelected.setMonth(month);
            dateSelected.setYear(year - 1900);
            // The text view shows the new date at once, while the static field is what
            // saveDetailsToServer later sends.
            if (isBirthday) {
                birthDate = dateSelected;
                textViewBirthday.setText(sdfText.format(dateSelected));
            } else {
                aniDate = dateSelected;
                textViewAnniversary.setText(sdfText.format(dateSelected));
            }
        }
    }
}
