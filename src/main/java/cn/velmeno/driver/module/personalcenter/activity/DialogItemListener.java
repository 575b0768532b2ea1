/*
 * On click, opens CompletingProfileSpecialVersionActivity from the beta profile screen, which is
 * not finished and stays underneath.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.content.Intent;
import android.view.View;

/**
 * 选择对话框的"修改资料"：打开编辑个人资料界面
 */
class DialogItemListener implements View.OnClickListener {

    private final PersonalProfileBetaActivity activity;

    DialogItemListener(PersonalProfileBetaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, CompletingProfileSpecialVersionActivity.class));
    }
}
