/*
 * Shows one salon's profile screen. onCreate binds the views, then getSalonInfoServerCall posts
 * the saved access token and fills the name, description, rating, review count, weekly hours, map
 * location and an image pager from the JSON reply. The reply also keeps the salon object, image
 * path lists, a path-to-id map and the reviews list in fields that the click handlers later pass
 * to other screens. The map is only requested after location is set, and onMapReady reads that
 * location. A successful edit returns through onActivityResult, which fetches the profile again so
 * every view and list is rebuilt.
 */
package com.norvorix.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.view.ViewHelper;
import com.norvorix.R;
import com.norvorix.adapters.SalonProfileImageAdapter;
import com.norvorix.constants.Appconstants;
import com.norvorix.entities.Reviews;
import com.norvorix.entities.Salon;
import com.norvorix.utils.CommonUtils;
import com.norvorix.utils.Data;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SalonProfileActivity extends MainActivity implements View.OnClickListener, OnMapReadyCallback, SalonProfileImageAdapter.PagerChangeListener {
    /**
     * Built from the first businessInfo entry of the reply; stays null until a status 200 reply
     * arrives, and is read by the call, WhatsApp and edit handlers.
     */
    Salon salon;

    RelativeLayout relativeLayoutBasicInfo, relativeLayoutServices, relativeLayoutStaffDetails;
    ImageButton imageButtonBack, imageButtonShare, imageButtonNext, imageButtonPrevious;
    MapFragment mapFragment;
    ViewPager salonImagePager;
    SalonProfileImageAdapter pagerAdapter;
    EditText editTextSalonDescription;
    /**
     * Image paths in pager order: all front images, then all side images, then all inside images;
     * the pager adapter and the arrow logic both index into it.
     */
    ArrayList<String> businessImagesList;
    /**
     * Image ids appended in the same order as businessImagesList, so index i in both lists refers
     * to the same image.
     */
    ArrayList<Integer> imageIDList;
    private Marker marker;
    private MarkerOptions markerOptions;
    /**
     * Set from the reply before getMapAsync is called, because onMapReady centers the camera and
     * places the marker here.
     */
    LatLng location;
    TextView textViewSalonName, textViewReviewCount;
    /**
     * Scroll offset from the previous updateFlexibleSpaceText call, used to work out the control
     * layout's position once scrolling passes scrollablePixels.
     */
    int previousScroll = 0;
    RatingBar ratingBar;


    /**
     * Maps each image path to its id across all three groups; a path that appears twice keeps the
     * id seen last.
     */
    HashMap<String, Integer> allImagesList;
    ArrayList<String> frontViewList, sideViewList, insideViewList;


    private View viewSalonPager;
    private View viewControlLayout;
    private View viewDetailsLayout;
    private ObservableScrollView scroll;
    /**
     * Half of the pager height plus the status bar height, in pixels; the scroll threshold used by
     * updateFlexibleSpaceText.
     */
    int scrollablePixels;


    LinearLayout linearLayoutBook, linearLayoutCall, linearLayoutMail, linearLayoutWhatsApp, linearLayoutWorkingHours;
    /**
     * Seven time labels, one per row of the working-hours layout, filled by position from the
     * availability array.
     */
    TextView[] textViewDays;
    ImageView imageViewBook, imageViewCall, imageViewMail, imageViewWhatsApp;


    /**
     * Reviews parsed from the reply; a new list is created on each successful load, so reloads
     * replace rather than append.
     */
    private ArrayList<Reviews> reviewsArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salon_profile);

        CommonUtils.sendMenuArgument(this, R.id.more_menu);

        // Views must be bound before the request starts, since the response handler writes
        // straight into them.
        initComponents();


        // Example: a 300 px pager and a 24 px status bar give 324, halved on the next line to 162.
        scrollablePixels = getResources().getDimensionPixelSize(R.dimen.salon_profile_pager_size) + getStatusBarHeight();
        scrollablePixels = scrollablePixels / 2;

        getSalonInfoServerCall();
    }

    /**
     * Reads the platform's status_bar_height dimension through its resource id and returns 0 when
     * the lookup finds no id, so the caller just adds nothing.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Loads the profile: without a connection it shows a retry/exit dialog, otherwise it posts the
     * token with a 10-second connect timeout and parses the reply on success. Choosing Try Again
     * in any dialog calls this method again; Exit finishes the activity.
     */
    private void getSalonInfoServerCall() {
        RequestParams params = new RequestParams("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));


        AsyncHttpClient client;
        client = new AsyncHttpClient();
        // Checked before any request is made; no loading box is shown on this path, so there is
        // nothing to stop.
        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.alertDialogWithButtons(this, "Connection Failed", "Please Check Your Internet Connection", "Try Again", "Exit", "", new CommonUtils.AlertCallBackWithNeutralInterface() {
                @Override
                public void positiveClick() {
                    // Retries the whole flow, including the connection check, so the dialog
                    // repeats until a connection exists or the user exits.
                    getSalonInfoServerCall();
                }

                @Override
                public void neutralClick() {

                }

                @Override
                public void negativeClick() {
                    finish();
                }
            });
        } else {
            // Shown before the post and stopped in every branch of both callbacks, including the
            // finally block below.
            CommonUtils.loadingBox(this, "Fetching Salon Profile...", false);
            client.setConnectTimeout(10000);
            client.post("https://business.salonapp.example:3030/get_business_profile_info", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    String responseString = new String(response);
                    Log.d("SalonApp", responseString);
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // The HTTP status can be 200 while this body status reports an error; only
                        // the body status chooses the branch below.
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        switch (status) {
                            case 200:
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                JSONArray businessInfo = dataObject.getJSONArray("businessInfo");
                                // Only the first businessInfo entry is read; any other entries are
                                // ignored.
                                int salonID = businessInfo.getJSONObject(0).getInt("business_id");
                                String businessName = businessInfo.getJSONObject(0).getString("business_name");
                                String address = businessInfo.getJSONObject(0).getString("business_address");
                                String city = businessInfo.getJSONObject(0).getString("business_city");
                                String state = businessInfo.getJSONObject(0).getString("business_state");
                                String country = businessInfo.getJSONObject(0).getString("business_country");
                                String zipCode = businessInfo.getJSONObject(0).getString("business_zipcode");
                                String stringPhonePrefix = businessInfo.getJSONObject(0).getString("business_phone_number_prefix");
                                String stringPhoneNumber = businessInfo.getJSONObject(0).getString("business_phone_number");
                                Double lat = businessInfo.getJSONObject(0).getDouble("business_latitude");

                                Double lng = businessInfo.getJSONObject(0).getDouble("business_longitude");
                                String description = businessInfo.getJSONObject(0).getString("business_descriptions");
                                String type = businessInfo.getJSONObject(0).getString("business_type_name");
                                int reviewCount = businessInfo.getJSONObject(0).getInt("businessReviewsCount");
                                double rating = businessInfo.getJSONObject(0).getDouble("business_final_rating");
                                // Kept for the edit screen and for the call and WhatsApp buttons,
                                // which build the number from prefix plus number.
                                salon = new Salon(salonID, businessName, address, country, state, city, zipCode, lat, lng, type, description, stringPhonePrefix, stringPhoneNumber);
                                textViewSalonName.setText(businessName);
                                location = new LatLng(lat, lng);
                                // Starts the asynchronous map load only after location is
                                // assigned, so onMapReady never sees the value from before this
                                // reply.
                                mapFragment.getMapAsync(SalonProfileActivity.this);
                                editTextSalonDescription.setText(description);
                                textViewReviewCount.setText("" + reviewCount);
                                ratingBar.setRating((float) rating);


                                // Every list and the map are recreated here so a reload after
                                // editing does not mix old and new images or reviews.
                                businessImagesList = new ArrayList<String>();
                                frontViewList = new ArrayList<String>();
                                sideViewList = new ArrayList<String>();
                                insideViewList = new ArrayList<String>();
                                imageIDList = new ArrayList<Integer>();
                                reviewsArrayList = new ArrayList<>();
                                allImagesList = new HashMap<>();

                                // Each review needs review_id, review_rating and review; a missing
                                // key throws JSONException and jumps to the catch block below.
                                for (int i = 0; i < dataObject.getJSONArray("businessReviews").length(); i++) {
                                    JSONObject jsonObjectReview = dataObject.getJSONArray("businessReviews").getJSONObject(i);
                                    double reviewRating = jsonObjectReview.getDouble("review_rating");
                                    String reviews = jsonObjectReview.getString("review");
                                    int reviewId = jsonObjectReview.getInt("review_id");
                                    reviewsArrayList.add(new Reviews(reviewId, reviewRating, reviews));
                                }

                                // Slots are "HH:MM-HH:MM"; show the first start and the last end in 12-hour form
                                JSONArray availabilityArray = dataObject.getJSONArray("businessAvaialbilityBit");
                                // Entry i fills day row i, so the server's day order must match
                                // the order of the rows in the working-hours layout; a day with no
                                // slots shows Closed.
                                for (int i = 0; i < availabilityArray.length(); i++) {
                                    JSONArray slotsArray = availabilityArray.getJSONObject(i).getJSONArray("slots");
                                    if (slotsArray.length() == 0)
                                        textViewDays[i].setText("Closed");
                                    else {
                                        String timeStart = slotsArray.getString(0);
                                        int startHour = Integer.parseInt(timeStart.split(":")[0]);
                                        // Example: first slot 09:30-10:00 splits on colons into
                                        // 09, 30-10 and 00; hour 9 with minutes 30 gives 9:30 AM.
                                        // Hour 12 stays 12 and gets PM, hours above 12 lose 12 and
                                        // get PM.
                                        String openingTime = startHour >= 12 ? (startHour > 12 ? startHour - 12 : startHour) + ":" + timeStart.split(":")[1].split("-")[0] + " PM" : startHour + ":" + timeStart.split(":")[1].split("-")[0] + " AM";
                                        String timeEnd = slotsArray.getString(slotsArray.length() - 1);
                                        // The end hour is the part after the dash in the middle
                                        // piece; example: last slot 17:00-18:30 splits into 17,
                                        // 00-18 and 30, so the hour is 18 and the minutes are 30.
                                        int endHour = Integer.parseInt(timeEnd.split(":")[1].split("-")[1]);
                                        // With hour 18 and minutes 30 this gives 6:30 PM, and the
                                        // label becomes 9:30 AM - 6:30 PM when paired with the
                                        // example above.
                                        String closingTime = endHour >= 12 ? (endHour > 12 ? endHour - 12 : endHour) + ":" + timeEnd.split(":")[2] + " PM" : endHour + ":" + timeEnd.split(":")[2] + " AM";
                                        textViewDays[i].setText(openingTime + " - " + closingTime);
                                    }
                                }
                                JSONArray businessImagesArray = dataObject.getJSONArray("businessImage");
                                // Only the first object of businessImage is read, and it must hold
                                // all three arrays frontImage, sideImage and insideImage or
                                // parsing stops here.
                                JSONArray frontImagesArray = businessImagesArray.getJSONObject(0).getJSONArray("frontImage");
                                for (int i = 0; i < frontImagesArray.length(); i++) {
                                    // Each image is written to four places at once: the path-to-id
                                    // map, the combined pager list, its group list, and the id
                                    // list in the same order as the pager list.
                                    allImagesList.put(frontImagesArray.getJSONObject(i).getString("profile_image_path"), frontImagesArray.getJSONObject(i).getInt("profile_image_id"));
                                    businessImagesList.add(frontImagesArray.getJSONObject(i).getString("profile_image_path"));

                                    frontViewList.add(frontImagesArray.getJSONObject(i).getString("profile_image_path"));
                                    imageIDList.add(frontImagesArray.getJSONObject(i).getInt("profile_image_id"));
                                }
                                JSONArray sideImagesArray = businessImagesArray.getJSONObject(0).getJSONArray("sideImage");
                                for (int i = 0; i < sideImagesArray.length(); i++) {
                                    allImagesList.put(sideImagesArray.getJSONObject(i).getString("profile_image_path"), sideImagesArray.getJSONObject(i).getInt("profile_image_id"));
                                    businessImagesList.add(sideImagesArray.getJSONObject(i).getString("profile_image_path"));

                                    sideViewList.add(sideImagesArray.getJSONObject(i).getString("profile_image_path"));
                                    imageIDList.add(sideImagesArray.getJSONObject(i).getInt("profile_image_id"));

                                }
                                JSONArray insideImagesArray = businessImagesArray.getJSONObject(0).getJSONArray("insideImage");
                                for (int i = 0; i < insideImagesArray.length(); i++) {
                                    allImagesList.put(insideImagesArray.getJSONObject(i).getString("profile_image_path"), insideImagesArray.getJSONObject(i).getInt("profile_image_id"));
                                    businessImagesList.add(insideImagesArray.getJSONObject(i).getString("profile_image_path"));

                                    insideViewList.add(insideImagesArray.getJSONObject(i).getString("profile_image_path"));
                                    imageIDList.add(insideImagesArray.getJSONObject(i).getInt("profile_image_id"));

                                }
                                // The adapter is rebuilt on every load, and this activity
                                // registers itself so page changes reach onPagerChangeListener to
                                // update the arrows.
                                pagerAdapter = new SalonProfileImageAdapter(SalonProfileActivity.this, businessImagesList);
                                pagerAdapter.setPagerChangeListener(SalonProfileActivity.this);
                                salonImagePager.setAdapter(pagerAdapter);
                                CommonUtils.loadingBoxStop(SalonProfileActivity.this);

                                break;
                            // Any body status other than 200 shows the server's message with the
                            // same retry/exit choice as a failed connection.
                            default:
                                CommonUtils.loadingBoxStop(SalonProfileActivity.this);
                                CommonUtils.alertDialogWithButtons(SalonProfileActivity.this, "Error", message, "Try Again", "Exit", "", new CommonUtils.AlertCallBackWithNeutralInterface() {
                                    @Override
                                    public void positiveClick() {
                                        getSalonInfoServerCall();
                                    }

                                    @Override
                                    public void neutralClick() {

                                    }

                                    @Override
                                    public void negativeClick() {
                                        finish();
                                    }
                                });

                                break;
                        }
                    } catch (JSONException e) {
                        System.out.print("salonapp" + e.getMessage());
                        CommonUtils.alertDialog(SalonProfileActivity.this, "Please try Again Later..");
                    } finally {
                        // Runs after either branch or an exception, so the loading box is closed
                        // even when parsing fails part way.
                        CommonUtils.loadingBoxStop(SalonProfileActivity.this);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    CommonUtils.loadingBoxStop(SalonProfileActivity.this);
                    CommonUtils.alertDialogWithButtons(SalonProfileActivity.this, "Connection Failed", "Please try Again Later..", "Try Again", "Exit", "", new CommonUtils.AlertCallBackWithNeutralInterface() {
                        @Override
                        public void positiveClick() {
                            getSalonInfoServerCall();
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
     * Binds views and click listeners once; must run before getSalonInfoServerCall, whose callback
     * writes into these views.
     */
    private void initComponents() {
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        viewSalonPager = findViewById(R.id.pager_layout);
        viewControlLayout = findViewById(R.id.control_layout);
        viewDetailsLayout = findViewById(R.id.details_layout);
        salonImagePager = (ViewPager) findViewById(R.id.pager);
        editTextSalonDescription = (EditText) findViewById(R.id.edit_salon_description);
        imageButtonBack = (ImageButton) findViewById(R.id.back);
        imageButtonBack.setOnClickListener(this);
        imageButtonShare = (ImageButton) findViewById(R.id.share);
        imageButtonShare.setOnClickListener(this);
        textViewSalonName = (TextView) findViewById(R.id.salon_name_profile);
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
        relativeLayoutServices = (RelativeLayout) findViewById(R.id.services_layout);
        relativeLayoutServices.setOnClickListener(this);
        relativeLayoutStaffDetails = (RelativeLayout) findViewById(R.id.staff_details_layout);
        // Stylist users do not see the staff details row at all; other users get it as a clickable
        // row.
        if (Data.userType == Appconstants.STYLIST)
            relativeLayoutStaffDetails.setVisibility(View.GONE);
        else
            relativeLayoutStaffDetails.setOnClickListener(this);

        imageViewBook = (ImageView) findViewById(R.id.book_image);
        imageViewCall = (ImageView) findViewById(R.id.call_image);
        imageViewMail = (ImageView) findViewById(R.id.email_image);
        imageViewWhatsApp = (ImageView) findViewById(R.id.whatsapp_image);
        linearLayoutWorkingHours = (LinearLayout) findViewById(R.id.working_hours_layout);

        textViewReviewCount = (TextView) findViewById(R.id.text_review_count);
        ratingBar = (RatingBar) findViewById(R.id.rating_layout);

        textViewDays = new TextView[7];

        // Starts at -1 and pre-increments, so the first RelativeLayout row goes to slot 0;
        // children of other types are skipped.
        int idx = -1;
        for (int i = 0; i < linearLayoutWorkingHours.getChildCount(); i++) {
            if (linearLayoutWorkingHours.getChildAt(i) instanceof RelativeLayout) {
                // Takes the second child of each row as that day's time label; more than seven
                // RelativeLayout rows would overrun the seven-slot array.
                textViewDays[++idx] = (TextView) ((ViewGroup) linearLayoutWorkingHours.getChildAt(i)).getChildAt(1);
            }
        }
        // Gives the edit screen an empty map if it is opened before any reply has arrived.
        allImagesList = new HashMap<>();
        relativeLayoutBasicInfo = (RelativeLayout) findViewById(R.id.basic_info_layout);
        relativeLayoutBasicInfo.setOnClickListener(this);
    }

    /**
     * Moves the pager with the scroll and the control layout at half that speed until
     * scrollablePixels is passed, then places the control layout by absolute Y instead. Example
     * with threshold 162: scrollY 100 gives control -50 and pager -100; a later scrollY 200 after
     * 180 sets control Y to 81 + 200 - 180 = 101.
     */
    private void updateFlexibleSpaceText(final int scrollY) {
        if (scrollY > scrollablePixels) {
            ViewHelper.setY(viewControlLayout, scrollablePixels / 2 + scrollY - previousScroll);
        } else {
            // Integer division rounds toward zero, so scrollY 101 gives -50.
            ViewHelper.setTranslationY(viewControlLayout, -scrollY / 2);
        }
        ViewHelper.setTranslationY(viewSalonPager, -scrollY);
        // Must be stored after use so the next call above the threshold measures its change from
        // this position.
        previousScroll = scrollY;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_salon_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumes the settings item without doing anything; other items go to the parent
            // class.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; each id here matches a listener set in
        // initComponents or a view in the layout.
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares fixed text through the system chooser; nothing about the loaded salon is
                // included.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "I've just found Legendary Salons and Spas collection on #SalonApp. http://www.salonapp.example/");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share via"));
                break;
            case R.id.previous_image:
                // Moves one page back with animation, shows the next arrow, and hides the previous
                // arrow once page 0 is reached.
                salonImagePager.setCurrentItem(salonImagePager.getCurrentItem() - 1, true);
                imageButtonNext.setVisibility(View.VISIBLE);
                if (salonImagePager.getCurrentItem() == 0) {
                    imageButtonPrevious.setVisibility(View.GONE);
                }
                break;
            case R.id.next_image:
                salonImagePager.setCurrentItem(salonImagePager.getCurrentItem() + 1, true);
                // Example with three images: moving from page 1 to page 2 equals size minus one,
                // so the next arrow is hidden.
                if (salonImagePager.getCurrentItem() == businessImagesList.size() - 1) {
                    imageButtonNext.setVisibility(View.GONE);
                }
                imageButtonPrevious.setVisibility(View.VISIBLE);
                break;
            case R.id.services_layout:
                Intent intentServices = new Intent(this, EditAndSelectServiceForStylist.class);
                intentServices.putExtra("from More", true);
                startActivity(intentServices);
                break;
            case R.id.basic_info_layout:
                Intent intentBasicInfo = new Intent(this, AddSalonInfoActivity.class);
                intentBasicInfo.putExtra("mode", "edit");
                // Sends the loaded salon, the three image group lists and the path-to-id map; the
                // result comes back through onActivityResult with this request code.
                intentBasicInfo.putExtra("salon", salon);
                intentBasicInfo.putExtra("frontImage", frontViewList);
                intentBasicInfo.putExtra("sideImage", sideViewList);
                intentBasicInfo.putExtra("insideImage", insideViewList);
                intentBasicInfo.putExtra("All", allImagesList);
                startActivityForResult(intentBasicInfo, Appconstants.EDIT_SALON_INFO_REQUEST_CODE);
                break;
            case R.id.staff_details_layout:
                Intent staffIntent = new Intent(this, StaffDetails.class);
                staffIntent.putExtra("staff_mode", "Existing Staff");
                startActivity(staffIntent);
                break;
            case R.id.reviews_layout:
                // Opens the review list only when at least one review was parsed; with none, the
                // click does nothing.
                if (reviewsArrayList.size() != 0) {
                    Intent intent = new Intent(this, NewClientReviewActivity.class);
                    intent.putExtra("review", reviewsArrayList);
                    startActivity(intent);
                }
                break;
            case R.id.book_layout:
                // The chosen action gets the primary color and a white or selected icon; the other
                // three are reset to a fully transparent background and their normal icons.
                linearLayoutBook.setBackgroundColor(getResources().getColor(R.color.color_primary));
                linearLayoutCall.setBackgroundColor(0x00000000);

                linearLayoutMail.setBackgroundColor(0x00000000);
                linearLayoutWhatsApp.setBackgroundColor(0x00000000);
                imageViewBook.setImageResource(R.drawable.checkout_icon);
                imageViewCall.setImageResource(R.drawable.call_icon);
                imageViewMail.setImageResource(R.drawable.mail_icon);
                imageViewWhatsApp.setImageResource(R.drawable.whatsapp_icon);

                Intent intentBook = new Intent(this, CalendarActivity.class);
                startActivity(intentBook);
                break;
            case R.id.call_layout:
                linearLayoutCall.setBackgroundColor(getResources().getColor(R.color.color_primary));
                linearLayoutBook.setBackgroundColor(0x00000000);

                linearLayoutMail.setBackgroundColor(0x00000000);
                linearLayoutWhatsApp.setBackgroundColor(0x00000000);
                imageViewBook.setImageResource(R.drawable.checkout_icon_pink);
                imageViewCall.setImageResource(R.drawable.call_white);
                imageViewMail.setImageResource(R.drawable.mail_icon);
                imageViewWhatsApp.setImageResource(R.drawable.whatsapp_icon);

                // Uses the prefix and number stored from the last successful reply.
                String stringPhone = salon.getSalonPhonePrefix() + salon.getSalonPhoneNumber();

                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                Intent intentCall = new Intent(Intent.ACTION_DIAL);
                intentCall.setData(Uri.parse("tel:" + stringPhone));
                startActivity(intentCall);
                break;
            case R.id.email_layout:
                linearLayoutMail.setBackgroundColor(getResources().getColor(R.color.color_primary));
                linearLayoutBook.setBackgroundColor(0x00000000);
                linearLayoutCall.setBackgroundColor(0x00000000);

                linearLayoutWhatsApp.setBackgroundColor(0x00000000);
                imageViewBook.setImageResource(R.drawable.checkout_icon_pink);
                imageViewCall.setImageResource(R.drawable.call_icon);
                imageViewMail.setImageResource(R.drawable.email_white);
                imageViewWhatsApp.setImageResource(R.drawable.whatsapp_icon);

                // A bare mailto: opens an email composer with no recipient filled in, picked
                // through a chooser.
                Intent intentEmail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                startActivity(Intent.createChooser(intentEmail, "Send email..."));
                break;

            case R.id.whatsapp_layout:
                linearLayoutWhatsApp.setBackgroundColor(getResources().getColor(R.color.color_primary));
                linearLayoutBook.setBackgroundColor(0x00000000);
                linearLayoutCall.setBackgroundColor(0x00000000);
                linearLayoutMail.setBackgroundColor(0x00000000);

                imageViewBook.setImageResource(R.drawable.checkout_icon_pink);
                imageViewCall.setImageResource(R.drawable.call_icon);
                imageViewMail.setImageResource(R.drawable.mail_icon);
                imageViewWhatsApp.setImageResource(R.drawable.whatsapp_logo_filled);


                String stringWhatsApp = salon.getSalonPhonePrefix() + salon.getSalonPhoneNumber();
                final PackageManager pm = getPackageManager();
                try {
                    // Throws if WhatsApp is not installed
                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                    Uri uri = Uri.parse("smsto:" + stringWhatsApp);
                    Intent intentWhatsapp = new Intent(Intent.ACTION_SENDTO, uri);
                    // Setting the package sends the smsto intent only to WhatsApp rather than
                    // letting another SMS app handle it.
                    intentWhatsapp.setPackage("com.whatsapp");
                    startActivity(intentWhatsapp);
                } catch (PackageManager.NameNotFoundException e) {
                    CommonUtils.alertDialog(this, "WhatsApp not installed on this phone..");
                }
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setMyLocationEnabled(false);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 13));

        // A reload calls getMapAsync again, so the earlier marker is removed first to leave only
        // one on the map.
        if (marker != null)
            marker.remove();

        markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)).position(location);


        marker = googleMap.addMarker(markerOptions);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onPagerChangeListener(int position) {
        Log.d("position", "" + salonImagePager.getCurrentItem());

        // Last page hides the next arrow, first page hides the previous arrow, any page in between
        // shows both.
        if (salonImagePager.getCurrentItem() == businessImagesList.size() - 1) {
            imageButtonNext.setVisibility(View.GONE);
            imageButtonPrevious.setVisibility(View.VISIBLE);
        } else if (salonImagePager.getCurrentItem() == 0) {
            imageButtonNext.setVisibility(View.VISIBLE);
            imageButtonPrevious.setVisibility(View.GONE);
        } else {
            imageButtonNext.setVisibility(View.VISIBLE);
            imageButtonPrevious.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful edit result triggers a reload; a cancelled edit leaves the current
        // profile as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Appconstants.EDIT_SALON_INFO_REQUEST_CODE:
                    // Fetches the profile again so the views, lists and map show the edited data.
                    getSalonInfoServerCall();
                    break;

            }
        }
    }
}
