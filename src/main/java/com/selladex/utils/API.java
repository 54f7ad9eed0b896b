/*
 * Declares the backend's HTTP endpoints as a Retrofit service interface, which BaseClass.getApi
 * turns into a live client. Every method returns an unexecuted Call<ResponseBody>, so callers
 * choose enqueue or execute and must read the body as a string and parse the JSON themselves, as
 * ClosedFragment does. Paths are relative and resolve against BaseClass.baseUrl. Most calls
 * identify the user with an auth token, sent as a form field on POSTs and as a query parameter on
 * the lead GETs; several send only an id or nothing at all.
 */
package com.selladex.utils;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface API {


    @FormUrlEncoded
    @POST("shops/getServices")
    Call<ResponseBody> getCategoryServices(@Field("auth") String auth);

    /**
     * Both the mobile number and the OTP value come from the caller and are appended to the URL as
     * query parameters.
     */
    @GET("login/sendOtp")
    Call<ResponseBody> sendOTP(@Query("mobile") String mobile, @Query("otp") String otp);

    @GET("login")
    Call<ResponseBody> signin(@Query("mobile") String mobile);

    @FormUrlEncoded
    @POST("sliders/getSliders")
    Call<ResponseBody> getSliders(@Field("auth") String auth);

    /**
     * Posts the same token as getCategoryServices plus the search text under the name key.
     */
    @FormUrlEncoded
    @POST("shops/serviceSearch")
    Call<ResponseBody> searchCategoryServices(@Field("auth") String auth, @Field("key") String key);



    /**
     * Shop creation sends 23 string fields, so coordinates and founding year must already be
     * formatted as text; unlike editShopDetails it carries referer_id and has no street2 or
     * services.
     */
    @FormUrlEncoded
    @POST("shops/create")
    Call<ResponseBody> createShop(@Field("auth") String auth, @Field("logo") String logo,
                                  @Field("company_name") String company_name, @Field("founding_year") String founding_year,
                                  @Field("company_description") String company_description, @Field("working_hour") String working_hour,
                                  @Field("street1") String street1, @Field("city") String city, @Field("state") String state,
                                  @Field("country") String country, @Field("zipcode") String zipcode, @Field("latitude") String latitude,
                                  @Field("longitude") String longitude, @Field("website") String website, @Field("email") String email,
                                  @Field("mobile") String mobile, @Field("facebook") String facebook, @Field("instagram") String instagram,
                                  @Field("youtube") String youtube, @Field("pinterest") String pinterest,
                                  @Field("whatsapp_number") String whatsapp_number, @Field("referer_id") String referer_id, @Field("delivery") String delivery);

    /**
     * Needs the shop_id of an existing shop and, unlike createShop, adds street2 and a services
     * array but no referer_id; a non-String field value such as the JSONArray is sent as its
     * toString() text, which is the array's JSON.
     */
    @FormUrlEncoded
    @POST("shops/edit")
    Call<ResponseBody> editShopDetails(@Field("auth") String auth, @Field("shop_id") String shop_id, @Field("logo") String logo,
                                       @Field("company_name") String company_name, @Field("founding_year") String founding_year,
                                       @Field("company_description") String company_description, @Field("working_hour") String working_hour,
                                       @Field("street1") String street1, @Field("street2") String street2, @Field("city") String city,
                                       @Field("state") String state, @Field("country") String country, @Field("zipcode") String zipcode,
                                       @Field("latitude") String latitude, @Field("longitude") String longitude,
                                       @Field("website") String website, @Field("email") String email, @Field("mobile") String mobile,
                                       @Field("facebook") String facebook, @Field("instagram") String instagram, @Field("youtube") String youtube,
                                       @Field("pinterest") String pinterest, @Field("whatsapp_number") String whatsapp_number,
                                       @Field("services") JSONArray services, @Field("delivery") String delivery);

    /**
     * Every parameter is a string, so the caller formats radius and limit; how they are
     * interpreted is left to the server.
     */
    @FormUrlEncoded
    @POST("shops/getShops")
    Call<ResponseBody> getShops(@Field("auth") String auth, @Field("service_id") String service_id,
                                @Field("latitude") String latitude, @Field("longitude") String longitude,
                                @Field("radius") String radius, @Field("limit") String limit);

    @GET("shops/search")
    Call<ResponseBody> getSearch(@Query("keyword") String keyword);

    /**
     * Details are fetched by shop_id alone, without the auth token.
     */
    @FormUrlEncoded
    @POST("shops/getShopDetails")
    Call<ResponseBody> getShopDetails(@Field("shop_id") String shop_id);

    @FormUrlEncoded
    @POST("shops/getUserShops")
    Call<ResponseBody> getMyShops(@Field("auth") String auth);

    @FormUrlEncoded
    @POST("shops/getFavourites")
    Call<ResponseBody> getFavourites(@Field("auth") String auth, @Field("latitude") String latitude,
                                     @Field("longitude") String longitude);

    @FormUrlEncoded
    @POST("shops/addFavourite")
    Call<ResponseBody> addFavourites(@Field("auth") String auth, @Field("shop_id") String shop_id);

    @FormUrlEncoded
    @POST("shops/deleteFavourite")
    Call<ResponseBody> removeFavourites(@Field("auth") String auth, @Field("shop_id") String shop_id);

    /**
     * Image removal is keyed only by image_id; no token or shop_id is sent.
     */
    @FormUrlEncoded
    @POST("shops/deleteShopImage")
    Call<ResponseBody> deleteShopImage(@Field("image_id") String image_id);

    /**
     * The three lead lists are GETs that put the token in the URL query rather than a form body;
     * ClosedFragment uses getCompletedLeads.
     */
    @GET("leads/getPendingLeads")
    Call<ResponseBody> getPendingLeads(@Query("auth") String auth);

    @GET("leads/getStartedLeads")
    Call<ResponseBody> getStartedLeads(@Query("auth") String auth);

    @GET("leads/getCompletedLeads")
    Call<ResponseBody> getCompletedLeads(@Query("auth") String auth);

    /**
     * Despite its get prefix this is a POST to leads/makeStarted carrying a lead id and a comment,
     * not a read.
     */
    @FormUrlEncoded
    @POST("leads/makeStarted")
    Call<ResponseBody> getStarted(@Field("auth") String auth, @Field("lead_id") String lead_id, @Field("comment") String comment);

    /**
     * Also a POST despite its name, to leads/makeComplete, adding a caller-chosen status string to
     * the lead id and comment.
     */
    @FormUrlEncoded
    @POST("leads/makeComplete")
    Call<ResponseBody> getComplete(@Field("auth") String auth, @Field("lead_id") String lead_id,
                                   @Field("status") String status, @Field("comment") String comment);


    /**
     * Takes no parameters; getServices below narrows the request to one event through event_id.
     */
    @GET("events/getEvents")
    Call<ResponseBody> getEvents();

    @GET("events/getServices")
    Call<ResponseBody> getServices(@Query("event_id") String event_id);

    /**
     * Posts the token plus shop, service and event ids, all as strings.
     */
    @FormUrlEncoded
    @POST("leads/addLead")
    Call<ResponseBody> addLeads(@Field("auth") String auth, @Field("shop_id") String shop_id,
                                @Field("service_id") String service_id, @Field("event_id") String event_id);

    /**
     * The image travels as a single form string field, not a multipart upload, so the caller
     * supplies it already as text.
     */
    @FormUrlEncoded
    @POST("shops/addShopImages")
    Call<ResponseBody> addShopImages(@Field("auth") String auth, @Field("shop_id") String shop_id,
                                     @Field("image") String image);

    /**
     * A different endpoint from getSliders: a GET to shops/getSliders with no token.
     */
    @GET("shops/getSliders")
    Call<ResponseBody> getVendorSlider();

    @GET("shops/getPackages")
    Call<ResponseBody> getPaymentPackages();

    /**
     * Posts token, shop_id, pack_id and payment_id together; the payment id comes from the caller.
     */
    @FormUrlEncoded
    @POST("shops/payment")
    Call<ResponseBody> addPaymentPackage(@Field("auth") String auth, @Field("shop_id") String shop_id,
                                         @Field("pack_id") String pack_id, @Field("payment_id") String payment_id);


    @FormUrlEncoded
    @POST("payments")
    Call<ResponseBody> getPayments(@Field("auth") String auth);

    /**
     * Each profile change posts the token plus exactly one new value.
     */
    @FormUrlEncoded
    @POST("profile/changeProfileImage")
    Call<ResponseBody> changeProfileImage(@Field("auth") String auth, @Field("image") String image);

    @FormUrlEncoded
    @POST("profile/changeEmail")
    Call<ResponseBody> changeEmail(@Field("auth") String auth, @Field("email") String email);

    @FormUrlEncoded
    @POST("profile/changeMobile")
    Call<ResponseBody> changeMobile(@Field("auth") String auth, @Field("mobile") String mobile);

    @FormUrlEncoded
    @POST("profile/changeName")
    Call<ResponseBody> changeName(@Field("auth") String auth, @Field("name") String name);


    /**
     * Status change is a GET keyed by shop_id and status; no token is sent.
     */
    @GET("shops/changeStatus")
    Call<ResponseBody> shopStatus(@Query("shop_id") String shop_id, @Query("status") String status);

    @GET("shops/getRefererDetails")
    Call<ResponseBody> getRefererDetails(@Query("mobile") String mobile);

    /**
     * Deletion is likewise a GET carrying only shop_id.
     */
    @GET("shops/deleteShop")
    Call<ResponseBody> deleteShop(@Query("shop_id") String shop_id);

    @FormUrlEncoded
    @POST("shops/getShopStatus")
    Call<ResponseBody> getShopRegistrationStatus(@Field("shop_id") String shop_id);

    @FormUrlEncoded
    @POST("payments/getLastPayment")
    Call<ResponseBody> getPaymentDetails(@Field("shop_id") String shop_id);

    /**
     * Uses the field names lat and lon, not latitude and longitude as the shop calls do.
     */
    @FormUrlEncoded
    @POST("profile/addLocation")
    Call<ResponseBody> addLocation(@Field("auth") String auth, @Field("lat") String lat,
                                   @Field("lon") String lon, @Field("address") String address);

    /**
     * services is sent as the JSONArray's JSON text via toString(), between the token and shop_id.
     */
    @FormUrlEncoded
    @POST("shops/addShopServices")
    Call<ResponseBody> addServices(@Field("auth") String auth, @Field("services") JSONArray services
            , @Field("shop_id") String shop_id);

}
