/*
 * Converts picked image paths into maps of JPEG bytes and size on a background thread, then
 * replies once on the main thread with the whole list.
 */
package com.dranotia.flt_native;

import android.content.Context;
import android.os.AsyncTask;

import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class GetImageDataTask extends AsyncTask<GetImageDataParams, Void, List<HashMap<String, Object>>> {

    /**
     * Captured in doInBackground so that onPostExecute, which only receives the list, can answer
     * it.
     */
    private MethodChannel.Result result;

    @Override
    protected List<HashMap<String, Object>> doInBackground(GetImageDataParams... paramsArray) {
        GetImageDataParams params = paramsArray[0];
        List<HashMap<String, Object>> dataList = new ArrayList<>();
        List<String> pathList = params.pathList;
        Context context = params.context;
        result = params.result;
        PhotoLibraryUtil PLU = PhotoLibraryUtil.sharedInstance();
        for (int i = 0; i < pathList.size(); i++) {
            String imagePath = pathList.get(i);
            HashMap<String, Object> imageData = null;
            try {
                imageData = PLU.getImageData(context, imagePath);
            }
            catch (IOException e) {
            }
            // A failed read or an undecodable file adds null, so the output keeps one entry per
            // input path, in the same order.
            dataList.add(imageData);
        }
        return dataList;
    }

    @Override
    protected void onPostExecute(List<HashMap<String, Object>> result) {
        if (this.result != null) {
            this.result.success(result);
        }
    }
    
}
