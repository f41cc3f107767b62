/*
 * Drives the availability week grid and checks the quarter-hour bits that get_availability
 * returns: seven day objects, each with a day_id and 96 bits. A tap on the grid flips the bit of
 * the quarter it lands in. save confirms the dialog and waits for the screen to finish, so that
 * week reads the stored result.
 */
package com.norvorix;

import static com.norvorix.CalendarTest.at;
import static com.norvorix.CalendarTest.settle;
import static com.norvorix.CalendarTest.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.norvorix.activities.AvailabilityActivity;
import com.norvorix.activities.TodayAppointmentActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Availability, and its bits; a tall screen shows the whole day in the grid. */
@Config(qualifiers = "w400dp-h1700dp")
public class AvailabilityTest extends AppTest {

    @Test
    public void weekIsSavedAndShownAgain() throws Exception {
        Activity today = login("sam", "sam123");
        // 9 * 60 + 7 = 547 falls in quarter 547 / 15 = 36, and 1207 falls in quarter 80; the extra
        // 7 minutes keep each tap off a quarter's edge.
        save(open(today), 9 * 60 + 7, 20 * 60 + 7);
        JSONArray monday = week(today).getJSONObject(1).getJSONArray("bit");
        assertEquals("1 0 0 1 0", monday.getInt(36) + " " + monday.getInt(37) + " " + monday.getInt(71) + " " + monday.getInt(72) + " " + monday.getInt(80));
        // Tapping 20:07 again flips bit 80 back to 1 while bit 36 stays. That holds only if the
        // reopened grid starts from the saved week.
        save(open(today), 20 * 60 + 7);
        monday = week(today).getJSONObject(1).getJSONArray("bit");
        assertEquals("1 0 1", monday.getInt(36) + " " + monday.getInt(37) + " " + monday.getInt(80));
    }

    @Test
    public void setupWeekSendsQuarterHourBitsSundayFirst() throws Exception {
        Activity setup = login("alex", "alex123");
        Activity availability = start(AvailabilityActivity.class);
        View grid = availability.findViewById(R.id.weekView);
        // Sunday (column 0) at 8:14 hits quarter 494 / 15 = 32, Saturday at 20:30 hits quarter 82,
        // and Wednesday at 11:00 hits quarter 44.
        tap(grid, at(grid, 0, 7, 8 * 60 + 14));
        tap(grid, at(grid, 6, 7, 20 * 60 + 30));
        tap(grid, at(grid, 3, 7, 11 * 60));
        click(availability, R.id.action_save_availability);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(TodayAppointmentActivity.class, next(availability).getClass());
        JSONArray week = week(setup);
        for (int day = 1; day <= 7; day++) {
            StringBuilder expected = new StringBuilder(), saved = new StringBuilder();
            // Expected bits are 0 for quarters 44 to 79 (11:00 to 20:00) and 1 elsewhere, except
            // the three tapped quarters, which are flipped.
            for (int k = 0; k < 96; k++)
                expected.append(day == 1 && k == 32 || day == 7 && k == 82 || k >= 44 && k < 80 && !(day == 4 && k == 44) ? 0 : 1);
            JSONArray bits = week.getJSONObject(day - 1).getJSONArray("bit");
            for (int k = 0; k < bits.length(); k++)
                saved.append(bits.getInt(k));
            // day_id runs 1 to 7 in array order, with Sunday first.
            assertEquals(day, week.getJSONObject(day - 1).getInt("day_id"));
            assertEquals(expected.toString(), saved.toString());
        }
    }

    /** More -> Availability, from the bottom bar. */
    static Activity open(Activity from) {
        Activity more = open(from, R.id.more_menu);
        Activity availability = open(more, R.id.view_availability);
        settle();
        return availability;
    }

    /** Taps Monday at each minute, then saves and confirms. */
    static void save(Activity availability, int... minutes) {
        View grid = availability.findViewById(R.id.weekView);
        for (int minute : minutes)
            tap(grid, at(grid, 1, 7, minute));
        click(availability, R.id.action_save_availability);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(availability::isFinishing);
    }

    static JSONArray week(Activity a) throws Exception {
        return ask("get_availability", "access_token", token(a)).getJSONObject("data").getJSONArray("bit");
    }
}
