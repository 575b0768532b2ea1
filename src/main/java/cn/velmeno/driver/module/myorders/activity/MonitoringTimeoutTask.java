/*
 * Timer job that ends the monitoring screen's waiting phase. It stops the separate
 * location-timeout task and closes the loading dialog if one exists. It then posts a message to
 * the activity's handler, so the follow-up runs on that handler's thread rather than the timer's.
 * The message's what is 1000 while no route has been planned and 1001 once one has.
 */
package cn.velmeno.driver.module.myorders.activity;

import android.os.Message;

import java.util.TimerTask;

/**
 * 超时检测任务
 */
class MonitoringTimeoutTask extends TimerTask {
    final MonitoringActivity activity;

    MonitoringTimeoutTask(MonitoringActivity activity) {
        this.activity=activity;
    }

    @Override
    public void run() {
        //关闭定位超时任务
        if (activity.locationTimeoutTask != null) {
            activity.locationTimeoutTask.cancel();
        }

        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
        Message msg = new Message();
        if (!activity.routePlanned) {
            msg.what = 1000;
        }
        else {
            msg.what = 1001;
        }
        activity.messageHandler.sendMessage(msg);
    }
}
