/*
 * Bundles the context, the image (bytes or url), the album name and the pending Flutter result
 * into the one object SaveImageToLocalAlbumParamsTask accepts.
 */
package com.dranotia.flt_native;

import android.content.Context;

import io.flutter.plugin.common.MethodChannel;

class SaveImageToLocalAlbumParams {

    Context context;
    byte[] data;
    String url;
    String album;
    MethodChannel.Result result;

    SaveImageToLocalAlbumParams(Context _context, byte[] _data, String _url, String _album, MethodChannel.Result _result) {
        context = _context;
        data = _data;
        url = _url;
        album = _album;
        result = _result;
    }

}
