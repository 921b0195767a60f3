/*
 * The picker screen, titled as ImagePicker says: a grid of the device's images (and videos when
 * asked for), newest first, after a camera cell when asked for. Tapping an item selects it or
 * takes it back, up to the maximum count, and done returns the chosen paths as "selectItems".
 * The camera returns its photo at once. With crop on, a single chosen image comes back as a
 * centred square JPEG in the cache. Back returns RESULT_CANCELED.
 */
package com.dranotia.flt_native.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dranotia.clrj.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends Activity {

    /**
     * Request code for the camera intent; only this code with RESULT_OK ends the picker with the
     * photo.
     */
    private static final int CameraRequestCode = 1;

    /**
     * The same instance that ImagePicker.start was configured on. Its fields are read when needed,
     * so options must be set before start.
     */
    private final ImagePicker picker = ImagePicker.getInstance();
    /**
     * Media paths, newest first, filled once in onCreate; grid position p maps to paths[p -
     * cameraCells()].
     */
    private final List<String> paths = new ArrayList<>();
    /**
     * Chosen paths in tap order; it never grows past maxCount because onItemClick checks the size
     * before adding.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    /**
     * Set just before the camera starts and read when it returns, since the camera writes its
     * photo into this file.
     */
    private File cameraFile;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(picker.title);
        setContentView(R.layout.image_picker);
        loadPaths();
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // With the camera cell on, position 0 is the camera and the images start at 1: 10
                // paths give 11 cells.
                return cameraCells() + paths.size();
            }

            @Override
            public Object getItem(int position) {
                return position < cameraCells() ? null : paths.get(position - cameraCells());
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is never reused; each call builds a fresh cell, which is how the
                // selection frame updates after notifyDataSetChanged.
                return position < cameraCells() ? cameraCell() : imageCell((String) getItem(position));
            }
        };
        GridView grid = findViewById(R.id.grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> onItemClick(position));
        // Done with nothing selected still returns RESULT_OK, with an empty list.
        findViewById(R.id.done).setOnClickListener(view -> finishWithPaths(selected));
    }

    private int cameraCells() {
        return picker.showCamera ? 1 : 0;
    }

    private void loadPaths() {
        List<String> types = new ArrayList<>();
        if (picker.showImage)
            types.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        if (picker.showVideo)
            types.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        // With neither images nor videos asked for, the grid shows only the camera cell, if there
        // is one.
        if (types.isEmpty())
            return;
        // One type binds a single placeholder; two types bind the image and video values to IN (?,
        // ?), matching the two selection arguments.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + (types.size() == 1 ? " = ?" : " IN (?, ?)");
        try (Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.MediaColumns.DATA}, selection, types.toArray(new String[0]),
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            // Column 0 is DATA, each file's path; a null cursor leaves paths empty.
            while (cursor != null && cursor.moveToNext())
                paths.add(cursor.getString(0));
        }
    }

    private int cellSize() {
        // Cells are a third of the screen width: a 1080-pixel screen gives 360-pixel squares.
        return getResources().getDisplayMetrics().widthPixels / 3;
    }

    private View cameraCell() {
        TextView camera = new TextView(this);
        camera.setText(R.string.picker_camera);
        camera.setGravity(Gravity.CENTER);
        camera.setTextColor(Color.WHITE);
        camera.setBackgroundColor(getColor(R.color.picker_camera));
        camera.setLayoutParams(new AbsListView.LayoutParams(cellSize(), cellSize()));
        return camera;
    }

    /** A chosen image shows a coloured frame. */
    private View imageCell(String path) {
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(new AbsListView.LayoutParams(cellSize(), cellSize()));
        // The 8-pixel padding leaves a strip of background around the picture, and that strip
        // shows the selected colour.
        image.setPadding(8, 8, 8, 8);
        image.setBackgroundColor(selected.contains(path) ? getColor(R.color.picker_selected) : Color.TRANSPARENT);
        // Needs an ImageLoader set on the builder; the call is made again each time the cell is
        // rebuilt.
        picker.imageLoader.loadImage(image, path);
        return image;
    }

    private void onItemClick(int position) {
        if (position < cameraCells()) {
            openCamera();
            return;
        }
        String path = paths.get(position - cameraCells());
        // Tapping a chosen path unselects it, while a new tap at the limit does nothing: with
        // maxCount 1, a second image is ignored until the first is unselected.
        if (selected.contains(path))
            selected.remove(path);
        else if (selected.size() < picker.maxCount)
            selected.add(path);
        // Redraws every cell so the frames match the new selection.
        adapter.notifyDataSetChanged();
    }

    private void openCamera() {
        // The millisecond timestamp keeps successive photos in separate files.
        cameraFile = new File(getCacheDir(), "camera-" + System.currentTimeMillis() + ".jpg");
        // The authority is the package name plus .fileprovider. FileProvider needs a matching
        // provider declaration that covers the cache directory, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), CameraRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera leaves the picker open. The photo returns alone, ignoring any grid
        // selection, and is still cropped when crop is on.
        if (requestCode == CameraRequestCode && resultCode == RESULT_OK) {
            ArrayList<String> photo = new ArrayList<>();
            photo.add(cameraFile.getPath());
            finishWithPaths(photo);
        }
    }

    private void finishWithPaths(ArrayList<String> chosen) {
        ArrayList<String> items = new ArrayList<>(chosen);
        // Cropping applies only to exactly one path; several paths, or none, come back unchanged.
        if (picker.crop && items.size() == 1)
            items.set(0, cropSquare(items.get(0)));
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("selectItems", items));
        finish();
    }

    /** The centred square of the image as a JPEG in the cache; the image itself if it can't be read. */
    private String cropSquare(String path) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null)
            return path;
        int side = Math.min(source.getWidth(), source.getHeight());
        // The offsets centre the square: a 4000x3000 image gives side 3000 and starts at x 500, y
        // 0.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        File file = new File(getCacheDir(), "crop-" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written at JPEG quality 90; if writing fails, the uncropped path is returned
            // instead.
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        }
        catch (IOException e) {
            return path;
        }
    }

}
