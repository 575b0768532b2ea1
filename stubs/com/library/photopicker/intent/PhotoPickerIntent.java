// Stand-in for the photo picker library: opens PhotoPickerActivity; the result comes back under "select_result".
package com.library.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.library.photopicker.PhotoPickerActivity;
import com.library.photopicker.SelectMode;
import com.library.photopicker.SelectModel;

import java.util.ArrayList;

public class PhotoPickerIntent extends Intent {
    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    public void setSelectMode(SelectMode mode) {
        putExtra("select_count_mode", mode == SelectMode.SINGLE ? 0 : 1);
    }

    public void setSelectModel(SelectModel model) {
        putExtra("select_count_mode", model == SelectModel.SINGLE ? 0 : 1);
    }

    public void setShowCamera(boolean showCamera) {
        putExtra("show_camera", showCamera);
    }

    public void setMaxTotal(int total) {
        putExtra("max_select_count", total);
    }

    public void setMaxCount(int count) {
        putExtra("max_select_count", count);
    }

    public void setSelectedPaths(ArrayList<String> paths) {
        putStringArrayListExtra("default_list", paths == null ? null : new ArrayList<String>(paths));
    }

    public void setSelectedImages(ArrayList<String> paths) {
        setSelectedPaths(paths);
    }
}
