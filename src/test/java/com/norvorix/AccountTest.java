/*
 * Drives account actions reached from More: changing the password, the refusals of bad password
 * input, switching role and logging out. Each test logs in through the shared helpers and moves
 * between screens by clicks and dialog buttons. It then checks what the screens show and, by
 * asking the backend directly, what the backend holds.
 */
package com.norvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.norvorix.activities.ChangePasswordActivity;
import com.norvorix.activities.LoginActivity;
import com.norvorix.activities.TodayAppointmentActivity;
import com.norvorix.utils.Data;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

public class AccountTest extends AppTest {

    /**
     * The order is old, new, confirm; fill takes its values and the refusal messages are indexed
     * in this same order.
     */
    private static final int[] FIELDS = {R.id.edit_old_password, R.id.edit_new_password, R.id.edit_new_confirm_password};

    /** A new password set from More works at the next login, the old one no longer does. */
    @Test
    public void changedPasswordWorksAtNextLogin() throws Exception {
        Activity change = open(more("sam", "sam123"), R.id.view_username_password);
        assertEquals("sam", text(change, R.id.username_text));
        fill(change, "sam123", "sam456", "sam456");
        click(change, R.id.btn_save_new_password);
        // The confirmation must be answered before the change screen finishes.
        press(dialog("Your password has been changed"), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(change.isFinishing());
        // The old password now gets status 201 from the login call, while the new one reaches
        // Today.
        assertEquals(201, ask("service_provider_login", "username", "sam", "password", "sam123").getInt("status"));
        assertEquals(TodayAppointmentActivity.class, login("sam", "sam456").getClass());
    }

    /** A manager who is also a stylist switches role from More, then logs out. */
    @Test
    public void switchRoleThenLogOut() throws Exception {
        Activity more = more("maria", "maria123");
        // The role switch row is filled through this menu item; idling lets the click take effect
        // before its text is read.
        shadowOf(more).clickMenuItem(R.id.hidden_user_role);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Use NORVORIX as Stylist", text(more, R.id.change_role_text));
        Activity today = open(more, R.id.change_role_layout);
        assertEquals(TodayAppointmentActivity.class, today.getClass());
        assertEquals(1, Data.userType);
        more = open(today, R.id.more_menu);
        assertEquals(View.GONE, more.findViewById(R.id.view_staff_details).getVisibility());
        // Read before logout, which empties the stored token, so the old token can still be tried
        // against the backend afterwards.
        String token = token(more);
        click(more, R.id.view_logout);
        press(dialog("Are you sure you want to logout?"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class, next(more).getClass());
        assertEquals("", token(more));
        assertEquals(401, ask("get_personal_info", "access_token", token).getInt("status"));
        // The backend keeps the role chosen in the app, so the next login reports it.
        assertEquals(1, ask("service_provider_login", "username", "maria", "password", "maria123").getJSONObject("data")
                .getJSONObject("service_provider_data").getInt("current_user_role"));

        Activity stylistToday = login("maria", "maria123");
        CalendarTest.settle();
        more = open(stylistToday, R.id.more_menu);
        shadowOf(more).clickMenuItem(R.id.hidden_user_role);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Use NORVORIX as Manager", text(more, R.id.change_role_text));
        click(more, R.id.change_role_layout);
        // Switching back goes through today, which either reuses the Today below or builds a new
        // one, depending on the intent's flags.
        Activity managerToday = today(stylistToday, more);
        waitUntil(() -> ((Spinner) managerToday.findViewById(R.id.stylist_spinner)).getCount() == 4);
        CalendarTest.settle();
        assertEquals(2, Data.userType);
    }

    /** Goes to Today as Android does: with SINGLE_TOP the Today below is brought back, else it is made anew. */
    private static Activity today(Activity below, Activity from) {
        // The intent is taken without starting it, so its flags can decide how Today comes back.
        Intent intent = nextForResult(from);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0)
            return start(TodayAppointmentActivity.class, intent);
        // Only resumes the existing screen, as Android does when it brings that instance back
        // instead of creating another.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(below);
        return below;
    }

    /** Rule: change-password input checks, then the server's refusal of a wrong old password. */
    @Test
    public void changePasswordInputChecks() {
        login("sam", "sam123");
        Activity change = start(ChangePasswordActivity.class);
        String[] refusals = {"Please Enter Old Password", "Please Enter new Password", "Please confirm Password"};
        // Each pass refills all three fields with valid values, then blanks one with a single
        // space, so only that field's refusal can show, and a space counts as empty; for example,
        // pass 1 blanks the new password and expects Please Enter new Password.
        for (int i = 0; i < FIELDS.length; i++) {
            fill(change, "sam123", "sam456", "sam456");
            type(change, FIELDS[i], " ");
            click(change, R.id.btn_save_new_password);
            assertEquals(refusals[i], alert());
        }
        fill(change, "sam123", "sam456", "sam457");
        click(change, R.id.btn_save_new_password);
        assertEquals("Password do not match", alert());
        // A wrong old password passes the screen's own checks and is refused by the backend.
        fill(change, "sam124", "sam456", "sam456");
        click(change, R.id.btn_save_new_password);
        assertEquals("The old password is wrong", alert());
    }

    /**
     * Values go in FIELDS order; fewer than three values throws.
     */
    private static void fill(Activity screen, String... values) {
        for (int i = 0; i < FIELDS.length; i++)
            type(screen, FIELDS[i], values[i]);
    }
}
