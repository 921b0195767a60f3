/*
 * Bundles the context, picked file paths and pending Flutter result into the one object
 * GetImageDataTask accepts, since an AsyncTask takes a single parameter type.
 */
package com.dranotia.flt_native;

import android.content.Context;

import io.flutter.plugin.common.MethodChannel;

import java.util.List;

class GetImageDataParams {

    Context context;
    List<String> pathList;
    MethodChannel.Result result;

    GetImageDataParams(Context _context, List<String> _list, MethodChannel.Result _result) {
        context = _context;
        pathList = _list;
        result = _result;
    }
    
}
