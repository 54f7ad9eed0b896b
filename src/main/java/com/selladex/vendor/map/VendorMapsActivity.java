/*
 * Records the shop's position without showing a map. onCreate asks for fine location when it is
 * not yet granted, and both that path and a granted answer lead to setShopLocation. It picks the
 * newest last-known fix, tries to turn it into an address, writes the three preferences and
 * finishes. A refused permission or an unknown position ends the activity with a toast and saves
 * nothing.
 */
package com.selladex.vendor.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.selladex.utils.BaseClass;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Sets the shop's location to the device's last known position: saves "shopLatitude",
 * "shopLongitude" and the address line as "shopaddress", which the edit screen reads, and closes.
 */
public class VendorMapsActivity extends AppCompatActivity {
    BaseClass baseClass = new BaseClass();
    Geocoder geocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        geocoder = new Geocoder(this, Locale.getDefault());
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            setShopLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, which Android gives when the request is interrupted, counts as a
        // refusal and closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setShopLocation();
        } else {
            Toast.makeText(this, "Location permission is needed to set the shop's location", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void setShopLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        // getProviders(true) lists only enabled providers. Of their cached fixes, the one with the
        // largest getTime, the newest, wins; for example, a GPS fix taken two minutes after a
        // network fix replaces it.
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
        }
        if (location == null) {
            Toast.makeText(this, "Your location is not known yet, please try again", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());
        // The fallback is the raw pair, such as "12.97, 77.59", kept when geocoding throws, finds
        // nothing or has no first address line.
        String address = latitude + ", " + longitude;
        try {
            // Geocoder can need the network and throws IOException when its service is
            // unreachable; the catch keeps the coordinate fallback.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                address = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The coordinates are saved as the decimal strings built above, not as numbers.
        baseClass.setSharedPreferance(this, "shopLatitude", latitude);
        baseClass.setSharedPreferance(this, "shopLongitude", longitude);
        baseClass.setSharedPreferance(this, "shopaddress", address);
        finish();
    }
}
