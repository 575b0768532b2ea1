/*
 * Dismisses the photo-choice popup of the special-version profile screen on click; the null check
 * makes the click do nothing when no popup has been created yet.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.view.View;

/**
 * 点选图弹窗的空白处（或"取消"）关闭弹窗
 */
class PopupContainerClickListener implements View.OnClickListener {

    private final PersonalProfileBetaSpecialVersionActivity activity;

    PopupContainerClickListener(PersonalProfileBetaSpecialVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.popupWindow != null) {
            activity.popupWindow.dismiss();
        }
    }
}
