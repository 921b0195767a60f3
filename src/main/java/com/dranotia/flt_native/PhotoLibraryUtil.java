/*
 * Reads and writes image files for the plugin. getImageData decodes a file in two passes: the
 * first reads only the bounds, and the second uses a sample size that brings the larger side to
 * roughly 1000 pixels. It returns JPEG bytes with the decoded width and height. The saving methods
 * detect the image type from the leading bytes and pick an unused file name in an album folder
 * under external storage. They then copy the data there and ask the media scanner to index the new
 * file.
 */
package com.dranotia.flt_native;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;

class PhotoLibraryUtil {

    private static PhotoLibraryUtil _instance;

    static synchronized PhotoLibraryUtil sharedInstance() {
        if (_instance == null)
            _instance = new PhotoLibraryUtil();
        return _instance;
    }

    HashMap<String, Object> getImageData(Context context, String path) throws IOException {
        // A null path yields null, which GetImageDataTask stores as a null entry.
        if (path == null) {
            return null;
        }
        return getImageDataFromUri(context, Uri.fromFile(new File(path)));
    }

    private HashMap<String, Object> getImageDataFromUri(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options and allocates no pixels. That pass
        // consumes the stream, so it is closed and reopened for the real decode.
        options.inJustDecodeBounds = true;
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(inputStream, null, options);
        if (inputStream != null) {
            inputStream.close();
        }

        // Target bounds are 1000 by 1000; calculateInSampleSize chooses the reduction factor from
        // them.
        options.inSampleSize = calculateInSampleSize(options, 1000, 1000);
        options.inJustDecodeBounds = false;
        inputStream = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        if (inputStream != null) {
            inputStream.close();
        }
        // A null bitmap means the content could not be decoded, so the caller gets null instead of
        // an exception.
        if (bitmap == null) {
            return null;
        }

        // Quality 1.0 maps to JPEG quality 100. Width and height are read before recycle and
        // describe the downsampled bitmap, not the original file.
        byte[] imageData = getJpegBytesFromBitmap(bitmap, 1.0);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        bitmap.recycle();

        HashMap<String, Object> result = new HashMap<>();
        result.put("data", imageData);
        result.put("width", width);
        result.put("height", height);
        return result;
    }

    private byte[] getJpegBytesFromBitmap(Bitmap bitmap, double quality) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, (int) (100.0 * quality), byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Divides each side by the larger requested side, rounds, and keeps the larger factor. For
     * 4000 by 3000 against 1000: 3000/1000 rounds to 3 and 4000/1000 to 4, giving 4. For 1500 by
     * 800: 0.8 rounds to 1 and 1.5 to 2, giving 2. An image within both limits keeps 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            int maxLength = reqHeight > reqWidth ? reqHeight : reqWidth;

            inSampleSize = Math.round((float) height / maxLength);
            int widthInSampleSize = Math.round((float) width / maxLength);

            inSampleSize = inSampleSize > widthInSampleSize ? inSampleSize : widthInSampleSize;
        }
        return inSampleSize;
    }

    /**
     * Two streams over the same bytes are needed because type detection consumes the first 8
     * bytes. An unsupported type throws before any file is created.
     */
    void saveImageToLocalAlbum(Context context, byte[] imageData, String album) throws Exception {
        String imageSuffix = getImageSuffix(new ByteArrayInputStream(imageData));
        InputStream inputStream = new ByteArrayInputStream(imageData);
        File imageFile = getImageFileName(album, imageSuffix);
        FileOutputStream outputStream = new FileOutputStream(imageFile);
        copyStream(inputStream, outputStream);
        inputStream.close();
        outputStream.close();
        addFileToMediaLibrary(context, imageFile);
    }

    /**
     * The URL is fetched twice, once to detect the type and once to copy the full body into the
     * file. Network and type errors propagate to the caller.
     */
    void saveImageToLocalAlbum(Context context, String imageUrl, String album) throws Exception {
        InputStream typeStream = new URL(imageUrl).openStream();
        String imageSuffix;
        try {
            imageSuffix = getImageSuffix(typeStream);
        } finally {
            typeStream.close();
        }
        InputStream inputStream = new URL(imageUrl).openStream();
        File imageFile = getImageFileName(album, imageSuffix);
        FileOutputStream outputStream = new FileOutputStream(imageFile);
        try {
            copyStream(inputStream, outputStream);
        } catch (Exception e) {
            // A partial download leaves no file behind.
            imageFile.delete();
            throw e;
        } finally {
            inputStream.close();
            outputStream.close();
        }
        addFileToMediaLibrary(context, imageFile);
    }

    private File getImageFileName(String album, String suffix) {
        File folder = getAlbumPath(album);
        Calendar now = Calendar.getInstance();
        // Names follow year-month-day-n, with an unpadded 1-based month. n starts at 1 and rises
        // until no file of that name exists, so if -1 and -2 already exist for the day, the next
        // save gets -3.
        String prefix = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DATE);
        int n = 1;
        File file = null;
        while (true) {
            String name = prefix + "-" + (n++) + suffix;
            file = new File(folder, name);
            if (!file.exists()) {
                break;
            }
        }
        return file;
    }

    private File getAlbumPath(String album) {
        // The album name is joined to the external storage root, and a missing folder is created
        // together with any missing parents.
        String path = Environment.getExternalStorageDirectory() + "/" + album;
        File folder = new File(path);
        if (!folder.exists() || !folder.isDirectory()) {
            folder.mkdirs();
        }
        return folder;
    }

    private void addFileToMediaLibrary(Context context, File imageFile) {
        // Null MIME types and a null callback let the scanner infer the type and finish without
        // notifying anyone.
        MediaScannerConnection.scanFile(context, new String[] { imageFile.getAbsolutePath() }, null, null);
    }

    private String getImageSuffix(InputStream inputStream) throws Exception {
        // Hex-encodes the first 8 bytes and matches them against the prefixes marked below;
        // anything else throws.
        byte[] buffer = new byte[8];
        inputStream.read(buffer);
        StringBuilder sb = new StringBuilder();
        for (byte b : buffer) {
            sb.append(String.format("%02x", b));
        }
        String imageType = sb.toString();
        String result = null;
        if (imageType.startsWith("ffd8")) {
            // jpg
            result = ".jpg";
        } else if (imageType.startsWith("89504e47")) {
            // png
            result = ".png";
        } else if (imageType.startsWith("47494638")) {
            // gif
            result = ".gif";
        } else if (imageType.startsWith("424d")) {
            // bmp
            result = ".bmp";
        } else {
            throw new Exception("image type not supported");
        }
        return result;
    }

    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Copies in 1024-byte chunks until read returns -1; neither stream is closed here, which
        // the callers do.
        byte[] buffer = new byte[1024];
        while (true) {
            int length = inputStream.read(buffer);
            if (length == -1) {
                break;
            }
            outputStream.write(buffer, 0, length);
        }
    }

}
