/*
 * Tests registration and first-time setup of salon accounts through the screens. The sign-up
 * screen is filled from parallel arrays and sends the user to the salon search screen for a
 * result. The chosen or newly added salon comes back through Robolectric's receiveResult, with
 * each screen's result intent passed down the chain by hand. After registering, the tests follow
 * the login into category selection and weekly availability and check the server's records with
 * direct API requests made by token and ask.
 */
package com.norvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.norvorix.activities.AddSalonInfoActivity;
import com.norvorix.activities.AvailabilityActivity;
import com.norvorix.activities.LoginActivity;
import com.norvorix.activities.SearchSalonActivity;
import com.norvorix.activities.SelectCategoryActivity;
import com.norvorix.activities.SignUpActivity;
import com.norvorix.activities.TodayAppointmentActivity;
import com.norvorix.constants.Appconstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SignUpTest extends AppTest {

    /**
     * FIELDS and DANA are parallel: value i goes into field i, and the refusal messages in
     * signUpInputChecks follow the same order.
     */
    private static final int[] FIELDS = {R.id.edit_full_name, R.id.edit_user_name, R.id.edit_email, R.id.edit_phone,
            R.id.edit_password, R.id.edit_confirm_password};
    private static final String[] DANA = {"Dana Reed", "dana", "dana@mail.example", "2175550199", "dana123", "dana123"};

    /** A stylist searches and picks a salon, registers, and waits for that salon's manager. */
    @Test
    public void stylistSignsUpWithPickedSalon() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        SignUpActivity signUp = (SignUpActivity) open(login, R.id.register_link);
        fill(signUp, DANA);
        click(signUp, R.id.salon_name_selection);
        Intent pick = nextForResult(signUp);
        SearchSalonActivity search = start(SearchSalonActivity.class, pick);
        ListView list = search.findViewById(R.id.salon_list);
        // The search list is expected to load two salons, and the upper-case filter must leave
        // one, so the match ignores case.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        type(search, R.id.search_edit_box, "LUMEN");
        assertEquals(1, list.getAdapter().getCount());
        // Clicking position 0 with no view picks the one salon left.
        list.performItemClick(null, 0, 0);
        // Under Robolectric the result is not carried back on its own, so the search screen's
        // result intent is handed to the sign-up screen.
        shadowOf(signUp).receiveResult(pick, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("Lumen Hair Studio", text(signUp, R.id.salon_name_selection));
        click(signUp, R.id.btn_sign_up);
        // The neutral button closes the message and must lead to the login screen.
        press(dialog("Registered. You can start once the salon approves you."), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(LoginActivity.class, next(signUp).getClass());
        // The manager's inbox on the server must end with the new request.
        JSONArray requests = ask("get_client_inbox", "access_token", token("maria", "maria123"))
                .getJSONObject("data").getJSONArray("staff_sign_up_request");
        assertEquals("Dana Reed", requests.getJSONObject(requests.length() - 1).getString("full_name"));
    }

    /** A manager adds a salon while signing up, then sets it up at the first login. */
    @Test
    public void managerSignsUpWithNewSalonAndSetsItUp() {
        SignUpActivity signUp = start(SignUpActivity.class);
        fill(signUp, DANA);
        click(signUp, R.id.radio_manager);
        click(signUp, R.id.salon_name_selection);
        Intent pick = nextForResult(signUp);
        SearchSalonActivity search = start(SearchSalonActivity.class, pick);
        click(search, R.id.add_your_own);
        Intent add = nextForResult(search);
        AddSalonInfoActivity salon = start(AddSalonInfoActivity.class, add);
        type(salon, R.id.edit_salon_name, "Birch Nails");
        type(salon, R.id.edit_salon_city, "Springfield");
        click(salon, R.id.btn_save_salon);
        // The salon screen finishes after its save, so the wait comes before its result is read.
        waitUntil(salon::isFinishing);
        // Receiving the new salon makes the search screen finish too, so its own result can go on
        // to the sign-up screen.
        shadowOf(search).receiveResult(add, Activity.RESULT_OK, shadowOf(salon).getResultIntent());
        assertTrue(search.isFinishing());
        shadowOf(signUp).receiveResult(pick, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("Birch Nails", text(signUp, R.id.salon_name_selection));
        click(signUp, R.id.btn_sign_up);
        dialog("Registered. Please log in.");
        // The first login of the new manager lands on category selection.
        SelectCategoryActivity select = (SelectCategoryActivity) login("dana", "dana123");
        // Next with no category is refused with the default-choice message.
        click(select, R.id.btn_next);
        assertEquals(Appconstants.CATEGORY_DEFAULT_CHOICE, alert());
        click(select, R.id.add_category);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input)).setText("Nails");
        dialog.findViewById(R.id.ok_dialog).performClick();
        ListView list = select.findViewById(R.id.category_list);
        // The added category must show in the list before Next succeeds.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        click(select, R.id.btn_next);
        AvailabilityActivity week = start(AvailabilityActivity.class, nextForResult(select));
        click(week, R.id.action_save_availability);
        press(dialog("Are you sure you want to save changes?"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(TodayAppointmentActivity.class, next(week).getClass());
        // A second login skips the setup screens.
        assertEquals(TodayAppointmentActivity.class, login("dana", "dana123").getClass());
    }

    /** A stylist's first setup saves categories and week; the next login reaches today's appointments. */
    @Test
    public void stylistFirstSetup() throws Exception {
        SelectCategoryActivity select = (SelectCategoryActivity) login("alex", "alex123");
        ListView list = select.findViewById(R.id.category_list);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        // Selects the second category row; the server must then report it with its two services.
        list.performItemClick(null, 1, 1);
        click(select, R.id.btn_next);
        AvailabilityActivity week = start(AvailabilityActivity.class, nextForResult(select));
        click(week, R.id.action_save_availability);
        press(dialog("Are you sure you want to save changes?"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(TodayAppointmentActivity.class, next(week).getClass());
        String alex = token("alex", "alex123");
        JSONObject services = ask("get_stylist_info", "access_token", alex).getJSONObject("data").getJSONArray("stylistServiceDetail").getJSONObject(0);
        assertEquals("Nails 2", services.getString("category_name") + " " + services.getJSONArray("service_list").length());
        // Entry 1 of the weekly bit list is read as Monday, and four of its bits are checked after
        // saving the default week.
        JSONArray monday = ask("get_availability", "access_token", alex).getJSONObject("data").getJSONArray("bit").getJSONObject(1).getJSONArray("bit");
        assertEquals("1 0 0 1", monday.get(43) + " " + monday.get(44) + " " + monday.get(79) + " " + monday.get(80));
        assertEquals(TodayAppointmentActivity.class, login("alex", "alex123").getClass());
    }

    /** Rule: sign-up input checks, each empty or mismatched field refused with its message. */
    @Test
    public void signUpInputChecks() {
        SignUpActivity signUp = start(SignUpActivity.class);
        String[] refusals = {Appconstants.NAME_NOT_SPECIFIED, Appconstants.USERNAME_EMPTY, "Please enter your correct email id.",
                "Please enter correct phone number.", Appconstants.PASSWORD_EMPTY, Appconstants.CONFIRM_PASSWORD_EMPTY};
        // Each pass refills every field and then puts a single space in one, so only that field is
        // wrong and a blank must count as empty.
        for (int i = 0; i < FIELDS.length; i++) {
            fill(signUp, DANA);
            type(signUp, FIELDS[i], " ");
            click(signUp, R.id.btn_sign_up);
            assertEquals(refusals[i], alert());
        }
        // After the loop the confirm field holds a space; a different password gives the mismatch
        // message, and matching ones reach the salon check since none was picked.
        type(signUp, R.id.edit_confirm_password, "dana124");
        click(signUp, R.id.btn_sign_up);
        assertEquals(Appconstants.PASSWORD_NOT_MATCH, alert());
        type(signUp, R.id.edit_confirm_password, "dana123");
        click(signUp, R.id.btn_sign_up);
        assertEquals("Please select your salon.", alert());
    }

    private static void fill(Activity screen, String[] values) {
        for (int i = 0; i < FIELDS.length; i++)
            type(screen, FIELDS[i], values[i]);
    }

    /**
     * Logs in through the API alone, with no screen, and returns the access token from the reply's
     * service_provider_data.
     */
    static String token(String user, String password) throws Exception {
        return ask("service_provider_login", "username", user, "password", password).getJSONObject("data")
                .getJSONObject("service_provider_data").getString("access_token");
    }
}
