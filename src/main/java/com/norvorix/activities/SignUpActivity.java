package com.norvorix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvorix.R;
import com.norvorix.constants.Appconstants;
import com.norvorix.utils.CommonUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Collects a new account's details, requires a salon picked on a separate search screen, and posts
 * the sign-up. The chosen user type, read by getUserType, is sent with the sign-up and also
 * decides which salons the search screen is asked for. Changing the type clears any picked salon.
 * validateInfo checks the fields in a fixed order and calls signUpCall only when all pass. Leaving
 * the screen, by back, by the up button, or after a successful sign-up, always opens the login
 * screen and finishes this one.
 */
public class SignUpActivity extends MainActivity {

    private EditText editTextFullName, editTextUserName, editTextEmail, editTextPhone, editTextPassword, editTextConfirmPassword;
    private RadioGroup radioGroupUserType;
    private TextView textViewSalonName;
    /**
     * Zero means no salon has been chosen. validateInfo refuses to sign up while it is zero, and a
     * change of user type sets it back to zero.
     */
    private int businessID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        CommonUtils.customizeActionBar(this, "Sign Up", "RalewayRegular.ttf");
        editTextFullName = (EditText) findViewById(R.id.edit_full_name);
        editTextUserName = (EditText) findViewById(R.id.edit_user_name);
        editTextEmail = (EditText) findViewById(R.id.edit_email);
        editTextPhone = (EditText) findViewById(R.id.edit_phone);
        editTextPassword = (EditText) findViewById(R.id.edit_password);
        editTextConfirmPassword = (EditText) findViewById(R.id.edit_confirm_password);
        textViewSalonName = (TextView) findViewById(R.id.salon_name_selection);
        radioGroupUserType = (RadioGroup) findViewById(R.id.user_type_group);
        // The salon list depends on the user type, so a salon picked for the other type is dropped
        radioGroupUserType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                businessID = 0;
                textViewSalonName.setText("");
            }
        });
    }

    private int getUserType() {
        // Any state other than the manager button being checked counts as stylist, including no
        // button checked at all.
        return radioGroupUserType.getCheckedRadioButtonId() == R.id.radio_manager ? Appconstants.MANAGER : Appconstants.STYLIST;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.salon_name_selection:
                Intent intent = new Intent(this, SearchSalonActivity.class);
                // The search screen receives the current user type so it can offer the matching
                // salons.
                intent.putExtra("user type", getUserType());
                startActivityForResult(intent, Appconstants.SALON_NAME_REQUEST);
                break;
            case R.id.btn_sign_up:
                validateInfo();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Appconstants.SALON_NAME_REQUEST && resultCode == RESULT_OK) {
            textViewSalonName.setText(data.getStringExtra(Appconstants.GET_SALON_NAME_KEY));
            // If the result carries no id, the default of zero leaves the form treated as having
            // no salon, even though a name may be shown.
            businessID = data.getIntExtra(Appconstants.GET_SALON_ID_KEY, 0);
        }
    }

    /**
     * Only the first failing check shows a message, in the order name, user name, email, phone,
     * password, confirmation, match, salon. For example, an empty name and a bad email report only
     * the name. The network call happens only when every check passes.
     */
    private void validateInfo() {
        String email = editTextEmail.getText().toString().trim();
        String password = editTextPassword.getText().toString().trim();
        // Both passwords are trimmed before they are compared and before the password is sent, so
        // leading or trailing spaces never count.
        String confirmPassword = editTextConfirmPassword.getText().toString().trim();
        if (editTextFullName.getText().toString().trim().isEmpty())
            CommonUtils.alertDialog(this, Appconstants.NAME_NOT_SPECIFIED);
        else if (editTextUserName.getText().toString().trim().isEmpty())
            CommonUtils.alertDialog(this, Appconstants.USERNAME_EMPTY);
        else if (!CommonUtils.validateEmail(email))
            CommonUtils.alertDialog(this, "Please enter your correct email id.");
        else if (editTextPhone.getText().toString().trim().isEmpty())
            CommonUtils.alertDialog(this, "Please enter correct phone number.");
        else if (password.isEmpty())
            CommonUtils.alertDialog(this, Appconstants.PASSWORD_EMPTY);
        else if (confirmPassword.isEmpty())
            CommonUtils.alertDialog(this, Appconstants.CONFIRM_PASSWORD_EMPTY);
        else if (!password.equals(confirmPassword))
            CommonUtils.alertDialog(this, Appconstants.PASSWORD_NOT_MATCH);
        else if (businessID == 0)
            CommonUtils.alertDialog(this, "Please select your salon.");
        else
            signUpCall();
    }

    /**
     * Builds the full request before checking connectivity. It includes the numeric user type, the
     * chosen business id and the device token stored in shared preferences.
     */
    private void signUpCall() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("full_name", editTextFullName.getText().toString().trim());
        requestParams.put("user_name", editTextUserName.getText().toString().trim());
        requestParams.put("email", editTextEmail.getText().toString().trim());
        requestParams.put("phone_number", editTextPhone.getText().toString().trim());
        requestParams.put("password", editTextPassword.getText().toString().trim());
        requestParams.put("user_type", getUserType());
        requestParams.put("business_id", businessID);
        requestParams.put("device_token", CommonUtils.getSharedPreferencesString(this, "device_token"));
        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.alertDialog(this, "Please Check Your Internet Connection");
        } else {
            CommonUtils.loadingBox(this, "Please Wait...", false);
            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(10000);
            client.post("https://api.salonapp.example:3030/service_provider_signup", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    CommonUtils.loadingBoxStop(SignUpActivity.this);
                    try {
                        JSONObject jsonObject = new JSONObject(new String(response));
                        if (jsonObject.getInt("status") == 200) {
                            // Of the three callbacks, only the neutral one does anything.
                            // Dismissing the success message with OK returns to login through
                            // onBackPressed.
                            CommonUtils.alertDialogWithButtons(SignUpActivity.this, "Alert", jsonObject.getString("message"), "", "", "OK", new CommonUtils.AlertCallBackWithNeutralInterface() {
                                @Override
                                public void positiveClick() {
                                }

                                @Override
                                public void neutralClick() {
                                    onBackPressed();
                                }

                                @Override
                                public void negativeClick() {
                                }
                            });
                        } else {
                            // A non-200 status shows the server's message and keeps the form
                            // filled in for correction.
                            CommonUtils.alertDialog(SignUpActivity.this, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    CommonUtils.loadingBoxStop(SignUpActivity.this);
                    CommonUtils.alertDialog(SignUpActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    /**
     * Back doesn't return to whatever screen was below. It opens the login screen fresh and
     * finishes this one. Every exit route, including the up button and the success dialog, goes
     * through here.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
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
