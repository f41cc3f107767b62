/*
 * Covers the customer list, the customer details and the add-customer form under their own login.
 * Each test checks both the screens and the backend's get_business_customers list. Adding goes
 * through add, which clicks the list's add button and starts AddCustomerActivity with the intent
 * the list asked for. added then hands the form's result back to the list by hand. The date
 * helpers fill the year, month and day spinners in that order, waiting after each change for the
 * next spinner's new adapter.
 */
package com.norvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.norvorix.activities.AddCustomerActivity;
import com.norvorix.activities.CustomerDetailsActivity;
import com.norvorix.activities.SelectCustomerActivity;
import com.norvorix.entities.Customer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class CustomersTest extends AppTest {
    /**
     * Year, month and day spinners, in the order date fills them.
     */
    private static final int[] BIRTHDAY = {R.id.year_spinner_birthday, R.id.month_spinner_birthday, R.id.date_spinner_birthday};
    private static final int[] ANNIVERSARY = {R.id.year_spinner_anniversary, R.id.month_spinner_anniversary, R.id.date_spinner_anniversary};

    /** M lists and searches customers, adds one, sees, edits and deletes it. */
    @Test
    public void listSearchAddEditDelete() throws Exception {
        Activity customers = customers();
        assertEquals(List.of("Ava Davis", "Emma Wilson", "Liam Brown", "Noah Miller"), names(customers));
        type(customers, R.id.search_edit_box, "em");
        // "em" matches only a name starting with a capital E, so the search ignores case.
        waitUntil(() -> names(customers).equals(List.of("Emma Wilson")));
        type(customers, R.id.search_edit_box, "");
        Activity emma = details(customers, "Emma Wilson");
        View upcoming = shown(emma, R.id.upcoming_appointments);
        assertEquals("$ 38.5 1 Service", text(upcoming, R.id.appointment_cost) + " " + text(upcoming, R.id.services_count));
        click(emma, R.id.past_appointments_btn);
        ((ListView) emma.findViewById(R.id.past_appointments)).performItemClick(shown(emma, R.id.past_appointments), 0, 0);
        assertEquals(101, next(emma).getIntent().getIntExtra("appointment_id", -1));
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Once a package com.whatsapp is installed, the button starts an smsto: intent with + and
        // the phone digits.
        shadowOf(emma.getPackageManager()).installPackage(whatsApp);
        click(emma, R.id.whatsapp_customer);
        assertEquals("smsto:+12175550101", shadowOf(emma).getNextStartedActivity().getDataString());

        Activity add = add(customers);
        // 2175550199 is not a stored number, unlike the one in the last test, so no offer dialog
        // interrupts the add.
        fill(add, "Zoe", "Hall", "2175550199");
        click(add, R.id.male);
        click(add, R.id.btn_add_customer);
        assertEquals("Zoe Hall", added(customers, add));
        waitUntil(() -> names(customers).contains("Zoe Hall"));
        assertTrue(onServer(customers).contains("Zoe Hall"));

        Activity details = details(customers, "Zoe Hall");
        assertEquals("2175550199", text(details, R.id.text_phone));
        assertEquals("Male", text(details, R.id.text_gender));

        // The first click opens the fields for editing and the second click saves them.
        click(details, R.id.edit_details);
        type(details, R.id.last_name, "Hart");
        click(details, R.id.edit_details);
        waitUntil(() -> onServer(details).contains("Zoe Hart"));

        // Delete asks first. Confirming shows a message naming the customer, and its neutral
        // button closes the details.
        AlertDialog sure = dialog(() -> shadowOf(details).clickMenuItem(R.id.delete_customer));
        AlertDialog done = dialog(() -> sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertEquals("Zoe Hart was removed from your customers", String.valueOf(shadowOf(done).getMessage()));
        done.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitUntil(details::isFinishing);
        assertFalse(onServer(details).contains("Zoe Hart"));
    }

    /** Names, phone length, gender, email and whole past dates are checked before a customer is added. */
    @Test
    public void addCustomerInputChecks() throws Exception {
        Activity customers = customers();
        Activity add = add(customers);
        assertEquals("Please Enter First name", refusal(add));
        type(add, R.id.edit_first_name, "Zoe");
        assertEquals("Please Enter Last name", refusal(add));
        type(add, R.id.edit_last_name, "Hall");
        assertEquals("Please Enter Phone number", refusal(add));
        type(add, R.id.edit_phone, "21755501");
        // Eight digits are refused and nine are accepted.
        assertEquals("Please Enter 9 digits phone number", refusal(add));
        type(add, R.id.edit_phone, "217555019");
        assertEquals("Please Choose Gender", refusal(add));
        click(add, R.id.female);
        type(add, R.id.edit_email, "zoe@mail");
        // An address with no dot after the @ is refused.
        assertEquals("Please Enter correct email", refusal(add));
        type(add, R.id.edit_email, "zoe@mail.example");
        String year = String.valueOf(LocalDate.now().getYear());
        // Choosing only the year leaves month and day unset, which the form refuses; the whole
        // date must be picked.
        pick(add, R.id.year_spinner_anniversary, year, R.id.month_spinner_anniversary);
        assertEquals("Please Choose Correct Anniversary Date", refusal(add));
        date(add, ANNIVERSARY, "2015-06-20");
        pick(add, R.id.year_spinner_birthday, "1990", R.id.month_spinner_birthday);
        assertEquals("Please Choose Correct Birth Date", refusal(add));
        // The future-date checks need 31 December to lie ahead, so they are skipped on the year's
        // last day.
        if (LocalDate.now().getDayOfYear() < LocalDate.now().lengthOfYear()) {
            date(add, BIRTHDAY, year + "-12-31");
            assertEquals("Birth Date can not be Future Date", refusal(add));
            date(add, BIRTHDAY, "1990-04-12");
            date(add, ANNIVERSARY, year + "-12-31");
            assertEquals("Anniversary Date can not be Future Date", refusal(add));
            date(add, ANNIVERSARY, "2015-06-20");
        }
        date(add, BIRTHDAY, "1990-04-12");
        click(add, R.id.btn_add_customer);
        assertEquals("Zoe Hall", added(customers, add));
        JSONObject saved = ask("get_customer_details", "access_token", token(customers), "customer_id",
                String.valueOf(((Customer) shadowOf(add).getResultIntent().getSerializableExtra("Customer")).getId())).getJSONObject("data");
        // The phone is stored as the nine digits typed, and the gender as F.
        assertEquals("1990-04-12 2015-06-20 F zoe@mail.example 217555019", saved.getString("customer_birth_date") + " "
                + saved.getString("customer_anniversary_date") + " " + saved.getString("customer_gender") + " "
                + saved.getString("customer_email") + " " + saved.getString("customer_phone_number"));
    }

    /** A phone number already known offers that customer; Cancel adds nobody, Add adds them to the salon. */
    @Test
    public void existingPhoneOffersTheExistingCustomer() throws Exception {
        Activity customers = customers();
        Activity add = add(customers);
        fill(add, "Mia", "G", "2175550105");
        click(add, R.id.female);
        AlertDialog offer = dialog(() -> click(add, R.id.btn_add_customer));
        // 2175550105 already belongs to a stored customer, so the offer shows the stored full name
        // and number rather than the typed "Mia G".
        assertEquals("Mia Garcia\n+1-2175550105\nDo you wish to add to your database?", String.valueOf(shadowOf(offer).getMessage()));
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(add.isFinishing());
        assertFalse(onServer(customers).contains("Mia Garcia"));
        AlertDialog again = dialog(() -> click(add, R.id.btn_add_customer));
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting adds the stored customer, so the result carries the stored name.
        assertEquals("Mia Garcia", added(customers, add));
        waitUntil(() -> names(customers).contains("Mia Garcia"));
        assertTrue(onServer(customers).contains("Mia Garcia"));
    }


    /** Taps the customer in the list and waits for their details. */
    private static Activity details(Activity customers, String name) {
        ((ListView) customers.findViewById(R.id.customer_list)).performItemClick(null, names(customers).indexOf(name), 0);
        // The row tapped is the name's index in names, or -1 if the list lacks it; next is the
        // screen that tap started.
        Activity details = next(customers);
        assertEquals(CustomerDetailsActivity.class, details.getClass());
        waitUntil(() -> text(details, R.id.text_user_name).equals(name));
        return details;
    }

    /** The first row the list shows. */
    private static View shown(Activity screen, int list) {
        ListView view = (ListView) screen.findViewById(list);
        // Waits for the list to be visible and drawn, since getChildAt only sees rendered rows.
        waitUntil(() -> view.isShown() && view.getChildCount() > 0);
        return view.getChildAt(0);
    }


    private static String refusal(Activity add) {
        AlertDialog shown = dialog(() -> click(add, R.id.btn_add_customer));
        // Dismissing the refusal leaves the form ready for the next click, which must raise a new
        // dialog; the message can still be read afterward.
        shown.dismiss();
        return String.valueOf(shadowOf(shown).getMessage());
    }

    private static Activity customers() {
        // This login's salon holds the four customers that the first test lists.
        Activity today = login("maria", "maria123");
        Activity customers = open(today, R.id.customer_menu);
        assertEquals(SelectCustomerActivity.class, customers.getClass());
        waitUntil(() -> !names(customers).isEmpty());
        return customers;
    }

    private static Activity add(Activity customers) {
        click(customers, R.id.add_customer_btn);
        // The form is started with the intent the list launched for a result, so added can return
        // the result against it.
        return start(AddCustomerActivity.class, nextForResult(customers));
    }

    /** Taps Add customer, hands the result back to the list as Android does and returns the added name. */
    private static String added(Activity customers, Activity add) {
        waitUntil(add::isFinishing);
        Intent data = shadowOf(add).getResultIntent();
        // Robolectric does not pass results between activities, so the result code and data go to
        // the list by hand, matched by the form's intent.
        shadowOf(customers).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), data);
        return ((Customer) data.getSerializableExtra("Customer")).getCustomerName();
    }

    private static void fill(Activity add, String first, String last, String phone) {
        type(add, R.id.edit_first_name, first);
        type(add, R.id.edit_last_name, last);
        type(add, R.id.edit_phone, phone);
    }

    /** Picks year, month and day of a date ("yyyy-MM-dd"). */
    private static void date(Activity add, int[] spinners, String date) {
        String[] ymd = date.split("-");
        for (int i = 0; i < 3; i++)
            pick(add, spinners[i], ymd[i], i < 2 ? spinners[i + 1] : 0);
    }

    /** Picks the item; when it changes, waits for the spinner after it to get its new items. */
    private static void pick(Activity add, int id, String item, int nextId) {
        Spinner spinner = (Spinner) add.findViewById(id), next = (Spinner) add.findViewById(nextId);
        Object before = next == null ? null : next.getAdapter();
        // Checked before selecting, because picking the item already selected reloads nothing, and
        // waiting for a new adapter would then never end.
        boolean change = !item.equals(spinner.getSelectedItem());
        spinner.setSelection(position(spinner, item));
        if (next != null && change)
            waitUntil(() -> next.getAdapter() != before);
    }

    private static int position(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (item.equals(spinner.getAdapter().getItem(i)))
                return i;
        return -1;
    }

    private static List<String> names(Activity customers) {
        ListView list = (ListView) customers.findViewById(R.id.customer_list);
        List<String> names = new ArrayList<>();
        // The adapter is checked on each pass, so the result is an empty list until one is set.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            names.add(((Customer) list.getAdapter().getItem(i)).getCustomerName());
        return names;
    }

    /** The salon's customer names as the backend lists them. */
    private static List<String> onServer(Activity a) {
        try {
            JSONArray list = ask("get_business_customers", "access_token", token(a)).getJSONObject("data").getJSONArray("customer_list");
            List<String> names = new ArrayList<>();
            for (int i = 0; i < list.length(); i++)
                names.add(list.getJSONObject(i).getString("customer_name"));
            return names;
        } catch (Exception e) {
            // AssertionError makes backend failures fail the test and lets onServer sit inside
            // lambdas and assertions without a throws clause.
            throw new AssertionError(e);
        }
    }
}
