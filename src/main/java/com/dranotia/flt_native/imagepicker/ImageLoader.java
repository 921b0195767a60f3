/*
 * Loads a picked file into a cell of the picker's grid.
 */
package com.dranotia.flt_native.imagepicker;

import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(ImageView imageView, String imagePath);

}
