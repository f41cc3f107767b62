/*
 * Keeps the signed-in session in static fields that any screen reads and writes directly; the text
 * fields start empty rather than null.
 */
package com.norvorix.utils;

import android.content.Context;

/**
 * The signed-in user's session, filled at login.
 */
public class Data {

    public static Context context;
    public static long userID;
    public static int userType, userDefaultType, businessID, isStylistAlso, userCompletionStatus, businessCompletionStatus;
    public static String currency = "", userName = "", userFullName = "", businessName = "", userImage = "", defaultStylistID = "";
}
