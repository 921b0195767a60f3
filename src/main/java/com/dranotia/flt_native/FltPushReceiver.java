/*
 * Receives push messages and hands their string extras to Dart as an onNotification call.
 */
package com.dranotia.flt_native;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

public class FltPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only String extras are copied and extras of other types are dropped. An intent without
        // extras still sends an empty map, so every push reaches Dart.
        HashMap<String, String> notification = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String)
                    notification.put(key, (String) value);
            }
        }
        // Dart receives the map as the arguments of onNotification, sent through the shared
        // channel instance.
        FltMethodChannel.sharedInstance().onNotification(notification);
    }

}
