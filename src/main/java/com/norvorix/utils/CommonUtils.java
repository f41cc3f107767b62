/*
 * Static helpers shared by the activities. They cover dialogs, one loading box per activity,
 * connectivity checks, values in the app's private preferences, action bar and bottom bar setup,
 * and parsing of the server's date-time text. They also size lists nested in scrolling layouts,
 * handle image files, copy streams and validate input. Network screens call internetCheck first,
 * then loadingBox before a request and loadingBoxStop in each of its callbacks. All preference
 * values go through one preferences file, so a key saved in one screen can be read in any other.
 */
package com.norvorix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvorix.R;
import com.norvorix.activities.CalendarActivity;
import com.norvorix.activities.HomeActivity;
import com.norvorix.activities.MoreActivity;
import com.norvorix.activities.SelectCustomerActivity;
import com.norvorix.activities.TodayAppointmentActivity;
import com.norvorix.constants.Appconstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.WeakHashMap;

public class CommonUtils {

    public interface AlertCallBackWithNeutralInterface {
        void positiveClick();

        void neutralClick();

        void negativeClick();
    }

    public interface EmptyListListener {
        void onEmptyList(String message);
    }

    /**
     * Weak keys let a destroyed activity and its dialog drop out of the map once nothing else
     * holds the activity.
     */
    private static final Map<Activity, ProgressDialog> loadingBoxes = new WeakHashMap<>();

    public static void alertDialog(Context context, String message) {
        // The OK button has no listener; it only closes the dialog.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
    }

    /**
     * A button shows only when its label is not empty; each calls its own callback method.
     */
    public static void alertDialogWithButtons(Context context, String title, String message, String positiveLabel,
                                              String negativeLabel, String neutralLabel, final AlertCallBackWithNeutralInterface callBack) {
        // One listener is shared by all three buttons, and which tells them apart; any value other
        // than positive or negative counts as neutral.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE)
                    callBack.positiveClick();
                else if (which == DialogInterface.BUTTON_NEGATIVE)
                    callBack.negativeClick();
                else
                    callBack.neutralClick();
            }
        };
        // Not cancelable, so back or an outside tap does not close it; only a button does.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false);
        // Labels must not be null; an empty string is how a caller hides a button.
        if (!positiveLabel.isEmpty())
            builder.setPositiveButton(positiveLabel, listener);
        if (!negativeLabel.isEmpty())
            builder.setNegativeButton(negativeLabel, listener);
        if (!neutralLabel.isEmpty())
            builder.setNeutralButton(neutralLabel, listener);
        builder.show();
    }

    /**
     * One loading box per activity: a second call only changes its message.
     */
    public static void loadingBox(Activity activity, String message, boolean cancelable) {
        // The dialog is reused for the same activity, so repeated calls never stack dialogs.
        ProgressDialog dialog = loadingBoxes.get(activity);
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            loadingBoxes.put(activity, dialog);
        }
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void loadingBoxStop(Activity activity) {
        // Stopping removes the dialog from the map, so the next loadingBox call for this activity
        // builds a new dialog.
        ProgressDialog dialog = loadingBoxes.remove(activity);
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    public static boolean internetCheck(Activity activity) {
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, or one that is still connecting, counts as offline.
        return network != null && network.isConnected();
    }

    private static SharedPreferences preferences(Activity activity) {
        return activity.getSharedPreferences(Appconstants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getSharedPreferencesString(Activity activity, String key) {
        // A missing key reads as an empty string, so callers test isEmpty.
        return preferences(activity).getString(key, "");
    }

    public static void saveSharedPreferencesString(Activity activity, String key, String value) {
        // apply makes the value visible in memory at once, while the disk write happens in the
        // background.
        preferences(activity).edit().putString(key, value).apply();
    }

    public static void saveSharedPreferencesInt(Activity activity, String key, int value) {
        preferences(activity).edit().putInt(key, value).apply();
    }

    public static void clearSharedPreferencesString(Activity activity, String key) {
        // Removes the key whatever its type, so a later read returns the default again.
        preferences(activity).edit().remove(key).apply();
    }

    /**
     * Shows the title in the given font from assets/fonts, with the home button as up.
     */
    public static void customizeActionBar(AppCompatActivity activity, String title, String fontName) {
        // The activity must have a support action bar, and the font file must exist under
        // assets/fonts, or createFromAsset throws.
        ActionBar actionBar = activity.getSupportActionBar();
        TextView titleView = new TextView(actionBar.getThemedContext());
        titleView.setTextAppearance(actionBar.getThemedContext(), R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);
        titleView.setText(title);
        titleView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/" + fontName));
        actionBar.setCustomView(titleView);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // The caller's onOptionsItemSelected must handle the up button this enables.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Marks the given tab of the bottom bar as selected; every other tab opens its screen.
     */
    public static void sendMenuArgument(final Activity activity, final int selectedMenuId) {
        // The two arrays are parallel: the tab at index i opens the screen at index i, so they
        // must keep the same order and length.
        int[] menuIds = {R.id.today_appointment_menu, R.id.dashboard_menu, R.id.customer_menu, R.id.scheduler_menu, R.id.more_menu};
        Class<?>[] screens = {TodayAppointmentActivity.class, HomeActivity.class, SelectCustomerActivity.class, CalendarActivity.class, MoreActivity.class};
        for (int i = 0; i < menuIds.length; i++) {
            final Class<?> screen = screens[i];
            View menu = activity.findViewById(menuIds[i]);
            menu.setSelected(menuIds[i] == selectedMenuId);
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the current tab does nothing.
                    if (v.getId() == selectedMenuId)
                        return;
                    Intent intent = new Intent(activity, screen);
                    // Brings an existing instance of the screen to the front and drops the
                    // activities above it, instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    if (screen == SelectCustomerActivity.class)
                        intent.putExtra("screen with details", true);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * The server's "yyyy-MM-dd HH:mm:ss" as a time of day, e.g. "02:30 PM"; an unreadable one is returned as given.
     */
    public static String convertStringToRequiredTimeFormat(String dateTime) {
        try {
            // hh with a gives a 12-hour clock with an AM/PM marker, so a time of 00:15:00 reads
            // "12:15 AM".
            return new SimpleDateFormat("hh:mm a").format(convertStringToCalendarTime(dateTime).getTime());
        } catch (ParseException e) {
            // Text that does not fit the full pattern comes back unchanged, so callers can pass
            // the result straight to a view.
            return dateTime;
        }
    }

    public static Calendar convertStringToCalendarTime(String dateTime) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        // Parsed in the device's default time zone; the pattern needs the date and the seconds, so
        // "14:30" alone throws ParseException.
        calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime));
        return calendar;
    }

    /**
     * Makes a list inside a scrolling parent as tall as all its rows, each of the given height.
     */
    public static void setListViewHeightBasedOnChildren(Activity activity, ListView listView, int rowHeightDimen) {
        // The adapter must already be set, and rows are assumed to be equally tall rather than
        // measured.
        int rows = listView.getAdapter().getCount();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: 4 rows of 48 px with 1 px dividers give 4 × 48 + 3 × 1 = 195; no rows gives 0.
        params.height = activity.getResources().getDimensionPixelSize(rowHeightDimen) * rows + listView.getDividerHeight() * Math.max(rows - 1, 0);
        listView.setLayoutParams(params);
    }

    /**
     * Makes the list as tall as its rows will be once the given group has toggled (it is called
     * just before a click expands or collapses that group).
     */
    public static void setExpandableListViewHeight(ExpandableListView listView, int toggledGroup) {
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        // Before the first layout the width is 0, so rows are measured at their natural width
        // instead.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), listView.getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);
        int height = 0, rows = adapter.getGroupCount();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            // Passing null asks the adapter for a new view rather than one already on screen.
            height += measuredHeight(adapter.getGroupView(group, false, null, listView), widthSpec);
            // The toggled group's state is flipped and every other group keeps its own: a
            // collapsed toggled group counts as expanded, and an expanded one as collapsed.
            if (listView.isGroupExpanded(group) != (group == toggledGroup)) {
                int children = adapter.getChildrenCount(group);
                for (int child = 0; child < children; child++)
                    height += measuredHeight(adapter.getChildView(group, child, child == children - 1, null, listView), widthSpec);
                // rows counts every visible line, groups and children alike, so that one divider
                // can be added between each pair.
                rows += children;
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: two 50 px groups, one about to expand with three 40 px children, and 2 px
        // dividers give 220 + 2 × 4 = 228.
        params.height = height + listView.getDividerHeight() * Math.max(rows - 1, 0);
        listView.setLayoutParams(params);
    }

    private static int measuredHeight(View view, int widthSpec) {
        // An unspecified height lets each view report its full natural height.
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * The one file a picked or captured photo is kept in before it is sent.
     */
    public static File getTempImageFile() {
        // The path is the same on every call, so each new photo overwrites the last one.
        return new File(Environment.getExternalStorageDirectory(), Appconstants.USER_IMAGE_NAME);
    }

    /**
     * Decodes the image scaled down by the largest power of two that keeps it at least reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the dimensions into outWidth and outHeight, without decoding any
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Example: 4000 × 3000 asked for 1000 × 750. A sample size of 2 leaves 2000 × 1500 and 4
        // leaves 1000 × 750, while 8 would drop below the request, so 4 is used.
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth && options.outHeight / (options.inSampleSize * 2) >= reqHeight)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        // Neither stream is closed here; the caller owns and closes both.
        for (int read; (read = input.read(buffer)) != -1; )
            output.write(buffer, 0, read);
    }

    public static boolean validateEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean validateWebURL(String url) {
        return Patterns.WEB_URL.matcher(url).matches();
    }

    public static boolean validateFBUrl(String url) {
        return url.matches("(?i)(https?://)?(www\\.|m\\.)?facebook\\.com/\\S+");
    }
}
