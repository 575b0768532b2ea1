/*
 * Each settings row opens its own screen through one shared click handler. The logout button shows
 * LogoutFragment, whose answer comes back through onLogoutChoice. A confirmed logout sends the
 * server logout without waiting for it and empties the saved token, sign and profile flag. It then
 * posts EventClose, finishes this screen, opens LoginActivity and stops three services. The layout
 * is set in parseIntent, and the view lookups in initView and initListener need it in place before
 * they run.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.location.DefendService;
import cn.velmeno.driver.location.PollingService;
import cn.velmeno.driver.location.PollingUtils;
import cn.velmeno.driver.model.event.EventClose;
import cn.velmeno.driver.module.authorization.LoginActivity;
import cn.velmeno.driver.module.daemon.Service1;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.module.personalcenter.fragment.LogoutFragment;
import cn.velmeno.driver.module.personalcenter.fragment.LogoutListener;
import cn.velmeno.driver.module.v2.V2DomainSwitchActivity;
import cn.velmeno.driver.util.AppPreferences;

import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings hub opened from the personal centre: change password, service agreement, about us,
 * server switch and logout. LogoutFragment reports its choice through
 * LogoutListener.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, LogoutListener {

    private TextView titleText;
    private Button backButton;

    @Override
    protected void parseIntent(Bundle bundle) {
        setContentView(R.layout.activity_settings);
    }

    @Override
    protected void initView() {
        titleText = (TextView) findViewById(R.id.title_text);
        backButton = (Button) findViewById(R.id.back_button);
        titleText.setText("设置");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initListener() {
        findViewById(R.id.update_password_entry).setOnClickListener(this);
        findViewById(R.id.use_agreement_entry).setOnClickListener(this);
        findViewById(R.id.about_us_entry).setOnClickListener(this);
        findViewById(R.id.domain_switch_entry).setOnClickListener(this);
        findViewById(R.id.logout_button).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // One Intent is made for every click but only gets a class in the branches that start a
        // screen; the logout and default branches leave it unused.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.update_password_entry:
                intent.setClass(context2, UpdatePasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.use_agreement_entry:
                intent.setClass(context2, UseAgreementActivity.class);
                startActivity(intent);
                break;
            case R.id.about_us_entry:
                intent.setClass(context2, AboutUSActivity.class);
                startActivity(intent);
                break;
            case R.id.domain_switch_entry:
                intent.setClass(context2, V2DomainSwitchActivity.class);
                startActivity(intent);
                break;
            case R.id.logout_button:
                LogoutFragment logoutFragment = new LogoutFragment();
                // Cancelable, so Back or a tap outside can close the dialog without a choice being
                // made.
                logoutFragment.setCancelable(true);
                logoutFragment.show(getSupportFragmentManager(), null);
                break;
            default:
                break;
        }
    }

    /**
     * Only a confirmation acts; false leaves the user logged in and on this screen.
     */
    @Override
    public void onLogoutChoice(boolean confirm) {
        if (confirm) {
            logout();
        }
    }

    /**
     * Tells the server to drop the session (the answer is not waited for), then clears the local
     * session the same way V2DomainSwitchActivity does and opens the login screen.
     */
    private void logout() {
        Map<String, String> params = new HashMap<>();
        // form_token and time both come from the current epoch milliseconds; sign and token fall
        // back to empty strings when nothing is saved.
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        // The callback lets the request go and ignores both error and answer, so the local logout
        // below runs at once whatever the server does.
        HttpClient.post(ApiUrls.logoutUrl, params, new ResultCallback() {
            @Override
            public boolean onBefore(Request request, Context context) {
                return true;
            }

            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(Object response) {
            }
        }, context2);

        // Cleared after the request has been handed its params map; the map already holds the old
        // strings, so clearing here does not change what is sent.
        AppPreferences.getInstance().putString("token", "");
        AppPreferences.getInstance().putString("sign", "");
        AppPreferences.getInstance().putBoolean("is_personal_profile_completed", false);

        // Posted on the default EventBus so any subscribed screens can react before this one
        // finishes.
        EventBus.getDefault().post(new EventClose(10001));
        finish();
        Intent intent = new Intent();
        intent.setClass(context2, LoginActivity.class);
        // Passes is_close_mainpage as true for LoginActivity's own handling.
        intent.putExtra("is_close_mainpage", true);
        startActivity(intent);
        // The services are stopped after the login screen is started; stopService on a service
        // that is not running returns false without error.
        stopService(new Intent(context2, Service1.class));
        PollingUtils.stopPollingService(context2,
                PollingService.class,
                "cn.velmeno.driver.location.PollingService");
        stopService(new Intent(context2, DefendService.class));
    }
}
