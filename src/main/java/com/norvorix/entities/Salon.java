/*
 * Holds a salon's profile: id, name, profile image reference, a postal address split into country,
 * state, city and zip code, coordinates, type, description, and a phone number split into prefix
 * and number. One constructor fills the full profile except the image; the other fills only id,
 * name and image. Each object therefore has just one of those two shapes until setters fill in the
 * rest. Every field has a matching getter and setter that read or write it directly.
 */
package com.norvorix.entities;

import java.io.Serializable;

/**
 * Fields are package-private, so any class in com.norvorix.entities can read or change them without
 * the setters.
 */
public class Salon implements Serializable{

    int salonID;
    String salonName;
    String salonProfileImage;
    String salonAddress;
    String salonCountry;
    String salonState;
    String salonCity;
    /**
     * The zip code is a String, so leading zeros and letters are kept exactly as given.
     */
    String salonZipCode;
    /**
     * Latitude and longitude are boxed Doubles, so they can be null, and they are null after the
     * three-argument constructor. Unboxing either getter's result into a double then throws
     * NullPointerException.
     */
    Double salonLatitude;
    Double salonLongitude;
    String salonType;
    String salonDescription;
    /**
     * The phone number is kept as two separate strings, prefix and number, and this class never
     * joins them.
     */
    String salonPhonePrefix;
    String salonPhoneNumber;

    /**
     * Leaves salonProfileImage null; setSalonProfileImage can fill it in later.
     */
    public Salon(int salonID, String salonName, String salonAddress, String salonCountry, String salonState,
                 String salonCity, String salonZipCode, Double salonLatitude, Double salonLongitude, String salonType,
                 String salonDescription, String salonPhonePrefix, String salonPhoneNumber){
        this.salonID=salonID;
        this.salonName=salonName;
        this.salonAddress=salonAddress;
        this.salonCountry=salonCountry;
        this.salonState=salonState;
        this.salonCity=salonCity;
        this.salonZipCode=salonZipCode;
        this.salonLatitude=salonLatitude;
        this.salonLongitude=salonLongitude;
        this.salonType=salonType;
        this.salonDescription=salonDescription;
        this.salonPhonePrefix=salonPhonePrefix;
        this.salonPhoneNumber=salonPhoneNumber;

    }

    /**
     * Leaves the address, location, coordinate, type, description and phone fields null.
     */
    public Salon(int id, String name, String profileImage){
        this.salonID=id;
        this.salonName=name;
        this.salonProfileImage=profileImage;
    }

    public int getSalonID() {
        return salonID;
    }

    public void setSalonID(int salonID) {
        this.salonID = salonID;
    }

    public String getSalonName() {
        return salonName;
    }

    public void setSalonName(String salonName) {
        this.salonName = salonName;
    }

    public String getSalonAddress() {
        return salonAddress;
    }

    public void setSalonAddress(String salonAddress) {
        this.salonAddress = salonAddress;
    }

    public Double getSalonLatitude() {
        return salonLatitude;
    }

    public void setSalonLatitude(Double salonLatitude) {
        this.salonLatitude = salonLatitude;
    }

    public Double getSalonLongitude() {
        return salonLongitude;
    }

    public void setSalonLongitude(Double salonLongitude) {
        this.salonLongitude = salonLongitude;
    }

    public String getSalonType() {
        return salonType;
    }

    public void setSalonType(String salonType) {
        this.salonType = salonType;
    }

    public String getSalonDescription() {
        return salonDescription;
    }

    public void setSalonDescription(String salonDescription) {
        this.salonDescription = salonDescription;
    }

    public String getSalonPhonePrefix() {
        return salonPhonePrefix;
    }

    public void setSalonPhonePrefix(String salonPhonePrefix) {
        this.salonPhonePrefix = salonPhonePrefix;
    }

    public String getSalonPhoneNumber() {
        return salonPhoneNumber;
    }

    public void setSalonPhoneNumber(String salonPhoneNumber) {
        this.salonPhoneNumber = salonPhoneNumber;
    }

    public String getSalonProfileImage() {
        return salonProfileImage;
    }

    public void setSalonProfileImage(String salonProfileImage) {
        this.salonProfileImage = salonProfileImage;
    }

    public String getSalonCountry() {
        return salonCountry;
    }

    public void setSalonCountry(String salonCountry) {
        this.salonCountry = salonCountry;
    }

    public String getSalonState() {
        return salonState;
    }

    public void setSalonState(String salonState) {
        this.salonState = salonState;
    }

    public String getSalonCity() {
        return salonCity;
    }

    public void setSalonCity(String salonCity) {
        this.salonCity = salonCity;
    }

    public String getSalonZipCode() {
        return salonZipCode;
    }

    public void setSalonZipCode(String salonZipCode) {
        this.salonZipCode = salonZipCode;
    }
}
