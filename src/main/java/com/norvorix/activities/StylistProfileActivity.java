/*
 * Shows one stylist's profile: the stylist's photo, name and business, their services grouped by
 * category, and their reviews. onCreate binds every view first, then getProfileCall posts the
 * saved access token (plus, for a manager, the stylist id from the launching intent) to the
 * profile endpoint. The success callback parses the JSON into categoryList and reviewList,
 * attaches both adapters, and saves the phone and email into fields. onClick later uses those
 * fields to open the dialer, the mail chooser or the messaging app. No connection, a failed
 * request or an unreadable body each ends in a dialog; the connection dialogs offer a retry that
 * reruns the request, or exit.
 */
package com.norvorix.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.norvorix.R;
import com.norvorix.adapters.SelectServiceAdapter;
import com.norvorix.adapters.StylistReviewAdapter;
import com.norvorix.constants.Appconstants;
import com.norvorix.entities.Category;
import com.norvorix.entities.Reviews;
import com.norvorix.entities.Service;
import com.norvorix.utils.CircleTransform;
import com.norvorix.utils.CommonUtils;
import com.norvorix.utils.Data;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Handles its own clicks; onClick dispatches on the view id, so each view passed to
 * setOnClickListener(this) needs a matching case there.
 */
public class StylistProfileActivity extends MainActivity implements View.OnClickListener {
    ImageView imageViewStylistProfile;
    private SelectServiceAdapter selectServiceAdapter;
    /**
     * Filled one category at a time by the profile response; each Category carries its own Service
     * list, and SelectServiceAdapter shows these as the groups and children of the expandable
     * list.
     */
    private ArrayList<Category> categoryList = new ArrayList<>();
    private TextView textViewStylistName, textViewStylistSalonName, textViewNothing;
    private ExpandableListView servicesExpandableList;
    private ListView listViewReviews;
    /**
     * Filled from the response's reviews array; besides feeding the review adapter, its size
     * decides whether the reviews tab shows the list or the empty-state text.
     */
    private ArrayList<Reviews> reviewList = new ArrayList<>();
    private ScrollView scrollView;
    private Button btnServices, btnReviews;
    /**
     * Both start empty and are set only after a successful response, so a call or mail tap before
     * then builds a bare "tel:" or "mailto:" URI.
     */
    private String stringPhone = "", stringEmail = "";
    private ImageButton imageButtonBack, imageButtonShare, imageButtonPrevious, imageButtonNext;
    private LinearLayout linearLayoutBook, linearLayoutCall, linearLayoutMail, linearLayoutWhatsApp;
    private ImageView imageViewBook, imageViewCall, imageViewMail, imageViewWhatsApp;

    /**
     * The order matters: initComponents must bind the views before getProfileCall starts, because
     * the response callback writes straight into those fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stylist_profile);
        CommonUtils.sendMenuArgument(this, R.id.more_menu);

        initComponents();
        getProfileCall();
    }

    private void initComponents() {
        scrollView = (ScrollView) findViewById(R.id.stylist_profile_scroll);
        // Puts the scroll view back at its top so the profile header shows first.
        scrollView.smoothScrollTo(0, 0);
        imageViewStylistProfile = (ImageView) findViewById(R.id.stylist_profile_pic);
        // Shows the circular placeholder at once; the server's image URL replaces it only once the
        // response has been parsed.
        Picasso.with(this)
                .load(R.drawable.person_placeholder)
                .transform(new CircleTransform())
                .placeholder(R.drawable.person_placeholder_large)
                .into(imageViewStylistProfile);
        textViewStylistName = (TextView) findViewById(R.id.stylist_name);
        textViewStylistSalonName = (TextView) findViewById(R.id.stylist_salon_name);
        servicesExpandableList = (ExpandableListView) findViewById(R.id.services_list);
        imageButtonBack = (ImageButton) findViewById(R.id.back);
        imageButtonBack.setOnClickListener(this);
        imageButtonShare = (ImageButton) findViewById(R.id.share);
        imageButtonShare.setOnClickListener(this);
        imageButtonPrevious = (ImageButton) findViewById(R.id.previous_image);
        imageButtonPrevious.setOnClickListener(this);
        imageButtonNext = (ImageButton) findViewById(R.id.next_image);
        imageButtonNext.setOnClickListener(this);
        linearLayoutBook = (LinearLayout) findViewById(R.id.book_layout);
        linearLayoutBook.setOnClickListener(this);
        linearLayoutCall = (LinearLayout) findViewById(R.id.call_layout);
        linearLayoutCall.setOnClickListener(this);
        linearLayoutMail = (LinearLayout) findViewById(R.id.email_layout);
        linearLayoutMail.setOnClickListener(this);
        linearLayoutWhatsApp = (LinearLayout) findViewById(R.id.whatsapp_layout);
        linearLayoutWhatsApp.setOnClickListener(this);
        imageViewBook = (ImageView) findViewById(R.id.book_image);
        imageViewCall = (ImageView) findViewById(R.id.call_image);
        imageViewMail = (ImageView) findViewById(R.id.email_image);
        imageViewWhatsApp = (ImageView) findViewById(R.id.whatsapp_image);
        textViewNothing = (TextView) findViewById(R.id.nothing_toShow);
        listViewReviews = (ListView) findViewById(R.id.review_list);
        // Resizes the list for the tapped group through CommonUtils; returning false leaves the
        // event unconsumed, so the list still expands or collapses the group itself.
        servicesExpandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView exp, View view, int groupPosition, long id) {
                CommonUtils.setExpandableListViewHeight(servicesExpandableList, groupPosition);
                return false;
            }
        });
        btnServices = (Button) findViewById(R.id.btn_services);
        btnReviews = (Button) findViewById(R.id.btn_reviews);


    }

    /**
     * Sends the profile request and fills the screen from the reply. Both retry buttons call this
     * method again, so the parameters are rebuilt from shared preferences and the intent on every
     * attempt.
     */
    private void getProfileCall() {
        RequestParams params = new RequestParams();
        params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
        // Only a manager names a stylist; the id comes from the "stylist_id" extra and is 0 when
        // that extra is missing. Other users send the token alone.
        if (Data.userType == Appconstants.MANAGER) {
            params.put("service_provider_id", getIntent().getLongExtra("stylist_id", 0));

        }
        // With no connection no request is made; instead a dialog offers "Try Again" (calls this
        // method again), "Exit" (finishes the activity) and a neutral button with an empty label
        // that does nothing.
        if (!CommonUtils.internetCheck(this))
            CommonUtils.alertDialogWithButtons(this, "Connection Failed", "Please Check Your Internet Connection", "Try Again", "Exit", "", new CommonUtils.AlertCallBackWithNeutralInterface() {
                @Override
                public void positiveClick() {
                    getProfileCall();
                }

                @Override
                public void neutralClick() {

                }

                @Override
                public void negativeClick() {
                    finish();

                }
            });
        else {

            // Opens the loading box before the request; both callbacks close it first thing.
            CommonUtils.loadingBox(this, "fetching profile...", false);
            AsyncHttpClient client = new AsyncHttpClient();
            // The connect timeout is in milliseconds, so the connection gets 10 seconds before the
            // failure callback runs.
            client.setConnectTimeout(10000);
            // The response handler is created here on the UI thread, and the library delivers its
            // callbacks on the creating thread's looper, which lets both callbacks touch views
            // directly.
            client.post("https://business.salonapp.example:3030/get_stylist_info", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    CommonUtils.loadingBoxStop(StylistProfileActivity.this);
                    // Decodes the body with the platform default charset before parsing it as
                    // JSON.
                    String response = new String(responseBody);
                    JSONObject jsonObject;
                    try {

                        jsonObject = new JSONObject(response);
                        // The outcome comes from the "status" field inside the body, not from the
                        // HTTP code: only 200 fills the screen, and any other value shows the
                        // server's "message" in a dialog.
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");

                        switch (status) {
                            case 200: {
                                // Only the first element of stylistBasicInfo is read; an empty
                                // array makes getJSONObject(0) throw a JSONException, which ends
                                // in the generic alert.
                                JSONArray stylistInfo = jsonObject.getJSONObject("data").getJSONArray("stylistBasicInfo");
                                // The results of this and the next two getInt calls are discarded,
                                // but each still throws if its key is missing or not a number,
                                // which stops the parse.
                                stylistInfo.getJSONObject(0).getInt("service_provider_id");
                                String stylistName = stylistInfo.getJSONObject(0).getString("full_name");
                                stylistInfo.getJSONObject(0).getInt("current_user_role");
                                stylistInfo.getJSONObject(0).getInt("business_id");
                                String businessName = stylistInfo.getJSONObject(0).getString("business_name");
                                String email = stylistInfo.getJSONObject(0).getString("email");
                                String phonePrefix = stylistInfo.getJSONObject(0).getString("phone_number_prefix");
                                String phoneNumber = stylistInfo.getJSONObject(0).getString("phone_number");
                                String image = stylistInfo.getJSONObject(0).getString("image");
                                JSONArray categoryServiceArray = jsonObject.getJSONObject("data").getJSONArray("stylistServiceDetail");
                                // Each category's service_list becomes a fresh Service list, so
                                // every Category owns only its own services.
                                for (int i = 0; i < categoryServiceArray.length(); i++) {

                                    JSONObject categoryObject = categoryServiceArray.getJSONObject(i);
                                    int categoryId = categoryObject.getInt("category_id");
                                    String categoryName = categoryObject.getString("category_name");
                                    JSONArray serviceArray = categoryObject.getJSONArray("service_list");
                                    ArrayList<Service> serviceChildList = new ArrayList<>();
                                    for (int j = 0; j < serviceArray.length(); j++) {
                                        JSONObject serviceObject = serviceArray.getJSONObject(j);

                                        int businessServiceId = serviceObject.getInt("business_service_id");
                                        String serviceName = serviceObject.getString("service_name");
                                        int serviceDuration = serviceObject.getInt("service_duration");
                                        double serviceCost = serviceObject.getDouble("service_cost");
                                        double serviceProductCost = serviceObject.getDouble("service_product_cost");
                                        double serviceDiscount = serviceObject.getDouble("discount");
                                        String serviceDescription = serviceObject.getString("service_description");
                                        // Passes, in this order: service id, name, duration, cost,
                                        // product cost, discount, description.
                                        Service service = new Service(businessServiceId, serviceName, serviceDuration, serviceCost, serviceProductCost, serviceDiscount, serviceDescription);
                                        serviceChildList.add(service);


                                    }
                                    Category category = new Category(categoryId, categoryName, serviceChildList);
                                    categoryList.add(category);
                                }
                                // Reviews are parsed only after all categories; an error in any
                                // earlier array stops the loop before any review is added.
                                JSONArray reviews = jsonObject.getJSONObject("data").getJSONArray("reviews");
                                for (int j = 0; j < reviews.length(); j++) {
                                    JSONObject reviewObject = reviews.getJSONObject(j);
                                    double rating = reviewObject.getDouble("review_rating");
                                    String review = reviewObject.getString("review");
                                    int reviewId = reviewObject.getInt("review_id");
                                    Reviews reviewsEntity = new Reviews(reviewId, rating, review);
                                    reviewList.add(reviewsEntity);
                                }

                                // Both adapters are set only after every array has parsed, so a
                                // JSON error halfway leaves the lists without adapters.
                                StylistReviewAdapter stylistReviewAdapter = new StylistReviewAdapter(StylistProfileActivity.this, reviewList);
                                listViewReviews.setAdapter(stylistReviewAdapter);
                                selectServiceAdapter = new SelectServiceAdapter(StylistProfileActivity.this, categoryList);
                                servicesExpandableList.setAdapter(selectServiceAdapter);
                                // Sizes the list for group 0 first; the group is then expanded
                                // only if at least one category arrived, because expandGroup(0)
                                // needs a group to exist.
                                CommonUtils.setExpandableListViewHeight(servicesExpandableList, 0);
                                if (selectServiceAdapter.getGroupCount() > 0)
                                    servicesExpandableList.expandGroup(0);
                                Picasso.with(StylistProfileActivity.this)
                                        .load(image)
                                        .transform(new CircleTransform())
                                        .placeholder(R.drawable.person_placeholder_large)
                                        .into(imageViewStylistProfile);
                                textViewStylistName.setText(stylistName);
                                // Prefixes the business name, so "Salon A" displays as "Stylist at
                                // Salon A".
                                textViewStylistSalonName.setText("Stylist at " + businessName);
                                // The prefix and number are joined with no separator: prefix "+1"
                                // and number "5550100" give "+15550100", which the call and
                                // messaging taps put into their URIs.
                                stringPhone = phonePrefix + phoneNumber;
                                stringEmail = email;

                            }
                            break;
                            default:
                                CommonUtils.alertDialog(StylistProfileActivity.this, message);
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.alertDialog(StylistProfileActivity.this, "Please try Again Later..");
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.alertDialog(StylistProfileActivity.this, "Please try Again Later..");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    CommonUtils.loadingBoxStop(StylistProfileActivity.this);
                    CommonUtils.alertDialogWithButtons(StylistProfileActivity.this, "Connection Failed", "Please try Again Later..", "Try Again", "Exit", "", new CommonUtils.AlertCallBackWithNeutralInterface() {
                        @Override
                        public void positiveClick() {
                            getProfileCall();
                        }

                        @Override
                        public void neutralClick() {

                        }

                        @Override
                        public void negativeClick() {
                            finish();

                        }
                    });
                }
            });
        }
    }

    /**
     * Wraps the base context so the Calligraphy library can apply custom fonts to the views
     * inflated by this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Returning true is what makes the inflated menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_stylist_profile, menu);
        return true;
    }

    /**
     * The settings item is consumed without any action; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        // The four action-row branches share one pattern: the tapped layout gets the primary
        // colour and its highlighted icon, and the other three go transparent with their default
        // icons before the intent starts.
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.share:
                // Shares a fixed plain-text message through the system chooser; no profile data
                // goes into it.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "I've just found Legendary Salons and Spas collection on #SalonApp. http://www.salonapp.example/");
                startActivity(Intent.createChooser(sendIntent, "Share via"));
                break;
            case R.id.book_layout:
                linearLayoutBook.setBackgroundColor(getResources().getColor(R.color.color_primary));
                linearLayoutCall.setBackgroundColor(Color.TRANSPARENT);
                linearLayoutMail.setBackgroundColor(Color.TRANSPARENT);
                linearLayoutWhatsApp.setBackgroundColor(Color.TRANSPARENT);
                // The booking icon has two states: checkout_icon when this item is selected, and
                // checkout_icon_pink when another item is.
                imageViewBook.setImageResource(R.drawable.checkout_icon);
                imageViewCall.setImageResource(R.drawable.call_icon);
                imageViewMail.setImageResource(R.drawable.mail_icon);
                imageViewWhatsApp.setImageResource(R.drawable.whatsapp_icon);
                Intent intentBook = new Intent(this, CalendarActivity.class);
                // Passes along the stylist id this screen was opened with, or 0 if the extra is
                // missing.
                intentBook.putExtra("stylist_id", getIntent().getLongExtra("stylist_id", 0));
                startActivity(intentBook);
                break;
            case R.id.call_layout:
                linearLayoutCall.setBackgroundColor(getResources().getColor(R.color.color_primary));
                linearLayoutBook.setBackgroundColor(Color.TRANSPARENT);
                linearLayoutMail.setBackgroundColor(Color.TRANSPARENT);
                linearLayoutWhatsApp.setBackgroundColor(Color.TRANSPARENT);
                imageViewBook.setImageResource(R.drawable.checkout_icon_pink);
                imageViewCall.setImageResource(R.drawable.call_white);
                imageViewMail.setImageResource(R.drawable.mail_icon);
                imageViewWhatsApp.setImageResource(R.drawable.whatsapp_icon);
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed.
                Intent intentCall = new Intent(Intent.ACTION_DIAL);
                intentCall.setData(Uri.parse("tel:" + stringPhone));
                startActivity(intentCall);
                break;
            case R.id.email_layout:
                linearLayoutMail.setBackgroundColor(getResources().getColor(R.color.color_primary));
                linearLayoutBook.setBackgroundColor(Color.TRANSPARENT);
                linearLayoutCall.setBackgroundColor(Color.TRANSPARENT);
                linearLayoutWhatsApp.setBackgroundColor(Color.TRANSPARENT);
                imageViewBook.setImageResource(R.drawable.checkout_icon_pink);
                imageViewCall.setImageResource(R.drawable.call_icon);
                imageViewMail.setImageResource(R.drawable.email_white);
                imageViewWhatsApp.setImageResource(R.drawable.whatsapp_icon);
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that can send email.
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + stringEmail)), "Send email..."));
                break;
            case R.id.whatsapp_layout:
                linearLayoutWhatsApp.setBackgroundColor(getResources().getColor(R.color.color_primary));
                linearLayoutBook.setBackgroundColor(Color.TRANSPARENT);
                linearLayoutMail.setBackgroundColor(Color.TRANSPARENT);
                linearLayoutCall.setBackgroundColor(Color.TRANSPARENT);
                imageViewBook.setImageResource(R.drawable.checkout_icon_pink);
                imageViewCall.setImageResource(R.drawable.call_icon);
                imageViewMail.setImageResource(R.drawable.mail_icon);
                imageViewWhatsApp.setImageResource(R.drawable.whatsapp_logo_filled);
                PackageManager packageManager = this.getPackageManager();
                try {
                    // Checks whether the com.whatsapp package is installed; if it is not,
                    // NameNotFoundException jumps to the alert and no intent is sent.
                    packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                    // An "smsto:" URI with the stored phone number, routed by setPackage to that
                    // one app rather than to any SMS handler.
                    String url = "smsto:" + stringPhone;
                    Intent whatsapp = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    whatsapp.setPackage("com.whatsapp");
                    startActivity(whatsapp);
                } catch (PackageManager.NameNotFoundException e) {
                    CommonUtils.alertDialog(this, "WhatsApp not installed on this phone..");
                }
                break;
            // Shows the services tab: its button gets the primary colour, the reviews button goes
            // back to the default colour, and both the reviews list and the empty text are hidden.
            case R.id.btn_services:
                btnServices.setBackgroundColor(getResources().getColor(R.color.color_primary));
                btnReviews.setBackgroundColor(getResources().getColor(R.color.button_color));
                servicesExpandableList.setVisibility(View.VISIBLE);
                listViewReviews.setVisibility(View.GONE);
                textViewNothing.setVisibility(View.GONE);
                break;
            case R.id.btn_reviews:
                btnServices.setBackgroundColor(getResources().getColor(R.color.button_color));
                btnReviews.setBackgroundColor(getResources().getColor(R.color.color_primary));
                servicesExpandableList.setVisibility(View.GONE);
                // An empty reviewList shows the "nothing to show" text instead of an empty list;
                // this also holds before the response arrives.
                if (reviewList.size() > 0) {
                    textViewNothing.setVisibility(View.GONE);
                    listViewReviews.setVisibility(View.VISIBLE);
                } else {
                    listViewReviews.setVisibility(View.GONE);
                    textViewNothing.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;

        }

    }
}
