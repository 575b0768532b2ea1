/*
 * Driver login screen that checks the phone number and password on the device, then posts the
 * phone and an encoded password to the login endpoint with a LoginCallback holding this activity
 * and the phone. The BaseActivity hooks set the layout and register with EventBus, bind the views
 * and click handlers, and, if the launching intent asks, post a close event. The activity stays
 * subscribed from initFromIntent until onDestroy and finishes itself when an EventClose with
 * behavior 10003 arrives. registerDevice is package-visible and posts a device number together
 * with the stored sign and token.
 */
package cn.velmeno.driver.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.event.EventClose;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.IntentUtils;
import cn.velmeno.driver.util.ViewUtils;
import cn.velmeno.driver.util.PasswordEncoder;
import cn.velmeno.driver.util.AppPreferences;

import com.umeng.message.PushAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    PushAgent pushAgent = null;

    private LinearLayout formLayout;
    private Button loginButton;
    private TextView registerLink;
    private TextView forgotPasswordLink;

    EditText phoneInput;
    EditText passwordInput;
    ImageView clearPhoneButton;
    ImageView clearPasswordButton;
    boolean loggingIn;
    AlertDialog alertDialog;

    private boolean closeMainPage;

    @Override
    public void onClick(View v) {
        // All five views given this listener in initViews land here and are told apart by view id;
        // any other id does nothing.
        switch (v.getId()) {
            case R.id.clear_phone_button:
                phoneInput.setText("");
                break;
            case R.id.clear_password_button:
                passwordInput.setText("");
                break;
            case R.id.login_button:
                attemptLogin();
                break;
            case R.id.reg_link:
                openRegister();
                break;
            case R.id.re_pwd_link:
                openRetrievePassword();
                break;
        }
    }

    @Override
    protected void initFromIntent(Bundle extras) {
        setContentView(R.layout.activity_login);
        // Paired with the unregister in onDestroy, so EventBus drops its reference to this
        // activity once it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initViews() {
        // findViewById only finds these views because initFromIntent has already set the
        // activity_login layout.
        formLayout = (LinearLayout) findViewById(R.id.form_layout);
        phoneInput = (EditText) findViewById(R.id.mobile_phone);
        passwordInput = (EditText) findViewById(R.id.password);
        loginButton = (Button) findViewById(R.id.login_button);
        registerLink = (TextView) findViewById(R.id.reg_link);
        forgotPasswordLink = (TextView) findViewById(R.id.re_pwd_link);
        clearPhoneButton = (ImageView) findViewById(R.id.clear_phone_button);
        clearPasswordButton = (ImageView) findViewById(R.id.clear_password_button);

        clearPhoneButton.setOnClickListener(this);
        clearPasswordButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerLink.setOnClickListener(this);
        forgotPasswordLink.setOnClickListener(this);

        bindInputListeners();
        ViewUtils.keepInputVisible(formLayout, loginButton);
    }

    @Override
    protected void initData() {
        // The extra defaults to false, so the close event below is posted only when the caller
        // sets is_close_mainpage to true.
        closeMainPage = getIntent().getBooleanExtra("is_close_mainpage", false);
        if (closeMainPage) {
            EventBus.getDefault().post(new EventClose(10000));
        }
    }

    @Override
    protected void initListeners() {
    }

    private void openRegister() {
        IntentUtils.startActivity(context, RegisterBetaActivity.class);
    }

    private void openRetrievePassword() {
        IntentUtils.startActivity(context, RetrievePasswordActivity.class);
    }

    private void bindInputListeners() {
        phoneInput.setKeyListener(new PhoneKeyListener(this));
        phoneInput.addTextChangedListener(new PhoneTextWatcher(this));
        passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
    }

    /**
     * 登录(请求后台)
     */
    private void attemptLogin() {
        // Both fields are trimmed, so input of only spaces counts as empty and hits the
        // empty-field branches.
        final String loginId = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if(TextUtils.isEmpty(loginId)){
            ToastUtil.showToast(context, "请输入账号");
            InputMethodManager imm = (InputMethodManager) phoneInput.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(phoneInput, 0);
            return;
        }
        else if (loginId.length()<11) {
            ToastUtil.showToast(context, "请输入11位手机号码");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(context, "请输入密码");
            InputMethodManager imm = (InputMethodManager) passwordInput.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(passwordInput, 0);
            return;
        }
        // The check uses the trimmed length: "abc123" (6) passes, while 5 or 13 characters are
        // rejected.
        if (password.length() < 6 || password.length() > 12) {
            ToastUtil.showToast(context, "请输入6~12位密码");
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        // Only the encoded form goes into the request, so the typed password is never put in the
        // parameters.
        String pwd = PasswordEncoder.encode(password);
        params.put("phone", loginId);
        params.put("pwd", pwd);


        HttpClient.post("https://driver.freight.example/userAction/login", params, new LoginCallback(this, loginId), context);
    }

    final void registerDevice(String deviceNo) {
        Map<String, String> params = new HashMap<>();
        params.put("device_no", deviceNo);
        params.put("os", "2");
        // form_token and time come from separate currentTimeMillis calls, so the two values can
        // differ by a millisecond.
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        // sign and token are read from AppPreferences and sent as empty strings when nothing is
        // stored under those keys.
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post("https://driver.freight.example/user/addDeviceNo", params, new AddDeviceCallback(this), context);
    }

    /**
     * EventBus 2 finds this handler by its onEventMainThread name and calls it on the UI thread,
     * which allows finish() to be called here.
     */
    public void onEventMainThread(EventClose event) {
        // The null check guards the getBehavior call, and any behavior other than 10003 is
        // ignored.
        if (event != null && event.getBehavior() == 10003) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
