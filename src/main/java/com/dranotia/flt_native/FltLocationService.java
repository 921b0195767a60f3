/*
 * Wraps the location SDK in a process-wide singleton that starts periodic location updates and
 * relays each update to an FltHandler. getLocation builds the request, registers an anonymous
 * listener and keeps both the manager and that listener in fields. stopLocation later uses those
 * fields to unregister the listener. Updates keep arriving until stopLocation runs, so a caller
 * that wants a single fix stops it from inside its handler.
 */
package com.dranotia.flt_native;

import android.content.Context;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.map.geolocation.internal.TencentExtraKeys;

import java.util.HashMap;

class FltLocationService {

    private static FltLocationService _instance;

    /**
     * Creates the instance lazily; synchronized so two first calls at the same moment cannot build
     * two instances.
     */
    static synchronized FltLocationService sharedInstance() {
        if (_instance == null)
            _instance = new FltLocationService();
        return _instance;
    }

    private TencentLocationManager locationManager;
    /**
     * Only the listener from the latest getLocation call is held, so stopLocation removes that
     * one.
     */
    private TencentLocationListener locationListener;

    void getLocation(Context context, final FltHandler handler) {
        TencentLocationRequest locationRequest = TencentLocationRequest.create();
        // Updates are requested every 2000 ms, and cached fixes may be returned.
        locationRequest.setInterval(2000);
        TencentExtraKeys.setContext(context);
        locationRequest.setRequestLevel(1);
        locationRequest.setAllowCache(true);
        locationManager = TencentLocationManager.getInstance(context);
        // A request still running is replaced, so only the newest listener gets updates.
        if (locationListener != null)
            locationManager.removeUpdates(locationListener);
        locationListener = new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
                // Error code 0 means a usable fix, and the handler gets a map with latitude,
                // longitude, accuracy, name and address. Any other code gives the handler null.
                if (error == 0) {
                    HashMap<String, Object> result = new HashMap<>();
                    result.put("latitude", tencentLocation.getLatitude());
                    result.put("longitude", tencentLocation.getLongitude());
                    result.put("accuracy", tencentLocation.getAccuracy());
                    result.put("name", tencentLocation.getName());
                    result.put("address", tencentLocation.getAddress());
                    System.err.println("[FN java] onLocationChanged, ok");
                    handler.callback(result);
                } else {
                    System.err.println("[FN java] onLocationChanged, error: " + error + ", reason: +" + reason);
                    handler.callback(null);
                }
            }
            @Override
            public void onStatusUpdate(String name, int status, String desc) {
                System.err.println("[FN java] onStatusUpdate");
            }
        };
        int error = locationManager.requestLocationUpdates(locationRequest, locationListener);
        System.err.println("[FN java] start location " + error);
    }

    /**
     * Needs getLocation to have run first, since the manager and listener fields are only set
     * there.
     */
    void stopLocation() {
        locationManager.removeUpdates(locationListener);
    }

}
