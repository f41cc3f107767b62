/*
 * Receives GCM broadcasts and decides how to show them. When Data.context is set, the message JSON
 * is parsed here and shown at once as a dialog. The dialog's OK button opens the screen chosen by
 * notificationScreen and finishes the current activity. Otherwise the intent is redirected to
 * GCMIntentService and started as a wakeful service, which posts a status-bar notification and
 * later releases the wake lock. notificationScreen maps a message flag to the activity that should
 * open.
 */
package com.norvorix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.norvorix.activities.AppointmentDetailsActivity;
import com.norvorix.activities.ClientInboxActivity;
import com.norvorix.activities.TodayAppointmentActivity;
import com.norvorix.constants.Appconstants;
import com.norvorix.utils.CommonUtils;
import com.norvorix.utils.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that GcmIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),GCMIntentService.class.getName());
	    // A non-null Data.context takes the dialog path; on that path the service is not started
	    // and no result code is set.
	    if(Data.context!=null){
	    	String msg=intent.getStringExtra("message");
	    	// A missing or empty message ends handling here with nothing shown.
	    	if(msg!=null && !msg.isEmpty())
	    	 {
	    		JSONObject jObj;
    	        int flag=-1; 
    	        String message="";
    	        int appointmentId=-1;
    	        try {
					jObj = new JSONObject(msg);
					message=jObj.getString("message");
					flag=jObj.getInt("flag"); 
					if(jObj.has("appointment_id"))
						appointmentId=jObj.getInt("appointment_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
    	        
    	        // Copied into finals because the anonymous callback can only capture variables
    	        // that are not reassigned, and appointmentId is reassigned.
    	        final int finalAppointmentId = appointmentId;
				final int finalFlag = flag;
				CommonUtils.alertDialogWithButtons(Data.context, "Notification",
    	            			message, "", "", "OK", new CommonUtils.AlertCallBackWithNeutralInterface() {
						
						@Override
						public void positiveClick() {
							
						}
						
						@Override
						public void neutralClick() {
							Intent screen = notificationScreen(Data.context, finalFlag, finalAppointmentId);
							// A null screen, such as for flag -1 after a failed parse, skips
							// navigation entirely.
							if (screen != null) {
								// Data.context must be an Activity here, since it is cast to one
								// so it can be finished after the new screen starts.
								Data.context.startActivity(screen);
								((Activity)Data.context).finish();
							}
							
						}
						
						@Override
						public void negativeClick() {
							
						}
					});
	      }
	    }
	    else{
	    	// Start the service, keeping the device awake while it is launching.
	    	startWakefulService(context, (intent.setComponent(comp)));
	        // RESULT_OK is reported to the broadcast only on this service path.
	        setResultCode(Activity.RESULT_OK);
	    }
    }

	/**
	 * The screen a push message's flag opens: the appointment flags open the appointment, the
	 * add-appointment flags the client inbox, the approvals today's appointments. An unlisted flag,
	 * including the -1 default, gives null.
	 */
	public static Intent notificationScreen(Context context, int flag, int appointmentId) {
		Intent in = null;
		if(flag==Appconstants.BEFORE_APPOINTMENT_REMINDER_FLAG||flag==Appconstants.CANCEL_APPOINTMENT_PUSH_FOR_STYLIST||flag==Appconstants.EDIT_APPOINTMENT_PUSH_FOR_STYLIST||flag==Appconstants.CANCEL_APPOINTMENT_FOR_STYLIST||flag==Appconstants.APPOINTMENT_CONFIRMATION_PUSH_FROM_MANAGER||flag==Appconstants.UPDATE_APPOINTMENT_FOR_STYLIST||flag==Appconstants.CASH_PAYMENT_CONFIRMATION_PUSH_FOR_STYLIST||flag==Appconstants.CARD_PAYMENT_CONFIRMATION_PUSH_FOR_STYLIST||flag==Appconstants.DECLINED_BY_MANAGER) {
			in = new Intent(context,AppointmentDetailsActivity.class);
			// Only this branch forwards appointmentId, which is -1 if the push had no
			// appointment_id.
			in.putExtra("appointment_id", appointmentId);
		}else if(flag==Appconstants.ADD_APPOINTMENT_FROM_MANAGER_FLAG||flag==Appconstants.ADD_APPOINTMENT_FROM_CUSTOMER){
			in = new Intent(context,ClientInboxActivity.class);
		} else if(flag==Appconstants.ACCOUNT_APPROVAL||flag==Appconstants.BUSINESS_APPROVAL){
			in = new Intent(context,TodayAppointmentActivity.class);
			// Only the approval screen gets these flags, so an existing instance is reused and any
			// activities above it are cleared.
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Each non-null screen carries Notification as a boolean true, whereas the service's
		// notification intent puts the message text under the same key.
		if (in != null)
			in.putExtra("Notification", true);
		return in;
	}
}
