/*
 * A RecyclerView adapter that shows each shop with its payment state. Each row inflates the shared
 * my_shop_list layout, hides that layout's switch and loads the logo with Picasso from a fixed
 * base path plus the model's logo value. The status is coloured green or red, and tapping a row
 * opens MyPaymentsActivity with that row's shop id.
 */
package com.selladex.vendor.payment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selladex.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.MyViewHolder> {

    /**
     * The empty list is replaced by the constructor argument, and the caller's list reference is
     * kept as-is.
     */
    List<PaymentsModel> paymentList = new ArrayList<>();
    Context context;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_shopname, tv_city;
        ImageView iv_shop;
        LinearLayout linearlayout;
        TextView tv_status;
        Switch shopStatusSwitch;

        public MyViewHolder(View view) {
            super(view);
            tv_shopname = view.findViewById(R.id.tv_shopname);
            // The city goes into the view with id tv_distance, because the row layout is shared
            // with another list.
            tv_city = view.findViewById(R.id.tv_distance);
            iv_shop = view.findViewById(R.id.iv_shop);
            linearlayout = view.findViewById(R.id.lin_main);
            tv_status = view.findViewById(R.id.tv_status);
            shopStatusSwitch = view.findViewById(R.id.switch1);

        }
    }

    public PaymentAdapter(Context context, List<PaymentsModel> payemntList) {
        this.context = context;
        this.paymentList = payemntList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_shop_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PaymentAdapter.MyViewHolder holder, int position) {
        final PaymentsModel model = paymentList.get(position);

        holder.tv_shopname.setText(model.getCompany_name());

        // The switch is hidden on every bind because view holders are recycled.
        holder.shopStatusSwitch.setVisibility(View.GONE);

        Picasso.get()
                .load("https://shops.example/active/" + model.getLogo())
                .into(holder.iv_shop);

        holder.tv_city.setText(model.getCity());

        // Only the exact string "true" counts as active.
        if(model.getPayment_status().equals("true")) {
            holder.tv_status.setText("Active");
            // Text and colour are set in both branches, so a recycled row never keeps the previous
            // item's state.
            holder.tv_status.setTextColor(Color.GREEN);
        }
        else
        {
            holder.tv_status.setText("Payment expired");
            holder.tv_status.setTextColor(Color.RED);
        }

        // The listener is replaced on each bind and captures the final model, so a tap opens the
        // item currently bound to the row.
        holder.linearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                context.startActivity(new Intent(context, MyPaymentsActivity.class)
                        .putExtra("shop_id", model.getShop_id()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the held list directly.
        return paymentList.size();
    }
}
