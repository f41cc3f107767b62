/*
 * Shows the static help layout under a titled action bar, passes the more_menu id to
 * CommonUtils.sendMenuArgument, and treats the toolbar home button as back. The context is wrapped
 * by Calligraphy so that layout fonts apply.
 */
package com.norvorix.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import com.norvorix.R;
import com.norvorix.utils.CommonUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HelpAndSupport extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_and_support);
        CommonUtils.customizeActionBar(this, "Help and Support", "RalewayRegular.ttf");
        CommonUtils.sendMenuArgument(this, R.id.more_menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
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
