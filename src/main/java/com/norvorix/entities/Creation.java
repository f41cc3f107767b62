package com.norvorix.entities;

import java.io.Serializable;

/**
 * A stylist's work, shown with the stylist and the business where it was made.
 */
public class Creation implements Serializable {

    String stylistName, businessName, businessAddress;

    public Creation(String stylistName, String businessName, String businessAddress) {
        this.stylistName = stylistName;
        this.businessName = businessName;
        this.businessAddress = businessAddress;
    }

    public String getStylistName() {
        return stylistName;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getBusinessAddress() {
        return businessAddress;
    }
}
