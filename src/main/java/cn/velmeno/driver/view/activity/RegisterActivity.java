/*
 * Runs the driver sign-up screen. parseIntent sets the layout, initView sets up the title bar, and
 * initListener finds the form widgets and attaches listeners. The send-code button checks the
 * phone number, posts a code request and starts a resend countdown on the button. The register
 * button checks every field in a fixed order, encodes the password, records the values in
 * UserSession and posts the registration. The agreement check box and the password toggle go
 * through onCheckedChanged, which enables or disables registering and shows or hides the password.
 */
package cn.velmeno.driver.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.velmeno.driver.R;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.countdown.CountDownButton;
import cn.velmeno.driver.sms.SmsCodeObserver;
import cn.velmeno.driver.util.PasswordEncoder;
import cn.velmeno.driver.util.PhoneUtils;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.session.UserSession;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.personalcenter.activity.UseAgreementActivity;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.widget.ClearableEditText;

import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 司机注册界面的类，完成用户注册功能
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**界面标题文本*/
	private TextView titleText;
	/**返回按钮*/
	private Button backButton;
	/**标题栏右边文本*/
	private TextView rightTitle;
	/**注册按钮*/
	Button registerButton;
	/**电话号码输入框*/
	ClearableEditText phoneEdit;
	/**验证码输入框*/
	ClearableEditText codeEdit;
	/**发送按钮*/
	Button sendCodeButton;
	/**密码输入框*/
	EditText passwordEdit;
	/**密码显示&隐藏按钮*/
	private ToggleButton passwordToggle;
	/**同意使用条款单选框*/
	CheckBox agreeBox;
	/**同意使用条款标签*/
	private TextView agreeText;
	/**服务条款链接标签*/
	private TextView agreementLink;

	/**获取验证码按钮是否可以点击标志*/
	boolean canSendCode = false;
	/**推送对象*/
	PushAgent pushAgent = null;
	/**短信观察者对象*/
	SmsCodeObserver smsObserver;
	/**对话框*/
	AlertDialog dialog;

	/** 
	 * 初始化界面控件，并设置监听
	 * 
	 * @see cn.velmeno.driver.base.BaseActivity#initListener()
	 */
	@Override
	protected void initListener() {
		// Set true once the widgets are wired; requestVerifyCode clears it just before posting a
		// request.
		canSendCode = true;

		registerButton = (Button) findViewById(R.id.accountRegister);
		phoneEdit = (ClearableEditText) findViewById(R.id.mobileNum);
		codeEdit = (ClearableEditText) findViewById(R.id.inputVerifyCode);
		sendCodeButton = (Button) findViewById(R.id.sendVerifyCodeBtn);
		passwordEdit = (EditText) findViewById(R.id.inputPwd);
		passwordToggle = (ToggleButton) findViewById(R.id.passwordToggle);
		agreeBox = (CheckBox) findViewById(R.id.agreePolicyCheckbox);
		agreeText = (TextView) findViewById(R.id.agreePolicy);
		agreementLink = (TextView) findViewById(R.id.agreementLink);

		registerButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		agreeText.setOnClickListener(this);
		agreementLink.setOnClickListener(this);

		passwordToggle.setOnCheckedChangeListener(this);
		agreeBox.setOnCheckedChangeListener(this);

		// Each key listener and text watcher gets only this activity; the package-private fields
		// let same-package helpers reach the widgets.
		phoneEdit.setKeyListener(new PhoneKeyListener(this));
		codeEdit.setKeyListener(new CodeKeyListener(this));

		phoneEdit.addTextChangedListener(new PhoneTextWatcher(this));
		codeEdit.addTextChangedListener(new CodeTextWatcher(this));

		passwordEdit.addTextChangedListener(new PasswordTextWatcher(this));
	}

	/** 
	 * 初始化界面数据
	 * 
	 * @see cn.velmeno.driver.base.BaseActivity#initData()
	 */
	@Override
	protected void initData() {
	}

	/** 
	 * 初始化标题栏
	 * 
	 * @see cn.velmeno.driver.base.BaseActivity#initView()
	 */
	@Override
	protected void initView() {
		titleText = (TextView) findViewById(R.id.change_title_center);
		backButton = (Button) findViewById(R.id.change_title_left);
		rightTitle = (TextView) findViewById(R.id.change_title_right);

		// The right side of the shared title bar is unused on this screen.
		rightTitle.setVisibility(View.GONE);
		titleText.setText("注册");

		backButton.setOnClickListener(new BackClickListener(this));
	}

	/** 
	 * 注册界面内容布局
	 * 
	 * @param savedInstanceState
	 * @see cn.velmeno.driver.base.BaseActivity#parseIntent(android.os.Bundle)
	 */
	@Override
	protected void parseIntent(Bundle savedInstanceState) {
		// The layout must be set here before initView or initListener calls findViewById, or those
		// lookups return null.
		setContentView(R.layout.activity_register);
	}

	/** 
	 * 处理界面按钮和标签的点击
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// A new Intent is built on every click, but only the agreement-link case uses it.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.agreePolicy:
			// Tapping the label toggles the check box, which in turn fires onCheckedChanged like a
			// direct tap.
			agreeBox.toggle();
			break;
		case R.id.sendVerifyCodeBtn:
			startCountDown();
			break;
		case R.id.accountRegister:
			submitRegistration();
			break;
		case R.id.agreementLink:
			intent.setClass(RegisterActivity.this, UseAgreementActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/** 
	 * 请求发送验证码，并开始发送按钮的重发倒计时
	 */
	private void startCountDown() {
		requestVerifyCode();
		// requestVerifyCode has already shown any error toast; this repeated length check only
		// keeps the countdown from starting, e.g. a 10-digit entry gets a toast and the button
		// stays usable.
		if (phoneEdit.getText().toString().trim().length() != 11) {
			return;
		}

		// The button is relabelled "重发" and counted with the arguments 60 and 1; CountDownCallback
		// receives this activity for when the count ends.
		CountDownButton cButton = new CountDownButton(sendCodeButton, "重发", 60, 1);
		cButton.setFinishListener(new CountDownCallback(RegisterActivity.this));
		cButton.start();
	}

	/**
	 * 校验电话号码，正确时禁用获取验证码标志并请求发送验证码短信
	 */
	private void requestVerifyCode() {
		String phoneNumber = phoneEdit.getText().toString().trim();
		if (phoneNumber == null || "".equals(phoneNumber)) {
			ToastUtil.showToast(getApplicationContext(), "请输入手机号");
		} else {
			if (phoneNumber.length() != 11) {
				ToastUtil.showToast(getApplicationContext(), "请输入11位手机号码");
			} else {
				// The flag is cleared before the request goes out; SendCodeCallback gets this
				// activity to act on the reply.
				canSendCode = false;

				Map<String, String> params = new HashMap<String, String>();
				params.put("phone", phoneNumber);				
				HttpClient.post("https://server.example/SMS/sendVerifycode", params, new SendCodeCallback(RegisterActivity.this), context);
			}
		}
	}

	/**
	 * 提交注册
	 */
	private void submitRegistration() {
		String phoneNumber = phoneEdit.getText().toString().trim();
		String code = codeEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();

		// Only the first failing check shows a toast: "1381234567" (10 characters) stops at the
		// length message even if the code is empty. PhoneUtils.isValidPhone runs last, after all
		// length checks pass.
		if (phoneNumber == null || "".equals(phoneNumber)) {
			ToastUtil.showToast(getApplicationContext(), "请输入手机号");
		} else if (phoneNumber.length() != 11) {
			ToastUtil.showToast(getApplicationContext(), "请输入11位手机号码");
		} else if (code == null || "".equals(code)) {
			ToastUtil.showToast(getApplicationContext(), "请输入验证码");
		} else if (code.length() != 6) {
			ToastUtil.showToast(getApplicationContext(), "请输入6位验证码");
		} else if (password == null || "".equals(password)) {
			// An empty password and a password of the wrong length show the same message.
			ToastUtil.showToast(getApplicationContext(), "请输入6~12位密码");			
		} else if (password.length() < 6 || password.length() > 12) {
			ToastUtil.showToast(context, "请输入6~12位密码");			
		} else if (!PhoneUtils.isValidPhone(phoneNumber)) {
			ToastUtil.showToast(getApplicationContext(), "请输入正确的手机号码");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			// The password is trimmed before encoding, so leading or trailing spaces are dropped.
			// Only the encoded value goes into the request and the session.
			String md5 = PasswordEncoder.encode(password);
			params.put("phone", phoneNumber);
			params.put("verify_code", code);
			// form_token is the current time in milliseconds, sent as a string.
			params.put("form_token", System.currentTimeMillis() + "");
			params.put("pwd", md5);
			
			// Three values are added in this order: phone, code, encoded password.
			UserSession.getInstance().add(phoneNumber);
			UserSession.getInstance().add(code);
			UserSession.getInstance().add(md5);

			// RegisterCallback also receives the phone number that was submitted.
			HttpClient.post("https://server.example/userAction/register", params, new RegisterCallback(RegisterActivity.this, phoneNumber), context);
		}
	}

	/**
	 * 密码显示、隐藏按钮、同意条款单选框处理方法，勾选条款且输入完整时将注册按钮设置为可用
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// ToggleButton is itself a CompoundButton, so it is tested first; any other button
		// reaching the else branches is the agreement box.
		if (buttonView instanceof ToggleButton) {
			// 在按钮ToggleButton隐藏和显示密码
			if (isChecked) {
				passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			// Changing the transformation method moves the cursor, so it is placed at the end
			// again. The trimmed length puts it before any trailing spaces.
			passwordEdit.setSelection(passwordEdit.getText().toString().trim().length());
		} else if (isChecked) {
			// 用户已经勾选协议条款
			if (passwordEdit.getText().toString().length() > 0) {
				if (phoneEdit.getText().toString().length() > 0) {
					if (codeEdit.getText().toString().length() > 0) {
						registerButton.setEnabled(true);
					} else {
						registerButton.setEnabled(false);
					}
				} else {
					registerButton.setEnabled(false);
				}
			}
		} else {
			// Unchecking the agreement box always disables registering, whatever has been typed.
			registerButton.setEnabled(false);
		}
	}

	/**
	 * 注销短信观察对象
	 */
	@Override
	protected void onDestroy() {
		// smsObserver is only unregistered if it was assigned; it may still be null when the
		// activity is destroyed.
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		super.onDestroy();
	}

	/**
	 * 上传推送的device_no
	 * 
	 * @param deviceNo 推送的device_no
	 */
	final void uploadDeviceNo(String deviceNo) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_no", deviceNo);
		// os is the fixed value "2". form_token and time come from two separate clock reads, so
		// they can differ by a millisecond. sign and token come from preferences and default to
		// "".
		params.put("os", "2");
		params.put("form_token", System.currentTimeMillis() + "");
		params.put("time", System.currentTimeMillis() + "");
		params.put("sign", AppPreferences.getInstance().getString("sign", ""));
		params.put("token", AppPreferences.getInstance().getString("token", ""));

		HttpClient.post("https://server.example/user/addDeviceNo", params, new AddDeviceCallback(this), context);
	}
}
