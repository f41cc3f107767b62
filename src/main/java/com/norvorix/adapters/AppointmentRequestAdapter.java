/*
 * Binds a list of appointment entries to rows that show the date, the time range, the customer,
 * the notes and, for managers, the stylist, and wires each row's buttons to actions. When
 * isRequest is true a row offers accept and reject, which post a response to the server. Otherwise
 * it offers a view button, which posts a notification delete and then opens the appointment
 * details screen. After a status 200 reply, each of these calls removes the row from the shared
 * data list, refreshes the list, and tells the listener from setEmptyListListener when the list
 * becomes empty. The dial, email and messaging icons hand off to other apps through intents.
 */
package com.norvorix.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvorix.R;
import com.norvorix.activities.AppointmentDetailsActivity;
import com.norvorix.constants.Appconstants;
import com.norvorix.entities.AppointmentRequest;
import com.norvorix.utils.CommonUtils;
import com.norvorix.utils.Data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentRequestAdapter extends BaseAdapter {

    Activity activity;
    /**
     * This is the caller's own list, not a copy, so removals after a successful server reply
     * shrink it for the caller too.
     */
    ArrayList<AppointmentRequest> data;
    /**
     * Fixed at construction: true gives accept and reject rows, false gives view rows.
     */
    boolean isRequest;
    /**
     * Only assigned by setEmptyListListener, and only read when a removal leaves data empty.
     */
    CommonUtils.EmptyListListener emptyListListener;

    public AppointmentRequestAdapter(Activity activity, ArrayList<AppointmentRequest> data,boolean isRequest) {
        this.data = data;
        this.activity = activity;
        this.isRequest = isRequest;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AppointmentRequest getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ViewHolderGroup viewHolder;
        // Rows are recycled: a new view is inflated once, its child views are looked up and kept
        // in the tag, and later binds of a reused view read them back from the tag.
        if (view == null) {

            LayoutInflater inflater =
                    (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.appointment_request_item, null);
            viewHolder = new ViewHolderGroup();

            viewHolder.textViewAppointmentDate = (TextView) view.findViewById(R.id.appointment_date);
            viewHolder.textViewAppointmentTime = (TextView) view.findViewById(R.id.appointment_time);
            viewHolder.textViewCustomerName = (TextView) view.findViewById(R.id.customer_name);
            viewHolder.textViewNotes = (TextView) view.findViewById(R.id.note_txt);
            viewHolder.textViewStylist = (TextView) view.findViewById(R.id.stylist_name);
            viewHolder.imageCustomer = (ImageView) view.findViewById(R.id.customer_logo);
            viewHolder.imageDialer = (ImageView) view.findViewById(R.id.dialer_btn);
            viewHolder.imageEmail = (ImageView) view.findViewById(R.id.email_btn);
            viewHolder.imageWhatsApp = (ImageView) view.findViewById(R.id.whatsapp_btn);
            viewHolder.buttonAccept = (Button) view.findViewById(R.id.accept_btn);
            viewHolder.buttonReject = (Button) view.findViewById(R.id.reject_btn);
            viewHolder.buttonView = (Button) view.findViewById(R.id.view_appointment_btn);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolderGroup) view.getTag();
        }

        viewHolder.textViewAppointmentDate.setText(data.get(position).getAppointmentDate());
        // The range is joined as "start to end", so start "10:00" and end "11:00" show as "10:00
        // to 11:00".
        viewHolder.textViewAppointmentTime.setText(data.get(position).getStartTime()+" to "+data.get(position).getEndTime());
        viewHolder.textViewCustomerName.setText(data.get(position).getCustomer().getCustomerName());

        // Listeners are set again on every bind, so a recycled row acts on the position it now
        // shows.
        viewHolder.buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A request can only be accepted before the appointment time has passed
                Date current_date = Calendar.getInstance().getTime();
                // Accept is sent only while the current time in milliseconds is earlier than the
                // appointment's moment; at or after it only the alert appears, and reject stays
                // available.
                if (current_date.getTime() < data.get(position).getAppointmentDate(true).getTime().getTime()) {
                    requestResponseServerCall(true, position);
                }
                else {
                    CommonUtils.alertDialog(activity,"Request timed out. You can only decline now.");
                }
            }
        });

        viewHolder.buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteNotificationCall(position);
            }
        });
        viewHolder.buttonReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestResponseServerCall(false,position);
            }
        });
        viewHolder.imageDialer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // Prefix and number are joined with no separator, so prefix "+1" and phone
                // "5550100" give "tel:+15550100"; ACTION_DIAL opens the dialer without placing the
                // call.
                intent.setData(Uri.parse("tel:"+data.get(position).getCustomer().getCustomerPhonePrefix()+data.get(position).getCustomer().getCustomerPhone()));
                activity.startActivity(intent);
            }
        });
        viewHolder.imageEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty address stops here with an alert instead of opening a mail app with no
                // recipient.
                if (data.get(position).getCustomer().getCustomerEmail().isEmpty()) {
                    CommonUtils.alertDialog(activity, "Email Address is not Available");
                }
                else {
                    // The address goes in a to query parameter, with a blank subject and body.
                    String uriText = "mailto:" + "?to="+data.get(position).getCustomer().getCustomerEmail() +"&subject= &body= ";
                    Uri uri = Uri.parse(uriText);
                    Intent email = new Intent(Intent.ACTION_VIEW,uri);
                    activity.startActivity(Intent.createChooser(email,"Send via..."));
                }
            }
        });
        viewHolder.imageWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String packageName = "com.whatsapp";
                String stringWhatsApp = data.get(position).getCustomer().getCustomerPhonePrefix()+data.get(position).getCustomer().getCustomerPhone();
                // The package is checked first so the intent is only started when that app is
                // present; setPackage then routes the smsto intent to it alone.
                boolean isInstalled = isPackageInstalled(packageName);

                if(isInstalled) {
                    Uri uri =  Uri.parse("smsto:"+stringWhatsApp);
                    Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                    i.setPackage(packageName);
                    activity.startActivity(i);
                }
                else {
                    CommonUtils.alertDialog(activity, "WhatsApp is not installed on the device.");
                }
            }
        });

        // Visibility is set both ways on every bind because a recycled row may still carry the
        // other mode's state.
        if (isRequest) {
            viewHolder.buttonView.setVisibility(View.GONE);
            viewHolder.buttonAccept.setVisibility(View.VISIBLE);
            viewHolder.buttonReject.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.buttonView.setVisibility(View.VISIBLE);
            viewHolder.buttonAccept.setVisibility(View.GONE);
            viewHolder.buttonReject.setVisibility(View.GONE);
        }

        // Only the manager user type gets the stylist line; for others the view is hidden.
        if (Data.userType == Appconstants.MANAGER) {
            viewHolder.textViewStylist.setText("Stylist : "+data.get(position).getStylistName());
        }
        else {
            viewHolder.textViewStylist.setVisibility(View.GONE);
        }
        viewHolder.textViewNotes.setText(data.get(position).getNotes());
        return view;
    }

    /**
     * Keeps the child views of one inflated row so later binds skip the findViewById lookups.
     */
    private static class ViewHolderGroup {
        TextView textViewAppointmentDate, textViewAppointmentTime, textViewCustomerName,textViewStylist,textViewNotes;
        ImageView imageCustomer, imageDialer, imageEmail, imageWhatsApp ;
        Button buttonAccept, buttonReject;
        Button buttonView;
    }

    /**
     * Posts the row's request_id with the stored access token; on success it opens the details
     * screen for that row's appointment.
     */
    private void deleteNotificationCall(final int position) {
        if (!CommonUtils.internetCheck(activity)) {
            CommonUtils.alertDialog(activity, "Please Check Your Internet Connection");
        }
        else {
            // The loading box opens before the request, and each callback closes it first.
            CommonUtils.loadingBox(activity, "Please Wait...", false);
            RequestParams params = new RequestParams();
            params.put("access_token", CommonUtils.getSharedPreferencesString(activity,"access_token"));
            params.put("request_id",data.get(position).getRequestID());

            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(10 * 1000);
            client.post("https://business.salon.example:3030/delete_notification", params, new AsyncHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    CommonUtils.loadingBoxStop(activity);
                    String jsonString = new String(response);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        // The outcome is taken from the status field of the JSON body, not the
                        // HTTP status code; any value other than 200 just shows the server's
                        // message.
                        switch (status) {
                            case 200:
                                // The appointment id is put into the intent before the row is
                                // removed, since afterwards data.get(position) would give the next
                                // entry or go out of range.
                                Intent intent = new Intent(activity, AppointmentDetailsActivity.class);
                                intent.putExtra("appointment_id", data.get(position).getAppointmentID());
                                data.remove(position);
                                notifyDataSetChanged();
                                // The listener is told only when this removal takes the list to
                                // zero entries.
                                if (data.size() == 0) {
                                    emptyListListener.onEmptyList("No Appointments");
                                }
                                activity.startActivity(intent);
                                break;
                            default:
                                CommonUtils.alertDialog(activity, message);
                                break;
                        }
                    }
                    catch (JSONException e) {
                        // A body that is not JSON with status and message is only logged; the
                        // loading box has already been closed.
                        e.printStackTrace();
                    }
                }
                // An HTTP failure or connect timeout (10 seconds) shows a retry alert and leaves
                // the list unchanged.
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    CommonUtils.loadingBoxStop(activity);
                    CommonUtils.alertDialog(activity, "Please try Again Later..");
                }
            });
        }
    }

    /**
     * Sends the accept or reject choice for one request; the choice is encoded as response_status
     * 1 for accept and 2 for reject.
     */
    private void requestResponseServerCall(boolean isAccepted,final int position) {
        if (!CommonUtils.internetCheck(activity)) {
            CommonUtils.alertDialog(activity, "Please Check Your Internet Connection");
        }
        else {
            CommonUtils.loadingBox(activity, "Please Wait...", false);
            RequestParams params = new RequestParams();
            params.put("access_token", CommonUtils.getSharedPreferencesString(activity,"access_token"));
            params.put("request_id", data.get(position).getRequestID());
            if (isAccepted) {
                params.put("response_status", 1);
            }
            else{
                params.put("response_status", 2);
            }

            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(10 * 1000);
            client.post("https://business.salon.example:3030/appointment_request_response", params, new AsyncHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    CommonUtils.loadingBoxStop(activity);
                    String jsonString = new String(response);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        switch (status) {
                            case 200:
                                // On 200 the row is removed and the list refreshed before the
                                // server's message is shown.
                                data.remove(position);
                                notifyDataSetChanged();
                                if (data.size() == 0) {
                                    emptyListListener.onEmptyList("No Appointments");
                                }
                                CommonUtils.alertDialog(activity, message);
                                break;
                            default:
                                CommonUtils.alertDialog(activity, message);
                                break;
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A failed request leaves the row in place, so the user can accept or reject
                // again.
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    CommonUtils.loadingBoxStop(activity);
                    CommonUtils.alertDialog(activity, "Please try Again Later..");
                }
            });
        }
    }

    /**
     * Returns true when the package manager finds the package; a NameNotFoundException means it is
     * absent.
     */
    private boolean isPackageInstalled(String pkg)
    {
        PackageManager pkgMgr = activity.getPackageManager();
        try
        {
            pkgMgr.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
        return true;
    }

    /**
     * Must be set before a removal can empty the list, since that path calls the listener.
     */
    public void setEmptyListListener(CommonUtils.EmptyListListener listener){
        this.emptyListListener = listener;
    }
}
