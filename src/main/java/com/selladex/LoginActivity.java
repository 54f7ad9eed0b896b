/*
 * Signs a vendor in by mobile number. signinClick checks the typed number and signin posts it.
 * When the answer's status is "true", the returned profile fields are copied into shared
 * preferences, "loginstatus" is set to "true" and the shops screen takes over. onCreate reads that
 * flag first, so a later launch skips the form. Server refusals show the server's message, and
 * network failures show the exception's message.
 */
package com.selladex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selladex.utils.BaseClass;
import com.selladex.vendor.payment.ViewPaymentShops;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher: signs the vendor in with the mobile number and saves the session keys that
 * BaseClass.logout clears. A vendor already signed in goes straight to the shops.
 */
public class LoginActivity extends AppCompatActivity {
    BaseClass baseClass = new BaseClass();
    EditText txt_mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs before setContentView, so a signed-in vendor never inflates the form and
        // txt_mobile stays null; the return stops onCreate there.
        if (baseClass.getSharedPreferance(this, "loginstatus", "false").equals("true")) {
            openShops();
            return;
        }
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();
        txt_mobile = findViewById(R.id.txt_mobile);
    }

    public void signinClick(View view) {
        String mobile = txt_mobile.getText().toString();
        // Only the length is checked. "98765" (5 characters) gets the valid-number error, while
        // any 10 or more characters go to the server unchanged, digits or not.
        if (mobile.length() == 0) {
            txt_mobile.setError("Please enter mobile number");
            txt_mobile.requestFocus();
        } else if (mobile.length() < 10) {
            txt_mobile.setError("Please enter valid mobile number");
            txt_mobile.requestFocus();
        } else {
            signin(mobile);
        }
    }

    public void signin(String mobile) {
        // The dialog cannot be cancelled, so Sign in cannot be tapped again while the request is
        // pending; both onResponse and onFailure cancel it first.
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setCancelable(false);
        progressDialog.show();
        BaseClass.getApi().signin(mobile).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.cancel();
                if (response.isSuccessful()) {
                    try {
                        JSONObject jobj = new JSONObject(response.body().string());
                        if (jobj.getString("status").equals("true")) {
                            JSONObject data = jobj.getJSONObject("data");
                            // Each of these five keys must be in "data". A missing one throws
                            // JSONException, which is only logged, so the keys before it stay
                            // saved and loginstatus is not set.
                            for (String key : new String[]{"auth", "name", "mobile", "email", "image"}) {
                                baseClass.setSharedPreferance(LoginActivity.this, key, data.getString(key));
                            }
                            // The flag is written last, so it only turns true after every profile
                            // field is stored.
                            baseClass.setSharedPreferance(LoginActivity.this, "loginstatus", "true");
                            openShops();
                        } else {
                            Toast.makeText(LoginActivity.this, jobj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.cancel();
                Toast.makeText(LoginActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * finish removes the login screen, so Back from the shops does not return to the form.
     */
    void openShops() {
        startActivity(new Intent(this, ViewPaymentShops.class));
        finish();
    }
}
