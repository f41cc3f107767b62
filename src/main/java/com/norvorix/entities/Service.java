/*
 * Describes a bookable service: id, name, a duration as an int, price, product cost, a discount
 * value, a description and a discounted price. The four constructors fill different subsets of
 * these, leaving unset numbers at 0 or 0.0 and the description null. Nothing in the class derives
 * one price from another; each value is stored and returned as given.
 */
package com.norvorix.entities;

import java.io.Serializable;

public class Service implements Serializable {
        /**
         * No constructor sets this, so it reads 0.0 until setDiscountedPrice is called. It does
         * not change when servicePrice or discount change.
         */
        double discountedPrice;
        int serviceID;
        String serviceName;
        int serviceTime;
        /**
         * servicePrice and serviceProductCost are separate values. discount is a plain double with
         * no range check, and nothing in this class says whether it is an amount or a fraction.
         */
        double servicePrice, serviceProductCost, discount;
        String description;

    /**
     * Sets only id and name; time, prices, discount and description keep their defaults.
     */
    public Service(int serviceID, String name){
        this.serviceID=serviceID;
        this.serviceName=name;
    }

    public Service(int serviceID, String name, int serviceTime, double servicePrice, double serviceProductCost){
        this.serviceID=serviceID;
        this.serviceName=name;
        this.serviceTime=serviceTime;
        this.servicePrice=servicePrice;
        this.serviceProductCost=serviceProductCost;
    }

    public Service(int serviceID, String name, int serviceTime, double servicePrice, double serviceProductCost,
                   double discount, String description){
        this.serviceID=serviceID;
        this.serviceName=name;
        this.servicePrice=servicePrice;
        this.serviceProductCost=serviceProductCost;
        this.serviceTime=serviceTime;
        this.discount=discount;
        this.description=description;
    }

    public Service(int serviceID, String name, int serviceTime, double servicePrice){
        this.serviceID=serviceID;
        this.serviceName=name;
        this.serviceTime=serviceTime;
        this.servicePrice=servicePrice;
    }

    public int getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(int serviceTime) {
        this.serviceTime = serviceTime;
    }

    public double getServicePrice() {
        return servicePrice;
    }

    public void setServicePrice(double servicePrice) {
        this.servicePrice = servicePrice;
    }

    public double getServiceProductCost() {
        return serviceProductCost;
    }

    public void setServiceProductCost(double serviceProductCost) {
        this.serviceProductCost = serviceProductCost;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public int getServiceID() {
        return serviceID;
    }

    public void setServiceID(int serviceID) {
        this.serviceID = serviceID;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public double getDiscountedPrice() {
        return discountedPrice;
    }

    public void setDiscountedPrice(double discountedPrice) {
        this.discountedPrice = discountedPrice;
    }
}
