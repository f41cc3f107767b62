package com.norvorix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvorix.activities.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app's screens in Robolectric against the stand-in backend, which starts once and is reseeded
 * before each test. The app's HTTP answers arrive on the main looper, so waiting idles it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startBackend() throws Exception {
        stub.BackendServer.start();
        stub.BackendServer.reset();
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds (fails after a minute). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen))
                .setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    /** Waits for the screen the activity starts next, and starts it as Android would. */
    protected static Activity next(Activity from) {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            return start(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the screen the activity starts for a result; returns the intent. */
    protected static Intent nextForResult(Activity from) {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Clicks the view and returns the screen it opens. */
    protected static Activity open(Activity from, int id) {
        click(from, id);
        return next(from);
    }

    /** Fills in LoginActivity and taps Login; returns the login screen. */
    protected static LoginActivity submit(String user, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edit_user_name, user);
        type(login, R.id.edit_password, password);
        click(login, R.id.btn_login);
        return login;
    }

    /** Logs in through LoginActivity and returns the screen it opens. */
    protected static Activity login(String user, String password) {
        return next(submit(user, password));
    }

    /** Logs in and opens the More tab. */
    protected static Activity more(String user, String password) {
        return open(login(user, password), R.id.more_menu);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds a plus or minus button down for 1.1 s of the looper's clock, then lets go: ten steps, each 100 ms after the last one was drawn. */
    protected static void hold(Activity screen, int button) {
        View view = screen.findViewById(button);
        view.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits for an alert (not a loading box) to show, dismisses it and returns its message. */
    protected static String alert() {
        final AlertDialog[] shown = new AlertDialog[1];
        waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing())
                    shown[0] = (AlertDialog) dialog;
            return shown[0] != null;
        });
        shown[0].dismiss();
        return String.valueOf(shadowOf(shown[0]).getMessage());
    }

    /** Waits for a shown dialog with this message. */
    protected static AlertDialog dialog(String message) {
        AlertDialog[] found = new AlertDialog[1];
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d instanceof AlertDialog
                && message.equals(String.valueOf(shadowOf(found[0] = (AlertDialog) d).getMessage()))));
        return found[0];
    }

    /** Does the action and returns the alert dialog it opens (loading boxes aside). */
    protected static AlertDialog dialog(Runnable action) {
        int before = ShadowDialog.getShownDialogs().size();
        action.run();
        AlertDialog[] found = new AlertDialog[1];
        waitUntil(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = before; i < shown.size(); i++)
                if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing())
                    return (found[0] = (AlertDialog) shown.get(i)) != null;
            return false;
        });
        return found[0];
    }

    /** Does the action and returns the message of the alert dialog it opens. */
    protected static String message(Runnable action) {
        return String.valueOf(shadowOf(dialog(action)).getMessage());
    }

    /** Presses a dialog's button and lets the app act on it. */
    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks the stand-in backend directly, as the app would, to see what it holds. */
    protected static JSONObject ask(String path, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2)
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.example:3030/" + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JSONObject(out.toString("UTF-8"));
        }
    }

    /** The access token the app stored at login. */
    protected static String token(Activity activity) {
        return com.norvorix.utils.CommonUtils.getSharedPreferencesString(activity, "access_token");
    }
}
