/*
 * The application: keeps the device id and the WeChat API that the plugin uses, and tells Dart
 * through FltMethodChannel when an activity of the app pauses or resumes.
 */
package com.dranotia.flt_native;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.provider.Settings;

import com.dranotia.clrj.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class FltApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /** The device's ANDROID_ID. */
    public static String deviceId;
    /** WeChat's API, registered with the app id of the weixin_app_id string. */
    public static IWXAPI wxapi;

    @Override
    public void onCreate() {
        super.onCreate();
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String appId = getString(R.string.weixin_app_id);
        wxapi = WXAPIFactory.createWXAPI(this, appId, true);
        wxapi.registerApp(appId);
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        FltMethodChannel.sharedInstance().onPause();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        FltMethodChannel.sharedInstance().onResume();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

}
