/*
 * Tests Today's appointments. The stylist sam sees his own two customers. The manager maria gets a
 * stylist spinner: it opens on her own list, a stylist with nothing booked gives a dialog, and Sam
 * Carter's pick shows his customers. Checking out appointment 101 is then read back through ask
 * with maria's token to confirm the stored statuses. After a manual resume, the spinner still
 * lists all stylists and keeps Maria Lopez selected.
 */
package com.norvorix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.norvorix.activities.TodayAppointmentActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Today's appointments. */
public class TodayTest extends AppTest {

    @Test
    public void appointmentsOfStylistOrPickedStylistListedAndPaymentSaved() throws Exception {
        Activity mine = login("sam", "sam123");
        assertEquals(TodayAppointmentActivity.class, mine.getClass());
        waitUntil(() -> names(mine).equals(List.of("Emma Wilson", "Liam Brown")));

        Activity today = login("maria", "maria123");
        Spinner stylists = today.findViewById(R.id.stylist_spinner);
        // The manager's spinner starts on her own name with her single customer, Noah Miller.
        waitUntil(() -> "Maria Lopez".equals(stylists.getSelectedItem()) && names(today).equals(List.of("Noah Miller")));
        // This wait comes before any setSelection so that the screen's own late selection cannot
        // overwrite the pick.
        loaded();
        // Position 3 is Alex Kim (see the list checked below), who has no appointments, so the
        // dialog with that message appears.
        stylists.setSelection(3);
        dialog("No appointment available!");
        // Position 2 is Sam Carter, whose customers match the ones sam saw for himself.
        stylists.setSelection(2);
        waitUntil(() -> names(today).equals(List.of("Emma Wilson", "Liam Brown")));

        // The test waits for two groups, expands the first and taps its checkout action, and that
        // appointment is 101.
        Activity details = rowAction(today, 2, 0, R.id.checkout_layout);
        assertEquals(101, details.getIntent().getIntExtra("appointment_id", -1));
        // The details screen shows "Payment Confirmed" on its checkout button only after loading,
        // so the test waits for it.
        waitUntil(() -> text(details, R.id.btn_checkout).equals("Payment Confirmed"));
        Activity back = open(details, R.id.btn_checkout);
        assertEquals(TodayAppointmentActivity.class, back.getClass());
        JSONObject saved = ask("get_appointment_details", "access_token", token(today), "appointment_id", "101")
                .getJSONObject("data").getJSONObject("appointment_details");
        // After checkout the stored appointment has payment_status 3 and appointment_status 1.
        assertEquals(3, saved.getInt("payment_status"));
        assertEquals(1, saved.getInt("appointment_status"));

        Spinner picker = back.findViewById(R.id.stylist_spinner);
        // Coming back from checkout reloads the screen with the manager's own selection, so the
        // wait comes again before picking.
        waitUntil(() -> "Maria Lopez".equals(picker.getSelectedItem()) && names(back).equals(List.of("Noah Miller")));
        loaded();
        picker.setSelection(2);
        waitUntil(() -> names(back).equals(List.of("Liam Brown")));
        picker.setSelection(1);
        waitUntil(() -> names(back).equals(List.of("Noah Miller")));
        // The direct checkout screen is opened and closed, and back's onResume is then called by
        // hand so that its resume path runs again before settling.
        open(back, R.id.checkout_directly_layout).finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(back);
        CalendarTest.settle();
        List<Object> listed = new ArrayList<>();
        for (int i = 0; i < picker.getCount(); i++)
            listed.add(picker.getItemAtPosition(i));
        // The spinner holds a "Select Stylist" placeholder at position 0, then the three stylists.
        // The resume kept Maria Lopez and her list.
        assertEquals(List.of("Select Stylist", "Maria Lopez", "Sam Carter", "Alex Kim"), listed);
        assertEquals("Maria Lopez", picker.getSelectedItem());
        assertEquals(List.of("Noah Miller"), names(back));
    }

    /**
     * Waits out the screen's own loading before a stylist is picked: the spinner reports its first selection twice
     * (at layout and from a post), and the second answer, if it came after the pick, would select that stylist again.
     */
    private static void loaded() {
        CalendarTest.settle();
        // The deadline is wall-clock time, one second past the settle; waitUntil keeps polling
        // until it passes, which gives the delayed second selection time to arrive.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Taps the action (more, edit or checkout) of a row of Today's list once it shows that many rows. */
    static Activity rowAction(Activity today, int rows, int row, int action) {
        ExpandableListView list = today.findViewById(R.id.appointment_list);
        // Before any group is expanded, the adapter's count equals the number of groups, so this
        // waits for exactly that many rows on a shown list.
        waitUntil(() -> list.isShown() && list.getAdapter().getCount() == rows);
        list.expandGroup(row);
        // The action view exists only after the expanded group's child row is built, so the test
        // waits for it before clicking.
        waitUntil(() -> list.findViewById(action) != null);
        list.findViewById(action).performClick();
        return next(today);
    }

    private static List<String> names(Activity today) {
        ViewGroup list = today.findViewById(R.id.appointment_list);
        List<String> names = new ArrayList<>();
        // Only attached child views are read, so just rows on screen count. A hidden list gives an
        // empty result, and views without a customer_name are skipped.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.customer_name);
            if (name != null)
                names.add(name.getText().toString());
        }
        return names;
    }
}
