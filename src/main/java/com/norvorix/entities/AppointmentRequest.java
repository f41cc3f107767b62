/*
 * Carries a request tied to an appointment: request and appointment ids, the customer, start and
 * end time strings, a stylist name, free-text notes, and the appointment date as a Calendar. The
 * single constructor sets every field at once, and setters can change them afterwards. The date is
 * available both as formatted text and as the raw Calendar.
 */
package com.norvorix.entities;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AppointmentRequest implements Serializable {
    private int requestID, appointmentID;
    private Customer customer;
    private String startTime, endTime, stylistName, notes;
    private Calendar appointmentDate;

    /**
     * Stores the given references directly; the Calendar is not copied, so later changes the
     * caller makes to it show up in this request.
     */
    public AppointmentRequest(int requestID, int appointmentID, Customer customer, String startTime, String endTime, String stylistName, String notes, Calendar appointmentDate){
        this.requestID=requestID;
        this.appointmentID=appointmentID;
        this.customer=customer;
        this.startTime=startTime;
        this.endTime=endTime;
        this.stylistName=stylistName;
        this.notes=notes;
        this.appointmentDate=appointmentDate;

    }

    public void setRequestID(int requestID){
        this.requestID=requestID;
    }

    public void setAppointmentID(int appointmentID){
        this.appointmentID=appointmentID;
    }

    public void setAppointmentDate(Calendar appointmentDate){
        this.appointmentDate=appointmentDate;
    }

    public int getRequestID() {
        return requestID;
    }

    public Customer getCustomer(){
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public String getStartTime(){
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getAppointmentID() {
        return appointmentID;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStylistName() {
        return stylistName;
    }

    public void setStylistName(String stylistName) {
        this.stylistName = stylistName;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Formats the stored calendar with the default locale as a month abbreviation, the day without
     * a leading zero and a four-digit year. A null appointmentDate makes getTime throw
     * NullPointerException.
     */
    public String getAppointmentDate(){
        return new SimpleDateFormat("MMM d, yyyy").format(appointmentDate.getTime());
    }
    // Returns the raw calendar; the flag only selects this overload
    public Calendar getAppointmentDate(boolean flag){
        return appointmentDate;
    }
}
