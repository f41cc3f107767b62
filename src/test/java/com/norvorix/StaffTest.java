/*
 * Tests of the staff list screen as the manager account sees it. The first test checks the
 * approved stylists' rows and that the home button closes the screen. The second leaves pat's
 * login pending, has maria accept the request from the inbox, and then retries pat's login from
 * the waiting dialog until it reaches today's appointments. Rows are read through freshly built
 * adapter views rather than the list's laid-out children.
 */
package com.norvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.norvorix.activities.LoginActivity;
import com.norvorix.activities.StaffDetails;
import com.norvorix.activities.TodayAppointmentActivity;

import org.junit.Test;

public class StaffTest extends AppTest {

    /** The manager sees the salon's approved stylists from More. */
    @Test
    public void managerSeesStylists() {
        StaffDetails staff = (StaffDetails) open(more("maria", "maria123"), R.id.view_staff_details);
        ListView list = staff.findViewById(R.id.staff_list);
        // The rows can arrive after the screen opens, so the test polls for exactly three before
        // reading them.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // Only the second row's phone is read, and the expected text puts it after that row's name
        // with a space.
        assertEquals("Maria Lopez, Sam Carter 2175550122, Alex Kim", row(list, 0, R.id.staff_name) + ", " + row(list, 1, R.id.staff_name)
                + " " + row(list, 1, R.id.staff_phone) + ", " + row(list, 2, R.id.staff_name));
        // The action bar's home item must finish the screen.
        shadowOf(staff).clickMenuItem(android.R.id.home);
        assertTrue(staff.isFinishing());
    }

    /** The manager accepts a new stylist from the inbox; the stylist's Try again at login then gets in. */
    @Test
    public void acceptingNewStylistLetsThemLogIn() {
        LoginActivity pat = submit("pat", "pat123");
        // The dialog is kept so its positive button can retry pat's login once the request is
        // accepted.
        AlertDialog wait = dialog("Please wait for approval from your salon manager ");
        Activity inbox = open(open(login("maria", "maria123"), R.id.dashboard_menu), R.id.client_inbox_layout);
        waitUntil(() -> text(inbox, R.id.staff_request_text).equals("1 New Staff Request"));
        StaffDetails staff = (StaffDetails) open(inbox, R.id.layout_staff_request);
        ListView list = staff.findViewById(R.id.staff_list);
        assertEquals("Pat Morgan", row(list, 0, R.id.staff_name));
        assertEquals("Pat Morgan joined your salon",
                message(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.accept_btn).performClick()));
        // The accepted request leaves the request list, so no rows remain.
        assertEquals(0, list.getAdapter().getCount());
        press(wait, DialogInterface.BUTTON_POSITIVE);
        assertEquals(TodayAppointmentActivity.class, next(pat).getClass());
    }

    /**
     * Passing a null convertView makes the adapter build a new row, so this works even when the
     * list has laid out no children.
     */
    private static String row(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }
}
