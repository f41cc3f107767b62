/*
 * Lists the reviews passed in through the "review" intent extra, using StylistReviewAdapter;
 * without the extra the list is empty. Home and up actions go to onBackPressed.
 */
package com.norvorix.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.norvorix.R;
import com.norvorix.adapters.StylistReviewAdapter;
import com.norvorix.entities.Reviews;
import com.norvorix.utils.CommonUtils;

import java.util.ArrayList;

public class NewClientReviewActivity extends MainActivity {

    private ListView listViewReviews;
    /**
     * The initializer is replaced in initComponents, which builds a new list again.
     */
    private ArrayList<Reviews> reviewsArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_client_review);
        CommonUtils.sendMenuArgument(this, R.id.more_menu);
        initComponents();
        // The action bar title is set after the list is filled.
        CommonUtils.customizeActionBar(this, getString(R.string.title_activity_new_client_review), "RalewayRegular.ttf");
    }

    private void initComponents() {
        listViewReviews = (ListView) findViewById(R.id.review_list);
        reviewsArrayList = new ArrayList<>();
        if (getIntent().hasExtra("review")) {
            // The cast is unchecked: the extra must be a serialized ArrayList of Reviews. Any
            // other collection type throws ClassCastException, and wrong element types surface
            // only when the adapter reads them.
            reviewsArrayList = (ArrayList<Reviews>) getIntent().getSerializableExtra("review");
        }

        StylistReviewAdapter reviewAdapter = new StylistReviewAdapter(NewClientReviewActivity.this, reviewsArrayList);
        listViewReviews.setAdapter(reviewAdapter);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();

        // Both the app's own home id and the framework's up id go back.
        if (id == R.id.home || id == android.R.id.home) {
            onBackPressed();

        } else {
            handled = super.onOptionsItemSelected(item);

        }
        return handled;
    }
}
