/*
 * Runs the "pickImage" channel method end to end under Robolectric. register writes two PNGs to
 * the cache directory and has a fake MediaStore provider list them. pick calls the host and builds
 * the picker activity from the intent the host started. choose taps grid cells and the done
 * button, then hands the picker's result back to the host before awaiting the reply. The calls
 * must run in the order register, pick, then choose, because each uses the fields the one before
 * it sets.
 */
package com.dranotia.flt_native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.dranotia.clrj.R;
import com.dranotia.flt_native.example.FltNativeExample.Host;
import com.dranotia.flt_native.example.FltNativeExample.Reply;
import com.dranotia.flt_native.imagepicker.ImagePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    /** The device's pictures, as MediaStore lists them. */
    public static class Media extends ContentProvider {
        /**
         * Static, so the test can fill it and the provider instance that Robolectric creates can
         * read it. register clears it so each test sees only the two images it writes.
         */
        static final List<String> images = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection, selection and order. Every query gets one DATA column with a row per
         * path, in the order the paths were added, so the picker lists 40x20 before 30x60.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            for (String image : images)
                cursor.addRow(new Object[]{image});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    Host host;
    Reply reply;
    Intent pickerIntent;
    ImagePickerActivity picker;

    @Before
    public void register() throws Exception {
        host = Robolectric.buildActivity(Host.class).setup().get();
        // Registered under MediaStore.AUTHORITY, so the picker's MediaStore queries resolve to the
        // provider above.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Media.images.clear();
        // Each pair is {width, height}, giving files such as "40x20.png". ImageIO writes real
        // PNGs, so decoding them yields the sizes the tests assert.
        for (int[] size : new int[][]{{40, 20}, {30, 60}}) {
            File file = new File(host.getCacheDir(), size[0] + "x" + size[1] + ".png");
            ImageIO.write(new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB), "png", file);
            Media.images.add(file.getPath());
        }
    }

    void pick(boolean crop, int maxCount) {
        // With both permissions granted, pickImage starts the picker instead of waiting on a
        // permission request.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        reply = host.call("pickImage", FltNativePluginTest.args("crop", crop, "maxCount", maxCount));
        // The same intent is kept, so that choose can deliver the result against the request the
        // host made.
        pickerIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        picker = Robolectric.buildActivity(ImagePickerActivity.class, pickerIntent).setup().get();
    }

    /** Taps the grid's cells; the camera cell comes first. */
    List<Map<String, Object>> choose(int... cells) throws Exception {
        GridView grid = picker.findViewById(R.id.grid);
        // The view is null and the id is the position. Cell 0 is the camera, so cell 1 is the
        // 40x20 image and cell 2 is the 30x60 one.
        for (int cell : cells)
            grid.performItemClick(null, cell, cell);
        picker.findViewById(R.id.done).performClick();
        // Robolectric does not route the result back by itself. Without this step the host never
        // sees it, and await has nothing to return.
        shadowOf(host).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return (List<Map<String, Object>>) reply.await().value;
    }

    @Test
    public void returnsTheChosenImages() throws Exception {
        pick(false, 9);
        assertEquals("相册", picker.getTitle().toString());
        // The images come back in tap order: cell 1 gives 40x20 and cell 2 gives 30x60.
        List<Map<String, Object>> images = choose(1, 2);
        assertEquals(2, images.size());
        assertEquals(40, images.get(0).get("width"));
        assertEquals(20, images.get(0).get("height"));
        assertEquals(30, images.get(1).get("width"));
        assertEquals(60, images.get(1).get("height"));
    }

    @Test
    public void cropsOneImageToASquare() throws Exception {
        pick(true, 0);
        // Only the first tap counts: 30x60 cropped to a square of its shorter side gives 30x30.
        // Keeping the 40x20 image would have given 20x20.
        List<Map<String, Object>> images = choose(2, 1);
        assertEquals("a max count of 0 allows one image", 1, images.size());
        assertEquals(30, images.get(0).get("width"));
        assertEquals(30, images.get(0).get("height"));
    }

    @Test
    public void cancelRepliesAnEmptyListAndDenialNull() throws Exception {
        pick(false, 9);
        picker.onBackPressed();
        // Back press leaves the picker with a cancel result, which is forwarded the same way.
        shadowOf(host).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(0, ((List<?>) reply.await().value).size());

        // With CAMERA denied, the next call waits for a permission result, which the test supplies
        // by hand.
        shadowOf(host.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Reply denied = host.call("pickImage", FltNativePluginTest.args("crop", false, "maxCount", 1));
        // The permissions array holds two nulls. The results are one PERMISSION_GRANTED (0) and
        // one PERMISSION_DENIED (-1), and the one denial is enough for a null reply.
        host.onRequestPermissionsResult(1001, new String[2], new int[]{0, -1});
        assertNull(denied.value);
        // answered tells a null reply apart from no reply at all.
        assertEquals(true, denied.answered);
    }

}
