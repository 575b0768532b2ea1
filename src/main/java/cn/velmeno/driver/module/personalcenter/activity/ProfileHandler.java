/*
 * A plain Handler tied to the looper of the thread that constructs it, with no message handling of
 * its own.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.os.Handler;

/**
 * 个人资料界面的 Handler；界面没有向它发送消息
 */
class ProfileHandler extends Handler {

    ProfileHandler(PersonalProfileBetaActivity activity) {
    }
}
