/*
 * Drives FltNativePlugin through the example Host under Robolectric. Each test sends a call as
 * Dart would, then checks one of three things: the Reply, the Intent the host was asked to start,
 * or the last call the plugin pushed back. Permission prompts are settled either by granting on
 * the shadow application beforehand or by deny, which feeds a refusal back through the host's
 * listeners. Background work is waited for with Reply.await, which also idles the main looper. An
 * unanswered new Reply().await() simply runs pending main-thread work for its full five seconds.
 */
package com.dranotia.flt_native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;

import com.dranotia.flt_native.example.FltNativeExample.Host;
import com.dranotia.flt_native.example.FltNativeExample.Reply;
import com.dranotia.flt_native.map.FltMapActivity;
import com.dranotia.flt_native.webview.WebViewActivity;
import com.sun.net.httpserver.HttpServer;

import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FltNativePluginTest {

    /**
     * Image bytes for the save tests: saving them replies 1 and leaves one file ending in .png,
     * and the local server below serves the same bytes.
     */
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13};

    ActivityController<Host> controller;
    Host host;

    @Before
    public void register() {
        // A fresh Host per test, whose onCreate registers the plugin; the controller is kept so a
        // test can pause and resume the activity.
        controller = Robolectric.buildActivity(Host.class).setup();
        host = controller.get();
    }

    /**
     * Arguments are read as key, value, key, value: args("a", 1, "b", 2) gives {a=1, b=2}; an odd
     * count throws on the last key.
     */
    static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    void grant(String... permissions) {
        shadowOf(host.getApplication()).grantPermissions(permissions);
    }

    /** Answers the plugin's last permission request as denied. */
    void deny() {
        // The plugin's most recent permission request; if the plugin has not asked yet this is
        // null and the next line throws.
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // Goes through Host so the registered listeners are tried in order until one claims it, as
        // a real refusal would be.
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    MethodCall lastPush() {
        // Throws if nothing has been pushed yet.
        return host.pushed.get(host.pushed.size() - 1);
    }

    @Test
    public void answersTheSimpleCalls() throws Exception {
        // These calls are answered before call returns, so no await is needed; only the unknown
        // method is expected to come back notImplemented.
        assertTrue(((String) host.call("getPlatformVersion", null).value).startsWith("Android "));
        assertTrue(host.call("appleIAPPay", null).answered);
        assertTrue(host.call("setBadgeNumber", args("number", 3)).answered);
        assertTrue(host.call("somethingElse", null).notImplemented);
        assertTrue(host.call("reportEvent", args("eventId", "login", "label", "ok")).answered);
    }

    public static class DeviceApplication extends FltApplication {
        @Override
        public void onCreate() {
            // Stores the ANDROID_ID before FltApplication.onCreate reads it, so getDeviceId has a
            // known value to return.
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
            super.onCreate();
        }
    }

    @Test
    @Config(application = DeviceApplication.class)
    public void getDeviceIdRepliesTheAndroidId() {
        assertEquals("device-7", host.call("getDeviceId", null).value);
    }

    @Test
    public void opensPagesAndMaps() {
        assertTrue(host.call("openUrlInWebView", args("url", "https://example.com/a")).answered);
        // getNextStartedActivity takes the oldest started intent not yet read, so each check sees
        // the one launched by the call just before it.
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.com/a", web.getStringExtra("url"));
        // Building the activity with the captured intent checks that it starts from these extras
        // without throwing.
        Robolectric.buildActivity(WebViewActivity.class, web).setup();

        assertTrue(host.call("openUrlInBrowser", args("url", "https://example.com/b")).answered);
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/b", browser.getDataString());

        assertTrue(host.call("showLocationInMap", args("latitude", 39.9, "longitude", 116.4)).answered);
        Intent map = shadowOf(host).getNextStartedActivity();
        assertEquals(FltMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(39.9, map.getDoubleExtra("latitude", 0), 0);
        assertEquals(116.4, map.getDoubleExtra("longitude", 0), 0);
        Robolectric.buildActivity(FltMapActivity.class, map).setup();
    }

    /** One method: the location manager lives as long as the process. */
    @Test
    public void getLocationPushesTheFixOrNull() throws Exception {
        // No location permission yet, so the plugin asks; await runs that work so deny finds the
        // request.
        host.call("getLocation", null).await();
        deny();
        assertEquals("onGetLocationResult", lastPush().method);
        // A refusal reaches Dart as onGetLocationResult with null arguments.
        assertNull(lastPush().arguments);

        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        // With every provider off, a single call must push exactly one null result.
        for (String provider : locationManager.getAllProviders())
            shadowOf(locationManager).setProviderEnabled(provider, false);
        int pushes = host.pushed.size();
        host.call("getLocation", null).await();
        assertEquals(pushes + 1, host.pushed.size());
        assertNull(lastPush().arguments);

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Two requests wait with GPS the only provider on; the simulated location at 31.2, 121.5
        // is then pushed with those coordinates.
        host.call("getLocation", null).await();
        host.call("getLocation", null).await();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        shadowOf(locationManager).simulateLocation(fix);
        // Nobody answers this Reply, so await idles the main looper for the full five seconds,
        // giving the location time to arrive.
        new Reply().await();
        Map<?, ?> result = (Map<?, ?>) lastPush().arguments;
        assertEquals(31.2, (Double) result.get("latitude"), 1e-9);
        assertEquals(121.5, (Double) result.get("longitude"), 1e-9);
        pushes = host.pushed.size();
        // A later location, three seconds on in both wall and elapsed time so it reads as new; no
        // push may follow it.
        fix.setTime(fix.getTime() + 3000);
        fix.setElapsedRealtimeNanos(fix.getElapsedRealtimeNanos() + 3_000_000_000L);
        shadowOf(locationManager).simulateLocation(fix);
        new Reply().await();
        assertEquals("one fix, then the updates stop", pushes, host.pushed.size());
    }

    @Test
    public void saveImageToAlbumRepliesWhetherSaved() throws Exception {
        // No storage permission yet: the plugin asks, and after deny it replies -1 without saving.
        Reply denied = host.call("saveImageToAlbum", args("data", PNG, "album", "Pics"));
        deny();
        assertEquals(-1, denied.value);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        assertEquals(1, host.call("saveImageToAlbum", args("data", PNG, "album", "Pics")).await().value);
        // The album argument names a directory at the root of external storage, which should now
        // hold exactly one file.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Pics").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));

        // Bytes that don't decode as an image, and a call with neither data nor url, both reply 0.
        assertEquals(0, host.call("saveImageToAlbum", args("data", new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, "album", "Pics")).await().value);
        assertEquals(0, host.call("saveImageToAlbum", args("album", "Pics")).await().value);

        // Port 0 lets the system pick a free port, which is read back to build the url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, PNG.length);
            exchange.getResponseBody().write(PNG);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
            assertEquals(1, host.call("saveImageToAlbum", args("url", url, "album", "Web")).await().value);
        } finally {
            // stop(0) closes the server at once, even when the assertion above fails.
            server.stop(0);
        }
    }

    @Test
    public void leavesOtherPluginsResultsToThem() {
        boolean[] heard = new boolean[2];
        // These listeners come after the plugin's, so they are reached only when the plugin leaves
        // request codes 7 and 8 unclaimed.
        host.addActivityResultListener((requestCode, resultCode, data) -> heard[0] = true);
        host.addRequestPermissionsResultListener((requestCode, permissions, grantResults) -> heard[1] = true);
        Intent other = new Intent("other.PICK");
        host.startActivityForResult(other, 7);
        shadowOf(host).receiveResult(other, android.app.Activity.RESULT_OK, null);
        host.onRequestPermissionsResult(8, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Both flags set shows the plugin passed on results for requests it did not make.
        assertTrue(heard[0] && heard[1]);
    }

    @Test
    public void pushesNotificationsPausesAndResumes() {
        // setPackage limits the broadcast to this app; idling the main looper then delivers it.
        host.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(host.getPackageName()).putExtra("title", "Hi").putExtra("body", "There"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("onNotification", lastPush().method);
        // Only String extras arrive, and the pushed map must equal exactly these two pairs.
        assertEquals(args("title", "Hi", "body", "There"), lastPush().arguments);

        // The controller drives the activity's lifecycle; each step is expected to push onPause,
        // then onResume, to Dart.
        controller.pause();
        assertEquals("onPause", lastPush().method);
        controller.resume();
        assertEquals("onResume", lastPush().method);
    }

}
