/*
 * A password recovery screen that takes a phone number, a 6-digit code and a new 6 to 12 character
 * password, checks them locally and posts the reset to the server. The verification code can be
 * requested by SMS or by voice; both requests send the phone with user_exist set to "1". Server
 * replies go to separate callback objects built with this activity. Views are looked up and wired
 * in initListener and the toolbar in initView. A SMS content observer, if one was set, is
 * unregistered in onDestroy.
 */
package cn.velmeno.driver.view.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.sms.SmsCodeObserver;
import cn.velmeno.driver.util.KeyboardUtils;
import cn.velmeno.driver.util.PasswordEncoder;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.widget.ClearableEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * @Title: RetrievePasswordActivity.java
 * @Description: 找回密码界面
 */
public class RetrievePasswordActivity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView voiceHintView;
    private TextView titleView;
    private Button rightButton;
    private TextView rightText;

    /**
     * These fields are package-private, so the listener, watcher and callback classes of this
     * package that receive this activity can reach them.
     */
    ClearableEditText phoneInput;
    ClearableEditText codeInput;
    Button sendCodeButton;
    EditText passwordInput;
    private ToggleButton showPasswordToggle;
    Button submitButton;
    String phone;
    boolean codeSent;
    AlertDialog dialog;
    boolean initialized = false;
    SmsCodeObserver smsObserver;

    @Override
    protected void parseIntent(Bundle savedInstanceState) {
        // Only the layout is set here; every findViewById in initListener and initView depends on
        // it.
        setContentView(R.layout.activity_retrieve_password);
    }

    @Override
    protected void initListener() {
        // Marks that the views below have been looked up and wired.
        initialized = true;
        phoneInput = (ClearableEditText) findViewById(R.id.phone_input);
        codeInput = (ClearableEditText) findViewById(R.id.verification_code_input);
        sendCodeButton = (Button) findViewById(R.id.send_verification_code_btn);
        passwordInput = (EditText) findViewById(R.id.password_input);
        showPasswordToggle = (ToggleButton) findViewById(R.id.show_password);
        submitButton = (Button) findViewById(R.id.retrieve_password_btn);
        voiceHintView = (TextView) findViewById(R.id.voice_hint);

        sendCodeButton.setOnClickListener(this);
        showPasswordToggle.setOnCheckedChangeListener(this);
        submitButton.setOnClickListener(this);

        setupListeners();

        VoiceCodeSpan voiceCodeSpan = new VoiceCodeSpan(this);
        String voiceCodeHint = "长时间未收到短信，点击收听语音验证码";
        // The link starts at index 11 of the 18-character hint, so the last seven characters,
        // which ask the user to listen to a voice code, are the clickable part.
        setClickableLink(voiceHintView, voiceCodeSpan, voiceCodeHint, 11, voiceCodeHint.length());
    }


    private void setClickableLink(TextView tv, ClickableSpan span, String sourceText, int start, int end) {
        SpannableString spannableString = new SpannableString(sourceText);
        spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
        tv.setLinkTextColor(Color.parseColor("#FF8000"));
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setFocusable(false);
        tv.setClickable(false);
        tv.setLongClickable(false);
    }


    final void requestVoiceCode() {
        // trim() never returns null, so the empty-string comparison is the check that matters for
        // a blank field.
        String phone = phoneInput.getText().toString().trim();
        if (phone == null || "".equals(phone)) {
            ToastUtil.showToast(this.context, "请输入手机号");
            phoneInput.requestFocus();
            KeyboardUtils.showSoftInput2(phoneInput);
        } else {
            // Only the length is checked; a non-digit 11-character entry still goes to the server.
            if (phone.length() != 11) {
                ToastUtil.showToast(this.context, "请输入11位手机号码");
                phoneInput.requestFocus();
                KeyboardUtils.showSoftInput2(phoneInput);
            } else {
                Map<String, String> form = new HashMap<String, String>();
                form.put("phone", phone);
                form.put("user_exist", "1");
                // Posts to the voice-code endpoint; unlike requestSmsCode, each failed check here
                // also refocuses the phone field and opens the keyboard.
                HttpClient.post(ApiUrls.sendVoiceVerifyCodeUrl, form,
                        new VoiceCodeCallback(this), this.context);
            }
        }
    }

    @Override
    protected void initData() {

    }

    private void setupListeners() {
        phoneInput.setKeyListener(new PhoneKeyListener(this));
        codeInput.setKeyListener(new CodeKeyListener(this));
        phoneInput.addTextChangedListener(new PhoneTextWatcher(this));
        codeInput.addTextChangedListener(new CodeTextWatcher(this));
        passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
        // A one-shot timer: the task runs once, 1000 ms after the listeners are attached, on the
        // timer's own background thread, and it is handed the timer itself.
        Timer timer = new Timer();
        timer.schedule(new CountdownTask(this, timer), 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_verification_code_btn:
                onSendCodeClick();
                break;

            case R.id.retrieve_password_btn:
                submitPasswordReset();
                break;
        }
    }

    /**
     * The checks run in order and stop at the first failure with a toast, e.g. a 10-digit phone
     * number gets the 11-digit message before the code or password is looked at.
     */
    private void submitPasswordReset() {
        // Stored in the field rather than a local, so the value stays reachable after the request
        // is sent.
        phone = phoneInput.getText().toString().trim();
        String verifyCode = codeInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(this.context, "请输入手机号码");
        } else if (phone.length() != 11) {
            ToastUtil.showToast(getApplicationContext(), "请输入11位手机号码");
        } else if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.showToast(this.context, "请输入验证码");
        } else if (verifyCode.length() != 6) {
            ToastUtil.showToast(getApplicationContext(), "请输入6位验证码");
        } else if (TextUtils.isEmpty(password)) {
            // An empty password and an out-of-range one get the same 6 to 12 character message.
            ToastUtil.showToast(this.context, "请输入6~12位密码");
        } else if (password.length() < 6 || password.length() > 12) {
            ToastUtil.showToast(this.context, "请输入6~12位密码");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            // Only the encoded password is sent; the plain text stays in this method.
            password = PasswordEncoder.encode(password);
            params.put("phone", phone);
            params.put("new_password", password);
            params.put("verify_code", verifyCode);
            HttpClient.post(ApiUrls.forgetPasswordUrl, params,
                    new ResetPasswordCallback(this), this.context);
        }
    }

    private void onSendCodeClick() {
        requestSmsCode();
    }

    private void requestSmsCode() {
        String phoneNumber = phoneInput.getText().toString().trim();
        if (phoneNumber == null || "".equals(phoneNumber)) {
            ToastUtil.showToast(this.getApplicationContext(), "请输入手机号");
        } else {
            if (phoneNumber.length() != 11) {
                ToastUtil.showToast(this.getApplicationContext(), "请输入11位手机号码");
            } else {
                Map<String, String> form = new HashMap<String, String>();
                form.put("phone", phoneNumber);
                form.put("user_exist", "1");
                // Posts to the SMS-code endpoint; the reply goes to SmsCodeCallback.
                HttpClient.post(ApiUrls.sendVerifyCodeUrl, form,
                        new SmsCodeCallback(this), this.context);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the password as plain text, unchecked masks it again.
        if (isChecked) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            passwordInput
                    .setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Puts the cursor at the length of the trimmed text, which is the end of the input unless
        // it ends in whitespace.
        passwordInput.setSelection(passwordInput.getText().toString().trim().length());
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_toolbar_string);
        rightButton = (Button) findViewById(R.id.btn_toolbar_right);
        rightText = (TextView) findViewById(R.id.tv_toolbar_text);
        rightText.setVisibility(View.GONE);
        titleView.setText("找回密码");
        rightButton.setOnClickListener(new RetrievePwdBackListener(this));
    }

    @Override
    protected void onDestroy() {
        // Null when no SMS observer was ever assigned, so only a registered observer is removed.
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
        super.onDestroy();
    }

    /**
     * Sends the device number with os "2", the current time in milliseconds as both form_token and
     * time, and the stored sign and token, which become empty strings when not saved.
     */
    final void registerDevice(String deviceNo) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("device_no", deviceNo);
        form.put("os", "2");
        // The two currentTimeMillis calls are separate, so form_token and time can differ by a
        // millisecond.
        form.put("form_token", System.currentTimeMillis() + "");
        form.put("time", System.currentTimeMillis() + "");
        form.put("sign", AppPreferences.getInstance().getString("sign", ""));
        form.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(ApiUrls.addDeviceNoUrl, form,
                new AddDeviceCallback(this), this.context);
    }

}
