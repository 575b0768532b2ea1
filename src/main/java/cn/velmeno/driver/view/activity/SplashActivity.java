/*
 * Shows the splash layout, reads the saved token and sign from preferences, which are empty
 * strings when absent, and one second later runs SplashDelayTask with them on the main-thread
 * Handler.
 */
package cn.velmeno.driver.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import cn.velmeno.driver.R;
import cn.velmeno.driver.util.AppPreferences;

/**
 *@Title: SplashActivity.java
 *@Description: 引导页
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        String token = AppPreferences.getInstance().getString("token", "");
        String sign = AppPreferences.getInstance().getString("sign", "");
        new Handler().postDelayed(new SplashDelayTask(this, token, sign), 1000);
    }
}
