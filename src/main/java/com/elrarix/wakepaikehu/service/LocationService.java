/*
 * Turns device location updates into a street name stored on Myapplication. After construction,
 * start registers this object with each enabled provider at the smallest interval and distance,
 * and stop unregisters it. Each onLocationChanged does the reverse geocoding on a new thread
 * because Geocoder lookups block. Only the first match's thoroughfare is stored; an IOException is
 * logged and leaves the old street in place.
 */
package com.elrarix.wakepaikehu.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.elrarix.wakepaikehu.application.Myapplication;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 定位服务：监听设备位置，在子线程里用 Geocoder 把位置转成街道，存到 Myapplication
 */
public class LocationService implements LocationListener {

    private final Myapplication application;
    private final LocationManager manager;
    private final Geocoder geocoder;

    public LocationService(Context context) {
        application = (Myapplication) context.getApplicationContext();
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The Geocoder is created with the Chinese locale, so address names come back in that
        // locale.
        geocoder = new Geocoder(application, Locale.CHINA);
    }

    /**
     * 开始定位；没有定位权限时什么也不做
     */
    public void start() {
        // Either fine or coarse permission is enough. Only when both are missing does start return
        // without registering.
        if (ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        for (String provider : manager.getProviders(true)) {
            // Zero time and zero distance ask each provider for updates as often as it can send
            // them.
            manager.requestLocationUpdates(provider, 0, 0, this);
        }
    }

    public void stop() {
        manager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(final Location location) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // The first result is used only if it has a thoroughfare, so a lookup without
                    // one keeps the previous street.
                    if (addresses != null && !addresses.isEmpty() && addresses.get(0).getThoroughfare() != null) {
                        application.setStreet(addresses.get(0).getThoroughfare());
                    }
                } catch (IOException e) {
                    Log.e("LocationService", "getFromLocation: " + e);
                }
            }
        }).start();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
