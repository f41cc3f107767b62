/*
 * Holds one appointment's data: an id, a customer, start and end times as strings, a total cost, a
 * calendar date, and either the full list of services or only a count of them. Each of the three
 * constructors fills a different subset of fields, so which getters return useful values depends
 * on how the object was built. Fields a constructor skips keep Java defaults (null, 0 or 0.0).
 */
package com.norvorix.entities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AppointmentParent {
    /**
     * No constructor sets this, so it stays null until setDateStart is called.
     */
    private Date dateStart;
    /**
     * Starts as an empty list, but the first constructor replaces it with the caller's list.
     * getServicesList hands out that same list, so changes made through either reference are
     * shared.
     */
    private ArrayList<Service> servicesList = new ArrayList<>();
    private int appointmentID;
    private Customer customer;
    private String appointmentStartTime, appointmentEndTime;
    private double totalCost;
    private Calendar appointmentDate;
    /**
     * Only the second constructor sets this, and nothing keeps it in step with servicesList.
     * Objects built by the other constructors report 0.
     */
    private int servicesCount;

    public AppointmentParent(int appointmentID, Customer customer, String appointmentStartTime, String appointmentEndTime, double totalCost, Calendar appointmentDate, ArrayList<Service> servicesList){
        this.appointmentID=appointmentID;
        this.customer=customer;
        this.appointmentStartTime=appointmentStartTime;
        this.appointmentEndTime=appointmentEndTime;
        this.totalCost=totalCost;
        this.appointmentDate=appointmentDate;
        this.servicesList=servicesList;
    }
    public AppointmentParent(int appointmentID, String appointmentStartTime, String appointmentEndTime, double totalCost, Calendar appointmentDate, int servicesCount){

        this.appointmentID=appointmentID;
        this.appointmentStartTime=appointmentStartTime;
        this.appointmentEndTime=appointmentEndTime;
        this.totalCost=totalCost;
        this.appointmentDate=appointmentDate;
        this.servicesCount=servicesCount;
    }
    public AppointmentParent(int appointmentID, String appointmentStartTime, String appointmentEndTime, Calendar appointmentDate){
        this.appointmentID=appointmentID;
        this.appointmentStartTime=appointmentStartTime;
        this.appointmentEndTime=appointmentEndTime;
        this.appointmentDate=appointmentDate;
    }
    public int getAppointmentID() {
        return appointmentID;
    }

    public String getAppointmentStartTime() {
        return appointmentStartTime;
    }

    public String getAppointmentEndTime() {
        return appointmentEndTime;
    }

    public double getTotalCost() {
        return totalCost;
    }

    public Calendar getAppointmentDate() {
        return appointmentDate;
    }
    public Customer getCustomer(){
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public ArrayList<Service> getServicesList(){
        return servicesList;
    }

    public int getServicesCount() {
        return servicesCount;
    }

    public Date getDateStart() {
        return dateStart;
    }

    public void setDateStart(Date dateStart) {
        this.dateStart = dateStart;
    }
}
