/*
 * Holds the server addresses, one shared OkHttp client and the Retrofit factory that builds API
 * clients, plus string access to the default SharedPreferences and a logout that wipes the stored
 * session and returns to LoginActivity. Network setup is static; the preference and logout methods
 * need an instance and a Context.
 */
package com.selladex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selladex.LoginActivity;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BaseClass {

    /**
     * Retrofit requires this base to end in a slash; the relative paths in API resolve against it.
     */
    static public final String baseUrl = "https://api.example/active/API/";
    static public final String imageUrl = "https://api.example/active/";
    public final static double versioNumber = 1.3;

    /**
     * Shared by every Retrofit instance so connections are pooled; connect may take up to a
     * minute, reads 30 seconds, writes 15.
     */
    static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * Builds a fresh Retrofit on each call; only the client is reused.
     */
    public static Retrofit getRetrofitInstance() {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
    }

    public static API getApi() {
        return getRetrofitInstance().create(API.class);
    }


    public void setSharedPreferance(Context context, String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        // commit() writes synchronously, so a read right after sees the value; its boolean result
        // is ignored.
        editor.commit();
    }

    public String getSharedPreferance(Context context, String key, String txt) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns txt when the key is absent.
        return sharedPreferences.getString(key, txt);
    }

    /**
     * Keys are overwritten with empty strings or "false" rather than removed, each with its own
     * commit, before the login screen starts. The context must be an Activity or the final cast
     * throws ClassCastException; finishAffinity then closes this activity and those below it in
     * the task.
     */
    public void logout(Context context) {
        Intent in = new Intent(context, LoginActivity.class);
        setSharedPreferance(context, "auth", "");
        setSharedPreferance(context, "name", "");
        setSharedPreferance(context, "mobile", "");
        setSharedPreferance(context, "email", "");
        setSharedPreferance(context, "image", "");
        setSharedPreferance(context, "loginstatus", "false");
        setSharedPreferance(context, "shop_status", "false");
        setSharedPreferance(context, "latitude", "");
        setSharedPreferance(context, "longitude", "");
        setSharedPreferance(context, "place", "");
        setSharedPreferance(context, "shopLatitude", "");
        setSharedPreferance(context, "shopLongitude", "");
        setSharedPreferance(context, "place", "");
        setSharedPreferance(context, "address", "");
        setSharedPreferance(context, "refferal_id", "");
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(in);
        ((Activity) context).finishAffinity();
    }


}
