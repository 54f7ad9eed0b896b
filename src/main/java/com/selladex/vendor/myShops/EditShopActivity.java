/*
 * Lets a vendor view and edit one shop. On create it loads the shop named by the shop_id extra and
 * fills the form, the image strip and the service checklist, then sends edits back through the API
 * from BaseClass.getApi(). Ticks in the nested ServiceAdapter edit jArray_services, which
 * saveClick requires and editShopDetails sends, while jArray_services_added tracks what the server
 * holds and gates nextClick. Image picks go through the cropper library: a click sets image_type,
 * the pick and crop results come back in onActivityResult, and the cropped bitmap is scaled,
 * Base64-encoded and then either kept as the logo for the next save or uploaded at once. Each
 * network call shows a non-cancelable progress dialog that both of its callbacks dismiss.
 */
package com.selladex.vendor.myShops;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selladex.R;
import com.selladex.utils.BaseClass;
import com.selladex.vendor.map.VendorMapsActivity;
import com.selladex.vendor.shopRegistration.RegistrationPaymentActivity;
import com.selladex.vendor.shopRegistration.ShopCreationActivity;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditShopActivity extends AppCompatActivity {
    ImageView iv_logo, iv_delete;
    RecyclerView rv_images, rv_services;
    Button btn_next;

    /**
     * Form values that saveClick copies from the edit texts just before editShopDetails sends
     * them. delivery gets a value only from the radio group listener, and register_status comes
     * from the launching intent.
     */
    String shop_id, phone, company_name, founding_year, working_hrs, street1, street2, city, state, country, zip_code,
            website, mail_id, facebook, instagram, youtube, pinterest, whatsapp, company_description, delivery, register_status;

    EditText tv_company_name, tv_founding_year, tv_company_description, tv_street1, tv_street2, tv_city, tv_state, tv_country, tv_zip_code,
            tv_website, tv_mail_id, tv_phone, tv_facebook, tv_instagram, tv_youtube, tv_pinterest, tv_whatsapp;

    /**
     * latitude and longitude are what a save sends. shopLat and shopLong hold the coordinates
     * loaded from the server and are the fallback when no picked location is stored. shopLat stays
     * null until a load succeeds, which onResume checks.
     */
    String latitude, longitude, auth, shopLat, shopLong;

    EditImageAdapter editImageAdapter;
    BaseClass baseClass = new BaseClass();

    /**
     * Images shown in the horizontal strip. getShopDetails and addImagesToShop append to it and
     * notify the adapter, and nextClick requires it to be non-empty.
     */
    List<ShopImageModel> shopImageModelList = new ArrayList<>();
    /**
     * Base64 PNG of a newly cropped logo. It stays empty unless the user crops a logo, and
     * editShopDetails sends whatever it holds.
     */
    String image_logo = "";

    // Crop view state
    Bitmap croped_img;
    /**
     * Set only when a picked image needs the storage permission, so onRequestPermissionsResult can
     * crop it once that permission is granted.
     */
    private Uri mCropImageUri;
    Bitmap convertedImage;
    /**
     * Either company_logo or Shop_image, set by the click that starts a pick. onActivityResult
     * reads it to decide where the cropped image goes.
     */
    String image_type;
    Switch shopStatus;

    TextView tv_working_hrs, tv_workinghrs1, tv_map;
    LinearLayout lin_shopStatus;
    RadioGroup radioGroup;

    /**
     * Service ids known to be attached to the shop. It is seeded when the shop's services load and
     * replaced by jArray_services after a successful save. nextClick reads it.
     */
    JSONArray jArray_services_added = new JSONArray();

    /**
     * Ids of the services currently ticked. The checklist listener adds and removes ids, saveClick
     * refuses to save while it is empty, and editShopDetails sends it.
     */
    JSONArray jArray_services = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        getSupportActionBar().hide();

        // Token read once at creation and passed to the save and image upload calls. deleteShop,
        // postShopStatus and getShopDetails send the shop id without it.
        auth = baseClass.getSharedPreferance(EditShopActivity.this,"auth","");

        tv_company_name = findViewById(R.id.txt_company_name);
        tv_founding_year = findViewById(R.id.txt_founding_year);
        // The two working-hour labels are TextViews filled only by the time pickers below, not
        // typed into.
        tv_working_hrs = findViewById(R.id.tv_working_hours);
        tv_company_description = findViewById(R.id.txt_company_description);
        tv_street1 = findViewById(R.id.txt_street1);
        tv_street2 = findViewById(R.id.txt_street2);
        tv_city = findViewById(R.id.txt_city);
        tv_state = findViewById(R.id.txt_state);
        tv_country = findViewById(R.id.txt_country);
        tv_zip_code = findViewById(R.id.txt_zip_code);
        tv_website = findViewById(R.id.txt_website);
        tv_mail_id = findViewById(R.id.txt_mail_id);
        tv_phone = findViewById(R.id.txt_phone);
        tv_facebook = findViewById(R.id.txt_facebook);
        tv_instagram = findViewById(R.id.txt_instagram);
        tv_youtube = findViewById(R.id.txt_youtube);
        tv_pinterest = findViewById(R.id.txt_pinterest);
        tv_whatsapp = findViewById(R.id.txt_whatsapp_number);
        rv_images = findViewById(R.id.rv_images);
        btn_next = findViewById(R.id.btn_next);
        iv_logo = findViewById(R.id.iv_logo);
        iv_delete = findViewById(R.id.iv_delete);
        rv_services = findViewById(R.id.rv_sevices);
        tv_map = findViewById(R.id.tv_map);
        shopStatus = findViewById(R.id.switch1);
        lin_shopStatus = findViewById(R.id.lin_shopStatus);
        tv_workinghrs1 = findViewById(R.id.tv_working_hours1);
        radioGroup = findViewById(R.id.radioGroup);

        // The adapter wraps the same list object that later loads and uploads append to, so
        // notifyDataSetChanged is enough to refresh the strip.
        rv_images.setLayoutManager(new LinearLayoutManager(EditShopActivity.this,LinearLayoutManager.HORIZONTAL,false));
        rv_images.setHasFixedSize(true);
        editImageAdapter = new EditImageAdapter(EditShopActivity.this,shopImageModelList);
        rv_images.setAdapter(editImageAdapter);

        // Both extras are read from the launching intent. register_status is compared with 1 below
        // to choose which controls show.
        shop_id = getIntent().getStringExtra("shop_id");
        register_status = getIntent().getStringExtra("register_status");
        System.out.println("Register Status..."+register_status);
        System.out.println("Shop ID..."+shop_id);

        // The load runs asynchronously, so the listeners below are attached before any server data
        // arrives.
        getShopDetails(shop_id);

        // Status 1 hides the Next and delete controls and keeps the open/closed switch. Any other
        // value hides the switch instead.
        if(register_status.equals("1")){
            btn_next.setVisibility(View.GONE);
            iv_delete.setVisibility(View.GONE);
        }
        else {
            lin_shopStatus.setVisibility(View.GONE);
        }

        // A logo click marks the pick as a logo. Without the camera permission it only asks for
        // it, and the permission result then opens the picker.
        iv_logo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                image_type="company_logo";
                if (ActivityCompat.checkSelfPermission(EditShopActivity.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestCameraPermission();
                } else {
                    onSelectImageClick(v);
                }
            }
        });

        // Deletion starts on a single tap. No confirmation step is shown first.
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteShop();
            }
        });

        // The map label is underlined so it reads as a link. Tapping it opens the map screen, and
        // onResume shows the address picked there.
        tv_map.setPaintFlags(tv_map.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditShopActivity.this, VendorMapsActivity.class);
                startActivity(intent);
            }
        });

        // Runs both when the field gains focus and when it loses it. It only marks the field with
        // an error; saveClick does not check the email.
        tv_mail_id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean valid = ShopCreationActivity.isValidEmail(tv_mail_id.getText().toString());
                if(!valid){
                    tv_mail_id.setError("Please enter valid email");
                }
            }
        });

        // Opens the five-minute-step picker at the current time and shows the chosen time in
        // 12-hour form as the opening hour.
        tv_working_hrs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                TimePickerDialog.OnTimeSetListener mTimeSetListener =
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker,
                                                  int selectedHour, int selectedMinute) {
                                // Example: 14 and 5 give 14:5, which the H:mm pattern still
                                // parses, and hh:mm a formats it as 02:05 PM. Any lower-case am or
                                // pm marker is then upper-cased.
                                String time = selectedHour + ":" + selectedMinute;
                                SimpleDateFormat fmt = new SimpleDateFormat("H:mm");
                                try {
                                    Date date = fmt.parse(time);
                                    SimpleDateFormat fmtOut = new SimpleDateFormat("hh:mm a");
                                    String formatedTime = fmtOut.format(date);
                                    formatedTime = formatedTime.replace("am", "AM").replace("pm", "PM");

                                    tv_working_hrs.setText(formatedTime);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                int mcurrentHour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int mcurrentMinuete = mcurrentTime.get(Calendar.MINUTE);
                // The false argument selects the 12-hour dial.
                TimePickerDialogs mTimePicker = new TimePickerDialogs(EditShopActivity.this,
                        mTimeSetListener, mcurrentHour, mcurrentMinuete, false);

                mTimePicker.show();
            }

        });

        // Same flow as the opening-hour picker, but the result goes into the closing-hour label.
        tv_workinghrs1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                TimePickerDialog.OnTimeSetListener mTimeSetListener =
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker,
                                                  int selectedHour, int selectedMinute) {
                                String time = selectedHour + ":" + selectedMinute;
                                SimpleDateFormat fmt = new SimpleDateFormat("H:mm");
                                try {
                                    Date date = fmt.parse(time);
                                    SimpleDateFormat fmtOut = new SimpleDateFormat("hh:mm a");
                                    String formatedTime = fmtOut.format(date);
                                    formatedTime = formatedTime.replace("am", "AM").replace("pm", "PM");

                                    tv_workinghrs1.setText(formatedTime);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                int mcurrentHour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int mcurrentMinuete = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialogs mTimePicker = new TimePickerDialogs(EditShopActivity.this,
                        mTimeSetListener, mcurrentHour, mcurrentMinuete, false);
                mTimePicker.show();
            }
        });

        // This is a click listener rather than a checked-change listener, so only a user tap posts
        // the status. setChecked in getShopDetails sends nothing.
        shopStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shopStatus.isChecked()){
                    postShopStatus(shop_id,"1");
                }
                else {
                    postShopStatus(shop_id,"0");
                }
            }
        });

        // delivery gets its value only here, from the checked button's text. radioGroup.check in
        // getShopDetails also fires this listener, so a loaded Yes or No sets delivery without a
        // tap.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                RadioButton radioButton = group.findViewById(checkedId);
                delivery = radioButton.getText().toString();
                System.out.println("Delivery...."+delivery);
            }
        });
    }

    /**
     * Reads every field, then checks in order: company name, description, phone present, phone at
     * least ten characters, at least one ticked service. The first failure sets an error or shows
     * a toast and stops; otherwise the form is saved. Example: phone 98765 has five characters and
     * gets the valid phone number error.
     */
    public void saveClick(View view){
        company_name = tv_company_name.getText().toString();
        founding_year = tv_founding_year.getText().toString();
        // Joined with " to ", the form getShopDetails splits when loading, e.g. 09:00 AM to 06:00
        // PM.
        working_hrs = tv_working_hrs.getText().toString() + " to " + tv_workinghrs1.getText().toString();
        street1 = tv_street1.getText().toString();
        street2 = tv_street2.getText().toString();
        city = tv_city.getText().toString();
        state = tv_state.getText().toString();
        country = tv_country.getText().toString();
        zip_code = tv_zip_code.getText().toString();
        website = tv_website.getText().toString();
        mail_id = tv_mail_id.getText().toString();
        phone = tv_phone.getText().toString();
        facebook = tv_facebook.getText().toString();
        instagram = tv_instagram.getText().toString();
        youtube = tv_youtube.getText().toString();
        whatsapp = tv_whatsapp.getText().toString();
        company_description = tv_company_description.getText().toString();
        pinterest = tv_pinterest.getText().toString();

        if (company_name.length() == 0) {
            tv_company_name.setError("Please enter company name");
            tv_company_name.requestFocus();
        }
        else if (company_description.length() == 0) {
            tv_company_description.setError("Please enter company description");
            tv_company_description.requestFocus();
        }
        else if (phone.length() == 0) {
            tv_phone.setError("Please enter phone number");
            tv_phone.requestFocus();
        }
        else if (phone.length() < 10) {
            tv_phone.setError("Please enter valid phone number ");
            tv_phone.requestFocus();
        }
        else if(jArray_services.length() == 0) {
            Toast.makeText(EditShopActivity.this, "Please add services", Toast.LENGTH_SHORT).show();
        }
        else {
            editShopDetails();
        }
    }

    /**
     * Fetches the shop and, on status true, fills the labels, radio group, switch, image list and
     * service checklist. A missing key makes getString throw JSONException, which skips everything
     * after it. An unsuccessful HTTP status closes the dialog and shows nothing.
     */
    public void getShopDetails(String shop_id) {
        ProgressDialog progressDialog = new ProgressDialog(EditShopActivity.this, R.style.MyTheme);
        progressDialog.setCancelable(false);
        progressDialog.show();
        Call<ResponseBody> call1 = BaseClass.getApi().getShopDetails(shop_id);
        call1.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is closed before parsing, so a parse error cannot leave it showing.
                progressDialog.cancel();
                if (response.isSuccessful()) {
                    try {
                        // OkHttp's string() reads the whole body and closes it, so the body can be
                        // read only once.
                        String responseString = response.body().string();
                        System.out.println("Shop Details..." + responseString);
                        JSONObject jobj = new JSONObject(responseString);
                        String status = jobj.getString("status");
                        if (status.equals("true")) {
                            JSONObject jobj_shop = jobj.getJSONObject("shop");
                            String company_name = jobj_shop.getString("company_name");
                            String company_description = jobj_shop.getString("company_description");
                            String founding_year = jobj_shop.getString("founding_year");
                            String working_hour = jobj_shop.getString("working_hour");
                            String street1 = jobj_shop.getString("street1");
                            String street2 = jobj_shop.getString("street2");
                            String city = jobj_shop.getString("city");
                            String state = jobj_shop.getString("state");
                            String country = jobj_shop.getString("country");
                            String zipcode = jobj_shop.getString("zipcode");
                            String website = jobj_shop.getString("website");
                            String email = jobj_shop.getString("email");
                            String mobile = jobj_shop.getString("mobile");
                            String facebook = jobj_shop.getString("facebook");
                            String instagram = jobj_shop.getString("instagram");
                            String youtube = jobj_shop.getString("youtube");
                            String pinterest = jobj_shop.getString("pinterest");
                            String whatsapp_number = jobj_shop.getString("whatsapp_number");
                            String logo = jobj_shop.getString("logo");
                            String shop_status = jobj_shop.getString("shop_status");
                            shopLat = jobj_shop.getString("latitude");
                            shopLong = jobj_shop.getString("longitude");
                            String delivery = jobj_shop.getString("delivery");
                            tv_map.setText(city);

                            // StringTokenizer treats each character of "to" as a separator. So
                            // 09:00 AM to 06:00 PM gives 09:00 AM with a trailing space and 06:00
                            // PM with a leading space. A value with fewer than two tokens makes
                            // nextToken throw NoSuchElementException, which is not caught here.
                            StringTokenizer st = new StringTokenizer(working_hour,"to");
                            String from_time=st.nextToken();
                            String to_time=st.nextToken();

                            tv_working_hrs.setText(from_time);
                            tv_workinghrs1.setText(to_time);

                            // Checking a button fires the radio group listener, which sets the
                            // delivery field. A value other than Yes or No leaves no button
                            // checked and delivery unset.
                            if(delivery.equals("Yes")){
                                radioGroup.check(R.id.radio1);
                            }
                            else if(delivery.equals("No")){
                                radioGroup.check(R.id.radio2);
                            }

                            // Setting the switch here posts no status, because the switch only
                            // listens for clicks.
                            if(shop_status.equals("1")){
                                shopStatus.setChecked(true);
                            }
                            else {
                                shopStatus.setChecked(false);
                            }

                            // Images are appended to the list the strip's adapter already holds,
                            // so the single notify below refreshes it.
                            JSONArray imagesArr = jobj.getJSONArray("images");
                            for(int i=0; i<imagesArr.length(); i++){
                                JSONObject imagesObj = imagesArr.getJSONObject(i);
                                String si_id = imagesObj.getString("si_id");
                                String image = imagesObj.getString("image");
                                String shop_id = imagesObj.getString("shop_id");
                                imagesObj.getString("timestamp");

                                ShopImageModel shopImageModel = new ShopImageModel(si_id,image,shop_id);
                                shopImageModelList.add(shopImageModel);
                            }
                            editImageAdapter.notifyDataSetChanged();

                            // A new ServiceAdapter is built from each response, and its rows edit
                            // jArray_services directly.
                            JSONArray servicesArr = jobj.getJSONArray("services");
                            List<ServiceModel> servicesList = new ArrayList<>();

                            String service_id,service_name,service_status,status1;
                            for (int i=0; i<servicesArr.length(); i++){
                                JSONObject servicesObj = servicesArr.getJSONObject(i);
                                service_id = servicesObj.getString("service_id");
                                service_name = servicesObj.getString("service_name");
                                service_status = servicesObj.getString("service_status");
                                status1 = servicesObj.getString("status");

                                ServiceModel serviceModel = new ServiceModel(service_id,service_name,service_status,status1);
                                servicesList.add(serviceModel);
                                // Services already on the shop start ticked, and their ids go
                                // into both service arrays.
                                if(status1.equals("true")){
                                    jArray_services.put(service_id);
                                    jArray_services_added.put(service_id);
                                }
                            }
                            ServiceAdapter serviceAdapter = new ServiceAdapter(EditShopActivity.this,servicesList);
                            rv_services.setHasFixedSize(true);
                            rv_services.setLayoutManager(new LinearLayoutManager(EditShopActivity.this));
                            rv_services.setAdapter(serviceAdapter);

                            tv_company_name.setText(company_name);
                            tv_company_description.setText(company_description);
                            tv_founding_year.setText(founding_year);
                            tv_street1.setText(street1);
                            tv_street2.setText(street2);
                            tv_city.setText(city);
                            tv_state.setText(state);
                            tv_country.setText(country);
                            tv_zip_code.setText(zipcode);
                            tv_website.setText(website);
                            tv_mail_id.setText(email);
                            tv_phone.setText(mobile);
                            tv_facebook.setText(facebook);
                            tv_instagram.setText(instagram);
                            tv_youtube.setText(youtube);
                            tv_whatsapp.setText(whatsapp_number);
                            tv_pinterest.setText(pinterest);
                            // Picasso loads the logo URL into the image view asynchronously.
                            Picasso.get().load(logo).into(iv_logo);
                        }
                        else {
                            Toast.makeText(EditShopActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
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
                Toast.makeText(EditShopActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the values saveClick read, so it must run after saveClick. On status true the
     * added-services field is pointed at the current selection. The server message is shown in
     * every parsed case.
     */
    public void editShopDetails(){
        ProgressDialog progressDialog = new ProgressDialog(EditShopActivity.this, R.style.MyTheme);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // A location picked on the map screen is read from shared preferences. An empty value
        // falls back to the loaded coordinates, which are null if no load has succeeded.
        latitude = baseClass.getSharedPreferance(EditShopActivity.this,"shopLatitude","");
        longitude = baseClass.getSharedPreferance(EditShopActivity.this,"shopLongitude","");

        if (latitude.equals("")){
            latitude = shopLat;
        }
        if(longitude.equals("")){
            longitude = shopLong;
        }

        // The city argument is the map label text, not the city field. The logo argument is empty
        // unless a new logo was cropped.
        Call<ResponseBody> call = BaseClass.getApi().editShopDetails(auth, shop_id,image_logo,company_name,
                founding_year,company_description,working_hrs,street1,street2,tv_map.getText().toString(),
                state,country,zip_code,latitude,longitude,website,
                mail_id,phone,facebook,instagram,youtube,pinterest,whatsapp,jArray_services,delivery);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.cancel();
                if (response.isSuccessful()) {
                    try {
                        String responseString = response.body().string();
                        JSONObject jobj = new JSONObject(responseString);
                        String status = jobj.getString("status");
                        String message = jobj.getString("message");
                        if(status.equals("true")){
                            // After this assignment both fields refer to the same array, so later
                            // ticks and unticks also change what nextClick checks.
                            jArray_services_added = jArray_services;
                        }
                        Toast.makeText(EditShopActivity.this, message, Toast.LENGTH_SHORT).show();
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
                Toast.makeText(EditShopActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only a delete the server confirms (status "true") clears the saved location keys and closes
     * the screen. Failures leave the screen open.
     */
    public void deleteShop(){
        ProgressDialog progressDialog = new ProgressDialog(EditShopActivity.this, R.style.MyTheme);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Only the shop id is sent; the auth token is not part of this call.
        Call<ResponseBody> call = BaseClass.getApi().deleteShop(shop_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.cancel();
                if (response.isSuccessful()) {
                    try {
                        String responseString = response.body().string();
                        JSONObject jobj = new JSONObject(responseString);
                        String status = jobj.getString("status");
                        String message = jobj.getString("message");
                        // The message toast is shown before finish, so it stays visible while the
                        // screen closes.
                        Toast.makeText(EditShopActivity.this, message, Toast.LENGTH_SHORT).show();
                        if(status.equals("true")){
                            baseClass.setSharedPreferance(EditShopActivity.this,"shopLatitude","");
                            baseClass.setSharedPreferance(EditShopActivity.this,"shopLongitude","");
                            baseClass.setSharedPreferance(EditShopActivity.this,"place","");
                            baseClass.setSharedPreferance(EditShopActivity.this,"shopaddress","");
                            finish();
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
                Toast.makeText(EditShopActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler. It runs the same path as the system back
     * key.
     */
    public void backClick(View view){
        onBackPressed();
    }

    /**
     * Clears the picked location and address keys after finishing, so the next screen that reads
     * them finds them empty. deleteShop clears the same four keys.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        baseClass.setSharedPreferance(EditShopActivity.this,"shopLatitude","");
        baseClass.setSharedPreferance(EditShopActivity.this,"shopLongitude","");
        baseClass.setSharedPreferance(EditShopActivity.this,"place","");
        baseClass.setSharedPreferance(EditShopActivity.this,"shopaddress","");
    }

    /**
     * Also runs when returning from VendorMapsActivity, so the label shows the address picked
     * there. With no address picked, the placeholder shows until the shop details arrive; from
     * then on the label keeps the loaded city.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String place = baseClass.getSharedPreferance(EditShopActivity.this,"shopaddress","");

        if(place.equals("")){
            if(shopLat == null){
                tv_map.setText("Set up your location");
            }
        }
        else {
            tv_map.setText(place);
        }
    }

    /**
     * Same flow as the logo click, but marks the pick as a shop image so the crop result is
     * uploaded at once.
     */
    public void addImageClick(View view){
        image_type = "Shop_image";
        if (ActivityCompat.checkSelfPermission(EditShopActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            onSelectImageClick(view);
        }
    }

    /**
     * Asks for the camera permission with request code 13. The answer arrives in
     * onRequestPermissionsResult, which does not look at the code.
     */
    private void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    13);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    13);
        }
    }

    /**
     * Handles both the camera request (code 13) and the storage request (code 0) without telling
     * them apart. With a pending picked image and a grant it crops that image; otherwise it opens
     * the picker. So an answered camera request, granted or denied, leads to the picker while no
     * image is pending.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCropImageActivity(mCropImageUri);
        } else {
            CropImage.startPickImageActivity(this);
        }
    }

    /**
     * Opens the cropper with guidelines shown, multi-touch on and a fixed 1:1 aspect, so logos and
     * shop images both come back square. The result returns through onActivityResult.
     */
    private void startCropImageActivity(Uri imageUri) {

        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .setAspectRatio(1,1)
                .start(this);
    }

    /**
     * Handles the two library results in turn. A pick result starts a crop or waits for the
     * storage permission; a crop result is scaled and encoded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_CANCELED) {
            // user cancelled Image capture
            return;
        }
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Gets the chosen image's URI from the chooser's result intent.
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                }
            }
            else {
                startCropImageActivity(imageUri);
            }
        }
        // image_type, set by the click that started the pick, decides the target. A logo is kept
        // for the next save and shown at once; a shop image is uploaded straight away.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                try {
                    // An IOException while reading the cropped file is only printed, and nothing
                    // else changes.
                    croped_img = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                    if (croped_img != null) {
                        if (image_type.equals("company_logo")){
                            // Both paths shrink the crop to 200 pixels on its longer side before
                            // encoding. For the square crop this gives 200 by 200.
                            convertedImage = getResizedBitmap(croped_img, 200);
                            image_logo = getStringImage(convertedImage);
                            iv_logo.setImageURI(result.getUri());
                        }
                        else {
                            String shop_image = getStringImage(getResizedBitmap(croped_img, 200));
                            addImagesToShop(shop_image);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Scales so the longer side equals maxSize while keeping the aspect ratio, so smaller images
     * are scaled up. Example with 200: 400x300 has ratio 1.33, so width 200 and height 150.
     * 300x600 has ratio 0.5, so height 200 and width 100. A square takes the else branch and
     * becomes 200x200.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            // The cast truncates, e.g. 200 / 1.5 = 133.3 becomes 133.
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Encodes as PNG, which is lossless, so the quality value has no effect. The bytes are then
     * Base64-encoded with DEFAULT flags, which insert line breaks into the output.
     */
    public String getStringImage(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Opens the library's chooser. The pick comes back in onActivityResult with
     * PICK_IMAGE_CHOOSER_REQUEST_CODE.
     */
    public void onSelectImageClick(View view) {
        CropImage.startPickImageActivity(this);
    }

    /**
     * Uploads one encoded image at once, separately from the form save. On status true the
     * server's url and si_id become a new strip entry; the server message is toasted in every
     * parsed case.
     */
    public void addImagesToShop(String shop_image){
        ProgressDialog progressDialog = new ProgressDialog(EditShopActivity.this, R.style.MyTheme);
        progressDialog.setCancelable(false);
        progressDialog.show();

        Call<ResponseBody> call = BaseClass.getApi().addShopImages(auth, shop_id, shop_image);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.cancel();
                if (response.isSuccessful()) {
                    try {
                        String responseString = response.body().string();
                        System.out.println("response image  " + responseString);
                        JSONObject jobj = new JSONObject(responseString);
                        String status = jobj.getString("status");
                        String message = jobj.getString("message");
                        Toast.makeText(EditShopActivity.this, message, Toast.LENGTH_SHORT).show();
                        if(status.equals("true")){
                            String url = jobj.getString("url");
                            String si_id = jobj.getString("si_id");
                            ShopImageModel shopImageModel = new ShopImageModel(si_id,url,shop_id);
                            shopImageModelList.add(shopImageModel);
                            editImageAdapter.notifyDataSetChanged();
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
                Toast.makeText(EditShopActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Goes to payment only with at least one image and at least one service the server holds,
     * either loaded as ticked or confirmed by a save. Until the first successful save the two
     * service arrays are separate, so unsaved ticks do not count.
     */
    public void nextClick(View view){
        if(shopImageModelList.size() == 0){
            Toast.makeText(EditShopActivity.this, "Please add shop images", Toast.LENGTH_SHORT).show();
        }
        else if(jArray_services_added.length() == 0){
            Toast.makeText(EditShopActivity.this, "Please add services to shop", Toast.LENGTH_SHORT).show();
        }
        else {
            Intent intent = new Intent(EditShopActivity.this, RegistrationPaymentActivity.class);
            intent.putExtra("shop_id",shop_id);
            startActivity(intent);
        }
    }

    /**
     * Sends 1 or 0 for the switch state. Whatever status comes back, only the server message is
     * shown, and the switch keeps the state the user set.
     */
    public void postShopStatus(String shop_id, String status){
        ProgressDialog progressDialog = new ProgressDialog(EditShopActivity.this, R.style.MyTheme);
        progressDialog.setCancelable(false);
        progressDialog.show();

        Call<ResponseBody> call =  BaseClass.getApi().shopStatus(shop_id,status);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.cancel();
                if (response.isSuccessful()) {
                    try {
                        String responseString = response.body().string();
                        JSONObject jobj = new JSONObject(responseString);
                        String status = jobj.getString("status");
                        String message = jobj.getString("message");

                        if(status.equals("true")){
                            Toast.makeText(EditShopActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(EditShopActivity.this, message, Toast.LENGTH_SHORT).show();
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
                Toast.makeText(EditShopActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checklist of services, rebuilt on each load. Each row's checkbox writes its model's status
     * and keeps jArray_services in step, so ticks survive row recycling.
     */
    public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ViewHolder> {
        Context context;
        List<ServiceModel> categoryList;

        public ServiceAdapter(Context context, List<ServiceModel> categoryList) {
            this.context = context;
            this.categoryList = categoryList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_category, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final ServiceModel model = categoryList.get(position);

            // The row shows its model's status, which the listener keeps up to date. The listener
            // of the row this holder showed before is taken off first.
            holder.checkBox.setOnCheckedChangeListener(null);
            if(model.getStatus().equals("true")){
                holder.checkBox.setChecked(true);
            }
            else {
                holder.checkBox.setChecked(false);
            }

            holder.tv_cat.setText(model.getService_name());

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The status is stored as the string true or false, the same form the bind
                    // step compares with.
                    model.setStatus(String.valueOf(isChecked));
                    if (isChecked){
                        jArray_services.put(model.getService_id());
                    }
                    else {
                        // Walks backward so that removing an index does not shift entries not yet
                        // visited, and removes every copy of the id.
                        for (int c=jArray_services.length()-1; c>=0; c--){
                            try {
                                if(jArray_services.get(c).toString().equals(model.getService_id())){
                                    jArray_services.remove(c);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

            holder.tv_cat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the label flips the checkbox, whose listener adds or removes the id.
                    if (holder.checkBox.isChecked()){
                        holder.checkBox.setChecked(false);
                        for (int c=jArray_services.length()-1; c>=0; c--){
                            try {
                                if(jArray_services.get(c).toString().equals(model.getService_id())){
                                    jArray_services.remove(c);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else {
                        holder.checkBox.setChecked(true);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return categoryList.size();
        }

        /**
         * Holds the checkbox and label of one list_category row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            CheckBox checkBox;
            TextView tv_cat;

            public ViewHolder(View itemView) {
                super(itemView);

                checkBox = itemView.findViewById(R.id.cb_category);
                tv_cat = itemView.findViewById(R.id.tv_category);

            }

        }
    }

    // Time picker that snaps the minute to steps of TIME_PICKER_INTERVAL
    public class TimePickerDialogs extends TimePickerDialog {

        /**
         * Minute step. 60 is a multiple of it, so the wrap to 0 below always lands on a step.
         */
        private final int TIME_PICKER_INTERVAL = 5;
        /**
         * Set while this class moves the minute itself, so the change event that move triggers is
         * ignored instead of being rounded again.
         */
        private boolean mIgnoreEvent = false;

        public TimePickerDialogs(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                                 boolean is24HourView) {
            super(context, listener, hourOfDay, minute, is24HourView);

        }

        /**
         * Examples with step 5: minute 7 rounds down to 5, while minute 6, one past a step, jumps
         * up to 10. Minute 56 gives 60, which wraps to 0. Minute 4, reached by scrolling down from
         * 5, gives 0.
         */
        @Override
        public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
            if (mIgnoreEvent) {
                return;
            }
            int remainder = minute % TIME_PICKER_INTERVAL;
            if (remainder != 0) {
                int rounded = minute - remainder;
                // moving up by one from a step jumps to the next step, otherwise round down
                rounded += minute == rounded + 1 ? TIME_PICKER_INTERVAL : 0;
                // The hour is left as it is when the minute wraps to 0.
                rounded = rounded == 60 ? 0 : rounded;
                mIgnoreEvent = true;
                // Changing the minute fires onTimeChanged again, hence the flag set around this
                // call.
                timePicker.setCurrentMinute(rounded);
                mIgnoreEvent = false;
            }
        }

    }
}
