/*
 * Lets the user pick a customer and a set of services, shows list cost, discounted cost, product
 * cost, tax and total, then posts a checkout request and, after it returns an appointment id, a
 * second request confirming payment. Picker results arrive in onActivityResult, and edits from the
 * list adapter arrive in updateServiceList; both run calculateProductCost, checkForDiscount,
 * calculateDuration and calculateCost, which ends in calculateTotal. The fields discount, tax,
 * serviceCost and discountedServiceCost are shared by every calculation, and externalDiscount
 * decides whether a tax edit keeps per-service discounted prices or applies one flat percentage.
 * The payment button's label also acts as state: after a successful checkout it reads "Payment
 * Confirmed", and the next tap sends the confirmation.
 */
package com.norvorix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity is its own long-click and touch listener for the two discount buttons, the text
 * watcher for the tax field, and the adapter's callback when the selected services change.
 */
public class CheckoutDirectlyActivity extends MainActivity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, TextWatcher, SelectedServicesAdapter.UpdateServiceListListener {

    private TextView textViewCustomerName, textViewCustomerNameSelection, textViewServiceNameSelection, textViewCost, textViewDiscountedCost, textViewTotal, textViewDiscount;
    private ListView listViewServices;
    private ArrayList<Service> servicesList;
    private SelectedServicesAdapter selectedServicesAdapter;
    private ImageView plusDiscount, minusDiscount;
    private EditText editTextProductCost, editTextTax;
    private TextView textViewPhone;
    private Button checkoutButton;

    /**
     * Formats in the device's default time zone; it produces the local start and end strings sent
     * with the checkout request.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * US symbols make the decimal separator always a dot, so the formatted string parses back with
     * Double.parseDouble; "#.##" keeps at most two decimals, e.g. 10.456 becomes "10.46" and 10.0
     * becomes "10".
     */
    private final DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
    /**
     * Set by a long press and cleared on finger up or cancel; each RptUpdater tick reads them to
     * decide whether to step again.
     */
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;
    private Handler repeatUpdateHandler = new Handler();
    /**
     * Money amounts are in the display currency, while discount and tax are percentages.
     */
    private double totalAmount, serviceProductCost = 0, discount = 0, serviceCost = 0, tax = 0;
    /**
     * Minutes; the initial 15 is replaced by the sum of service times once services are chosen.
     */
    private int customerId, duration = 15;
    private String appointmentEndTime, appointmentStartTime;
    private Date endTime, startTime;
    private double discountedServiceCost = 0;
    private String businessServiceId;
    private String serviceDiscounts;
    private int appointmentId;
    /**
     * True once the user steps the discount with the plus or minus buttons; a new service list
     * from the picker resets it.
     */
    private boolean externalDiscount = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_directly);
        CommonUtils.sendMenuArgument(this, R.id.today_appointment_menu);

        CommonUtils.customizeActionBar(this, "Checkout Directly", "RalewayRegular.ttf");
        initComponent();
    }

    private void initComponent() {
        textViewDiscount = (TextView) findViewById(R.id.discount_text);
        listViewServices = (ListView) findViewById(R.id.selected_services_list);

        textViewCustomerName = (TextView) findViewById(R.id.customer_name);
        textViewCustomerNameSelection = (TextView) findViewById(R.id.customer_name_selection);
        textViewServiceNameSelection = (TextView) findViewById(R.id.services_name_selection);
        textViewCost = (TextView) findViewById(R.id.cost_text);
        textViewDiscountedCost = (TextView) findViewById(R.id.cost_text_discount);
        textViewTotal = (TextView) findViewById(R.id.total_text);
        plusDiscount = (ImageView) findViewById(R.id.discount_plus);
        minusDiscount = (ImageView) findViewById(R.id.discount_minus);
        textViewPhone = (TextView) findViewById(R.id.edit_phone);
        editTextProductCost = (EditText) findViewById(R.id.product_cost_text);
        editTextTax = (EditText) findViewById(R.id.tax_text);
        checkoutButton = (Button) findViewById(R.id.btn_make_payment);

        servicesList = new ArrayList<>();
        selectedServicesAdapter = new SelectedServicesAdapter(this, servicesList);
        listViewServices.setAdapter(selectedServicesAdapter);

        plusDiscount.setOnLongClickListener(this);
        minusDiscount.setOnLongClickListener(this);
        plusDiscount.setOnTouchListener(this);
        minusDiscount.setOnTouchListener(this);
        editTextTax.addTextChangedListener(this);
        selectedServicesAdapter.setUpdateServiceListListener(this);

        // The start time is fixed when the screen is built, and the end time is later derived from
        // it.
        startTime = Calendar.getInstance().getTime();
        appointmentStartTime = sdf.format(startTime);
    }

    /**
     * Total is (discounted service cost + product cost) increased by tax percent, e.g. 90 + 10 =
     * 100, with tax 5 giving 100 + 5 = 105.
     */
    private void calculateTotal() {
        totalAmount = 0;

        totalAmount = discountedServiceCost + serviceProductCost;
        totalAmount = totalAmount + (totalAmount * tax / 100);

        // The format-and-parse round trip rounds the total to two decimals before display and
        // before it is sent.
        totalAmount = Double.parseDouble(df.format(totalAmount));
        textViewTotal.setText(Data.currency + " " + totalAmount);
    }

    /**
     * Sums service times in minutes; an empty list gives 0.
     */
    private void calculateDuration() {
        duration = 0;
        for (Service item : servicesList) {
            duration = duration + item.getServiceTime();
        }
    }

    /**
     * Sums both list prices and each service's own discounted price, e.g. prices 100 and 50 with
     * discounted prices 90 and 45 show 150 struck through and 135 below, then refreshes the total.
     */
    private void calculateCost() {
        serviceCost = 0;
        for (Service item : servicesList) {
            serviceCost = serviceCost + item.getServicePrice();
        }

        textViewCost.setText(Data.currency + " " + serviceCost);

        discountedServiceCost = 0;
        for (Service item : servicesList) {
            discountedServiceCost = discountedServiceCost + item.getDiscountedPrice();
        }

        discountedServiceCost = Double.parseDouble(df.format(discountedServiceCost));

        textViewDiscountedCost.setText(Data.currency + " " + discountedServiceCost);

        //hide discounted cost if there is no discount
        if (discount == 0 && !textViewDiscount.getText().toString().trim().equals("Varied")) {
            if ((textViewCost.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0) {
                //strike through already present. Hence remove

                textViewCost.setPaintFlags(textViewCost.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
            textViewDiscountedCost.setVisibility(View.GONE);
        } else {
            // With a nonzero discount, or a "Varied" label where discount was forced to 0, the
            // list cost is struck through and the discounted cost shown.
            textViewCost.setPaintFlags(textViewCost.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textViewDiscountedCost.setVisibility(View.VISIBLE);
        }
        // Must follow the loop above because calculateTotal reads discountedServiceCost.
        calculateTotal();
    }

    /**
     * Sums product costs into the field used by calculateTotal; the edit text only displays it
     * with a currency prefix.
     */
    private void calculateProductCost() {
        serviceProductCost = 0;
        for (Service item : servicesList) {
            serviceProductCost = serviceProductCost + item.getServiceProductCost();
        }
        editTextProductCost.setText(Data.currency + " " + serviceProductCost);
    }

    /**
     * Compares every service's discount with the first one's. Equal values, e.g. 10 and 10, make
     * discount 10.0 and show the plus and minus buttons; any difference, e.g. 10 and 20, shows
     * "Varied", hides the buttons and sets discount to 0 so per-service discounted prices stay in
     * effect. An empty list leaves discount at 0.
     */
    private void checkForDiscount() {
        double tempDiscount = 0;
        boolean isVaried = false;
        if (servicesList.size() > 0) {
            tempDiscount = servicesList.get(0).getDiscount();
        }
        for (Service item : servicesList) {
            if (item.getDiscount() != tempDiscount) {
                isVaried = true;

                textViewDiscount.setText("Varied");
                plusDiscount.setVisibility(View.GONE);
                minusDiscount.setVisibility(View.GONE);
                discount = 0;
                break;
            }
        }
        if (!isVaried) {
            discount = tempDiscount;
            textViewDiscount.setText("" + tempDiscount);
            plusDiscount.setVisibility(View.VISIBLE);
            minusDiscount.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home || id == R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the repeat loop for the pressed button; the returned false leaves the long press
     * unconsumed, while any other view returns true.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.discount_plus:
                mAutoIncrement = true;
                repeatUpdateHandler.post(new RptUpdater(textViewDiscount));
                break;
            case R.id.discount_minus:
                mAutoDecrement = true;
                repeatUpdateHandler.post(new RptUpdater(textViewDiscount));
                break;
            default:
                return true;
        }
        return false;
    }

    /**
     * Only ends a running repeat on finger up or cancel; returning false lets the view go on
     * handling the touch, which it needs to detect the long press at all.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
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
    public void onClick(View view) {

        // The customer and service pickers return through onActivityResult with the matching
        // request code.
        switch (view.getId()) {
            case R.id.select_customer:
                Intent selectCustomerIntent = new Intent(this, SelectCustomerActivity.class);
                startActivityForResult(selectCustomerIntent, Appconstants.GET_CUSTOMER_REQUESTCODE);
                break;

            case R.id.select_service:
                Intent selectServiceIntent = new Intent(this, SelectServiceActivity.class);
                selectServiceIntent.putExtra("stylist_id", "" + Data.userID);
                // Passes the current selection so the service picker can start from it.
                selectServiceIntent.putExtra("service list", servicesList);
                startActivityForResult(selectServiceIntent, Appconstants.GET_SERVICE_REQUESTCODE);
                break;

            case R.id.discount_plus:
                increment(textViewDiscount);
                break;

            case R.id.discount_minus:
                decrement(textViewDiscount);
                break;

            case R.id.btn_make_payment:
                // The label set after a successful checkout routes the second tap to payment
                // confirmation instead of a new checkout.
                if (checkoutButton.getText().toString().trim().equals("Payment Confirmed")) {
                    paymentConfirmCall();
                } else {
                    validateInput();
                }

                break;

        }
    }

    /**
     * Rounds the duration to a 15-minute step, e.g. 40 gives 40 % 15 = 10 and 40 + 5 = 45, while
     * 45 stays 45. It then reads tax and checks, in order, that a customer is chosen, a phone is
     * shown with at least 10 characters and at least one service is selected; only then does it
     * start the checkout.
     */
    private void validateInput() {

        // round the duration up to the next 15-minute slot
        if (duration % 15 != 0) {
            duration = duration + (15 - duration % 15);
        }

        try {
            // Empty or unparseable tax counts as 0.
            tax = Double.parseDouble(editTextTax.getText().toString().trim());
        } catch (NumberFormatException e) {
            tax = 0;
        }
        // The label still holding its default text means no customer was returned from the picker.
        if (textViewCustomerName.getText().equals("Customer Name")) {
            CommonUtils.alertDialog(this, "Select a customer first to move forward.");
        } else if (textViewPhone.getText().toString().equals("")) {
            CommonUtils.alertDialog(this, "mobile number is a must");
        } else if (textViewPhone.getText().toString().length() < 10) {
            CommonUtils.alertDialog(this, "enter complete mobile number");
        } else if (servicesList.size() <= 0) {
            CommonUtils.alertDialog(this, "please select a service to continue");
        } else {
            checkoutDirectly();
        }

    }

    /**
     * Derives the end time from the start time and duration, checks connectivity, then posts the
     * amounts, local and UTC times and the services as form parameters. A status of 200 stores the
     * returned appointment id and relabels the button; any other status shows the server's
     * message, and unreadable JSON or a failed request shows a retry message.
     */
    private void checkoutDirectly() {

        // Duration in minutes to milliseconds, e.g. 45 gives 45 * 60 * 1000 = 2,700,000 ms after
        // the start.
        endTime = new Date(startTime.getTime() + ((duration * 60) * 1000));
        appointmentEndTime = sdf.format(endTime);


        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.alertDialog(this, "Please Check Your Internet Connection");
        } else {

            CommonUtils.loadingBox(this, "Fetching Data...", false);

            RequestParams params = new RequestParams();
            params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
            params.put("customer_id", customerId);
            params.put("cost", serviceCost);
            params.put("product_cost", serviceProductCost);
            params.put("discount", discount);
            params.put("tax", tax);
            params.put("total_amount", totalAmount);
            params.put("appointment_start_time", appointmentStartTime);
            params.put("appointment_end_time", appointmentEndTime);
            // Same pattern with the UTC zone, so both pairs of strings describe the same instants.
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            params.put("utc_appointment_start_time", utcFormat.format(startTime));
            params.put("utc_appointment_end_time", utcFormat.format(endTime));

            // Builds a comma-joined id list and cuts the trailing comma, e.g. ids 3 and 7 give
            // "3,7," then "3,7"; validateInput only calls this after checking that the list is not
            // empty.
            businessServiceId = "";
            for (Service item : servicesList) {
                businessServiceId = businessServiceId + item.getServiceID() + ",";
            }
            businessServiceId = businessServiceId.substring(0, businessServiceId.lastIndexOf(","));

            // Built from the same list in the same order, so each discount lines up by position
            // with its service id.
            serviceDiscounts = "";
            for (Service item : servicesList) {
                serviceDiscounts = serviceDiscounts + item.getDiscount() + ",";
            }
            serviceDiscounts = serviceDiscounts.substring(0, serviceDiscounts.lastIndexOf(","));

            params.put("business_service_id", businessServiceId);
            params.put("service_discounts", serviceDiscounts);

            AsyncHttpClient client = new AsyncHttpClient();
            // Ten-second connect timeout.
            client.setConnectTimeout(10 * 1000);
            client.post("https://api.salonapp.example:3030/checkout_directly_appointment", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                    CommonUtils.loadingBoxStop(CheckoutDirectlyActivity.this);
                    String strResponse = new String(responseBytes);
                    try {
                        JSONObject jsonObject = new JSONObject(strResponse);
                        // The server reports success in the JSON "status" field, separate from the
                        // HTTP status code.
                        if (jsonObject.getInt("status") == 200) {
                            appointmentId = jsonObject.getJSONObject("data").getInt("appointment_id");
                            // The id is kept both in the field used by paymentConfirmCall and in
                            // shared preferences.
                            CommonUtils.saveSharedPreferencesInt(CheckoutDirectlyActivity.this, "appointment_id", appointmentId);
                            checkoutButton.setText("Payment Confirmed");

                        } else {
                            CommonUtils.alertDialog(CheckoutDirectlyActivity.this, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.alertDialog(CheckoutDirectlyActivity.this, "Please try Again Later..");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                    CommonUtils.loadingBoxStop(CheckoutDirectlyActivity.this);
                    CommonUtils.alertDialog(CheckoutDirectlyActivity.this, "Please try Again Later..");
                }
            });
        }

    }

    /**
     * Each run makes one step, then posts a fresh updater 100 ms later while its flag is still
     * set, giving about ten steps a second; once onTouch clears the flag the chain ends.
     */
    class RptUpdater implements Runnable {
        TextView textView;

        RptUpdater(TextView textView) {
            this.textView = textView;
        }

        public void run() {
            if (mAutoIncrement) {
                increment(textView);
                repeatUpdateHandler.postDelayed(new RptUpdater(textView), 100);
            } else if (mAutoDecrement) {
                decrement(textView);
                repeatUpdateHandler.postDelayed(new RptUpdater(textView), 100);
            }
        }
    }

    /**
     * Reads the current discount from the label and adds MIN_DISCOUNT_CHANGE only if the result
     * stays at or below MAX_DISCOUNT; otherwise the value is unchanged. Non-numeric label text
     * sets discount to 0 without changing the label. Either way it switches to flat-discount
     * pricing and recalculates.
     */
    public void increment(TextView textView) {

            try {
                discount = Double.parseDouble(textView.getText().toString().trim());
                if (discount + Appconstants.MIN_DISCOUNT_CHANGE <= Appconstants.MAX_DISCOUNT) {
                    discount = discount + Appconstants.MIN_DISCOUNT_CHANGE;
                    textView.setText("" + discount);
                }
            } catch (NumberFormatException e) {
                discount = 0;
            }
            externalDiscount = true;
            updateCost();
    }

    /**
     * Mirror of increment: steps down only if the result stays at or above MIN_DISCOUNT, and
     * non-numeric label text sets discount to 0.
     */
    public void decrement(TextView textView) {

            try {
                discount = Double.parseDouble(textView.getText().toString().trim());
                if (discount - Appconstants.MIN_DISCOUNT_CHANGE >= Appconstants.MIN_DISCOUNT) {
                    discount = discount - Appconstants.MIN_DISCOUNT_CHANGE;
                    textView.setText("" + discount);
                }
            } catch (NumberFormatException e) {
                discount = 0;
            }
            externalDiscount = true;
            updateCost();
    }

    /**
     * Applies one discount percentage to the summed list cost, replacing per-service discounted
     * prices, e.g. cost 200 with discount 15 gives 200 - 30 = 170, then refreshes the total.
     */
    private void updateCost() {

        discountedServiceCost = serviceCost - (serviceCost * discount / 100);
        discountedServiceCost = Double.parseDouble(df.format(discountedServiceCost));

        textViewDiscountedCost.setText(Data.currency + " " + discountedServiceCost);

        //hide discounted cost if there is no discount
        if (discount == 0) {
            if ((textViewCost.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0) {
                //strike through already present. Hence remove
                textViewCost.setPaintFlags(textViewCost.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
            textViewDiscountedCost.setVisibility(View.GONE);
        } else {
            textViewCost.setPaintFlags(textViewCost.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textViewDiscountedCost.setVisibility(View.VISIBLE);
        }
        calculateTotal();

    }

    /**
     * Handles three results: a chosen customer, a chosen service list, and a scan result that
     * starts the checkout or reports cancellation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Appconstants.GET_CUSTOMER_REQUESTCODE) {
            if (resultCode == Activity.RESULT_OK) {
                Customer customer = (Customer) data.getSerializableExtra("Customer");
                customerId = customer.getId();
                textViewCustomerName.setText(customer.getCustomerName());
                textViewCustomerNameSelection.setText("Change");
                textViewCustomerNameSelection.setTextColor(getResources().getColor(R.color.color_primary));
                // Phone is shown as prefix, hyphen and number; validateInput checks this combined
                // text.
                textViewPhone.setText(customer.getCustomerPhonePrefix() + "-" + customer.getCustomerPhone());
            }
        } else if (requestCode == Appconstants.GET_SERVICE_REQUESTCODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Clearing and refilling keeps the same list object the adapter was built with, so
                // the adapter sees the new items.
                servicesList.clear();
                servicesList.addAll((ArrayList<Service>) data.getSerializableExtra("service list"));
                selectedServicesAdapter.notifyDataSetChanged();
                textViewServiceNameSelection.setText("Add Service");
                textViewServiceNameSelection.setTextColor(getResources().getColor(R.color.color_primary));

                CommonUtils.setListViewHeightBasedOnChildren(this, listViewServices, R.dimen.services_list_height);

                // A new selection returns to per-service pricing until the user steps the discount
                // again.
                externalDiscount = false;
                calculateProductCost();
                // Must run before calculateCost, which reads discount and the discount label to
                // choose the strike-through.
                checkForDiscount();
                calculateDuration();
                calculateCost();

            }
        } else if (requestCode == Appconstants.SCAN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                checkoutDirectly();
            } else {
                CommonUtils.alertDialog(this, "Payment cancelled by user.");
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        String input = editable.toString().trim();
        try {
            tax = Double.parseDouble(input);
            if (tax == 0) {
                editTextTax.setText("");
            }
            if (tax > 100) {
                editTextTax.setText(input.substring(0, input.length() - 1));
                editTextTax.setSelection(input.length() - 1);
            }
        } catch (NumberFormatException e) {
            // Empty or non-numeric text counts as no tax.
            tax = 0;
        }
        if (externalDiscount) {
            updateCost();
        } else {
            calculateCost();
        }
    }

    @Override
    public void updateServiceList() {
        calculateProductCost();
        checkForDiscount();
        calculateDuration();
        calculateCost();
        if (servicesList.size() == 0) {
            textViewServiceNameSelection.setText("Select Services");
            textViewServiceNameSelection.setTextColor(getResources().getColor(R.color.edit_text_color));
        }
    }

    /**
     * Posts the stored appointment id; status 200 returns RESULT_OK to the caller and closes the
     * screen, other statuses show the server's message.
     */
    private void paymentConfirmCall() {

        RequestParams params = new RequestParams();
        params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
        params.put("appointment_id", appointmentId);

        AsyncHttpClient client = new AsyncHttpClient();
        // The loading box opens before the connectivity check, so the offline branch must close it
        // too.
        CommonUtils.loadingBox(this, "Confirm payment", false);
        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.loadingBoxStop(this);
            CommonUtils.alertDialog(this, "Please Check Your Internet Connection");
        } else {
            client.setConnectTimeout(10 * 1000);
            client.post("https://api.salonapp.example:3030/confirm_appointment_payment", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                    String response = new String(responseBytes);
                    CommonUtils.loadingBoxStop(CheckoutDirectlyActivity.this);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");

                        switch (status) {
                            case 200:
                                Intent intent = new Intent();
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                                break;
                            default:
                                CommonUtils.alertDialog(CheckoutDirectlyActivity.this, message);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.alertDialog(CheckoutDirectlyActivity.this, "Please try Again Later..");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                    CommonUtils.loadingBoxStop(CheckoutDirectlyActivity.this);
                    CommonUtils.alertDialog(CheckoutDirectlyActivity.this, "Please try Again Later..");
                }
            });
        }

    }
}
