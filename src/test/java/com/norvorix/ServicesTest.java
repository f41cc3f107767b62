/*
 * Drives the salon's service screens end to end under Robolectric. A manager login reaches the
 * category and service list, and a stylist login reaches the list of services that stylist offers.
 * Each test acts through the views, then checks both what the list shows and what the server
 * returns for the same account through the catalog and stylist-service requests. The row, flat and
 * names helpers read the expandable list through its adapter, so they wait for data to load and
 * expand a category before looking up one of its services. Screens opened from the list come back
 * through back, which replaces the controller, so callers must keep using the one it returns.
 */
package com.norvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvorix.activities.EditAndSelectServiceForStylist;
import com.norvorix.activities.EditServiceAndCategoryActivityForManager;
import com.norvorix.activities.MoreActivity;
import com.norvorix.entities.Category;
import com.norvorix.entities.Service;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServicesTest extends AppTest {

    /** M adds a category and a service, edits the service and discounts it alone. */
    @Test
    public void managerAddsEditsAndDiscountsAService() throws Exception {
        // The controller, not only the activity, is kept because back must destroy it when an
        // opened screen returns to the list.
        ActivityController<EditServiceAndCategoryActivityForManager> screen = manager();
        Activity services = screen.get();
        // Adding a category opens the name dialog, and the new category is expected after the
        // three existing ones.
        click(services, R.id.new_category);
        name("Beard");
        waitUntil(() -> names(services, true).equals(List.of("Hair", "Nails", "Skin Care", "Beard")));

        Activity add = open(services, R.id.new_service);
        Spinner categories = (Spinner) add.findViewById(R.id.category_spinner);
        // The spinner fills after the categories load; the test expects five entries with the new
        // category last, which setSelection(4) picks below.
        waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 5);
        type(add, R.id.edit_service_name, "Beard Trim");
        type(add, R.id.edit_service_description, "Shape and trim.");
        type(add, R.id.cost_edit_text, "15");
        categories.setSelection(4);
        // Holding plus is expected to take the duration to 65 and holding minus back down to 15,
        // and one tap adds 5, so the saved service lasts 20 minutes.
        hold(add, R.id.duration_plus);
        assertEquals("65", text(add, R.id.duration_text));
        hold(add, R.id.duration_minus);
        assertEquals("15", text(add, R.id.duration_text));
        click(add, R.id.duration_plus);
        click(add, R.id.save_service);
        // Saving leads back to the list through a new intent, so screen is reassigned and the old
        // controller is gone.
        screen = back(screen, add);
        Activity list = screen.get();
        waitUntil(() -> names(list, false).contains("Beard Trim"));
        // cost joins the total-cost and time labels, so "$ 15" and " for 20 min" give the expected
        // text.
        assertEquals("$ 15 for 20 min", cost(row(list, "Beard Trim")));

        row(list, "Beard Trim").findViewById(R.id.edit_service).performClick();
        Activity edit = next(list);
        // Waiting for the saved name and the 20-minute duration means the new cost is typed into a
        // loaded form.
        waitUntil(() -> text(edit, R.id.edit_service_name).equals("Beard Trim") && text(edit, R.id.duration_text).equals("20"));
        type(edit, R.id.cost_edit_text, "18");
        click(edit, R.id.save_service);
        screen = back(screen, edit);
        Activity edited = screen.get();
        waitUntil(() -> names(edited, false).contains("Beard Trim") && cost(row(edited, "Beard Trim")).equals("$ 18 for 20 min"));

        // Ticking only this service's checkbox limits the discount to it; 10% off 18 gives 18 ×
        // 0.9 = 16.2, the value checked below.
        row(edited, "Beard Trim").findViewById(R.id.service_checkbox).performClick();
        type(edited, R.id.discount_edit_text, "10");
        assertEquals("Discount Applied", message(() -> click(edited, R.id.btn_apply_discount)));
        waitUntil(() -> names(edited, false).contains("Beard Trim")
                && text(row(edited, "Beard Trim"), R.id.service_total_cost_modified).equals("$ 16.2"));
        assertEquals(" at 10.0%", text(row(edited, "Beard Trim"), R.id.discount));
        // Only Beard Trim changes; Hair Colour keeps the 10.0 it already had on the server.
        assertEquals("{Haircut=0.0, Hair Colour=10.0, Blow Dry=0.0, Manicure=0.0, Pedicure=0.0, Facial=0.0, Beard Trim=10.0}",
                discounts(edited).toString());
    }

    /** A discount needs chosen services and a number; over 100 can't be typed; all or chosen services get it. */
    @Test
    public void discountOnChosenOrAllServices() throws Exception {
        Activity services = manager().get();
        // With nothing ticked the refusal concerns the selection; once a category is ticked, the
        // empty discount field is refused instead.
        assertEquals("Please select atleast one service to apply discount!", message(() -> click(services, R.id.btn_apply_discount)));
        // Ticking a category's checkbox selects its services, which is why both Nails services end
        // up at 15 in the map below.
        row(services, "Nails").findViewById(R.id.category_checkbox).performClick();
        assertEquals("Please fill correct discount to apply!", message(() -> click(services, R.id.btn_apply_discount)));
        // The field is expected to drop any keystroke that would pass 100: "12345" stops at "12"
        // because 123 is too large, and "150" stops at "15", while "100" is kept further down.
        type(services, R.id.discount_edit_text, "12345");
        assertEquals("12", text(services, R.id.discount_edit_text));
        type(services, R.id.discount_edit_text, "150");
        assertEquals("15", text(services, R.id.discount_edit_text));
        // The test expects applying a discount to replace the list's adapter; keeping the old one
        // lets it wait for that swap before using select-all on the new rows.
        Object before = ((ExpandableListView) services.findViewById(R.id.services_list)).getExpandableListAdapter();
        assertEquals("Discount Applied", message(() -> click(services, R.id.btn_apply_discount)));
        assertEquals("{Haircut=0.0, Hair Colour=10.0, Blow Dry=0.0, Manicure=15.0, Pedicure=15.0, Facial=0.0}", discounts(services).toString());
        // The discount field is expected to be cleared after a successful apply.
        assertEquals("", text(services, R.id.discount_edit_text));
        waitUntil(() -> ((ExpandableListView) services.findViewById(R.id.services_list)).getExpandableListAdapter() != before);
        // Select-all ticks every service, so 100 reaches all six on the server.
        click(services, R.id.select_all_button);
        type(services, R.id.discount_edit_text, "100");
        assertEquals("Discount Applied", message(() -> click(services, R.id.btn_apply_discount)));
        assertEquals("{Haircut=100.0, Hair Colour=100.0, Blow Dry=100.0, Manicure=100.0, Pedicure=100.0, Facial=100.0}", discounts(services).toString());
    }

    /** Deleting asks first; a category goes with its services; the last category can't be deleted. */
    @Test
    public void deleteServicesAndCategories() throws Exception {
        Activity services = manager().get();
        // The negative button cancels, so the server still lists Blow Dry.
        delete(services, "Blow Dry", R.id.delete_service, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(discounts(services).containsKey("Blow Dry"));
        delete(services, "Blow Dry", R.id.delete_service, AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> !names(services, false).contains("Blow Dry"));
        assertFalse(discounts(services).containsKey("Blow Dry"));

        // Deleting a category removes its services too, so Manicure and Pedicure leave the server
        // map.
        delete(services, "Nails", R.id.parent_delete_category, AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> names(services, true).equals(List.of("Hair", "Skin Care")));
        assertEquals("{Haircut=0.0, Hair Colour=10.0, Facial=0.0}", discounts(services).toString());

        // Renaming through the category's edit icon reuses the name dialog, and the wait reads the
        // server's category list.
        row(services, "Skin Care").findViewById(R.id.parent_edit_category).performClick();
        name("Skin");
        waitUntil(() -> categories(services).contains("Skin"));
        delete(services, "Skin", R.id.parent_delete_category, AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> names(services, true).equals(List.of("Hair")));
        // With one category left, the delete icon gives a message instead of a dialog, and the
        // server keeps Hair.
        assertEquals("Action can not be performed. Atleast one category is required to keep the business active!",
                message(() -> row(services, "Hair").findViewById(R.id.parent_delete_category).performClick()));
        assertEquals(List.of("Hair"), categories(services));
    }

    /** S changes the services they offer; they are saved and shown ticked again. */
    @Test
    public void stylistChoosesOwnServices() throws Exception {
        Activity mine = stylist();
        // A ticked service has a background on its tick view, and an unticked one has none.
        assertNotNull(row(mine, "Blow Dry").findViewById(R.id.select_service_tick).getBackground());
        // Tapping toggles a service, so Blow Dry leaves and Facial joins the ids the server
        // reports after saving.
        tap(mine, "Blow Dry");
        tap(mine, "Facial");
        // The save must lead to MoreActivity; offered then reads the server, not the screen.
        assertEquals(MoreActivity.class, open(mine, R.id.save_service).getClass());
        assertEquals("[1,2,4,6]", offered(mine));
        // A fresh stylist screen must show the saved choice as ticks.
        Activity again = stylist();
        assertNull(row(again, "Blow Dry").findViewById(R.id.select_service_tick).getBackground());
        assertNotNull(row(again, "Facial").findViewById(R.id.select_service_tick).getBackground());
        assertNull(row(again, "Pedicure").findViewById(R.id.select_service_tick).getBackground());
    }

    /** S can't save without any service. */
    @Test
    public void stylistMustKeepOneService() throws Exception {
        Activity mine = stylist();
        // Unticking these four leaves no service selected.
        for (String name : new String[]{"Haircut", "Hair Colour", "Blow Dry", "Manicure"})
            tap(mine, name);
        assertEquals("Please Select atleast one service to save!", message(() -> click(mine, R.id.save_service)));
        // The refused save leaves the server's ids as they were.
        assertEquals("[1,2,3,4]", offered(mine));
    }

    /**
     * Logs in as the manager, follows the services button's intent, and builds the list activity
     * from it, waiting until the three seeded categories appear; it fails at once if the intent
     * targets another activity.
     */
    private static ActivityController<EditServiceAndCategoryActivityForManager> manager() {
        Activity more = more("maria", "maria123");
        click(more, R.id.view_services);
        Intent intent = nextForResult(more);
        assertEquals(EditServiceAndCategoryActivityForManager.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its views exist before the
        // wait.
        ActivityController<EditServiceAndCategoryActivityForManager> screen = Robolectric.buildActivity(EditServiceAndCategoryActivityForManager.class, intent).setup();
        waitUntil(() -> names(screen.get(), true).equals(List.of("Hair", "Nails", "Skin Care")));
        return screen;
    }

    /**
     * Logs in as the stylist and opens that stylist's own services screen, waiting until three
     * categories are listed.
     */
    private static Activity stylist() {
        Activity more = more("sam", "sam123");
        Activity mine = open(more, R.id.view_services);
        assertEquals(EditAndSelectServiceForStylist.class, mine.getClass());
        waitUntil(() -> names(mine, true).size() == 3);
        return mine;
    }

    /** Goes back to the services list as Android does: CLEAR_TOP closes the list below and makes it anew. */
    private static ActivityController<EditServiceAndCategoryActivityForManager> back(
            ActivityController<EditServiceAndCategoryActivityForManager> below, Activity from) {
        Intent intent = nextForResult(from);
        assertEquals(EditServiceAndCategoryActivityForManager.class.getName(), intent.getComponent().getClassName());
        // The list below is destroyed before the new one is built, as CLEAR_TOP would do, so
        // callers must drop the old controller.
        below.pause().stop().destroy();
        return Robolectric.buildActivity(EditServiceAndCategoryActivityForManager.class, intent).setup();
    }

    /** Taps the row's delete icon and the dialog's button. */
    private static void delete(Activity services, String name, int icon, int button) {
        // The icon's click must raise an AlertDialog; its button is chosen by the AlertDialog
        // constant passed in.
        dialog(() -> row(services, name).findViewById(icon).performClick()).getButton(button).performClick();
    }

    /** Types the name into the category dialog and taps OK. */
    private static void name(String name) {
        // Takes the most recent dialog, so this must follow the click that opened the name dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input)).setText(name);
        dialog.findViewById(R.id.ok_dialog).performClick();
    }

    /** Taps a service in S's list, opening its category first. */
    private static void tap(Activity mine, String service) {
        ExpandableListView list = (ExpandableListView) mine.findViewById(R.id.services_list);
        View row = row(mine, service);
        // The list's item click takes the flat position, which covers both category and service
        // rows, not the adapter index.
        list.performItemClick(row, flat(list, service), 0);
        waitUntil(() -> true);
    }

    /** The shown row of a category or service, scrolled to and its category opened. */
    private static View row(Activity screen, String name) {
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.services_list);
        // A one-slot array lets the lambda hand back the row it found.
        View[] row = new View[1];
        waitUntil(() -> {
            int flat = flat(list, name);
            if (flat < 0)
                return false;
            // setSelection scrolls the row into view, and getChildAt counts from the first visible
            // row, so the flat position is offset by it; the label check rejects a row from before
            // the list laid out again, and the wait repeats until both hold.
            list.setSelection(flat);
            return (row[0] = list.getChildAt(flat - list.getFirstVisiblePosition())) != null && name.equals(label(row[0]));
        });
        return row[0];
    }

    /** The flat list position of a category or service by name (its category opened), or -1. */
    private static int flat(ExpandableListView list, String name) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // A null adapter skips the loop and gives -1, so row keeps waiting.
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            // A category's name is matched before its services, so a category wins over a service
            // of the same name.
            if (((Category) adapter.getGroup(g)).getName().equals(name))
                return list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                if (((Service) adapter.getChild(g, c)).getServiceName().equals(name)) {
                    // A child of a collapsed group has no flat position, so the group is expanded
                    // first.
                    list.expandGroup(g);
                    return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                }
        }
        return -1;
    }

    /** The category names (or service names) the screen's list holds. */
    private static List<String> names(Activity screen, boolean categories) {
        ExpandableListAdapter adapter = ((ExpandableListView) screen.findViewById(R.id.services_list)).getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        // Reads the adapter, not the views, so services of collapsed categories are included and
        // nothing needs scrolling; a null adapter gives an empty list.
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            if (categories)
                names.add(((Category) adapter.getGroup(g)).getName());
            for (int c = 0; !categories && c < adapter.getChildrenCount(g); c++)
                names.add(((Service) adapter.getChild(g, c)).getServiceName());
        }
        return names;
    }

    private static String label(View row) {
        TextView label = (TextView) row.findViewById(R.id.service_name);
        // Service rows carry service_name and category rows category_name; a row with neither
        // fails here.
        return (label != null ? label : (TextView) row.findViewById(R.id.category_name)).getText().toString();
    }

    private static String cost(View row) {
        return text(row, R.id.service_total_cost) + text(row, R.id.service_time);
    }

    /** The ids of the services S offers, as the server holds them. */
    private static String offered(Activity mine) throws Exception {
        JSONArray services = ask("get_stylist_category_services_with_all", "access_token", token(mine)).getJSONObject("data").getJSONArray("stylist_services");
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < services.length(); i++)
            ids.add(services.getJSONObject(i).getInt("business_service_id"));
        // List.toString gives "[1, 2]"; removing the spaces gives the "[1,2]" form the tests
        // compare.
        return ids.toString().replace(" ", "");
    }

    private static JSONArray catalog(Activity a) throws Exception {
        return ask("get_category_services", "access_token", token(a)).getJSONObject("data").getJSONArray("category_services_list");
    }

    private static List<String> categories(Activity a) {
        List<String> names = new ArrayList<>();
        // Checked exceptions become AssertionError so this can run inside the waitUntil lambda.
        try {
            JSONArray list = catalog(a);
            for (int i = 0; i < list.length(); i++)
                names.add(list.getJSONObject(i).getString("category_name"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return names;
    }

    /** Each service of the salon on the server with its discount, in the server's order. */
    static Map<String, Double> discounts(Activity a) throws Exception {
        // LinkedHashMap keeps the server's order, which the toString comparisons depend on; a name
        // seen twice keeps its first place and the later discount.
        Map<String, Double> found = new LinkedHashMap<>();
        JSONArray list = catalog(a);
        for (int i = 0; i < list.length(); i++) {
            JSONArray services = list.getJSONObject(i).getJSONArray("service_list");
            for (int s = 0; s < services.length(); s++) {
                JSONObject service = services.getJSONObject(s);
                found.put(service.getString("service_name"), service.getDouble("discount"));
            }
        }
        return found;
    }
}
