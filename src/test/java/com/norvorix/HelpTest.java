/*
 * Checks that the two text entries of the More screen open their own screens with their text. The
 * help screen is searched across its whole window for one visible phrase, and the terms screen is
 * checked only by how its text view begins.
 */
package com.norvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.norvorix.activities.HelpAndSupport;
import com.norvorix.activities.TermsOfServiceActivity;

import org.junit.Test;

import java.util.ArrayList;

/** More -> Help and Support, Terms of Service. */
public class HelpTest extends AppTest {

    @Test
    public void helpAndTermsShowTheirText() {
        Activity more = more("sam", "sam123");
        Activity help = open(more, R.id.view_help_and_support);
        assertTrue(help instanceof HelpAndSupport);
        ArrayList<View> shown = new ArrayList<>();
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches a view whose text contains the
        // phrase, ignoring case, so a count of one means exactly one view in the window carries
        // it.
        help.getWindow().getDecorView().findViewsWithText(shown, "Calendar shows your appointments by day, week or month", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).isShown());
        Activity terms = open(more, R.id.view_terms_of_service);
        assertTrue(terms instanceof TermsOfServiceActivity);
        assertTrue(text(terms, R.id.terms_of_service).startsWith("By using this app you agree"));
    }
}
