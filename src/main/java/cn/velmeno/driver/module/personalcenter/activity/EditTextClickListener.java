/*
 * Opens the profile editor only once the special-version profile screen has set infoLoaded. Until
 * then a click shows a toast instead, because the editor reads that data from the saved
 * preferences.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.content.Intent;
import android.view.View;

import cn.velmeno.driver.ui.ToastUtil;

/**
 * 标题栏"编辑"：资料加载并存入配置后，打开编辑个人资料界面（它从配置读取这些资料）
 */
class EditTextClickListener implements View.OnClickListener {

    private final PersonalProfileBetaSpecialVersionActivity activity;

    EditTextClickListener(PersonalProfileBetaSpecialVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.infoLoaded) {
            activity.startActivity(new Intent(activity, CompletingProfileSpecialVersionActivity.class));
        } else {
            ToastUtil.showToast(activity.context, "个人资料尚未加载完成");
        }
    }
}
