/*
 * Click handler that starts CompletingProfileSpecialVersionActivity from the
 * PersonalProfileBetaActivity it holds, with no extras on the intent.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.content.Intent;
import android.view.View;

/**
 * "完善资料"：打开编辑个人资料界面（它读取本界面存入配置的资料）
 */
class SubmitClickListener implements View.OnClickListener {

    private final PersonalProfileBetaActivity activity;

    SubmitClickListener(PersonalProfileBetaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, CompletingProfileSpecialVersionActivity.class));
    }
}
