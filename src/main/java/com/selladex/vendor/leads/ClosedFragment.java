/*
 * Shows completed leads in a list. When the view is created it logs an analytics selection event,
 * reads the auth token from preferences and requests the completed leads; on a successful reply
 * whose status is true it rebuilds closedLeadsList from the leads array and attaches a new
 * ClosedLeadAdapter to the RecyclerView. A non-cancelable progress dialog covers the request and
 * is dismissed in both callbacks.
 */
package com.selladex.vendor.leads;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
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

public class ClosedFragment extends Fragment {
    BaseClass baseClass = new BaseClass();
    String auth;
    RecyclerView rv_closed;
    /**
     * Handed to the adapter by reference, so its contents are what the rows show.
     */
    List<LeadModel> closedLeadsList = new ArrayList<>();
    private FirebaseAnalytics mFirebaseAnalytics;

    public ClosedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_closed, container, false);
        rv_closed = view.findViewById(R.id.rv_closed);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Close");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        // An empty token is still sent when nothing is stored; the server reply decides the
        // outcome.
        auth = baseClass.getSharedPreferance(getActivity(), "auth", "");
        getClosedLeads(auth);
        return view;
    }

    public void getClosedLeads(String auth) {
        ProgressDialog progressDialogue = new ProgressDialog(getActivity(), R.style.MyTheme);
        progressDialogue.setCancelable(false);
        progressDialogue.show();
        // The request runs in the background; on Android Retrofit delivers both callbacks on the
        // main thread, so they may touch views directly.
        baseClass.getApi().getCompletedLeads(auth).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Dismissed before the attachment check so it closes even when the fragment was
                // detached meanwhile.
                progressDialogue.cancel();
                // A detached fragment has no Activity for the Toast or adapter, so the reply is
                // dropped.
                if (getActivity() == null) {
                    return;
                }

                // A non-2xx reply only closes the dialog; nothing else is shown.
                if (response.isSuccessful()) {
                    try {
                        // string() reads and closes the whole body, so it can be called only once
                        // per response.
                        String strResponse = response.body().string();
                        JSONObject jsonObject = new JSONObject(strResponse);
                        // Android's getString coerces, so both a JSON boolean true and the string
                        // "true" pass; a missing status key throws JSONException.
                        if (jsonObject.getString("status").equals("true")) {
                            // Cleared first so a repeated load does not append duplicates.
                            closedLeadsList.clear();
                            JSONArray jsonArray = jsonObject.getJSONArray("leads");
                            // Every key below is required: one missing key in any lead throws
                            // JSONException, which skips the adapter setup and leaves the list
                            // holding the leads read so far.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectnew = jsonArray.getJSONObject(i);
                                String lead_id = jsonObjectnew.getString("lead_id");
                                String name = jsonObjectnew.getString("name");
                                String mobile = jsonObjectnew.getString("mobile");
                                String location = jsonObjectnew.getString("location");
                                String event = jsonObjectnew.getString("event");
                                String date = jsonObjectnew.getString("date");
                                String time = jsonObjectnew.getString("time");
                                String shop_id = jsonObjectnew.getString("shop_id");
                                String lead_status = jsonObjectnew.getString("lead_status");
                                String lead_description = jsonObjectnew.getString("lead_description");
                                String service = jsonObjectnew.getString("service");
                                // Argument order puts lead_description before lead_status; service
                                // is set separately through its setter.
                                LeadModel leadModel = new LeadModel(lead_id, name, mobile, location, event, date,
                                        time, shop_id, lead_description, lead_status);
                                leadModel.setService(service);
                                closedLeadsList.add(leadModel);
                            }

                            // A new adapter is attached on every successful load instead of
                            // notifying an existing one.
                            ClosedLeadAdapter closedLeadAdapter = new ClosedLeadAdapter(getActivity(), closedLeadsList);
                            rv_closed.setHasFixedSize(true);
                            rv_closed.setLayoutManager(new LinearLayoutManager(getActivity()));
                            rv_closed.setAdapter(closedLeadAdapter);
                        } else
                            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        // Read and parse failures are only logged; the list stays unbound.
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


            // Called for network errors or failures building the request; the exception message is
            // shown as a Toast once the attachment check passes.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialogue.cancel();
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
