/*
 * Builds the "More" settings screen from shared Data values and sends the user to other screens or
 * to one of two server requests. initComponents styles the headers, shows the user's name and
 * picture, and hides rows by user type. onClick routes each row id to a screen, a logout
 * confirmation or the role switch. For a manager who also works as a stylist with a complete
 * profile, the options menu gets a toggle: flipping opened and calling invalidateOptionsMenu makes
 * onPrepareOptionsMenu swap the profile row for the change-role row and set toBeChangeRole, which
 * toggleRoleCall then posts. Both requests send the stored access token and act only on a JSON
 * status of 200.
 */
package com.norvorix.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.norvorix.R;
import com.norvorix.constants.Appconstants;
import com.norvorix.utils.CircleTransform;
import com.norvorix.utils.CommonUtils;
import com.norvorix.utils.Data;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MoreActivity extends MainActivity {

    private TextView profileSetupHeader, serviceSetupHeader, othersHeader, helpHeader, textUserName, textChangeRole;
    private ImageView profilePic, rightArrow;
    private Typeface ralewayBold;
    private RelativeLayout profileLayout;
    private RelativeLayout changeRoleLayout, staffDetailsLayout;
    /**
     * Role id that toggleRoleCall sends; onPrepareOptionsMenu sets it only when opened is true, so
     * it keeps Java's default of 0 until the toggle has been expanded once.
     */
    private int toBeChangeRole;
    /**
     * Whether the role toggle is expanded; the action view's click listener and the
     * hidden_user_role menu item both flip it, and onPrepareOptionsMenu reads it.
     */
    private boolean opened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        CommonUtils.customizeActionBar(this, "More", "RalewayRegular.ttf");
        CommonUtils.sendMenuArgument(MoreActivity.this, R.id.more_menu);


        // Must run after setContentView, because every view it looks up belongs to activity_more.
        initComponents();

    }

    private void initComponents() {

        // The font is loaded once and shared by the five text views styled below.
        ralewayBold = Typeface.createFromAsset(getAssets(),
                "fonts/RalewaySemiBold.ttf");

        profileLayout = (RelativeLayout) findViewById(R.id.view_detail_layout);
        changeRoleLayout = (RelativeLayout) findViewById(R.id.change_role_layout);
        staffDetailsLayout = (RelativeLayout) findViewById(R.id.view_staff_details);
        profileSetupHeader = (TextView) findViewById(R.id.profile_setup_header);
        serviceSetupHeader = (TextView) findViewById(R.id.service_setup_header);
        othersHeader = (TextView) findViewById(R.id.other_header);
        helpHeader = (TextView) findViewById(R.id.help_and_support_header);
        textUserName = (TextView) findViewById(R.id.text_user_name);
        profilePic = (ImageView) findViewById(R.id.user_image);
        rightArrow = (ImageView) findViewById(R.id.right_arrow);
        textChangeRole = (TextView) findViewById(R.id.change_role_text);

        profileSetupHeader.setTypeface(ralewayBold);
        serviceSetupHeader.setTypeface(ralewayBold);
        othersHeader.setTypeface(ralewayBold);
        helpHeader.setTypeface(ralewayBold);
        textUserName.setTypeface(ralewayBold);

        textUserName.setText(Data.userFullName);

        // Data.userImage must not be null here; an empty string skips loading and leaves the
        // layout's own image in place.
        if (!Data.userImage.isEmpty()) {
            // skipMemoryCache makes Picasso fetch again instead of reusing a cached bitmap, so a
            // changed picture at the same address appears; the placeholder shows while loading and
            // on error, and fit() sizes the image to the view before it is made circular.
            Picasso.with(this).load(Data.userImage)
                    .placeholder(R.drawable.person_placeholder).transform(new CircleTransform()).fit()
                    .skipMemoryCache()
                    .error(R.drawable.person_placeholder).into(profilePic);
        }

        // Stylists get no staff-details row. Managers get no arrow on the profile row because that
        // row opens nothing for them in onClick.
        if (Data.userType == Appconstants.STYLIST) {
            staffDetailsLayout.setVisibility(View.GONE);
        }
        if(Data.userType == Appconstants.MANAGER){
            rightArrow.setVisibility(View.GONE);
        }

    }


    /**
     * Dispatches on the clicked view's id; ids with no case do nothing.
     */
    public void onClick(View view) {

        switch (view.getId()) {
            // For managers this case only breaks.
            case R.id.view_detail_layout: {
                if (Data.userType == Appconstants.STYLIST) {
                    Intent viewDetailIntent = new Intent(this, StylistProfileActivity.class);
                    viewDetailIntent.putExtra("stylist_id", Data.userID);
                    startActivity(viewDetailIntent);
                }

                break;
            }
            case R.id.change_role_layout: {
                // Posts whatever toBeChangeRole holds, which onPrepareOptionsMenu set for the
                // opposite of the current role.
                toggleRoleCall();
                break;
            }
            case R.id.view_salon_profile: {
                Intent salonDetailIntent = new Intent(this, SalonProfileActivity.class);
                startActivity(salonDetailIntent);
                break;
            }
            case R.id.view_personal_info: {
                Intent personalInfoIntent = new Intent(this, EditPersonalInfoActivity.class);
                startActivity(personalInfoIntent);
                break;
            }
            case R.id.view_username_password: {
                Intent changePasswordIntent = new Intent(this, ChangePasswordActivity.class);
                startActivity(changePasswordIntent);
                break;
            }
            case R.id.view_logout: {
                // Logout runs only after "Yes"; "No" just dismisses the dialog.
                new AlertDialog.Builder(this).setTitle("Confirm").setMessage("Are you sure you want to logout?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                        logoutServerCall();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                break;
            }
            case R.id.view_services: {
                // Any user type other than manager or stylist gets no screen here.
                if (Data.userType == Appconstants.MANAGER) {
                    Intent servicesIntent = new Intent(this, EditServiceAndCategoryActivityForManager.class);
                    startActivity(servicesIntent);
                } else if (Data.userType == Appconstants.STYLIST) {
                    Intent servicesIntent = new Intent(this, EditAndSelectServiceForStylist.class);
                    startActivity(servicesIntent);
                }
                break;
            }
            case R.id.view_availability: {
                Intent availabilityIntent = new Intent(this, AvailabilityActivity.class);
                // The key contains a space, so the receiving activity has to read exactly "from
                // More".
                availabilityIntent.putExtra("from More", true);
                startActivity(availabilityIntent);
                break;
            }
            case R.id.view_social_mediaInfo: {
                Intent socialmediaInfoIntent = new Intent(this, SalonSocialMediaInfoActivity.class);
                startActivity(socialmediaInfoIntent);
                break;
            }
            case R.id.view_staff_details: {
                Intent staffDetailsActivity = new Intent(this, StaffDetails.class);
                staffDetailsActivity.putExtra("staff_mode", "Existing Staff");
                startActivity(staffDetailsActivity);
                break;
            }
            case R.id.view_help_and_support: {
                Intent helpAndSupportIntent = new Intent(this, HelpAndSupport.class);
                startActivity(helpAndSupportIntent);
                break;
            }
            case R.id.view_terms_of_service: {
                Intent webContentIntent = new Intent(this, TermsOfServiceActivity.class);
                // The extra holds the short key "terms", not a full address.
                webContentIntent.putExtra("url", "terms");
                startActivity(webContentIntent);
                break;
            }
            case R.id.view_eula: {
                CommonUtils.alertDialog(this, "This feature is not available yet. Please Wait for next Update");
                break;
            }
        }
    }

    /**
     * Checks connectivity before showing the loading box, so the offline path has no spinner to
     * stop. On success the JSON "status" field decides the outcome, not the HTTP code.
     */
    private void logoutServerCall() {

        if (!CommonUtils.internetCheck(MoreActivity.this)) {
            CommonUtils.alertDialog(MoreActivity.this,
                    "Please Check Your Internet Connection");
        } else {

            CommonUtils.loadingBox(MoreActivity.this, "Logging out...", false);
            // The token comes from shared preferences under "access_token", the same key
            // toggleRoleCall reads and a 200 response clears.
            RequestParams params = new RequestParams("access_token", CommonUtils.getSharedPreferencesString(this,
                    "access_token"));

            AsyncHttpClient client = new AsyncHttpClient();

            // Only the connect timeout is set, to 10000 ms (10 s).
            client.setConnectTimeout(10000);
            client.post("https://api.example:3030/logout", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {

                    CommonUtils.loadingBoxStop(MoreActivity.this);
                    // Decodes the body with the platform's default charset.
                    String response = new String(bytes);
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        int status;
                        String message;

                        // getInt and getString throw JSONException when a field is missing or of
                        // the wrong type; the catch below then shows the generic retry message.
                        status = jsonObj.getInt("status");
                        message = jsonObj.getString("message");

                        switch (status) {
                            case 200: {
                                // The token is cleared before the login screen starts. CLEAR_TASK
                                // with NEW_TASK empties the back stack, so Back cannot return to
                                // screens from the ended session.
                                CommonUtils.clearSharedPreferencesString(MoreActivity.this, "access_token");
                                Intent loginIntent = new Intent(MoreActivity.this, LoginActivity.class);
                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(loginIntent);
                                MoreActivity.this.finish();
                                // Resets the shared role to MANAGER after logout.
                                Data.userType = Appconstants.MANAGER;
                                break;
                            }
                            default:
                                // Any status other than 200 shows the server's own message and
                                // keeps the session.
                                CommonUtils.alertDialog(MoreActivity.this, message);
                                break;
                        }
                    } catch (JSONException e) {
                        CommonUtils.alertDialog(MoreActivity.this, "Please try Again Later..");
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Runs on HTTP errors and on connect timeouts; the loading box must be stopped
                    // here as well.
                    CommonUtils.loadingBoxStop(MoreActivity.this);
                    CommonUtils.alertDialog(MoreActivity.this, "Please try Again Later..");
                }
            });

        }

    }

    /**
     * Unlike logoutServerCall, it builds the request and shows the loading box before the
     * connectivity check, so the offline branch has to stop the box again.
     */
    private void toggleRoleCall() {
        RequestParams params = new RequestParams();
        params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
        // role_id is sent as the integer role constant.
        params.put("role_id", toBeChangeRole);

        AsyncHttpClient client = new AsyncHttpClient();

        CommonUtils.loadingBox(MoreActivity.this, "Changing Role...", false);
        if (!CommonUtils.internetCheck(MoreActivity.this)) {
            CommonUtils.loadingBoxStop(MoreActivity.this);
            CommonUtils.alertDialog(MoreActivity.this,
                    "Please Check Your Internet Connection");

        } else {

            client.setConnectTimeout(10000);

            client.post("https://api.example:3030/toggle_role", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int j, Header[] headers, byte[] bytes) {
                    String response = new String(bytes);

                    CommonUtils.loadingBoxStop(MoreActivity.this);

                    int status;
                    String message;

                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        status = jsonObj.getInt("status");
                        message = jsonObj.getString("message");
                        switch (status) {
                            case 200: {

                                // The shared role changes before the home screen starts, so that
                                // screen reads the new role. Example: a manager whose toggle was
                                // opened sends STYLIST, and on 200 Data.userType becomes STYLIST.
                                Data.userType = toBeChangeRole;
                                Intent homeActivity = new Intent(MoreActivity.this, TodayAppointmentActivity.class);
                                homeActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // Zero animation ids suppress the transition to the home screen.
                                overridePendingTransition(0, 0);
                                startActivity(homeActivity);
                                MoreActivity.this.finish();
                                break;
                            }
                            default:
                                // A non-200 status leaves Data.userType unchanged and shows the
                                // server message.
                                CommonUtils.alertDialog(MoreActivity.this, message);
                                break;
                        }

                    } catch (JSONException e) {
                        CommonUtils.loadingBoxStop(MoreActivity.this);
                        CommonUtils.alertDialog(MoreActivity.this, "Please try Again Later..");
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    CommonUtils.loadingBoxStop(MoreActivity.this);
                    CommonUtils.alertDialog(MoreActivity.this, "Please try Again Later..");
                }
            });

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Without this condition no menu is inflated, yet true is still returned, so an empty menu
        // is shown.
        if (Data.userDefaultType == Appconstants.MANAGER && Data.isStylistAlso == Appconstants.WANT_TO_USE_AS_STYLIST_AND_PROFILE_COMPLETE) {

            getMenuInflater().inflate(R.menu.menu_more, menu);

            MenuItem item = menu.getItem(0);
            // The custom action view takes the taps on item 0, so the listener below flips opened
            // itself.
            item.setActionView(R.layout.toggle_top_action_layout);
            View actionView = menu.getItem(0).getActionView();
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    opened = !opened;

                    // Triggers onPrepareOptionsMenu, which redraws the toggle and swaps the rows.
                    invalidateOptionsMenu();

                }
            });
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen; the home screen is then started with CLEAR_TOP so Back from
        // More lands on it. The up button reuses this path.
        super.onBackPressed();
        Intent homeActivity = new Intent(MoreActivity.this, TodayAppointmentActivity.class);
        homeActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        overridePendingTransition(0, 0);
        startActivity(homeActivity);
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();

        // Both the app's own home id and the framework's up id are treated as Back.
        if (id == R.id.home || id == android.R.id.home) {
            onBackPressed();

        } else if (id == R.id.hidden_user_role) {
            opened = !opened;
            invalidateOptionsMenu();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Same condition as in onCreateOptionsMenu, so menu.getItem(0) exists whenever these
        // branches run.
        if (Data.userDefaultType == Appconstants.MANAGER && Data.isStylistAlso == Appconstants.WANT_TO_USE_AS_STYLIST_AND_PROFILE_COMPLETE) {
            if (opened) {
                changeRoleLayout.setVisibility(View.VISIBLE);
                profileLayout.setVisibility(View.GONE);
                menu.getItem(0).getActionView().setBackgroundColor(getResources().getColor(R.color.darkPink));
                ImageView arrow = (ImageView) menu.getItem(0).getActionView().findViewById(R.id.arrow);
                arrow.setImageResource(R.drawable.up_arrow_white);

                // The offered role is always the opposite of the current one: a manager sees the
                // stylist text and toBeChangeRole becomes STYLIST, and any other type is offered
                // MANAGER.
                if (Data.userType == Appconstants.MANAGER) {
                    textChangeRole.setText("Use NORVORIX as Stylist");
                    toBeChangeRole = Appconstants.STYLIST;
                } else {
                    textChangeRole.setText("Use NORVORIX as Manager");
                    toBeChangeRole = Appconstants.MANAGER;
                }
            } else {
                // The collapsed state restores the primary colour and the down arrow, hides the
                // change-role row and shows the profile row again.
                menu.getItem(0).getActionView().setBackgroundColor(getResources().getColor(R.color.color_primary));
                ImageView arrow = (ImageView) menu.getItem(0).getActionView().findViewById(R.id.arrow);
                arrow.setImageResource(R.drawable.down_arrow_white);
                changeRoleLayout.setVisibility(View.GONE);
                profileLayout.setVisibility(View.VISIBLE);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the fonts it handles are applied as layouts
        // inflate.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
