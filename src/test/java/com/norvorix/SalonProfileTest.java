/*
 * Tests the salon profile reached from More: the manager's view of description, rating, photos,
 * weekly hours and map, editing basic info, the hours text after availability changes, and the
 * read-only view for stylists. hours reads the second child of each day's row under
 * working_hours_layout, with day 0 as the first row. The working-hours test rewrites the week's
 * availability through the week grid. It taps each quarter-hour cell whose state differs from the
 * wanted one, using helpers from CalendarTest and AvailabilityTest, and then checks the text built
 * from the result.
 */
package com.norvorix;

import static com.norvorix.CalendarTest.at;
import static com.norvorix.CalendarTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.norvorix.activities.AddSalonInfoActivity;
import com.norvorix.activities.CalendarActivity;
import com.norvorix.activities.EditAndSelectServiceForStylist;
import com.norvorix.activities.NewClientReviewActivity;
import com.norvorix.activities.SalonProfileActivity;
import com.norvorix.activities.StaffDetails;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** More -> Salon profile. */
public class SalonProfileTest extends AppTest {

    @Test
    public void showsSalonAndSavesBasicInfo() throws Exception {
        Activity salon = open(more("maria", "maria123"));
        assertEquals("A friendly neighbourhood salon for cuts, colour, nails and skin care.", text(salon, R.id.edit_salon_description));
        assertEquals("3", text(salon, R.id.text_review_count));
        // The rating must be 4.5 within 0.01, and the photo pager must hold three pages.
        assertEquals(4.5f, ((RatingBar) salon.findViewById(R.id.rating_layout)).getRating(), 0.01);
        assertEquals(3, ((ViewPager) salon.findViewById(R.id.pager)).getAdapter().getCount());
        // Day 0 is the first row; the first, second and last rows are checked.
        assertEquals("10:00 AM - 4:00 PM", hours(salon, 0));
        assertEquals("9:00 AM - 7:00 PM", hours(salon, 1));
        assertEquals("9:00 AM - 5:00 PM", hours(salon, 6));
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) salon.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Both the camera and the single marker sit on the salon's coordinates.
        assertEquals(39.799, map[0].getCameraTarget().latitude, 1e-9);
        assertEquals(-89.644, map[0].getCameraTarget().longitude, 1e-9);
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(-89.644, map[0].getMarkers().get(0).getPosition().longitude, 1e-9);

        Activity reviews = open(salon, R.id.reviews_layout);
        assertTrue(reviews instanceof NewClientReviewActivity);
        assertEquals(3, ((ListView) reviews.findViewById(R.id.review_list)).getAdapter().getCount());
        assertTrue(open(salon, R.id.book_layout) instanceof CalendarActivity);

        click(salon, R.id.basic_info_layout);
        // The basic-info screen is started for a result; the test builds it from that intent.
        Intent edit = nextForResult(salon);
        AddSalonInfoActivity info = start(AddSalonInfoActivity.class, edit);
        assertEquals("Lumen Hair Studio", text(info, R.id.edit_salon_name));
        type(info, R.id.edit_salon_name, "Lumen Hair & Beauty");
        type(info, R.id.edit_salon_city, "Chicago");
        click(info, R.id.btn_save_salon);
        waitUntil(info::isFinishing);
        // The edit screen's own result intent is passed back, and only then does the profile show
        // the new name.
        shadowOf(salon).receiveResult(edit, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        waitUntil(() -> text(salon, R.id.salon_name_profile).equals("Lumen Hair & Beauty"));
        // The city is read from the server, so the save is checked beyond the screen.
        assertEquals("Chicago", ask("get_business_profile_info", "access_token", token(salon)).getJSONObject("data")
                .getJSONArray("businessInfo").getJSONObject(0).getString("business_city"));
    }

    /** Rule: each day shows its first start to its last end in 12-hour form, or "Closed" without slots. */
    @Test
    @Config(qualifiers = "w400dp-h1700dp")
    public void workingHoursText() throws Exception {
        Activity today = login("maria", "maria123");
        // The week is read from the server before any change: for each day, a "bit" array with one
        // entry per quarter hour, 96 in all.
        JSONArray week = AvailabilityTest.week(today);
        Activity availability = AvailabilityTest.open(today);
        View grid = availability.findViewById(R.id.weekView);
        // Wanted free ranges for day indices 0 to 6, comma separated; an empty string means the
        // day is closed.
        String[] days = {"", "09:00-12:00,13:00-18:00", "12:30-23:45", "08:15-12:00", "", "10:00-11:00", ""};
        for (int d = 0; d < 7; d++) {
            for (int q = 0; q < 96; q++) {
                boolean free = false;
                for (String range : days[d].split(","))
                    free |= !range.isEmpty() && q >= quarter(range.substring(0, 5)) && q < quarter(range.substring(6));
                // Taps only the cells that must change. Here a bit of 1 counts as the opposite of
                // free, so a wanted-free quarter with bit 1, or a wanted-closed quarter with bit
                // 0, gets a tap.
                if (free == (week.getJSONObject(d).getJSONArray("bit").getInt(q) == 1))
                    tap(grid, at(grid, d, 7, q * 15));
            }
        }
        AvailabilityTest.save(availability);
        Activity salon = open(more("maria", "maria123"));
        // Day 1 shows "9:00 AM - 6:00 PM" from its two ranges, since the text runs from the first
        // start to the last end and hides the gap.
        String[] shown = {"Closed", "9:00 AM - 6:00 PM", "12:30 PM - 11:45 PM", "8:15 AM - 12:00 PM", "Closed", "10:00 AM - 11:00 AM", "Closed"};
        for (int d = 0; d < 7; d++)
            assertEquals(shown[d], hours(salon, d));
    }

    /** Rule: a stylist gets no staff rows and sees the salon's services read-only; a manager has no own profile but opens staff. */
    @Test
    public void stylistSeesSalonReadOnly() {
        Activity more = more("sam", "sam123");
        // The stylist's More hides the staff entry, and the salon profile hides its staff rows.
        assertEquals(View.GONE, more.findViewById(R.id.view_staff_details).getVisibility());
        Activity salon = open(more);
        assertEquals(View.GONE, salon.findViewById(R.id.staff_details_layout).getVisibility());
        Activity services = open(salon, R.id.services_layout);
        assertTrue(services instanceof EditAndSelectServiceForStylist);
        ExpandableListView list = (ExpandableListView) services.findViewById(R.id.services_list);
        // The wait needs three service groups; with the save button GONE, the list is read-only.
        waitUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 3);
        assertEquals(View.GONE, services.findViewById(R.id.save_service).getVisibility());
        more = more("maria", "maria123");
        assertEquals(View.VISIBLE, more.findViewById(R.id.view_staff_details).getVisibility());
        // The manager has no profile of their own, so tapping its entry starts nothing.
        click(more, R.id.view_detail_layout);
        assertNull(shadowOf(more).getNextStartedActivity());
        Activity manager = open(more);
        assertEquals(View.VISIBLE, manager.findViewById(R.id.staff_details_layout).getVisibility());
        assertTrue(open(manager, R.id.staff_details_layout) instanceof StaffDetails);
    }

    private static int quarter(String hhmm) {
        // Turns "HH:MM" into a quarter index: "12:30" gives 12 × 4 + 30 / 15 = 50, and "23:45"
        // gives 95. Minutes that are not a multiple of 15 are rounded down.
        return Integer.parseInt(hhmm.substring(0, 2)) * 4 + Integer.parseInt(hhmm.substring(3)) / 15;
    }

    private static Activity open(Activity more) {
        Activity salon = open(more, R.id.view_salon_profile);
        assertTrue(salon instanceof SalonProfileActivity);
        // A non-empty salon name shows that the profile has loaded from the server.
        waitUntil(() -> !text(salon, R.id.salon_name_profile).isEmpty());
        return salon;
    }

    private static String hours(Activity salon, int day) {
        ViewGroup row = (ViewGroup) ((ViewGroup) salon.findViewById(R.id.working_hours_layout)).getChildAt(day);
        // Child 1 of the row holds the hours text, for example "Closed" or "9:00 AM - 5:00 PM".
        return ((TextView) row.getChildAt(1)).getText().toString();
    }
}
