package com.norvorix;

import static com.norvorix.CalendarTest.at;
import static com.norvorix.CalendarTest.settle;
import static com.norvorix.CalendarTest.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 22 and the availability bits; a tall screen shows the whole day in the grid. */
@Config(qualifiers = "w400dp-h1700dp")
public class AvailabilityTest extends AppTest {

    @Test
    public void weekIsSavedAndShownAgain() throws Exception {
        Activity today = login("sam", "sam123");
        save(open(today), 9 * 60 + 7, 20 * 60 + 7);
        JSONArray monday = week(today).getJSONObject(1).getJSONArray("bit");
        assertEquals("1 0 0 1 0", monday.getInt(36) + " " + monday.getInt(37) + " " + monday.getInt(71) + " " + monday.getInt(72) + " " + monday.getInt(80));
        save(open(today), 20 * 60 + 7);
        monday = week(today).getJSONObject(1).getJSONArray("bit");
        assertEquals("1 0 1", monday.getInt(36) + " " + monday.getInt(37) + " " + monday.getInt(80));
    }

    /** More -> Availability, from the bottom bar. */
    static Activity open(Activity from) {
        click(from, R.id.more_menu);
        Activity more = next(from);
        click(more, R.id.view_availability);
        Activity availability = next(more);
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
