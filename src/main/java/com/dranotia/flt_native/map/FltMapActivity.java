/*
 * Shows a map page marking the "latitude" and "longitude" extras.
 */
package com.dranotia.flt_native.map;

import com.dranotia.flt_native.webview.WebViewActivity;

public class FltMapActivity extends WebViewActivity {

    @Override
    protected String url() {
        // Missing extras default to 0, so the map opens at 0, 0. The same pair sets both the
        // marker and the centre of the view, at zoom 16.
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        return "https://www.openstreetmap.org/?mlat=" + latitude + "&mlon=" + longitude
                + "#map=16/" + latitude + "/" + longitude;
    }

}
