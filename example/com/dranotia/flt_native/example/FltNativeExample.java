/*
 * The start: plays Flutter's part under Robolectric and nothing more. Host is the Registrar and
 * the messenger; it registers FltNativePlugin, forwards permission and activity results to its
 * listeners until one handles them, and prints every reply and every call that the plugin pushes
 * back to Dart.
 *
 *   mvn -q test -Dtest=FltNativeExample -Dmethod=getLocation -Dargs='{}'
 */
package com.dranotia.flt_native.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dranotia.flt_native.FltNativePlugin;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FltNativeExample {

    @Test
    public void run() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The user allows what the plugin asks for.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        JSONObject json = new JSONObject(System.getProperty("args", "{}"));
        Map<String, Object> args = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            args.put(key, json.get(key));
        }
        host.call(System.getProperty("method", "getPlatformVersion"), args).await();
    }

    /** The Flutter side: registers the plugin when created and hands it Dart's calls. */
    public static class Host extends Activity implements PluginRegistry.Registrar, BinaryMessenger {

        private final List<PluginRegistry.RequestPermissionsResultListener> permissionListeners = new ArrayList<>();
        private final List<PluginRegistry.ActivityResultListener> activityListeners = new ArrayList<>();
        private MethodChannel.MethodCallHandler handler;
        /** Every call pushed to Dart, in order. */
        public final List<MethodCall> pushed = new ArrayList<>();

        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FltNativePlugin.registerWith(this);
        }

        /** Sends a call as Dart does; its answer lands in the returned Reply. */
        public Reply call(String method, Object arguments) {
            Reply reply = new Reply();
            handler.onMethodCall(new MethodCall(method, arguments), reply);
            return reply;
        }

        @Override
        public void send(String channel, MethodCall call) {
            System.out.println("pushed to Dart: " + call.method + " " + call.arguments);
            pushed.add(call);
        }

        @Override
        public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (PluginRegistry.RequestPermissionsResultListener listener : permissionListeners)
                if (listener.onRequestPermissionsResult(requestCode, permissions, grantResults))
                    return;
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            for (PluginRegistry.ActivityResultListener listener : activityListeners)
                if (listener.onActivityResult(requestCode, resultCode, data))
                    return;
        }

        @Override
        public Activity activity() {
            return this;
        }

        @Override
        public Context context() {
            return getApplicationContext();
        }

        @Override
        public BinaryMessenger messenger() {
            return this;
        }

        @Override
        public PluginRegistry.Registrar addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
            permissionListeners.add(listener);
            return this;
        }

        @Override
        public PluginRegistry.Registrar addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
            activityListeners.add(listener);
            return this;
        }

    }

    /** The answer to one call. */
    public static class Reply implements MethodChannel.Result {

        public boolean answered;
        public boolean notImplemented;
        public Object value;

        @Override
        public void success(Object result) {
            System.out.println("reply: " + result);
            value = result;
            answered = true;
        }

        @Override
        public void notImplemented() {
            System.out.println("reply: not implemented");
            notImplemented = answered = true;
        }

        /** Runs the main thread's work, and waits up to five seconds for work in the background. */
        public Reply await() throws InterruptedException {
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (answered)
                    break;
                Thread.sleep(100);
            }
            return this;
        }

    }

}
