/*
 * First step of registration. createView wires the buttons to onClick and the password toggle to
 * onCheckedChanged. Asking for a code posts the phone to the SMS or voice URL and starts the
 * resend countdown; after a successful SMS send, watchSms fills the code field from the incoming
 * message. register validates every field and posts them with the encoded password; on success it
 * stores the session prefs, starts the device-number upload and moves on through the event bus.
 * smsObserver is the only state kept across requests; it is replaced on each new watch and
 * unregistered in onDestroy.
 */
package cn.velmeno.driver.module.personalcenter.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.base.BaseFragment2;
import cn.velmeno.driver.countdown.CountDownButton;
import cn.velmeno.driver.model.event.EventRegisterBeta;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.module.personalcenter.activity.UseAgreementActivity;
import cn.velmeno.driver.sms.SmsCodeCallback;
import cn.velmeno.driver.sms.SmsCodeObserver;
import cn.velmeno.driver.ui.MessageDialog;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;
import cn.velmeno.driver.util.PasswordEncoder;
import cn.velmeno.driver.util.PhoneUtils;
import cn.velmeno.driver.widget.ClearableEditText;

import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册第一步：手机号、短信或语音验证码、密码、同意使用协议。成功后保存 token、sign 和手机号，
 * 上传推送设备号，再发出 EventRegisterBeta(2) 进入第二步
 */
public class RegisterBetaStepOneFragment extends BaseFragment2 implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private ClearableEditText phoneEdit;
    private ClearableEditText codeEdit;
    private Button sendCodeButton;
    private EditText passwordEdit;
    private CheckBox agreeBox;
    /**
     * Created anew in each register request's onBefore and dismissed by that request's error or
     * response handler.
     */
    private MessageDialog loadingDialog;
    /**
     * Current SMS observer, kept so a later code request and onDestroy can unregister it; null
     * until the first successful SMS send.
     */
    private SmsCodeObserver smsObserver;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_step_one, container, false);
        phoneEdit = (ClearableEditText) view.findViewById(R.id.register_phone_edit);
        codeEdit = (ClearableEditText) view.findViewById(R.id.register_code_edit);
        sendCodeButton = (Button) view.findViewById(R.id.register_send_code_button);
        passwordEdit = (EditText) view.findViewById(R.id.register_password_edit);
        agreeBox = (CheckBox) view.findViewById(R.id.register_agree_checkbox);
        TextView voiceCodeText = (TextView) view.findViewById(R.id.register_voice_code_text);
        TextView agreementLink = (TextView) view.findViewById(R.id.register_agreement_link);
        ToggleButton passwordToggle = (ToggleButton) view.findViewById(R.id.register_password_toggle);
        Button nextButton = (Button) view.findViewById(R.id.register_next_button);

        sendCodeButton.setOnClickListener(this);
        voiceCodeText.setOnClickListener(this);
        agreementLink.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        passwordToggle.setOnCheckedChangeListener(this);
        return view;
    }

    /**
     * Left empty because createView already binds every view this screen uses.
     */
    @Override
    protected void bindViews(View contentView) {
    }

    @Override
    public void onClick(View v) {
        // Both code buttons go through requestCode; the URL passed in later decides whether the
        // SMS observer is started.
        switch (v.getId()) {
            case R.id.register_send_code_button:
                requestCode(ApiUrls.sendVerifyCodeUrl);
                break;
            case R.id.register_voice_code_text:
                requestCode(ApiUrls.sendVoiceVerifyCodeUrl);
                break;
            case R.id.register_agreement_link:
                startActivity(new Intent(context, UseAgreementActivity.class));
                break;
            case R.id.register_next_button:
                register();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 显示或隐藏密码
        if (isChecked) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Swapping the transformation method can move the cursor, so it is set again at the
        // trimmed text's length, which is the end when the text has no surrounding spaces.
        passwordEdit.setSelection(passwordEdit.getText().toString().trim().length());
    }

    /**
     * 请求短信或语音验证码，发送按钮开始 60 秒倒计时
     */
    private void requestCode(final String url) {
        String phone = phoneEdit.getText().toString().trim();
        // Only emptiness and a length of 11 are checked here; the stricter PhoneUtils.isValidPhone
        // check runs only in register.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(context, "请输入手机号");
        } else if (phone.length() != 11) {
            ToastUtil.showToast(context, "请输入11位手机号码");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("phone", phone);
            HttpClient.post(url, params, new ResultCallback() {
                @Override
                public boolean onBefore(Request request, Context c) {
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        ToastUtil.showToast(context, "网络连接失败，请检查一下网络设置");
                        return false;
                    }
                    // The countdown starts once the request is allowed out, before any reply, so a
                    // rejected or failed send still keeps the button counting down.
                    new CountDownButton(sendCodeButton, "重发", 60, 1).start();
                    return true;
                }

                @Override
                public void onError(Request request, Exception e) {
                    ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                }

                @Override
                public void onResponse(Object response) {
                    String json = (String) response;
                    if (JsonUtils.isStatusOk(json)) {
                        // The url captured from the caller tells which kind of code was requested;
                        // only an SMS code can be read from the inbox, so only that case calls
                        // watchSms.
                        if (ApiUrls.sendVoiceVerifyCodeUrl.equals(url)) {
                            ToastUtil.showToast(context, "请注意接听语音验证码来电");
                        } else {
                            ToastUtil.showToast(context, "验证码已发送");
                            watchSms();
                        }
                    } else {
                        ToastUtil.showToast(context, ErrorMessages.getErrorMessage(JsonUtils.getMessage(json)));
                    }
                }
            }, context);
        }
    }

    /**
     * 收到短信后自动填入验证码（观察者读取一次后自行注销）
     */
    private void watchSms() {
        // Unregistering the old observer first keeps a resend from leaving two observers that
        // would both write into codeEdit.
        if (smsObserver != null) {
            context.getContentResolver().unregisterContentObserver(smsObserver);
        }
        smsObserver = new SmsCodeObserver(new Handler(), context);
        smsObserver.setCallback(new SmsCodeCallback() {
            @Override
            public void onCodeReceived(String code) {
                // A null code leaves the field as the user typed it.
                if (code != null) {
                    codeEdit.setText(code);
                }
            }
        });
        context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
    }

    private void register() {
        // Final because the response handler stores it as phone_number.
        final String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // Checks run in this order and only the first failure is shown; for example, a 10-digit
        // phone with an empty code shows only the 11-digit message.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(context, "请输入手机号");
        } else if (phone.length() != 11) {
            ToastUtil.showToast(context, "请输入11位手机号码");
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(context, "请输入验证码");
        } else if (code.length() != 6) {
            ToastUtil.showToast(context, "请输入6位验证码");
        } else if (password.length() < 6 || password.length() > 12) {
            ToastUtil.showToast(context, "请输入6~12位密码");
        } else if (!PhoneUtils.isValidPhone(phone)) {
            ToastUtil.showToast(context, "请输入正确的手机号码");
        } else if (!agreeBox.isChecked()) {
            ToastUtil.showToast(context, "请阅读并同意使用协议");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("phone", phone);
            params.put("verify_code", code);
            // Only the encoded password is sent; form_token is the current time in milliseconds as
            // a string.
            params.put("pwd", PasswordEncoder.encode(password));
            params.put("form_token", System.currentTimeMillis() + "");
            HttpClient.post(ApiUrls.registerUrl, params, new ResultCallback() {
                @Override
                public boolean onBefore(Request request, Context c) {
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        ToastUtil.showToast(context, "网络连接失败，请检查一下网络设置");
                        return false;
                    }
                    loadingDialog = new MessageDialog(context, "注册中");
                    loadingDialog.show();
                    return true;
                }

                @Override
                public void onError(Request request, Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                }

                @Override
                public void onResponse(Object response) {
                    String json = (String) response;
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (JsonUtils.isStatusOk(json)) {
                        // 第二步用保存的 token 和 sign 提交车辆信息
                        AppPreferences.getInstance().putString("token", JsonUtils.getToken(json));
                        AppPreferences.getInstance().putString("sign", JsonUtils.getSign(json));
                        AppPreferences.getInstance().putString("phone_number", phone);
                        AppPreferences.getInstance().putBoolean("offline", false);
                        // A new account starts online with its profile marked incomplete, until
                        // UploadCallback later sets is_personal_profile_completed from a server
                        // reply.
                        AppPreferences.getInstance().putBoolean("is_personal_profile_completed", false);
                        // Called after token and sign are saved because uploadDeviceNo reads both
                        // from prefs.
                        uploadDeviceNo();
                        // Posted right after the device upload starts, without waiting for it, so
                        // step 2 is reached even if that upload fails.
                        EventBus.getDefault().post(new EventRegisterBeta(2));
                    } else {
                        ToastUtil.showToast(context, ErrorMessages.getErrorMessage(JsonUtils.getMessage(json)));
                    }
                }
            }, context);
        }
    }

    private void uploadDeviceNo() {
        // Nothing is sent when no device_id pref is stored.
        String deviceId = AppPreferences.getInstance().getString("device_id", "");
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_no", deviceId);
        params.put("device_type", "1");
        params.put("form_token", System.currentTimeMillis() + "");
        // form_token and time both hold the current milliseconds, but from two separate calls, so
        // they can differ by one.
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(ApiUrls.addDeviceNoUrl, params, new ResultCallback() {
            // Fire-and-forget: when offline the request is skipped silently, and errors and
            // responses are ignored, so nothing here retries it.
            @Override
            public boolean onBefore(Request request, Context c) {
                return NetworkUtils.isNetworkAvailable(context);
            }

            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(Object response) {
            }
        }, context);
    }

    @Override
    public void onDestroy() {
        // The observer is registered on the content resolver, so without this it would outlive the
        // fragment whose codeEdit it writes to.
        if (smsObserver != null) {
            context.getContentResolver().unregisterContentObserver(smsObserver);
        }
        super.onDestroy();
    }
}
