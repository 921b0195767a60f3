/*
 * Saves an image into the album on a background thread, from its bytes when there are any, else
 * from its url, then replies on the main thread: 1 when saved, 0 when saving failed.
 */
package com.dranotia.flt_native;

import android.os.AsyncTask;

import io.flutter.plugin.common.MethodChannel;

class SaveImageToLocalAlbumParamsTask extends AsyncTask<SaveImageToLocalAlbumParams, Void, Integer> {

    private MethodChannel.Result result;

    @Override
    protected Integer doInBackground(SaveImageToLocalAlbumParams... paramsArray) {
        SaveImageToLocalAlbumParams params = paramsArray[0];
        result = params.result;
        PhotoLibraryUtil PLU = PhotoLibraryUtil.sharedInstance();
        try {
            if (params.data != null)
                PLU.saveImageToLocalAlbum(params.context, params.data, params.album);
            else
                PLU.saveImageToLocalAlbum(params.context, params.url, params.album);
            return 1;
        }
        catch (Exception e) {
            System.err.println("[FN java] save image error: " + e);
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer saved) {
        if (result != null) {
            result.success(saved);
        }
    }

}
