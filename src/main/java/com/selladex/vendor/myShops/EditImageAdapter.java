/*
 * Binds a list of shop images into a RecyclerView. Each row loads its image through Picasso with a
 * placeholder, and the row's delete icon calls deleteImage with that row's model. The constructor
 * keeps the caller's list reference, so removing an item here also removes it from the caller's
 * list. The server's message is toasted whatever the status.
 */
package com.selladex.vendor.myShops;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.selladex.R;
import com.selladex.utils.BaseClass;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The shop's images on the edit screen, one row each with a delete icon. A row is dropped once the
 * server answers status "true" to its deletion.
 */
public class EditImageAdapter extends RecyclerView.Adapter<EditImageAdapter.MyViewHolder> {
    Context context;
    List<ShopImageModel> imageList;

    public EditImageAdapter(Context context, List<ShopImageModel> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_image, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The model is captured at bind time rather than the position, so a click after other rows
        // were removed still deletes the right image.
        final ShopImageModel model = imageList.get(position);
        Picasso.get().load(model.getImage()).placeholder(R.drawable.logo_placeholder).into(holder.iv_image);
        holder.iv_delete_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteImage(model);
            }
        });
    }

    public void deleteImage(final ShopImageModel model) {
        BaseClass.getApi().deleteShopImage(model.getSi_id()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jobj = new JSONObject(response.body().string());
                        if (jobj.getString("status").equals("true")) {
                            // remove(Object) uses equals, which ShopImageModel does not override,
                            // so only this same instance is removed; if the list no longer holds
                            // it, nothing changes.
                            imageList.remove(model);
                            // notifyDataSetChanged rebinds every row, since the removed index is
                            // not tracked here.
                            notifyDataSetChanged();
                        }
                        // The message is shown on both statuses, so a refusal still tells the
                        // vendor why.
                        Toast.makeText(context, jobj.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure leaves the row in place and shows the exception's message.
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_image, iv_delete_image;

        public MyViewHolder(View view) {
            super(view);
            iv_image = view.findViewById(R.id.iv_image);
            iv_delete_image = view.findViewById(R.id.iv_delete_image);
        }
    }
}
