/*
 * Holds a staff request record: a request id plus the staff member's name, phone and image
 * reference. The one constructor takes all four, and each has its own getter and setter. The phone
 * is a single String, unlike the prefix and number pair used for salons and customers.
 */
package com.norvorix.entities;

import java.io.Serializable;

public class StaffRequest implements Serializable {

    int requestID;
    String staffName;
    String staffPhone;
    String staffImage;

    public StaffRequest(int requestID, String staffName, String staffPhone, String staffImage){
        this.requestID=requestID;
        this.staffName=staffName;
        this.staffPhone=staffPhone;
        this.staffImage=staffImage;
    }

    public int getRequestID() {
        return requestID;
    }

    public void setRequestID(int requestID) {
        this.requestID = requestID;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getStaffPhone() {
        return staffPhone;
    }

    public void setStaffPhone(String staffPhone) {
        this.staffPhone = staffPhone;
    }

    public String getStaffImage() {
        return staffImage;
    }

    public void setStaffImage(String staffImage) {
        this.staffImage = staffImage;
    }
}
