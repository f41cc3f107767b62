/*
 * Shows the terms of service screen with a custom action bar title and font, and treats the
 * home/up item as back navigation.
 */
package com.norvorix.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.norvorix.R;
import com.norvorix.utils.CommonUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TermsOfServiceActivity extends MainActivity {

    private TextView termsOfServiceTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_service);
        CommonUtils.customizeActionBar(TermsOfServiceActivity.this, "Terms Of Service", "RalewayRegular.ttf");
        CommonUtils.sendMenuArgument(this, R.id.more_menu);
        termsOfServiceTextView = (TextView) findViewById(R.id.terms_of_service);
    }

    /**
     * Returns true without inflating anything, so the activity adds no menu items of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.home || id == android.R.id.home) {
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
