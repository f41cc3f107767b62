/*
 * Shows the dashboard, opens other screens from its tiles, and lets a manager set one discount
 * percentage that is posted to the server. The discount can change in three ways: one tap on plus
 * or minus, holding either button (RptUpdater repeats the step every 100 ms until the finger
 * lifts), or a horizontal fling on the discount panel. Each path reads the current value from
 * textViewDiscount, steps it within the Appconstants bounds, writes it back and calls
 * applyDiscountOnAllServices. That method keeps at most one request in flight and sends the latest
 * value when it ends.
 */
package com.norvorix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvorix.R;
import com.norvorix.constants.Appconstants;
import com.norvorix.utils.CommonUtils;
import com.norvorix.utils.Data;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HomeActivity extends MainActivity implements View.OnLongClickListener, View.OnTouchListener, GestureDetector.OnGestureListener {

    private ImageView plusDiscount, minusDiscount;
    private TextView textViewDiscount;
    /**
     * Last discount value read from or written to textViewDiscount; onFinish compares it with the
     * value just sent to decide whether another request is needed.
     */
    private int discount = 0;
    private RelativeLayout relativeLayoutDiscount;
    private LinearLayout discountLayout;
    private GestureDetectorCompat mDetector;
    /**
     * Set by onLongClick and cleared by onTouch on ACTION_UP or ACTION_CANCEL; RptUpdater keeps
     * reposting itself only while one of these two flags is true.
     */
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;
    /**
     * True from the moment a discount request is posted until its onFinish runs; calls made in
     * between return at once.
     */
    private boolean applyingDiscount = false;
    /**
     * Created on the thread that constructs the activity, the main thread, so RptUpdater steps and
     * their UI changes run there too.
     */
    private Handler repeatUpdateHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        CommonUtils.sendMenuArgument(this, R.id.dashboard_menu);
        initComponents();
    }

    private void initComponents() {
        textViewDiscount = (TextView) findViewById(R.id.discount_text);
        plusDiscount = (ImageView) findViewById(R.id.discount_plus);
        minusDiscount = (ImageView) findViewById(R.id.discount_minus);
        relativeLayoutDiscount = (RelativeLayout) findViewById(R.id.discount);
        discountLayout = (LinearLayout) findViewById(R.id.discount_layout);
        // Stylists never see the discount panel, so none of the discount gestures can reach them;
        // Data.userType is filled from the login response.
        if (Data.userType == Appconstants.STYLIST) {
            relativeLayoutDiscount.setVisibility(View.GONE);
        }
        plusDiscount.setOnLongClickListener(this);
        minusDiscount.setOnLongClickListener(this);

        // These listeners only watch for the finger lifting so auto-repeat can stop; they return
        // false, so the buttons still detect long clicks normally.
        plusDiscount.setOnTouchListener(this);
        minusDiscount.setOnTouchListener(this);
        mDetector = new GestureDetectorCompat(this, this);
        // Every touch on the panel goes to the gesture detector and is consumed by returning true;
        // of the detector callbacks, only onFling acts.
        relativeLayoutDiscount.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDetector.onTouchEvent(event);
                return true;
            }
        });

    }

    /**
     * Handles the dashboard tiles and the plus/minus buttons by view id; ids not listed do
     * nothing. Settings finishes this screen after starting MoreActivity, while the other screens
     * open on top of it.
     */
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.discount_minus:
                decrement(textViewDiscount);
                break;
            case R.id.discount_plus:
                increment(textViewDiscount);
                break;
            case R.id.client_inbox_layout:
                intent = new Intent(this, ClientInboxActivity.class);
                startActivity(intent);
                break;
            case R.id.my_clients_layout:
                intent = new Intent(this, SelectCustomerActivity.class);
                intent.putExtra("screen with details", true);
                startActivity(intent);
                break;
            case R.id.my_creations_layout:
                CommonUtils.alertDialog(this, "This feature is not available yet. Please Wait for next Update");
                break;
            case R.id.norvorix_creations_layout:
                CommonUtils.alertDialog(this, "This feature is not available yet. Please Wait for next Update");
                break;
            case R.id.my_stats_layout:
                CommonUtils.alertDialog(this, "This feature is not available yet. Please Wait for next Update");
                break;
            case R.id.settings_layout:
                intent = new Intent(this, MoreActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Parses the number currently shown, which must be an integer or parseInt throws
     * NumberFormatException. It adds one step only while below MAX_DISCOUNT, recolors the buttons
     * to mark plus as the last direction, and sends the new value. At the maximum nothing changes
     * and no request is made, even while a held button keeps calling this method.
     */
    public void increment(TextView tv) {
        discount = Integer.parseInt(tv.getText().toString().trim());
        if (discount < Appconstants.MAX_DISCOUNT) {
            plusDiscount.setImageResource(R.drawable.plus_button_pink);
            minusDiscount.setImageResource(R.drawable.min_button_white);
            discount += Appconstants.MIN_DISCOUNT_CHANGE;
            tv.setText(discount + "");
            applyDiscountOnAllServices();
        }
    }

    /**
     * Mirror of increment: steps down only while the shown value is above MIN_DISCOUNT, and marks
     * minus as the last direction.
     */
    public void decrement(TextView tv) {
        discount = Integer.parseInt(tv.getText().toString().trim());
        if (discount > Appconstants.MIN_DISCOUNT) {
            minusDiscount.setImageResource(R.drawable.min_button_pink);
            plusDiscount.setImageResource(R.drawable.plus_button_white);
            discount -= Appconstants.MIN_DISCOUNT_CHANGE;
            tv.setText(discount + "");
            applyDiscountOnAllServices();
        }
    }

    /**
     * Posts the current discount with the stored access token. Example: a request for value A is
     * in flight and two more taps move the display two steps on; both taps return early here, then
     * onFinish sees that discount differs from A and posts the newest value once, so the value in
     * between is never sent.
     */
    private void applyDiscountOnAllServices() {
        if (applyingDiscount) {
            return; // the request running now sends the shown discount when it ends
        }
        // Captures the value being sent, so the toast and the onFinish comparison refer to this
        // request and not to later taps.
        final int tempDiscount = discount;
        // When offline, only an alert is shown and applyingDiscount stays false, so the next
        // change tries again.
        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.alertDialog(this, "Please Check Your Internet Connection");
        } else {
            RequestParams requestParams = new RequestParams();
            requestParams.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
            requestParams.put("discount_value", discount);
            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(10000);
            // Set just before posting so that changes made while the request runs are coalesced.
            applyingDiscount = true;
            client.post("https://api.salonapp.example:3030/apply_discount_on_all_services", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    String responseString = new String(response);
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // The status checked is the field in the JSON body, not the HTTP code; 200
                        // shows the sent percentage with the server message, and any other value
                        // shows the message as both a toast and an alert.
                        if (jsonObject.getInt("status") == 200){
                            Toast.makeText(HomeActivity.this, tempDiscount + "% " + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(HomeActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            CommonUtils.alertDialog(HomeActivity.this, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.alertDialog(HomeActivity.this, "Please try Again Later..");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    CommonUtils.alertDialog(HomeActivity.this, "Please try Again Later..");
                }

                // Runs after success or failure and clears the busy flag. If the shown value moved
                // while the request ran, it sends the newer one; a failed request is not repeated
                // unless the value changed.
                @Override
                public void onFinish() {
                    applyingDiscount = false;
                    if (discount != tempDiscount) {
                        applyDiscountOnAllServices();
                    }
                }
            });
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

    /**
     * Starts auto-repeat for plus or minus by setting that button's flag and posting the first
     * RptUpdater at once. Returns false for these two buttons, so the long click is not reported
     * as consumed.
     */
    @Override
    public boolean onLongClick(View view) {
        boolean result = false;
        switch (view.getId()) {
            case R.id.discount_plus:
                mAutoIncrement = true;
                repeatUpdateHandler.post(new RptUpdater(textViewDiscount));
                break;
            case R.id.discount_minus:
                mAutoDecrement = true;
                repeatUpdateHandler.post(new RptUpdater(textViewDiscount));
                break;
            default:
                result = true;
        }
        return result;
    }

    /**
     * Only ACTION_UP and ACTION_CANCEL matter here: they clear the auto-repeat flag, and the
     * RptUpdater already queued then finds both flags false and stops.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        switch (v.getId()) {
            case R.id.discount_plus:
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                        && mAutoIncrement) {
                    mAutoIncrement = false;
                }
                break;
            case R.id.discount_minus:
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                        && mAutoDecrement) {
                    mAutoDecrement = false;
                }
                break;
            default:
                result = true;
        }
        return result;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Reads the shown value first; an empty field counts as 0, while other unparsable text leaves
     * discount as it was. Direction comes from start x minus end x: a swipe from x=300 to x=100
     * gives 200, above 0, so the discount goes down one step. A rightward swipe gives a negative
     * difference and goes up, and equal x does nothing. The fling is always reported as handled.
     */
    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {

        try {
            discount = Integer.parseInt(textViewDiscount.getText()
                    .toString().trim());
        } catch (NumberFormatException ne) {
            if (textViewDiscount.getText().toString().trim().equals(""))
                discount = 0;
        }

        if (motionEvent.getX() - motionEvent2.getX() > 0.0f) {
            if (discount > Appconstants.MIN_DISCOUNT) {
                discount -= Appconstants.MIN_DISCOUNT_CHANGE;
                textViewDiscount.setText(discount + "");
                minusDiscount.setImageResource(R.drawable.min_button_pink);
                plusDiscount.setImageResource(R.drawable.plus_button_white);
                applyDiscountOnAllServices();
            }
        } else if (motionEvent.getX() - motionEvent2.getX() < 0.0f) {
            if (discount < Appconstants.MAX_DISCOUNT) {
                discount += Appconstants.MIN_DISCOUNT_CHANGE;
                textViewDiscount.setText(discount + "");
                plusDiscount.setImageResource(R.drawable.plus_button_pink);
                minusDiscount.setImageResource(R.drawable.min_button_white);
                applyDiscountOnAllServices();
            }
        }

        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    // Keeps stepping the discount while a plus/minus button is held down.
    class RptUpdater implements Runnable {
        TextView textView;

        RptUpdater(TextView textView) {
            this.textView = textView;
        }

        /**
         * Each run does one step and schedules a fresh instance 100 ms later, so a held button
         * steps about ten times a second. Once onTouch clears both flags, the next run does
         * nothing and the chain ends. Increment is checked first if both flags are set.
         */
        public void run() {
            if (mAutoIncrement) {
                increment(textView);
                repeatUpdateHandler.postDelayed(new RptUpdater(textView), 100);
            } else if (mAutoDecrement) {
                decrement(textView);
                repeatUpdateHandler.postDelayed(new RptUpdater(textView), 100);
            }
        }
    }
}
