/*
 * Tests push messages arriving through the app's broadcast receiver, and their routing by the
 * message's "flag" field. With a screen in front, a push shows a dialog whose neutral button opens
 * the target and finishes the front screen. With no screen in front, the receiver starts
 * GCMIntentService, which posts a notification whose tap goes through the splash screen to the
 * same target. push sends the ordered broadcast, and ok adds the button press and returns the
 * activity that opens.
 */
package com.norvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.norvorix.activities.AppointmentDetailsActivity;
import com.norvorix.activities.ClientInboxActivity;
import com.norvorix.activities.SplashActivity;
import com.norvorix.activities.TodayAppointmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Push messages, and the push flag routing. */
public class PushTest extends AppTest {

    @Test
    public void foregroundDialogAndBackgroundNotificationOpenTheAppointment() {
        Activity today = login("sam", "sam123");
        // Flag 7 with an appointment id opens that appointment's details.
        Activity details = ok(today, "\"flag\":7,\"appointment_id\":101");
        assertEquals(AppointmentDetailsActivity.class, details.getClass());
        assertEquals(101, details.getIntent().getIntExtra("appointment_id", -1));

        // A second today screen is built and then paused and stopped, to put the app in the
        // background state the next push needs: a service start, not a dialog.
        Robolectric.buildActivity(TodayAppointmentActivity.class).setup().pause().stop();
        push("{\"message\":\"Liam Brown booked\",\"flag\":7,\"appointment_id\":102}");
        // The receiver's answer is a service start, which the host only records, so the service is
        // built and started by hand below.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) today.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(manager).size() == 1);
        // The notification is expected under id 1.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Liam Brown booked", String.valueOf(shadowOf(notification).getContentText()));
        // The saved intent of the PendingIntent targets SplashActivity; started with it, the
        // splash forwards to details for appointment 102.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        Activity opened = next(start(SplashActivity.class, tap));
        assertEquals(AppointmentDetailsActivity.class, opened.getClass());
        assertEquals(102, opened.getIntent().getIntExtra("appointment_id", -1));
    }

    @Test
    public void foregroundFlagsOpenInboxOrTodayOthersStay() {
        Activity today = login("sam", "sam123");
        // Flag 5 opens the inbox with the "Notification" extra set, and flag 4 then leads from the
        // inbox back to today's appointments.
        Activity inbox = ok(today, "\"flag\":5");
        assertEquals(ClientInboxActivity.class, inbox.getClass());
        assertTrue(inbox.getIntent().getBooleanExtra("Notification", false));
        Activity again = ok(inbox, "\"flag\":4");
        assertEquals(TodayAppointmentActivity.class, again.getClass());
        waitUntil(() -> again.findViewById(R.id.appointment_list).isShown());
        // An unknown flag, 99, still shows its dialog, but OK starts nothing and leaves the screen
        // open.
        push("{\"message\":\"Hello\",\"flag\":99}");
        dialog("Hello").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitUntil(() -> true);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
        int shown = ShadowDialog.getShownDialogs().size();
        // An empty message shows no dialog and starts no service.
        push("");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** Pushes a message with these fields while the screen is in front, presses OK and returns the screen it opens. */
    private static Activity ok(Activity front, String fields) {
        // The fields are spliced in after the message, so "\"flag\":5" gives {"message":...,
        // "flag":5}; the field text must therefore be valid JSON members.
        push("{\"message\":\"Emma Wilson booked\"," + fields + "}");
        dialog("Emma Wilson booked").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Activity next = next(front);
        // Each flag that routes somewhere must also finish the screen in front.
        assertTrue(front.isFinishing());
        return next;
    }

    /** Sends a push message as the push service does: an ordered broadcast to the app's receiver. */
    private static void push(String message) {
        // The category is the app's package, as the push service addresses an app's receiver.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.norvorix").putExtra("message", message);
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null);
        waitUntil(() -> true);
    }
}
