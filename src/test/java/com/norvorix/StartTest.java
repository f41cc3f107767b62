/*
 * Tests for SplashActivity. A launcher start must store a non-empty device_token in shared
 * preferences and then move to login. Starts that carry a notification's flag extra must open the
 * screen that the flag selects while an access_token is stored, and fall back to login for an
 * unknown flag or once the token is cleared.
 */
package com.norvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.norvorix.activities.AppointmentDetailsActivity;
import com.norvorix.activities.ClientInboxActivity;
import com.norvorix.activities.LoginActivity;
import com.norvorix.activities.SplashActivity;
import com.norvorix.activities.TodayAppointmentActivity;
import com.norvorix.utils.CommonUtils;

import org.junit.Test;

/** The launcher screen. */
public class StartTest extends AppTest {

    @Test
    public void splashStoresPushTokenThenShowsLogin() {
        SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The test polls until the token is stored and only then checks which activity the splash
        // started.
        waitUntil(() -> !CommonUtils.getSharedPreferencesString(splash, "device_token").isEmpty());
        Activity next = next(splash);
        assertTrue(next instanceof LoginActivity);
        assertTrue(splash.isFinishing());
    }

    /** Started from a notification while signed in, the flag picks the screen, as the in-app dialog does. */
    @Test
    public void notificationFlagOpensItsScreenWhenSignedIn() {
        Activity today = login("sam", "sam123");
        assertEquals(TodayAppointmentActivity.class, today.getClass());
        // Flag 7 opens the appointment details and passes the given appointment id on (3 here).
        Activity details = fromNotification(7, 3);
        assertEquals(AppointmentDetailsActivity.class, details.getClass());
        assertEquals(3, details.getIntent().getIntExtra("appointment_id", -1));
        // Flag 5 leads to the inbox, flag 4 to today's appointments, and the unmatched flag 99 to
        // login.
        assertEquals(ClientInboxActivity.class, fromNotification(5, -1).getClass());
        assertEquals(TodayAppointmentActivity.class, fromNotification(4, -1).getClass());
        assertEquals(LoginActivity.class, fromNotification(99, -1).getClass());
        // Once the stored access_token is cleared, even a flag that would otherwise select a
        // screen leads to login.
        CommonUtils.clearSharedPreferencesString(today, "access_token");
        assertEquals(LoginActivity.class, fromNotification(2, -1).getClass());
    }

    /**
     * The helper builds a MAIN intent with the flag, a notification text and an appointment id (-1
     * where none applies), starts the splash with it and returns the activity that the splash
     * started next.
     */
    private static Activity fromNotification(int flag, int appointmentId) {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("flag", flag).putExtra("Notification", "a message")
                .putExtra("appointment_id", appointmentId);
        return next(start(SplashActivity.class, intent));
    }
}
