/*
 * Reports the events that Dart sends. No analytics service is part of the plugin, so each event
 * is logged with its id and label.
 */
package com.dranotia.flt_native;

import android.content.Context;

class ReportEventUtil {

    private static ReportEventUtil _instance;

    static synchronized ReportEventUtil sharedInstance() {
        if (_instance == null)
            _instance = new ReportEventUtil();
        return _instance;
    }

    void reportEvent(Context context, String eventId, String label) {
        System.err.println("[FN java] reportEvent, eventId: " + eventId + ", label: " + label);
    }

}
