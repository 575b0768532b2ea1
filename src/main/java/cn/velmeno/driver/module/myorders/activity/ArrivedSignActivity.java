/*
 * Lets a driver attach photos for an order and submit them as the arrival sign-off. The grid is
 * backed by selectedImages, which holds photo paths plus a trailing "000000" placeholder tile;
 * tapping the tile opens a popup that starts the camera or the album picker, and tapping a photo
 * opens a preview. Every result comes back through onActivityResult and is fed into setImageList,
 * which rebuilds the list and the adapter. Submitting needs a stored profile flag and at least two
 * photos. It recompresses each photo into a cache file, uploads them with order and credential
 * fields, then posts refresh events and finishes on success. Back navigation either just finishes
 * or opens ConfirmSignActivity, depending on the from_list extra.
 */
package cn.velmeno.driver.module.myorders.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.event.EventClose;
import cn.velmeno.driver.model.event.EventRefresh;
import cn.velmeno.driver.model.event.EventRefreshPersonalCenter;
import cn.velmeno.driver.model.event.EventSwitch;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.RequestParam;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.module.orderssquare.fragment.HintCompleteInfoFragment;
import cn.velmeno.driver.ui.MessageDialog;
import cn.velmeno.driver.ui.MyGridView;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.BitmapUtils;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;

import com.library.photopicker.CameraHelper;
import com.library.photopicker.SelectMode;
import com.library.photopicker.intent.PhotoPickerIntent;
import com.library.photopicker.intent.PhotoPreviewIntent;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 到站回单
 */
public class ArrivedSignActivity extends BaseActivity implements View.OnClickListener {

    private TextView headerText;
    private Button headerButton;
    private TextView hiddenText;

    /**
     * Read from the "order_sn" extra in initData. It is sent as an upload field and passed on to
     * ConfirmSignActivity when leaving.
     */
    String orderSn;// 订单号
    Button submitButton;

    /**
     * Created in the upload's onBefore only when the network is up, so the error and response
     * paths null-check it before dismissing.
     */
    AlertDialog loadingDialog;

    /**
     * Re-read from preferences on every click rather than cached, so a profile completed elsewhere
     * takes effect without recreating this screen.
     */
    private boolean profileCompleted = false;

    /**
     * Photo paths in display order and the adapter's backing list. While the grid is shown with
     * fewer than five photos, the last entry is the "000000" placeholder, which must be stripped
     * before the list goes to the picker, the preview or the upload.
     */
    ArrayList<String> selectedImages = new ArrayList<>();

    private String cachePath;// 路径

    MyGridView gridView;
    private ArrivedSignAdapter adapter;

    private int selectedCount = 0;

    /**
     * Replaced on every camera tap. onActivityResult reads the captured path from whichever
     * instance started request 1.
     */
    CameraHelper cameraHelper;
    private String photoFileName;

    /**
     * Paths of the recompressed copies written during submitSign. They are deleted after a server
     * response or when leaving by the header button, but not on the back key.
     */
    List<String> cachedFiles = new ArrayList<>();

    /**
     * Built lazily on first use and reused afterwards, so its button listeners are wired only
     * once.
     */
    PopupWindow popupWindow;

    private TextView hintText;

    private TextView popCameraButton;
    private TextView popAlbumButton;
    private LinearLayout popCancelButton;

    /**
     * Taken from the "from_list" extra. When it is true, leaving simply finishes; otherwise
     * leaving first opens ConfirmSignActivity.
     */
    boolean fromList = false;

    @Override
    protected void parseIntent(Bundle b) {
        // Registered here and unregistered in onDestroy so that EventClose posts can close this
        // screen.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_arrived_sign);
        File dir = new File(Environment.getExternalStorageDirectory(), "E-truck/cache");
        if (!dir.exists())
            dir.mkdirs();
        cachePath = Environment.getExternalStorageDirectory() + "/E-truck/cache/";
        photoFileName = System.currentTimeMillis() + ".png";
    }

    @Override
    protected void initListener() {
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        hintText = (TextView) findViewById(R.id.tv_sign_hint);
        // Colours the first nine characters dark and the rest light. For a 20-character hint, 0–9
        // gets #333333 and 9–20 gets #999999. The layout text must be at least nine characters
        // long, or setSpan throws IndexOutOfBoundsException.
        SpannableStringBuilder builder = new SpannableStringBuilder(hintText.getText().toString());
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#999999"));
        builder.setSpan(foregroundColorSpan, 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(foregroundColorSpan2, 9, hintText.getText().toString().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        hintText.setText(builder);
        gridView = (MyGridView) findViewById(R.id.gidview);
        int width = getResources().getDisplayMetrics().widthPixels; //屏幕宽度
        int d = getResources().getDisplayMetrics().densityDpi;
        // Integer division of pixel width by dpi, so 1080 px at 480 dpi gives 2, which is then
        // raised to the minimum of five columns.
        int columnCount = width / d; //列数 = 屏幕宽度 / 屏幕密度
        if (columnCount < 5) {
            columnCount = 5; //不足五列，显示5列
        }
        gridView.setNumColumns(columnCount);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if ("000000".equals((String) adapterView.getItemAtPosition(i))) {
                    showPopupWindow(gridView);
                } else {
                    PhotoPreviewIntent photoPreviewIntent = new PhotoPreviewIntent(ArrivedSignActivity.this);
                    photoPreviewIntent.setCurrentItem(i);
                    // The placeholder is always last, so removing it leaves preview index i
                    // pointing at the same photo. If the preview returns no data, the data==null
                    // branch in onActivityResult puts the placeholder back.
                    if (selectedImages.contains("000000"))
                        selectedImages.remove("000000");
                    photoPreviewIntent.setPhotoPaths(selectedImages);
                    // Request code 20 is handled in onActivityResult, which reads the
                    // "preview_result" extra.
                    startActivityForResult(photoPreviewIntent, 20);
                }
            }
        });
        // Starts with only the placeholder, so an empty grid still shows the add tile.
        selectedImages.add("000000");
        adapter = new ArrivedSignAdapter(this, selectedImages);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        orderSn = getIntent().getStringExtra("order_sn");
        fromList = getIntent().getBooleanExtra("from_list", false);
    }

    @Override
    public void onClick(View v) {
        profileCompleted = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);
        switch (v.getId()) {
            case R.id.btn_submit:
                if (profileCompleted) {
                    submitSign();
                } else {
                    // Without the flag, submission is blocked and a cancelable prompt dialog is
                    // shown instead.
                    HintCompleteInfoFragment hintCompleteInfoFragment = new HintCompleteInfoFragment();
                    hintCompleteInfoFragment.setCancelable(true);
                    hintCompleteInfoFragment.show(getSupportFragmentManager(), null);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result (request 1) is handled first and returns early. Camera captures usually
        // come back with null data, so without the return they would fall into the data==null
        // branch below. The photo is appended after the existing photos, with the placeholder
        // dropped before setImageList decides whether to re-add it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 拍照
                case 1:
                    if (cameraHelper.getCurrentPhotoPath() != null) {
                        cameraHelper.handleCapturedPhoto();
                        ArrayList<String> finalList = new ArrayList<>();
                        for (String s : selectedImages) {
                            finalList.add(s);
                        }
                        if (finalList.contains("000000"))
                            finalList.remove("000000");
                        finalList.add(cameraHelper.getCurrentPhotoPath());
                        setImageList(finalList);
                    }
                    return;
            }
        }
        // A null intent means a cancelled picker, preview or camera. Those launches removed the
        // placeholder from selectedImages, so the list is rebuilt from a copy to restore the add
        // tile.
        if (data == null) {
            ArrayList<String> finalList1 = new ArrayList<>();
            for (String s : selectedImages) {
                finalList1.add(s);
            }
            if (finalList1.contains("000000"))
                finalList1.remove("000000");
            setImageList(finalList1);
        } else {
            // The picker returns its full selection under "select_result" and the preview its
            // remaining paths under "preview_result"; each replaces the grid contents.
            if (resultCode == RESULT_OK)
                switch (requestCode) {
                    case 10:
                        setImageList(data.getStringArrayListExtra("select_result"));
                        break;
                    case 20:
                        setImageList(data.getStringArrayListExtra("preview_result"));
                        break;
                }
        }
    }

    /**
     * Clears selectedImages and refills it from images, adding the placeholder only when fewer
     * than five paths arrive. For example, three photos become four entries ending in "000000",
     * while five photos stay five with no add tile. Callers pass a copy, because passing
     * selectedImages itself would be emptied by the clear before it is read. The adapter is
     * recreated each time rather than notified.
     */
    private void setImageList(ArrayList<String> images) {
        if (selectedImages != null && selectedImages.size() > 0) selectedImages.clear();
        if (images.size() < 5) {
            if (images.contains("000000"))
                images.remove("000000");
            images.add("000000");
        }
        selectedImages.addAll(images);
        adapter = new ArrivedSignAdapter(this, selectedImages);
        gridView.setAdapter(adapter);
    }


    private void submitSign() {
        // The placeholder is stripped first so the size checks below count real photos only.
        if (selectedImages.contains("000000"))
            selectedImages.remove("000000");
        // With zero or one photo, the grid is restored with its add tile and a toast asks for at
        // least one unloading photo and one receipt photo.
        if (selectedImages == null || selectedImages.size() <= 0) {
            ArrayList<String> finalImages = new ArrayList<>();
            for (String s : selectedImages) {
                finalImages.add(s);
            }
            if (finalImages.contains("000000"))
                finalImages.remove("000000");
            setImageList(finalImages);
            ToastUtil.showToast(context, "请各上传一张卸货图与回单图");
        } else if (selectedImages.size() < 2) {
            ArrayList<String> finalList = new ArrayList<>();
            for (String s : selectedImages) {
                finalList.add(s);
            }
            if (finalList.contains("000000"))
                finalList.remove("000000");
            setImageList(finalList);
            ToastUtil.showToast(context, "请各上传一张卸货图与回单图");
        } else {
            // Disabled to block a second submit while uploading. Every failure path (offline,
            // error, non-OK status) re-enables it.
            submitButton.setEnabled(false);
            List<RequestParam> requestParams = new ArrayList<>();
            // form_token and time are both the current millisecond timestamp as a string.
            requestParams.add(new RequestParam("form_token", System.currentTimeMillis() + ""));
            requestParams.add(new RequestParam("time", System.currentTimeMillis() + ""));
            requestParams.add(new RequestParam("order_sn", orderSn));
            // sign and token come from preferences and default to an empty string when absent.
            requestParams.add(new RequestParam("sign", AppPreferences.getInstance().getString("sign", "")));
            requestParams.add(new RequestParam("token", AppPreferences.getInstance().getString("token", "")));
            // Keys receipt[0]..receipt[n-1] pair by index with the file array built next.
            String[] imagesKey = new String[selectedImages.size()];
            for (int i = 0; i < selectedImages.size(); i++) {
                imagesKey[i] = "receipt[" + i + "]";
            }
            File[] file = new File[selectedImages.size()];
            for (int i = 0; i < selectedImages.size(); i++) {
                // Each photo is decoded downsampled and saved as a new cache file, so the upload
                // sends these copies, not the original images.
                Bitmap bitmap = BitmapUtils.decodeSampled(selectedImages.get(i));
                String cachedFile = BitmapUtils.saveBitmap(context, bitmap);
                cachedFiles.add(cachedFile);
                file[i] = new File(cachedFile);
            }

            // The "v2_publish_order" tag lets onDestroy cancel this request.
            HttpClient.getInstance().upload(ApiUrls.completeDeliveryV2Url, imagesKey, file, requestParams,
                    new ResultCallback() {
                        @Override
                        public void onResponse(Object response) {
                            handleResponse((String) response);
                        }

                        @Override
                        public boolean onBefore(Request request, Context context) {

                            // Offline, no dialog is shown: the button is re-enabled and the grid
                            // is restored with its placeholder, which was removed before
                            // uploading. The network check result is returned to HttpClient.
                            final boolean networkAvailable = NetworkUtils.isNetworkAvailable(ArrivedSignActivity.this.context);
                            if (networkAvailable) {
                                loadingDialog = new MessageDialog(ArrivedSignActivity.this.context, "签收中");
                                loadingDialog.setCancelable(true);
                                loadingDialog.setCanceledOnTouchOutside(true);
                                loadingDialog.show();
                            } else {
                                submitButton.setEnabled(true);
                                setImageList(new ArrayList<String>(selectedImages));
                                ToastUtil.showToast(ArrivedSignActivity.this.context, "网络连接失败，请检查一下网络设置");
                            }

                            return networkAvailable;
                        }

                        @Override
                        public void onError(Request request, Exception e) {
                            // Failure restores the submit button and the add tile so the user can
                            // retry with the same photos.
                            if (loadingDialog != null) loadingDialog.dismiss();
                            ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                            submitButton.setEnabled(true);
                            setImageList(new ArrayList<String>(selectedImages));
                        }

                        public void handleResponse(String json) {
                            if (loadingDialog != null) loadingDialog.dismiss();
                            // On an OK status, three events are posted for other screens, this
                            // screen finishes, and the cached copies are deleted. Deleting after
                            // finish() is fine because finish only schedules destruction.
                            if (JsonUtils.isStatusOk(json)) {
                                EventBus.getDefault().post(new EventSwitch(5002));
                                EventBus.getDefault().post(new EventRefresh(2, true));
                                EventBus.getDefault().post(new EventRefreshPersonalCenter(true));
                                ArrivedSignActivity.this.finish();

                                if (cachedFiles != null && cachedFiles.size() > 0) {
                                    for (int i = 0; i < cachedFiles.size(); i++) {
                                        BitmapUtils.deleteFile(cachedFiles.get(i));
                                    }
                                }
                            } else {
                                // On a non-OK status, the server message is mapped through
                                // ErrorMessages for the toast. The cached copies are also deleted,
                                // so a retry recompresses the photos again.
                                submitButton.setEnabled(true);
                                setImageList(new ArrayList<String>(selectedImages));
                                String message = JsonUtils.getMessage(json);
                                ToastUtil.showToast(context, ErrorMessages.getErrorMessage(message));
                                if (cachedFiles != null && cachedFiles.size() > 0) {
                                    for (int i = 0; i < cachedFiles.size(); i++) {
                                        BitmapUtils.deleteFile(cachedFiles.get(i));
                                    }
                                }
                            }
                        }
                    }, "v2_publish_order", context);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cancels any in-flight upload by tag so its callbacks do not run against a destroyed
        // screen.
        HttpClient.cancel("v2_publish_order");
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(EventClose event) {// 关闭当前页面
        // Only behavior 5008 closes the screen; other EventClose posts are ignored.
        if (null != event && event.getBehavior() == 5008) {
            ArrivedSignActivity.this.finish();
        }
    }

    @Override
    protected void initView() {
        headerText = (TextView) findViewById(R.id.tv_header_text);
        headerButton = (Button) findViewById(R.id.btn_header_left);
        hiddenText = (TextView) findViewById(R.id.tv_header_right);
        hiddenText.setVisibility(View.GONE);
        headerText.setText(R.string.arrive_sign_title);
        // Follows the same routing as the back key, but also deletes any cached upload copies.
        headerButton.setOnClickListener(new View.OnClickListener() {//去确认签到页面
            @Override
            public void onClick(View v) {
                if (fromList) {
                    ArrivedSignActivity.this.finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("order_sn", orderSn);
                    intent.setClass(context, ConfirmSignActivity.class);
                    startActivity(intent);
                    ArrivedSignActivity.this.finish();
                }

                if (cachedFiles != null && cachedFiles.size() > 0) {
                    for (int i = 0; i < cachedFiles.size(); i++) {
                        BitmapUtils.deleteFile(cachedFiles.get(i));
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true and routes like the header button, without
        // deleting cached copies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromList) {
                ArrivedSignActivity.this.finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("order_sn", orderSn);
                intent.setClass(context, ConfirmSignActivity.class);
                startActivity(intent);
                ArrivedSignActivity.this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showPopupWindow(View v) {
        // Created once with full-screen size and focusable; the display settings below are
        // reapplied on every show.
        if (popupWindow == null) {
            View view = View.inflate(context, R.layout.popup_choose_photo, null);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            initPop(view);
        }
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // An empty background drawable is set because PopupWindow needs a background for outside
        // touches to dismiss it on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    public void initPop(View view) {
        popCameraButton = (TextView) view.findViewById(R.id.btn_add_pic);
        popAlbumButton = (TextView) view.findViewById(R.id.btn_add_album);
        popCancelButton = (LinearLayout) view.findViewById(R.id.btn_cancel);

        popCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // A fresh helper per capture. If building the capture intent throws IOException,
                // the camera is not started and a toast is shown.
                cameraHelper = new CameraHelper(context);
                try {
                    Intent intent = cameraHelper.createCaptureIntent();
                    startActivityForResult(intent, 1);
                } catch (IOException e) {
                    ToastUtil.showToast(context, getResources().getString(R.string.exception_camera));
                    e.printStackTrace();
                }
            }
        });

        popAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                PhotoPickerIntent intent = new PhotoPickerIntent(ArrivedSignActivity.this);
                // Multi-select is capped at five in total, matching the five-photo limit in
                // setImageList.
                intent.setSelectMode(SelectMode.MULTI);
                intent.setShowCamera(false);
                intent.setMaxTotal(5);
                // The placeholder is removed so only real paths are preselected in the picker.
                // setImageList, or the data==null branch on cancel, restores it.
                if (selectedImages.contains("000000"))
                    selectedImages.remove("000000");
                intent.setSelectedPaths(selectedImages);
                startActivityForResult(intent, 10);
            }
        });

        popCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

}
