/*
 * Drives adding an appointment from a tapped calendar slot and editing it. It also covers the
 * refusals for a past time, a missing customer and a missing service. Picker screens open from the
 * add or edit screen, a choice is made, and answer hands the picker's result back so the add
 * screen sees it.
 */
package com.norvorix;

import static com.norvorix.CalendarTest.at;
import static com.norvorix.CalendarTest.days;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.norvorix.activities.TodayAppointmentActivity;
import com.norvorix.entities.Customer;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.LocalDateTime;

/** Adding and editing appointments, and the add-appointment refusals. */
@Config(qualifiers = "w400dp-h1700dp")
public class AddAppointmentTest extends AppTest {

    @Test
    public void appointmentAddedInFreeSlotShowsInCalendarAndEdits() throws Exception {
        Activity today = login("sam", "sam123");
        Activity calendar = CalendarTest.tomorrow(today);
        // Minute 607 is 10:07, inside the ten o'clock slot; the add screen shows the slot start,
        // 10:00 AM.
        tap(calendar, 10 * 60 + 7);
        Activity add = next(calendar);
        assertEquals("10:00 AM", text(add, R.id.appointment_time));
        customer(add, "Emma Wilson");
        haircut(add);
        // Only the ending is checked, so whatever currency text comes before the space does not
        // matter.
        assertTrue(text(add, R.id.total_text).endsWith(" 25.0"));
        click(add, R.id.btn_add_appointment);
        // The save completes asynchronously, so the test waits for the screen to finish.
        waitUntil(add::isFinishing);
        answer(calendar, add);
        // Reopening tomorrow and tapping the same minute now hits the saved appointment, which
        // opens its details rather than a new add screen.
        Activity again = CalendarTest.tomorrow(next(calendar));
        tap(again, 10 * 60 + 7);
        Activity details = next(again);
        waitUntil(() -> text(details, R.id.customer_name).equals("Emma Wilson"));
        Activity edit = open(details, R.id.btn_edit);
        waitUntil(() -> text(edit, R.id.customer_name).equals("Emma Wilson"));
        type(edit, R.id.edit_notes, "Bring photos");
        assertEquals(TodayAppointmentActivity.class, open(edit, R.id.btn_add_appointment).getClass());
        // The note is read back from the backend by the appointment id the details screen was
        // opened with.
        assertEquals("Bring photos", CalendarTest.details(today, details.getIntent().getIntExtra("appointment_id", 0)).getString("note"));
    }

    @Test
    public void refusesPastTimeNoCustomerAndNoService() throws Exception {
        Activity today = login("sam", "sam123");
        Activity calendar = CalendarTest.tomorrow(today);
        // Two days back from tomorrow is yesterday, so the tap is refused as past; two days
        // forward later returns to tomorrow.
        days(calendar.findViewById(R.id.weekView), -2);
        tap(calendar, 10 * 60 + 7);
        assertEquals("Cannot add Appointment in the past!", alert());
        days(calendar.findViewById(R.id.weekView), 2);
        tap(calendar, 10 * 60 + 7);
        Activity add = next(calendar);
        haircut(add);
        int duration = Integer.parseInt(text(add, R.id.duration_text));
        // The hold makes ten steps and the duration grows by 50, so each step adds 5 minutes.
        hold(add, R.id.duration_plus);
        assertEquals(duration + 50 + "", text(add, R.id.duration_text));
        click(add, R.id.btn_add_appointment);
        assertEquals("Please Choose a Customer", alert());
        // A fresh add screen for the same slot, this time with a customer but no service.
        tap(calendar, 10 * 60 + 7);
        Activity other = next(calendar);
        customer(other, "Emma Wilson");
        click(other, R.id.btn_add_appointment);
        assertEquals("Please select a service to book", alert());
        days(calendar.findViewById(R.id.weekView), -1);
        // One day back is today; tapping 7 minutes after appointment 101's start opens it, and
        // saving an edit of it is refused as past too.
        LocalDateTime past = CalendarTest.time(today, 101);
        tap(calendar, past.getHour() * 60 + past.getMinute() + 7);
        Activity details = next(calendar);
        waitUntil(() -> text(details, R.id.customer_name).equals("Emma Wilson"));
        Activity edit = open(details, R.id.btn_edit);
        waitUntil(() -> text(edit, R.id.customer_name).equals("Emma Wilson"));
        click(edit, R.id.btn_add_appointment);
        assertEquals("Cannot add Appointment in the past!", alert());
    }

    /** Picks the customer in SelectCustomerActivity. */
    static void customer(Activity add, String name) {
        Activity customers = open(add, R.id.select_customer);
        ListView list = customers.findViewById(R.id.customer_list);
        // The list fills asynchronously; every row whose name matches is clicked, and with no
        // match nothing is picked.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((Customer) list.getAdapter().getItem(i)).getCustomerName().equals(name))
                list.performItemClick(null, i, i);
        answer(add, customers);
    }

    /** Picks the first service of the first category (Haircut) in SelectServiceActivity. */
    static void haircut(Activity add) {
        Activity services = open(add, R.id.select_service);
        ExpandableListView tree = services.findViewById(R.id.services_list);
        waitUntil(() -> tree.getExpandableListAdapter().getGroupCount() > 0);
        // Flat position 0 is the first category's header, so position 1 is its first service when
        // that category is expanded.
        tree.performItemClick(null, 1, 1);
        click(services, R.id.save_service);
        answer(add, services);
    }

    /** Taps the calendar's day view at the minute of the day. */
    static void tap(Activity calendar, int minute) {
        View grid = calendar.findViewById(R.id.weekView);
        CalendarTest.tap(grid, at(grid, 0, 1, minute));
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    static void answer(Activity caller, Activity finished) {
        // The finished screen's own intent identifies the request, and its result code and data
        // reach the caller's result handling.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
