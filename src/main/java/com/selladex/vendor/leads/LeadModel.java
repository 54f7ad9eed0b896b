/*
 * Holds one lead as the strings it arrives with; nothing is parsed or checked.
 */
package com.selladex.vendor.leads;

public class LeadModel {
    /**
     * lead_id and shop_id are stored but have no getter here. service is not set by the
     * constructor and stays null until setService is called.
     */
    String lead_id, name, mobile, location, event, date, time, shop_id, lead_description, lead_status, service;

    /**
     * Arguments follow the field order above, and all ten are strings, so swapping two of them
     * still compiles.
     */
    public LeadModel(String lead_id, String name, String mobile, String location, String event, String date,
                     String time, String shop_id, String lead_description, String lead_status) {
        this.lead_id = lead_id;
        this.name = name;
        this.mobile = mobile;
        this.location = location;
        this.event = event;
        this.date = date;
        this.time = time;
        this.shop_id = shop_id;
        this.lead_description = lead_description;
        this.lead_status = lead_status;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getLocation() {
        return location;
    }

    public String getEvent() {
        return event;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getLead_description() {
        return lead_description;
    }

    public String getLead_status() {
        return lead_status;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }
}
