/*
 * Drives the login screen: initListener binds the views and routes their clicks to onClick, and
 * login validates the trimmed phone and password before posting the phone and encoded password to
 * the login URL through HttpClient. The response goes to LoginCallback, while uploadDeviceNo posts
 * a device token with stored sign and token values to a second URL. The activity registers with
 * EventBus when parseIntent sets its layout and unregisters in onDestroy, and it finishes when an
 * EventClose with behavior 10003 arrives. Key and text listeners for both fields are attached in
 * setupTextListeners.
 */
package cn.velmeno.driver.module.authorization;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.util.IntentUtils;
import cn.velmeno.driver.util.PasswordEncoder;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.ViewUtils;
import cn.velmeno.driver.model.event.EventClose;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.personalcenter.activity.RegisterBetaActivity;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.view.activity.RetrievePasswordActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * When this is true, a close event (10000) is posted as soon as the login page loads.
     */
    private boolean closeMainPage;
    private LinearLayout rootLayout;

    private Button loginButton;
    private TextView registerText, forgetPasswordText;

    EditText phoneEdit, passwordEdit;
    ImageView clearPhoneIcon, clearPasswordIcon;

    boolean isBusy;
    AlertDialog dialog;

    final Handler handler = new LoginHandler(this);

    @Override
    public void onClick(View view) {
        // Each view registered in initListener is dispatched by id. The two clear icons empty
        // their field, and setText also fires the text watchers added in setupTextListeners.
        switch (view.getId()) {
            case R.id.login_button:
                login();
                break;
            case R.id.register:
                openRegister();
                break;
            case R.id.forget_password:
                openRetrievePassword();
                break;
            case R.id.phone_icon:
                phoneEdit.setText("");
                break;
            case R.id.password_icon:
                passwordEdit.setText("");
                break;
        }
    }

    @Override
    protected void initListener() {
        // findViewById can find these views only once parseIntent has set activity_login as the
        // content view.
        rootLayout = (LinearLayout) findViewById(R.id.login_root);
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        loginButton = (Button) findViewById(R.id.login_button);
        registerText = (TextView) findViewById(R.id.register);
        forgetPasswordText = (TextView) findViewById(R.id.forget_password);
        clearPhoneIcon = (ImageView) findViewById(R.id.phone_icon);
        clearPasswordIcon = (ImageView) findViewById(R.id.password_icon);
        clearPhoneIcon.setOnClickListener(this);
        clearPasswordIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        setupTextListeners();// 监听用户名和密码是否输入
        ViewUtils.keepInputVisible(rootLayout, loginButton);
    }

    @Override
    protected void initData() {
        Intent data = getIntent();
        // The flag defaults to false, so an intent without this extra posts nothing.
        closeMainPage = data.getBooleanExtra("is_close_mainpage", false);
        if (closeMainPage) {
            // This activity does not finish on 10000. It reacts only to 10003 in
            // onEventMainThread.
            EventBus.getDefault().post(new EventClose(10000));
        }
    }

    private void login() {
        // Both inputs are trimmed, so the length checks below apply to the trimmed text.
        String phone = phoneEdit.getText().toString().trim(); // 获取用户名输入
        String password = passwordEdit.getText().toString().trim();// 获取密码输入
        // 验证输入
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(context, "请输入账号");
            // For an empty field, the keyboard is opened on it so the user can type straight away.
            InputMethodManager m = (InputMethodManager) phoneEdit.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            m.showSoftInput(phoneEdit, 0);
        } else if (phone.length() < 11) {
            ToastUtil.showToast(context, "请输入11位手机号码");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(context, "请输入密码");
            InputMethodManager m = (InputMethodManager) passwordEdit.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            m.showSoftInput(passwordEdit, 0);
        } else if (password.length() < 6 || password.length() > 12) {
            ToastUtil.showToast(context, "请输入6~12位密码");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            // Only the password is encoded. The phone is sent as typed and is also passed to
            // LoginCallback together with this activity.
            String pwd = PasswordEncoder.encode(password);
            params.put("phone", phone);
            params.put("pwd", pwd);
            HttpClient.post(ApiUrls.loginUrl, params, new LoginCallback(this, phone), context);
        }
    }

    @Override
    protected void parseIntent(Bundle savedInstanceState) {
        // The layout is set here so that the view lookups in initListener succeed. Registering at
        // this point means close events are received until onDestroy unregisters.
        setContentView(R.layout.activity_login);
        //注册EventBus事件
        EventBus.getDefault().register(this);
    }

    private void openRegister() {
        IntentUtils.startActivity(context, RegisterBetaActivity.class);
    }

    private void openRetrievePassword() {
        IntentUtils.startActivity(context, RetrievePasswordActivity.class);
    }

    @Override
    protected void initView() {
    }

    private void setupTextListeners() {
        phoneEdit.setKeyListener(new PhoneKeyListener(this));
        phoneEdit.addTextChangedListener(new PhoneTextWatcher(this));
        passwordEdit.addTextChangedListener(new PasswordTextWatcher(this));
    }

    // LoginHandler calls this after a successful login
    void uploadDeviceNo(String deviceToken) {
        // os is always the constant 2. form_token and time each come from a separate
        // currentTimeMillis call, so the two values can differ by a millisecond.
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_no", deviceToken);
        params.put("os", "2");
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        // sign and token are read from AppPreferences at call time, so they must be stored before
        // this upload runs to carry real values.
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(ApiUrls.addDeviceNoUrl, params, new DeviceNoCallback(this), context);
    }

    /**
     * Only behavior 10003 closes the page.
     */
    @Subscribe
    public void onEventMainThread(EventClose event) {
        // A null event is ignored. Any behavior other than 10003 leaves the page open, including
        // the 10000 that initData may post.
        if (event != null) {
            if (event.getBehavior() == 10003) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This call pairs with the register in parseIntent. Without it, EventBus would keep a
        // reference to the destroyed activity and keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }
}
