/*
 * Lets the user create a new appointment or edit an existing one. It collects a customer, a list
 * of services, a start date and time, a duration, a discount, a tax rate and notes, recomputes
 * cost and total whenever these change, and posts the result to a server. onCreate chooses the
 * mode: with an "appointment_id" extra it fetches that appointment and fills the form, otherwise
 * it uses the start time passed in. Customers and services are picked in other activities, and
 * their results return through onActivityResult, which recalculates product cost, duration,
 * discount and cost in that order. The start date, its formatted strings and the date and time
 * views are static so the nested picker fragments can read and change them.
 */
package com.norvorix.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvorix.R;
import com.norvorix.adapters.SelectedServicesAdapter;
import com.norvorix.constants.Appconstants;
import com.norvorix.entities.Customer;
import com.norvorix.entities.Service;
import com.norvorix.utils.CommonUtils;
import com.norvorix.utils.Data;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Serves as its own click, long-click, touch and tax-field text listener, and receives the
 * adapter's callback when the selected services change. Each of these routes into the calculate
 * and update methods, which keep the cost, discount, duration and total views in step with the
 * fields below.
 */
public class AddAppointmentActivity extends MainActivity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
        TextWatcher, SelectedServicesAdapter.UpdateServiceListListener {

    /**
     * Static so the static TimePickerFragment and DatePickerFragment can write the new time and
     * date into them. They point at the views of the instance that last ran initComponents.
     */
    static TextView textViewAppointmentTime, textViewAppointmentDate;
    /**
     * Month abbreviation, day of month and four-digit year, in the default locale and time zone;
     * used only for display.
     */
    static SimpleDateFormat sdfDate = new SimpleDateFormat("MMM d, yyyy");
    /**
     * Two-digit hour on a 12-hour clock, minutes and an AM/PM marker; used only for display.
     */
    static SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm a");
    /**
     * Start of the appointment, shared with both picker fragments, which change it in place. It
     * must be non-null before either picker opens or a request is built; it is set from the intent
     * in add mode and from the fetched appointment in edit mode.
     */
    static Date dateStart;
    TextView textViewCustomerName, textViewCustomerNameSelection, textViewServicesNameSelection, textViewDuration, textViewCost, textViewTotal,
            textViewNotesLength;
    /**
     * Display strings derived from dateStart; every write to dateStart in this class is followed
     * by reformatting the matching string.
     */
    static String stringStartDate, stringStartTime;
    /**
     * Labels for the repeat-interval spinner, filled in initComponents as "0 week", "1 week", "2
     * weeks" up to "12 weeks", so a label's position equals its number of weeks.
     */
    final ArrayList<String> week = new ArrayList<>();
    /**
     * Rounds to at most two decimals and drops trailing zeros, so 12.3456 becomes "12.35" and 7.0
     * becomes "7". The US symbols keep the decimal separator a dot, so Double.parseDouble can read
     * the formatted text back in any locale.
     */
    private final DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
    /**
     * Entries of the repeat-count spinner; rebuilt on every selection in the week spinner.
     */
    ArrayList<String> times = new ArrayList<>();
    Date dateCurrent;
    Date dateEnd;
    Spinner spinnerWeek, spinnerTime;
    Intent intent;
    String stringCustomerName;
    String stringNotes = "";
    ListView listViewServices;
    RelativeLayout relativeLayoutSelectService, relativeLayoutSelectCustomer, relativeLayoutProductCost;
    TextView textViewDiscountedCost, textViewDiscount;
    SelectedServicesAdapter selectedServicesAdapter;
    ArrayList<Service> servicesList;
    EditText editTextTax, editTextNotes, editTextProductCost;
    Customer customer;
    /**
     * Sent with both requests. In edit mode it comes from the fetched appointment; in add mode it
     * comes from the intent.
     */
    String stylistID = "";
    /**
     * Discounted service cost plus product cost, with tax added and rounded by calculateTotal;
     * this is the value sent to the server.
     */
    double totalAmount = 0.0;
    ImageView plusDuration, minusDuration, plusDiscount, minusDiscount;
    /**
     * Zero in add mode; in edit mode it is taken from the intent and then from the server
     * response.
     */
    int appointmentID = 0;
    String title = "Add Appointment";
    boolean editAppointment = false;
    /**
     * Appointment length in minutes. It starts at 15, is rebuilt from the services by
     * calculateDuration, stepped by the plus and minus buttons, and rounded up to a multiple of 15
     * before sending.
     */
    private int duration = 15;
    /**
     * Runs the RptUpdater steps on the main thread while a plus or minus button is held down.
     */
    private Handler repeatUpdateHandler = new Handler();
    /**
     * Set by a long press on either plus button and cleared by that button's touch up or cancel;
     * the discount and duration plus buttons share this one flag.
     */
    private boolean mAutoIncrement = false;
    /**
     * Counterpart of mAutoIncrement for the two minus buttons.
     */
    private boolean mAutoDecrement = false;
    private int serviceDuration = 0;
    /**
     * Sum of each selected service's product cost; it is added after the discount and before tax.
     */
    private double serviceProductCost = 0.0;
    /**
     * Percentage applied to the whole service cost by updateCost. It is 0 when checkForDiscount
     * finds that the services carry different discounts.
     */
    private double discount = 0.0;
    /**
     * Sum of the undiscounted prices of the selected services.
     */
    private double serviceCost = 0.0;
    /**
     * Tax percentage, read from the tax field by calculateTotal and again by addAppointment.
     */
    private double tax = 0.0;
    /**
     * Service cost after discount, rounded through df.
     */
    private double discountedServiceCost = 0.0;
    /**
     * True once the user steps the discount with the plus or minus buttons. Tax edits then
     * recompute with updateCost, which applies one overall percentage, instead of calculateCost,
     * which uses each service's own discount. A new service selection resets it.
     */
    private boolean externalDiscount = false;
    /**
     * Per-service discounts joined with commas, in the same order as the service ids in the
     * request.
     */
    private String serviceDiscounts;

    /**
     * Finds the views before anything else touches them, then picks add or edit mode from the
     * intent. It then wires the tax watcher, the stepper buttons and the two recurrence spinners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_appointment);
        CommonUtils.sendMenuArgument(this, R.id.today_appointment_menu);
        // Must run first, because every later step here uses the views and the service list it
        // creates.
        initComponents();
        // The presence of this extra alone selects edit mode; calculateCost checks the same extra
        // to choose its discount formula.
        if (getIntent().hasExtra("appointment_id")) {
            appointmentID = getIntent().getIntExtra("appointment_id", 0);
            title = "Edit Appointment";
            editAppointment = true;

            ((Button) findViewById(R.id.btn_add_appointment)).setText("Save Appointment");
            // Asynchronous; the form is empty until the response arrives and fills it.
            getAppointmentServerCall();
            // The date and time views react to taps only in edit mode. In add mode the start time
            // passed in by the caller is shown but cannot be changed here.
            textViewAppointmentTime.setOnClickListener(this);
            textViewAppointmentDate.setOnClickListener(this);
        } else {

            // In add mode the caller must pass a Date under "start time"; it becomes the shared
            // dateStart.
            dateStart = (Date) getIntent().getSerializableExtra("start time");
            stringStartTime = sdfTime.format(dateStart);
            stringStartDate = sdfDate.format(dateStart);
            textViewAppointmentDate.setText(stringStartDate);
            textViewAppointmentTime.setText(stringStartTime);
        }
        CommonUtils.customizeActionBar(this, title, "RalewayRegular.ttf");
        // getStringExtra returns null for a missing extra, so -1 is used only if reading the extra
        // throws.
        try {
            stylistID = getIntent().getStringExtra("stylist_id");
        } catch (Exception e) {
            stylistID = "-1";
        }

        // The activity itself watches the tax field, and afterTextChanged recomputes the total on
        // every edit.
        editTextTax.addTextChangedListener(this);
        editTextTax.setFocusable(true);
        editTextTax.setFocusableInTouchMode(true);

        // A tap moves one step, a long press starts repeated steps through RptUpdater, and the
        // touch listener stops them when the finger lifts.
        plusDuration.setOnClickListener(this);
        minusDuration.setOnClickListener(this);
        plusDuration.setOnLongClickListener(this);
        minusDuration.setOnLongClickListener(this);
        plusDuration.setOnTouchListener(this);
        minusDuration.setOnTouchListener(this);

        plusDiscount.setOnClickListener(this);
        minusDiscount.setOnClickListener(this);
        plusDiscount.setOnLongClickListener(this);
        minusDiscount.setOnLongClickListener(this);
        plusDiscount.setOnTouchListener(this);
        minusDiscount.setOnTouchListener(this);

        spinnerWeek = (Spinner) findViewById(R.id.week_spinner);
        ArrayAdapter<String> spinnerWeekAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, week);
        spinnerWeek.setAdapter(spinnerWeekAdapter);
        spinnerTime = (Spinner) findViewById(R.id.time_spinner);

        // Rebuilds the repeat-count choices whenever the interval changes, because the allowed
        // count depends on the interval.
        spinnerWeek.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                times.clear();
                // Position 0 is the "0 week" label, which offers only a single "0 time" choice.
                if (position == 0) {
                    times.add("0 time");
                } else {
                    times.add("1 time");
                    // The selected position equals the interval in weeks and is nonzero here. With
                    // a limit of N weeks and an interval of k weeks, the entries run from 1 to N/k
                    // times, rounded down by integer division; for example, if N were 12, an
                    // interval of 3 would offer 1 to 4 times.
                    for (int i = 2; i <= Appconstants.MAX_APPOINTMENT_WEEKS / spinnerWeek.getSelectedItemPosition(); i++) {
                        times.add(i + " times");
                    }
                }
                // A fresh adapter is set each time, so the time spinner shows the rebuilt list.
                ArrayAdapter<String> spinnerTimeAdapter = new ArrayAdapter<String>(AddAppointmentActivity.this, R.layout.spinner_item, times);
                spinnerTime.setAdapter(spinnerTimeAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Fetches the appointment being edited and fills every field from it. The server's overall
     * discount and saved duration replace the values derived from the services, so the form shows
     * what was stored.
     */
    private void getAppointmentServerCall() {
        RequestParams params = new RequestParams();
        params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
        params.put("business_id", Data.businessID);
        params.put("appointment_id", appointmentID);
        // When offline, a dialog offers Try Again, which repeats this whole call, or Exit, which
        // closes the screen; the neutral choice does nothing.
        if (!CommonUtils.internetCheck(this))
            CommonUtils.alertDialogWithButtons(this, "Connection Failed", "Please Check Your Internet Connection", "Try Again", "Exit", "",
                    new CommonUtils.AlertCallBackWithNeutralInterface() {
                        @Override
                        public void positiveClick() {
                            getAppointmentServerCall();
                        }

                        @Override
                        public void neutralClick() {

                        }

                        @Override
                        public void negativeClick() {
                            finish();
                        }
                    });
        else {
            CommonUtils.loadingBox(AddAppointmentActivity.this, "Fetching Appointment Details...", false);
            AsyncHttpClient client = new AsyncHttpClient();
            // Connection attempts give up after 10 seconds and then reach onFailure.
            client.setConnectTimeout(10000);
            client.post("https://api.example:3030/select_edit_appointments", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The body is decoded with the platform default charset.
                    String response = new String(responseBody);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The outcome is read from the "status" field inside the JSON body,
                        // separate from the HTTP status code.
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        switch (status) {
                            case 200:
                                // Only the first entry of AppointmentDetail is read; an empty
                                // array throws JSONException, which is handled below.
                                JSONArray appointmentArray = jsonObject.getJSONObject("data").getJSONArray("AppointmentDetail");
                                appointmentID = appointmentArray.getJSONObject(0).getInt("appointment_id");
                                // Stored as a string, the same form as the intent extra used in
                                // add mode.
                                stylistID = appointmentArray.getJSONObject(0).getInt("stylist_id") + "";
                                customer = new Customer(appointmentArray.getJSONObject(0).getInt("customer_id"), appointmentArray.getJSONObject(0)
                                        .getString("customer_name"));
                                textViewCustomerName.setText(customer.getCustomerName());

                                textViewCustomerNameSelection.setText("Change");
                                stringNotes = appointmentArray.getJSONObject(0).getString("notes");
                                editTextNotes.setText(stringNotes);
                                try {
                                    // If either time fails to parse, the exception is only logged,
                                    // and dateStart and dateEnd keep whatever they held before.
                                    dateStart = CommonUtils.convertStringToCalendarTime(appointmentArray.getJSONObject(0).getString("appointment_start_time"))
                                            .getTime();
                                    stringStartTime = sdfTime.format(dateStart);
                                    stringStartDate = sdfDate.format(dateStart);
                                    textViewAppointmentTime.setText(stringStartTime);
                                    textViewAppointmentDate.setText(stringStartDate);
                                    dateEnd = CommonUtils.convertStringToCalendarTime(appointmentArray.getJSONObject(0).getString("appointment_end_time"))
                                            .getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // The stored product cost is replaced a few steps later by
                                // calculateProductCost, which sums it from the services.
                                serviceProductCost = appointmentArray.getJSONObject(0).getDouble("product_cost");
                                tax = appointmentArray.getJSONObject(0).getDouble("tax");
                                editTextTax.setText(tax + "");
                                // Also replaced later, when calculateCost calls calculateTotal.
                                totalAmount = appointmentArray.getJSONObject(0).getDouble("total_amount");
                                JSONArray servicesArray = jsonObject.getJSONObject("data").getJSONArray("Services");
                                // Services are appended to the list, not swapped in; the list is
                                // only filled here once per screen.
                                for (int j = 0; j < servicesArray.length(); j++) {
                                    servicesList
                                            .add(new Service(servicesArray.getJSONObject(j).getInt("business_service_id"), servicesArray.getJSONObject(j)
                                                    .getString("service_name"), servicesArray.getJSONObject(j).getInt("service_duration"), servicesArray
                                                    .getJSONObject(j).getDouble("service_cost"), servicesArray.getJSONObject(j).getDouble(
                                                    "service_product_cost"), servicesArray.getJSONObject(j).getDouble("service_discount"), ""));
                                }
                                selectedServicesAdapter.notifyDataSetChanged();
                                CommonUtils.setListViewHeightBasedOnChildren(AddAppointmentActivity.this, listViewServices, R.dimen.services_list_height);
                                // Runs before the overall discount is read. If the services carry
                                // different discounts, the label becomes "Varied" and the stored
                                // overall discount is skipped.
                                checkForDiscount();
                                if (!textViewDiscount.getText().toString().equals("Varied")) {
                                    // Read as an integer percentage; when all services share one
                                    // discount, this replaces the value checkForDiscount set.
                                    discount = appointmentArray.getJSONObject(0).getInt("discount");
                                    textViewDiscount.setText(discount + "");
                                }

                                // calculateCost uses per-service discounts because edit mode is
                                // active; updateCost then applies the single overall discount. In
                                // the "Varied" case the per-service result stands.
                                calculateCost();
                                if (!textViewDiscount.getText().toString().equals("Varied"))
                                    updateCost();
                                // Recalculating duration from the services and then overwriting it
                                // with appointment_duration keeps a length the user changed by
                                // hand.
                                calculateProductCost();
                                calculateDuration();
                                duration = appointmentArray.getJSONObject(0).getInt("appointment_duration");
                                textViewDuration.setText(duration + "");
                                CommonUtils.loadingBoxStop(AddAppointmentActivity.this);
                                break;
                            // A 400 status and any other non-200 status both close the loading box
                            // and show the server's message.
                            case 400:
                            default:
                                CommonUtils.loadingBoxStop(AddAppointmentActivity.this);
                                CommonUtils.alertDialog(AddAppointmentActivity.this, message);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.loadingBoxStop(AddAppointmentActivity.this);
                        CommonUtils.alertDialog(AddAppointmentActivity.this, "Please try Again Later..");
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    CommonUtils.loadingBoxStop(AddAppointmentActivity.this);
                    CommonUtils.alertDialog(AddAppointmentActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    /**
     * Total = (discounted service cost + product cost) × (1 + tax/100), rounded to two decimals.
     * For example, 80 + 20 with a tax of 10 gives 100 + 10 = 110. An empty or unparsable tax field
     * counts as 0.
     */
    private void calculateTotal() {
        totalAmount = 0.0;
        totalAmount = discountedServiceCost + serviceProductCost;
        if (editTextTax.getText().toString().trim().equals("")) {
            tax = 0.0;
        } else {
            try {
                tax = Double.parseDouble(editTextTax.getText().toString().trim());
            } catch (NumberFormatException e) {
                tax = 0.0;
            }
        }
        totalAmount += (totalAmount * tax / 100);
        // Rounding through df and parsing back leaves at most two decimals in totalAmount.
        totalAmount = Double.parseDouble(df.format(totalAmount));
        textViewTotal.setText(Data.currency + " " + totalAmount);
    }

    /**
     * Sums the undiscounted and discounted service prices and shows both, strikes through the
     * original when a discount applies, and finishes with calculateTotal. With prices 50 and 30
     * and discounts of 10 and 0 percent, the cost is 80 and the discounted cost is 45 + 30 = 75.
     */
    private void calculateCost() {
        serviceCost = 0.0;
        for (Service item : servicesList) {
            serviceCost += item.getServicePrice();
        }
        textViewCost.setText(Data.currency + " " + serviceCost);

        // In edit mode the discount is taken from each service's percentage; in add mode each
        // service supplies its own discounted price.
        if (getIntent().hasExtra("appointment_id")) {
            discountedServiceCost = 0.0;
            for (Service item : servicesList) {
                double temp = item.getServicePrice() - (item.getServicePrice() * item.getDiscount() / 100);
                discountedServiceCost += temp;
            }
        } else {
            discountedServiceCost = 0.0;
            for (Service item : servicesList) {
                discountedServiceCost += item.getDiscountedPrice();
            }
        }
        discountedServiceCost = Double.parseDouble(df.format(discountedServiceCost));
        textViewDiscountedCost.setText(Data.currency + " " + discountedServiceCost);
        // In the "Varied" case discount is 0, but the strike-through and the discounted line still
        // show, because the services do carry discounts.
        if (discount == 0.0 && !textViewDiscount.getText().toString().trim().equals("Varied")) {
            // Removes the strike-through only if it is set, leaving the other paint flags alone.
            if ((textViewCost.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0)
                textViewCost.setPaintFlags(textViewCost.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            textViewDiscountedCost.setVisibility(View.GONE);
        } else {
            textViewCost.setPaintFlags(textViewCost.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textViewDiscountedCost.setVisibility(View.VISIBLE);
        }
        calculateTotal();
    }

    /**
     * Sums the product cost of every selected service; an empty list gives 0.
     */
    private void calculateProductCost() {
        serviceProductCost = 0.0;
        for (Service item : servicesList) {
            serviceProductCost += item.getServiceProductCost();
        }
        // The field shows the currency prefix as well, so its text is display only.
        editTextProductCost.setText(Data.currency + " " + serviceProductCost);
    }

    /**
     * Looks up the views, attaches the notes counter, creates the service list and its adapter,
     * and fills the week labels.
     */
    private void initComponents() {
        textViewAppointmentTime = (TextView) findViewById(R.id.appointment_time);
        textViewAppointmentDate = (TextView) findViewById(R.id.appointment_date);
        textViewCustomerName = (TextView) findViewById(R.id.customer_name);
        textViewCustomerNameSelection = (TextView) findViewById(R.id.customer_name_selection);
        textViewServicesNameSelection = (TextView) findViewById(R.id.services_name_selection);
        textViewDuration = (TextView) findViewById(R.id.duration_text);
        textViewCost = (TextView) findViewById(R.id.cost_text);
        textViewDiscountedCost = (TextView) findViewById(R.id.cost_text_discount);
        textViewDiscount = (TextView) findViewById(R.id.discount_text);
        textViewTotal = (TextView) findViewById(R.id.total_text);
        editTextNotes = (EditText) findViewById(R.id.edit_notes);
        editTextNotes.setMovementMethod(new ScrollingMovementMethod());
        textViewNotesLength = (TextView) findViewById(R.id.notes_length);
        editTextNotes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the trimmed length out of 250, so spaces at either end are not
                // counted.
                stringNotes = editTextNotes.getText().toString().trim();
                textViewNotesLength.setText(stringNotes.length() + "/250");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        relativeLayoutProductCost = (RelativeLayout) findViewById(R.id.product_cost);
        editTextProductCost = (EditText) findViewById(R.id.product_cost_text);
        editTextTax = (EditText) findViewById(R.id.tax_text);
        listViewServices = (ListView) findViewById(R.id.selected_services_list);
        // The list is later cleared and refilled in place, never replaced, and each change is
        // followed by notifyDataSetChanged.
        servicesList = new ArrayList<>();
        selectedServicesAdapter = new SelectedServicesAdapter(this, servicesList);
        selectedServicesAdapter.setUpdateServiceListListener(this);
        listViewServices.setAdapter(selectedServicesAdapter);
        plusDuration = (ImageView) findViewById(R.id.duration_plus);
        minusDuration = (ImageView) findViewById(R.id.duration_minus);
        plusDiscount = (ImageView) findViewById(R.id.discount_plus);
        minusDiscount = (ImageView) findViewById(R.id.discount_minus);
        // Thirteen labels, for 0 to 12 weeks, so a label's position matches its week count.
        week.add("0 week");
        week.add("1 week");
        for (int i = 2; i < 13; i++)
            week.add(i + " weeks");

        relativeLayoutSelectService = (RelativeLayout) findViewById(R.id.select_service);
    }

    /**
     * Raises the discount or the duration by one step. The view must hold a number; the discount
     * buttons are hidden whenever the label shows "Varied".
     */
    public void increment(TextView textView, int type) {

        // The discount moves by MIN_DISCOUNT_CHANGE only if the result stays at or below
        // MAX_DISCOUNT; otherwise nothing changes and nothing is recomputed.
        if (type == Appconstants.TYPE_DISCOUNT) { //discount
            double counter = Double.parseDouble(textView.getText().toString().trim());
            if (counter + Appconstants.MIN_DISCOUNT_CHANGE <= Appconstants.MAX_DISCOUNT) {
                counter += Appconstants.MIN_DISCOUNT_CHANGE;
                textView.setText(counter + "");
                discount = counter;
                // From here on, tax edits recompute with the single overall discount.
                externalDiscount = true;
                updateCost();
            }

        } else { //duration
            // Any type other than TYPE_DISCOUNT lands here, and the duration has no upper limit.
            int counter = Integer.parseInt(textView.getText().toString().trim());
            counter += Appconstants.MIN_SERVICE_CHANGE;
            textView.setText(counter + "");
            duration = counter;
        }
    }

    /**
     * Lowers the duration or the discount by one step. Unlike increment, the text and field are
     * rewritten even when the lower bound stops the step.
     */
    public void decrement(TextView textView, int type) {

        if (type == Appconstants.TYPE_SERVICE_DURATION) { //duration
            int counter = Integer.parseInt(textView.getText().toString().trim());
            // The duration steps down only while it is above MIN_SERVICE_DURATION.
            if (counter > Appconstants.MIN_SERVICE_DURATION)
                counter -= Appconstants.MIN_SERVICE_CHANGE;
            textView.setText(counter + "");
            duration = counter;

        } else { //discount
            // Any type other than TYPE_SERVICE_DURATION lands here; the discount drops only if the
            // result stays at or above MIN_DISCOUNT.
            double counter = Double.parseDouble(textView.getText().toString().trim());
            if (counter - Appconstants.MIN_DISCOUNT_CHANGE >= Appconstants.MIN_DISCOUNT)
                counter -= Appconstants.MIN_DISCOUNT_CHANGE;
            textView.setText(counter + "");
            discount = counter;
            externalDiscount = true;
            updateCost();
        }
    }

    /**
     * Applies one overall percentage to the whole service cost, ignoring per-service discounts,
     * then refreshes the total. A cost of 75 with a discount of 20 gives 75 − 15 = 60.
     */
    private void updateCost() {
        discountedServiceCost = serviceCost - (serviceCost * discount / 100);
        discountedServiceCost = Double.parseDouble(df.format(discountedServiceCost));
        textViewDiscountedCost.setText(Data.currency + " " + discountedServiceCost);
        // Unlike calculateCost, only a zero discount hides the discounted line here, whatever the
        // label shows.
        if (discount == 0.0) {
            if ((textViewCost.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0)
                textViewCost.setPaintFlags(textViewCost.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            textViewDiscountedCost.setVisibility(View.GONE);
        } else {
            textViewCost.setPaintFlags(textViewCost.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textViewDiscountedCost.setVisibility(View.VISIBLE);
        }
        calculateTotal();
    }

    /**
     * A long press sets the direction flag and posts one RptUpdater, which keeps reposting itself
     * until onTouch clears the flag. Returning false marks the long press as not handled.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.duration_plus:
                mAutoIncrement = true;
                // Both duration buttons and both discount buttons share the same two flags, so the
                // view and type passed in decide what changes.
                repeatUpdateHandler.post(new RptUpdater(textViewDuration, Appconstants.TYPE_SERVICE_DURATION));
                break;

            case R.id.duration_minus:
                mAutoDecrement = true;
                repeatUpdateHandler.post(new RptUpdater(textViewDuration, Appconstants.TYPE_SERVICE_DURATION));
                break;

            case R.id.discount_plus:
                mAutoIncrement = true;
                repeatUpdateHandler.post(new RptUpdater(textViewDiscount, Appconstants.TYPE_DISCOUNT));
                break;

            case R.id.discount_minus:
                mAutoDecrement = true;
                repeatUpdateHandler.post(new RptUpdater(textViewDiscount, Appconstants.TYPE_DISCOUNT));
                break;

            default:
                return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.duration_plus:
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoIncrement) {
                    mAutoIncrement = false;
                }
                break;

            case R.id.duration_minus:
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoDecrement) {
                    mAutoDecrement = false;
                }
                break;

            case R.id.discount_plus:
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoIncrement) {
                    mAutoIncrement = false;
                }
                break;

            case R.id.discount_minus:
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoDecrement) {
                    mAutoDecrement = false;
                }
                break;

            default:
                return true;
        }

        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Shows the cursor as soon as the tax text begins to change.
        editTextTax.setCursorVisible(true);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String value = s.toString().trim();
        try {
            // This local variable hides the tax field; the field is set from the text later in
            // calculateTotal.
            double tax = Double.parseDouble(value);
            // Any value that parses to zero empties the field. The setText call runs this watcher
            // again, and that nested run recomputes with a tax of 0.
            if (tax == 0.0)
                editTextTax.setText("");
            // Drops the last character of a value above 100, so typing 5 after "10" gives "105",
            // which goes back to "10" with the cursor at the end.
            if (tax > 100.0) {
                editTextTax.setText(value.substring(0, value.length() - 1));
                editTextTax.setSelection(value.length() - 1);
            }

        } catch (NumberFormatException e) {
            this.tax = 0.0;
        }

        // Keeps the discount the user chose with the buttons; otherwise cost is rebuilt from the
        // services' own discounts.
        if (externalDiscount) {
            updateCost();
        } else {
            calculateCost();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_appointment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both the platform's home id and the app's own home id go back.
        if (id == android.R.id.home || id == R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a time or date picker, starts the customer or service selection for a result, steps
     * duration or discount, or submits the form, depending on which view was tapped.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.appointment_time:
                DialogFragment newTime = new TimePickerFragment();
                newTime.show(getSupportFragmentManager(), "timePicker");
                break;
            case R.id.appointment_date:
                DialogFragment newDate = new DatePickerFragment();
                newDate.show(getSupportFragmentManager(), "datePicker");
                break;
            case R.id.select_customer:
                Intent selectCustomerIntent = new Intent(this, SelectCustomerActivity.class);
                startActivityForResult(selectCustomerIntent, Appconstants.GET_CUSTOMER_REQUESTCODE);
                break;
            case R.id.select_service:
                Intent selectServiceIntent = new Intent(this, SelectServiceActivity.class);
                // The current selection and the stylist are passed to the service picker; the
                // chosen list returns under the same "service list" key.
                selectServiceIntent.putExtra("service list", servicesList);
                selectServiceIntent.putExtra("stylist_id", stylistID);
                startActivityForResult(selectServiceIntent, Appconstants.GET_SERVICE_REQUESTCODE);
                break;
            case R.id.duration_minus:
                decrement(textViewDuration, Appconstants.TYPE_SERVICE_DURATION);
                break;
            case R.id.duration_plus:
                increment(textViewDuration, Appconstants.TYPE_SERVICE_DURATION);
                break;
            case R.id.discount_minus:
                decrement(textViewDiscount, Appconstants.TYPE_DISCOUNT);
                break;
            case R.id.discount_plus:
                increment(textViewDiscount, Appconstants.TYPE_DISCOUNT);
                break;
            case R.id.btn_add_appointment:
                addAppointment();
                break;
        }
    }

    /**
     * Reads the form, normalizes the duration and tax, derives the end time, and validates in
     * order before calling the add or edit request.
     */
    private void addAppointment() {
        stringCustomerName = textViewCustomerName.getText().toString().trim();
        stringNotes = editTextNotes.getText().toString().trim();
        try {
            duration = Integer.parseInt(textViewDuration.getText().toString().trim());
            // Rounds the duration up to a multiple of 15, so 50 becomes 50 + (15 − 5) = 60; text
            // that is not a number gives 15.
            if (duration % 15 != 0) {
                duration = duration + (15 - duration % 15);
            }
        } catch (NumberFormatException e) {
            duration = 15;
        }
        // The product is computed in int, so it is exact only up to about 35,791 minutes.
        dateEnd = new Date(dateStart.getTime() + (duration * 60 * 1000));
        try {
            tax = Double.parseDouble(editTextTax.getText().toString().trim());
        } catch (NumberFormatException e) {
            tax = 0;
        }
        // The customer view still showing "Customer Name" is taken to mean that no customer has
        // been chosen.
        if (stringCustomerName.equals("Customer Name")) {
            CommonUtils.alertDialog(AddAppointmentActivity.this, "Please Choose a Customer");
        } else if (servicesList.isEmpty()) {
            CommonUtils.alertDialog(AddAppointmentActivity.this, "Please select a service to book");
        } else if (dateStart.getTime() < Calendar.getInstance().getTime().getTime()) {
            CommonUtils.alertDialog(AddAppointmentActivity.this, "Cannot add Appointment in the past!");
        } else {
            try {
                if (editAppointment)
                    editAppointmentServerCall();
                else
                    addAppointmentServerCall();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Sends the edited appointment with the values computed earlier on the screen. The customer
     * must be set, and servicesList must be non-empty, which addAppointment checks first.
     */
    private void editAppointmentServerCall() throws ParseException {
        RequestParams params = new RequestParams();
        params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
        params.put("appointment_id", appointmentID);
        params.put("customer_id", customer.getId());
        params.put("stylist_id", stylistID);
        params.put("notes", stringNotes);
        params.put("cost", serviceCost);
        params.put("product_cost", serviceProductCost);
        params.put("discount", discount);
        params.put("tax", tax);
        params.put("total_amount", totalAmount);

        SimpleDateFormat yyyymmddFormat = new SimpleDateFormat("yyyy-MM-dd");

        params.put("duration", duration);
        SimpleDateFormat yyyymmddTime24Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Times go out twice: first in the device's default time zone, then in UTC after switching
        // the same formatter's zone, so the order of these lines matters.
        params.put("appointment_start_time", yyyymmddTime24Format.format(dateStart));
        params.put("appointment_end_time", yyyymmddTime24Format.format(dateEnd));
        yyyymmddTime24Format.setTimeZone(TimeZone.getTimeZone("UTC"));
        params.put("utc_appointment_start_time", yyyymmddTime24Format.format(dateStart));
        params.put("utc_appointment_end_time", yyyymmddTime24Format.format(dateEnd));

        String ids = "";
        for (Service service : servicesList) {
            ids += (service.getServiceID() + ",");

        }
        // With an empty list, lastIndexOf returns −1 and substring throws; the earlier empty check
        // prevents that.
        ids = ids.substring(0, ids.lastIndexOf(","));
        params.put("business_service_id", ids);

        serviceDiscounts = "";
        for (Service item : servicesList)
            serviceDiscounts += (item.getDiscount() + ",");
        serviceDiscounts = serviceDiscounts.substring(0, serviceDiscounts.lastIndexOf(","));
        params.put("service_discounts", serviceDiscounts);
        // Edited appointments are sent without recurrence.
        params.put("recurring_status", 0);
        params.put("recurring_week", 0);
        params.put("recurring_times", 0);
        AsyncHttpClient client = new AsyncHttpClient();
        // Try Again rebuilds the whole request from the current fields; Exit closes the screen.
        if (!CommonUtils.internetCheck(this))
            CommonUtils.alertDialogWithButtons(this, "Connection Failed", "Please Check Your Internet Connection", "Try Again", "Exit", "",
                    new CommonUtils.AlertCallBackWithNeutralInterface() {
                        @Override
                        public void positiveClick() {
                            try {
                                editAppointmentServerCall();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void neutralClick() {

                        }

                        @Override
                        public void negativeClick() {
                            finish();
                        }
                    });
        else {
            CommonUtils.loadingBox(AddAppointmentActivity.this, "Saving Appointment..", false);
            client.setConnectTimeout(10000);
            client.post("https://api.example:3030/edit_appointment", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The loading box is closed before parsing, so a parse failure only logs and
                    // leaves the user on the form.
                    CommonUtils.loadingBoxStop(AddAppointmentActivity.this);
                    String response = new String(responseBody);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        switch (status) {
                            case 200:
                                // On success it returns to TodayAppointmentActivity, clearing the
                                // activities above it, and closes this screen.
                                Intent intent = new Intent(AddAppointmentActivity.this, TodayAppointmentActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                overridePendingTransition(0, 0);
                                startActivity(intent);
                                finish();
                                break;
                            default:
                                CommonUtils.alertDialog(AddAppointmentActivity.this, message);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    CommonUtils.loadingBoxStop(AddAppointmentActivity.this);
                    CommonUtils.alertDialog(AddAppointmentActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    /**
     * Creates a new appointment and, on success, returns its id, the customer and the end time to
     * the caller as the activity result.
     */
    private void addAppointmentServerCall() throws ParseException {

        // Re-reads the stylist from the intent, so in add mode the value from onCreate is replaced
        // by the extra as it is now.
        stylistID = getIntent().getStringExtra("stylist_id");
        RequestParams params = new RequestParams();
        params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
        params.put("customer_id", customer.getId());
        params.put("stylist_id", stylistID);
        params.put("notes", stringNotes);
        params.put("cost", serviceCost);
        params.put("product_cost", serviceProductCost);
        params.put("discount", discount);
        params.put("tax", tax);
        params.put("total_amount", totalAmount);

        SimpleDateFormat yyyymmddFormat = new SimpleDateFormat("yyyy-MM-dd");

        params.put("duration", duration);
        SimpleDateFormat yyyymmddTime24Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        params.put("appointment_start_time", yyyymmddTime24Format.format(dateStart));
        params.put("appointment_end_time", yyyymmddTime24Format.format(dateEnd));
        yyyymmddTime24Format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Prints the UTC times that go into the request, using the formatter after its zone has
        // been switched.
        System.out.println("UTC Start Time: " + yyyymmddTime24Format.format(dateStart));
        System.out.println("UTC End Time: " + yyyymmddTime24Format.format(dateEnd));
        params.put("utc_appointment_start_time", yyyymmddTime24Format.format(dateStart));
        params.put("utc_appointment_end_time", yyyymmddTime24Format.format(dateEnd));
        params.put("recurring_status", 0);
        String ids = "";
        for (Service service : servicesList) {
            ids += (service.getServiceID() + ",");

        }
        // The same empty-list rule as in the edit request applies here.
        ids = ids.substring(0, ids.lastIndexOf(","));

        serviceDiscounts = "";
        for (Service item : servicesList)
            serviceDiscounts += (item.getDiscount() + ",");
        serviceDiscounts = serviceDiscounts.substring(0, serviceDiscounts.lastIndexOf(","));
        params.put("service_discounts", serviceDiscounts);

        params.put("business_service_id", ids);
        params.put("recurring_week", 0);
        params.put("recurring_times", 0);
        Log.e("Booking  ", ids);
        System.out.print(ids);
        AsyncHttpClient client = new AsyncHttpClient();
        // Offline handling matches the edit request: Try Again rebuilds and resends, and Exit
        // finishes.
        if (!CommonUtils.internetCheck(this))
            CommonUtils.alertDialogWithButtons(this, "Connection Failed", "Please Check Your Internet Connection", "Try Again", "Exit", "",
                    new CommonUtils.AlertCallBackWithNeutralInterface() {
                        @Override
                        public void positiveClick() {
                            try {
                                addAppointmentServerCall();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void neutralClick() {

                        }

                        @Override
                        public void negativeClick() {
                            finish();
                        }
                    });
        else {
            CommonUtils.loadingBox(AddAppointmentActivity.this, "Saving Appointment..", false);
            client.setConnectTimeout(10000);
            client.post("https://api.example:3030/add_appointments", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    CommonUtils.loadingBoxStop(AddAppointmentActivity.this);
                    String response = new String(responseBody);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        switch (status) {
                            case 200:
                                // This local variable holds the new id from the response and hides
                                // the field.
                                int appointmentID = jsonObject.getJSONObject("data").getInt("appointment_id");
                                Intent intent = new Intent();
                                intent.putExtra("appointment_id", appointmentID);
                                intent.putExtra("Customer", customer);
                                intent.putExtra("end time", dateEnd);
                                // The caller receives the new id, the chosen Customer and dateEnd
                                // under the keys shown here.
                                setResult(RESULT_OK, intent);
                                finish();
                                break;
                            default:
                                CommonUtils.alertDialog(AddAppointmentActivity.this, message);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    CommonUtils.loadingBoxStop(AddAppointmentActivity.this);
                    CommonUtils.alertDialog(AddAppointmentActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    /**
     * Applies a chosen customer, or replaces the service list and recomputes everything; a
     * cancelled result leaves the form as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Appconstants.GET_CUSTOMER_REQUESTCODE) {
            if (resultCode == RESULT_OK) {
                customer = (Customer) data.getSerializableExtra("Customer");
                textViewCustomerName.setText(customer.getCustomerName());
                textViewCustomerNameSelection.setText("Change");
            }
        } else if (requestCode == Appconstants.GET_SERVICE_REQUESTCODE) {
            if (resultCode == RESULT_OK) {
                servicesList.clear();
                // The list is refilled in place, so the adapter keeps working with the same
                // object.
                servicesList.addAll((ArrayList<Service>) data.getSerializableExtra("service list"));
                selectedServicesAdapter.notifyDataSetChanged();
                CommonUtils.setListViewHeightBasedOnChildren(this, listViewServices, R.dimen.services_list_height);
                // A new selection drops the discount the user set by hand and falls back to the
                // services' own discounts.
                externalDiscount = false;
                calculateProductCost();
                calculateDuration();
                // Must run before calculateCost, which reads discount and the "Varied" label to
                // decide on the strike-through.
                checkForDiscount();
                calculateCost();
            }
        }
    }

    /**
     * Sets the overall discount to the value the services share, or shows "Varied" and hides the
     * discount buttons when any service differs. Discounts of 10, 10 and 0 give "Varied" with
     * discount 0. An empty list shows 0.0 with the buttons visible.
     */
    private void checkForDiscount() {
        boolean flag = false;
        double tempDiscount = 0.0;
        if (servicesList.size() > 0) //compare against the first service's discount
            tempDiscount = servicesList.get(0).getDiscount();
        for (Service item : servicesList) {
            if (item.getDiscount() != tempDiscount) {
                textViewDiscount.setText("Varied");
                plusDiscount.setVisibility(View.GONE);
                minusDiscount.setVisibility(View.GONE);
                discount = 0.0;
                flag = true;
                break;
            }
        }
        if (!flag) {
            discount = tempDiscount;
            textViewDiscount.setText(tempDiscount + "");
            plusDiscount.setVisibility(View.VISIBLE);
            minusDiscount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sums the service times in minutes; with no services, or times that total 0, it falls back to
     * 15. Any duration the user set by hand is overwritten.
     */
    private void calculateDuration() {
        duration = 0;
        for (Service item : servicesList) {
            duration += item.getServiceTime();
        }
        if (duration != 0) {
            textViewDuration.setText(duration + "");
        } else {
            duration = 15;
            textViewDuration.setText("15");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void updateServiceList() {
        calculateProductCost();
        calculateDuration();
        checkForDiscount();
        calculateCost();
    }

    /**
     * Does one step per run and then posts a fresh copy of itself 100 ms later, for as long as the
     * matching flag stays set. If both flags are set, increment wins.
     */
    class RptUpdater implements Runnable {
        TextView textView;
        int type;

        RptUpdater(TextView textView, int type) {
            this.textView = textView;
            this.type = type;
        }

        public void run() {
            if (mAutoIncrement) {
                increment(textView, type);
                repeatUpdateHandler.postDelayed(new RptUpdater(textView, type), 100);
            } else if (mAutoDecrement) {
                decrement(textView, type);
                repeatUpdateHandler.postDelayed(new RptUpdater(textView, type), 100);
            }
        }
    }

    /**
     * A time picker that moves in 15-minute steps and writes the chosen time into the shared
     * dateStart, then into the time view.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        int hour, minutes;

        private static final int TIME_PICKER_INTERVAL = 15;
        private boolean mIgnoreEvent = false;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Reads the local hour and minute with the deprecated Date getters; dateStart must
            // already be set.
            hour = dateStart.getHours();
            minutes = dateStart.getMinutes();
            // Uses a 24-hour or 12-hour clock according to the device setting.
            TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), this, hour, minutes, DateFormat.is24HourFormat(getActivity()))
            {

                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    // The guard is set around setCurrentMinute so the change that call triggers is
                    // not snapped a second time.
                    if (mIgnoreEvent)
                        return;
                    // From 30, a step up to 31 gives a floor of 30, and since 31 is the floor plus
                    // one, it snaps to 45. A step down from 30 to 29 gives a floor of 15, and
                    // since 29 is not 16, it snaps to 15.
                    if (minute % TIME_PICKER_INTERVAL != 0) {
                        int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
                        int minuteCeil = minuteFloor + TIME_PICKER_INTERVAL;
                        // a step of one minute up jumps to the next interval, anything else snaps back down
                        minute = (minute == minuteFloor + 1) ? minuteCeil : minuteFloor;
                        // A step up from 45 gives 60, which is shown as 0; the hour is left
                        // unchanged.
                        if (minute == 60)
                            minute = 0;
                        mIgnoreEvent = true;
                        view.setCurrentMinute(minute);
                        mIgnoreEvent = false;
                    }
                }
            };
            return timePickerDialog;
        }

        /**
         * Rounds to the nearest quarter hour, with a remainder of 7 or more rounding up: 36
         * becomes 30, and 37 becomes 45. A minute of 52 becomes 60, which the lenient Date rolls
         * into the next hour at :00. Seconds are kept.
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            dateStart.setHours(hourOfDay);
            int difference = minute % 15;
            minute = (difference < 7) ? (minute - difference) : (minute + 15 - difference);
            dateStart.setMinutes(minute);
            stringStartTime = sdfTime.format(dateStart);
            textViewAppointmentTime.setText(stringStartTime);
        }
    }

    /**
     * A date picker that starts at dateStart, refuses days before today, and writes the chosen day
     * into dateStart while keeping its time of day.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * "Today" is captured once, when the fragment is created, and used as the earliest allowed
         * date.
         */
        Calendar calendar = Calendar.getInstance();
        int mMonth = calendar.get(Calendar.MONTH);
        int mYear = calendar.get(Calendar.YEAR);
        int mDay = calendar.get(Calendar.DATE);

        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The dialog starts on the current appointment date, not on today.
            calendar.setTime(dateStart);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day) {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Together, the three checks send any earlier year, any earlier month of this
                    // year, or any earlier day of this month back to today.
                    if (year < mYear)
                        view.updateDate(mYear, mMonth, mDay);

                    if (monthOfYear < mMonth && year == mYear)
                        view.updateDate(mYear, mMonth, mDay);

                    if (dayOfMonth < mDay && year == mYear && monthOfYear == mMonth)
                        view.updateDate(mYear, mMonth, mDay);

                }
            };
            return datePickerDialog;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            dateStart.setDate(1); // a day every month has, so that setting the month and year does not roll over
            // setYear takes years since 1900, so the picker's full year is offset.
            dateStart.setMonth(month);
            dateStart.setYear(year - 1900);
            dateStart.setDate(day);
            // Only the date string and view are refreshed; the time view is unchanged because the
            // time of day is kept.
            stringStartDate = sdfDate.format(dateStart);
            textViewAppointmentDate.setText(stringStartDate);
        }
    }
}
