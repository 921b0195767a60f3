/*
 * Stand-in for Tencent's location SDK, which no registry serves: hears each fix, or the error
 * that stopped one.
 */
package com.tencent.map.geolocation;

public interface TencentLocationListener {

    /** error is 0 with a fix; otherwise location is null and reason tells why. */
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);

}
