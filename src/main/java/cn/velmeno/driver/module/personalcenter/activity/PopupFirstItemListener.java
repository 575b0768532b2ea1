/*
 * Closes the popup and starts the camera, telling it to write the photo to a new file in the app
 * directory. The file name is the current epoch milliseconds plus ".jpg", for example
 * "1500000000000.jpg". Both the name and the full path are stored on the activity before
 * launching, so its result handling can find the file. Request code 1433 is the same one the
 * gallery item uses.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import cn.velmeno.driver.util.StorageUtils;

import java.io.File;

/**
 * 选图弹窗的"拍照"：照片存到应用目录下的 tempPath
 */
class PopupFirstItemListener implements View.OnClickListener {

    private final PersonalProfileBetaSpecialVersionActivity activity;

    PopupFirstItemListener(PersonalProfileBetaSpecialVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.popupWindow != null) {
            activity.popupWindow.dismiss();
        }
        activity.tempName = System.currentTimeMillis() + ".jpg";
        activity.tempPath = StorageUtils.getAppDir() + "/" + activity.tempName;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(activity.tempPath)));
        activity.startActivityForResult(intent, 1433);
    }
}
