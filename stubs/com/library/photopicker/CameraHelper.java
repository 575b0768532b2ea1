// Stand-in for the photo picker library: makes an empty photo file in the app's pictures folder and an
// ACTION_IMAGE_CAPTURE intent writing to it; the path is null until a capture intent was made.
package com.library.photopicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

public class CameraHelper {
    private final Context context;
    private String path;

    public CameraHelper(Context context) {
        this.context = context;
    }

    public Intent createCaptureIntent() throws IOException {
        File dir = photoDir(context);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File photo = File.createTempFile("IMG_", ".jpg", dir);
        path = photo.getAbsolutePath();
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
    }

    public Intent openCamera() throws IOException {
        return createCaptureIntent();
    }

    public String getCurrentPhotoPath() {
        return path;
    }

    public String getImagePath() {
        return path;
    }

    public void handleCapturedPhoto() {
    }

    public void reset() {
    }

    static File photoDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return dir != null ? dir : new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
    }
}
