/*
 * Tests the personal info editor reached from More: saving a new name and photo, the manager's
 * "also a stylist" setup chain, and the stylist view without that option. Screens that the editor
 * starts for a result are not followed on their own. The test builds each one from its captured
 * intent, drives it, and feeds its result back with receiveResult, unwinding the chain info →
 * categories → availability in reverse. Server state is then read back with get_personal_info and
 * get_stylist_info.
 */
package com.norvorix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.norvorix.activities.AvailabilityActivity;
import com.norvorix.activities.EditPersonalInfoActivity;
import com.norvorix.activities.MoreActivity;
import com.norvorix.activities.SelectCategoryActivity;
import com.norvorix.utils.CommonUtils;
import com.norvorix.utils.Data;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** More -> Personal info. */
public class PersonalInfoTest extends AppTest {

    @Test
    public void savesNameAndPhoto() throws Exception {
        Activity info = open(more("sam", "sam123"));
        assertEquals("Sam Carter", text(info, R.id.profile_name));
        click(info, R.id.profile_name);
        type(info, R.id.first_name, "Samuel");
        type(info, R.id.last_name, "Carter");
        click(info, R.id.profile_pic);
        // The photo dialog's negative button is the choice that starts a picker for a result,
        // captured just below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent pick = nextForResult(info);
        File photo = File.createTempFile("photo", ".png");
        // A new BufferedImage is all black, so this writes a plain 64x64 PNG to use as the picked
        // image.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Hands the file URI back as the picker's result, which the editor reads as the chosen
        // photo.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Saving returns to More, where the new full name must already show.
        Activity more = open(info, R.id.btn_save_personal_info);
        assertTrue(more instanceof MoreActivity);
        assertEquals("Samuel Carter", text(more, R.id.text_user_name));

        // The server's image URL must equal the one the app kept in Data.userImage.
        String image = ask("get_personal_info", "access_token", token(info)).getJSONArray("data").getJSONObject(0).getString("image");
        assertEquals(Data.userImage, image);
        // The bytes served at that URL must match the app's temp image file byte for byte, so the
        // upload sent exactly that file.
        try (InputStream in = new URL(image).openStream()) {
            assertArrayEquals(Files.readAllBytes(CommonUtils.getTempImageFile().toPath()), in.readAllBytes());
        }
        // Reopening the editor loads the name again from the server, so this checks the saved
        // value and not the earlier screen.
        assertEquals("Samuel Carter", text(open(more), R.id.profile_name));
    }

    /** Rule: a manager turning on "also a stylist" goes through categories and availability, then back to More. */
    @Test
    public void alsoStylistLeadsThroughSetup() throws Exception {
        // This manager is not yet a stylist, so the box shows and starts unchecked.
        Activity info = open(more("olivia", "olivia123"));
        assertEquals("Manager", text(info, R.id.my_profession));
        CheckBox also = (CheckBox) info.findViewById(R.id.profession_checkbox);
        assertEquals(View.VISIBLE, also.getVisibility());
        assertFalse(also.isChecked());
        also.setChecked(true);
        type(info, R.id.edit_about_me, "Owner, cuts too.");
        click(info, R.id.btn_save_personal_info);
        // Saving with the box ticked starts the setup for a result, flagged "setup for stylist",
        // instead of going back to More.
        Intent setup = nextForResult(info);
        assertTrue(setup.getBooleanExtra("setup for stylist", false));
        SelectCategoryActivity categories = start(SelectCategoryActivity.class, setup);
        ListView list = (ListView) categories.findViewById(R.id.category_list);
        // The wait ends only with exactly one category; that one is picked and Next carries the
        // same flag on to availability.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        click(categories, R.id.btn_next);
        Intent week = nextForResult(categories);
        assertTrue(week.getBooleanExtra("setup for stylist", false));
        AvailabilityActivity availability = start(AvailabilityActivity.class, week);
        click(availability, R.id.action_save_availability);
        // The dialog's positive button confirms saving the unchanged week, after which
        // availability finishes with RESULT_OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(availability::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(availability).getResultCode());
        // Results are fed back innermost first: availability's OK makes categories finish, and the
        // result code categories set is then passed on to the editor, which goes to More.
        shadowOf(categories).receiveResult(week, Activity.RESULT_OK, null);
        assertTrue(categories.isFinishing());
        shadowOf(info).receiveResult(setup, shadowOf(categories).getResultCode(), null);
        assertTrue(next(info) instanceof MoreActivity);

        JSONObject olivia = ask("get_personal_info", "access_token", token(info)).getJSONArray("data").getJSONObject(0);
        // The server now shows an eligibility status of 2, and the new stylist's first service is
        // a Haircut.
        assertEquals(2, olivia.getInt("stylist_eligible_status"));
        JSONObject services = ask("get_stylist_info", "access_token", token(info)).getJSONObject("data");
        assertEquals("Haircut", services.getJSONArray("stylistServiceDetail").getJSONObject(0).getJSONArray("service_list").getJSONObject(0).getString("service_name"));
    }

    /** Rule: a stylist, or a manager working as stylist, sees "Stylist" and no "also a stylist" box. */
    @Test
    public void stylistHasNoAlsoStylistBox() {
        Activity info = open(more("sam", "sam123"));
        assertEquals("Stylist", text(info, R.id.my_profession));
        assertEquals(View.GONE, info.findViewById(R.id.profession_checkbox).getVisibility());
        Activity more = more("maria", "maria123");
        // The hidden menu item switches this manager into the stylist role. The change-role entry
        // and the More menu then lead back to the editor under that role.
        shadowOf(more).clickMenuItem(R.id.hidden_user_role);
        shadowOf(Looper.getMainLooper()).idle();
        info = open(open(open(more, R.id.change_role_layout), R.id.more_menu));
        assertEquals("Stylist", text(info, R.id.my_profession));
        assertEquals(View.GONE, info.findViewById(R.id.profession_checkbox).getVisibility());
    }

    private static Activity open(Activity more) {
        Activity info = open(more, R.id.view_personal_info);
        assertTrue(info instanceof EditPersonalInfoActivity);
        // A non-empty first name shows that the server's info has loaded into the form.
        waitUntil(() -> !text(info, R.id.first_name).isEmpty());
        return info;
    }
}
