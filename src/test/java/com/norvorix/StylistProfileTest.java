/*
 * Walks through sam's stylist profile, opened from More. It checks the name and salon texts and
 * the service categories with their counts. It then switches between reviews and services, checks
 * the mail chooser's address, and checks that booking passes the stylist id on to the calendar.
 */
package com.norvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.norvorix.activities.CalendarActivity;
import com.norvorix.activities.StylistProfileActivity;
import com.norvorix.entities.Category;

import org.junit.Test;

/** More (stylist) -> Stylist profile. */
public class StylistProfileTest extends AppTest {

    @Test
    public void showsStylistServicesAndReviewsAndBooks() {
        Activity profile = open(more("sam", "sam123"), R.id.view_detail_layout);
        assertTrue(profile instanceof StylistProfileActivity);
        // The profile fills in after it opens, so the test waits until the name is non-empty.
        waitUntil(() -> !text(profile, R.id.stylist_name).isEmpty());
        assertEquals("Sam Carter", text(profile, R.id.stylist_name));
        assertEquals("Stylist at Lumen Hair Studio", text(profile, R.id.stylist_salon_name));
        // The services come grouped by category: two groups, Hair first with three services and
        // the second with one.
        ExpandableListAdapter services = ((ExpandableListView) profile.findViewById(R.id.services_list)).getExpandableListAdapter();
        assertEquals(2, services.getGroupCount());
        assertEquals("Hair", ((Category) services.getGroup(0)).getName());
        assertEquals(3, services.getChildrenCount(0));
        assertEquals(1, services.getChildrenCount(1));

        // The reviews button shows the review list with two entries, and the services button sets
        // it to GONE again.
        click(profile, R.id.btn_reviews);
        ListView reviews = (ListView) profile.findViewById(R.id.review_list);
        assertEquals(View.VISIBLE, reviews.getVisibility());
        assertEquals(2, reviews.getAdapter().getCount());
        click(profile, R.id.btn_services);
        assertEquals(View.GONE, reviews.getVisibility());

        click(profile, R.id.email_layout);
        // The email tap starts a chooser, so the mail intent is read from its wrapped
        // EXTRA_INTENT. Taking it off the queue leaves the booking intent next.
        Intent mail = shadowOf(profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:sam@lumenhair.example", mail.getDataString());

        click(profile, R.id.book_layout);
        // peek leaves the booking intent queued, so next(profile) can still start the calendar
        // from it.
        Intent book = shadowOf(profile).peekNextStartedActivity();
        assertEquals(2, book.getLongExtra("stylist_id", 0));
        assertTrue(next(profile) instanceof CalendarActivity);
    }
}
