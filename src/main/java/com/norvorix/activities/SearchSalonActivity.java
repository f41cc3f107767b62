/*
 * Lets the user pick a business from a server list, filter the list by name, or add a new
 * business, and returns the choice to the calling activity. The caller's "user type" extra decides
 * which list endpoint is used and whether the add button shows. The list is fetched once into
 * salonList. Each keystroke builds a new adapter over a filtered copy, and item clicks read from
 * whichever adapter is current. Choosing a row, or adding a business through AddSalonInfoActivity,
 * ends the screen with RESULT_OK and the business data in the result intent.
 */
package com.norvorix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norvorix.R;
import com.norvorix.adapters.SalonListAdapter;
import com.norvorix.constants.Appconstants;
import com.norvorix.entities.Salon;
import com.norvorix.utils.CommonUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SearchSalonActivity extends MainActivity {
    /**
     * Endpoint for getSalonListCall; onCreate assigns it before the call, and it is empty until
     * then.
     */
    String url="";
    private EditText toSearchText;
    private ListView listViewSalon;
    private TextView textViewNothingToShow;
    /**
     * Holds the full unfiltered list. Only the server response fills it, and getFilterSalon reads
     * it.
     */
    private ArrayList<Salon> salonList = new ArrayList<Salon>();
    private SalonListAdapter salonListAdapter;
    private Button addNewSalon;
    /**
     * Comes from the "user type" intent extra and falls back to 0 when the caller sets none.
     */
    private int userType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_salon);
        CommonUtils.customizeActionBar(this, "Search","RalewayRegular.ttf");
        userType=getIntent().getIntExtra("user type",0);
        addNewSalon=(Button)findViewById(R.id.add_your_own);
        // Stylists only pick an existing business; others may also add a new one
        if(userType==Appconstants.STYLIST)
        {
            addNewSalon.setVisibility(View.GONE);
            url = "https://business.salon-portal.example:3030/get_all_business_for_stylist";
        }
        else
        {
            addNewSalon.setVisibility(View.VISIBLE);
            url = "https://business.salon-portal.example:3030/get_all_business_for_manager";
        }
        toSearchText = (EditText)findViewById(R.id.search_edit_box);
        listViewSalon = (ListView)findViewById(R.id.salon_list);
        textViewNothingToShow=(TextView)findViewById(R.id.nothing_toShow);
        // The request is asynchronous and its reply is delivered later on the main thread. By then
        // the adapter below is attached, so notifyDataSetChanged in the handler reaches it.
        getSalonListCall();

        salonListAdapter = new SalonListAdapter(this,salonList);
        listViewSalon.setAdapter(salonListAdapter);
        listViewSalon.requestFocus();

        // Each change replaces the adapter instead of filtering the existing one, so searching
        // never alters salonList itself.
        toSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.equals("")){
                    salonListAdapter = new SalonListAdapter(SearchSalonActivity.this, salonList);
                    listViewSalon.setAdapter(salonListAdapter);
                }else{
                    // The query is lowercased to match the lowercased names. For example, typing
                    // "Hair" becomes "hair" and matches "The Hair Lounge".
                    String text = s.toString().toLowerCase();
                    ArrayList<Salon> filteredSalonList = getFilterSalon(text);
                    // The empty-result label depends only on the filtered size, so it shows as
                    // soon as no name contains the query.
                    if(filteredSalonList.size()==0)
                    {
                        textViewNothingToShow.setVisibility(View.VISIBLE);

                    }
                    else
                    {
                        textViewNothingToShow.setVisibility(View.GONE);
                    }
                    // The lowercased query is passed to the adapter along with the filtered list.
                    salonListAdapter = new SalonListAdapter(SearchSalonActivity.this, filteredSalonList, text);
                    listViewSalon.setAdapter(salonListAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listViewSalon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem reads the current adapter, so while a search is active the position
                // refers to the filtered list, not salonList.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("SalonName",((Salon)salonListAdapter.getItem(position)).getSalonName());
                returnIntent.putExtra("business_id",((Salon)salonListAdapter.getItem(position)).getSalonID());
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });

        addNewSalon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(SearchSalonActivity.this,AddSalonInfoActivity.class);
                // The add screen's result comes back through onActivityResult under
                // SALON_NAME_REQUEST.
                startActivityForResult(intent, Appconstants.SALON_NAME_REQUEST);
            }
        });



    }

    /**
     * Scans the list in order and keeps each salon whose lowercased name contains s. The query
     * must already be lowercase, because only the names are lowercased here. An empty query
     * matches every salon.
     */
    public ArrayList<Salon> getFilterSalon(String s){
        ArrayList<Salon> filteredSalons = new ArrayList<Salon>();
        for(int i = 0; i < salonList.size(); i++){
            String salonName = salonList.get(i).getSalonName().toLowerCase();
            if(salonName.contains(s)){
                filteredSalons.add(salonList.get(i));
            }
        }
        return filteredSalons;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the add screen's result intent unchanged, so the caller receives the same
        // extras that screen produced. Any other result leaves this screen open.
        if(requestCode == Appconstants.SALON_NAME_REQUEST && resultCode == RESULT_OK){
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        // Returns true for every item, so no menu item reaches the parent handler.
        return true;

    }
    /**
     * The loading box opens before the connectivity check, so the offline branch has to stop it
     * itself.
     */
    private void getSalonListCall()
    {
        AsyncHttpClient client=new AsyncHttpClient();
        CommonUtils.loadingBox(this, "Fetching Business List", false);
        if (!CommonUtils.internetCheck(this)) {
            CommonUtils.loadingBoxStop(this);
            CommonUtils.alertDialog(this, "Please Check Your Internet Connection");
        }
        else
        {
            client.setConnectTimeout(10000);
            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response=new String(responseBody);
                    Salon salon;
                    JSONArray jsonArray;
                    JSONObject jsonSalonObject,jsonObject;
                    String salonName,message;
                    int salonID, status;
                    String profilePicURL;
                    CommonUtils.loadingBoxStop(SearchSalonActivity.this);

                    try{
                        jsonObject = new JSONObject(response);
                        status=jsonObject.getInt("status");
                        message=jsonObject.getString("message");
                        switch(status)
                        {
                            case 200:
                                // A 200 status can still mean an empty result, and this is
                                // recognised only by this exact message text.
                                if(message.equals("No business found."))
                                {
                                    CommonUtils.alertDialog(SearchSalonActivity.this, message);
                                    textViewNothingToShow.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    textViewNothingToShow.setVisibility(View.GONE);

                                    jsonObject = jsonObject.getJSONObject("data");
                                    jsonArray = jsonObject.getJSONArray("business_list");

                                    // Each entry is appended to salonList without clearing the
                                    // list first. Any missing key throws and stops parsing at that
                                    // entry.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        jsonSalonObject = jsonArray.getJSONObject(i);
                                        salonID = jsonSalonObject.getInt("business_id");
                                        salonName = jsonSalonObject.getString("business_name");
                                        profilePicURL = jsonSalonObject.getString("profile_image_path");
                                        salon = new Salon(salonID, salonName, profilePicURL);
                                        salonList.add(salon);
                                    }

                                    // The adapter shown at this point wraps salonList unless a
                                    // search has already replaced it.
                                    salonListAdapter.notifyDataSetChanged();
                                }
                                break;


                            default:
                                CommonUtils.alertDialog(SearchSalonActivity.this, message);
                                break;

                        }
                    }catch(JSONException e){
                        // A malformed reply is only logged; the loading box was already stopped
                        // and no dialog is shown.
                        e.printStackTrace();
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Network or HTTP failure stops the loading box and shows a fixed retry
                    // message, leaving the list empty.
                    CommonUtils.loadingBoxStop(SearchSalonActivity.this);
                    CommonUtils.alertDialog(SearchSalonActivity.this, "Please try Again Later..");
                }
            });
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
