/*
 * Shows one stylist's appointments in day, week or month form, and lets the user book, block or
 * cancel 15-minute slots. extractMonthEvents fetches a month's weekday availability pattern and
 * appointments, then fills the shared events list through setDefaultAvailability and addEvent.
 * WeekView reads that list back through onMonthChange, while addEvent also colours dates on the
 * month fragment. Managers must first pick a stylist from the spinner that fetchStylist fills;
 * stylists always use their own user id. Tapping a free slot launches AddAppointmentActivity, and
 * onActivityResult completes the booking using the startEndTime saved before that launch.
 */
package com.norvorix.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.roomorama.caldroid.CaldroidListener;
import com.norvorix.R;
import com.norvorix.constants.Appconstants;
import com.norvorix.entities.Customer;
import com.norvorix.fragment.CustomMonthCalendarFragment;
import com.norvorix.utils.CommonUtils;
import com.norvorix.utils.Data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Serves as the listener for the week view, the stylist spinner and the month fragment. It
 * switches between the WeekView (day and week modes) and a CustomMonthCalendarFragment placed in
 * calendar_layout.
 */
public class CalendarActivity extends MainActivity implements WeekView.MonthChangeListener,WeekView.EventClickListener,WeekView.EmptyViewClickListener,WeekView.ChangeBackgroundListener,AdapterView.OnItemSelectedListener {
    private CustomMonthCalendarFragment customMonthCalendarFragment;
    private WeekView mWeekView;
    private Button buttonDayView, buttonWeekView, buttonMonthView;
    private String stylistId;
    private SimpleDateFormat formatter;
    private Spinner spinnerStylist;
    private RelativeLayout stylistSpinnerLayout;
    private ArrayAdapter<String> spinnerStylistAdapter;
    private Typeface ralewaySemiBold, ralewayRegular;
    private TextView monthText;
    /**
     * Start and end of the slot picked by the last tap or swipe. Index 0 is set before
     * AddAppointmentActivity is launched; index 1 is filled from that activity's result.
     */
    private Date[] startEndTime;
    /**
     * Holds the "Week View" and "Month View" dates that the view switches reopen; onDestroy wipes
     * it.
     */
    private SharedPreferences calendarPreference;
    /**
     * The mode currently shown. It holds DAY_VIEW, WEEK_VIEW or MONTH_VIEW, and each redraw
     * branches on it to refresh either the fragment or the WeekView.
     */
    private int viewType;
    /**
     * Month last loaded through onMonthChange. -1 forces the next call to fetch again, and
     * onItemSelected resets it to -1 when the stylist changes.
     */
    int currentThisMonth = -1;
    /**
     * Static counter that supplies ids for free-slot events. setDefaultAvailability increments it
     * and removeBlockedSlot decrements it, and being static it is shared by every instance of this
     * activity.
     */
    private static int count = 1;
    private FragmentManager manager = null;
    /**
     * Spinner labels, kept parallel to stylistIDArrayList so that a spinner position indexes both
     * lists. Index 0 is the hint row, whose id is "-1".
     */
    private ArrayList<String> stylistArrayList = new ArrayList<>();
    private ArrayList<String> stylistIDArrayList = new ArrayList<>();
    /**
     * Month and year of the last extractMonthEvents call, which cancelEvent reuses to reload after
     * a cancellation.
     */
    private int newMonth;
    private int newYear;
    private boolean isMonthChange = false;
    /**
     * The single list that backs the week view. extractMonthEvents clears it before each fetch,
     * and the responses refill it.
     */
    private List<WeekViewEvent> events = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        CommonUtils.customizeActionBar(this,"Select Slot","RalewayRegular.ttf");
        CommonUtils.sendMenuArgument(this,R.id.scheduler_menu);
        // Views are looked up only after setContentView, so initComponents must run after it.
        initComponents();
    }

    private void initComponents() {
        // Replaces the thread policy with one that permits every operation, so StrictMode raises
        // no violation for work done on this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        viewType = Appconstants.DAY_VIEW;
        ralewayRegular = Typeface.createFromAsset(getAssets(), "fonts/RalewayRegular.ttf");
        ralewaySemiBold = Typeface.createFromAsset(getAssets(), "fonts/RalewaySemiBold.ttf");
        buttonDayView = (Button) findViewById(R.id.action_day_view);
        buttonWeekView = (Button) findViewById(R.id.action_week_view);
        buttonMonthView = (Button) findViewById(R.id.action_month_view);
        stylistSpinnerLayout = (RelativeLayout) findViewById(R.id.stylist_option);
        buttonDayView.setTypeface(ralewayRegular);
        buttonWeekView.setTypeface(ralewayRegular);
        buttonMonthView.setTypeface(ralewayRegular);
        // Used only to format the date in the long-click toast.
        formatter = new SimpleDateFormat("dd MMM yyyy");
        mWeekView = (WeekView) findViewById(R.id.weekView);
        mWeekView.goToToday();
        mWeekView.setOnEventClickListener(this);
        mWeekView.setMonthChangeListener(this);
        mWeekView.setmBackgroundListener(this);
        // The start and end strings make the week view span the whole day, from midnight to 23:59.
        mWeekView.setmEndMinute("23:59:00");
        mWeekView.setmStartMinute("00:00:00");
        mWeekView.setEmptyViewClickListener(this);
        // The fragment is created up front because addEvent colours its dates even while month
        // view is not showing.
        customMonthCalendarFragment = new CustomMonthCalendarFragment();
        customMonthCalendarFragment.setCaldroidListener(listener);
        calendarPreference = getSharedPreferences("Calendar date", Context.MODE_PRIVATE);
        if (events == null) {
            events = new ArrayList<>();
        }
        spinnerStylist = (Spinner) findViewById(R.id.stylist_spinner);
        // fetchStylist only starts an asynchronous request (or shows a retry dialog). Its reply,
        // which calls notifyDataSetChanged on this adapter, is handled after this method has
        // returned and the adapter below exists.
        if (Data.userType == Appconstants.MANAGER) {
            fetchStylist();
            // Adapter over stylistArrayList; it hides the hint row in the drop-down and greys it
            // when it is the selected item.
            spinnerStylistAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, stylistArrayList) {

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View v = null;

                    // Hide the "select stylist" hint row in the drop-down
                    if (position == 0) {
                        TextView tv = new TextView(getContext());
                        tv.setHeight(0);
                        tv.setVisibility(View.GONE);
                        v = tv;
                    } else {

                        // Passing null instead of convertView stops a recycled zero-height hint
                        // view from being reused for a real stylist row.
                        v = super.getDropDownView(position, null, parent);
                    }

                    parent.setVerticalScrollBarEnabled(false);
                    return v;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    // Compares the row's text with the select_stylist string, so the hint shows in
                    // label_color only while it is the selected item.
                    if (((TextView) v).getText().toString().equals(getResources().getString(R.string.select_stylist))) {

                        ((TextView) v).setTextColor(getResources().getColorStateList(R.color.label_color));
                    }
                    return v;
                }
            };
            // The hint goes in at index 0 of both lists, paired with id "-1". extractMonthEvents
            // skips any fetch for "-1", and position 0 counts as "no stylist" elsewhere.
            stylistArrayList.add(getResources().getString(R.string.select_stylist));
            stylistIDArrayList.add("-1");
            spinnerStylist.setAdapter(spinnerStylistAdapter);
            spinnerStylist.setOnItemSelectedListener(this);
            stylistSpinnerLayout.setVisibility(View.VISIBLE);
        } else {
            stylistSpinnerLayout.setVisibility(View.GONE);
            // Non-managers never see the spinner and book against their own user id.
            stylistId = "" + Data.userID;
        }
        mWeekView.goToHour(Appconstants.OPENING_HOUR);
    }

    /**
     * Handler for the three mode buttons. Each branch acts only when the mode actually changes, so
     * pressing the active button does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_day_view:
                if (viewType != Appconstants.DAY_VIEW) {
                    // Leaving month view removes the fragment so the WeekView underneath can be
                    // shown again.
                    getSupportFragmentManager().beginTransaction().remove(customMonthCalendarFragment).commitAllowingStateLoss();
                    mWeekView.setVisibility(View.VISIBLE);
                    // The sp sizes are converted to pixels for the current screen density before
                    // being given to the WeekView.
                    mWeekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, Appconstants.DAY_TEXT_SIZE, getResources().getDisplayMetrics()));
                    mWeekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, Appconstants.DAY_EVENT_SIZE, getResources().getDisplayMetrics()));
                    // The mode constant is also passed as the number of visible days.
                    mWeekView.setNumberOfVisibleDays(Appconstants.DAY_VIEW);
                    viewType = Appconstants.DAY_VIEW;
                    mWeekView.goToHour(Appconstants.OPENING_HOUR);
                    changeButtonBackground(buttonDayView);
                    mWeekView.setFromMonthView(false);
                }
                break;
            case R.id.action_week_view:
                if (viewType != Appconstants.WEEK_VIEW) {
                    getSupportFragmentManager().beginTransaction().remove(customMonthCalendarFragment).commitAllowingStateLoss();
                    mWeekView.setVisibility(View.VISIBLE);
                    mWeekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, Appconstants.WEEK_EVENT_SIZE, getResources().getDisplayMetrics()));
                    mWeekView.setNumberOfVisibleDays(Appconstants.WEEK_VIEW);
                    viewType = Appconstants.WEEK_VIEW;
                    mWeekView.goToHour(Appconstants.OPENING_HOUR);
                    changeButtonBackground(buttonWeekView);
                    // Reopens the week that was stored under "Week View", if there is one, and
                    // redraws it.
                    if (calendarPreference.contains("Week View")) {
                        long dateInMillis = calendarPreference.getLong("Week View", 0);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(dateInMillis);
                        mWeekView.goToDate(calendar);
                        mWeekView.notifyDatasetChanged();
                    }
                    mWeekView.setFromMonthView(false);
                }
                break;
            case R.id.action_month_view:
                if (viewType != Appconstants.MONTH_VIEW) {
                    // This loading box is closed by onChangeMonth or by the fetch callbacks once
                    // the month fragment asks for data.
                    CommonUtils.loadingBox(this,"Fetching Appointment Details...",false);
                    // The from-month-view flag is set only when arriving from week view.
                    if(viewType==Appconstants.WEEK_VIEW)
                    mWeekView.setFromMonthView(true);
                    viewType = Appconstants.MONTH_VIEW;
                    mWeekView.setVisibility(View.GONE);
                    // The old fragment may already have been removed, so a new one is built each
                    // time. Its listener and arguments must be set before the replace is
                    // committed.
                    manager = null;
                    customMonthCalendarFragment = new CustomMonthCalendarFragment();
                    customMonthCalendarFragment.setCaldroidListener(listener);
                    setCaldroidArgument();
                    getSupportFragmentManager().beginTransaction().replace(R.id.calendar_layout, customMonthCalendarFragment).commit();
                    changeButtonBackground(buttonMonthView);
                }
                break;
        }
    }

    /**
     * Builds the month fragment's arguments. A date stored under "Month View" decides the month
     * shown, and otherwise the current month is used. Calendar.MONTH counts from 0, so 1 is added;
     * March is 2 and is sent as 3.
     */
    private void setCaldroidArgument() {

        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        if (calendarPreference.contains("Month View")) {
            long dateInMillis = calendarPreference.getLong("Month View", 0);
            cal.setTimeInMillis(dateInMillis);
            args.putInt("month", cal.get(Calendar.MONTH) + 1);
            args.putInt("year", cal.get(Calendar.YEAR));
        } else {
            args.putInt("month", cal.get(Calendar.MONTH) + 1);
            args.putInt("year", cal.get(Calendar.YEAR));
        }
        args.putBoolean("enableSwipe", true);
        args.putBoolean("sixWeeksInCalendar", false);
        customMonthCalendarFragment.setArguments(args);

    }

    /**
     * Resets all three buttons to button_color, then highlights only the chosen one, so exactly
     * one button looks active.
     */
    public void changeButtonBackground(Button button) {
        buttonDayView.setBackgroundColor(getResources().getColor(R.color.button_color));
        buttonWeekView.setBackgroundColor(getResources().getColor(R.color.button_color));
        buttonMonthView.setBackgroundColor(getResources().getColor(R.color.button_color));
        button.setBackgroundColor(getResources().getColor(R.color.color_primary));
    }

    /**
     * Callbacks from the month fragment. Picking a date switches to day view, and every month
     * change triggers a fetch for that month.
     */
    private final CaldroidListener listener = new CaldroidListener() {

        @Override
        public void onSelectDate(Date date, View view) {

            // Picking a date closes month view. The date is stored under "Month View" so that the
            // next month view reopens the same month.
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.remove(customMonthCalendarFragment);
            t.commit();
            SharedPreferences.Editor editor = calendarPreference.edit();
            editor.putLong("Month View", date.getTime());
            editor.commit();
            Calendar requiredDate = Calendar.getInstance();
            requiredDate.setTime(date);
            mWeekView.setVisibility(View.VISIBLE);
            mWeekView.setNumberOfVisibleDays(Appconstants.DAY_VIEW);
            mWeekView.goToHour(Appconstants.OPENING_HOUR);
            mWeekView.goToDate(requiredDate);
            changeButtonBackground(buttonDayView);
            viewType = Appconstants.DAY_VIEW;
        }

        @Override
        public void onChangeMonth(int month, int year) {
            if (Data.userType == Appconstants.MANAGER) {
                // If the selected entry's text is "Select Stylist", the loading box opened on
                // entering month view is closed, the user is told to pick a stylist, and nothing
                // is fetched.
                if (spinnerStylist.getSelectedItem().equals("Select Stylist")) {
                    CommonUtils.loadingBoxStop(CalendarActivity.this);
                    CommonUtils.alertDialog(CalendarActivity.this, "Select a stylist first");
                    return;
                }
                stylistId = stylistIDArrayList.get(spinnerStylist.getSelectedItemPosition());
            } else {
                stylistId = "" + Data.userID;
            }
            CommonUtils.loadingBox(CalendarActivity.this,"Fetching Appointment Details...",false);
            try {
                // extractMonthEvents clears events at once and fetches in the background. This
                // redraw shows the emptied list, and the reply redraws again.
                extractMonthEvents(month, year, stylistId);
                if(viewType==Appconstants.MONTH_VIEW)
                customMonthCalendarFragment.refreshView();
                else
                mWeekView.notifyDatasetChanged();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onLongClickDate(Date date, View view) {
            Toast.makeText(getApplicationContext(),"Long click " + formatter.format(date), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCaldroidViewCreated() {

            // The title is styled only once the fragment's arrow button exists, which shows that
            // its views are built.
            if (customMonthCalendarFragment.getLeftArrowButton() != null) {
                monthText = customMonthCalendarFragment.getMonthTitleTextView();
                monthText.setTypeface(ralewaySemiBold);
                customMonthCalendarFragment.refreshView();
            }
        }
    };

    @Override
    public List<WeekViewEvent> onMonthChange(int newYear, int newMonth, boolean thisMonth) {
        if (thisMonth) {
            if (currentThisMonth != newMonth) {
                currentThisMonth = newMonth;
                System.out.println("On month change");
                if (Data.userType == Appconstants.STYLIST) {
                    try {
                        extractMonthEvents(newMonth, newYear, "" + Data.userID);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A manager with the hint row selected loads nothing, so the view stays empty.
                    if (spinnerStylist.getSelectedItemPosition() > 0) {
                        String stylistId = stylistIDArrayList.get(spinnerStylist.getSelectedItemPosition());
                        try {
                            extractMonthEvents(newMonth, newYear, stylistId);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return events;
    }

    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        Calendar today = Calendar.getInstance();
        if (event.getColor() == getResources().getColor(R.color.edit_text_color)) {
            startEndTime = new Date[2];
            startEndTime[0] = event.getStartTime().getTime();
            // A manager must have a stylist selected, and slots starting before now are refused.
            if (spinnerStylist.getSelectedItemPosition() <= 0 && Data.userType == Appconstants.MANAGER) {
                CommonUtils.alertDialog(this, "Please select a stylist first. ");
            } else if (startEndTime[0].getTime() < today.getTime().getTime()) {
                CommonUtils.alertDialog(this, "Cannot add Appointment in the past!");
            } else {
                Intent intent = new Intent(this, AddAppointmentActivity.class);
                intent.putExtra("start time", startEndTime[0]);
                intent.putExtra("stylist_id", stylistId);
                startActivityForResult(intent, Appconstants.ADD_APPOINTMENT_CODE);
            }
        } else if (!event.getName().toString().trim().equals("Walkin Customers")) {
            Intent intent = new Intent(this, AppointmentDetailsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("appointment_id", (int) event.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onEventSwipe(final WeekViewEvent event, RectF eventRect) {
        Calendar today = Calendar.getInstance();
        if (!event.getName().equals("")) {
            if (event.getEndTime().getTime().getTime() < today.getTime().getTime()) {
                CommonUtils.alertDialog(this, "Cannot Cancel Appointment in the past!");
            } else {
                new AlertDialog.Builder(this)
                        .setTitle("Confirm")
                        .setMessage("Are you sure you want to cancel this Appointment?")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                cancelEvent(event);
                                // This redraw runs before the server replies; the list itself is
                                // reloaded by cancelEvent's success callback.
                                mWeekView.notifyDatasetChanged();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        }
    }

    @Override
    public void onEmptyViewClicked(Calendar time) {
        Calendar today = Calendar.getInstance();
        startEndTime = convertTime(time);
        if (spinnerStylist.getSelectedItemPosition() <= 0 && Data.userType == Appconstants.MANAGER) {
            CommonUtils.alertDialog(this, "Please select a stylist first. ");
        } else if (startEndTime[0].getTime() < today.getTime().getTime()) {
            CommonUtils.alertDialog(this, "Cannot add Appointment in the past!");
        } else {
            Intent intent = new Intent(this, AddAppointmentActivity.class);
            intent.putExtra("start time", startEndTime[0]);
            intent.putExtra("stylist_id", stylistId);
            startActivityForResult(intent, Appconstants.ADD_APPOINTMENT_CODE);
        }
    }

    @Override
    public void onEmptyViewSwiped(Calendar time) {
        Calendar today = Calendar.getInstance();
        startEndTime = convertTime(time);
        if (startEndTime[0].getTime() < today.getTime().getTime()) {
            CommonUtils.alertDialog(this, "Cannot add Appointment in the past!");
        } else if (Data.userType == Appconstants.STYLIST) {
            addPersonalReservationCall(startEndTime);
        } else {
            if (spinnerStylist.getSelectedItemPosition() != 0) {
                addPersonalReservationCall(startEndTime);
            }
        }
    }

    /**
     * Sends the slot's start and end twice, first in the device time zone and then in UTC. The
     * order matters because setTimeZone changes every format after it. On a UTC+5:30 device, a
     * 10:00 slot is sent as 10:00:00 and then as 04:30:00.
     */
    private void addPersonalReservationCall(final Date[] startEndTime) {

        RequestParams params = new RequestParams();
        params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        params.put("appointment_start_time", sdf.format(startEndTime[0]));
        params.put("appointment_end_time", sdf.format(startEndTime[1]));
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        params.put("utc_appointment_start_time", sdf.format(startEndTime[0]));
        params.put("utc_appointment_end_time", sdf.format(startEndTime[1]));

        AsyncHttpClient client = new AsyncHttpClient();
        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.alertDialog(this, "Please Check Your Internet Connection");

        } else {
            CommonUtils.loadingBox(this, "Please Wait...", false);
            client.setConnectTimeout(10000);
            client.post("https://api.salon.example:3030/add_personal_appointment", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    CommonUtils.loadingBoxStop(CalendarActivity.this);
                    String response = new String(bytes);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        switch (status) {
                            case 200:
                                JSONObject jsonData = jsonObject.getJSONObject("data");
                                int appointmentID = jsonData.getInt("appointment_id");
                                // The reservation is added as a booking, so it replaces the free
                                // slots under it. If it overlaps another booking, addEvent returns
                                // false and no toast or redraw follows.
                                if (addEvent(appointmentID, startEndTime[0], startEndTime[1], "Walkin Customers", false)) {
                                    Toast.makeText(CalendarActivity.this, "Successful", Toast.LENGTH_SHORT).show();
                                    mWeekView.notifyDatasetChanged();
                                }
                                break;

                            default:
                                CommonUtils.alertDialog(CalendarActivity.this, message);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    CommonUtils.loadingBoxStop(CalendarActivity.this);
                    CommonUtils.alertDialog(CalendarActivity.this, "Please try Again Later..");
                }
            });
        }
    }

    /**
     * Adds one event to the shared list and returns true, or returns false when a booking would
     * clash. Seconds and milliseconds are zeroed so that touching slots compare cleanly.
     */
    private boolean addEvent(int eventID, Date startTime, Date endTime, String eventTitle, boolean setAvailability) {
        Calendar currentDate = Calendar.getInstance();
        Date today = currentDate.getTime();

        Calendar startEventTime = Calendar.getInstance();
        startEventTime.setTime(startTime);
        Calendar endEventTime = Calendar.getInstance();
        endEventTime.setTime(endTime);

        endEventTime.set(Calendar.MILLISECOND, 0);
        startEventTime.set(Calendar.MILLISECOND, 0);
        endEventTime.set(Calendar.SECOND, 0);
        startEventTime.set(Calendar.SECOND, 0);

        // An appointment replaces the free slots it overlaps but fails on any other overlap
        if (!setAvailability) {
            Iterator<WeekViewEvent> iterator = events.iterator();
            while (iterator.hasNext()) {
                WeekViewEvent event = iterator.next();
                // Intervals are half-open. An existing 10:00–10:15 slot and a new 10:15–10:30
                // booking do not overlap, because 10:15 > 10:15 is false. Free slots removed
                // before a clash is found stay removed when false is returned.
                if (event.getStartTime().getTime().getTime() < endEventTime.getTime().getTime()
                        && event.getEndTime().getTime().getTime() > startEventTime.getTime().getTime()) {
                    if (event.getColor() == getResources().getColor(R.color.edit_text_color)) {
                        iterator.remove();
                    } else {
                        return false;
                    }
                }
            }
        }
        WeekViewEvent event = new WeekViewEvent(eventID, eventTitle, startEventTime, endEventTime);

        // Free slots get edit_text_color, the marker that onEventClick and this method test for.
        // Bookings are coloured past or upcoming by their start time against now, and their
        // month-view date is coloured too, with white text.
        if (setAvailability) {
            event.setColor(getResources().getColor(R.color.edit_text_color));
        } else {
            if (startTime.getTime() < today.getTime()) {
                event.setColor(getResources().getColor(R.color.event_color_past));
                customMonthCalendarFragment.setBackgroundResourceForDate(R.color.event_color_past,startTime);
            } else {
                event.setColor(getResources().getColor(R.color.event_color_upcoming));
                customMonthCalendarFragment.setBackgroundResourceForDate(R.color.event_color_upcoming, startTime);
            }
            customMonthCalendarFragment.setTextColorForDate(R.color.caldroid_white, startTime);
        }
        events.add(event);
        return true;
    }

    @Override
    public void changeBackground() {
        viewType = Appconstants.DAY_VIEW;
        changeButtonBackground(buttonDayView);
    }

    /**
     * Removes every event that starts at the same moment as the given one, lowering count once per
     * removal, and then redraws the current mode. It always returns false.
     */
    private boolean removeBlockedSlot(WeekViewEvent event) {
        Iterator<WeekViewEvent> iterator = events.iterator();
        while (iterator.hasNext()) {
            WeekViewEvent viewEvent = iterator.next();
            if (event.getStartTime().getTime().getTime() == viewEvent.getStartTime().getTime().getTime()) {
                iterator.remove();
                count--;
            }
        }
        if (viewType == Appconstants.MONTH_VIEW)
            customMonthCalendarFragment.refreshView();
        else
            mWeekView.notifyDatasetChanged();
        return false;
    }

    /**
     * Posts a cancel for the event's id with flag 0. On status 200 it reloads the month last
     * fetched, for the same stylist, which rebuilds the list. It returns whether count differed
     * between entry and return, and onEventSwipe ignores that value.
     */
    private boolean cancelEvent(final WeekViewEvent event) {
        long currentCount = count;
        long appointmentID = event.getId();
        RequestParams params = new RequestParams();
        params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
        params.put("appointment_id", appointmentID);
        params.put("flag", 0);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(10000);
        client.post("https://api.salon.example:3030/cancel_appointment", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    switch (status) {
                        case 200:
                            extractMonthEvents(newMonth,newYear,stylistId);
                            break;
                        default:
                            CommonUtils.alertDialog(CalendarActivity.this, jsonObject.getString("message"));
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                CommonUtils.loadingBoxStop(CalendarActivity.this);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                CommonUtils.loadingBoxStop(CalendarActivity.this);
                CommonUtils.alertDialog(CalendarActivity.this, "Please try Again Later..");
            }

        });
        return (currentCount != count);
    }

    // Snaps the tapped time to the start of its 15-minute slot and returns that slot's start and end
    private Date[] convertTime(Calendar time) {
        int startMinute = mWeekView.getmStartMinute();
        Date startTime = new Date();
        Date endTime = new Date();
        Date date = time.getTime();
        int hour = date.getHours();
        int minute = date.getMinutes();
        int minutes = (hour * 60 + minute);
        int increment = 15;
        int buffer = ((minutes + startMinute) % 60) % increment;
        long timeInMinutes = ((date.getTime() / 1000) / 60) - buffer + startMinute;

        date.setTime(timeInMinutes * 60 * 1000);
        startTime.setTime(timeInMinutes * 60 * 1000);
        timeInMinutes += increment;
        date.setTime(timeInMinutes * 60 * 1000);
        endTime.setTime(timeInMinutes * 60 * 1000);
        return new Date[]{startTime, endTime};
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        events.clear();
        calendarPreference.edit().clear().commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_today) {
            if (viewType == Appconstants.MONTH_VIEW) {
                customMonthCalendarFragment = new CustomMonthCalendarFragment();
                customMonthCalendarFragment.setCaldroidListener(listener);
                setCaldroidArgument();
                getSupportFragmentManager().beginTransaction().replace(R.id.calendar_layout, customMonthCalendarFragment).commit();
                customMonthCalendarFragment.refreshView();
            } else
                mWeekView.goToToday();
            return true;
        } else if (id == android.R.id.home || id == R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, TodayAppointmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        overridePendingTransition(0, 0);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Appconstants.ADD_APPOINTMENT_CODE && resultCode == RESULT_OK) {
            int appointmentID = data.getIntExtra("appointment_id", -1);
            Customer customer = (Customer) data.getSerializableExtra("Customer");
            startEndTime[1] = (Date) data.getSerializableExtra("end time");
            if (addEvent(appointmentID, startEndTime[0], startEndTime[1], customer.getCustomerName(), false)) {
                final Intent intent = new Intent(this, TodayAppointmentActivity.class);
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(this, "Failed to add appointment", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Without a connection it offers "Try Again", which calls this method again, or "Exit", which
     * finishes the activity. Otherwise it loads the business's stylists.
     */
    private void fetchStylist() {
        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.alertDialogWithButtons(this, "Connection Failed", "Please Check Your Internet Connection", "Try Again", "Exit", "", new CommonUtils.AlertCallBackWithNeutralInterface() {
                @Override
                public void positiveClick() {
                    fetchStylist();
                }

                @Override
                public void neutralClick() {
                }

                @Override
                public void negativeClick() {
                    CalendarActivity.this.finish();
                }
            });
        } else {
            CommonUtils.loadingBox(this, "Fetching Data...", false);
            RequestParams params = new RequestParams();
            params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
            params.put("business_id", Data.businessID);
            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(10000);
            client.post("https://api.salon.example:3030/get_stylist_list", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    String res = new String(response);
                    try {
                        JSONObject jsonResponse = new JSONObject(res);
                        int status = jsonResponse.getInt("status");

                        if (status == 200) {
                            JSONObject jsonData = jsonResponse.getJSONObject("data");
                            JSONArray jsonArray = jsonData.getJSONArray("stylist_data");
                            // Names and ids are appended in the same order after the hint row, so
                            // a spinner position maps to its id in the other list.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject values = (JSONObject) jsonArray.get(i);
                                stylistArrayList.add(values.get("full_name").toString());
                                stylistIDArrayList.add(values.get("service_provider_id").toString());
                            }
                        } else {
                            CommonUtils.loadingBoxStop(CalendarActivity.this);
                            CommonUtils.alertDialog(CalendarActivity.this, jsonResponse.getString("message"));
                        }
                        spinnerStylistAdapter.notifyDataSetChanged();
                        // Preselects the stylist passed in the intent as a long extra, turned into
                        // a string to match the list, or else the default stylist. The spinner
                        // reports a changed selection through onItemSelected, which starts the
                        // load.
                        if (Data.userType == Appconstants.MANAGER) {
                            if(getIntent().hasExtra("stylist_id"))
                                spinnerStylist.setSelection(stylistIDArrayList.indexOf(""+getIntent().getLongExtra("stylist_id",0)));
                            else
                            spinnerStylist.setSelection(stylistIDArrayList.indexOf(Data.defaultStylistID));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    } finally {
                        CommonUtils.loadingBoxStop(CalendarActivity.this);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    CommonUtils.alertDialog(CalendarActivity.this, "Please try Again Later..");
                    CommonUtils.loadingBoxStop(CalendarActivity.this);
                }
            });
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        currentThisMonth = -1;
        stylistId = stylistIDArrayList.get(position);
        if (position > 0) {
            // Month view gets a new fragment, whose onChangeMonth fetches for the new stylist. In
            // the other modes, notifyDatasetChanged makes WeekView call onMonthChange, which now
            // refetches.
            if (viewType == Appconstants.MONTH_VIEW) {
                customMonthCalendarFragment = new CustomMonthCalendarFragment();
                customMonthCalendarFragment.setCaldroidListener(listener);
                setCaldroidArgument();
                getSupportFragmentManager().beginTransaction().replace(R.id.calendar_layout, customMonthCalendarFragment).commit();
            }
            if(viewType==Appconstants.MONTH_VIEW)
            customMonthCalendarFragment.refreshView();
            else mWeekView.notifyDatasetChanged();
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Loads one month, numbered from 1 as the "yyyy-MM-dd" strings and the month - 1 in
     * setDefaultAvailability show. The fields are set and events cleared synchronously, before the
     * request, so views redrawn in the meantime show an empty month.
     */
    private void extractMonthEvents(final int month, final int year, final String stylistId) throws ParseException {
        String start = "01";
        // Months not listed in the switch keep the last day "30". February gets 29 whenever the
        // year divides by 4.
        String end = "30";
        this.newMonth = month;
        this.newYear = year;
        this.stylistId = stylistId;
        events.clear();
        switch (month) {
            case Appconstants.JAN:
                end = "31";
                break;
            case Appconstants.FEB:
                if (year % 4 == 0) {
                    end = "29";
                } else end = "28";
                break;
            case Appconstants.MAR:
                end = "31";
                break;
            case Appconstants.APR:
                break;
            case Appconstants.MAY:
                end = "31";
                break;
            case Appconstants.JUN:
                break;
            case Appconstants.JUL:
                end = "31";
                break;
            case Appconstants.AUG:
                end = "31";
                break;
            case Appconstants.SEP:
                break;
            case Appconstants.OCT:
                end = "31";
                break;
            case Appconstants.NOV:
                break;
            case Appconstants.DEC:
                end = "31";
                break;
        }
        String startDate, endDate;
        // Single-digit months are zero-padded, so month 4 gives -04-01 to -04-30 and month 11
        // gives -11-01 to -11-30.
        if (month < 10) {
            startDate = year + "-0" + month + "-" + start;
            endDate = year + "-0" + month + "-" + end;
        } else {
            startDate = year + "-" + month + "-" + start;
            endDate = year + "-" + month + "-" + end;
        }
        final int daysInMonth = Integer.parseInt(end);
        System.out.println(startDate);
        System.out.println(endDate);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Date.getDay numbers the weekday of the 1st from 0 for Sunday to 6 for Saturday. That
        // number picks which weekday pattern day 1 uses.
        final int dayOfStartDate = sdf.parse(startDate).getDay();
            // The hint row's id "-1" skips the fetch, which leaves the month empty.
            if (!stylistId.equals("-1")) {
                if (!CommonUtils.internetCheck(this)) {
                    CommonUtils.alertDialogWithButtons(this, "Connection Failed", "Please Check Your Internet Connection", "Try Again", "Exit", "", new CommonUtils.AlertCallBackWithNeutralInterface() {
                        @Override
                        public void positiveClick() {
                            try {
                                extractMonthEvents(month,year, stylistId);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void neutralClick() {
                        }

                        @Override
                        public void negativeClick() {
                            finish();
                        }
                    });
                } else {
                    CommonUtils.loadingBox(this, "Fetching Appointments...", false);
                    RequestParams params = new RequestParams();
                    params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
                    params.put("business_id", Data.businessID);
                    params.put("stylist_id", stylistId);
                    params.put("start_date", startDate);
                    params.put("end_date", endDate);
                    AsyncHttpClient client = new AsyncHttpClient();
                    client.setConnectTimeout(10000);
                    client.post("https://api.salon.example:3030/stylist_month_calendar", params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            long start = System.currentTimeMillis();
                            int currentMonth = -1;
                            String res = new String(response);
                            try {
                                JSONObject jsonResponse = new JSONObject(res);
                                int status = jsonResponse.getInt("status");

                                if (status == 200) {
                                    JSONObject jsonData = jsonResponse.getJSONObject("data");

                                    JSONArray jsonArray = jsonData.getJSONArray("defaultAvailabilityBit");

                                    JSONArray appointmentArray = new JSONArray();
                                    try {
                                        appointmentArray = jsonData.getJSONArray("appointmentArray");
                                        Log.d("Appointmnets", appointmentArray.toString());
                                    } catch (JSONException e) {
                                        // no appointments: keep the empty array
                                    }
                                    // Apply the weekday availability pattern to every day of the month
                                    int date = daysInMonth;
                                    // date counts down from daysInMonth to 1, so the day passed
                                    // goes 1, 2, … up to daysInMonth, while i steps through
                                    // weekday patterns modulo 7. If the 1st is a Wednesday (3),
                                    // day 1 uses entry 3 and day 5 uses entry 0.
                                    int i = dayOfStartDate;
                                    do {
                                        JSONObject object = jsonArray.getJSONObject(i % 7);
                                        JSONArray array = object.getJSONArray("bit");
                                        setDefaultAvailability(daysInMonth - date + 1, month, year, array);
                                        i++;
                                    } while (--date != 0);

                                    // Bookings are added after the free slots so that each one
                                    // replaces the slots under it. A booking that clashes with an
                                    // earlier booking is dropped, because addEvent returns false.
                                    for (int index = 0; index < appointmentArray.length(); index++) {
                                        JSONObject jsonObject = appointmentArray.getJSONObject(index);
                                        Calendar startTime = CommonUtils.convertStringToCalendarTime(jsonObject.getString("appointment_start_time"));
                                        Calendar endTime = CommonUtils.convertStringToCalendarTime(jsonObject.getString("appointment_end_time"));
                                        String customerName = jsonObject.getString("customer_name");
                                        int appointmentID = jsonObject.getInt("appointment_id");
                                        if (currentMonth != startTime.get(Calendar.MONTH)) {
                                            isMonthChange = true;
                                            currentMonth = startTime.get(Calendar.MONTH);
                                        }
                                        addEvent(appointmentID, startTime.getTime(), endTime.getTime(), customerName, false);
                                    }

                                } else {
                                    CommonUtils.loadingBoxStop(CalendarActivity.this);
                                    CommonUtils.alertDialog(CalendarActivity.this, jsonResponse.getString("message"));
                                }
                                Log.d("On Month Success", (System.currentTimeMillis() - start) + "");
                                // Redraws whichever mode is showing. The loading box is closed
                                // here and again in finally, so it closes on JSON or parse errors
                                // too.
                                if(viewType==Appconstants.MONTH_VIEW)
                                customMonthCalendarFragment.refreshView();
                                else mWeekView.notifyDatasetChanged();
                                CommonUtils.loadingBoxStop(CalendarActivity.this);
                            } catch (JSONException e) {
                                e.printStackTrace();

                            } catch (ParseException e) {
                                e.printStackTrace();
                            } finally {
                                CommonUtils.loadingBoxStop(CalendarActivity.this);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            CommonUtils.loadingBoxStop(CalendarActivity.this);
                            CommonUtils.alertDialog(CalendarActivity.this, "Please try Again Later..");
                        }
                    });
                }
            }

    }

    // Each non-zero bit marks a free 15-minute slot of the day
    private void setDefaultAvailability(int day,int month, int year, JSONArray array) throws ParseException, JSONException {
        Calendar startTime=Calendar.getInstance();
        for(int index=0;index<array.length();index++){
            if((Integer) array.get(index)!=0) {
                int hour=(index*15)/60;
                int minute=(index*15)%60;
                startTime.set(Calendar.DATE,day);
                startTime.set(Calendar.MONTH,month-1);
                startTime.set(Calendar.YEAR,year);
                startTime.set(Calendar.HOUR_OF_DAY, hour);
                startTime.set(Calendar.MINUTE, minute);
                startTime.set(Calendar.SECOND,0);
                Date startDate = startTime.getTime();
                Date endDate = startTime.getTime();
                endDate.setTime(endDate.getTime() + 1000 * 60 * 15);
                // Free slots are added with availability true, which skips the overlap check and
                // colours them as bookable.
                addEvent(count++, startDate, endDate, "", true);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
