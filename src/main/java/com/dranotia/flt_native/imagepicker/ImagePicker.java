/*
 * Opens the image picker screen. One process-wide builder: the caller sets the options and calls
 * start, and ImagePickerActivity reads them back from the same instance.
 */
package com.dranotia.flt_native.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {

    private static ImagePicker _instance;

    public static synchronized ImagePicker getInstance() {
        if (_instance == null)
            _instance = new ImagePicker();
        return _instance;
    }

    String title;
    boolean showCamera;
    boolean showImage;
    boolean showVideo;
    boolean crop;
    int maxCount = 1;
    ImageLoader imageLoader;

    public ImagePicker setTitle(String title) {
        this.title = title;
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImagePicker showImage(boolean showImage) {
        this.showImage = showImage;
        return this;
    }

    public ImagePicker showVideo(boolean showVideo) {
        this.showVideo = showVideo;
        return this;
    }

    public ImagePicker setCrop(boolean crop) {
        this.crop = crop;
        return this;
    }

    public ImagePicker setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public ImagePicker setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    /** The screen answers requestCode with RESULT_OK and the chosen paths under "selectItems". */
    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), requestCode);
    }

}
