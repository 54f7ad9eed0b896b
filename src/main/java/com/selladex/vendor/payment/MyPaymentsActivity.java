/*
 * Shows the subscription and payment state of one shop. The shop id arrives in the launching
 * intent. onCreate binds the views, logs an analytics event and calls getPaymentDetail, which
 * starts an asynchronous API request behind a blocking progress dialog. The callback parses the
 * response's "data" object, reformats the two dates, fills the text views and decides whether the
 * pay-now button or the package block is shown. The pay-now button opens the registration payment
 * screen for the same shop id. The dateExpiry and payemntDate fields are written only by that
 * callback.
 */
package com.selladex.vendor.payment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selladex.R;
import com.selladex.utils.BaseClass;
import com.selladex.vendor.shopRegistration.RegistrationPaymentActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyPaymentsActivity extends AppCompatActivity {

    /**
     * These are filled only when the response arrives; until then they show whatever the layout
     * defines.
     */
    TextView tv_paymentDate,tv_package,tv_valid,tv_status,tv_duration,tv_amount;
    LinearLayout lin_package_details;
    Button btn_pay_now;
    /**
     * These hold the dates reformatted to day-month-year; if parsing throws, they keep their
     * earlier value, which is null on the first load.
     */
    String dateExpiry,payemntDate;

    String shop_id;
    Intent intent;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_payments);

        getSupportActionBar().hide();

        tv_paymentDate = findViewById(R.id.tv_paymentDate);
        tv_package = findViewById(R.id.tv_package);
        tv_valid = findViewById(R.id.tv_valid);
        tv_status = findViewById(R.id.tv_status);
        tv_duration = findViewById(R.id.tv_duration);
        tv_amount = findViewById(R.id.tv_amount);

        btn_pay_now = findViewById(R.id.btn_pay_now);

        lin_package_details = findViewById(R.id.lin_package_details);

        intent = getIntent();
        // The id may be null if the caller set no extra; it is passed unchanged to the request and
        // to the pay-now intent.
        shop_id = intent.getStringExtra("shop_id");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Payments");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        // This logs the same "Payments" select-content event that ViewPaymentShops logs.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // The request is asynchronous, so the views it updates must already be bound above.
        getPaymentDetail(shop_id);

        btn_pay_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyPaymentsActivity.this, RegistrationPaymentActivity.class);
                // The same shop id is forwarded so the payment screen acts on this shop.
                intent.putExtra("shop_id",shop_id);
                startActivity(intent);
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


    public void getPaymentDetail(String shopId)
    {
        // The dialog cannot be cancelled by the user; only the two callbacks below close it.
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setCancelable(false);
        progressDialog.show();
        BaseClass.getApi().getPaymentDetails(shopId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is closed for every HTTP result, but a non-successful status code
                // updates nothing and shows no message.
                progressDialog.cancel();
                if(response.isSuccessful())
                {
                    try {
                        // The body is read once as a string; getString throws JSONException on any
                        // missing key, which skips every view update after that point.
                        String resp = response.body().string();
                        JSONObject jsonObject = new JSONObject(resp);
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");

                        String status = jsonObject1.getString("subscription_status");
                        String pack_name = jsonObject1.getString("pack_name");
                        String duration = jsonObject1.getString("duration");
                        String amount = jsonObject1.getString("amount");
                        String last_payment = jsonObject1.getString("last_payment");
                        String time = jsonObject1.getString("time");
                        String expiry_date = jsonObject1.getString("expiry_date");

                        // The pattern yyyy-MM-dd is read and rewritten as dd-MM-yyyy: the same
                        // three fields and dashes, with day and year swapped.
                        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");


                        Date ex_date = null;
                        Date lst_date = null;
                        try {
                            ex_date = inputFormat.parse(expiry_date);
                            // If the expiry date parses but the payment date fails, dateExpiry is
                            // updated while payemntDate keeps its old value.
                            lst_date = inputFormat.parse(last_payment);

                            dateExpiry = outputFormat.format(ex_date);
                            payemntDate = outputFormat.format(lst_date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Only the exact string "true" counts as active; any other value, such as
                        // "1" or "TRUE", takes the expired branch.
                        if(status.equals("true"))
                        {
                            tv_status.setText("Active");

                            btn_pay_now.setVisibility(View.GONE);
                        }
                        else
                        {
                            tv_status.setText("Expired");

                            // The package block is only ever hidden here; the active branch does
                            // not make it visible again.
                            lin_package_details.setVisibility(View.GONE);
                            btn_pay_now.setVisibility(View.VISIBLE);
                        }

                        // These are set in both branches, so the amount and dates are filled even
                        // when the subscription has expired.
                        tv_amount.setText("Rs. "+amount);
                        tv_package.setText(pack_name);
                        tv_duration.setText(duration+" days");
                        tv_valid.setText(dateExpiry);
                        // This joins the reformatted date with the raw time string, separated by "
                        // , ".
                        tv_paymentDate.setText(payemntDate+" , "+time);

                    } catch (JSONException e) {
                        // Parse and read errors are only logged; the screen keeps whatever was set
                        // before the failure.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.cancel();
                // On a network failure, the throwable's message is shown as a short toast.
                Toast.makeText(MyPaymentsActivity.this,t.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }
}
