/*
 * Lists every shop tied to the stored auth token together with its payment state. onCreate reads
 * "auth" from shared preferences through a BaseClass instance, logs an analytics event and calls
 * viewPaymentShops. That method shows a blocking dialog and enqueues getPayments. When the
 * response's "status" is "true", each element of "data" becomes a PaymentsModel appended to
 * shopList, and then a new PaymentAdapter over that list is attached to the RecyclerView. Any
 * other status shows the server's message. Tapping a row opens MyPaymentsActivity through the
 * adapter.
 */
package com.selladex.vendor.payment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selladex.R;
import com.selladex.utils.BaseClass;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewPaymentShops extends AppCompatActivity {

    RecyclerView rv_shops;
    /**
     * Each successful response appends to this list, and nothing in this class removes entries.
     */
    List<PaymentsModel> shopList = new ArrayList<>();
    /**
     * An instance is needed because getSharedPreferance is called on an object, while getApi is
     * called statically.
     */
    BaseClass baseClass = new BaseClass();
    String auth;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_shops);

        getSupportActionBar().hide();
        rv_shops = findViewById(R.id.rv_shops);
        // If no token is stored, this is the empty string, and it is passed to the request
        // unchanged.
        auth = baseClass.getSharedPreferance(this, "auth", "");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Payments");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        viewPaymentShops(auth);
    }

    public void viewPaymentShops(String auth)
    {
        final ProgressDialog progressDialog = new ProgressDialog(ViewPaymentShops.this, R.style.MyTheme);
        progressDialog.setCancelable(false);
        progressDialog.show();

        BaseClass.getApi().getPayments(auth).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog closes for every HTTP result, but a non-successful status code shows
                // nothing else.
                progressDialog.cancel();
                if(response.isSuccessful())
                {
                    String resp = null;
                    try {
                        resp = response.body().string();
                        System.out.println("Add Services..."+resp);

                        JSONObject jsonobj = new JSONObject(resp);

                        // Both keys must be present; a missing one throws JSONException, which
                        // skips both the list and the toast.
                        String status = jsonobj.getString("status");
                        String message = jsonobj.getString("message");

                        // Only the exact string "true" loads the list.
                        if(status.equals("true"))
                        {
                            JSONArray dataArray = jsonobj.getJSONArray("data");

                            // For an empty array the loop does nothing, and an adapter over an
                            // empty list is still attached.
                            for(int i=0; i<dataArray.length(); i++)
                            {
                                JSONObject dataObj = dataArray.getJSONObject(i);

                                String sp_id = dataObj.getString("sp_id");
                                String shop_id = dataObj.getString("shop_id");
                                String company_name = dataObj.getString("company_name");
                                String logo = dataObj.getString("logo");
                                String payment_status = dataObj.getString("payment_status");
                                String city = dataObj.getString("city");

                                // The constructor takes city before payment_status, unlike the
                                // order in which the fields are read above.
                                PaymentsModel shopModel = new PaymentsModel(
                                        sp_id,
                                        shop_id,
                                        company_name,
                                        logo,
                                        city,
                                        payment_status);
                                shopList.add(shopModel);
                            }

                            // The adapter is attached only after the whole array parses; an error
                            // on any element leaves earlier entries in shopList but attaches no
                            // adapter.
                            PaymentAdapter adapter = new PaymentAdapter(ViewPaymentShops.this, shopList);
                            // This tells the RecyclerView that adapter content changes will not
                            // alter its own size.
                            rv_shops.setHasFixedSize(true);
                            rv_shops.setLayoutManager(new LinearLayoutManager(ViewPaymentShops.this));
                            rv_shops.setAdapter(adapter);

                        }
                        else
                        {
                            // A status other than "true" shows the server's message as a short
                            // toast.
                            Toast.makeText(ViewPaymentShops.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        // Read and parse errors are only logged, so the list stays empty on
                        // screen.
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.cancel();
                // On a network failure, the throwable's message is shown as a short toast.
                Toast.makeText(ViewPaymentShops.this,t.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void backClick(View view)
    {
        finish();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
