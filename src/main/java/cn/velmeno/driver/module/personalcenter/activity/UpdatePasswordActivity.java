/*
 * Lets the user change the password. The screen has two inputs with show/hide toggles and a submit
 * button that is enabled only while both fields hold at least six characters. submitPasswordChange
 * validates again on trimmed text, then posts the encoded old and new passwords with the stored
 * sign and token. onBefore shows a loading dialog when the device is online, and onResponse or
 * onError dismisses it. On success, the new token and sign from the reply overwrite the stored
 * ones and the screen closes.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.ui.MessageDialog;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;
import cn.velmeno.driver.util.PasswordEncoder;

import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：修改密码
 */
public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * 输入旧密码
     */
    EditText oldPasswordEdit;
    /**
     * 切换按钮
     */
    private ToggleButton oldPasswordToggle;
    /**
     * 输入新密码
     */
    EditText newPasswordEdit;
    /**
     * 切换按钮
     */
    private ToggleButton newPasswordToggle;
    /**
     * 提交按钮
     */
    Button submitButton;

    /**
     * 加载对话框
     */
    AlertDialog loadingDialog;

    /**
     * 标题TextView控件
     */
    private TextView titleText;

    /**
     * 返回按钮
     */
    private Button backButton;
    /**
     * right TextView控件
     */
    private TextView rightText;

    @Override
    protected void initListener() {
        // Views are bound here rather than in initView, so initWatchers must run after these
        // lookups, as it does below.
        oldPasswordEdit = (EditText) findViewById(R.id.old_password_edit);
        oldPasswordToggle = (ToggleButton) findViewById(R.id.old_password_toggle);
        newPasswordEdit = (EditText) findViewById(R.id.new_password_edit);
        newPasswordToggle = (ToggleButton) findViewById(R.id.new_password_toggle);
        submitButton = (Button) findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);
        oldPasswordToggle.setOnCheckedChangeListener(this);
        newPasswordToggle.setOnCheckedChangeListener(this);
        initWatchers();
    }

    @Override
    protected void initData() {

    }

    /**
     * 初始化输入框控件的监听事件
     */
    private void initWatchers() {

        // Both watchers apply the same rule from opposite sides, so whichever field changes, the
        // button reflects both lengths. Lengths here are untrimmed: "abcde " has 6 characters and
        // enables the button, but submit later sees only 5 and rejects it.
        oldPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (oldPasswordEdit.getText().toString().length() >= 6) {
                    if (newPasswordEdit.getText().toString().length() >= 6) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                } else {
                    submitButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Mirror of the old-password watcher; without it, editing the new password alone would
        // never re-enable the button.
        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (newPasswordEdit.getText().toString().length() >= 6) {
                    if (oldPasswordEdit.getText().toString().length() >= 6) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                } else {
                    submitButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // After 500 ms the soft keyboard is requested for the old-password field. The task cancels
        // its own timer, so it runs only once.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                InputMethodManager inputManager =
                        (InputMethodManager) oldPasswordEdit.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(oldPasswordEdit, 0);
            }
        }, 500);
    }

    /**
     * 提交
     */
    private void submitPasswordChange() {
        // Trimmed values are the ones validated and sent, so leading or trailing spaces never
        // reach the server.
        String oldPasswordText = oldPasswordEdit.getText().toString().trim();
        String newPasswordText = newPasswordEdit.getText().toString().trim();
        // The checks run in order. The first one that fails shows its toast, and nothing is sent.
        if (TextUtils.isEmpty(oldPasswordText)) {
            ToastUtil.showToast(context, "请输入当前密码");
        } else if (oldPasswordText.length() < 6 || oldPasswordText.length() > 12) {
            ToastUtil.showToast(context, "密码6~12个字符，区分大小写");
        } else if (TextUtils.isEmpty(newPasswordText)) {
            ToastUtil.showToast(context, "请输入新密码");
        } else if (newPasswordText.length() < 6 || newPasswordText.length() > 12) {
            ToastUtil.showToast(context, "密码6~12个字符，区分大小写");
        } else if (oldPasswordText.equals(newPasswordText)) {
            // The comparison is made after trimming, so " abc123" and "abc123" count as the same
            // password.
            ToastUtil.showToast(context, "新密码与当前密码不得相同");
        } else {
            Map<String, String> map = new HashMap<String, String>();
            // Both passwords go through PasswordEncoder before they enter the map.
            map.put("old_password", PasswordEncoder.encode(oldPasswordText));
            map.put("new_password", PasswordEncoder.encode(newPasswordText));
            // form_token and time come from two separate clock reads, so they can differ by a
            // millisecond.
            map.put("form_token", System.currentTimeMillis() + "");
            map.put("time", System.currentTimeMillis() + "");
            // A missing sign or token is sent as an empty string.
            map.put("sign", AppPreferences.getInstance().getString("sign", ""));
            map.put("token", AppPreferences.getInstance().getString("token", ""));
            HttpClient.post(ApiUrls.resetPasswordUrl, map, new ResultCallback() {
                @Override
                public void onResponse(Object response) {
                    String json = (String) response;
                    // The null check matters because the dialog exists only once onBefore has run
                    // with the network available.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (JsonUtils.isStatusOk(json)) {
                        // The reply carries fresh credentials; storing them replaces the old ones,
                        // so later requests use the updated token and sign.
                        String token = JsonUtils.getToken(json);
                        String sign = JsonUtils.getSign(json);
                        ToastUtil.showToast(context, "您已成功修改密码");
                        AppPreferences.getInstance().putString("token", token);
                        AppPreferences.getInstance().putString("sign", sign);
                        finish();
                    } else {
                        // The server's message is mapped through ErrorMessages before it is shown.
                        String message = JsonUtils.getMessage(json);
                        ToastUtil.showToast(context, ErrorMessages.getErrorMessage(message));
                    }
                }

                @Override
                public void onError(Request request, Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                }

                @Override
                public boolean onBefore(Request request, Context context) {
                    boolean isNet = NetworkUtils.isNetworkAvailable(UpdatePasswordActivity.this.context);
                    if (isNet) {
                        // 网络正常
                        loadingDialog = new MessageDialog(UpdatePasswordActivity.this, "数据请求中");
                        loadingDialog.setCancelable(true);
                        loadingDialog.setCanceledOnTouchOutside(true);
                        loadingDialog.show();
                    } else {
                        // Offline: only a toast is shown, no dialog is created, and false is
                        // returned.
                        ToastUtil.showToast(UpdatePasswordActivity.this.context, "网络连接失败，请检查一下网络设置");
                    }
                    return isNet;
                }
            }, context);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is routed here; the toggles are handled in onCheckedChanged.
        switch (v.getId()) {
            case R.id.submit_button:
                // 提交
                submitPasswordChange();
                break;
            default:
                break;
        }
    }

    @Override
    protected void parseIntent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_update_password);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.old_password_toggle:
                // Checked shows the text in plain form; unchecked masks it again.
                if (isChecked) {
                    oldPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    oldPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor at the end after the switch. The length is trimmed, so with
                // "abc123  " the cursor lands at 6, before the trailing spaces.
                oldPasswordEdit.setSelection(oldPasswordEdit.getText().toString().trim().length());
                break;
            case R.id.new_password_toggle:
                if (isChecked) {
                    newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                newPasswordEdit.setSelection(newPasswordEdit.getText().toString().trim().length());
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        titleText = (TextView) findViewById(R.id.title_text);
        backButton = (Button) findViewById(R.id.back_button);
        rightText = (TextView) findViewById(R.id.right_text);
        rightText.setVisibility(View.GONE);
        // The title is fixed, and the back button just closes the screen without a result.
        titleText.setText("修改密码");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
