/*
 * Stand-in for Tencent's location SDK, which no registry serves: how often fixes are wanted,
 * whether a cached fix may answer, and the level of detail (0 coordinates only, above 0 also
 * name and address).
 */
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    long interval;
    int requestLevel;
    boolean allowCache;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    public TencentLocationRequest setAllowCache(boolean allowCache) {
        this.allowCache = allowCache;
        return this;
    }

}
