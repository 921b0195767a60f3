/*
 * Stand-in for Tencent's location SDK, which no registry serves. The SDK keeps the context given
 * here for its own work; this stand-in's manager takes its context from getInstance instead, so
 * there is nothing to keep.
 */
package com.tencent.map.geolocation.internal;

import android.content.Context;

public class TencentExtraKeys {

    public static void setContext(Context context) {
    }

}
