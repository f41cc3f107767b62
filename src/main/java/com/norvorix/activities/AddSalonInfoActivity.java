package com.norvorix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

    private static final String[] KEYS = {"business_name", "business_type_name", "business_address", "business_city",
            "business_state", "business_country", "business_zipcode", "business_phone_number_prefix",
            "business_phone_number", "business_latitude", "business_longitude", "business_descriptions"};
    private static final int[] FIELDS = {R.id.edit_salon_name, R.id.edit_salon_type, R.id.edit_salon_address, R.id.edit_salon_city,
            R.id.edit_salon_state, R.id.edit_salon_country, R.id.edit_salon_zipcode, R.id.edit_salon_phone_prefix,
            R.id.edit_salon_phone, R.id.edit_salon_latitude, R.id.edit_salon_longitude, R.id.edit_salon_description};
    private boolean editMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_salon_info);
        CommonUtils.customizeActionBar(this, Appconstants.ADD_SALON_TITLE, "RalewayRegular.ttf");
        editMode = Appconstants.EDIT.equals(getIntent().getStringExtra(Appconstants.MODE_KEY));
        if (editMode) {
            Salon salon = (Salon) getIntent().getSerializableExtra(Appconstants.SALON_OBJECT);
            String[] values = {salon.getSalonName(), salon.getSalonType(), salon.getSalonAddress(), salon.getSalonCity(),
                    salon.getSalonState(), salon.getSalonCountry(), salon.getSalonZipCode(), salon.getSalonPhonePrefix(),
                    salon.getSalonPhoneNumber(), "" + salon.getSalonLatitude(), "" + salon.getSalonLongitude(), salon.getSalonDescription()};
            for (int i = 0; i < FIELDS.length; i++)
                ((EditText) findViewById(FIELDS[i])).setText(values[i]);
            findViewById(R.id.salon_images_layout).setVisibility(View.VISIBLE);
            showImages("frontImage", R.id.front_images);
            showImages("sideImage", R.id.side_images);
            showImages("insideImage", R.id.inside_images);
        }
    }

    private void showImages(String key, int layoutID) {
        LinearLayout imagesLayout = (LinearLayout) findViewById(layoutID);
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        for (String image : (ArrayList<String>) getIntent().getSerializableExtra(key)) {
            ImageView imageView = new ImageView(this);
            imagesLayout.addView(imageView, new LinearLayout.LayoutParams(size, size));
            Picasso.with(this).load(image).placeholder(R.drawable.view_placeholder).error(R.drawable.view_placeholder).fit().into(imageView);
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.btn_save_salon)
            saveSalonCall();
    }

    private void saveSalonCall() {
        RequestParams params = new RequestParams();
        for (int i = 0; i < FIELDS.length; i++)
            params.put(KEYS[i], ((EditText) findViewById(FIELDS[i])).getText().toString().trim());
        String url;
        if (editMode) {
            params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
            url = "http://business.salonapp.example:3030/edit_business_profile_info";
        } else {
            url = "http://business.salonapp.example:3030/add_business";
        }
        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.alertDialog(this, "Please Check Your Internet Connection");
        } else {
            CommonUtils.loadingBox(this, "Saving Salon Info...", false);
            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(10000);
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    CommonUtils.loadingBoxStop(AddSalonInfoActivity.this);
                    try {
                        JSONObject jsonObject = new JSONObject(new String(response));
                        if (jsonObject.getInt("status") == 200) {
                            Intent returnIntent = new Intent();
                            if (!editMode) {
                                returnIntent.putExtra(Appconstants.GET_SALON_NAME_KEY, ((EditText) findViewById(R.id.edit_salon_name)).getText().toString().trim());
                                returnIntent.putExtra(Appconstants.GET_SALON_ID_KEY, jsonObject.getJSONObject("data").getInt("business_id"));
                            }
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        } else {
                            CommonUtils.alertDialog(AddSalonInfoActivity.this, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    CommonUtils.loadingBoxStop(AddSalonInfoActivity.this);
                    CommonUtils.alertDialog(AddSalonInfoActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
