/*
 * Drives the discount control on Home, which changes one discount across every service, by
 * tapping, by a horizontal swipe and by a long press. Each change is checked twice: once in the
 * shown text, and once in the server's per-service discounts, read through ServicesTest.discounts.
 * The helpers wait for a toast whose text starts with the new percentage, which the tests take as
 * the server's answer to a save. The stylist login is used only to show that its Home has no
 * discount box.
 */
package com.norvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norvorix.activities.ClientInboxActivity;
import com.norvorix.activities.HomeActivity;
import com.norvorix.activities.MoreActivity;
import com.norvorix.activities.SelectCustomerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

public class HomeTest extends AppTest {

    /** M changes the discount on all services with plus, swipe and minus; the tiles open their screens. */
    @Test
    public void discountStepsAreSavedAndTilesOpen() throws Exception {
        Activity home = home("maria", "maria123");
        // Each tap or swipe moves the value by 5: from 0, plus gives 5, a 300-pixel right swipe
        // gives 10, a left swipe gives 5 again, and minus gives 0.
        step(home, () -> click(home, R.id.discount_plus), "5");
        assertEquals(Set.of(5.0), discounts(home));
        step(home, () -> swipe(home, 300), "10");
        assertEquals(Set.of(10.0), discounts(home));
        step(home, () -> swipe(home, -300), "5");
        step(home, () -> click(home, R.id.discount_minus), "0");
        assertEquals(Set.of(0.0), discounts(home));

        // The customers tile must also set the "screen with details" extra to true; a missing
        // extra would read as false.
        assertEquals(ClientInboxActivity.class, open(home, R.id.client_inbox_layout).getClass());
        Activity customers = open(home, R.id.my_clients_layout);
        assertEquals(SelectCustomerActivity.class, customers.getClass());
        assertTrue(customers.getIntent().getBooleanExtra("screen with details", false));
        assertEquals(MoreActivity.class, open(home, R.id.settings_layout).getClass());
    }

    /** The discount stays within 0..100 whether tapped, swiped or held; a stylist has no discount. */
    @Test
    public void discountStaysWithinLimits() throws Exception {
        // With the box GONE for the stylist login, the limit checks below use only the manager
        // login.
        assertEquals(View.GONE, home("sam", "sam123").findViewById(R.id.discount).getVisibility());
        Activity home = home("maria", "maria123");
        // At 0, neither minus nor a left swipe may take the value below 0.
        click(home, R.id.discount_minus);
        swipe(home, -300);
        assertEquals("0", text(home, R.id.discount_text));
        // A hold on plus starting from 0 must stop at 100, and saved then requires the server to
        // end at 100 on every service.
        hold(home, R.id.discount_plus, "100");
        saved(home, 100);
        // At 100, a tap or a right swipe must not go past the cap.
        click(home, R.id.discount_plus);
        swipe(home, 300);
        assertEquals("100", text(home, R.id.discount_text));
        hold(home, R.id.discount_minus, "0");
        saved(home, 0);
        // A single tap after the released hold must move exactly one step, from 0 to 5, so the
        // value is still one step on after the wait.
        click(home, R.id.discount_plus);
        waitUntil(() -> true);
        assertEquals("5", text(home, R.id.discount_text));
    }

    /** Holds the button down until the discount reaches the value, waits a little more, then lets go. */
    private static void hold(Activity home, int button, String value) {
        View view = home.findViewById(button);
        // The long click starts the hold; the test expects the value to keep changing with no
        // further input until the release below.
        view.performLongClick();
        waitUntil(() -> text(home, R.id.discount_text).equals(value));
        // The extra wait before the equality check shows the value stays at the limit instead of
        // running past it.
        waitUntil(() -> true);
        assertEquals(value, text(home, R.id.discount_text));
        long t = SystemClock.uptimeMillis();
        // The hold ends with a lone ACTION_UP, because it began with performLongClick and not with
        // a dispatched ACTION_DOWN.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        waitUntil(() -> true);
    }

    /**
     * Login lands on today's appointments, so Home is reached from there through the dashboard
     * menu item.
     */
    private static Activity home(String user, String password) {
        Activity today = login(user, password);
        Activity home = open(today, R.id.dashboard_menu);
        assertEquals(HomeActivity.class, home.getClass());
        return home;
    }

    /** Does the step, sees the new value and waits for the server's answer (a toast "n% ..."). */
    private static void step(Activity home, Runnable action, String value) {
        // The reset keeps an older toast from meeting the wait below, for example a "5% " toast
        // from the step before a second step to 5.
        ShadowToast.reset();
        action.run();
        assertEquals(value, text(home, R.id.discount_text));
        // String.valueOf turns a missing toast (null) into "null", so the wait keeps polling
        // instead of throwing. The trailing "% " keeps a wait for "5" from matching a "50% "
        // toast.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(value + "% "));
    }

    /** Waits for the answer to this value and a second more: the server keeps the value shown. */
    private static void saved(Activity home, double value) throws Exception {
        // The cast makes 100.0 into the prefix "100% " and 0.0 into "0% ", the form the toast
        // uses.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith((int) value + "% "));
        // The wait runs a full second past the matching toast, so any save that comes later than
        // that toast reaches the server before the discounts are read.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(Set.of(value), discounts(home));
    }

    private static void swipe(Activity home, float dx) {
        View box = home.findViewById(R.id.discount);
        long t = SystemClock.uptimeMillis();
        // The start point keeps the drag within x 20 and up: a dx of 300 runs 20 to 320, and a dx
        // of -300 runs 320 to 20.
        float x = dx > 0 ? 20 : 20 - dx;
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // The midpoint move at 10 ms makes a three-event drag that lasts 20 ms in all.
        box.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, 10, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, 10, 0));
        // Idling the main looper lets the view's handling of the gesture, and any update it posts,
        // finish before the caller reads the text.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Set<Double> discounts(Activity a) throws Exception {
        // A set of one element means every service has that same discount; for example Set.of(5.0)
        // fails if any service is still at 10.0.
        return new HashSet<>(ServicesTest.discounts(a).values());
    }
}
