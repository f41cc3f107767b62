/*
 * Describes a customer by id, name, contact details, a logo reference, and optional gender,
 * birth-date and customerAniDate strings. The six constructors each fill a different subset of
 * fields and leave the rest null. Gender and the two date strings have no setters, so only the
 * largest constructor can set them. Customers sort by name, because compareTo goes through
 * toString.
 */
package com.norvorix.entities;

import java.io.Serializable;

public class Customer implements Serializable, Comparable<Customer>{
    private int id;
    private String customerName;
    private String customerLogo;
    private String customerPhonePrefix;
    private String customerPhone;
    private String customerEmail;
    private String gender;
    private String customerBirthDate;
    private String customerAniDate;

    public Customer(int id, String customerName) {
        this.id=id;
        this.customerName = customerName;
    }

    /**
     * Note the parameter order: this constructor takes logo before phone prefix and phone, while
     * the six-string constructor below takes email, prefix, phone and then logo. Mixing them up
     * still compiles, because all of them are Strings.
     */
    public Customer(int id, String customerName, String customerLogo, String customerPhonePrefix, String customerPhone) {
        this.id=id;
        this.customerName = customerName;
        this.customerLogo=customerLogo;
        this.customerPhonePrefix=customerPhonePrefix;
        this.customerPhone=customerPhone;
    }

    public Customer(int id, String customerName, String customerEmail, String customerPhonePrefix, String customerPhone, String customerLogo) {
        this.id=id;
        this.customerName = customerName;
        this.customerEmail=customerEmail;
        this.customerPhone=customerPhone;
        this.customerLogo=customerLogo;
        this.customerPhonePrefix=customerPhonePrefix;
    }
    public Customer(int id, String customerName, String customerLogo) {
        this.id=id;
        this.customerName = customerName;
        this.customerLogo=customerLogo;
    }
    public Customer(int id, String customerName, String customerEmail, String customerPhonePrefix, String customerPhone,
                    String customerLogo, String gender, String customerBirth, String customerAni) {
        this.id=id;
        this.customerName = customerName;
        this.customerEmail=customerEmail;
        this.customerPhone=customerPhone;
        this.customerLogo=customerLogo;
        this.customerPhonePrefix=customerPhonePrefix;
        this.gender =gender;
        this.customerBirthDate=customerBirth;
        this.customerAniDate=customerAni;
    }
    /**
     * Fills only the name and phone fields; email, logo, gender and the date strings stay null.
     */
    public Customer(int id, String customerName, String customerPhonePrefix, String customerPhone) {
        this.id=id;
        this.customerName = customerName;
        this.customerPhonePrefix=customerPhonePrefix;
        this.customerPhone=customerPhone;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getCustomerLogo() {
        return customerLogo;
    }

    public void setCustomerLogo(String customerLogo) {
        this.customerLogo = customerLogo;
    }

    public String getCustomerPhonePrefix() {
        return customerPhonePrefix;
    }

    public void setCustomerPhonePrefix(String customerPhonePrefix) {
        this.customerPhonePrefix = customerPhonePrefix;
    }

    public String getGender() {
        return gender;
    }

    public String getCustomerBirthDate() {
        return customerBirthDate;
    }

    public String getCustomerAniDate() {
        return customerAniDate;
    }

    @Override
    public String toString(){
        return customerName;
    }

    @Override
    public int compareTo(Customer c){
        return toString().compareTo(c.toString());
    }

}
