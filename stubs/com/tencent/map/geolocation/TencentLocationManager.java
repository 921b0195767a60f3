/*
 * Stand-in for Tencent's location SDK, which no registry serves. It hands on to Android's own
 * location service: fixes come from the enabled providers of LocationManager, and name and
 * address from Geocoder where it answers. Listeners hear fixes on the main thread.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {

    /** Error given when no enabled provider can give a fix. */
    public static final int ERROR_NO_PROVIDER = 1;

    private static TencentLocationManager _instance;

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (_instance == null)
            _instance = new TencentLocationManager(context.getApplicationContext());
        return _instance;
    }

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns 0 when updates have started. With no enabled provider it returns ERROR_NO_PROVIDER
     * and the listener hears that error too.
     */
    public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
        List<String> providers = locationManager.getProviders(true);
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        if (providers.isEmpty()) {
            handler.post(() -> listener.onLocationChanged(null, ERROR_NO_PROVIDER, "no location provider enabled"));
            return ERROR_NO_PROVIDER;
        }
        final LocationListener androidListener = location -> {
            if (listeners.get(listener) != null)
                listener.onLocationChanged(toTencentLocation(location, request), 0, "OK");
        };
        listeners.put(listener, androidListener);
        Location cached = null;
        for (String provider : providers) {
            if (request.allowCache && cached == null)
                cached = locationManager.getLastKnownLocation(provider);
            locationManager.requestLocationUpdates(provider, request.interval, 0, androidListener, Looper.getMainLooper());
        }
        if (cached != null) {
            final Location fix = cached;
            handler.post(() -> androidListener.onLocationChanged(fix));
        }
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener androidListener = listeners.remove(listener);
        if (androidListener != null)
            locationManager.removeUpdates(androidListener);
    }

    private TencentLocation toTencentLocation(final Location location, TencentLocationRequest request) {
        Address place = null;
        if (request.requestLevel > 0 && Geocoder.isPresent()) {
            try {
                List<Address> places = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (places != null && !places.isEmpty())
                    place = places.get(0);
            } catch (Exception e) {
                System.err.println("[TencentLocationManager] geocoder: " + e);
            }
        }
        final String name = place == null ? null : place.getFeatureName();
        final String address = place == null ? null : place.getAddressLine(0);
        return new TencentLocation() {
            @Override public double getLatitude() { return location.getLatitude(); }
            @Override public double getLongitude() { return location.getLongitude(); }
            @Override public float getAccuracy() { return location.getAccuracy(); }
            @Override public String getName() { return name; }
            @Override public String getAddress() { return address; }
        };
    }

}
