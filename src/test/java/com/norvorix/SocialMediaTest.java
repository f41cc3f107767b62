/*
 * Tests the salon's social media screen and the personal info screen, both opened from More. Each
 * test changes fields, taps save and checks either the refusal alert or what the server returns,
 * by reopening the screen or by asking it directly. The one-argument open waits until the saved
 * website is loaded, so the fields are filled before the test reads or types over them.
 */
package com.norvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.norvorix.activities.EditPersonalInfoActivity;
import com.norvorix.activities.SalonSocialMediaInfoActivity;

import org.json.JSONObject;
import org.junit.Test;

/** More -> Social media info, and the URL and e-mail checks of the screens. */
public class SocialMediaTest extends AppTest {

    @Test
    public void savesLinksAndShowsThemAgain() {
        Activity more = more("maria", "maria123");
        Activity media = open(more);
        assertEquals("http://lumenhair.example", text(media, R.id.business_url));
        assertEquals("https://www.facebook.com/lumenhair", text(media, R.id.fb_url));
        assertEquals("lumenhair", text(media, R.id.twitter_url));
        type(media, R.id.business_url, "https://lumen-hair.example/book");
        type(media, R.id.fb_url, "facebook.com/lumen.hair");
        // The Twitter field holds a handle, not a URL.
        type(media, R.id.twitter_url, "lumen_hair");
        click(media, R.id.btn_save_media_info);
        waitUntil(media::isFinishing);
        // Reopening from the same More screen reloads the saved values.
        Activity again = open(more);
        assertEquals("https://lumen-hair.example/book", text(again, R.id.business_url));
        assertEquals("facebook.com/lumen.hair", text(again, R.id.fb_url));
        assertEquals("lumen_hair", text(again, R.id.twitter_url));
    }

    /** Rule: a website that is not a URL and a Facebook link off facebook.com are refused and nothing is saved. */
    @Test
    public void refusesBadLinks() throws Exception {
        Activity media = open(more("maria", "maria123"));
        // A space makes the website invalid.
        type(media, R.id.business_url, "http://lumen hair.example");
        click(media, R.id.btn_save_media_info);
        assertEquals("Please enter your correct business URL.", alert());
        // The website is cleared so the next refusal can only come from the Facebook link; an
        // empty website passes.
        type(media, R.id.business_url, "");
        type(media, R.id.fb_url, "https://twitter.com/lumenhair");
        click(media, R.id.btn_save_media_info);
        assertEquals("Please enter your valid Facebook URL.\ne.g.www.facebook.com/anyPage", alert());
        // A refused save leaves the screen open and the server values as they were loaded.
        assertFalse(media.isFinishing());
        JSONObject saved = ask("get_social_media_info", "access_token", token(media)).getJSONArray("data").getJSONObject(0);
        assertEquals("http://lumenhair.example", saved.getString("business_website"));
        assertEquals("https://www.facebook.com/lumenhair", saved.getString("facebook_page"));
    }

    /** Rule: Personal info refuses a bad e-mail or website and a short phone, then saves good ones. */
    @Test
    public void personalInfoChecksEmailWebsiteAndPhone() throws Exception {
        Activity info = open(more("sam", "sam123"), R.id.view_personal_info);
        assertTrue(info instanceof EditPersonalInfoActivity);
        // Waits for the loaded first name so typed values are not overwritten by the load.
        waitUntil(() -> !text(info, R.id.first_name).isEmpty());
        // Each row holds e-mail, website, phone and the expected alert; each breaks one field
        // while the others pass, so ten digits and an empty website are accepted.
        String[][] cases = {{"sam@mail", "", "2175550122", "Please enter your correct email id."},
                {"sam@mail.example", "sam website", "2175550122", "Please enter correct your web URL."},
                {"sam@mail.example", "sam.example", "21755501", "Please enter correct phone number."}};
        for (String[] c : cases) {
            type(info, R.id.edit_email, c[0]);
            type(info, R.id.edit_website, c[1]);
            type(info, R.id.edit_phone, c[2]);
            click(info, R.id.btn_save_personal_info);
            assertEquals(c[3], alert());
        }
        // Nine digits are accepted where eight were refused, and the website without a scheme
        // passes.
        type(info, R.id.edit_phone, "217555012");
        click(info, R.id.btn_save_personal_info);
        // Polls the server because the save completes after the click.
        waitUntil(() -> "sam.example".equals(personal(info).optString("service_provider_website_address")));
        assertEquals("sam@mail.example", personal(info).getString("email"));
        assertEquals("217555012", personal(info).getString("phone_number"));
    }

    /** Rule: a stylist sees the salon's links read-only, without Save. */
    @Test
    public void stylistSeesLinksReadOnly() {
        Activity media = open(more("sam", "sam123"));
        assertEquals("http://lumenhair.example", text(media, R.id.business_url));
        assertFalse(media.findViewById(R.id.business_url).isEnabled());
        assertFalse(media.findViewById(R.id.fb_url).isEnabled());
        assertFalse(media.findViewById(R.id.twitter_url).isEnabled());
        // GONE takes the button out of the layout, not just out of sight.
        assertEquals(View.GONE, media.findViewById(R.id.btn_save_media_info).getVisibility());
    }

    /** The user's personal info as the stand-in backend holds it. */
    private static JSONObject personal(Activity info) {
        // Checked exceptions become AssertionError so this can run inside the waitUntil lambda.
        try {
            return ask("get_personal_info", "access_token", token(info)).getJSONArray("data").getJSONObject(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Opens social media info from More and waits until the website field is filled from the
     * server.
     */
    private static Activity open(Activity more) {
        Activity media = open(more, R.id.view_social_mediaInfo);
        assertTrue(media instanceof SalonSocialMediaInfoActivity);
        waitUntil(() -> !text(media, R.id.business_url).isEmpty());
        return media;
    }
}
