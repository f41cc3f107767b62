/*
 * Lets the signed-in user change their password. onCreate wires the views, and a click on save
 * runs validate and then changePasswordCall. validate stores the trimmed inputs in fields that the
 * request reads, so it must run first. The request posts the saved access token and both
 * passwords. A status of 200 in the response body shows the server message and closes the screen
 * after OK. Any other status, unparsable JSON or a network failure leaves the screen open with an
 * alert.
 */
package com.norvorix.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvorix.R;
import com.norvorix.utils.CommonUtils;
import com.norvorix.utils.Data;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChangePasswordActivity extends MainActivity implements View.OnClickListener {

    private TextView textViewUserName;
    private EditText editTextOldPassword, editTextNewPassword, editTextConfirmPassword;
    private Button btnSave;
    /**
     * Set by validate and read by changePasswordCall, so they hold the trimmed values from the
     * latest save attempt.
     */
    private String stringOldPassword, stringNewPassword, stringConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        CommonUtils.customizeActionBar(this, "Username & Password", "RalewayRegular.ttf");
        CommonUtils.sendMenuArgument(this, R.id.more_menu);
        initComponents();
    }

    private void initComponents() {
        textViewUserName = (TextView) findViewById(R.id.username_text);
        // The label shows Data.userName, while the request sends Data.userFullName as user_name.
        textViewUserName.setText(Data.userName);
        editTextOldPassword = (EditText) findViewById(R.id.edit_old_password);
        editTextNewPassword = (EditText) findViewById(R.id.edit_new_password);
        editTextConfirmPassword = (EditText) findViewById(R.id.edit_new_confirm_password);
        btnSave = (Button) findViewById(R.id.btn_save_new_password);
        btnSave.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        } else if (android.R.id.home == id || R.id.home == id) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_save_new_password) {
            validate();
        }
    }

    /**
     * Checks run in order and stop at the first failure, so one alert appears per attempt. A field
     * holding only spaces counts as empty after trimming. New " x1 " and confirm "x1" match,
     * because both trim to "x1".
     */
    private void validate() {
        stringOldPassword = editTextOldPassword.getText().toString().trim();
        stringNewPassword = editTextNewPassword.getText().toString().trim();
        stringConfirmPassword = editTextConfirmPassword.getText().toString().trim();
        if(stringOldPassword.isEmpty()) {
            CommonUtils.alertDialog(this, "Please Enter Old Password");
        } else if(stringNewPassword.isEmpty()) {
            CommonUtils.alertDialog(this, "Please Enter new Password");
        } else if(stringConfirmPassword.isEmpty()) {
            CommonUtils.alertDialog(this, "Please confirm Password");
        } else if(!stringNewPassword.equals(stringConfirmPassword)) {
            CommonUtils.alertDialog(this, "Password do not match");
        } else {
            changePasswordCall();
        }
    }

    private void changePasswordCall() {
        // No loading box is opened on this branch, so there is nothing to stop.
        if(!CommonUtils.internetCheck(this)) {
            CommonUtils.alertDialog(this, "Please Check Your Internet Connection");
        } else {
            // Each response callback closes this box before it shows any dialog.
            CommonUtils.loadingBox(this, "Changing password...", false);
            RequestParams params = new RequestParams();
            params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
            params.put("user_name", Data.userFullName);
            params.put("old_password", stringOldPassword);
            params.put("password", stringNewPassword);
            AsyncHttpClient client = new AsyncHttpClient();
            // A connect timeout after 10000 ms is reported through onFailure.
            client.setConnectTimeout(10000);
            client.post("https://api.example:3030/change_password", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    CommonUtils.loadingBoxStop(ChangePasswordActivity.this);
                    String responseString = new String(responseBody);
                    try {
                        JSONObject object = new JSONObject(responseString);
                        // The status comes from the JSON body, not the HTTP statusCode. A missing
                        // key or a non-JSON body throws JSONException and ends in the generic
                        // alert.
                        int status = object.getInt("status");
                        String message = object.getString("message");
                        switch (status) {
                            case 200:
                                // Only this branch finishes the activity, and only when the user
                                // presses OK.
                                new AlertDialog.Builder(ChangePasswordActivity.this)
                                        .setTitle("Alert")
                                        .setMessage(message)
                                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        })
                                        .create()
                                        .show();
                                break;
                            default:
                                CommonUtils.alertDialog(ChangePasswordActivity.this, message);
                                break;
                        }
                    } catch (JSONException e) {
                        CommonUtils.alertDialog(ChangePasswordActivity.this, "Please try Again Later..");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    CommonUtils.loadingBoxStop(ChangePasswordActivity.this);
                    CommonUtils.alertDialog(ChangePasswordActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
