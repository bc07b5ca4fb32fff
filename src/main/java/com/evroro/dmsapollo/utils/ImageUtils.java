package com.evroro.dmsapollo.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;

import com.evroro.dmsapollo.interfaces.ImageSaveInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves the photos of the visits in the shared image folder and finds them again. From Android Q
 * on the photos are entries of the media store, found by file name; before Q they are plain files
 * of the folder.
 */
public class ImageUtils {
    private static final int JPEG_QUALITY = 90;

    private ImageUtils() {

    }

    /**
     * The image folder: relative to the shared storage, as the media store's RELATIVE_PATH holds
     * it, or as an absolute path.
     */
    public static String getFolderImages(boolean relative) {
        String folder = Environment.DIRECTORY_PICTURES + "/ApolloDMSFIT/Images";
        // DIRECTORY_PICTURES is "Pictures", so the relative form is
        // "Pictures/ApolloDMSFIT/Images".
        return relative ? folder : Environment.getExternalStorageDirectory() + "/" + folder;
    }

    /**
     * Saves the bitmap as a JPEG named fileName, with the position in its EXIF data unless both
     * coordinates are 0.0, then calls the callback. The callback is not called when the save
     * fails; a toast shows the error instead. Before Q the file is written into folder; from Q on
     * it is written in the cache folder first, then copied into the media store.
     */
    public static void createDirectoryAndSaveFile(Context context, Bitmap bitmap, String fileName, String folder,
                                                  double lat, double lng, ImageSaveInterface imageSaveInterface) {
        boolean mediaStore = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        // From Q on the photo goes through the cache folder and the media store, and folder is not
        // used.
        File file = new File(mediaStore ? context.getCacheDir().getPath() : folder, fileName);
        try {
            // A folder that could not be made shows up as an IOException from the
            // FileOutputStream.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            }
            // 0.0, 0.0 stands for no position, so a photo taken exactly there gets no location.
            if (lat != 0.0 || lng != 0.0) {
                // ExifInterface rewrites the saved file, so this comes after the JPEG is closed
                // and before the copy, so that the media store copy carries the position.
                ExifInterface exif = new ExifInterface(file.getPath());
                exif.setLatLong(lat, lng);
                exif.saveAttributes();
            }
            if (mediaStore) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                // The trailing slash is the form RELATIVE_PATH is matched in by the LIKE of
                // queryMediaStore.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, getFolderImages(true) + "/");
                Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
                if (uri == null) {
                    // Goes to the toast of the catch, like every other write error.
                    throw new IOException("Không lưu được hình " + fileName);
                }
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    Files.copy(file.toPath(), out);
                }
                // The cache copy is removed only after a full copy; if the copy fails it stays in
                // the cache.
                file.delete();
            }
            // Reached only when every step above succeeded.
            imageSaveInterface.onImageSaved();
        } catch (IOException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The media store entry of a photo, or null when the store has none.
     */
    public static Uri getUriFromFile(String fileName, Context context) {
        List<Uri> uris = getListUriFromFile(fileName, context);
        // With several entries of the same name, this is the first the query returns; no sort
        // order is given.
        return uris.isEmpty() ? null : uris.get(0);
    }

    /**
     * Every media store entry of the image folder with this file name.
     */
    public static List<Uri> getListUriFromFile(String fileName, Context context) {
        return queryMediaStore(context, MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                getFolderImages(true) + "/", fileName);
    }

    /**
     * The entries of a media store collection with this display name under this relative path.
     */
    static List<Uri> queryMediaStore(Context context, Uri collection, String relativePath, String fileName) {
        List<Uri> uris = new ArrayList<>();
        // The % suffix also matches subfolders of the path, and SQLite's LIKE ignores ASCII case.
        // The display name must match exactly.
        String selection = MediaStore.MediaColumns.DISPLAY_NAME + " = ? AND " + MediaStore.MediaColumns.RELATIVE_PATH + " LIKE ?";
        try (Cursor cursor = context.getContentResolver().query(collection, new String[]{MediaStore.MediaColumns._ID},
                selection, new String[]{fileName, relativePath + "%"}, null)) {
            // A null cursor gives an empty list.
            while (cursor != null && cursor.moveToNext()) {
                uris.add(ContentUris.withAppendedId(collection, cursor.getLong(0)));
            }
        }
        return uris;
    }

    /**
     * The bitmap as JPEG, Base64-encoded on one line, as the image upload sends it.
     */
    public static String convertImageToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        // NO_WRAP leaves out the line breaks that the default flags add every 76 characters.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
