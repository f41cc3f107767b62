/*
 * Checks the appointment details screen against seeded appointments: 101 has already started, 105
 * is still ahead, and 107 and 108 are requests for sam and for another stylist. Each test acts
 * through the screen's buttons and confirmation dialogs, then checks the screen and, through
 * saved, the record the backend keeps. details opens the screen directly with an appointment id,
 * and outcome reopens it to read the closing text once no action is left.
 */
package com.norvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.norvorix.activities.AppointmentDetailsActivity;
import com.norvorix.activities.TodayAppointmentActivity;

import org.json.JSONObject;
import org.junit.Test;

/** Appointment details, and the payment, no-show, cancel, accept and decline branches of the details screen. */
public class AppointmentDetailsTest extends AppTest {

    @Test
    public void detailsFromTodayShownAndPaymentSaved() throws Exception {
        Activity today = login("sam", "sam123");
        Activity details = TodayTest.rowAction(today, 2, 0, R.id.more_layout);
        waitUntil(() -> text(details, R.id.customer_name).equals("Emma Wilson"));
        assertEquals("Likes it short.", text(details, R.id.notes));
        assertTrue(text(details, R.id.total_cost).endsWith(" 49.5"));
        ListView services = details.findViewById(R.id.list_services_details);
        waitUntil(() -> services.getChildCount() == 2);
        assertEquals("Haircut 30 min", text(services.getChildAt(0), R.id.service_name) + " " + text(services.getChildAt(0), R.id.service_duration));
        // The first checkout tap confirms payment and hides No Show; a second tap on the same
        // button returns to Today.
        click(details, R.id.btn_checkout);
        waitUntil(() -> text(details, R.id.btn_checkout).equals("Payment Confirmed"));
        assertFalse(details.findViewById(R.id.btn_no_show).isShown());
        assertEquals(TodayAppointmentActivity.class, open(details, R.id.btn_checkout).getClass());
        // A freshly opened details screen shows the cash payment, so the backend recorded it.
        assertEquals("Appointment Complete\nPayment done by cash", outcome(today, 101));
    }

    @Test
    public void noShowOnlyAfterStartAndCancelOnlyBeforeAreSaved() throws Exception {
        Activity today = login("sam", "sam123");
        Activity future = details(today, 105);
        // For a future appointment, No Show and checkout are refused by alert, while cancel is
        // offered and confirmed.
        click(future, R.id.btn_no_show);
        assertEquals("You can not Mark it as No Show for future appointment.", alert());
        click(future, R.id.btn_checkout);
        assertEquals("You can not checkout for future appointment.", alert());
        // dialog only looks at dialogs shown after the click, so the alerts dismissed above are
        // not picked up again.
        press(dialog(() -> click(future, R.id.btn_cancel)), DialogInterface.BUTTON_POSITIVE);
        assertEquals(TodayAppointmentActivity.class, next(future).getClass());
        assertEquals("Appointment Cancelled", outcome(today, 105));

        Activity past = details(today, 101);
        click(past, R.id.btn_cancel);
        assertEquals("You can not cancel past appointment.", alert());
        // Declining the confirmation leaves the stored no-show status at 0; accepting saves it and
        // returns to Today.
        press(dialog(() -> click(past, R.id.btn_no_show)), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, saved(today, 101).getInt("no_show_status"));
        press(dialog(() -> click(past, R.id.btn_no_show)), DialogInterface.BUTTON_POSITIVE);
        assertEquals(TodayAppointmentActivity.class, next(past).getClass());
        assertEquals("Appointment marked as No Show.", outcome(today, 101));
    }

    @Test
    public void requestAcceptedByItsStylistOrDeclinedByManager() throws Exception {
        Activity sam = login("sam", "sam123");
        // Sam sees 108 closed with no buttons, since it is scheduled for another stylist.
        assertEquals("Appointment is scheduled for some other stylist.", outcome(sam, 108));
        Activity request = details(sam, 107);
        assertTrue(request.findViewById(R.id.response_button_layout).isShown());
        // Accepting swaps the accept and decline buttons for the normal actions and stores
        // is_requested as 0.
        click(request, R.id.accept_btn);
        waitUntil(() -> request.findViewById(R.id.action_buttons_layout).isShown());
        assertFalse(request.findViewById(R.id.response_button_layout).isShown());
        assertEquals(0, saved(sam, 107).getInt("is_requested"));

        Activity maria = login("maria", "maria123");
        Activity other = details(maria, 108);
        // Maria declines the other stylist's request; the backend then holds is_requested 2, and
        // the screen closes with no actions or checkout.
        click(other, R.id.reject_btn);
        waitUntil(() -> !other.findViewById(R.id.response_button_layout).isShown());
        assertEquals(2, saved(maria, 108).getInt("is_requested"));
        waitUntil(() -> text(other, R.id.text_appointment_complete).equals("Appointment Declined!"));
        assertFalse(other.findViewById(R.id.action_buttons_layout).isShown());
        assertFalse(other.findViewById(R.id.btn_checkout).isShown());
    }

    /** Opens the details screen as the calendar and notifications do, once it has loaded. */
    private static Activity details(Activity from, int appointment) {
        Activity details = start(AppointmentDetailsActivity.class, new Intent(from, AppointmentDetailsActivity.class)
                .putExtra("appointment_id", appointment));
        // An empty customer name means the details have not loaded yet.
        waitUntil(() -> !text(details, R.id.customer_name).isEmpty());
        return details;
    }

    /** The closing text the details screen shows for the appointment, with no action left. */
    private static String outcome(Activity from, int appointment) {
        Activity details = details(from, appointment);
        // The closing text counts only when both the action buttons and the response buttons are
        // hidden.
        assertFalse(details.findViewById(R.id.action_buttons_layout).isShown());
        assertFalse(details.findViewById(R.id.response_button_layout).isShown());
        return text(details, R.id.text_appointment_complete);
    }

    private static JSONObject saved(Activity from, int appointment) throws Exception {
        // Reads the stored record with the logged-in screen's access token; ask takes only text,
        // so the id is turned into a string.
        return ask("get_appointment_details", "access_token", token(from), "appointment_id", "" + appointment)
                .getJSONObject("data").getJSONObject("appointment_details");
    }
}
