package com.norvorix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norvorix.R;
import com.norvorix.constants.Appconstants;
import com.norvorix.utils.CommonUtils;

import java.io.IOException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        registerInBackground();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openNextScreen();
            }
        }, Appconstants.SPLASH_TIME_OUT);
    }

    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return GoogleCloudMessaging.getInstance(SplashActivity.this).register(Appconstants.SENDER_ID);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String token) {
                if (token != null)
                    CommonUtils.saveSharedPreferencesString(SplashActivity.this, "device_token", token);
            }
        }.execute();
    }

    /**
     * A notification's flag opens what GcmBroadcastReceiver opens for it, when a user is signed in;
     * otherwise the login screen shows.
     */
    private void openNextScreen() {
        int flag = getIntent().getIntExtra("flag", -1);
        String token = CommonUtils.getSharedPreferencesString(this, "access_token");
        Intent intent = new Intent(this, LoginActivity.class);
        if (token != null && !token.isEmpty()) {
            if (flag == Appconstants.BEFORE_APPOINTMENT_REMINDER_FLAG || flag == Appconstants.CANCEL_APPOINTMENT_PUSH_FOR_STYLIST || flag == Appconstants.EDIT_APPOINTMENT_PUSH_FOR_STYLIST || flag == Appconstants.CANCEL_APPOINTMENT_FOR_STYLIST || (flag >= Appconstants.APPOINTMENT_CONFIRMATION_PUSH_FROM_MANAGER && flag <= Appconstants.CARD_PAYMENT_CONFIRMATION_PUSH_FOR_STYLIST) || flag == Appconstants.DECLINED_BY_MANAGER) {
                intent = new Intent(this, AppointmentDetailsActivity.class);
                intent.putExtra("appointment_id", getIntent().getIntExtra("appointment_id", -1));
                intent.putExtra("Notification", true);
            } else if (flag == Appconstants.ADD_APPOINTMENT_FROM_MANAGER_FLAG || flag == Appconstants.ADD_APPOINTMENT_FROM_CUSTOMER) {
                intent = new Intent(this, ClientInboxActivity.class);
                intent.putExtra("Notification", true);
            } else if (flag == Appconstants.ACCOUNT_APPROVAL || flag == Appconstants.BUSINESS_APPROVAL) {
                intent = new Intent(this, TodayAppointmentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("Notification", true);
            }
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
