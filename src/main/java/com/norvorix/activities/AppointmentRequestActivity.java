/*
 * Lists appointment requests or appointment notifications handed over in the intent. A boolean
 * extra chooses the adapter mode and the action bar title. When the list is empty, whether at
 * start or later as reported by the adapter through EmptyListListener, a placeholder text replaces
 * the list.
 */
package com.norvorix.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvorix.R;
import com.norvorix.adapters.AppointmentRequestAdapter;
import com.norvorix.entities.AppointmentRequest;
import com.norvorix.utils.CommonUtils;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AppointmentRequestActivity extends MainActivity implements CommonUtils.EmptyListListener {

    private ListView listViewAppointmentRequest;
    private AppointmentRequestAdapter adapter;
    private ArrayList<AppointmentRequest> listAppointments = new ArrayList<>();
    private boolean isRequest;
    private TextView textViewNothing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_request);
        initComponents();

    }

    private void initComponents() {
        textViewNothing = (TextView) findViewById(R.id.text_no_appointments);
        listViewAppointmentRequest = (ListView) findViewById(R.id.appointment_request);
        // The adapter gets this same list object, so this size check and the adapter work on the
        // same entries.
        listAppointments = (ArrayList<AppointmentRequest>) getIntent().getSerializableExtra("appointmentArray");
        // Bundle.getBoolean gives false when the key is missing, which selects notification mode.
        isRequest = getIntent().getExtras().getBoolean("appointment_booked_notification");
        adapter = new AppointmentRequestAdapter(AppointmentRequestActivity.this, listAppointments, isRequest);
        // Registered before the adapter is attached, so an empty-list event from the adapter
        // reaches onEmptyList.
        adapter.setEmptyListListener(this);
        listViewAppointmentRequest.setAdapter(adapter);

        if (listAppointments.size() == 0) {
            textViewNothing.setVisibility(View.VISIBLE);
            listViewAppointmentRequest.setVisibility(View.GONE);
        } else {
            textViewNothing.setVisibility(View.GONE);
            listViewAppointmentRequest.setVisibility(View.VISIBLE);
        }

        if (isRequest)
            CommonUtils.customizeActionBar(AppointmentRequestActivity.this, "Appointment Request", "RalewayRegular.ttf");
        else
            CommonUtils.customizeActionBar(AppointmentRequestActivity.this, "Appointment Notifications", "RalewayRegular.ttf");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        else if(id == R.id.home || id == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onEmptyList(String message) {
        textViewNothing.setVisibility(View.VISIBLE);
        listViewAppointmentRequest.setVisibility(View.GONE);
    }
}
