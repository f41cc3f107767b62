/*
 * Drives the checkout and edit-appointment screens: services are picked in SelectServiceActivity,
 * and the discount and tax controls are worked. The cost, discounted cost and total on screen are
 * compared as one string built by amounts. After payment, saved reads the appointment id the app
 * left in shared preferences and fetches that appointment from the backend. Two tests switch the
 * default locale to German and restore it in finally, so later tests keep the old one.
 */
package com.norvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.norvorix.constants.Appconstants;
import com.norvorix.entities.Service;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.Locale;

/** Checkout directly, and the discount, tax and total arithmetic. */
public class CheckoutTest extends AppTest {

    @Test
    public void walkInTotalCheckedOutAndPaymentConfirmed() throws Exception {
        Activity checkout = checkout();
        AddAppointmentTest.customer(checkout, "Liam Brown");
        assertEquals("+1-2175550102", text(checkout, R.id.edit_phone));
        services(checkout, 1, 3);
        click(checkout, R.id.discount_plus);
        click(checkout, R.id.discount_plus);
        type(checkout, R.id.tax_text, "8");
        // Two discount steps of 5% take 45.0 to 45 * 0.9 = 40.5, and 8% tax gives 40.5 * 1.08 =
        // 43.74.
        assertEquals("45.0 40.5 43.74", amounts(checkout));
        click(checkout, R.id.btn_make_payment);
        waitUntil(() -> text(checkout, R.id.btn_make_payment).equals("Payment Confirmed"));
        // The first click confirms payment and relabels the button; the second click closes the
        // screen.
        click(checkout, R.id.btn_make_payment);
        waitUntil(checkout::isFinishing);
        JSONObject saved = saved(checkout);
        assertEquals("Liam Brown", saved.getString("customer_full_name"));
        assertEquals(43.74, saved.getDouble("total_amount"), 0.001);
        assertEquals(3, saved.getInt("payment_status"));
        assertEquals(1, saved.getInt("appointment_status"));
    }

    @Test
    public void variedDiscountsProductCostAndTaxMakeTheSavedTotal() throws Exception {
        Activity checkout = checkout();
        AddAppointmentTest.customer(checkout, "Emma Wilson");
        services(checkout, 1, 2, 3);
        assertEquals("Varied", text(checkout, R.id.discount_text));
        assertFalse(checkout.findViewById(R.id.discount_plus).isShown());
        // 150 is cut to 15 percent.
        type(checkout, R.id.tax_text, "150");
        assertEquals("15", text(checkout, R.id.tax_text));
        // The totals fit (discounted cost + 15) * 1.15. Here (99 + 15) * 1.15 = 131.1, and after
        // the third service is removed, (79 + 15) * 1.15 = 108.1. So 15 is added before tax
        // without appearing in the cost lines.
        assertEquals("105.0 99.0 131.1", amounts(checkout));
        ListView chosen = checkout.findViewById(R.id.selected_services_list);
        waitUntil(() -> chosen.getChildCount() == 3);
        // The third row's cancel button drops 20 from both the cost and the discounted cost.
        chosen.getChildAt(2).findViewById(R.id.cancel_service).performClick();
        assertEquals("85.0 79.0 108.1", amounts(checkout));
        click(checkout, R.id.btn_make_payment);
        waitUntil(() -> text(checkout, R.id.btn_make_payment).equals("Payment Confirmed"));
        JSONObject saved = saved(checkout);
        assertEquals(108.1, saved.getDouble("total_amount"), 0.001);
        // The saved payment_status here is 1, whereas the walk-in test, after a second click,
        // saved 3.
        assertEquals(1, saved.getInt("payment_status"));
    }

    @Test
    public void editFormFromTodayRecomputesTheSavedTotalAndItsDiscount() throws Exception {
        Activity today = login("sam", "sam123");
        Activity edit = TodayTest.rowAction(today, 2, 1, R.id.edit_layout);
        waitUntil(() -> text(edit, R.id.customer_name).equals("Liam Brown"));
        // The figures fit 10% off and 10% tax on the discounted cost plus 15: (54 + 15) * 1.1 =
        // 75.9. One more step gives 51 and (51 + 15) * 1.1 = 72.6.
        assertEquals("60.0 54.0 75.9", amounts(edit));
        click(edit, R.id.discount_plus);
        assertEquals("15.0", text(edit, R.id.discount_text));
        assertEquals("60.0 51.0 72.6", amounts(edit));
        AddAppointmentTest.haircut(edit);
        assertEquals("Varied", text(edit, R.id.discount_text));
        // (79 + 15) * 1.1 = 103.4 follows the same rule.
        assertEquals("85.0 79.0 103.4", amounts(edit));
        // Saving and then opening the row again shows the same figures, so the Varied discount and
        // the total were stored.
        Activity again = TodayTest.rowAction(open(edit, R.id.btn_add_appointment), 2, 1, R.id.edit_layout);
        waitUntil(() -> text(again, R.id.customer_name).equals("Liam Brown"));
        assertEquals("Varied", text(again, R.id.discount_text));
        assertEquals("85.0 79.0 103.4", amounts(again));
    }

    /** Rule: where the decimal separator is a comma, the edit form and checkout still total fractional amounts. */
    @Test
    public void commaDecimalLocaleKeepsFractionalTotals() throws Exception {
        Locale old = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity today = login("sam", "sam123");
            Activity edit = TodayTest.rowAction(today, 2, 1, R.id.edit_layout);
            waitUntil(() -> text(edit, R.id.customer_name).equals("Liam Brown"));
            assertEquals("60.0 54.0 75.9", amounts(edit));
            Activity checkout = open(today, R.id.checkout_directly_layout);
            services(checkout, 1, 3);
            click(checkout, R.id.discount_plus);
            // With German separators, the single 5% step still gives 45 * 0.95 = 42.75, and with
            // no tax typed the total equals it.
            assertEquals("45.0 42.75 42.75", amounts(checkout));
        } finally {
            Locale.setDefault(old);
        }
    }

    /** A swipe to the right on a chosen service adds 5% to its discount, also where the decimal separator is a comma. */
    @Test
    public void swipeAddsDiscountToAChosenServiceInACommaLocale() throws Exception {
        Activity checkout = checkout();
        Locale old = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity services = open(checkout, R.id.select_service);
            ExpandableListView tree = services.findViewById(R.id.services_list);
            waitUntil(() -> tree.getExpandableListAdapter().getGroupCount() > 0 && tree.getChildCount() > 1);
            tree.performItemClick(null, 1, 1);
            waitUntil(() -> true);
            View haircut = tree.getChildAt(1);
            float y = haircut.getTop() + haircut.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            tree.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
            // DOWN at x 10 and UP at x 150 on the same row make a 140 px rightward swipe with no
            // moves between.
            tree.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 150, y, 0));
            waitUntil(() -> tree.getChildAt(1).findViewById(R.id.service_detail_modified).isShown());
            // 23.75 = 25 * 0.95, one 5% step.
            assertEquals("$ 23.75", text(tree.getChildAt(1), R.id.service_total_cost_modified));
            click(services, R.id.save_service);
            Service chosen = ((List<Service>) shadowOf(services).getResultIntent().getSerializableExtra("service list")).get(0);
            assertEquals(23.75, chosen.getDiscountedPrice(), 0.001);
        } finally {
            Locale.setDefault(old);
        }
    }

    /** Cost, discounted cost (if shown) and total as the screen shows them, without the currency. */
    private static String amounts(Activity checkout) {
        String shown = text(checkout, R.id.cost_text) + (checkout.findViewById(R.id.cost_text_discount).isShown()
                ? text(checkout, R.id.cost_text_discount) : "") + text(checkout, R.id.total_text);
        // "$45.0", "$40.5" and "$43.74" join into "$45.0$40.5$43.74", which becomes "45.0 40.5
        // 43.74". A hidden discount line leaves only two numbers.
        return shown.replace("$", " ").trim().replaceAll(" +", " ");
    }

    /** Logs in as Sam and opens Checkout Directly from Today. */
    private static Activity checkout() {
        Activity today = login("sam", "sam123");
        waitUntil(() -> today.findViewById(R.id.checkout_directly_layout).isShown());
        return open(today, R.id.checkout_directly_layout);
    }

    /** Picks services in SelectServiceActivity by their rows (the first category is open). */
    private static void services(Activity checkout, int... rows) {
        Activity services = open(checkout, R.id.select_service);
        ExpandableListView tree = services.findViewById(R.id.services_list);
        // Waits until the adapter has categories and the tree has drawn rows, since
        // performItemClick works on flat list positions.
        waitUntil(() -> tree.getExpandableListAdapter().getGroupCount() > 0 && tree.getChildCount() > 0);
        for (int row : rows)
            tree.performItemClick(null, row, row);
        click(services, R.id.save_service);
        AddAppointmentTest.answer(checkout, services);
    }

    /** The appointment the checkout saved, as the backend holds it. */
    private static JSONObject saved(Activity checkout) throws Exception {
        // Mode 0 is MODE_PRIVATE; a missing id reads as 0.
        int id = checkout.getSharedPreferences(Appconstants.SHARED_PREFERENCES, 0).getInt("appointment_id", 0);
        return ask("get_appointment_details", "access_token", token(checkout), "appointment_id", "" + id)
                .getJSONObject("data").getJSONObject("appointment_details");
    }
}
