/*
 * Holds one shop's payment listing as plain strings set once in the constructor. sp_id is kept but
 * has no getter, and payment_status is returned exactly as given, so any check on it is a string
 * comparison.
 */
package com.selladex.vendor.payment;

public class PaymentsModel {
    String sp_id, shop_id, company_name, logo, city, payment_status;

    public PaymentsModel(String sp_id, String shop_id, String company_name, String logo, String city,
                         String payment_status) {
        this.sp_id = sp_id;
        this.shop_id = shop_id;
        this.company_name = company_name;
        this.logo = logo;
        this.city = city;
        this.payment_status = payment_status;
    }

    public String getShop_id() {
        return shop_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getLogo() {
        return logo;
    }

    public String getCity() {
        return city;
    }

    public String getPayment_status() {
        return payment_status;
    }
}
