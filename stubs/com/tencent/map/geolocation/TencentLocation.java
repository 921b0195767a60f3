/*
 * Stand-in for Tencent's location SDK, which no registry serves: one location fix.
 */
package com.tencent.map.geolocation;

public interface TencentLocation {

    double getLatitude();

    double getLongitude();

    float getAccuracy();

    /** The place's name, or null when it is not known. */
    String getName();

    /** The place's address, or null when it is not known. */
    String getAddress();

}
