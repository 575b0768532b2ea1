/*
 * Closes the popup and opens the system picker over external images with the same request code
 * 1433 as the camera item. tempName and tempPath keep whatever values they had before.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * 选图弹窗的"从相册选择"
 */
class PopupSecondItemListener implements View.OnClickListener {

    private final PersonalProfileBetaSpecialVersionActivity activity;

    PopupSecondItemListener(PersonalProfileBetaSpecialVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.popupWindow != null) {
            activity.popupWindow.dismiss();
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, 1433);
    }
}
