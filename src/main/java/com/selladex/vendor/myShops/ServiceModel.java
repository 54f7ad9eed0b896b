/*
 * Holds a service as four strings. Only status can change after construction, through setStatus;
 * service_status keeps the constructor's value and has no getter.
 */
package com.selladex.vendor.myShops;

public class ServiceModel {
    String service_id, service_name, service_status, status;

    public ServiceModel(String service_id, String service_name, String service_status, String status) {
        this.service_id = service_id;
        this.service_name = service_name;
        this.service_status = service_status;
        this.status = status;
    }

    public String getService_id() {
        return service_id;
    }

    public String getService_name() {
        return service_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
