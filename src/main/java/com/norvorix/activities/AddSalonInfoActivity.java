/*
 * Lets the user fill in a salon's profile and posts it to the backend. The activity has two modes,
 * chosen once in onCreate from the launching intent and kept in editMode. In edit mode, the form
 * is prefilled from a Salon passed in the intent, existing photos are shown, and the save call
 * carries the stored access token to the edit endpoint. In add mode, the form starts empty and the
 * save goes to the add endpoint without a token. A successful save hands the result back to the
 * caller through setResult and closes the screen.
 */
package com.norvorix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvorix.R;
import com.norvorix.constants.Appconstants;
import com.norvorix.entities.Salon;
import com.norvorix.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddSalonInfoActivity extends MainActivity {

    /**
     * One field per form input. In edit mode they are prefilled from the Salon, and saveSalonCall
     * always reads them back trimmed.
     */
    private EditText editTextSalonName, editTextSalonType, editTextSalonAddress, editTextSalonCity, editTextSalonState,
            editTextSalonCountry, editTextSalonZipCode, editTextSalonPhonePrefix, editTextSalonPhone, editTextSalonLatitude,
            editTextSalonLongitude, editTextSalonDescription;
    /**
     * Set once in onCreate. It decides whether the form is prefilled, which endpoint the save
     * uses, whether the access token is sent, and what the returned intent carries.
     */
    private boolean editMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_salon_info);
        CommonUtils.customizeActionBar(this, Appconstants.ADD_SALON_TITLE, "RalewayRegular.ttf");
        editTextSalonName = (EditText) findViewById(R.id.edit_salon_name);
        editTextSalonType = (EditText) findViewById(R.id.edit_salon_type);
        editTextSalonAddress = (EditText) findViewById(R.id.edit_salon_address);
        editTextSalonCity = (EditText) findViewById(R.id.edit_salon_city);
        editTextSalonState = (EditText) findViewById(R.id.edit_salon_state);
        editTextSalonCountry = (EditText) findViewById(R.id.edit_salon_country);
        editTextSalonZipCode = (EditText) findViewById(R.id.edit_salon_zipcode);
        editTextSalonPhonePrefix = (EditText) findViewById(R.id.edit_salon_phone_prefix);
        editTextSalonPhone = (EditText) findViewById(R.id.edit_salon_phone);
        editTextSalonLatitude = (EditText) findViewById(R.id.edit_salon_latitude);
        editTextSalonLongitude = (EditText) findViewById(R.id.edit_salon_longitude);
        editTextSalonDescription = (EditText) findViewById(R.id.edit_salon_description);
        // Comparing from the constant's side means an intent with no mode extra compares against
        // null and gives false, so the screen opens in add mode.
        editMode = Appconstants.EDIT.equals(getIntent().getStringExtra(Appconstants.MODE_KEY));
        if (editMode) {
            Salon salon = (Salon) getIntent().getSerializableExtra(Appconstants.SALON_OBJECT);
            editTextSalonName.setText(salon.getSalonName());
            editTextSalonType.setText(salon.getSalonType());
            editTextSalonAddress.setText(salon.getSalonAddress());
            editTextSalonCity.setText(salon.getSalonCity());
            editTextSalonState.setText(salon.getSalonState());
            editTextSalonCountry.setText(salon.getSalonCountry());
            editTextSalonZipCode.setText(salon.getSalonZipCode());
            editTextSalonPhonePrefix.setText(salon.getSalonPhonePrefix());
            editTextSalonPhone.setText(salon.getSalonPhoneNumber());
            // Concatenating with an empty string turns the numeric coordinates into text for the
            // inputs. On save they are sent back as whatever text the user left there, with no
            // numeric check.
            editTextSalonLatitude.setText("" + salon.getSalonLatitude());
            editTextSalonLongitude.setText("" + salon.getSalonLongitude());
            editTextSalonDescription.setText(salon.getSalonDescription());
            // The photo section is shown only in edit mode. Each of the three intent extras is
            // expected to hold a list of image addresses, one list per row.
            findViewById(R.id.salon_images_layout).setVisibility(View.VISIBLE);
            showImages("frontImage", R.id.front_images);
            showImages("sideImage", R.id.side_images);
            showImages("insideImage", R.id.inside_images);
        }
    }

    private void showImages(String key, int layoutID) {
        LinearLayout imagesLayout = (LinearLayout) findViewById(layoutID);
        // Converts 80 dp to pixels so thumbnails keep the same physical size on every screen. For
        // example, at density 2.0 this gives 160, so each thumbnail is 160 by 160 pixels.
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        for (String image : (ArrayList<String>) getIntent().getSerializableExtra(key)) {
            ImageView imageView = new ImageView(this);
            imagesLayout.addView(imageView, new LinearLayout.LayoutParams(size, size));
            // Each address is loaded asynchronously into its own square view. The same placeholder
            // appears while loading and when a load fails, and fit() scales the picture to the
            // view's measured size.
            Picasso.with(this).load(image).placeholder(R.drawable.view_placeholder).error(R.drawable.view_placeholder).fit().into(imageView);
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.btn_save_salon)
            saveSalonCall();
    }

    /**
     * Builds the request from every form field before checking connectivity. The parameter names
     * are the same in both modes, so only the token and the endpoint differ between add and edit.
     */
    private void saveSalonCall() {
        RequestParams params = new RequestParams();
        params.put("business_name", editTextSalonName.getText().toString().trim());
        params.put("business_type_name", editTextSalonType.getText().toString().trim());
        params.put("business_address", editTextSalonAddress.getText().toString().trim());
        params.put("business_city", editTextSalonCity.getText().toString().trim());
        params.put("business_state", editTextSalonState.getText().toString().trim());
        params.put("business_country", editTextSalonCountry.getText().toString().trim());
        params.put("business_zipcode", editTextSalonZipCode.getText().toString().trim());
        params.put("business_phone_number_prefix", editTextSalonPhonePrefix.getText().toString().trim());
        params.put("business_phone_number", editTextSalonPhone.getText().toString().trim());
        params.put("business_latitude", editTextSalonLatitude.getText().toString().trim());
        params.put("business_longitude", editTextSalonLongitude.getText().toString().trim());
        params.put("business_descriptions", editTextSalonDescription.getText().toString().trim());
        String url;
        if (editMode) {
            // Only an edit identifies the salon through the logged-in user's token. An add sends
            // no token at all.
            params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
            url = "https://business.salonapp.example:3030/edit_business_profile_info";
        } else {
            url = "https://business.salonapp.example:3030/add_business";
        }
        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.alertDialog(this, "Please Check Your Internet Connection");
        } else {
            CommonUtils.loadingBox(this, "Saving Salon Info...", false);
            AsyncHttpClient client = new AsyncHttpClient();
            // The connect timeout is in milliseconds, so 10000 means 10 seconds.
            client.setConnectTimeout(10000);
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // The loading box is dismissed before the body is parsed, so it closes whether
                    // parsing succeeds or fails.
                    CommonUtils.loadingBoxStop(AddSalonInfoActivity.this);
                    try {
                        JSONObject jsonObject = new JSONObject(new String(response));
                        // Success is judged by the status field inside the JSON body, not by the
                        // HTTP code. Any other status shows the server's message and keeps the
                        // form open for another try.
                        if (jsonObject.getInt("status") == 200) {
                            Intent returnIntent = new Intent();
                            // Only an add returns the salon's name and the new business_id read
                            // from data. An edit still returns RESULT_OK, but with an empty
                            // intent.
                            if (!editMode) {
                                returnIntent.putExtra(Appconstants.GET_SALON_NAME_KEY, editTextSalonName.getText().toString().trim());
                                returnIntent.putExtra(Appconstants.GET_SALON_ID_KEY, jsonObject.getJSONObject("data").getInt("business_id"));
                            }
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        } else {
                            CommonUtils.alertDialog(AddSalonInfoActivity.this, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        // A body that isn't the expected JSON only prints a stack trace, and the
                        // user stays on the form with no message.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    CommonUtils.loadingBoxStop(AddSalonInfoActivity.this);
                    // Network errors and non-2xx responses end here with a generic message, and
                    // the form is kept.
                    CommonUtils.alertDialog(AddSalonInfoActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both the platform's home id and the app's own home id are treated as the up button.
        if (id == android.R.id.home || id == R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the fonts named in layouts. It has to
        // happen here, before any view is inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
