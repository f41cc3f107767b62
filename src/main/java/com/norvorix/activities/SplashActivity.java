/*
 * Shows the splash layout, registers the device for push messages on a background thread, and
 * after a fixed delay opens a screen chosen from the launch intent and the stored access token.
 * Registration and the delay run independently, so the next screen may open before a device token
 * exists. The token is written to preferences only when registration succeeds.
 */
package com.norvorix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norvorix.GcmBroadcastReceiver;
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
        // Started before the timer so that registration overlaps the splash delay.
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
                    // A failed registration returns null, which onPostExecute skips, so any
                    // previously saved token stays in place.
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
        // This is -1 when the activity was launched without a notification flag.
        int flag = getIntent().getIntExtra("flag", -1);
        // A missing key reads as an empty string, so the isEmpty test is what detects a signed-out
        // user.
        String token = CommonUtils.getSharedPreferencesString(this, "access_token");
        Intent intent = new Intent(this, LoginActivity.class);
        if (token != null && !token.isEmpty()) {
            Intent screen = GcmBroadcastReceiver.notificationScreen(this, flag, getIntent().getIntExtra("appointment_id", -1));
            if (screen != null)
                intent = screen;
        }
        startActivity(intent);
        // Finishing keeps the splash out of the back stack.
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapped so that Calligraphy can apply custom fonts to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
