/*
 * Tests the stylist's client inbox: accepting and declining appointment requests, opening a
 * booked-appointment notification, and a session that the server ended. After each action on
 * screen, a test reads the server's own inbox through data and requested, so it checks what was
 * stored as well as what the screen shows. inbox waits until the request count has loaded before
 * any test goes on, and row waits until a named customer's row is laid out. Only the inbox test
 * sees the session case, by logging out through the API under the screen.
 */
package com.norvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.norvorix.activities.AppointmentDetailsActivity;
import com.norvorix.activities.AppointmentRequestActivity;
import com.norvorix.activities.ClientInboxActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InboxTest extends AppTest {

    /** S opens the inbox from Home, accepts a request, views a notification. */
    @Test
    public void acceptRequestAndViewNotification() throws Exception {
        Activity inbox = inbox();
        // The notifications count label must read one before any action is taken.
        assertEquals("1 Appointment Notifications", text(inbox, R.id.appointment_notification_text));
        Activity requests = open(inbox, R.id.layout_appointment_request);
        assertEquals(AppointmentRequestActivity.class, requests.getClass());
        View noah = row(requests, "Noah Miller");
        // The date shown is tomorrow's, in US-English "MMM d, yyyy" form: a short month name, a
        // day with no padding and a four-digit year.
        assertEquals(LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US)), text(noah, R.id.appointment_date));
        assertEquals("Appointment request accepted", message(() -> noah.findViewById(R.id.accept_btn).performClick()));
        // Accepting drops that row from the two shown, and the server then holds only appointment
        // 109 as a pending request.
        assertEquals(1, ((ListView) requests.findViewById(R.id.appointment_request)).getAdapter().getCount());
        assertEquals(List.of(109), requested(requests));

        Activity notes = open(inbox, R.id.layout_appointment_notification);
        // row works on this screen too, because the notification list uses the same
        // appointment_request id.
        row(notes, "Emma Wilson").findViewById(R.id.view_appointment_btn).performClick();
        Activity details = next(notes);
        assertEquals(AppointmentDetailsActivity.class, details.getClass());
        // The details screen gets the notified appointment's id through the "appointment_id"
        // extra; -1 would mean the extra is missing.
        assertEquals(105, details.getIntent().getIntExtra("appointment_id", -1));
        // Viewing the only notification empties the list both on screen and on the server.
        assertEquals(View.VISIBLE, notes.findViewById(R.id.text_no_appointments).getVisibility());
        assertEquals(0, data(notes).getJSONArray("appointment_booked_notification").length());
    }

    /** A request past its start can't be accepted, only declined; declining the last empties the list. */
    @Test
    public void timedOutRequestCanOnlyBeDeclined() throws Exception {
        Activity requests = open(inbox(), R.id.layout_appointment_request);
        View ava = row(requests, "Ava Davis");
        // The refused accept must leave both requests on the server, in the order 109 then 107.
        assertEquals("Request timed out. You can only decline now.", message(() -> ava.findViewById(R.id.accept_btn).performClick()));
        assertEquals(List.of(109, 107), requested(requests));
        assertEquals("Appointment request declined", message(() -> ava.findViewById(R.id.reject_btn).performClick()));
        assertEquals(List.of(107), requested(requests));
        View noah = row(requests, "Noah Miller");
        assertEquals("Appointment request declined", message(() -> noah.findViewById(R.id.reject_btn).performClick()));
        // The empty-list text shows only once both requests are declined.
        assertEquals(View.VISIBLE, requests.findViewById(R.id.text_no_appointments).getVisibility());
        assertEquals(List.of(), requested(requests));
        // Reads the appointment record itself, so the decline is seen beyond the inbox list.
        assertEquals(2, ask("get_appointment_details", "access_token", token(requests), "appointment_id", "107")
                .getJSONObject("data").getJSONObject("appointment_details").getInt("is_requested"));
    }

    /** A session ended elsewhere: opening the inbox again shows the server's message. */
    @Test
    public void endedSessionShowsServerMessage() throws Exception {
        // The logout goes through the API with the screen's token, so the app still holds a token
        // the server now refuses; restarting the inbox then shows the server's text.
        ask("logout", "access_token", token(inbox()));
        assertEquals("Your session has expired, please log in again", message(() -> start(ClientInboxActivity.class)));
    }

    /** S's inbox, reached from Home, once its counts are shown. */
    private static Activity inbox() {
        Activity today = login("sam", "sam123");
        Activity home = open(today, R.id.dashboard_menu);
        Activity inbox = open(home, R.id.client_inbox_layout);
        assertEquals(ClientInboxActivity.class, inbox.getClass());
        // The inbox holds two requests at the start of each test, and the wait also makes sure
        // loading finished before any click.
        waitUntil(() -> text(inbox, R.id.appointment_request_text).equals("2 Appointment Request"));
        // Not VISIBLE allows either GONE or INVISIBLE; this login has no staff request section.
        assertNotEquals(View.VISIBLE, inbox.findViewById(R.id.layout_staff_request).getVisibility());
        return inbox;
    }

    /** The shown row of the list with this customer. */
    private static View row(Activity list, String customer) {
        ListView view = (ListView) list.findViewById(R.id.appointment_request);
        // A one-element array lets the lambda hand the match out, since a lambda can only capture
        // effectively final locals.
        View[] found = new View[1];
        waitUntil(() -> {
            // Only the rows laid out now, the ListView's children, are searched, so the customer
            // must be on screen. The assignment in the return stores the match and makes the
            // condition true.
            for (int i = 0; i < view.getChildCount(); i++)
                if (text(view.getChildAt(i), R.id.customer_name).equals(customer))
                    return (found[0] = view.getChildAt(i)) != null;
            return false;
        });
        return found[0];
    }

    private static JSONObject data(Activity a) throws Exception {
        return ask("get_client_inbox", "access_token", token(a)).getJSONObject("data");
    }

    /** The appointments whose requests S's inbox holds on the server. */
    private static List<Integer> requested(Activity a) throws Exception {
        // Returns ids in the server's order, which the assertions compare exactly, for example
        // List.of(109, 107).
        JSONArray list = data(a).getJSONArray("appointment_booked_notification_from_customer");
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.length(); i++)
            ids.add(list.getJSONObject(i).getInt("appointment_id"));
        return ids;
    }
}
