/*
 * Binds each completed lead to an item_closed_leads row: text fields are copied straight from the
 * LeadModel, the date is reformatted from year-month-day to day-month-year, and the status icon is
 * chosen from the lead status. The list is the same object the fragment filled.
 */
package com.selladex.vendor.leads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selladex.R;
import com.selladex.utils.BaseClass;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ClosedLeadAdapter extends RecyclerView.Adapter<ClosedLeadAdapter.MyViewHolder> {
    BaseClass baseClass = new BaseClass();
    Context context;
    String auth;
    String closeStatus;
    /**
     * Replaced in the constructor by the caller's list, which is kept by reference, not copied.
     */
    List<LeadModel> newLeadlist = new ArrayList<>();

    public ClosedLeadAdapter(Context context, List<LeadModel> newLeadlist) {
        this.context = context;
        this.newLeadlist = newLeadlist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_closed_leads, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        auth = baseClass.getSharedPreferance(context,"auth","");
        LeadModel leadModel = newLeadlist.get(position);
        holder.tv_name.setText(leadModel.getName());
        holder.tv_phone.setText(leadModel.getMobile());
        holder.tv_location.setText(leadModel.getLocation());
        holder.tv_event.setText(leadModel.getEvent());
        holder.tv_time.setText(leadModel.getTime());
        holder.tv_description.setText(leadModel.getLead_description());
        holder.tv_service.setText(leadModel.getService());
        // parse reads only the leading yyyy-MM-dd part, ignoring trailing text such as a time, and
        // parsing is lenient, so an out-of-range month rolls into the next year.
        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy");
        try {
            String finalDateString = targetFormat.format(originalFormat.parse(leadModel.getDate()));
            holder.tv_date.setText(finalDateString);
        } catch (ParseException e) {
            e.printStackTrace();
            holder.tv_date.setText(leadModel.getDate());
        }
           // Only the exact lowercase string "cancelled" gets the cross; every other status,
           // including unknown ones, gets the tick.
           if (leadModel.getLead_status().equals("cancelled")){
               holder.img_status.setImageResource(R.drawable.cross);
           }
           else
               holder.img_status.setImageResource(R.drawable.tick);

    }


    @Override
    public int getItemCount() {
        return newLeadlist.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder in the constructor, so binding only sets their
         * contents.
         */
        TextView tv_name, tv_phone, tv_location, tv_event, tv_time, tv_date, tv_description, tv_service;
        ImageView img_status;

        public MyViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            tv_phone = view.findViewById(R.id.tv_phone);
            tv_location = view.findViewById(R.id.tv_location);
            tv_event = view.findViewById(R.id.tv_event);
            tv_time = view.findViewById(R.id.tv_time);
            tv_date = view.findViewById(R.id.tv_date);
            tv_description = view.findViewById(R.id.tv_description);
            img_status = view.findViewById(R.id.img_status);
            tv_service = view.findViewById(R.id.tv_service);

        }
    }
}
