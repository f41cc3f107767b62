/*
 * Shows and edits a business's website, Facebook page and Twitter name. On creation it fetches the
 * saved values using the stored access token and fills three text fields. For a stylist user the
 * fields are disabled and the save button is hidden. Saving trims the fields, checks the two URLs
 * only when they are non-empty, and posts all three values back, closing the screen on a status
 * 200 reply. Both requests show a blocking loading box that each reply path dismisses, and server
 * or parse errors appear as alert dialogs.
 */
package com.norvorix.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvorix.R;
import com.norvorix.constants.Appconstants;
import com.norvorix.utils.CommonUtils;
import com.norvorix.utils.Data;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SalonSocialMediaInfoActivity extends MainActivity {
    /**
     * These hold the last values loaded from the server or about to be sent to it;
     * saveMediaInfoToServer overwrites them from the fields before validating.
     */
    private String businessURLString,fbURLString,twitterURLString;
    private EditText businessURL,fbURL,twitterURL;
    private Button buttonSave;


    /**
     * initComponent must run before the fetch, because the response handler writes into the
     * EditText fields that initComponent looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salon_social_media_info);
        CommonUtils.customizeActionBar(this, "Social Media Info", "RalewayRegular.ttf");
        CommonUtils.sendMenuArgument(this, R.id.more_menu);
        initComponent();
        getSocialMediaInfoFromServer();
    }
    /**
     * Without connectivity this offers a retry dialog: "Try Again" calls this method again, "Exit"
     * closes the activity, and the neutral button has an empty label and no action.
     */
    private void getSocialMediaInfoFromServer()
    {
        if (!CommonUtils.internetCheck(this))
        {
            CommonUtils.alertDialogWithButtons(this, "Connection Failed", "Please Check Your Internet Connection",
                    "Try Again", "Exit", "", new CommonUtils.AlertCallBackWithNeutralInterface()
                    {
                        @Override
                        public void positiveClick()
                        {
                            getSocialMediaInfoFromServer();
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
                    });

        }
        else
        {
            CommonUtils.loadingBox(this,"Fetching Data...",false);
            RequestParams requestParams = new RequestParams();
            requestParams.put("access_token",CommonUtils.getSharedPreferencesString(this,"access_token"));
            AsyncHttpClient client = new AsyncHttpClient();
            // A connection attempt gives up after 10000 ms, that is 10 seconds, and the reply then
            // arrives in onFailure.
            client.setConnectTimeout(10000);
            client.post("https://business.salon-portal.example:3030/get_social_media_info",requestParams,new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        // Only the first element of the data array is read. An empty array or any
                        // missing key throws JSONException and is handled by the catch block
                        // below.
                        if(status == 200){
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            JSONObject dataObject = jsonArray.getJSONObject(0);
                            businessURLString = dataObject.getString("business_website");
                            fbURLString = dataObject.getString("facebook_page");
                            twitterURLString = dataObject.getString("twitter_username");
                            businessURL.setText(businessURLString);
                            fbURL.setText(fbURLString);
                            twitterURL.setText(twitterURLString);
                        }
                        else {
                            // A non-200 status shows the server's own message field.
                            CommonUtils.loadingBoxStop(SalonSocialMediaInfoActivity.this);
                            String message = jsonObject.getString("message");
                            CommonUtils.alertDialog(SalonSocialMediaInfoActivity.this,message);
                        }
                    } catch (JSONException e) {
                        // A parse failure shows the exception text itself rather than a fixed
                        // message.
                        CommonUtils.loadingBoxStop(SalonSocialMediaInfoActivity.this);
                        String message = e.getMessage();
                        CommonUtils.alertDialog(SalonSocialMediaInfoActivity.this,message);
                    }
                    finally {
                        // The finally block dismisses the loading box on every path, including
                        // success, where nothing else stops it.
                        CommonUtils.loadingBoxStop(SalonSocialMediaInfoActivity.this);
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Network or HTTP failure shows a fixed retry message, and the fields keep
                    // whatever they held before.
                    CommonUtils.loadingBoxStop(SalonSocialMediaInfoActivity.this);
                    CommonUtils.alertDialog(SalonSocialMediaInfoActivity.this,"Please try Again Later..");
                }
            });
        }
    }

    /**
     * Looks up the views, so it must run after setContentView.
     */
    private void initComponent(){
        businessURL = (EditText)findViewById(R.id.business_url);
        fbURL = (EditText)findViewById(R.id.fb_url);
        twitterURL = (EditText)findViewById(R.id.twitter_url);
        buttonSave = (Button)findViewById(R.id.btn_save_media_info);
        // User type 1 may only view the info, not edit it
        if(Data.userType == Appconstants.STYLIST){
            businessURL.setEnabled(false);
            fbURL.setEnabled(false);
            twitterURL.setEnabled(false);
            buttonSave.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches by view id; only the save button has an action.
     */
    public void onClick(View view){
        switch(view.getId()){
            case R.id.btn_save_media_info:
                saveMediaInfoToServer();
                break;
        }

    }

    /**
     * The business URL is checked first, then the Facebook URL, and the first failing check shows
     * its alert so nothing is sent. An empty field skips its check, so clearing a field is
     * allowed. The Twitter name is never checked.
     */
    private void saveMediaInfoToServer(){
        businessURLString = businessURL.getText().toString().trim();
        fbURLString = fbURL.getText().toString().trim();
        twitterURLString = twitterURL.getText().toString().trim();

        if(!businessURLString.isEmpty() && !CommonUtils.validateWebURL(businessURLString))
        {
            CommonUtils.alertDialog(this,"Please enter your correct business URL.");
        }
        else if(!fbURLString.isEmpty() && !CommonUtils.validateFBUrl(fbURLString))
        {
            CommonUtils.alertDialog(this,"Please enter your valid Facebook URL.\ne.g.www.facebook.com/anyPage");
        }
        else{
            // When offline only an alert is shown; no loading box is opened, so there is none to
            // stop.
            if (!CommonUtils.internetCheck(this)) {
                CommonUtils.alertDialog(this, "Please Check Your Internet Connection");
            } else {
                RequestParams requestParams = new RequestParams();
                requestParams.put("access_token",CommonUtils.getSharedPreferencesString(this,"access_token"));
                requestParams.put("business_website",businessURLString);
                requestParams.put("facebook_page",fbURLString);
                requestParams.put("twitter_username",twitterURLString);
                AsyncHttpClient client = new AsyncHttpClient();
                CommonUtils.loadingBox(this,"Saving social media info...",false);
                client.setConnectTimeout(10000);
                // All three trimmed values are sent, including empty ones, together with the
                // access token.
                client.post("https://business.salon-portal.example:3030/edit_social_media_info",requestParams,new AsyncHttpResponseHandler(){

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = new String(responseBody);
                        // The loading box is stopped before parsing, so every success path leaves
                        // it closed.
                        CommonUtils.loadingBoxStop(SalonSocialMediaInfoActivity.this);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            String message = jsonObject.getString("message");
                            // Status 200 closes the screen. Any other status shows the server
                            // message and keeps the entered values so the user can try again.
                            switch (status) {
                                case 200:
                                    finish();
                                    break;

                                default:
                                    CommonUtils.alertDialog(SalonSocialMediaInfoActivity.this, message);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtils.alertDialog(SalonSocialMediaInfoActivity.this, "Please try Again Later..");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        CommonUtils.loadingBoxStop(SalonSocialMediaInfoActivity.this);
                        CommonUtils.alertDialog(SalonSocialMediaInfoActivity.this,"Please try Again Later..");
                    }
                });
            }

        }

    }

    /**
     * Both the framework home id and the app's own home id go back. The settings item is consumed
     * with no action, and every other item defers to the parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
            case R.id.home:
                onBackPressed();
                break;
            case R.id.action_settings:
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    /**
     * Wraps the base context with Calligraphy so the custom fonts apply to this activity's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
