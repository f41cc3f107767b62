/*
 * Lets the user edit a weekly grid of 15-minute slots in a week view and send it to a server as
 * seven 96-entry bit arrays. The slots are kept in tempAvailabilityMap, keyed by Calendar
 * day-of-week (Sunday = 1). They are filled either from a default 11:00–20:00 block or from the
 * server reply, both through setInitAvailability. A tap on a slot removes it, a tap on an empty
 * cell adds one, and a long press installs a temporary touch listener so that dragging adds or
 * erases a run of slots. Saving copies the working map into the static availabilityMap and posts
 * it, with each slot writing a 0 at its quarter-hour index.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alamkanak.weekview.WeekAvailability;
import com.alamkanak.weekview.WeekViewEvent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvorix.R;
import com.norvorix.constants.Appconstants;
import com.norvorix.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Registers itself for every week view callback it implements, and hands the week view each day's
 * slot list through onDayChange.
 */
public class AvailabilityActivity extends MainActivity implements WeekAvailability.EventClickListener,
        WeekAvailability.EmptyViewClickListener, WeekAvailability.EmptyViewLongPressListener,
        WeekAvailability.EventLongPressListener, WeekAvailability.DayChangeListener {


    private WeekAvailability mWeekAvailability;
    /**
     * Next event id, static so ids keep rising across instances. Callers bump it only when an add
     * method returns this value, which means a new slot was created.
     */
    private static int count = 1;
    /**
     * addedSlotID holds the id of the slot last created by the current add-drag, so the drag does
     * not treat that slot as one to erase; -1 means none. movingSlotID keeps the last
     * addAvailability result during a drag.
     */
    long addedSlotID = -1, movingSlotID = -1;
    /**
     * Last saved copy of the slot map, static and created once in initComponents;
     * saveAvailabilityCall reads this map, not the working one.
     */
    static HashMap<Integer, List<WeekViewEvent>> availabilityMap;
    /**
     * Slot erased during the current gesture; the add-drag puts it back when the finger reaches
     * the cell 15 minutes after it.
     */
    WeekViewEvent removedSlot;
    /**
     * Time of the long press that started the current drag; drags only act on cells whose day of
     * month matches it. It is reset to null when the finger lifts.
     */
    Date onPressedDate = null;
    /**
     * During an add-drag move, the last slot in list order that falls on the moved-over date.
     */
    WeekViewEvent previousAddedEvent = null;

    /**
     * Working slot lists keyed 1..7 like Calendar.DAY_OF_WEEK; every edit goes here and is
     * followed by a redraw.
     */
    private HashMap<Integer, List<WeekViewEvent>> tempAvailabilityMap = new HashMap<>();
    private LinearLayout bottomBar;
    private Button buttonSave;
    private boolean fromMoreActivity = false;

    TextView monthText;
    Typeface ralewayLight, ralewayRegular;

    /**
     * Match Calendar.DAY_OF_WEEK numbering, the same keys the slot maps use.
     */
    private static final int SUN = 1, MON = 2, TUE = 3, WED = 4, THU = 5, FRI = 6, SAT = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_availability);
        CommonUtils.customizeActionBar(AvailabilityActivity.this, "Set Availability", "RalewayRegular.ttf");
        initComponents();
    }

    @Override
    public void onBackPressed() {
        // Back presses are swallowed unless fromMoreActivity is set.
        if (fromMoreActivity)
            super.onBackPressed();
    }

    private void initComponents() {
        ralewayLight = Typeface.createFromAsset(getAssets(), "fonts/RalewayLight.ttf");
        ralewayRegular = Typeface.createFromAsset(getAssets(), "fonts/RalewayRegular.ttf");
        buttonSave = (Button) findViewById(R.id.action_save_availability);
        buttonSave.setTypeface(ralewayRegular);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        mWeekAvailability = (WeekAvailability) findViewById(R.id.weekView);


        // Set up a click listener on week view.
        mWeekAvailability.setOnEventClickListener(this);
        // The activity handles empty-cell taps, long presses on cells and on slots, and supplies
        // each day's events through onDayChange.
        mWeekAvailability.setEmptyViewLongPressListener(this);
        mWeekAvailability.setEventLongPressListener(this);
        mWeekAvailability.setDayChangeListener(this);
        mWeekAvailability.setEventLongPressListener(this);
        mWeekAvailability.setNumberOfVisibleDays(Appconstants.WEEK_VIEW);
        // convertTime later reads the start offset back through getmStartMinute.
        mWeekAvailability.setmEndMinute("23:59:59");
        mWeekAvailability.setmStartMinute("00:00:01");
        mWeekAvailability.goToHour(Appconstants.OPENING_HOUR);
        mWeekAvailability.setEmptyViewClickListener(this);
        // The map is static, so it is created only on the first launch and kept after that.
        if (availabilityMap == null)
            availabilityMap = new HashMap<>();

        // The extra's presence decides whether saved slots are fetched; getBooleanExtra falls back
        // to true if the extra holds no boolean.
        if (getIntent().hasExtra("from More")) {
            fromMoreActivity = getIntent().getBooleanExtra("from More", true);
            getInitAvailability();
        }
        // From More: show the bottom bar and mark the menu item. Otherwise, seed every day with
        // the default block and show Save straight away.
        if (fromMoreActivity) {
            bottomBar.setVisibility(View.VISIBLE);
            CommonUtils.sendMenuArgument(AvailabilityActivity.this, R.id.more_menu);
        } else {
            setDefaultAvailability();
            buttonSave.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Hide the up arrow during first-time setup, where back is also blocked.
        if (!fromMoreActivity)
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (fromMoreActivity) {
            // Up navigation goes through onBackPressed, which only leaves the screen when
            // fromMoreActivity is true.
            if (id == android.R.id.home || id == R.id.home) {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Click handler for the Save button; it asks for confirmation before saving.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_save_availability:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Confirm")
                        .setMessage("Are you sure you want to save changes?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        saveAvailabilitySlots();

                    }
                }).
                        setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                break;
        }
    }

    /**
     * HashMap.clone is a shallow copy, so the saved map shares the same day lists as the working
     * map.
     */
    private void saveAvailabilitySlots() {
        availabilityMap = (HashMap) tempAvailabilityMap.clone();
        saveAvailabilityCall();

    }

    /**
     * Builds one object per day_id 1..7 with a 96-entry bit array (24 hours × 4 quarter-hours)
     * preset to 1. It then writes 0 at each saved slot's quarter index; for example, a slot at
     * 13:45 gives 13*4 + 45/15 = 55.
     */
    private void saveAvailabilityCall() {
        JSONArray availabilityArray = new JSONArray();
        JSONArray bitArray;
        try {
            JSONObject mainRequest = new JSONObject();
            mainRequest.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
            JSONObject dayObject;
            for (int i = 0; i < 7; i++) {
                dayObject = new JSONObject();
                dayObject.put("day_id", i + 1);
                bitArray = new JSONArray();
                for (int j = 0; j < 96; j++) {
                    bitArray.put(1);
                }
                dayObject.put("bit", bitArray);
                availabilityArray.put(dayObject);
            }
            WeekViewEvent event;
            // Day keys 1..7 map to array positions 0..6. Only start times are read, so each slot
            // clears exactly one bit.
            for (int i = 1; i <= 7; i++) {
                if (availabilityMap.get(i) != null) {
                    if (availabilityMap.get(i).size() > 0) {
                        for (int j = 0; j < availabilityMap.get(i).size(); j++) {
                            event = availabilityMap.get(i).get(j);
                            // Integer division drops minutes past the quarter, so 10:40 still
                            // lands on index 40 + 2 = 42.
                            int startTimeDifference = (event.getStartTime().getTime().getHours() * 4) + event.getStartTime().getTime().getMinutes() / 15;
                            JSONArray tempArray = availabilityArray.getJSONObject(i - 1).getJSONArray("bit");
                            tempArray.put(startTimeDifference, 0);

                        }
                    }
                }
            }
            AsyncHttpClient client = new AsyncHttpClient();
            // The loading box opens before the connectivity check, so the offline branch has to
            // close it.
            CommonUtils.loadingBox(AvailabilityActivity.this, "Setting Availability", false);
            mainRequest.put("availabilityBit", availabilityArray);
            // The flag is 1 when the screen was launched for stylist setup, otherwise 0.
            if (getIntent().hasExtra("setup for stylist"))
                mainRequest.put("set_availability_flag", 1);
            else
                mainRequest.put("set_availability_flag", 0);
            if (!CommonUtils.internetCheck(AvailabilityActivity.this)) {
                CommonUtils.loadingBoxStop(AvailabilityActivity.this);
                CommonUtils.alertDialog(AvailabilityActivity.this, "Please Check Your Internet Connection");
            } else {
                // StringEntity can throw UnsupportedEncodingException, which is caught below.
                StringEntity se = new StringEntity(mainRequest.toString());
                se.setContentType("application/json");
                client.setConnectTimeout(30000);
                client.post(AvailabilityActivity.this, "https://backend.example:3030/set_availability", se, "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        String s = new String(response);
                        // The box is closed before parsing, so a parse failure does not leave it
                        // open.
                        CommonUtils.loadingBoxStop(AvailabilityActivity.this);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int status = jsonObject.getInt("status");
                            String message = jsonObject.getString("message");
                            switch (status) {
                                case 200:
                                    // On status 200, hide Save and leave by one of three routes:
                                    // return RESULT_OK for stylist setup, open
                                    // TodayAppointmentActivity in a new task after first-time
                                    // setup, or just finish when opened from More.
                                    buttonSave.setVisibility(View.GONE);
                                    if (getIntent().hasExtra("setup for stylist")) {
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        if (!fromMoreActivity) {
                                            Intent i = new Intent(AvailabilityActivity.this, TodayAppointmentActivity.class);
                                            // CLEAR_TASK together with NEW_TASK removes this
                                            // screen and everything beneath it from the back
                                            // stack.
                                            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            AvailabilityActivity.this.overridePendingTransition(0, 0);
                                            startActivity(i);
                                            AvailabilityActivity.this.finish();
                                        } else
                                            AvailabilityActivity.this.finish();
                                    }
                                    break;
                                // Any other status shows the server's message and keeps the screen
                                // open.
                                default:
                                    CommonUtils.alertDialog(AvailabilityActivity.this, message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        CommonUtils.loadingBoxStop(AvailabilityActivity.this);
                        CommonUtils.alertDialog(AvailabilityActivity.this, "Please try Again Later..");
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<WeekViewEvent> onDayChange(int day) {
        // Returns the stored list for the given day key, or a new empty list when that day has
        // none.
        return extractAvailableSlots(day);

    }

    /**
     * Formats 09:05 on 14 March as "Event of 09:05 3/14"; Calendar.MONTH is zero-based, hence the
     * +1.
     */
    private String getEventTitle(Calendar time) {
        return String.format("Event of %02d:%02d %s/%d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onEventClick(WeekViewEvent event) {
        // Date.getDay is 0 for Sunday, so +1 gives the Calendar.DAY_OF_WEEK key. Slots are matched
        // by exact start millis.
        for (WeekViewEvent addedSlot : extractAvailableSlots(event.getStartTime().getTime().getDay() + 1)) {
            if (event.getStartTime().getTime().getTime() == addedSlot.getStartTime().getTime().getTime()) {
                List<WeekViewEvent> temp = extractAvailableSlots(event.getStartTime().getTime().getDay() + 1);
                temp.remove(addedSlot);
                tempAvailabilityMap.put(event.getStartTime().getTime().getDay() + 1, temp);
                // Updates the Save button's visibility and redraws.
                availabilityNotSet();
                mWeekAvailability.notifyDatasetChanged();
                return;
            }
        }
    }

    @Override
    public void onEmptyViewClicked(Calendar time) {
        Date startTime;
        Date endTime;
        // Snaps the tapped time to its 15-minute cell.
        Date[] startNend = convertTime(time);
        startTime = startNend[0];
        endTime = startNend[1];
        if (startNend != null) {
            // A new slot returns the current count, so count advances. A cell that already has a
            // slot returns that slot's older id, and nothing changes.
            if (addAvailability(startTime, endTime) == count)
                count++;
        }
    }

    /**
     * Seeds all seven days with slots for indices 44..79, which is 11:00 (44*15 = 660 min) up to
     * the slot starting at 19:45. A 0 marks a slot and a 1 leaves the cell empty.
     */
    public void setDefaultAvailability() {
        JSONArray bitArray = new JSONArray();
        for (int j = 0; j < 96; j++) {
            if (j < 44 || (j >= 80))
                bitArray.put(1);
            else
                bitArray.put(0);
        }
        try {
            for (int i = 1; i <= 7; i++) {
                // Adds on top of any slots already stored, because addInitAvailability does not
                // skip duplicates.
                setInitAvailability(i, bitArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches saved bit arrays with the access token and rebuilds the slots day by day. The reply
     * is read as data.bit, a list of {day_id, bit} objects.
     */
    private void getInitAvailability() {
        RequestParams params = new RequestParams();
        params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
        AsyncHttpClient client = new AsyncHttpClient();
        CommonUtils.loadingBox(AvailabilityActivity.this, "Fetching Availability", false);
        if (!CommonUtils.internetCheck(AvailabilityActivity.this)) {
            CommonUtils.loadingBoxStop(AvailabilityActivity.this);
            CommonUtils.alertDialog(AvailabilityActivity.this, "Please Check Your Internet Connection");
        } else {
            client.setConnectTimeout(30000);
            client.post("https://backend.example:3030/get_availability", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    String s = new String(response);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        switch (status) {
                            case 200:
                                JSONArray availabilityArray = jsonObject.getJSONObject("data").getJSONArray("bit");
                                for (int i = 0; i < availabilityArray.length(); i++) {
                                    // day_id is used directly as the day-of-week key.
                                    int dayBit = availabilityArray.getJSONObject(i).getInt("day_id");
                                    JSONArray bitsArray = availabilityArray.getJSONObject(i).getJSONArray("bit");
                                    setInitAvailability(dayBit, bitsArray);
                                }
                                CommonUtils.loadingBoxStop(AvailabilityActivity.this);
                                break;
                            default:
                                CommonUtils.loadingBoxStop(AvailabilityActivity.this);
                                CommonUtils.alertDialog(AvailabilityActivity.this, message);
                                break;
                        }
                    } catch (JSONException e) {
                        CommonUtils.loadingBoxStop(AvailabilityActivity.this);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    CommonUtils.loadingBoxStop(AvailabilityActivity.this);
                    CommonUtils.alertDialog(AvailabilityActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    /**
     * Places day dayBit in the current week by shifting today by dayBit - today days; on a
     * Wednesday (4), day 2 lands two days back on Monday. Each 0 at index i becomes a 15-minute
     * slot starting i*15 minutes into the day, so index 45 is 11:15.
     */
    private void setInitAvailability(int dayBit, JSONArray bitsArray) throws JSONException {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        Calendar startTime = Calendar.getInstance();
        // Zeroing seconds and millis makes slot starts equal the snapped times that taps produce,
        // which the exact-millis matches rely on.
        startTime.set(Calendar.MILLISECOND, 0);
        startTime.set(Calendar.SECOND, 0);
        startTime.add(Calendar.DAY_OF_MONTH, -today + dayBit);
        for (int index = 0; index < bitsArray.length(); index++) {
            if (bitsArray.getInt(index) == 0) {
                int hour = ((index * 15) / 60);
                int minute = ((index * 15) % 60);
                startTime.set(Calendar.HOUR_OF_DAY, hour);
                startTime.set(Calendar.MINUTE, minute);
                // Cloned so the end time moves independently of startTime, which is reused for
                // later indices.
                Calendar endTime = (Calendar) startTime.clone();
                endTime.add(Calendar.MINUTE, 15);
                // addInitAvailability always returns count, so count advances for every slot.
                if (addInitAvailability(startTime.getTime(), endTime.getTime()) == count)
                    count++;
            }
        }
        // One redraw per day, after all of that day's slots are added.
        mWeekAvailability.notifyDatasetChanged();
    }

    @Override
    public void onEventLongPress(WeekViewEvent event) {
        // Remembered so that the drag only acts on the pressed date.
        onPressedDate = (Date) event.getStartTime().getTime().clone();
        final int day = event.getStartTime().getTime().getDay();
        List<WeekViewEvent> extractedList;
        extractedList = extractAvailableSlots(day + 1);

        removedSlot = event;
        // If the day already had a stored list, the slot disappears from the map right away; the
        // put covers the case where it did not.
        extractedList.remove(event);
        tempAvailabilityMap.put(day + 1, extractedList);
        buttonSave.setVisibility(View.VISIBLE);

        mWeekAvailability.notifyDatasetChanged();
        mWeekAvailability.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reads the pressed weekday's list on every touch event.
                List<WeekViewEvent> temp = extractAvailableSlots(day + 1);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Consuming DOWN keeps the rest of the gesture coming to this listener.
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Lifting the finger ends the drag: the listener is detached and all drag
                        // state is reset.
                        mWeekAvailability.setOnTouchListener(null);
                        removedSlot = null;
                        onPressedDate = null;
                        addedSlotID = -1;
                        previousAddedEvent = null;
                        availabilityNotSet();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float x = event.getX();
                        float y = event.getY();
                        Calendar timeonMove = mWeekAvailability.getTimeFromPoint(x, y);
                        if (timeonMove != null) {
                            Date DateOnMove = convertTime(timeonMove)[0];
                            for (WeekViewEvent addedSlot : temp) {
                                // Requires the cell's exact start and, when a press date is set,
                                // the same day of month.
                                if ((DateOnMove.getTime() == addedSlot.getStartTime().getTime().getTime()) && (onPressedDate == null | (onPressedDate != null && onPressedDate.getDate() == addedSlot.getStartTime().getTime().getDate()))) {
                                    //adding event to the tempset , removing from this
                                    removedSlot = addedSlot;
                                    temp.remove(addedSlot);
                                    tempAvailabilityMap.put(day + 1, temp);
                                    buttonSave.setVisibility(View.VISIBLE);
                                    mWeekAvailability.notifyDatasetChanged();
                                    break;
                                }
                            }
                            // When the finger is over a cell on the same date that is not the slot
                            // just erased, the gesture passes to onEmptyViewLongPress, which
                            // replaces this listener with the add-drag one.
                            if (removedSlot == null || (DateOnMove.getTime() != removedSlot.getStartTime().getTime().getTime())) {
                                if ((onPressedDate == null) | (onPressedDate != null && onPressedDate.getDate() == DateOnMove.getDate())) {
                                    onEmptyViewLongPress(timeonMove);
                                }
                            }
                        }
                        break;
                    default:
                        return false;
                }
                return false;
            }
        });
    }

    @Override
    public void onEmptyViewLongPress(final Calendar time) {
        onPressedDate = (Date) time.getTime().clone();
        Date DateOnPressed = convertTime(time)[0];
        // Day key for the list this drag reads, taken from the snapped press time.
        final int day = DateOnPressed.getDay();

        final Calendar currentDate = Calendar.getInstance();
        currentDate.getTime();
        mWeekAvailability.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Lifting the finger resets drag state and detaches the listener.
                        availabilityNotSet();
                        removedSlot = null;
                        onPressedDate = null;
                        addedSlotID = -1;
                        previousAddedEvent = null;
                        mWeekAvailability.setOnTouchListener(null);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float x = event.getX();
                        float y = event.getY();
                        List<WeekViewEvent> temp = new ArrayList<>();
                        Calendar timeonMove = mWeekAvailability.getTimeFromPoint(x, y);
                        if (timeonMove != null) {
                            Date startOnMove, endOnMove;
                            Date[] startNendOnMove = convertTime(timeonMove);
                            startOnMove = startNendOnMove[0];
                            endOnMove = startNendOnMove[1];
                            boolean added = false;
                            temp = extractAvailableSlots(day + 1);
                            if (temp.size() > 0) {
                                // The loop keeps the last slot in list order that is on the
                                // moved-over date.
                                for (WeekViewEvent previouslyAddedSlot : temp) {
                                    if (startOnMove.getDate() == previouslyAddedSlot.getStartTime().getTime().getDate()) {
                                        previousAddedEvent = previouslyAddedSlot;
                                    }
                                }
                                for (WeekViewEvent addedSlot : temp) {
                                    // A hit is an existing slot at this cell, on the pressed date,
                                    // that this drag did not just create.
                                    if (startOnMove.getTime() == addedSlot.getStartTime().getTime().getTime() && (onPressedDate == null | (onPressedDate != null && onPressedDate.getDate() == addedSlot.getStartTime().getTime().getDate())) && addedSlotID != addedSlot.getId()) {
                                        added = true;
                                        if (previousAddedEvent.getStartTime().getTime().getTime() - addedSlot.getStartTime().getTime().getTime() == 15 * 60 * 1000)//if the last slot of the day starts 15 minutes after this one, remove it
                                            onEventClick(previousAddedEvent);
                                        onPressedDate = (Date) time.getTime().clone();
                                        // Switches to erase mode: onEventLongPress removes this
                                        // slot and installs its own touch listener.
                                        onEventLongPress(addedSlot);
                                        break;
                                    }
                                }
                                // Leaves the switch, so no slot is added on this move.
                                if (added)
                                    break;
                            }
                            if (!added) {
                                // Slots are added only on the date of the original press.
                                if (DateOnPressed.getDate() == startOnMove.getDate()) {
                                    if (removedSlot != null && removedSlot.getStartTime().getTime().getDate() == startOnMove.getDate() && removedSlot.getStartTime().getTime().getDay() == startOnMove.getDay()) {
                                        // Moving to the cell 15 minutes after the slot erased
                                        // earlier in this gesture puts that slot back; for
                                        // example, 10:00 was erased and the finger is now at
                                        // 10:15.
                                        if ((startOnMove.getTime() - removedSlot.getStartTime().getTime().getTime()) == (15 * 60 * 1000)) {
                                            if (addAvailability(removedSlot.getStartTime().getTime(), removedSlot.getEndTime().getTime()) == count)
                                                count++;
                                        }
                                    }
                                    // Returns count for a new slot or the existing slot's id. Only
                                    // a new id is recorded in addedSlotID, so the next move will
                                    // not erase it.
                                    movingSlotID = addAvailability(startOnMove, endOnMove);
                                    if (movingSlotID == count) {
                                        addedSlotID = movingSlotID;
                                        count++;
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        return false;
                }
                return false;
            }
        });
    }

    /**
     * Adds a 15-minute slot to the day's list unless one with the same start millis exists; in
     * that case it returns that slot's id and changes nothing. The new slot takes id count, and
     * the caller must increment count when the result equals it.
     */
    public long addAvailability(Date startTime, Date endTime) {
        Calendar startEventTime, endEventTime;
        startEventTime = Calendar.getInstance();
        startEventTime.setTime(startTime);
        int day = startTime.getDay();
        endEventTime = Calendar.getInstance();
        endEventTime.setTime(endTime);
        List<WeekViewEvent> temp = new ArrayList<>();
        // The key is Date.getDay (Sunday 0) + 1, the same numbering as Calendar.DAY_OF_WEEK.
        temp = extractAvailableSlots(day + 1);
        for (WeekViewEvent addedSlot : temp) {
            if (startTime.getTime() == addedSlot.getStartTime().getTime().getTime()) {
                return addedSlot.getId();
            }
        }
        WeekViewEvent availabilityEvent = new WeekViewEvent(count, "", startEventTime, endEventTime);
        availabilityEvent.setColor(getResources().getColor(R.color.event_color_past));
        temp.add(availabilityEvent);

        // Needed when the day had no stored list; otherwise it stores the same list again.
        tempAvailabilityMap.put(startEventTime.getTime().getDay() + 1, temp);
        buttonSave.setVisibility(View.VISIBLE);
        mWeekAvailability.notifyDatasetChanged();
        return count;
    }


    /**
     * Like addAvailability but without the duplicate check, the Save button or a redraw;
     * setInitAvailability redraws once per day instead.
     */
    public long addInitAvailability(Date startTime, Date endTime) {
        Calendar startEventTime, endEventTime;
        startEventTime = Calendar.getInstance();
        startEventTime.setTime(startTime);
        int day = startTime.getDay();
        endEventTime = Calendar.getInstance();
        endEventTime.setTime(endTime);
        List<WeekViewEvent> temp = new ArrayList<>();
        temp = extractAvailableSlots(day + 1);

        WeekViewEvent availabilityEvent = new WeekViewEvent(count, "", startEventTime, endEventTime);
        availabilityEvent.setColor(getResources().getColor(R.color.event_color_past));
        temp.add(availabilityEvent);
        tempAvailabilityMap.put(startEventTime.getTime().getDay() + 1, temp);
        return count;
    }

    /**
     * Returns the map's own list, so callers that change it change the map directly. An empty day
     * yields a new list that is kept only if the caller puts it back.
     */
    private List<WeekViewEvent> extractAvailableSlots(int day) {
        List<WeekViewEvent> temp;
        temp = tempAvailabilityMap.get(day);
        if (temp == null) {
            temp = new ArrayList<>();
        }
        return temp;
    }

    /**
     * Snaps a time down to its 15-minute cell using epoch minutes, which drops seconds and millis,
     * and returns the cell's start and end. With getmStartMinute() at 0, 10:37:20 becomes 10:30 to
     * 10:45, since 637 % 60 = 37 and 37 % 15 = 7.
     */
    private Date[] convertTime(Calendar time) {
        int startMinute = mWeekAvailability.getmStartMinute();
        Date timed = time.getTime();
        int hours = timed.getHours(), minutes = timed.getMinutes();
        Date startTime = new Date();
        Date endTime = new Date();
        // Minutes since midnight, used only to find the offset within the quarter-hour.
        minutes += hours * 60;
        long timeInMinutes;
        timeInMinutes = timed.getTime() / 1000 / 60;
        // snap down to the start of the 15-minute slot
        timeInMinutes = timeInMinutes - (((minutes + startMinute) % 60) % 15) + startMinute;
        timed.setTime(timeInMinutes * 60 * 1000);
        startTime.setTime(timeInMinutes * 60 * 1000);
        timeInMinutes = timeInMinutes + 15;
        timed.setTime(timeInMinutes * 60 * 1000);
        endTime.setTime(timeInMinutes * 60 * 1000);
        return new Date[]{startTime, endTime};

    }

    /**
     * Shows Save while any day has at least one slot and hides it otherwise; it redraws in both
     * cases.
     */
    public void availabilityNotSet() {
        for (int i = 1; i <= 7; i++)
            if ((tempAvailabilityMap.get(i)) != null)
                if (tempAvailabilityMap.get(i).size() > 0) {
                    buttonSave.setVisibility(View.VISIBLE);
                    mWeekAvailability.notifyDatasetChanged();
                    return;
                }
        buttonSave.setVisibility(View.GONE);
        mWeekAvailability.notifyDatasetChanged();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so the Calligraphy library can apply the custom fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


}
