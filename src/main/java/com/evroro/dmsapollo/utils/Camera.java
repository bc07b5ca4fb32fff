package com.evroro.dmsapollo.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * One photo taken with the device's camera app into a file of the app's external files folder.
 * takePicture starts the camera through the fragment, so the fragment's onActivityResult gets
 * the result with the request code; getCameraBitmapPath then gives the photo's file.
 */
public class Camera {
    private final Fragment fragment;
    private final int requestCode;
    private final File file;
    private final boolean resetToCorrectOrientation;
    private final int imageHeight;

    private Camera(Builder builder, Fragment fragment) {
        this.fragment = fragment;
        this.requestCode = builder.requestCode;
        this.resetToCorrectOrientation = builder.resetToCorrectOrientation;
        this.imageHeight = builder.imageHeight;
        // getExternalFilesDir needs no storage permission. This folder must lie inside a path the
        // FileProvider shares, or getUriForFile throws.
        File directory = new File(fragment.requireContext().getExternalFilesDir(null), builder.directory);
        directory.mkdirs();
        // The name is fixed per Camera, so every takePicture writes over the previous photo.
        this.file = new File(directory, builder.name + "." + builder.imageFormat);
    }

    /**
     * The camera app writes the photo into the file through the app's FileProvider.
     */
    public void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(fragment.requireContext(), "com.evroro.dmsapollo.imageprovider", file));
        // Without this grant the camera app cannot open the content URI for writing.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The photo's path, or null when no photo was written. The file is first turned upright by its
     * EXIF orientation and scaled down to the image height, when the builder asked for it.
     */
    public String getCameraBitmapPath() {
        // A cancelled capture leaves the file missing or empty.
        if (!file.exists() || file.length() == 0) {
            return null;
        }
        // Nothing is asked for, so the file is returned just as the camera wrote it.
        if (!resetToCorrectOrientation && imageHeight <= 0) {
            return file.getPath();
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            Matrix matrix = new Matrix();
            if (resetToCorrectOrientation) {
                // getRotationDegrees gives 0, 90, 180 or 270. The JPEG written below carries no
                // EXIF, so this turn happens only once.
                matrix.postRotate(new ExifInterface(file.getPath()).getRotationDegrees());
            }
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (imageHeight > 0 && bitmap.getHeight() > imageHeight) {
                // The aspect ratio is kept. For example, 3000 by 4000 with a height of 1280 gives
                // a width of 3000 * 1280 / 4000 = 960.
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * imageHeight / bitmap.getHeight(), imageHeight, true);
            }
            // The camera's file is overwritten in place as a JPEG at quality 100, whatever
            // extension was set.
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            bitmap.recycle();
            return file.getPath();
        } catch (IOException e) {
            // Reached when the EXIF read or the rewrite fails.
            return null;
        }
    }

    /**
     * Unset values stay false, 0 and null; a null name or format becomes the text "null" in the
     * file name.
     */
    public static class Builder {
        private boolean resetToCorrectOrientation;
        private int requestCode;
        private String directory;
        private String name;
        private String imageFormat;
        private int imageHeight;

        public Builder resetToCorrectOrientation(boolean resetToCorrectOrientation) {
            this.resetToCorrectOrientation = resetToCorrectOrientation;
            return this;
        }

        public Builder setTakePhotoRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * A folder inside the app's external files folder.
         */
        public Builder setDirectory(String directory) {
            this.directory = directory;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * The file extension; the photo is a JPEG.
         */
        public Builder setImageFormat(String imageFormat) {
            this.imageFormat = imageFormat;
            return this;
        }

        /**
         * Zero or less keeps the camera's size; a taller photo is scaled down, never up.
         */
        public Builder setImageHeight(int imageHeight) {
            this.imageHeight = imageHeight;
            return this;
        }

        public Camera build(Fragment fragment) {
            return new Camera(this, fragment);
        }
    }
}
