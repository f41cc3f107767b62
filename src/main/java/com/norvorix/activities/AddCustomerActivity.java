/*
 * Collects a new customer's name, phone, gender, optional email and optional birthday and
 * anniversary, then posts them to a backend and returns the created customer to the caller. Year,
 * month and day spinners are chained: picking a year fills the month list, and picking a month
 * fills the day list with that month's length. validateDetails copies the inputs into fields and
 * checks them in order, and only then calls addCustomerCall, which reads those same fields. If the
 * server reports an existing match, the user can confirm, and addToDbCall posts that customer's id
 * instead. Either success path ends in successfullyAdded, which sets the activity result and
 * finishes.
 */
package com.norvorix.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvorix.R;
import com.norvorix.constants.Appconstants;
import com.norvorix.entities.Customer;
import com.norvorix.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Listens to its own gender buttons and the add button through onClick, and to the year and month
 * spinners through onItemSelected.
 */
public class AddCustomerActivity extends MainActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
    /**
     * Swapped between selected and unselected images in onClick so that only one shows as chosen.
     */
    private ImageButton imageButtonMale, imageButtonFemale;
    private EditText editTextFirstName, editTextLastName, editTextPhone, editTextEmail;

    /**
     * Starts with only the "MM" placeholder; onItemSelected fills it once a birthday year is
     * chosen.
     */
    private Spinner spinnerMonthBirthday;
    private Spinner spinnerMonthAnniversary;
    /**
     * Starts with only the "DD" placeholder; filled when a birthday month is chosen.
     */
    private Spinner spinnerDateBirthday;
    private Spinner spinnerDateAnniversary;
    private Spinner spinnerYearBirthday;
    private Spinner spinnerYearAnniversary;
    /**
     * Phone prefix choices come from the R.array.phone resource; the selected item is sent as the
     * prefix.
     */
    private Spinner phoneSpinner;

    private ArrayAdapter<String> monthBirthdayAdapter;
    private ArrayAdapter<String> monthAniAdapter;
    private ArrayAdapter<String> dateBirthdayAdapter;
    private ArrayAdapter<String> dateAniAdapter;

    /**
     * Single-placeholder lists ("DD" and "MM") that back the month and day spinners until real
     * values are picked.
     */
    private ArrayList<String> dateDefault, monthDefault;

    /**
     * Stays empty until a gender button is tapped; validateDetails blocks submission while it is
     * empty.
     */
    private String gender = "";
    /**
     * Filled by validateDetails and read later by addCustomerCall, including on its "Try Again"
     * retries, so validation must run first.
     */
    private String stringPhone, stringEmail, stringFirstName, stringLastName;
    /**
     * Spinner text joined as "year-month-day"; with nothing chosen this is "YYYY-MM-DD", which is
     * only sent when at least one part is set.
     */
    private String stringBirthDate, stringBirthMonth, stringBirthYear, stringAniDate, stringAniMonth, stringAniYear,
            stringAni, stringBirth;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_customer);

        // Highlights the customer entry in the shared menu and sets the action bar title and font.
        CommonUtils.sendMenuArgument(this, R.id.customer_menu);
        CommonUtils.customizeActionBar(this, "Add Customer", "RalewayRegular.ttf");

        initComponents();
    }

    private void initComponents()
    {
        initSpinners();
        editTextFirstName = (EditText) findViewById(R.id.edit_first_name);
        editTextLastName = (EditText) findViewById(R.id.edit_last_name);
        editTextPhone = (EditText) findViewById(R.id.edit_phone);
        editTextEmail = (EditText) findViewById(R.id.edit_email);
        imageButtonMale = (ImageButton) findViewById(R.id.male);
        imageButtonFemale = (ImageButton) findViewById(R.id.female);

        imageButtonMale.setOnClickListener(this);
        imageButtonFemale.setOnClickListener(this);
    }

    /**
     * Year lists run newest first after the placeholder, so position 0 always means "not chosen"
     * on every date spinner.
     */
    private void initSpinners() 
    {
        ArrayList<String> dataYear = new ArrayList<>();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        dataYear.add("YYYY");
        // The bound is exclusive: the year MIN_YEAR_FOR_DROPDOWN itself is not listed; the current
        // year is.
        for (int i = thisYear; i > Appconstants.MIN_YEAR_FOR_DROPDOWN; i--)
            dataYear.add(Integer.toString(i));

        // One adapter instance backs both year spinners, since their choices are the same.
        ArrayAdapter<String> yearAdapter = setSpinnerAdapter(dataYear);

        spinnerYearBirthday = (Spinner) findViewById(R.id.year_spinner_birthday);
        spinnerYearBirthday.setAdapter(yearAdapter);
        spinnerYearAnniversary = (Spinner) findViewById(R.id.year_spinner_anniversary);
        spinnerYearAnniversary.setAdapter(yearAdapter);

        // Only the year and month spinners get listeners; the day spinners need no follow-up when
        // changed.
        spinnerYearBirthday.setOnItemSelectedListener(this);
        spinnerYearAnniversary.setOnItemSelectedListener(this);

        monthDefault = new ArrayList<>();
        monthDefault.add("MM");
        monthAniAdapter = setSpinnerAdapter(monthDefault);
        monthBirthdayAdapter = setSpinnerAdapter(monthDefault);

        spinnerMonthBirthday = (Spinner) findViewById(R.id.month_spinner_birthday);
        spinnerMonthBirthday.setAdapter(monthBirthdayAdapter);

        spinnerMonthAnniversary = (Spinner) findViewById(R.id.month_spinner_anniversary);
        spinnerMonthAnniversary.setAdapter(monthAniAdapter);
        spinnerMonthBirthday.setOnItemSelectedListener(this);
        spinnerMonthAnniversary.setOnItemSelectedListener(this);

        dateDefault = new ArrayList<>();
        dateDefault.add("DD");
        dateBirthdayAdapter = setSpinnerAdapter(dateDefault);
        dateAniAdapter = setSpinnerAdapter(dateDefault);

        spinnerDateBirthday = (Spinner) findViewById(R.id.date_spinner_birthday);
        spinnerDateBirthday.setAdapter(dateBirthdayAdapter);

        spinnerDateAnniversary = (Spinner) findViewById(R.id.date_spinner_anniversary);
        spinnerDateAnniversary.setAdapter(dateAniAdapter);

        phoneSpinner = (Spinner) findViewById(R.id.phone_spinner);
        ArrayAdapter<CharSequence> phoneSpinnerAdapter = ArrayAdapter.createFromResource(this,R.array.phone,
                R.layout.spinner_item);
        phoneSpinner.setAdapter(phoneSpinnerAdapter);
    }

    /**
     * Runs the checks in a fixed order and shows only the first failure; addCustomerCall is
     * reached only when every check passes.
     */
    private void validateDetails()
    {
        stringFirstName = editTextFirstName.getText().toString().trim();
        stringLastName = editTextLastName.getText().toString().trim();
        stringPhone = editTextPhone.getText().toString().trim();
        stringEmail = editTextEmail.getText().toString().trim();
        stringBirthDate = (String) spinnerDateBirthday.getSelectedItem();
        stringBirthMonth = (String) spinnerMonthBirthday.getSelectedItem();
        stringBirthYear = (String) spinnerYearBirthday.getSelectedItem();
        stringAniDate = (String) spinnerDateAnniversary.getSelectedItem();
        stringAniMonth = (String) spinnerMonthAnniversary.getSelectedItem();
        stringAniYear = (String) spinnerYearAnniversary.getSelectedItem();

        // The fields are zero-padded in the lists, so a full choice gives text such as
        // "yyyy-MM-dd" that the format below parses.
        stringBirth = stringBirthYear+"-"+stringBirthMonth+"-"+stringBirthDate;
        stringAni = stringAniYear+"-"+stringAniMonth+"-"+stringAniDate;

        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        // Defaults to now, so a placeholder date that fails to parse stays at the current instant
        // and can never fail the later future-date checks.
        Date dateBirth = Calendar.getInstance().getTime();
        Date dateAni = Calendar.getInstance().getTime();
        try
        {
            dateBirth = sdf.parse(stringBirth);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        try
        {
            dateAni = sdf.parse(stringAni);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        // Empty-field branches clear the box as well, which removes text that was only whitespace
        // before trimming.
        if (stringFirstName.isEmpty())
        {
            editTextFirstName.setText("");
            CommonUtils.alertDialog(this, "Please Enter First name");
        }
        else if (stringLastName.isEmpty())
        {
            editTextLastName.setText("");
            CommonUtils.alertDialog(this, "Please Enter Last name");
        }
        else if (stringPhone.isEmpty())
        {
            editTextPhone.setText("");
            CommonUtils.alertDialog(this, "Please Enter Phone number");
        }
        else if (stringPhone.length() < 9)
            CommonUtils.alertDialog(this, "Please Enter 9 digits phone number");
        else if (gender.isEmpty())
            CommonUtils.alertDialog(this, "Please Choose Gender");
        else if ((!stringEmail.isEmpty()) && (!CommonUtils.validateEmail(stringEmail)))
        {
            editTextEmail.setText("");
            CommonUtils.alertDialog(this, "Please Enter correct email");
        }
        else if (!((spinnerDateAnniversary.getSelectedItemPosition() == 0 &&
                spinnerMonthAnniversary.getSelectedItemPosition() == 0 &&
                spinnerYearAnniversary.getSelectedItemPosition() == 0) ||
                (spinnerDateAnniversary.getSelectedItemPosition() != 0 &&
                        spinnerMonthAnniversary.getSelectedItemPosition() != 0 &&
                        spinnerYearAnniversary.getSelectedItemPosition() != 0)))
        {
            CommonUtils.alertDialog(this, "Please Choose Correct Anniversary Date");
        }
        else if (!((spinnerDateBirthday.getSelectedItemPosition() == 0 &&
                spinnerMonthBirthday.getSelectedItemPosition() == 0 &&
                spinnerYearBirthday.getSelectedItemPosition() == 0) ||
                (spinnerDateBirthday.getSelectedItemPosition() != 0 &&
                        spinnerMonthBirthday.getSelectedItemPosition() != 0 &&
                        spinnerYearBirthday.getSelectedItemPosition() != 0)))
        {
            CommonUtils.alertDialog(this, "Please Choose Correct Birth Date");
        }
        else if (dateBirth.getTime() > Calendar.getInstance().getTime().getTime())
        {
            CommonUtils.alertDialog(this, "Birth Date can not be Future Date");
        }
        else if (dateAni.getTime() > Calendar.getInstance().getTime().getTime())
        {
            CommonUtils.alertDialog(this, "Anniversary Date can not be Future Date");
        }
        else
            addCustomerCall();
    }

    @Override
    public void onClick(View view)
    {
        // The add button shares this listener with the gender buttons and starts validation.
        switch (view.getId())
        {
            case R.id.male:
                gender = "M";
                imageButtonMale.setImageResource(R.drawable.male_selected);
                imageButtonFemale.setImageResource(R.drawable.female_unselected);
                break;
            case R.id.female:
                gender = "F";
                imageButtonMale.setImageResource(R.drawable.male_unselected);
                imageButtonFemale.setImageResource(R.drawable.female_selected);
                break;
            case R.id.btn_add_customer:
                validateDetails();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean handled;

        // Treats both the platform and the app's own home id as back navigation; other items go to
        // the parent activity.
        if (id == android.R.id.home || id == R.id.home){
            onBackPressed();
            handled = true;
        }
        else
            handled = super.onOptionsItemSelected(item);

        return handled;
    }

    /**
     * Builds a spinner adapter that greys out the placeholder texts "MM", "DD" and "YYYY" so they
     * read as hints rather than values.
     */
    private ArrayAdapter setSpinnerAdapter(ArrayList<String> item)
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, item)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View v = super.getView(position, convertView, parent);
                // Matches by displayed text, so any item equal to a placeholder string gets the
                // hint color regardless of position.
                if (((TextView) v).getText().toString().equals("MM") || ((TextView) v).getText().toString().equals("DD")
                        || ((TextView) v).getText().toString().equals("YYYY"))
                {
                    ((TextView) v).setTextColor(getResources().getColorStateList(R.color.edit_text_color));
                }
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View v = super.getDropDownView(position, convertView, parent);
                // In the open drop-down, placeholders get the hint color and every other item gets
                // the primary color.
                if (((TextView) v).getText().toString().equals("MM") || ((TextView) v).getText().toString().equals("DD")
                        || ((TextView) v).getText().toString().equals("YYYY"))
                {
                    ((TextView) v).setTextColor(getResources().getColorStateList(R.color.edit_text_color));
                }
                else
                    ((TextView) v).setTextColor(getResources().getColorStateList(R.color.color_primary));

                return v;
            }
        };

        return adapter;
    }

    /**
     * Builds the request from the fields set by validateDetails, so it must not be called before
     * validation has filled them.
     */
    public void addCustomerCall()
    {
        RequestParams params = new RequestParams();
        params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
        params.put("customer_first_name", stringFirstName);
        params.put("customer_last_name", stringLastName);
        params.put("customer_phone_number_prefix", phoneSpinner.getSelectedItem());
        params.put("customer_phone_number", stringPhone);
        params.put("customer_gender", gender);
        // Email is sent only when entered, leaving it absent rather than empty on the server side.
        if (!stringEmail.equals(""))
            params.put("customer_email", stringEmail);

        // After validation, any non-zero part implies all three are set, so this sends stringBirth
        // only for a complete date.
        if ((spinnerDateBirthday.getSelectedItemPosition() != 0) ||
                spinnerMonthBirthday.getSelectedItemPosition() != 0 ||
                spinnerYearBirthday.getSelectedItemPosition() != 0)
            params.put("customer_birth_date", stringBirth);
        if ((spinnerDateAnniversary.getSelectedItemPosition() != 0) ||
                spinnerMonthAnniversary.getSelectedItemPosition() != 0 ||
                spinnerYearAnniversary.getSelectedItemPosition() != 0)
            params.put("customer_anniversary_date", stringAni);

        AsyncHttpClient client = new AsyncHttpClient();
        // The loading box is shown before the connectivity check and is stopped in every branch:
        // offline, success and failure.
        CommonUtils.loadingBox(this, "Adding Customer...", false);

        if (!CommonUtils.internetCheck(this))
        {
            CommonUtils.loadingBoxStop(this);
            // "Try Again" re-runs this method with the same fields; "Exit" closes the activity
            // without a result.
            CommonUtils.alertDialogWithButtons(this, "Connection Failed", "Please Check Your Internet Connection", "Try Again", "Exit",
                    "", new CommonUtils.AlertCallBackWithNeutralInterface()
                    {
                        @Override
                        public void positiveClick()
                        {
                            addCustomerCall();
                        }

                        @Override
                        public void neutralClick()
                        {

                        }

                        @Override
                        public void negativeClick()
                        {
                            finish();
                        }
                    } );
        }

        else
        {
            // The connect timeout is in milliseconds, so 10000 means ten seconds.
            client.setConnectTimeout(10000);
            client.post("https://backend.example:3030/add_customer", params, new AsyncHttpResponseHandler()
            {
                @Override
                public void onSuccess(int j, Header[] headers, byte[] bytes)
                {
                    // Reads the body with the platform default charset and expects a JSON object
                    // with "status" and "message".
                    String response = new String(bytes);
                    CommonUtils.loadingBoxStop(AddCustomerActivity.this);
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        // Status 200 leads to successfullyAdded, 111 to the existing-customer
                        // prompt, and any other value shows the server's message.
                        switch (status)
                        {
                            default:
                                CommonUtils.alertDialog(AddCustomerActivity.this, message);
                                break;
                            case 200:
                                successfullyAdded(jsonObject);
                                break;

                            case 111:
                                alreadyExistingCustomer(jsonObject);
                                break;
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.alertDialog(AddCustomerActivity.this, "Please try Again Later..");
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable)
                {
                    CommonUtils.loadingBoxStop(AddCustomerActivity.this);
                    CommonUtils.alertDialog(AddCustomerActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    /**
     * Passes the new Customer back as the "Customer" extra with RESULT_OK; putExtra needs Customer
     * to be Serializable or Parcelable.
     */
    private void successfullyAdded(JSONObject jsonObject) throws JSONException
    {
        JSONObject object = jsonObject.getJSONObject("data");
        Customer customer = new Customer(object.getInt("customer_id"), object.getString("customer_name"),
                object.getString("customer_phone_number_prefix"), object.getString("customer_phone_number"));
        Intent intent = new Intent();
        intent.putExtra("Customer", customer);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Takes only the first entry of data.customer_info and asks whether to add that existing
     * customer instead.
     */
    private void alreadyExistingCustomer(JSONObject jsonObject)
    {
        try
        {
            JSONObject customerObject = jsonObject.getJSONObject("data")
                    .getJSONArray("customer_info").getJSONObject(0);

            final int id = customerObject.getInt("customer_id");
            String name = customerObject.getString("customer_full_name");
            String phone = customerObject.getString("customer_phone_number");
            String phonePrefix = customerObject.getString("customer_phone_number_prefix");

            // Not cancelable, so the user must pick Add or Cancel; Cancel leaves the form open for
            // edits.
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("did you mean?")
                    .setCancelable(false)
                    .setMessage(name+"\n"+phonePrefix+"-"+phone+"\nDo you wish to add to your database?")
                    .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            addToDbCall(id);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }).create();
            alertDialog.show();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            CommonUtils.alertDialog(this, "Please try Again Later..");
        }
    }

    /**
     * Same offline handling and loading box as addCustomerCall, but sends only the token and the
     * existing customer's id.
     */
    private void addToDbCall(final int customerId)
    {
        RequestParams params = new RequestParams();
        params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
        params.put("customer_id", customerId);

        AsyncHttpClient client = new AsyncHttpClient();
        CommonUtils.loadingBox(this, "Adding Customer...", false);

        if (!CommonUtils.internetCheck(this))
        {
            CommonUtils.loadingBoxStop(this);
            CommonUtils.alertDialogWithButtons(this, "Connection Failed", "Please Check Your Internet Connection", "Try Again", "Exit",
                    "", new CommonUtils.AlertCallBackWithNeutralInterface()
                    {
                        @Override
                        public void positiveClick() {
                            addToDbCall(customerId);
                        }

                        @Override
                        public void neutralClick() {

                        }

                        @Override
                        public void negativeClick() {
                            finish();
                        }
                    } );
        }

        else
        {
            client.setConnectTimeout(10000);
            client.post("https://backend.example:3030/add_customer_with_id", params, new AsyncHttpResponseHandler()
            {
                @Override
                public void onSuccess(int j, Header[] headers, byte[] bytes)
                {
                    String response = new String(bytes);
                    CommonUtils.loadingBoxStop(AddCustomerActivity.this);
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        // Only status 200 is handled specially here; any other status, including
                        // 111, just shows the server's message.
                        switch (status)
                        {
                            default:
                                CommonUtils.alertDialog(AddCustomerActivity.this, message);
                                break;
                            case 200:
                                successfullyAdded(jsonObject);
                                break;

                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        CommonUtils.alertDialog(AddCustomerActivity.this, "Please try Again Later..");
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable)
                {
                    CommonUtils.loadingBoxStop(AddCustomerActivity.this);
                    // Unlike addCustomerCall, the alert shows the throwable's own message.
                    CommonUtils.alertDialog(AddCustomerActivity.this, throwable.getMessage());
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context so the Calligraphy library can apply custom fonts to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Position 0 is the placeholder in every spinner handled here, so choosing it changes nothing.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        ArrayList<String> dateBirthday, date;
        ArrayList<String> monthBirthday, month;
        int numberOfDaysInMonth;

        if (position != 0)
        {
            switch (parent.getId())
            {
                case R.id.year_spinner_birthday:

                    // Month items sit at positions 1 to 12 after "MM", so a month spinner's
                    // position equals the month number.
                    monthBirthday = new ArrayList<>();
                    monthBirthday.add("MM");
                    for (int j = 1; j <= 12; j++)
                    {
                        if (j < 10)
                            monthBirthday.add("0" + Integer.toString(j));
                        else
                            monthBirthday.add(Integer.toString(j));
                    }
                    monthBirthdayAdapter = setSpinnerAdapter(monthBirthday);
                    dateBirthdayAdapter = setSpinnerAdapter(dateDefault);

                    spinnerMonthBirthday.setAdapter(monthBirthdayAdapter);
                    break;

                case R.id.year_spinner_anniversary:

                    month = new ArrayList<>();
                    month.add("MM");
                    for (int j = 1; j <= 12; j++)
                    {
                        if (j < 10)
                            month.add("0" + Integer.toString(j));
                        else
                            month.add(Integer.toString(j));
                    }
                    monthAniAdapter = setSpinnerAdapter(month);
                    dateAniAdapter = setSpinnerAdapter(monthDefault);

                    spinnerMonthAnniversary.setAdapter(monthAniAdapter);
                    break;

                case R.id.month_spinner_birthday:

                    dateBirthday  = new ArrayList<>();
                    dateBirthday.add("DD");
                    // Needs a numeric year, which holds because the month list is only filled
                    // after a non-placeholder year is picked.
                    numberOfDaysInMonth = getNumberOfDaysInMonth(Integer
                            .parseInt((String) spinnerYearBirthday.getSelectedItem()), position);

                    for (int j = 1; j <= numberOfDaysInMonth; j++)
                    {
                        if (j < 10)
                            dateBirthday.add("0" + Integer.toString(j));
                        else
                            dateBirthday.add(Integer.toString(j));
                    }
                    dateBirthdayAdapter = setSpinnerAdapter(dateBirthday);
                    spinnerDateBirthday.setAdapter(dateBirthdayAdapter);
                    break;

                case R.id.month_spinner_anniversary:

                    date = new ArrayList<>();
                    date.add("DD");
                    numberOfDaysInMonth = getNumberOfDaysInMonth(Integer
                            .parseInt((String) spinnerYearAnniversary.getSelectedItem())
                            , position);
                    for (int j = 1; j <= numberOfDaysInMonth; j++)
                    {
                        if (j < 10)
                            date.add("0" + Integer.toString(j));
                        else
                            date.add(Integer.toString(j));
                    }
                    dateAniAdapter = setSpinnerAdapter(date);
                    spinnerDateAnniversary.setAdapter(dateAniAdapter);

                    break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        // nothing to do at this level!
    }

    /**
     * Takes a one-based month and converts it to Calendar's zero-based field; for example month 4
     * becomes Calendar month 3 (April) and returns 30, while month 2 returns 28 or 29 depending on
     * the year.
     */
    private int getNumberOfDaysInMonth(int year, int month) {
        Calendar calendar = new GregorianCalendar(year, month - 1, 1);

        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
