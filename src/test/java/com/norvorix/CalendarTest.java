/*
 * Exercises the scheduler's day, week and month views by sending synthetic touches to the grid and
 * then reading back what the backend stored. at turns a column and a minute into grid pixels.
 * touch feeds a DOWN, MOVE and UP sequence and then idles the main looper; tap, swipe and days
 * build on it. settle waits out the loading dialog after anything that fetches. booked, details,
 * cancelled and time query the backend with the token of the signed-in activity.
 */
package com.norvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norvorix.activities.CalendarActivity;
import com.norvorix.fragment.CustomMonthCalendarFragment;

import hirondelle.date4j.DateTime;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The calendar, and its slot snapping; a tall screen shows the whole day in the grid. */
@Config(qualifiers = "w400dp-h1700dp")
public class CalendarTest extends AppTest {
    /**
     * Matches the backend's start-time strings, date then 24-hour time.
     */
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Test
    public void calendarShowsAppointmentsOpensDetailsBlocksAndCancels() throws Exception {
        Activity today = login("sam", "sam123");
        CalendarActivity calendar = open(today);
        View grid = calendar.findViewById(R.id.weekView);
        // Reads appointment 102's start so the week-view tap lands 7 minutes into it, whatever day
        // and hour the backend holds.
        LocalDateTime at = time(today, 102);
        click(calendar, R.id.action_week_view);
        tap(grid, at(grid, 0, 7, at.getHour() * 60 + at.getMinute() + 7));
        Activity details = next(calendar);
        waitUntil(() -> text(details, R.id.customer_name).equals("Liam Brown"));
        click(calendar, R.id.action_day_view);
        // Two swipes move the day view two days ahead, where a tap at noon opens appointment 105
        // and 19:00 is free.
        days(grid, 2);
        tap(grid, at(grid, 0, 1, 12 * 60 + 7));
        assertEquals(105, next(calendar).getIntent().getIntExtra("appointment_id", 0));
        // A left swipe on the empty 19:07 slot books a 15-minute walk-in for its quarter, 19:00 to
        // 19:15.
        swipe(grid, at(grid, 0, 1, 19 * 60 + 7), -1);
        waitUntil(() -> "Successful".equals(ShadowToast.getTextOfLatestToast()));
        LocalDate day = LocalDate.now().plusDays(2);
        assertTrue(booked(today, 2, day).contains(day + " 19:00:00-" + day + " 19:15:00 Walkin Customers"));
        // The same swipe on an existing appointment asks first; the positive button cancels it,
        // which shows as cancellation_status 1.
        swipe(grid, at(grid, 0, 1, 12 * 60 + 7), -1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> cancelled(today, 105));
        click(calendar, R.id.action_month_view);
        settle();
        assertTrue(colour(calendar, LocalDate.now()) != 0);
        click(calendar, R.id.action_month_view);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptySlotSnapsToItsQuarterHour() throws Exception {
        Activity today = login("sam", "sam123");
        Activity calendar = tomorrow(today);
        View grid = calendar.findViewById(R.id.weekView);
        // 19 * 60 + 29 = 1169 minutes is quarter 1169 / 15 = 77, so the add form gets 77 * 15 =
        // 1155, which is 19:15.
        tap(grid, at(grid, 0, 1, 19 * 60 + 29));
        Activity add = next(calendar);
        LocalDate day = LocalDate.now().plusDays(1);
        assertEquals(day + "T19:15", LocalDateTime.ofInstant(((Date) add.getIntent().getSerializableExtra("start time")).toInstant(),
                ZoneId.systemDefault()).toString());
        assertEquals("07:15 PM", text(add, R.id.appointment_time));
        // 20:59 snaps down to the 20:45 quarter and 21:00 starts its own, so the two swipes book
        // adjacent slots and raise two toasts.
        swipe(grid, at(grid, 0, 1, 20 * 60 + 59), -1);
        swipe(grid, at(grid, 0, 1, 21 * 60), -1);
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        List<String> booked = booked(today, 2, day);
        assertTrue(booked.contains(day + " 20:45:00-" + day + " 21:00:00 Walkin Customers"));
        assertTrue(booked.contains(day + " 21:00:00-" + day + " 21:15:00 Walkin Customers"));
    }

    @Test
    public void monthViewColoursPastAndUpcomingDays() {
        CalendarActivity calendar = open(login("sam", "sam123"));
        click(calendar, R.id.action_month_view);
        settle();
        // Moving a month ahead first makes colour step back with the left arrow to reach
        // yesterday.
        month(calendar).getRightArrowButton().performClick();
        settle();
        assertEquals(0xFF9E9E9E, colour(calendar, LocalDate.now().minusDays(1)));
        assertEquals(0xFF4CAF50, colour(calendar, LocalDate.now().plusDays(2)));
    }

    /** The background colour of the day's cell in the month view, moving to its month with the arrows. */
    static int colour(CalendarActivity calendar, LocalDate day) {
        CustomMonthCalendarFragment month = month(calendar);
        // year * 12 + month gives one running month count, so crossing a year is a single arrow
        // step like any other. The loop clicks one arrow per pass and settles after each.
        while (month.getYear() * 12 + month.getMonth() != day.getYear() * 12 + day.getMonthValue()) {
            (month.getYear() * 12 + month.getMonth() < day.getYear() * 12 + day.getMonthValue() ? month.getRightArrowButton()
                    : month.getLeftArrowButton()).performClick();
            settle();
        }
        // The map is keyed by the day at midnight; a day with no entry gives null, and getColor
        // then throws a NullPointerException.
        return ((ColorDrawable) month.getBackgroundForDateTimeMap().get(new DateTime(day.getYear(), day.getMonthValue(),
                day.getDayOfMonth(), 0, 0, 0, 0))).getColor();
    }

    static CustomMonthCalendarFragment month(CalendarActivity calendar) {
        return (CustomMonthCalendarFragment) calendar.getSupportFragmentManager().findFragmentById(R.id.calendar_layout);
    }

    /** Opens the calendar from the bottom bar and waits for it to load. */
    static CalendarActivity open(Activity from) {
        CalendarActivity calendar = (CalendarActivity) open(from, R.id.scheduler_menu);
        settle();
        return calendar;
    }

    /** Opens the calendar and moves the day view to tomorrow. */
    static Activity tomorrow(Activity from) {
        Activity calendar = open(from);
        days(calendar.findViewById(R.id.weekView), 1);
        return calendar;
    }

    /** Swipes the header to move by days (back when negative) and waits for the grid to load. */
    static void days(View grid, int days) {
        for (int i = 0; i < Math.abs(days); i++)
            swipe(grid, new float[]{grid.getWidth() / 2f, 10}, days > 0 ? -1 : 1);
        settle();
    }

    static JSONObject details(Activity a, int appointment) throws Exception {
        return ask("get_appointment_details", "access_token", token(a), "appointment_id", "" + appointment).getJSONObject("data")
                .getJSONObject("appointment_details");
    }

    /** The stylist's appointments in the month of the day, as the calendar gets them: "start-end customer" each. */
    static List<String> booked(Activity a, int stylist, LocalDate day) throws Exception {
        // The range runs from the first to the last day of the given day's month, for example the
        // 1st to the 30th for a day in June.
        JSONArray all = ask("stylist_month_calendar", "access_token", token(a), "business_id", "1", "stylist_id", "" + stylist, "start_date",
                "" + day.withDayOfMonth(1), "end_date", "" + day.withDayOfMonth(day.lengthOfMonth())).getJSONObject("data")
                .getJSONArray("appointmentArray");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++)
            list.add(all.getJSONObject(i).getString("appointment_start_time") + "-" + all.getJSONObject(i).getString("appointment_end_time")
                    + " " + all.getJSONObject(i).getString("customer_name"));
        return list;
    }

    static boolean cancelled(Activity a, int appointment) {
        try {
            return details(a, appointment).getInt("cancellation_status") == 1;
        } catch (Exception e) {
            // Checked exceptions from the backend call become unchecked, so cancelled fits a plain
            // boolean lambda passed to waitUntil.
            throw new IllegalStateException(e);
        }
    }

    static LocalDateTime time(Activity a, int appointment) throws Exception {
        return LocalDateTime.parse(details(a, appointment).getString("appointment_start_time"), DT);
    }

    /** Waits until no loading box shows. */
    static void settle() {
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only the latest dialog is checked, so an older progress dialog still showing behind
            // another one is not seen.
            return !(d instanceof ProgressDialog && d.isShowing());
        });
    }

    /** The point of a minute of the day in a column of the grid: header and time column 48dp, an hour 60dp. */
    static float[] at(View grid, int column, int days, int minute) {
        float d = grid.getResources().getDisplayMetrics().density;
        // x is the middle of the column. y is 48 dp plus one dp per minute, with half a minute
        // added, so at density 1 minute 547 (9:07) gives y = 595.5. A whole day needs 48 + 1440 =
        // 1488 dp.
        return new float[]{48 * d + (column + .5f) * (grid.getWidth() - 48 * d) / days, 48 * d + (minute + .5f) * d};
    }

    /** A finger down at the first point, through the others, up at the last. */
    static void touch(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        // Events are 20 ms apart and share the first time as their down time. With only one point,
        // the gesture is a DOWN with no UP.
        for (int i = 0, n = xy.length / 2; i < n; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE, xy[2 * i], xy[2 * i + 1], 0));
        // Idling the main looper for a second lets posted and delayed work from the gesture run
        // before the test reads the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void tap(View grid, float[] p) {
        touch(grid, p[0], p[1], p[0], p[1]);
    }

    /** A swipe from the point, to the left (-1) or right (1). */
    static void swipe(View grid, float[] p, int direction) {
        // Four points 30 px apart make a 90 px horizontal drag at a fixed y.
        touch(grid, p[0], p[1], p[0] + 30 * direction, p[1], p[0] + 60 * direction, p[1], p[0] + 90 * direction, p[1]);
    }
}
