/*
 * Loads the picker's images with Glide.
 */
package com.dranotia.flt_native;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dranotia.flt_native.imagepicker.ImageLoader;

import java.io.File;

class GlideLoader implements ImageLoader {

    private final Context context;

    GlideLoader(Context context) {
        this.context = context;
    }

    @Override
    public void loadImage(ImageView imageView, String imagePath) {
        // Loads straight from the file path and centre-crops to fill the square cell; Glide's
        // lifetime follows the context given to the constructor.
        Glide.with(context).load(new File(imagePath)).centerCrop().into(imageView);
    }

}
