package com.norvorix.entities;

import java.io.Serializable;

/**
 * A stylist's work, shown with the stylist and the business where it was made.
 */
public class Creation implements Serializable {

    String stylistName, businessName, businessAddress;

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
