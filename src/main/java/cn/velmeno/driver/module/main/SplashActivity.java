/*
 * Shows the splash layout and, after one second, either goes to login or tries an automatic login
 * with the saved token and sign, depending on the stored offline flag.
 */
package cn.velmeno.driver.module.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import cn.velmeno.driver.R;
import cn.velmeno.driver.util.AppPreferences;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // A missing flag counts as offline, so a first launch takes the login path.
        if (AppPreferences.getInstance().getBoolean("offline", true)) {
            //不登录
            AppPreferences.getInstance().putString("token", "");
            AppPreferences.getInstance().putString("sign", "");
            new Handler().postDelayed(new GoToLoginRunnable(this), 1000);
        } else {
            //自动登录
            String token = AppPreferences.getInstance().getString("token", "");
            String sign = AppPreferences.getInstance().getString("sign", "");
            new Handler().postDelayed(new AutoLoginRunnable(this, token, sign), 1000);
        }
    }

}
