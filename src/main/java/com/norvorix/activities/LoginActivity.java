/*
 * Runs the sign-in screen: a scroll view with a header and logo that move at different rates, a
 * forgot-password dialog, and a login form. Login trims and checks the two fields, then posts them
 * with fixed device values. On a 200 status it copies the returned profile into static Data fields
 * and saves the access token to shared preferences, where the home screen reads it for its
 * discount requests. proceed then picks the next screen from the role and the completion and
 * approval flags, or shows a blocking dialog whose retry posts the same credentials again.
 */
package com.norvorix.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.view.ViewHelper;
import com.norvorix.R;
import com.norvorix.constants.Appconstants;
import com.norvorix.utils.CommonUtils;
import com.norvorix.utils.Data;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends MainActivity implements ObservableScrollViewCallbacks, View.OnClickListener {

    /**
     * Email confirmed in the dialog; forgotPasswordCall reads it from here, so it must be set
     * before that call.
     */
    private String stringEmail = "";
    private View mHeader, mHeaderLogo;
    ObservableScrollView scrollView;
    EditText editTextUserName, editTextPassword;
    LinearLayout linearLayoutForgotPassword;
    TextView textViewRegisterLink, textViewCustomerLink;
    private Button buttonLogin;
    /**
     * Trimmed values from the last validateInfo; loginCall and the retry buttons in proceed send
     * these, not the current field contents.
     */
    String stringUserName, stringPassword;
    EditText editTextDialog;
    TextView textViewDialog;
    private Button buttonDialogOK, buttonDialogCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // A launch carrying EXIT set to true closes the screen at once, without building any views
        // or listeners.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
        } else {
            initComponents();

        }
    }

    private void initComponents() {
        scrollView = (ObservableScrollView) findViewById(R.id.login_scroll);
        scrollView.setScrollViewCallbacks(this);
        mHeader = findViewById(R.id.header);
        mHeaderLogo = findViewById(R.id.logo_header);
        // Applies the scroll offsets once the header is laid out, so the logo and header start at
        // the right place for the current scroll before any scroll event arrives.
        ScrollUtils.addOnGlobalLayoutListener(mHeader, new Runnable() {
            @Override
            public void run() {
                updateFlexibleSpaceText(scrollView.getCurrentScrollY());
            }
        });
        editTextUserName = (EditText) findViewById(R.id.edit_user_name);
        editTextPassword = (EditText) findViewById(R.id.edit_password);
        linearLayoutForgotPassword = (LinearLayout) findViewById(R.id.forgot_password);
        linearLayoutForgotPassword.setOnClickListener(this);
        textViewRegisterLink = (TextView) findViewById(R.id.register_link);
        textViewRegisterLink.setOnClickListener(this);
        textViewCustomerLink = (TextView) findViewById(R.id.customer_link);
        textViewCustomerLink.setOnClickListener(this);
        buttonLogin = (Button) findViewById(R.id.btn_login);
        buttonLogin.setOnClickListener(this);
    }

    /**
     * Moves the header up at half the scroll speed and the logo at a quarter until the scroll
     * passes a threshold; past it, the logo's y is tied to the scroll. With header_height 300,
     * main_logo_height 100 and a margin of 20 px, the threshold is 300-100-60 = 140 and
     * headerHeight is 200. At scrollY 100 the logo shifts by -25 and the header by -50; at scrollY
     * 180 the logo's y becomes -20 while the header shifts by -90.
     */
    private void updateFlexibleSpaceText(final int scrollY) {
        int adjustedScrollY = getResources().getDimensionPixelSize(R.dimen.header_height) 
                - getResources().getDimensionPixelSize(R.dimen.main_logo_height) 
                - getResources().getDimensionPixelSize(R.dimen.main_logo_vertical_margin) * 3;
        // Adding the three margins back makes this equal to header_height minus main_logo_height.
        int headerHeight = adjustedScrollY + getResources().getDimensionPixelSize(R.dimen.main_logo_vertical_margin) * 3;
        if (scrollY > adjustedScrollY)
            ViewHelper.setY(mHeaderLogo, -headerHeight + scrollY);
        else
            ViewHelper.setTranslationY(mHeaderLogo, -scrollY / 4);
        // Integer division rounds small scrolls toward zero: scrollY 3 gives a header translation
        // of -1 and a logo translation of 0.
        ViewHelper.setTranslationY(mHeader, -scrollY / 2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    /**
     * The settings item is consumed but does nothing; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The first argument is the scroll Y, passed straight to the header update.
     */
    @Override
    public void onScrollChanged(int i, boolean b, boolean b2) {
        updateFlexibleSpaceText(i);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Routes clicks by view id. Choosing to register finishes this screen after starting
     * SignUpActivity, and three different ids open the same forgot-password dialog.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.forgot_password:
                forgotPassword();
                break;
            case R.id.register_link:
                intent = new Intent(this, SignUpActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_login:
                validateInfo();
                break;
            case R.id.forgot_pink_text:
                forgotPassword();
                break;
            case R.id.forgot_plain_text:
                forgotPassword();
                break;
        }
    }

    /**
     * Builds a non-cancelable dialog from a shared input layout, so only its OK or Cancel buttons
     * close it; input is capped at 256 characters.
     */
    private void forgotPassword() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.add_new_category_dialog);
        dialog.setTitle("Enter Email");
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_title);
        editTextDialog = (EditText) dialog.findViewById(R.id.dialog_input);
        editTextDialog.setHint("Enter your email");
        editTextDialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(256)});
        textViewDialog = (TextView) dialog.findViewById(R.id.label_text_dialog);
        textViewDialog.setText("Email : ");
        buttonDialogOK = (Button) dialog.findViewById(R.id.ok_dialog);
        buttonDialogCancel = (Button) dialog.findViewById(R.id.cancel_dialog);

        buttonDialogOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The email must be non-blank after trimming and pass CommonUtils.validateEmail;
                // otherwise an error shows on the field and the dialog stays open.
                if (!editTextDialog.getText().toString().trim().equals("") && CommonUtils.validateEmail(editTextDialog.getText().toString().trim())) {
                    // Stored before dismissing and calling, because forgotPasswordCall reads this
                    // field and takes no parameter.
                    stringEmail = editTextDialog.getText().toString().trim();
                    dialog.dismiss();
                    forgotPasswordCall();
                } else {
                    editTextDialog.setError("Please Enter Valid Email");
                }
            }
        });
        buttonDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posts the saved email and shows the server message for any status in the body, 200 or not.
     * The loading box shown before posting is closed in both the success and failure handlers.
     */
    private void forgotPasswordCall() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("email", stringEmail);
        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.alertDialog(this, "Please Check Your Internet Connection");
        } else {
            CommonUtils.loadingBox(this, "Please Wait...", false);
            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(10000);
            client.post("https://api.salonapp.example:3030/forgot_password", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    CommonUtils.loadingBoxStop(LoginActivity.this);
                    String responseString = new String(response);
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        switch (jsonObject.getInt("status")) {
                            case 200:
                                CommonUtils.alertDialog(LoginActivity.this, jsonObject.getString("message"));
                                break;
                            default:
                                CommonUtils.alertDialog(LoginActivity.this, jsonObject.getString("message"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.alertDialog(LoginActivity.this, "Please try Again Later..");
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    CommonUtils.loadingBoxStop(LoginActivity.this);
                    CommonUtils.alertDialog(LoginActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    /**
     * Username is checked first, so when both are empty only the username prompt appears;
     * whitespace-only input counts as empty after trimming.
     */
    private void validateInfo() {
        stringUserName = editTextUserName.getText().toString().trim();
        stringPassword = editTextPassword.getText().toString().trim();
        if (stringUserName.isEmpty())
            CommonUtils.alertDialog(this, "Please Enter Username");
        else if (stringPassword.isEmpty())
            CommonUtils.alertDialog(this, "Please Enter Password");
        else
            loginCall();
    }

    /**
     * Besides the credentials, the request carries fixed values for the location, device type and
     * app version fields, plus the device token saved in shared preferences.
     */
    private void loginCall() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("username", stringUserName);
        requestParams.put("password", stringPassword);
        requestParams.put("longitude", 0);
        requestParams.put("latitude", 0);
        requestParams.put("device_type", 1);
        requestParams.put("app_version_flag", 1);
        requestParams.put("android_app_version", 204);
        requestParams.put("ios_app_version", 0);
        requestParams.put("device_token", CommonUtils.getSharedPreferencesString(LoginActivity.this, "device_token"));
        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.alertDialog(this, "Please Check Your Internet Connection");
        } else {
            CommonUtils.loadingBox(this, "Logging In..", false);
            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(10000);
            client.post("https://api.salonapp.example:3030/service_provider_login", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    CommonUtils.loadingBoxStop(LoginActivity.this);
                    String responseString = new String(response);
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        JSONObject object;
                        // The status checked is the one in the JSON body; 201 and every other
                        // non-200 value show the server message.
                        switch (jsonObject.getInt("status")) {
                            case 200:
                                // The profile sits under data.service_provider_data; a missing key
                                // throws JSONException, which the catch below turns into a generic
                                // alert.
                                object = jsonObject.getJSONObject("data").getJSONObject("service_provider_data");
                                Data.userID = object.getInt("service_provider_id");
                                // The value is not kept, but a missing or non-numeric field still
                                // throws and stops the login here.
                                object.getInt("verification_status");
                                // Stored with a trailing space, so a currency type of USD is kept
                                // as "USD ".
                                Data.currency = object.getString("currency_type") + " ";
                                // The access token goes to shared preferences rather than Data, so
                                // it outlives the process; HomeActivity reads it under the same
                                // key.
                                CommonUtils.saveSharedPreferencesString(LoginActivity.this, "access_token", object.getString("access_token"));
                                // Fields are assigned one by one, so a JSONException partway
                                // through leaves the earlier Data values already set.
                                Data.userType = object.getInt("current_user_role");
                                Data.userFullName = object.getString("full_name");
                                Data.userName = object.getString("user_name");
                                Data.userDefaultType = object.getInt("user_default_role");
                                Data.businessID = object.getInt("business_id");
                                Data.businessName = object.getString("business_name");
                                Data.userImage = object.getString("image");
                                Data.isStylistAlso = object.getInt("stylist_eligible_status");
                                Data.userCompletionStatus = object.getInt("service_provider_completion_status");
                                Data.businessCompletionStatus = object.getInt("business_completion_status");
                                // Routing comes after every Data field is filled, because proceed
                                // reads userType and the completion statuses from Data.
                                proceed(object);
                                break;
                            case 201:
                                CommonUtils.alertDialog(LoginActivity.this, jsonObject.getString("message"));
                                break;
                            default:
                                CommonUtils.alertDialog(LoginActivity.this, jsonObject.getString("message"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.alertDialog(LoginActivity.this, "Please try Again Later..");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    CommonUtils.loadingBoxStop(LoginActivity.this);
                    CommonUtils.alertDialog(LoginActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    /**
     * Chooses the next screen. For stylists, an incomplete profile goes to SelectCategoryActivity,
     * an unapproved one gets a waiting dialog, and otherwise TodayAppointmentActivity opens. For
     * any other role, business completion, then business approval, then user approval are checked
     * in that order, each with its own outcome. Example: a non-stylist with business completion 1,
     * business approval 1 and user approval 0 sees the profile-approval dialog.
     */
    void proceed(JSONObject object) throws JSONException {
        final int businessApprovalStatus, userApprovedStatus;
        // Both approval statuses are read up front, so a missing one throws to loginCall's catch
        // before any navigation or dialog.
        businessApprovalStatus = object.getInt("business_approval_status");
        userApprovedStatus = object.getInt("service_provider_approval_status");
        Intent intent;
        if (Data.userType == Appconstants.STYLIST) {
            if (Data.userCompletionStatus == 0) {
                intent = new Intent(this, SelectCategoryActivity.class);
                startActivity(intent);
                finish();
            } else if (userApprovedStatus == 0) {
                // Non-cancelable: Try again dismisses it and repeats loginCall with the stored
                // credentials, which runs this routing again; Exit finishes the screen.
                new AlertDialog.Builder(this).setTitle("Alert").setMessage("Please wait for approval from your salon manager ")
                        .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                loginCall();
                            }
                        })
                        .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .create().show();
            } else {
                intent = new Intent(this, TodayAppointmentActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, an existing TodayAppointmentActivity in the task
                // is brought forward and receives the intent instead of a new copy being made;
                // finish then removes the login screen from the stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                overridePendingTransition(0, 0);
                startActivity(intent);
                finish();
            }
        } else if (Data.businessCompletionStatus == 0) {
            // Same outcome as the stylist branch, but keyed on the business completion status.
            intent = new Intent(this, SelectCategoryActivity.class);
            startActivity(intent);
            finish();
        } else if (businessApprovalStatus == 0) {
            // Same retry/exit dialog as for stylists, shown while the business is not approved;
            // this check comes before the user approval check.
            new AlertDialog.Builder(this).setTitle("Alert").setMessage("Your salon has not been approved yet. Please Wait for approval ")
                    .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            loginCall();
                        }
                    })
                    .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .create().show();
        } else if (userApprovedStatus == 0) {
            // Reached only when the business is complete and approved.
            new AlertDialog.Builder(this).setTitle("Alert").setMessage("Please wait for your profile approval ")
                    .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            loginCall();
                        }
                    })
                    .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .create().show();
        } else {
            // Reached only when every completion and approval check has passed.
            intent = new Intent(this, TodayAppointmentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            overridePendingTransition(0, 0);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Wraps the base context with Calligraphy so its font settings apply to views inflated in this
     * screen.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
