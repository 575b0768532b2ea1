/*
 * Lets a driver file a fault report or a refusal report for one order, with photos, a reason and a
 * description, and uploads it as a multipart request. On start it shows a waiting dialog and asks
 * for one high-accuracy location. The location callback stores latitude, longitude and address in
 * AppPreferences, and the submit methods later read them back as request parameters. The image
 * grid is driven by the shared imagePaths list, which holds the photo paths plus a trailing
 * "000000" add-image tile. The camera, picker and preview screens all return through
 * onActivityResult, which rebuilds that list with updateImages. The "from_where" extra picks the
 * title, the reason codes, the submit method and the screen opened on back or next.
 */
package cn.velmeno.driver.module.myorders.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.event.EventClose;
import cn.velmeno.driver.model.event.EventRefresh;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.RequestParam;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.ui.MessageDialog;
import cn.velmeno.driver.ui.MyGridView;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.BitmapUtils;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.KeyboardUtils;
import cn.velmeno.driver.util.NetworkUtils;
import cn.velmeno.driver.util.ViewUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.library.photopicker.CameraHelper;
import com.library.photopicker.SelectMode;
import com.library.photopicker.intent.PhotoPickerIntent;
import com.library.photopicker.intent.PhotoPreviewIntent;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * One screen serves both report kinds; which one is decided only by the "from_where" extra, read
 * in initView, initListener, onClick, onKeyDown and the next button.
 */
public class ProblemsReportActivity extends BaseActivity implements View.OnClickListener,AMapLocationListener  {
    private TextView titleView;
    private Button nextButton;
    private String cacheDir;
    /**
     * 图片名称
     */
    private String tempImageName;
    /**
     * Shared by the location wait and the upload: onBefore replaces it with a new dialog, so
     * onError and handleResult dismiss whichever dialog was shown last.
     */
    AlertDialog loadingDialog;

    private TextView tipView;
    /**
     * 声明AMapLocationClient类对象
     */
    private AMapLocationClient locationClient = null;
    /**
     * 声明AMapLocationClientOption对象
     */
    private AMapLocationClientOption locationOption = null;

    @Override
    protected void parseIntent(Bundle intentExtras) {
        // The layout is inflated here, so the findViewById calls in initView and initListener rely
        // on this method having run first.
        setContentView(R.layout.activity_problems_report);

        // The dialog stays up until onLocationChanged dismisses it; because it is cancelable, the
        // user can close it before a fix arrives and the stored coordinates are then whatever
        // earlier runs saved.
        loadingDialog = new MessageDialog(this, "定位中");
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
        // A single fix is requested (setOnceLocation(true)) with address lookup, so
        // onLocationChanged is expected to fire once and fill the three exception_* preferences
        // read by both submit methods.
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            /*
             * 设置定位监听
             */
        locationClient.setLocationListener(this);
        /**
         * 设置是否返回地址信息
         */
        locationOption.setNeedAddress(true);
        /**
         * 设置是否只定位一次
         */
        locationOption.setOnceLocation(true);
        /**
         * 设置是否GPS优先
         */
        locationOption.setGpsFirst(false);
        /**
         * 设置locationOption对象
         */
        locationClient.setLocationOption(locationOption);
        /**
         * 启动定位
         */
        locationClient.startLocation();
/**
 * 创建缓存目录
 */
        File file = new File(Environment.getExternalStorageDirectory(),
                "E-truck/cache");
        if (!file.exists()) {
            file.mkdirs();
        }
        // Same directory as the one created just above, kept as a path string with a trailing
        // slash.
        cacheDir = Environment.getExternalStorageDirectory() + "/E-truck/cache/";
        tempImageName = System.currentTimeMillis() + ".png";
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_title);
        nextButton = (Button) findViewById(R.id.btn_next);
        tipView = (TextView) findViewById(R.id.tv_tips);
        tipView.setVisibility(View.GONE);
        // The title is chosen from the intent directly because fromWhere is only assigned later,
        // in initListener.
        if ("refuse".equals(getIntent().getStringExtra("from_where"))) {
            titleView.setText("拒签申告");
        } else {
            titleView.setText("故障申告");
        }
        // The next button repeats the back-key routing: "refuse" returns to ConfirmSignActivity,
        // "in_transportation" to OrderInTransportationActivity, each with order_sn, and any other
        // origin just closes this screen.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("order_sn", orderSn);
                if (fromWhere.equals("refuse")) {
                    intent.setClass(context2, ConfirmSignActivity.class);
                } else if (fromWhere.equals("in_transportation")) {
                    intent.setClass(context2, OrderInTransportationActivity.class);
                } else {
                    finish();
                    return;
                }
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void initListener() {
        fromWhere = getIntent().getStringExtra("from_where");
        reasonLayout = (LinearLayout)findViewById(R.id.ll_reason);
        reasonGroup = (RadioGroup) findViewById(R.id.rg_reason);
        descInput = (EditText)findViewById(R.id.et_desc);

        // Refusal mode hides the second radio button and relabels the first, so only tags "7" and
        // "8" can be chosen; fault mode uses tags "3", "2" and "8". Child index 2 carries "8" in
        // both modes, which is the code that makes the description mandatory in the submit
        // methods.
        if ("refuse".equals(fromWhere)) {
            descInput.setHint("请填写拒签描述...");
            reasonGroup.getChildAt(1).setVisibility(View.GONE);
            ((RadioButton) reasonGroup.getChildAt(0)).setText("货物破损");
            reasonGroup.getChildAt(0).setTag("7");
            reasonGroup.getChildAt(2).setTag("8");
            // exceptionType is sent as "etype" only by submitFault; submitRefuse does not send it.
            exceptionType = "3";
        } else {
            descInput.setHint("请填写故障描述...");
            reasonGroup.getChildAt(0).setTag("3");
            reasonGroup.getChildAt(1).setTag("2");
            reasonGroup.getChildAt(2).setTag("8");
            exceptionType = "2";
        }
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        // reasonCode stays null until the user checks a button, which is what the "choose a
        // reason" checks in the submit methods catch.
        reasonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                //根据ID获取选中的按钮
                View rb = findViewById(radioButtonId);
                reasonCode = (String) rb.getTag();
            }
        });
        ViewUtils.keepInputVisible(reasonLayout, submitButton);

        gridView = (MyGridView) findViewById(R.id.my_grid_view);
        // Width divided by dpi is roughly the screen width in inches; for example 1080 / 480 gives
        // 2, which is then raised to the floor of 5 columns, so 5 is the minimum column count.
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        int col = widthPixels / densityDpi;
        if (col < 5)
            col = 5;
        gridView.setNumColumns(col);
        /**
         * 设置GridView的item的点击事件,PhotoPreviewIntent用于跳转图片浏览
         * */
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The placeholder is always last in imagePaths, so removing it before opening the
                // preview leaves every real photo at the same position that was clicked.
                String imgpath = (String) parent.getItemAtPosition(position);
                if ("000000".equals(imgpath)) {
                    showPopup(gridView);
                } else {
                    PhotoPreviewIntent intent = new PhotoPreviewIntent(
                            ProblemsReportActivity.this);
                    intent.setCurrentPosition(position);
                    if (imagePaths.contains("000000"))
                        imagePaths.remove("000000");
                    intent.setSelectedImages(imagePaths);
                    // Request code 20 routes the preview's "preview_result" list back through
                    // onActivityResult.
                    startActivityForResult(intent, 20);
                }
            }
        });
        /**
         * 设置适配器,"000000"为添加图片的占位项
         * */
        imagePaths.add("000000");
        // The grid starts with only the add tile, so the first tap always opens the camera/album
        // popup.
        imageAdapter = new ProblemsReportImageAdapter(ProblemsReportActivity.this, imagePaths);
        gridView.setAdapter(imageAdapter);
    }

    @Override
    protected void initData() {
        // Without an order number nothing can be submitted, so the screen closes at once; the
        // empty first branch does nothing for a valid number.
        orderSn = getIntent().getStringExtra("order_sn");
        if (!TextUtils.isEmpty(orderSn)) {
        } else {
            ToastUtil.showToast(context2, "运单号异常");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Any runtime exception escaping a submit method re-enables the button here, since
                // each submit method disables it as its first step.
                if ("refuse".equals(fromWhere)) {
                    try {
                        submitRefuse(orderSn);
                    } catch (Exception ex) {
                        submitButton.setEnabled(true);
                        ToastUtil.showToast(context2, "未知异常，请稍后再试");
                    }
                } else {
                    try {
                        submitFault(orderSn);
                    } catch (Exception ex) {
                        submitButton.setEnabled(true);
                        ToastUtil.showToast(context2, "未知异常，请稍后再试");
                    }
                }
                break;
        }
    }

    /**
     * 拍照、选择或图片浏览返回后重新加载GridView中的图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera results (code 1) are handled first and return early: the current photos minus the
        // placeholder get the new camera path appended, then updateImages re-adds the tile.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (cameraHelper.getImagePath() != null) {
                        ArrayList<String> list = new ArrayList<>();
                        for (String path : imagePaths) {
                            list.add(path);
                        }
                        if (list.contains("000000"))
                            list.remove("000000");
                        list.add(cameraHelper.getImagePath());
                        // Resetting the helper after reading its path keeps the same picture from
                        // being added again.
                        cameraHelper.reset();
                        updateImages(list);
                    }
                    return;
                case 20:
                    break;
                case 10:
                    break;
            }
        }

        // A null data intent covers a cancelled picker or preview and the camera path that returns
        // without data; the current list is rebuilt so the placeholder removed before launching
        // those screens comes back.
        if (data == null) {
            ArrayList<String> list = new ArrayList<>();
            for (String path : imagePaths)
                list.add(path);
            if (list.contains("000000"))
                list.remove("000000");
            updateImages(list);
            return;
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    // The picker returns the full selection, including the photos passed in as
                    // preselected, so it replaces the list instead of being appended.
                    ArrayList<String> list = data.getStringArrayListExtra("select_result");
                    updateImages(list);
                    break;
                case 20:
                    ArrayList<String> ListExtra = data.getStringArrayListExtra("preview_result");
                    updateImages(ListExtra);
                    break;
            }
        }


    }

    /**
     * 刷新展示照片的GridView
     *
     * @param paths 照片的路径
     */
    private void updateImages(ArrayList<String> paths) {
        // Rebuilds imagePaths from scratch and adds the add tile at the end only while fewer than
        // 5 photos are present. Example: 3 photos give 4 grid items with the tile last; 5 photos
        // give 5 items and no tile, which caps the grid at 5 photos.
        if (imagePaths != null && imagePaths.size() > 0)
            imagePaths.clear();
        if (paths.size() < 5) {
            if (paths.contains("000000"))
                paths.remove("000000");
            paths.add("000000");
        }
        imagePaths.addAll(paths);
        // A new adapter is set each time rather than notifying the old one, so the grid always
        // reflects the rebuilt list.
        imageAdapter = new ProblemsReportImageAdapter(this, imagePaths);
        gridView.setAdapter(imageAdapter);
    }

    /**
     * 当点击返回按钮(物理按钮)时跳转回上一页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key navigates to the screen implied by fromWhere, like the next button, and
        // consumes the event instead of using the default back behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("order_sn", orderSn);
            if (fromWhere.equals("refuse")) {
                intent.setClass(context2, ConfirmSignActivity.class);
            } else if (fromWhere.equals("in_transportation")) {
                intent.setClass(context2, OrderInTransportationActivity.class);
            } else {
                finish();
                return true;
            }
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 故障申告
     */
    private void submitFault(String orderSn) {
        // The button is disabled first so a second tap cannot start another upload; every
        // validation failure below re-enables it, except the missing order number, which closes
        // the screen.
        submitButton.setEnabled(false);
        if (TextUtils.isEmpty(orderSn)) {
            ToastUtil.showToast(context2, "数据异常，请稍后再试");
            finish();
            return;
        }
        if (TextUtils.isEmpty(exceptionType)) {
            submitButton.setEnabled(true);
            ToastUtil.showToast(context2, "请选择故障原因！");
            return;
        }
        if (TextUtils.isEmpty(reasonCode)) {
            submitButton.setEnabled(true);
            ToastUtil.showToast(context2, "请选择故障原因！");
            return;
        }
        // The placeholder is taken out before counting, so only real photos satisfy the "at least
        // one image" rule.
        if (imagePaths.contains("000000")) {
            imagePaths.remove("000000");
        }

        if (imagePaths == null || imagePaths.size() <= 0) {
            ToastUtil.showToast(context2, "请至少上传一张申告图片！");
            ArrayList<String> list = new ArrayList<>();
            list.add("000000");
            // With no photos the grid is reset to just the add tile, because the removal above
            // left it empty.
            updateImages(list);
            submitButton.setEnabled(true);
            return;
        }

        String desc = descInput.getText().toString().trim();
        // A description is required only for reason "8"; for the other reasons an empty remark is
        // sent.
        if ("8".equals(reasonCode) && TextUtils.isEmpty(desc)) {
            ToastUtil.showToast(context2, "请填写申告描述！");
            // The placeholder was removed above, so the grid is rebuilt to show the add tile again
            // before returning.
            updateImages(new ArrayList<>(imagePaths));
            submitButton.setEnabled(true);
            return;
        }

        // Fault reports remove every whitespace character from the remark, e.g. "flat tyre\nrear"
        // becomes "flattyrerear"; refusal reports send the trimmed text unchanged.
        desc = stripWhitespace(desc);

        List<RequestParam> params = new ArrayList<>();
        // form_token and time come from two separate clock reads, so they can differ by a
        // millisecond.
        params.add(new RequestParam("form_token", "" + System.currentTimeMillis()));
        params.add(new RequestParam("time", "" + System.currentTimeMillis()));
        params.add(new RequestParam("order_sn", orderSn == null ? "" : orderSn));
        params.add(new RequestParam("sign", AppPreferences.getInstance().getString("sign", "")));
        params.add(new RequestParam("token", AppPreferences.getInstance().getString("token", "")));
        // Coordinates and address come from what onLocationChanged stored; if no fix was ever
        // saved, the fallback strings are sent instead.
        params.add(new RequestParam("lng", AppPreferences.getInstance().getString("exception_longitude","0.00000000")));
        params.add(new RequestParam("lat", AppPreferences.getInstance().getString("exception_latitude","0.00000000")));
        params.add(new RequestParam("remark",desc == null ? "" : desc));
        params.add(new RequestParam("etype",exceptionType == null ? "" : exceptionType));
        params.add(new RequestParam("desc",reasonCode == null ? "" : reasonCode));
        params.add(new RequestParam("address", AppPreferences.getInstance().getString("exception_current_address","暂无")));

        if (imagePaths.contains("000000"))
            imagePaths.remove("000000");

        // Upload keys follow photo order, so the photo at list index 0 is sent as image[0], index
        // 1 as image[1], and so on.
        String[] fileKeys = new String[imagePaths.size()];
        for (int i = 0; i < imagePaths.size(); i++) {
            fileKeys[i] = "image[" + i + "]";
        }
        File[] fileList = new File[imagePaths.size()];
        for (int i = 0; i < imagePaths.size(); i++) {
            // Each photo is decoded downsampled and written out again through BitmapUtils, and
            // that re-saved file is uploaded in place of the original path.
            Bitmap bm = BitmapUtils.decodeSampled(imagePaths.get(i));
            String outFilePath = BitmapUtils.saveBitmap(context2,bm);
            fileList[i] = new File(outFilePath);
        }


        // The grid is rebuilt before the request starts so the add tile is visible again while the
        // upload runs and after a failure.
        updateImages(new ArrayList<>(imagePaths));
        HttpClient.getInstance().upload(ApiUrls.reportExceptionV2Url, fileKeys, fileList, params, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResult((String) response);
            }

            @Override
            public boolean onBefore(Request request, Context appContext) {
                // The progress dialog appears only when a network is available; otherwise the
                // button is re-enabled here, and the returned flag tells HttpClient whether to go
                // on.
                boolean isConnected = NetworkUtils.isNetworkAvailable(context2);
                if (isConnected) {
                    loadingDialog = new MessageDialog(context2, "故障申告中");
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                } else {
                    submitButton.setEnabled(true);
                    ToastUtil.showToast(context2, "网络连接失败，请检查一下网络设置");
                }
                return isConnected;
            }

            @Override
            public void onError(Request request, Exception e) {
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastUtil.showToast(context2, "系统繁忙，请稍后再试");
                submitButton.setEnabled(true);
            }

            public void handleResult(String jsonString) {
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // On success, listeners get a refresh event and a close event, the monitoring
                // screens are closed when the report came from "monitor", and the declaration
                // screen opens with the order number.
                if (JsonUtils.isStatusOk(jsonString)) {
                    EventBus.getDefault().post(new EventRefresh(2, true));
                    EventBus.getDefault().post(new EventClose(10002));
                    if ("monitor".equals(fromWhere)) {
                        if (OrderInTransportationActivity.activeInstance != null) {
                            OrderInTransportationActivity.activeInstance.finish();
                        }
                        if (MonitoringActivity.instance != null) {
                            MonitoringActivity.instance.finish();
                        }
                    }
                    Intent intent = new Intent();
                    intent.setClass(context2, ExceptionDeclarationActivity.class);
                    intent.putExtra("order_sn", orderSn);
                    // The intent extra etype is 2 here and 3 for refusal. These are ints for the
                    // declaration screen, not the exceptionType strings set in initListener.
                    intent.putExtra("etype", 2);
                    startActivity(intent);
                    ToastUtil.showToast(context2, "申告提交成功！");
                    finish();
                } else {
                    submitButton.setEnabled(true);
                    // The server's message is mapped through ErrorMessages before it is shown, and
                    // the button is re-enabled so the user can try again.
                    String message = JsonUtils.getMessage(jsonString);
                    ToastUtil.showToast(context2, ErrorMessages.getErrorMessage(message));
                }
            }
        }, "v2_report_exception", context2);
    }


    /**
     * 拒签申告
     */
    private void submitRefuse(String orderSn) {
        // Refusal follows the same order as submitFault, but it does not check exceptionType, does
        // not strip whitespace from the remark and sends no "etype" parameter.
        submitButton.setEnabled(false);

        if (TextUtils.isEmpty(reasonCode)) {
            ToastUtil.showToast(context2, "请选择拒签原因！");
            submitButton.setEnabled(true);
            return;
        }
        if (imagePaths.contains("000000")) {
            imagePaths.remove("000000");
        }
        if (imagePaths == null || imagePaths.size() <= 0) {
            ToastUtil.showToast(context2, "请至少上传一张申告图片！");

            ArrayList<String> list = new ArrayList<>();
            list.add("000000");
            updateImages(list);

            submitButton.setEnabled(true);
            return;
        }

        String desc = descInput.getText().toString().trim();
        if ("8".equals(reasonCode) && TextUtils.isEmpty(desc)) {
            updateImages(new ArrayList<>(imagePaths));
            submitButton.setEnabled(true);
            ToastUtil.showToast(context2, "请填写申告描述！");
            return;
        }

        List<RequestParam> params = new ArrayList<>();
        params.add(new RequestParam("form_token", "" + System.currentTimeMillis()));
        params.add(new RequestParam("time", "" + System.currentTimeMillis()));
        params.add(new RequestParam("order_sn", orderSn == null ? "" : orderSn));
        params.add(new RequestParam("sign", AppPreferences.getInstance().getString("sign", "")));
        params.add(new RequestParam("token", AppPreferences.getInstance().getString("token", "")));
        params.add(new RequestParam("lng", AppPreferences.getInstance().getString("exception_longitude","0.00000000")));
        params.add(new RequestParam("lat", AppPreferences.getInstance().getString("exception_latitude","0.00000000")));
        params.add(new RequestParam("remark",desc == null ? "" : desc));
        params.add(new RequestParam("desc",reasonCode == null ? "" : reasonCode));
        // Address and coordinates are read from the preferences filled by onLocationChanged, with
        // the same fallbacks as the fault report.
        params.add(new RequestParam("address", AppPreferences.getInstance().getString("exception_current_address","暂无")));

        if (imagePaths.contains("000000"))
            imagePaths.remove("000000");
        String[] fileKeys = new String[imagePaths.size()];
        for (int i = 0; i < imagePaths.size(); i++) {
            fileKeys[i] = "image[" + i + "]";
        }
        File[] fileList = new File[imagePaths.size()];
        for (int i = 0; i < imagePaths.size(); i++) {
            Bitmap bm = BitmapUtils.decodeSampled(imagePaths.get(i));
            String outFilePath = BitmapUtils.saveBitmap(context2,bm);
            fileList[i] = new File(outFilePath);
        }

        updateImages(new ArrayList<>(imagePaths));
        HttpClient.getInstance().upload(ApiUrls.orderTransferExceptionV2Url, fileKeys, fileList, params, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResult((String) response);
            }

            @Override
            public boolean onBefore(Request request, Context appContext) {
                boolean isConnected = NetworkUtils.isNetworkAvailable(context2);
                if (isConnected) {
                    loadingDialog = new MessageDialog(context2, "拒签申告中");
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                } else {
                    submitButton.setEnabled(true);
                    ToastUtil.showToast(context2, "网络连接失败，请检查一下网络设置");
                }
                return isConnected;
            }

            @Override
            public void onError(Request request, Exception e) {
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                e.printStackTrace();
                ToastUtil.showToast(context2, "系统繁忙，请稍后再试");
                submitButton.setEnabled(true);
            }

            public void handleResult(String jsonString) {
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (JsonUtils.isStatusOk(jsonString)) {
                    // Unlike the fault path, success here posts only the refresh event, without
                    // the close event or the monitor handling.
                    EventBus.getDefault().post(new EventRefresh(2, true));
                    Intent intent = new Intent();
                    intent.setClass(context2, ExceptionDeclarationActivity.class);
                    intent.putExtra("order_sn", orderSn);
                    intent.putExtra("etype", 3);
                    startActivity(intent);
                    ToastUtil.showToast(context2, "申告提交成功！");
                    finish();
                } else {
                    submitButton.setEnabled(true);
                    String message = JsonUtils.getMessage(jsonString);
                    ToastUtil.showToast(context2, ErrorMessages.getErrorMessage(message));
                }
            }
        }, "v2_refuse_sign", context2);
    }

    @Override
    protected void onDestroy() {
        // The location client is stopped and released before the activity is destroyed, so no
        // location callback reaches a finished screen.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        super.onDestroy();
    }

    // 按下屏幕任意空白区域隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a finger-down outside the focused view, the soft keyboard is hidden first and the
        // touch is still dispatched as normal, so the tap also reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (KeyboardUtils.isTouchOutside(view, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go to the window first and fall back to the activity's onTouchEvent when
        // the window does not consume them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 去除string中的所有空白字符
     */
    public static String stripWhitespace(String string) {
        // A null input returns an empty string. The pattern "\s*" matches any whitespace run, so
        // replaceAll removes all spaces, tabs and line breaks; for example, " a b\tc " becomes
        // "abc".
        Pattern p = null;
        Matcher m = null;
        String strNoWhite = "";
        if (string != null) {
            p = Pattern.compile("\\s*|\t|\r|\n");
            m = p.matcher(string);
            strNoWhite = m.replaceAll("");
        }
        return strNoWhite;
    }

    /**
     * Compared against "refuse", "in_transportation" and "monitor" across this class; assigned
     * from the intent in initListener.
     */
    String fromWhere;
    String orderSn;
    private LinearLayout reasonLayout;
    private RadioGroup reasonGroup;
    private EditText descInput;
    private String exceptionType;
    /**
     * Set only from the checked radio button's tag; it is sent as the "desc" request parameter.
     */
    String reasonCode;
    /**
     * Photo paths in display order; outside the submit and launch steps, it ends with the "000000"
     * add tile whenever it holds fewer than 5 photos.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    MyGridView gridView;
    private ProblemsReportImageAdapter imageAdapter;
    PopupWindow popupWindow;
    /**
     * Created again on each camera tap and read back in onActivityResult for request code 1, so
     * the path belongs to the most recent capture.
     */
    CameraHelper cameraHelper;
    private TextView cameraItem, albumItem;
    private LinearLayout cancelItem;
    Button submitButton;
    @Override
    public void onLocationChanged(AMapLocation location) {
        // The wait dialog from parseIntent is closed whatever the outcome.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (location != null) {
            // A zero latitude or longitude counts as a failed fix, and so does a null location:
            // the screen closes instead of sending a report with no position.
            if (0D != location.getLatitude() && 0D != location.getLongitude()) {
                AppPreferences.getInstance().putString("exception_latitude", "" + location.getLatitude());
                AppPreferences.getInstance().putString("exception_longitude", "" + location.getLongitude());
                AppPreferences.getInstance().putString("exception_current_address",location.getAddress());
            } else {
                ToastUtil.showToast(context2, "定位失败，请稍后再试");
                finish();
            }
        } else {
            ToastUtil.showToast(context2, "定位失败，请稍后再试！");
            finish();
        }
    }

    private void showPopup(View parent) {
        // The popup and its button listeners are created once and reused for every later tap on
        // the add tile.
        if (popupWindow == null) {
            View view = View.inflate(context2, R.layout.item_popupwindows, null);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            initPop(view);
        }
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Shown full screen and centred; the outside-touch setting and background drawable are set
        // on each show.
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * 相册 和 照相机 按钮
     * @param view
     */
    public void initPop(View view) {
        cameraItem = (TextView) view.findViewById(R.id.tv_camera);
        albumItem = (TextView) view.findViewById(R.id.tv_album);
        cancelItem = (LinearLayout) view.findViewById(R.id.ll_pop_container);

        cameraItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The IOException is caught only around opening the camera, and in that case the
                // user gets the "no camera" string instead of the camera screen.
                cameraHelper = new CameraHelper(ProblemsReportActivity.this.context2);
                Intent intent = null;
                try {
                    intent = cameraHelper.openCamera();
                    startActivityForResult(intent, 1);
                } catch (IOException e) {
                    ToastUtil.showToast(ProblemsReportActivity.this.context2, getResources().getString(R.string.photopick_nocam));
                    e.printStackTrace();
                }
            }
        });
        albumItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                /**
                 * 启动PhotoPickerIntent
                 */
                PhotoPickerIntent intent = new PhotoPickerIntent(ProblemsReportActivity.this);
                /**
                 * 选择模式为多选
                 */
                intent.setSelectMode(SelectMode.MULTI);
                /**
                 * 配置是否显示拍照图标
                 */
                intent.setShowCamera(false);
                /**
                 * 最大的选择数
                 */
                intent.setMaxCount(5);
                // The placeholder is removed so the picker receives only real paths as
                // preselected; a cancelled pick brings the tile back through the null-data branch
                // of onActivityResult.
                if (imagePaths.contains("000000"))
                    imagePaths.remove("000000");
            /*
             * 配置已选图片
             */
                intent.setSelectedImages(imagePaths);
                startActivityForResult(intent, 10);
            }
        });
        // The container that fills the popup acts as the cancel area, so tapping anywhere outside
        // the two options closes it.
        cancelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }
}
