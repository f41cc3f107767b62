package com.norvorix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvorix.activities.TodayAppointmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 6: today's appointments. */
public class TodayTest extends AppTest {

    @Test
    public void appointmentsOfStylistOrPickedStylistListedAndPaymentSaved() throws Exception {
        Activity mine = login("sam", "sam123");
        assertEquals(TodayAppointmentActivity.class, mine.getClass());
        waitUntil(() -> names(mine).equals(List.of("Emma Wilson", "Liam Brown")));

        Activity today = login("maria", "maria123");
        Spinner stylists = today.findViewById(R.id.stylist_spinner);
        waitUntil(() -> "Sam Carter".equals(stylists.getSelectedItem()) && names(today).size() == 2);
        stylists.setSelection(3);
        sees("No appointment available!");
        stylists.setSelection(2);
        waitUntil(() -> names(today).equals(List.of("Emma Wilson", "Liam Brown")));

        Activity details = rowAction(today, 2, 0, R.id.checkout_layout);
        assertEquals(101, details.getIntent().getIntExtra("appointment_id", -1));
        waitUntil(() -> text(details, R.id.btn_checkout).equals("Payment Confirmed"));
        assertEquals(TodayAppointmentActivity.class, open(details, R.id.btn_checkout).getClass());
        JSONObject saved = ask("get_appointment_details", "access_token", token(today), "appointment_id", "101")
                .getJSONObject("data").getJSONObject("appointment_details");
        assertEquals(3, saved.getInt("payment_status"));
        assertEquals(1, saved.getInt("appointment_status"));
    }

    /** Taps the action (more, edit or checkout) of a row of Today's list once it shows that many rows. */
    static Activity rowAction(Activity today, int rows, int row, int action) {
        ExpandableListView list = today.findViewById(R.id.appointment_list);
        waitUntil(() -> list.isShown() && list.getAdapter().getCount() == rows);
        list.expandGroup(row);
        waitUntil(() -> list.findViewById(action) != null);
        list.findViewById(action).performClick();
        return next(today);
    }

    private static List<String> names(Activity today) {
        ViewGroup list = today.findViewById(R.id.appointment_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.customer_name);
            if (name != null)
                names.add(name.getText().toString());
        }
        return names;
    }

    private static void sees(String message) {
        waitUntil(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
    }
}
