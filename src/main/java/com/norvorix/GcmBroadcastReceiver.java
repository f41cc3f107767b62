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
	    // A non-null Data.context shows an in-app dialog instead of starting the service, so no
	    // notification is posted. A null or empty message then does nothing.
	    if(Data.context!=null){
	    	String msg=intent.getStringExtra("message");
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
    	        
    	        // Final copies so the anonymous callback can read them.
    	        final int finalAppointmentId = appointmentId;
				final int finalFlag = flag;
				// Only the neutral "OK" button has a label. Its click routes by flag and finishes
				// Data.context, which is cast to Activity.
				CommonUtils.alertDialogWithButtons(Data.context, "Notification",
    	            			message, "", "", "OK", new CommonUtils.AlertCallBackWithNeutralInterface() {
						
						@Override
						public void positiveClick() {
							
						}
						
						@Override
						public void neutralClick() {
							// The appointment flags open the appointment. An
							// unlisted flag, including the -1 default, starts nothing.
							if(finalFlag==Appconstants.BEFORE_APPOINTMENT_REMINDER_FLAG||finalFlag==Appconstants.CANCEL_APPOINTMENT_PUSH_FOR_STYLIST||finalFlag==Appconstants.EDIT_APPOINTMENT_PUSH_FOR_STYLIST||finalFlag==Appconstants.CANCEL_APPOINTMENT_FOR_STYLIST||finalFlag==Appconstants.APPOINTMENT_CONFIRMATION_PUSH_FROM_MANAGER||finalFlag==Appconstants.UPDATE_APPOINTMENT_FOR_STYLIST||finalFlag==Appconstants.CASH_PAYMENT_CONFIRMATION_PUSH_FOR_STYLIST||finalFlag==Appconstants.CARD_PAYMENT_CONFIRMATION_PUSH_FOR_STYLIST||finalFlag==Appconstants.DECLINED_BY_MANAGER) {
								Intent in1 = new Intent(Data.context,AppointmentDetailsActivity.class);
								in1.putExtra("appointment_id", finalAppointmentId);
								in1.putExtra("Notification", true);
								Data.context.startActivity(in1);
								((Activity)Data.context).finish();
							}else if(finalFlag==Appconstants.ADD_APPOINTMENT_FROM_MANAGER_FLAG||finalFlag==Appconstants.ADD_APPOINTMENT_FROM_CUSTOMER){
								Intent in1 = new Intent(Data.context,ClientInboxActivity.class);
								in1.putExtra("Notification", true);
								Data.context.startActivity(in1);
								((Activity)Data.context).finish();
							} else if(finalFlag==Appconstants.ACCOUNT_APPROVAL||finalFlag==Appconstants.BUSINESS_APPROVAL){
								Intent in = new Intent(Data.context,TodayAppointmentActivity.class);
								in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
								in.putExtra("Notification", true);
								Data.context.startActivity(in);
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
	        setResultCode(Activity.RESULT_OK);
	    }
    }
}
