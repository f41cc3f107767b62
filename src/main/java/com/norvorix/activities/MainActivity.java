package com.norvorix.activities;

import android.support.v7.app.AppCompatActivity;

import com.norvorix.utils.Data;

/**
 * Base of every screen. Data.context holds the screen in front, so that a push message shows an
 * in-app dialog only while one is.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        Data.context = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Data.context = null;
    }
}
