/*
 * Builds a form that creates a new service or edits an existing one. On create it fetches business
 * categories from the backend, and only when that call succeeds does it bind the views, fill the
 * category spinner and, in edit mode, prefill the fields from the Service in the intent. Duration
 * changes in fixed steps through plus and minus buttons; a long press starts a Handler loop that
 * repeats the step until the matching touch-up or cancel clears a shared flag. Saving validates
 * the inputs, maps the chosen spinner name back to a category id and posts to the add or edit
 * endpoint, returning to the manager's service list on success.
 */
package com.norvorix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvorix.R;
import com.norvorix.constants.Appconstants;
import com.norvorix.entities.Category;
import com.norvorix.entities.Service;
import com.norvorix.utils.CommonUtils;
import com.norvorix.utils.Data;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as its own click, long-click and touch listener, so one method per event type handles
 * several views by switching on the view id.
 */
public class AddServiceActivity extends MainActivity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    private EditText editTextServiceName;
    private EditText editTextServiceDescription;
    private EditText editTextServiceCost;
    private EditText editTextProductCost;
    private TextView textViewCurrency;
    private TextView textViewCurrencyProduct;

    private TextView textViewCategory;
    private TextView textViewDuration;
    private TextView textViewDescriptionLength;
    private RelativeLayout relativeLayoutCost;
    private RelativeLayout relativeLayoutProductCost;

    private ImageView plusDuration;
    private ImageView minusDuration;

    private String stringServiceName;
    /**
     * Replaced in validateDetails by whatever the duration text view shows, so the value sent to
     * the server never comes from this initial 15.
     */
    private int duration = 15;
    private Double doubleServiceCost;
    private Double doubleServiceProductCost;
    private String stringServiceDescription;

    private Spinner spinnerCategoryChooser;
    private TextView textViewCategorySelection;

    /**
     * Created when the activity is constructed, so the runnables posted to it run on the main
     * thread, where touching views is allowed.
     */
    private Handler repeatUpdateHandler = new Handler();
    /**
     * Set by onLongClick and cleared by onTouch on release or cancel; RptUpdater reads these flags
     * to decide whether to keep repeating.
     */
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;

    /**
     * Filled in server order by getCategoriesListCall; list index i corresponds to spinner
     * position i + 1 because of the placeholder entry.
     */
    private ArrayList<Category> categoriesList = new ArrayList<>();

    /**
     * True when the intent carries a "key" extra; it selects the edit endpoint and prefilling from
     * service.
     */
    private boolean editService = false;
    private Service service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_service);
        CommonUtils.sendMenuArgument(this, R.id.more_menu);

        // The "key" extra is used only as the action bar title; its presence is what switches the
        // screen into edit mode.
        if (getIntent().hasExtra("key")) {
            CommonUtils.customizeActionBar(this, getIntent().getExtras().getString("key"), "RalewayRegular.ttf");
            service = (Service) getIntent().getExtras().get("Service");
            editService = true;
        } else {
            CommonUtils.customizeActionBar(this, "Add Service", "RalewayRegular.ttf");
        }

        // Views are bound only after the categories arrive, so every view field stays null until
        // initComponents runs.
        getCategoriesListCall();
    }

    /**
     * Posts the stored access token to the category endpoint behind a loading box; on status 200
     * each "data" entry becomes a Category, and the form is then built.
     */
    private void getCategoriesListCall() {
        RequestParams params = new RequestParams();
        params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
        AsyncHttpClient client = new AsyncHttpClient();

        // The loading box is shown before the connectivity check, so the offline branch must
        // dismiss it before showing its dialog.
        CommonUtils.loadingBox(this, "Fetching Data...", false);

        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.loadingBoxStop(this);
            // "Try Again" re-runs this whole method, including the connectivity check; "Exit"
            // closes the screen; the neutral button has no label and does nothing.
            CommonUtils.alertDialogWithButtons(AddServiceActivity.this, "Connection Failed", "Please Check Your Internet Connection", "Try Again", "Exit", "", new CommonUtils.AlertCallBackWithNeutralInterface() {
                @Override
                public void positiveClick() {
                    getCategoriesListCall();
                }

                @Override
                public void neutralClick() {
                }

                @Override
                public void negativeClick() {
                    finish();
                }
            });
            return;
        }

        client.setConnectTimeout(10000);
        client.post("https://api.backend.example:3030/select_business_category", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset.
                String response = new String(responseBody);
                // Dismissed before parsing, so it is gone in every branch, including the JSON
                // error path.
                CommonUtils.loadingBoxStop(AddServiceActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    // The "status" field in the body decides the outcome, not the HTTP code; any
                    // value other than 200 shows the server's message and leaves the form unbuilt.
                    switch (status) {
                        case 200:
                            JSONArray categoriesArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < categoriesArray.length(); i++) {
                                JSONObject categories = categoriesArray.getJSONObject(i);
                                Category category = new Category(categories.getInt("business_category_id"), categories.getString("category_name"));
                                categoriesList.add(category);
                            }
                            // Runs once after the whole array is read, so the spinner is built
                            // from the complete list.
                            initComponents();
                            break;
                        default:
                            CommonUtils.alertDialog(AddServiceActivity.this, message);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.alertDialog(AddServiceActivity.this, "Please try Again Later..");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                CommonUtils.loadingBoxStop(AddServiceActivity.this);
                CommonUtils.alertDialogWithButtons(AddServiceActivity.this, "Connection Failed", "Please try Again Later..", "Try Again", "Exit", "", new CommonUtils.AlertCallBackWithNeutralInterface() {
                    @Override
                    public void positiveClick() {
                        getCategoriesListCall();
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

    /**
     * Runs only in edit mode and only after the spinner adapter is set, since it selects a spinner
     * position.
     */
    private void initValues() {
        editTextServiceName.setText(service.getServiceName());
        textViewDuration.setText("" + service.getServiceTime());
        editTextServiceCost.setText("" + service.getServicePrice());
        editTextProductCost.setText("" + service.getServiceProductCost());
        editTextServiceDescription.setText(service.getDescription());

        // The category to preselect comes from a separate "Category" intent extra and is matched
        // by id, not by name.
        Category category = (Category) getIntent().getSerializableExtra("Category");
        int i;

        // Leaves i at the list index of the first category with a matching id; for example, a
        // match at index 2 selects spinner position 3.
        for (i = 0; i < categoriesList.size(); i++) {
            if (categoriesList.get(i).getId() == category.getId())
                break;
        }

        // Spinner position 0 is the "Choose Category" placeholder
        spinnerCategoryChooser.setSelection(i + 1);
    }

    /**
     * Binds the views, installs text watchers and button listeners, and builds the spinner
     * entries; it must run after categoriesList is filled, because the entries are copied from it
     * here.
     */
    private void initComponents() {
        editTextServiceName = (EditText) findViewById(R.id.edit_service_name);
        plusDuration = (ImageView) findViewById(R.id.duration_plus);
        minusDuration = (ImageView) findViewById(R.id.duration_minus);

        spinnerCategoryChooser = (Spinner) findViewById(R.id.category_spinner);
        editTextServiceDescription = (EditText) findViewById(R.id.edit_service_description);

        textViewCategory = (TextView) findViewById(R.id.selected_category_name);
        textViewDuration = (TextView) findViewById(R.id.duration_text);
        textViewDescriptionLength = (TextView) findViewById(R.id.service_description_length);

        relativeLayoutCost = (RelativeLayout) findViewById(R.id.cost);
        relativeLayoutProductCost = (RelativeLayout) findViewById(R.id.product_cost);

        editTextServiceCost = (EditText) findViewById(R.id.cost_edit_text);
        editTextProductCost = (EditText) findViewById(R.id.product_cost_edit_text);

        textViewCurrency = (TextView) findViewById(R.id.currency_symbol);
        textViewCurrencyProduct = (TextView) findViewById(R.id.currency_symbol_product);

        // Together these let the description wrap over as many lines as it needs instead of
        // scrolling sideways.
        editTextServiceDescription.setHorizontallyScrolling(false);
        editTextServiceDescription.setMaxLines(Integer.MAX_VALUE);

        // Both cost rows show the currency symbol held in the shared Data.currency value.
        textViewCurrency.setText(Data.currency);
        textViewCurrencyProduct.setText(Data.currency);

        editTextServiceDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stores the trimmed text, so the counter ignores leading and trailing spaces; for
                // example, "  hi " shows 2/250. The 250 is only displayed here, not enforced.
                stringServiceDescription = editTextServiceDescription.getText().toString().trim();
                textViewDescriptionLength.setText(stringServiceDescription.length() + "/250");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextProductCost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the field is empty or exactly "0" the hint becomes "0"; nothing here clears
                // it later.
                if (editTextProductCost.getText().toString().equals("") || editTextProductCost.getText().toString().equals("0")) {
                    editTextProductCost.setHint("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextServiceCost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same hint rule as the product cost field.
                if (editTextServiceCost.getText().toString().equals("") || editTextServiceCost.getText().toString().equals("0")) {
                    editTextServiceCost.setHint("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A tap applies one step, a long press starts repeating steps, and the touch listener
        // stops the repetition on release.
        plusDuration.setOnClickListener(this);
        minusDuration.setOnClickListener(this);

        plusDuration.setOnLongClickListener(this);
        minusDuration.setOnLongClickListener(this);

        plusDuration.setOnTouchListener(this);
        minusDuration.setOnTouchListener(this);

        // Tapping anywhere on a cost row moves focus to its edit text and asks for the soft
        // keyboard.
        relativeLayoutCost.setOnClickListener(this);
        relativeLayoutProductCost.setOnClickListener(this);

        ArrayList<String> categoryNamesList = new ArrayList<>();

        // Position 0 holds this placeholder; validateDetails and the adapter's colouring both
        // recognise it by this exact text.
        categoryNamesList.add("Choose Category");
        for (int i = 0; i < categoriesList.size(); i++) {
            categoryNamesList.add(categoriesList.get(i).getName());
        }

        ArrayAdapter categoryAdapter = setSpinnerAdapter(categoryNamesList);
        spinnerCategoryChooser.setAdapter(categoryAdapter);

        if (editService) {
            initValues();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.duration_minus:
                decrement(textViewDuration);
                break;
            case R.id.duration_plus:
                increment(textViewDuration);
                break;
            case R.id.cost:
                editTextServiceCost.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                break;
            case R.id.product_cost:
                editTextProductCost.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                break;
            // Triggers validation, which sends the request only if every check passes.
            case R.id.save_service:
                validateDetails();
                break;
            default:
                break;
        }
    }

    /**
     * Checks name, description, cost, product cost and category in that order; the first failure
     * shows a dialog and returns without sending anything.
     */
    private void validateDetails() {
        stringServiceName = editTextServiceName.getText().toString().trim();
        // Reads the duration from the text view, so the value sent matches what the steppers
        // display.
        duration = Integer.parseInt(textViewDuration.getText().toString().trim());
        stringServiceDescription = editTextServiceDescription.getText().toString().trim();
        if (stringServiceName.isEmpty()) {
            // A name made only of whitespace is cleared before the alert, leaving the field truly
            // empty.
            editTextServiceName.setText("");
            CommonUtils.alertDialog(AddServiceActivity.this, "Please Enter Service Name");
            editTextServiceName.requestFocus();
        } else if (stringServiceDescription.isEmpty()) {
            editTextServiceDescription.setText("");
            CommonUtils.alertDialog(AddServiceActivity.this, "Please Enter Description");
            editTextServiceDescription.requestFocus();
        } else {
            try {
                // Cost is required: an empty field makes parseDouble throw and shows the cost
                // alert. Values like "12.5" parse directly.
                doubleServiceCost = Double.parseDouble(editTextServiceCost.getText().toString().trim());
            } catch (NumberFormatException e) {
                CommonUtils.alertDialog(AddServiceActivity.this, "Please Enter Correct Cost");
                editTextServiceCost.requestFocus();
                return;
            }
            try {
                // Emptiness is checked on the untrimmed text, so only a truly empty field defaults
                // to 0.00; a field of spaces trims to "" and fails parsing.
                if (editTextProductCost.getText().toString().isEmpty()) {
                    doubleServiceProductCost = 0.00;
                } else {
                    doubleServiceProductCost = Double.parseDouble(editTextProductCost.getText().toString().trim());
                }
            } catch (NumberFormatException e) {
                CommonUtils.alertDialog(AddServiceActivity.this, "Please Enter Correct Product Cost");
                editTextProductCost.requestFocus();
                return;
            }

            // Both a missing selection and the placeholder entry count as no category chosen.
            if (spinnerCategoryChooser.getSelectedItem() == null) {
                CommonUtils.alertDialog(AddServiceActivity.this, "Please Choose Category");
            } else {
                if (spinnerCategoryChooser.getSelectedItem().toString().equals("Choose Category")) {
                    CommonUtils.alertDialog(AddServiceActivity.this, "Please Choose Category");
                } else {
                    addAndEditServiceCall();
                }
            }
        }
    }

    /**
     * Sends the values stored by validateDetails, so a retry from the dialogs resends the same
     * data without validating again.
     */
    private void addAndEditServiceCall() {
        RequestParams params = new RequestParams();
        params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));

        // The id is found by a case-insensitive match on the selected name; the first match wins,
        // and -1 is sent if none matches.
        int categoryId = -1;
        for (int i = 0; i < categoriesList.size(); i++) {
            if (categoriesList.get(i).getName().compareToIgnoreCase(spinnerCategoryChooser.getSelectedItem().toString()) == 0) {
                categoryId = categoriesList.get(i).getId();
                break;
            }
        }
        String url = "https://api.backend.example:3030/add_business_category_services";

        // Edit mode changes the endpoint and adds the service id; every other parameter is the
        // same for both calls.
        if (editService) {
            url = "https://api.backend.example:3030/edit_business_category_service";
            params.put("service_id", service.getServiceID());
        }

        params.put("category_id", categoryId);
        params.put("duration", duration);
        params.put("cost", doubleServiceCost);
        params.put("product_cost", doubleServiceProductCost);
        params.put("description", stringServiceDescription);
        params.put("service_name", stringServiceName);

        AsyncHttpClient client = new AsyncHttpClient();
        CommonUtils.loadingBox(AddServiceActivity.this, "Adding Service...", false);

        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.loadingBoxStop(AddServiceActivity.this);
            CommonUtils.alertDialogWithButtons(AddServiceActivity.this, "Connection Failed", "Please Check Your Internet Connection", "Try Again", "Exit", "", new CommonUtils.AlertCallBackWithNeutralInterface() {
                @Override
                public void positiveClick() {
                    // Retrying repeats the whole call, including the category lookup and the
                    // connectivity check.
                    addAndEditServiceCall();
                }

                @Override
                public void neutralClick() {
                }

                @Override
                public void negativeClick() {
                    finish();
                }
            });
            return;
        }

        client.setConnectTimeout(10000);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                CommonUtils.loadingBoxStop(AddServiceActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    switch (status) {
                        case 200:
                            // On success it opens the manager's service and category screen;
                            // CLEAR_TOP removes activities above an existing instance in the task,
                            // and finish closes this form.
                            Intent intent = new Intent(AddServiceActivity.this, EditServiceAndCategoryActivityForManager.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                            break;
                        default:
                            CommonUtils.alertDialog(AddServiceActivity.this, message);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.alertDialog(AddServiceActivity.this, "Please try Again Later..");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                CommonUtils.loadingBoxStop(AddServiceActivity.this);
                CommonUtils.alertDialogWithButtons(AddServiceActivity.this, "Connection Failed", "Please try Again Later..", "Try Again", "Exit", "", new CommonUtils.AlertCallBackWithNeutralInterface() {
                    @Override
                    public void positiveClick() {
                        addAndEditServiceCall();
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

    /**
     * Adds MIN_SERVICE_CHANGE to the number shown, with no upper bound; for example, 30 becomes 30
     * + MIN_SERVICE_CHANGE.
     */
    public void increment(TextView textView) {
        int counter = Integer.parseInt(textView.getText().toString().trim());
        counter = counter + Appconstants.MIN_SERVICE_CHANGE;
        textView.setText("" + counter);
    }

    /**
     * Subtracts one step only while the value is above MIN_SERVICE_DURATION; at or below it, the
     * same number is written back.
     */
    public void decrement(TextView textView) {
        int counter = Integer.parseInt(textView.getText().toString().trim());
        if (counter > Appconstants.MIN_SERVICE_DURATION) {
            counter = counter - Appconstants.MIN_SERVICE_CHANGE;
        }
        textView.setText("" + counter);
    }

    /**
     * Sets the direction flag and posts the first RptUpdater at once; the chain then keeps itself
     * going until onTouch clears the flag.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean handled = false;
        switch (v.getId()) {
            case R.id.duration_minus:
                mAutoDecrement = true;
                repeatUpdateHandler.post(new RptUpdater(textViewDuration));
                break;
            case R.id.duration_plus:
                mAutoIncrement = true;
                repeatUpdateHandler.post(new RptUpdater(textViewDuration));
                break;
            default:
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * Returns false for the duration buttons so the view still does its own touch handling, which
     * is what raises the click and long-click events.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        switch (v.getId()) {
            case R.id.duration_minus:
                // Only release or cancel ends auto-repeat; moves and presses leave the flag
                // unchanged.
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoDecrement) {
                    mAutoDecrement = false;
                }

                break;
            case R.id.duration_plus:
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoIncrement) {
                    mAutoIncrement = false;
                }
                break;
            default:
                handled = true;
                break;
        }
        return handled;
    }

    //Handling Action Bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both the platform home id and the app's home id go back.
        if (id == android.R.id.home || id == R.id.home) {
            onBackPressed();
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so Calligraphy can apply the custom fonts named in the layouts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Colours the placeholder with the edit text colour and real categories with the primary
     * colour, both in the closed spinner and in its dropdown.
     */
    private ArrayAdapter setSpinnerAdapter(ArrayList<String> item) {
        ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_right_aligned, item) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (((TextView) v).getText().toString().equals("Choose Category")) {
                    ((TextView) v).setTextColor(getResources().getColorStateList(R.color.edit_text_color));
                } else {
                    ((TextView) v).setTextColor(getResources().getColorStateList(R.color.color_primary));
                }
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                if (((TextView) v).getText().toString().equals("Choose Category")) {
                    ((TextView) v).setTextColor(getResources().getColorStateList(R.color.edit_text_color));
                } else {
                    ((TextView) v).setTextColor(getResources().getColorStateList(R.color.color_primary));

                }
                return v;
            }

        };

        return adapter;
    }

    /**
     * Each run applies one step and posts a fresh instance 100 ms later while a flag stays set, so
     * holding for one second gives about ten steps; increment is checked before decrement.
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
}
