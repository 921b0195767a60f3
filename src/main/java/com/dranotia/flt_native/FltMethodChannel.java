/*
 * Singleton that holds the Flutter channel registered by the plugin and pushes native events
 * (notifications, pause, resume) to Dart under fixed method names.
 */
package com.dranotia.flt_native;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

class FltMethodChannel {

    private static FltMethodChannel _instance;

    static synchronized FltMethodChannel sharedInstance() {
        if (_instance == null)
            _instance = new FltMethodChannel();
        return _instance;
    }

    private MethodChannel _channel;

    void setChannel(final MethodChannel channel) {
        _channel = channel;
    }

    private void invokeMethod(String method, Object arguments) {
        // Events raised before setChannel has been called are dropped silently, not queued.
        if (_channel == null)
            return;
        _channel.invokeMethod(method, arguments);
    }

    /**
     * The notification map is passed unchanged as the call arguments.
     */
    void onNotification(Map<String, String> notification) {
        sharedInstance().invokeMethod("onNotification", notification);
    }

    void onPause() {
        sharedInstance().invokeMethod("onPause", null);
    }

    void onResume() {
        sharedInstance().invokeMethod("onResume", null);
    }

}
