/*
 * Starts LoginActivity and finishes the given splash activity so Back does not return to it;
 * AutoLoginRunnable runs it from each of its failure branches.
 */
package cn.velmeno.driver.module.main;

import android.content.Intent;

import cn.velmeno.driver.module.authorization.LoginActivity;

/**
 * 打开登录界面并关闭启动页
 */
class GoToLoginRunnable implements Runnable {

    private final SplashActivity activity;

    GoToLoginRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }
}
