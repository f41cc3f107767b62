/*
 * Groups services under a category id and name in an ordered list; setService appends to it and
 * getService reads from it by position. Two categories are equal when their ids match, whatever
 * their names or services.
 */
package com.norvorix.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {
    int id;
    String name;
    ArrayList<Service> serviceChild = new ArrayList<>();

    public Category(int ID, String name){
        this.id=ID;
        this.name=name;

    }
    public Category(int ID, String name, ArrayList<Service> serviceChild){
        this.id=ID;
        this.name=name;
        this.serviceChild=serviceChild;
    }

    public void setService(Service object) {
        // Appends without checking for duplicates, so the same service can appear more than once.
        serviceChild.add(object);
    }

    public Service getService(int position) {
        // Throws IndexOutOfBoundsException when position is negative or not below the list size.
        return serviceChild.get(position);
    }
    public ArrayList<Service> getServiceList(){
        return this.serviceChild;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof Category){
            return this.getId()==((Category) obj).getId();
        }
        return super.equals(obj);
    }

    /**
     * The id, as equals compares.
     */
    @Override
    public int hashCode() {
        return id;
    }


}
