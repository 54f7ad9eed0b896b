/*
 * Drives the location picker that opens from the shop edit form. The first test opens the form and
 * taps its map label to start VendorMapsActivity. It then feeds a simulated GPS fix and a geocoder
 * address, grants fine location and replays the permission callback. The map activity finishes,
 * and the resumed form shows the address and saves the coordinates and city, which are read back
 * from the server directly. The second test grants the permission while no position is known and
 * expects a toast, an immediate finish and no stored location keys.
 */
package com.selladex.vendor.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.selladex.R;
import com.selladex.utils.AppHost;
import com.selladex.utils.BaseClass;
import com.selladex.vendor.myShops.EditShopActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class VendorMapsTest {
    /**
     * Helper for reading and writing the app's shared preferences through app, the Robolectric
     * application context.
     */
    BaseClass baseClass = new BaseClass();
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.start("stubs/sample-data.json");
        baseClass.setSharedPreferance(app, "auth", "auth-ravi-1");
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void deviceLocationIsShownOnTheFormAndSaved() throws Exception {
        ActivityController<EditShopActivity> form = Robolectric.buildActivity(EditShopActivity.class,
                new Intent().putExtra("shop_id", "11").putExtra("register_status", "1")).setup();
        AppHost.idle();
        TextView label = form.get().findViewById(R.id.tv_map);
        label.performClick();
        Intent opened = shadowOf(form.get()).getNextStartedActivity();
        assertEquals(VendorMapsActivity.class.getName(), opened.getComponent().getClassName());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(9.9658);
        here.setLongitude(76.2421);
        here.setTime(System.currentTimeMillis());
        // The fix is simulated on the system LocationManager before the map activity is built, so
        // it is already the last known position when the activity looks for one.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Pausing the form mirrors it going to the background while the map is in front; the later
        // resume is where it picks up the chosen location.
        form.pause();
        VendorMapsActivity maps = Robolectric.buildActivity(VendorMapsActivity.class, opened).setup().get();
        // Because the permission is not granted yet, setup makes the activity request fine
        // location; the check reads the first permission of the last request.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(maps).getLastRequestedPermission().requestedPermissions[0]);
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "Marine Drive, Kochi");
        // geocoder is the activity's own Geocoder field, so its reverse lookup returns this single
        // address, whose first line becomes the label text.
        shadowOf(maps.geocoder).setFromLocation(Collections.singletonList(address));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is granted on the shadow application first, then the callback is replayed
        // by hand with request code 1 and a granted result, as the system would deliver it after
        // the dialog.
        maps.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(maps.isFinishing());

        form.resume();
        // The label changes only on resume and shows the geocoded address line, not the raw
        // coordinates.
        assertEquals("Marine Drive, Kochi", label.getText().toString());
        AppHost.withText(form.get().getWindow().getDecorView(), "Save").performClick();
        AppHost.idle();
        assertEquals("Shop details updated", ShadowToast.getTextOfLatestToast());
        // The saved shop is read back through the server's details endpoint with a form-encoded
        // POST of shop_id, independently of the form's views.
        Request details = new Request.Builder().url(BaseClass.baseUrl + "shops/getShopDetails")
                .post(new FormBody.Builder().add("shop_id", "11").build()).build();
        JSONObject shop = new JSONObject(new OkHttpClient().newCall(details).execute().body().string()).getJSONObject("shop");
        // The stored coordinates come back as strings equal to the simulated fix, 9.9658 and
        // 76.2421.
        assertEquals("9.9658", shop.getString("latitude"));
        assertEquals("76.2421", shop.getString("longitude"));
        assertEquals("Marine Drive, Kochi", shop.getString("city"));
    }

    @Test
    public void noKnownPositionSavesNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        VendorMapsActivity maps = Robolectric.buildActivity(VendorMapsActivity.class).setup().get();
        assertEquals("Your location is not known yet, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(maps.isFinishing());
        // Reading with a default of "" shows that neither the latitude key nor the address key was
        // written when no position was known.
        assertEquals("", baseClass.getSharedPreferance(app, "shopLatitude", ""));
        assertEquals("", baseClass.getSharedPreferance(app, "shopaddress", ""));
    }
}
