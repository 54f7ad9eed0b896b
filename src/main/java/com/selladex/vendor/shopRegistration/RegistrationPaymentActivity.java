/*
 * Lists payment packages and pays for one. getPackages fills two parallel lists and the ListView
 * rows from the server. A tap records the package id and opens CheckoutActivity with its amount,
 * and onActivityResult posts the returned payment id with auth, shop_id and that package id.
 * pack_id is state shared between the tap and the result, so the result refers to the last package
 * tapped. Server and network errors are toasted, while parse errors are only logged.
 */
package com.selladex.vendor.shopRegistration;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selladex.R;
import com.selladex.utils.BaseClass;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import billing.CheckoutActivity;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pays for a package for the shop in the "shop_id" extra. The chosen package goes to the payment
 * service; only a completed payment is posted to the server with the payment's id.
 */
public class RegistrationPaymentActivity extends AppCompatActivity {
    /**
     * This request code ties the checkout result back to this screen; onActivityResult ignores any
     * other code.
     */
    static final int PAYMENT_REQUEST = 300;

    BaseClass baseClass = new BaseClass();
    ListView lv_packages;
    String shop_id, auth, pack_id;
    /**
     * packIds, packAmounts and the adapter's rows are filled in the same loop, so position n in
     * the ListView is index n in both lists.
     */
    List<String> packIds = new ArrayList<>();
    List<String> packAmounts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_payment);
        getSupportActionBar().hide();

        lv_packages = findViewById(R.id.lv_packages);
        shop_id = getIntent().getStringExtra("shop_id");
        // auth is read once in onCreate, so a key saved later is not seen by this screen.
        auth = baseClass.getSharedPreferance(this, "auth", "");

        lv_packages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is kept in a field for onActivityResult, which reads only payment_id from
                // the returned intent.
                pack_id = packIds.get(position);
                Intent intent = new Intent(RegistrationPaymentActivity.this, CheckoutActivity.class);
                // The amount is passed as the server's string, for example "499", without
                // conversion.
                intent.putExtra("amount", packAmounts.get(position));
                startActivityForResult(intent, PAYMENT_REQUEST);
            }
        });
        getPackages();
    }

    public void getPackages() {
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setCancelable(false);
        progressDialog.show();
        BaseClass.getApi().getPaymentPackages().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.cancel();
                if (response.isSuccessful()) {
                    try {
                        JSONObject jobj = new JSONObject(response.body().string());
                        if (jobj.getString("status").equals("true")) {
                            JSONArray packages = jobj.getJSONArray("packages");
                            List<String> rows = new ArrayList<>();
                            // Each package needs pack_id, pack_name, amount and duration. A
                            // missing one throws JSONException after earlier ids and amounts were
                            // already added, and then no adapter is set.
                            for (int i = 0; i < packages.length(); i++) {
                                JSONObject pack = packages.getJSONObject(i);
                                packIds.add(pack.getString("pack_id"));
                                packAmounts.add(pack.getString("amount"));
                                // A row reads like "Gold - Rs. 499 / 30 days"; only its position
                                // links it back to the two lists.
                                rows.add(pack.getString("pack_name") + " - Rs. " + pack.getString("amount")
                                        + " / " + pack.getString("duration") + " days");
                            }
                            lv_packages.setAdapter(new ArrayAdapter<>(RegistrationPaymentActivity.this,
                                    android.R.layout.simple_list_item_1, rows));
                        } else {
                            Toast.makeText(RegistrationPaymentActivity.this, jobj.getString("message"), Toast.LENGTH_SHORT).show();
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
                Toast.makeText(RegistrationPaymentActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PAYMENT_REQUEST) {
            return;
        }
        // Anything but RESULT_OK with a non-null payment_id, such as leaving the checkout with
        // Back, counts as unpaid and posts nothing.
        if (resultCode == RESULT_OK && data != null && data.getStringExtra("payment_id") != null) {
            addPayment(data.getStringExtra("payment_id"));
        } else {
            Toast.makeText(this, "Payment was not completed", Toast.LENGTH_SHORT).show();
        }
    }

    public void addPayment(String payment_id) {
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Sends the package from the last tap together with the checkout's payment id.
        BaseClass.getApi().addPaymentPackage(auth, shop_id, pack_id, payment_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.cancel();
                if (response.isSuccessful()) {
                    try {
                        JSONObject jobj = new JSONObject(response.body().string());
                        // The message is shown whatever the status; the screen stays open and the
                        // list is not reloaded.
                        Toast.makeText(RegistrationPaymentActivity.this, jobj.getString("message"), Toast.LENGTH_SHORT).show();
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
                Toast.makeText(RegistrationPaymentActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void backClick(View view) {
        finish();
    }
}
