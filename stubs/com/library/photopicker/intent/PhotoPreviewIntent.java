// Stand-in for the photo picker library: opens PhotoPreviewActivity; the kept paths come back under "preview_result".
package com.library.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.library.photopicker.PhotoPreviewActivity;

import java.util.ArrayList;

public class PhotoPreviewIntent extends Intent {
    public PhotoPreviewIntent(Context context) {
        super(context, PhotoPreviewActivity.class);
    }

    public void setCurrentItem(int position) {
        putExtra("current_item", position);
    }

    public void setCurrentPosition(int position) {
        setCurrentItem(position);
    }

    public void setPhotoPaths(ArrayList<String> paths) {
        putStringArrayListExtra("photo_paths", paths == null ? null : new ArrayList<String>(paths));
    }

    public void setSelectedImages(ArrayList<String> paths) {
        setPhotoPaths(paths);
    }
}
