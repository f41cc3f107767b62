/*
 * Tests where login leads: the landing screen for each account, the answers to a wrong password,
 * to empty fields and to the forgot-password dialog, and the rerouting or blocking caused by the
 * salon and profile approval flags. The status cases need backend records that no screen can
 * produce, so set reaches the backend server's private db field by reflection and changes a record
 * in place. Within routingByStatus each set builds on the one before, so the order of its steps
 * matters.
 */
package com.norvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.norvorix.activities.LoginActivity;
import com.norvorix.activities.SelectCategoryActivity;
import com.norvorix.activities.TodayAppointmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class LoginTest extends AppTest {

    /** Manager and stylist reach today's appointments; a wrong password is refused. */
    @Test
    public void managerAndStylistLogIn() {
        // Both roles must land on today's appointments, without any other screen in between.
        assertEquals(TodayAppointmentActivity.class, login("maria", "maria123").getClass());
        assertEquals(TodayAppointmentActivity.class, login("sam", "sam123").getClass());
        LoginActivity screen = submit("sam", "wrong");
        assertEquals("Invalid username or password", alert());
        // A refused login must start no activity at all.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** A bad email stays in the dialog; a known email gets the server's message. */
    @Test
    public void forgotPassword() {
        LoginActivity screen = start(LoginActivity.class);
        click(screen, R.id.forgot_password);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.dialog_input);
        email.setText("maria@");
        // An address with nothing after the "@" must fail the check, keeping the dialog open with
        // an error on the field.
        dialog.findViewById(R.id.ok_dialog).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("Please Enter Valid Email", String.valueOf(email.getError()));
        email.setText("maria@lumenhair.example");
        dialog.findViewById(R.id.ok_dialog).performClick();
        // A valid address closes the dialog, and the server's message then shows as an alert.
        assertFalse(dialog.isShowing());
        assertEquals("A link to reset your password has been sent to maria@lumenhair.example", alert());
    }

    /** Rule: login routing by role, completion and approval; Exit closes (StaffTest: Try again once accepted). */
    @Test
    public void routingByStatus() throws Exception {
        // Another account lands on category selection instead of today's appointments.
        assertEquals(SelectCategoryActivity.class, login("alex", "alex123").getClass());
        set("businesses", "business_id", 2, "business_approval_status", 0);
        // With business 2 unapproved, this login gets the salon-approval dialog.
        LoginActivity screen = submit("olivia", "olivia123");
        // Its negative button finishes the login screen, closing the app.
        press(dialog("Your salon has not been approved yet. Please Wait for approval "), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
        set("businesses", "business_id", 2, "business_approval_status", 1);
        set("users", "service_provider_id", 5, "service_provider_approval_status", 0);
        // Once the salon is approved but provider 5 is not, the same login stops at the
        // profile-approval dialog.
        submit("olivia", "olivia123");
        dialog("Please wait for your profile approval ");
        set("businesses", "business_id", 2, "business_completion_status", 0);
        // With the business marked incomplete, login goes to category selection even though the
        // profile is still unapproved, so the completion check comes first.
        assertEquals(SelectCategoryActivity.class, login("olivia", "olivia123").getClass());
    }

    /** Rule: empty username or password is refused before any call. */
    @Test
    public void loginInputChecks() {
        submit("", "sam123");
        assertEquals("Please Enter Username", alert());
        // A password of one space is refused as if it were empty.
        submit("sam", " ");
        assertEquals("Please Enter Password", alert());
    }

    /** Sets a field of a stand-in backend record, for states no screen makes (an unapproved salon). */
    private static void set(String table, String key, int id, String field, int value) throws Exception {
        // db.get(null) below reads the field with no instance, which works only because db is
        // static.
        Field db = stub.BackendServer.class.getDeclaredField("db");
        db.setAccessible(true);
        // The put works only if one returns the record the server itself holds, so the server's
        // next answer reflects the change.
        Method one = db.getType().getDeclaredMethod("one", String.class, String.class, int.class);
        one.setAccessible(true);
        ((JSONObject) one.invoke(db.get(null), table, key, id)).put(field, value);
    }
}
