/*
 * Lets a driver edit real name, truck type, plate number, length, tonnage and volume, prefilled
 * from AppPreferences and posted to the server without certificate photos. parseIntent sets the
 * layout, and initView and initListener bind the views; initData then fills those views from
 * preferences, so it must run after they are bound. The truck type is chosen in
 * TruckTypeSelectorActivity and comes back through onActivityResult into truckTypeId, which
 * submitProfile checks and sends. submitProfile validates the fields in a fixed order and stops at
 * the first failure with a toast. On a successful response it posts a refresh event, opens
 * MainActivity and finishes.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.event.EventClose;
import cn.velmeno.driver.model.event.EventRefreshPersonalCenter;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.RequestParam;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.ui.MessageDialog;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.KeyboardUtils;
import cn.velmeno.driver.util.NetworkUtils;
import cn.velmeno.driver.util.NumberFormatUtils;

import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;

/**
 * 完善资料
 *
 */
public class CompletingProfileSpecialVersionActivity extends BaseActivity implements View.OnClickListener {

    /************标题栏****************/
    private TextView mTitleText;
    private Button mBackButton;
    private TextView mRightText;

    /************真实姓名****************/
    private EditText realNameEdit;

    /************车型****************/
    private LinearLayout truckTypeLayout;
    private TextView truckTypeText;

    /************车牌号****************/
    private EditText plateNoEdit;

    /************车长载重方位****************/
    private EditText lengthEdit;
    private EditText loadEdit;
    private EditText volumeEdit;
    /************提交按钮****************/
    private Button submitButton;

    private boolean editMode;
    private String idCardPath;
    private String driverLicensePath;
    private String registrationPath;
    private String operationCertificatePath;
    private String humanTruckPath;
    /**
     * Request codes for startActivityForResult. Only CODE_TRUCK_TYPE is handled in
     * onActivityResult; the photo codes are also passed to UploadPicturesActivity as the "code"
     * extra.
     */
    private final static int CODE_ID_CARD = 10001;
    private final static int CODE_DRIVER_LICENSE = 10002;
    private final static int CODE_REGISTRATION = 10003;
    private final static int CODE_OPERATION_CERTIFICATE = 10004;
    private final static int CODE_HUMAN_TRUCK = 10005;
    private final static int CODE_TRUCK_TYPE = 10000;

    /**
     * Read from the "need_refresh" extra in initData, defaulting to false when the extra is
     * absent; when true, an EventClose is posted once at startup.
     */
    private boolean needRefresh;
    /**
     * 选中的车型id
     */
    private String truckTypeId;

    /**
     * Stays null until onBefore finds the network available and builds a dialog, hence the null
     * checks before each dismiss.
     */
    AlertDialog loadingDialog;


    @Override
    protected void initListener() {
        // These assignments must come after setContentView in parseIntent, or findViewById returns
        // null.
        realNameEdit = (EditText) findViewById(R.id.complete_personal_profile_real_name_edit);
        truckTypeLayout = (LinearLayout) findViewById(R.id.complete_personal_profile_truck_type_layout);
        truckTypeText = (TextView) findViewById(R.id.complete_personal_profile_truck_type_text);
        plateNoEdit = (EditText) findViewById(R.id.complete_personal_profile_plate_no_edit);
        lengthEdit = (EditText) findViewById(R.id.complete_personal_profile_length_edit);
        // The filters cap the number of characters, not the value: length allows 5, such as
        // "22.50", and load and volume allow 6, such as "200.00". The numeric ceilings are checked
        // in submitProfile.
        lengthEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        loadEdit = (EditText) findViewById(R.id.complete_personal_profile_load_edit);
        loadEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        volumeEdit = (EditText) findViewById(R.id.complete_personal_profile_volume_edit);
        volumeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        submitButton = (Button) findViewById(R.id.complete_personal_profile_submit_button);

        // Both the text and its surrounding layout open the truck type selector, so a tap on
        // either one works.
        truckTypeText.setOnClickListener(this);
        truckTypeLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        needRefresh = getIntent().getBooleanExtra("need_refresh", false);
        if (needRefresh) {
            EventBus.getDefault().post(new EventClose(10000));
        }
        //真实姓名
        String realName = AppPreferences.getInstance().getString("real_name", "");
        //车型
        String truckType = AppPreferences.getInstance().getString("cart_type", "");
        // A missing key yields an empty string. This local is copied into the field below, so a
        // stored type counts as selected and passes the empty check in submitProfile without
        // reopening the selector.
        String truckTypeId = AppPreferences.getInstance().getString("cart_type_id", "");
        //车牌号
        String plateNo = AppPreferences.getInstance().getString("cart_no", "");
        //车长，载重，方位
        String length = AppPreferences.getInstance().getString("length", "");
        String load = AppPreferences.getInstance().getString("load", "");
        String volume = AppPreferences.getInstance().getString("volume", "");

        this.truckTypeId = truckTypeId;
        realNameEdit.setText(realName);
        truckTypeText.setText(truckType);
        plateNoEdit.setText(plateNo);
        // The stored strings go through NumberFormatUtils.formatDecimal with argument 4 before
        // display. Whatever it returns is what a later submit sends, unless the user edits it.
        lengthEdit.setText(NumberFormatUtils.formatDecimal(length, 4));
        loadEdit.setText(NumberFormatUtils.formatDecimal(load, 4));
        volumeEdit.setText(NumberFormatUtils.formatDecimal(volume, 4));
    }

    @Override
    protected void parseIntent(Bundle savedInstanceState) {
        // setContentView must run before the findViewById calls in initView and initListener.
        setContentView(R.layout.activity_completing_profile_special_version);

    }

    @SuppressLint("DefaultLocale")
    private void submitProfile() {
        // Every input is trimmed, so a field holding only spaces counts as empty.
        String realName = realNameEdit.getText().toString().trim();
        String plateNo = plateNoEdit.getText().toString().trim();
        String truckLength = lengthEdit.getText().toString().trim();
        String load = loadEdit.getText().toString().trim();
        String volume = volumeEdit.getText().toString().trim();

        // Checks run in this order and only the first failure is reported. A failing field gets
        // focus, except truck type, which has no editable view.
        if (TextUtils.isEmpty(realName)) {
            ToastUtil.showToast(context, "请输入真实姓名");
            realNameEdit.requestFocus();
        } else if (realName.length() < 2) {
            ToastUtil.showToast(context, "请输入真实姓名");
            realNameEdit.requestFocus();
        } else if (TextUtils.isEmpty(truckTypeId)) {
            ToastUtil.showToast(context, "请选择车型");
        } else if (TextUtils.isEmpty(plateNo)) {
            ToastUtil.showToast(context, "请输入车牌号");
            plateNoEdit.requestFocus();
        } else if (plateNo.length() < 7) {
            ToastUtil.showToast(context, "请输入7位车牌号");
            plateNoEdit.requestFocus();
        } else if (TextUtils.isEmpty(truckLength)) {
            ToastUtil.showToast(context, "请输入车长");
            lengthEdit.requestFocus();
        } else if (TextUtils.isEmpty(load)) {
            ToastUtil.showToast(context, "请输入可装载吨数");
            loadEdit.requestFocus();
        } else if (TextUtils.isEmpty(volume)) {
            ToastUtil.showToast(context, "请输入可装载方位");
            volumeEdit.requestFocus();
        } else {
            // 无法解析的数值按超出上限处理
            try {
                // A value that does not parse, such as "abc", throws and gets the same ceiling
                // message. "22" passes, while "22.5" stops the submit.
                if (Double.parseDouble(truckLength) > 22) {
                    ToastUtil.showToast(context, "车长不能超过22米");
                    return;
                }
            } catch (Exception e) {
                ToastUtil.showToast(context, "车长不能超过22米");
                return;
            }
            try {
                // Same pattern for tonnage: "200" passes and "200.5" is refused; volume below
                // follows the same rule.
                if (Double.parseDouble(load) > 200) {
                    ToastUtil.showToast(context, "吨位不能超过200吨");
                    return;
                }
            } catch (Exception e) {
                ToastUtil.showToast(context, "吨位不能超过200吨");
                return;
            }
            try {
                if (Double.parseDouble(volume) > 200) {
                    ToastUtil.showToast(context, "方位不能超过200方");
                    return;
                }
            } catch (Exception e) {
                ToastUtil.showToast(context, "方位不能超过200方");
                return;
            }
            // Uppercasing happens after validation, so "abc1234" is sent as "ABC1234".
            plateNo = plateNo.toUpperCase();
            // sign and token come from preferences and default to empty strings. form_token and
            // time are each read from the clock in milliseconds. cart_type carries the selected
            // id, not the displayed name.
            RequestParam[] paramsUpdatePersonalInfo = {
                    new RequestParam("sign", AppPreferences.getInstance().getString("sign", "")),
                    new RequestParam("form_token", System.currentTimeMillis() + ""),
                    new RequestParam("token", AppPreferences.getInstance().getString("token", "")),
                    new RequestParam("time", System.currentTimeMillis() + ""),
                    new RequestParam("real_name", realName),
                    new RequestParam("cart_type", truckTypeId + ""),
                    new RequestParam("cart_no", plateNo),
                    new RequestParam("length", truckLength),
                    new RequestParam("load", load),
                    new RequestParam("volume", volume)};

            // The trailing string is the request tag, which onDestroy cancels by; the context is
            // passed after it.
            HttpClient.post(ApiUrls.updatePersonalInfoIgnoreCertificateUrl, paramsUpdatePersonalInfo,
                    new ResultCallback() {
                        @Override
                        public void onResponse(Object response) {
                            handleResponse((String) response);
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
                            // Checks the network with the activity's own context rather than the
                            // parameter. The returned flag is handed back to HttpClient.
                            boolean isNetworkConnected = NetworkUtils.isNetworkAvailable(CompletingProfileSpecialVersionActivity.this.context);
                            // 未打开网络，弹出警告
                            if (isNetworkConnected) {
                                // A new dialog is built for each request and replaces the field.
                                // Back or an outside touch closes only the dialog; nothing here
                                // cancels the request.
                                loadingDialog = new MessageDialog(CompletingProfileSpecialVersionActivity.this, "数据请求中");
                                loadingDialog.setCancelable(true);
                                loadingDialog.setCanceledOnTouchOutside(true);
                                loadingDialog.show();
                            } else {
                                ToastUtil.showToast(CompletingProfileSpecialVersionActivity.this.context, "网络连接失败，请检查一下网络设置");
                            }
                            return isNetworkConnected;
                        }

                        /**
                         * 响应请求数据
                         */
                        public void handleResponse(String response) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            // JsonUtils.isStatusOk decides success. On success the personal center
                            // is told to refresh, MainActivity is started and this screen
                            // finishes.
                            if (JsonUtils.isStatusOk(response)) {
                                ToastUtil.showToast(context, "编辑个人资料成功");
                                EventRefreshPersonalCenter event = new EventRefreshPersonalCenter(true);
                                EventBus.getDefault().post(event);

                                Intent intent = new Intent();
                                intent.setClass(context, MainActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // On failure, the server message is looked up through
                                // ErrorMessages.getErrorMessage for the toast.
                                String errCode = JsonUtils.getMessage(response);
                                ToastUtil.showToast(context, ErrorMessages.getErrorMessage(errCode) + response);
                            }
                        }
                    }, "complete_personal_profile_post", context);
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent is built per click; only the cases that set a target class launch it.
        Intent intent = new Intent();

        switch (v.getId()) {
            // This case and the next open the same selector under the same request code.
            case R.id.complete_personal_profile_truck_type_layout:
                //车辆类型
                intent.setClass(context, TruckTypeSelectorActivity.class);
                startActivityForResult(intent, CODE_TRUCK_TYPE);
                break;
            case R.id.complete_personal_profile_truck_type_text:
                //车辆类型
                intent.setClass(context, TruckTypeSelectorActivity.class);
                startActivityForResult(intent, CODE_TRUCK_TYPE);
                break;
            case R.id.complete_personal_profile_submit_button:
                submitProfile();
                break;
            case R.id.complete_personal_profile_id_card_layout:
                //点击身份证照片
                intent.setClass(context, UploadPicturesActivity.class);
                intent.putExtra("flag", "id_card");
                // For the ID card, the path is added only when it also differs from the empty
                // string. The other photo cases add it whenever editMode is true.
                if (editMode && !"".equals(idCardPath)) {
                    intent.putExtra("path", idCardPath);
                }
                // The request code is also sent as an extra, so the upload screen receives it.
                intent.putExtra("code", CODE_ID_CARD);
                intent.putExtra("title", "身份证照");
                startActivityForResult(intent, CODE_ID_CARD);
                break;
            case R.id.complete_personal_profile_driver_license_layout:
                //点击驾驶证照片
                intent.setClass(context, UploadPicturesActivity.class);
                intent.putExtra("flag", "driver_license");
                if (editMode) {
                    intent.putExtra("path", driverLicensePath);
                }
                intent.putExtra("code", CODE_DRIVER_LICENSE);
                intent.putExtra("title", "驾驶证照");
                startActivityForResult(intent, CODE_DRIVER_LICENSE);
                break;
            case R.id.complete_personal_profile_registration_layout:
                //点击行驶证照片
                intent.setClass(context, UploadPicturesActivity.class);
                intent.putExtra("flag", "registration");
                if (editMode) {
                    intent.putExtra("path", registrationPath);
                }
                intent.putExtra("code", CODE_REGISTRATION);
                intent.putExtra("title", "行驶证照");
                startActivityForResult(intent, CODE_REGISTRATION);
                break;
            case R.id.complete_personal_profile_operation_certificate_layout:
                //点击营运证照片
                intent.setClass(context, UploadPicturesActivity.class);
                intent.putExtra("flag", "operation_certificate");
                if (editMode) {
                    intent.putExtra("path", operationCertificatePath);
                }
                intent.putExtra("code", CODE_OPERATION_CERTIFICATE);
                intent.putExtra("title", "营运证照");
                startActivityForResult(intent, CODE_OPERATION_CERTIFICATE);
                break;
            case R.id.complete_personal_profile_human_truck_layout:
                //点击45度人车照片
                intent.setClass(context, UploadPicturesActivity.class);
                intent.putExtra("flag", "human_truck");
                if (editMode) {
                    intent.putExtra("path", humanTruckPath);
                }
                intent.putExtra("code", CODE_HUMAN_TRUCK);
                intent.putExtra("title", "45度人车照");
                startActivityForResult(intent, CODE_HUMAN_TRUCK);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful truck type pick is handled; cancelling the selector keeps the previous
        // type and id. The shown name and the id sent on submit come from two separate extras.
        if (requestCode == CODE_TRUCK_TYPE && resultCode == RESULT_OK) {
            truckTypeText.setText(data.getStringExtra("select_truck_type"));
            truckTypeId = data.getStringExtra("select_upload_truck_type");
        }
    }

    @Override
    protected void onDestroy() {
        // 取消请求
        HttpClient.cancel("post_single_file");
        // Cancels pending requests by tag. The second tag matches the one given to HttpClient.post
        // in submitProfile, so an in-flight profile post is cancelled along with the screen.
        HttpClient.cancel("complete_personal_profile_post");
        super.onDestroy();
    }

    @Override
    protected void initView() {
        mTitleText = (TextView) findViewById(R.id.title_text);
        mBackButton = (Button) findViewById(R.id.button_back);
        mRightText = (TextView) findViewById(R.id.title_right_text);
        // The right title text is hidden, and back finishes without saving.
        mRightText.setVisibility(View.GONE);

        mTitleText.setText("编辑个人资料");
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handle = true;
        // On each finger-down, a touch outside the focused view, as judged by
        // KeyboardUtils.isTouchOutside, hides the soft keyboard before normal dispatch. Tapping
        // empty space therefore dismisses the keyboard.
        if (ev.getAction() == ev.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyboardUtils.isTouchOutside(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            handle = super.dispatchTouchEvent(ev);
        } else {
            // Other actions go straight to the window and fall back to onTouchEvent when no view
            // consumes them. This matches Activity's default dispatch apart from its finger-down
            // hook.
            if (!getWindow().superDispatchTouchEvent(ev)) {
                handle = onTouchEvent(ev);
            }
        }

        return handle;
    }
}
