/*
 * Shows and edits a driver's profile: it fetches the profile over HTTP, fills text fields and five
 * certificate thumbnails, applies the audit result, and manages a list of frequent routes capped
 * at five. Control starts in initListener and initData, which trigger requestPersonalProfile; its
 * response handler fills the screen through showPersonalInfo and rebuilds the route list. Taps on
 * certificates or routes launch other activities with startActivityForResult, and onActivityResult
 * sends the results on to uploadCertificateImage, postNewLine or updateLine. The lines list, the
 * lineAdapter contents, the editMode flag and the stored is_personal_profile_completed preference
 * are shared across these paths. Request codes 10001–10005, 200 and 300 tie each launch to its
 * result branch.
 */
package cn.velmeno.driver.module.v2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.adapter.quickadapter.BaseAdapterHelper;
import cn.velmeno.driver.adapter.quickadapter.QuickAdapter;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.CheckInfoVO;
import cn.velmeno.driver.model.V2Line;
import cn.velmeno.driver.model.V2MyInformation;
import cn.velmeno.driver.model.UploadCertificateImage;
import cn.velmeno.driver.model.event.EventClose;
import cn.velmeno.driver.model.event.EventRefreshPersonalCenter;
import cn.velmeno.driver.module.cityselector.ProvinceSelectorActivity;
import cn.velmeno.driver.module.common.ImageGalleryActivity;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.RequestParam;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.module.orderssquare.fragment.DialogCheckSuccessFragment;
import cn.velmeno.driver.module.orderssquare.fragment.DialogWaitingCheckFragment;
import cn.velmeno.driver.module.personalcenter.activity.UploadPicturesActivity;
import cn.velmeno.driver.ui.LoadingLayout;
import cn.velmeno.driver.ui.MessageDialog;
import cn.velmeno.driver.ui.MyListView;
import cn.velmeno.driver.ui.MyScrollView;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.ui.dialog.DialogBuilder;
import cn.velmeno.driver.ui.dialog.DialogCallback;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.BitmapUtils;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;
import cn.velmeno.driver.util.NumberFormatUtils;
import cn.velmeno.driver.widget.RoundedImageView;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that is its own click listener. The single onClick serves the add-route text, the five
 * certificate images and the edit-route button, all registered in initListener.
 */
public class V2PersonalProfileActivity extends BaseActivity implements View.OnClickListener
{

    private TextView titleText;
    private Button backButton;
    private TextView editProfileText;
    private ImageView emptyImage;
    private TextView emptyText;
    private Button retryButton;

    private TextView realNameText, statusText, phoneText, cartTypeText, cartNoText, lengthText, loadText, volumeText;
    /**
     * Hidden when the audit state is 1, or after an upload that leaves the profile incomplete or
     * with reject reasons. Made visible for audit states other than 1 and 2.
     */
    private ImageView statusIcon;
    /**
     * Certificate thumbnails in a fixed order: id card, driver license, driving license, operation
     * certificate, human-truck. This order matches gallery positions 0–4, request codes
     * 10001–10005 and upload flags "1"–"5".
     */
    RoundedImageView idCardImage, driverLicenseImage, drivingLicenseImage, operationCertificateImage, humanTruckImage;
    /**
     * Each flag becomes true when the audit reason list contains the matching code "1"–"5". While
     * the profile counts as complete, a true flag sends taps on that image to the uploader instead
     * of the gallery.
     */
    boolean idCardRejected, driverLicenseRejected, drivingLicenseRejected, operationCertificateRejected, humanTruckRejected;
    /**
     * Its label switches between the two edit-route texts as editMode toggles in onClick.
     */
    private Button editLineButton;
    MyListView lineListView;
    /**
     * Switches between loading, error and content states. It is made clickable in the error state
     * so a tap refetches, and non-clickable once content is shown.
     */
    LoadingLayout loadingLayout;
    /**
     * Built in initLineAdapter while lines is still unset. Its contents are later replaced through
     * clear/addAll/add, often with new V2Line copies that share ids with the entries in lines but
     * differ in their status flag.
     */
    QuickAdapter<V2Line> lineAdapter;
    /**
     * Routes as loaded from the server, each with status false. Add, edit and delete responses
     * update it, and it is the source from which adapter copies are rebuilt.
     */
    List<V2Line> lines;
    /**
     * Cached copy of the is_personal_profile_completed preference, refreshed in initData and at
     * the start of each onClick. The post-load scroll decision reads this cached value, not the
     * preference the same response writes.
     */
    boolean profileCompleted = false;
    @Override
    public void onClick(View v)
    {
        // One intent object is filled by whichever case fires; the route cases build their own
        // intent instead.
        Intent intent = new Intent();
        // Re-read on every tap so that a completion flag written by an upload or by the profile
        // response takes effect on the next click.
        profileCompleted = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);
        // Complete profile: a certificate tap opens the gallery unless that certificate was
        // flagged as rejected. Incomplete profile (else branch): every certificate tap opens the
        // uploader.
        if(profileCompleted){
            switch (v.getId())
            {
                case R.id.addLineText:
                    // Request code 200 marks "add a new route" in onActivityResult, which then
                    // calls postNewLine.
                    startActivityForResult(new Intent(this, ProvinceSelectorActivity.class), 200);
                    break;
                case R.id.idCardImage:
                    // A rejected certificate goes to the uploader. Request code 10001 comes back
                    // to onActivityResult, which uploads the result with flag "1".
                    if(idCardRejected){
                        intent.setClass(context, UploadPicturesActivity.class);
                        intent.putExtra("flag", "id_card");
                        // The id card case also requires a non-empty idCardPath. The other four
                        // cases check only imageUploaded, which is one flag shared by all five
                        // certificates.
                        if(imageUploaded && !"".equals(idCardPath))
                        {
                            intent.putExtra("path", idCardPath);
                        }
                        // The "code" extra repeats the request code so the uploader receives it as
                        // data as well.
                        intent.putExtra("code",10001);
                        intent.putExtra("title","身份证照");
                        startActivityForResult(intent, 10001);
                    }else{
                        intent.setClass(this, ImageGalleryActivity.class);
                        // imageUrls is created as an ArrayList, so the cast holds. Position 0 is
                        // the id card because showPersonalInfo appends the URLs in certificate
                        // order.
                        intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrls);
                        intent.putExtra("position", 0);
                        intent.putExtra("head_title","证件照片");
                        startActivity(intent);
                    }
                    break;
                case R.id.driverLicenseImage:
                    if(driverLicenseRejected){
                        intent.setClass(context, UploadPicturesActivity.class);
                        intent.putExtra("flag", "driver_license");
                        if(imageUploaded)
                        {
                            intent.putExtra("path", driverLicensePath);
                        }
                        intent.putExtra("code",10002);
                        intent.putExtra("title","驾驶证照");
                        startActivityForResult(intent, 10002);
                    }else{
                        intent.setClass(this, ImageGalleryActivity.class);
                        intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrls);
                        intent.putExtra("position", 1);
                        intent.putExtra("head_title","证件照片");
                        startActivity(intent);
                    }
                    break;
                case R.id.drivingLicenseImage:
                    if(drivingLicenseRejected){
                        intent.setClass(context, UploadPicturesActivity.class);
                        intent.putExtra("flag", "registration");
                        if(imageUploaded)
                        {
                            intent.putExtra("path", drivingLicensePath);
                        }
                        intent.putExtra("code",10003);
                        intent.putExtra("title","行驶证照");
                        startActivityForResult(intent, 10003);
                    }else{
                        intent.setClass(this, ImageGalleryActivity.class);
                        intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrls);
                        intent.putExtra("position", 2);
                        intent.putExtra("head_title","证件照片");
                        startActivity(intent);
                    }
                    break;
                case R.id.operationCertificateImage:
                    if(operationCertificateRejected){
                        intent.setClass(context, UploadPicturesActivity.class);
                        intent.putExtra("flag", "operation_certificate");
                        if(imageUploaded)
                        {
                            intent.putExtra("path", operationCertificatePath);
                        }
                        intent.putExtra("code",10004);
                        intent.putExtra("title","营运证照");
                        startActivityForResult(intent, 10004);
                    }else{
                        intent.setClass(this, ImageGalleryActivity.class);
                        intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrls);
                        intent.putExtra("position", 3);
                        intent.putExtra("head_title","证件照片");
                        startActivity(intent);
                    }
                    break;
                case R.id.humanTruckImage:
                    if(humanTruckRejected){
                        intent.setClass(context, UploadPicturesActivity.class);
                        intent.putExtra("flag", "human_truck");
                        if(imageUploaded)
                        {
                            intent.putExtra("path", humanTruckPath);
                        }
                        intent.putExtra("code",10005);
                        intent.putExtra("title","45度人车照");
                        startActivityForResult(intent, 10005);
                    }else{
                        intent.setClass(this, ImageGalleryActivity.class);
                        intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrls);
                        // Position 4 is the fifth and last URL appended per profile response, the
                        // human-truck photo.
                        intent.putExtra("position", 4);
                        intent.putExtra("head_title","证件照片");
                        startActivity(intent);
                    }
                    break;

                case R.id.editLineButton:
                    // Edit mode is entered only when there is at least one route; otherwise a
                    // toast says there is no route data. Each route is copied with status true,
                    // which bindLineItem renders as a delete icon instead of an arrow.
                    if(!editMode){
                        if(lines != null && lines.size() >0)
                        {
                            addLineText.setVisibility(View.GONE);
                            editLineButton.setText("退出编辑");
                            editMode = true;
                            List<V2Line> editLines = new ArrayList<V2Line>();
                            for (int k = 0; k < lines.size(); k++)
                            {
                                V2Line oldLine = lines.get(k);
                                V2Line newLine = new V2Line(true, oldLine.getId(), oldLine.getFrom(), oldLine.getTo());
                                editLines.add(newLine);
                            }
                            // clear then addAll replaces the adapter rows with the copies. lines
                            // itself is untouched and keeps its entries with status false.
                            lineAdapter.clear();
                            lineAdapter.addAll(editLines);
                        }else{
                            ToastUtil.showToast(context, "无常用路线数据");
                        }
                    }else{
                        // Leaving edit mode rebuilds the copies with status false, restoring
                        // arrows. It reads lines without a null check; this branch is reached only
                        // after entering edit mode, which required a non-empty lines.
                        addLineText.setVisibility(View.VISIBLE);
                        editLineButton.setText("编辑路线");
                        editMode = false;
                        List<V2Line> editLines = new ArrayList<V2Line>();
                        for (int k = 0; k < lines.size(); k++)
                        {
                            V2Line oldLine = lines.get(k);
                            V2Line newLine = new V2Line(false, oldLine.getId(), oldLine.getFrom(), oldLine.getTo());
                            editLines.add(newLine);
                        }
                        lineAdapter.clear();
                        lineAdapter.addAll(editLines);
                        // Five routes is the cap used everywhere in this class. For example, with
                        // 5 routes the add text is hidden, and with 3 it is visible.
                        if(lines.size() >= 5){
                            addLineText.setVisibility(View.GONE);
                        }else{
                            addLineText.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }else{
            // Incomplete profile: the certificate cases skip the rejection check and always launch
            // the uploader with the same extras and request codes as above.
            switch (v.getId())
            {
                case R.id.addLineText:
                    startActivityForResult(new Intent(this, ProvinceSelectorActivity.class), 200);
                    break;
                case R.id.idCardImage:
                    intent.setClass(context, UploadPicturesActivity.class);
                    intent.putExtra("flag", "id_card");
                    // Same rule as the complete branch: only the id card also demands a non-empty
                    // path before passing it.
                    if(imageUploaded && !"".equals(idCardPath))
                    {
                        intent.putExtra("path", idCardPath);
                    }
                    intent.putExtra("code",10001);
                    intent.putExtra("title","身份证照");
                    startActivityForResult(intent, 10001);
                    break;
                case R.id.driverLicenseImage:
                    intent.setClass(context, UploadPicturesActivity.class);
                    intent.putExtra("flag", "driver_license");
                    if(imageUploaded)
                    {
                        intent.putExtra("path", driverLicensePath);
                    }
                    intent.putExtra("code",10002);
                    intent.putExtra("title","驾驶证照");
                    startActivityForResult(intent, 10002);
                    break;
                case R.id.drivingLicenseImage:
                    intent.setClass(context, UploadPicturesActivity.class);
                    intent.putExtra("flag", "registration");
                    if(imageUploaded)
                    {
                        intent.putExtra("path", drivingLicensePath);
                    }
                    intent.putExtra("code",10003);
                    intent.putExtra("title","行驶证照");
                    startActivityForResult(intent, 10003);
                    break;
                case R.id.operationCertificateImage:
                    intent.setClass(context, UploadPicturesActivity.class);
                    intent.putExtra("flag", "operation_certificate");
                    if(imageUploaded)
                    {
                        intent.putExtra("path", operationCertificatePath);
                    }
                    intent.putExtra("code",10004);
                    intent.putExtra("title","营运证照");
                    startActivityForResult(intent, 10004);
                    break;
                case R.id.humanTruckImage:
                    intent.setClass(context, UploadPicturesActivity.class);
                    intent.putExtra("flag", "human_truck");
                    if(imageUploaded)
                    {
                        intent.putExtra("path", humanTruckPath);
                    }
                    intent.putExtra("code",10005);
                    intent.putExtra("title","45度人车照");
                    startActivityForResult(intent, 10005);
                    break;

                //编辑路线
                case R.id.editLineButton:
                    // Same toggle logic as the edit-route case in the complete-profile branch.
                    if(!editMode){
                        if(lines != null && lines.size() >0)
                        {
                            addLineText.setVisibility(View.GONE);
                            editLineButton.setText("退出编辑");
                            editMode = true;
                            List<V2Line> editLines = new ArrayList<V2Line>();
                            for (int k = 0; k < lines.size(); k++)
                            {
                                V2Line oldLine = lines.get(k);
                                V2Line newLine = new V2Line(true, oldLine.getId(), oldLine.getFrom(), oldLine.getTo());
                                editLines.add(newLine);
                            }
                            lineAdapter.clear();
                            lineAdapter.addAll(editLines);
                        }else{
                            ToastUtil.showToast(context, "无常用路线数据");
                        }
                    }else{
                        addLineText.setVisibility(View.VISIBLE);
                        editLineButton.setText("编辑路线");
                        editMode = false;
                        List<V2Line> editLines = new ArrayList<V2Line>();
                        for (int k = 0; k < lines.size(); k++)
                        {
                            V2Line oldLine = lines.get(k);
                            V2Line newLine = new V2Line(false, oldLine.getId(), oldLine.getFrom(), oldLine.getTo());
                            editLines.add(newLine);
                        }
                        lineAdapter.clear();
                        lineAdapter.addAll(editLines);
                        if(lines.size() >= 5){
                            addLineText.setVisibility(View.GONE);
                        }else{
                            addLineText.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Looks up the content views and wires their listeners, so the layout set in parseIntent must
     * already be in place. It ends by building the route adapter, which needs lineListView found
     * above.
     */
    @Override
    protected void initListener()
    {
        scrollView = (MyScrollView) findViewById(R.id.scrollView);
        realNameText = (TextView) findViewById(R.id.realNameText);
        statusText = (TextView) findViewById(R.id.statusText);
        phoneText = (TextView) findViewById(R.id.phoneText);
        cartTypeText = (TextView) findViewById(R.id.cartTypeText);
        cartNoText = (TextView) findViewById(R.id.cartNoText);
        lengthText = (TextView) findViewById(R.id.lengthText);
        loadText = (TextView) findViewById(R.id.loadText);
        volumeText = (TextView) findViewById(R.id.volumeText);
        idCardImage = (RoundedImageView) findViewById(R.id.idCardImage);
        idCardImage.setOnClickListener(this);
        driverLicenseImage = (RoundedImageView) findViewById(R.id.driverLicenseImage);
        driverLicenseImage.setOnClickListener(this);
        drivingLicenseImage = (RoundedImageView) findViewById(R.id.drivingLicenseImage);
        drivingLicenseImage.setOnClickListener(this);
        operationCertificateImage = (RoundedImageView) findViewById(R.id.operationCertificateImage);
        operationCertificateImage.setOnClickListener(this);
        humanTruckImage = (RoundedImageView) findViewById(R.id.humanTruckImage);
        humanTruckImage.setOnClickListener(this);
        editLineButton = (Button) findViewById(R.id.editLineButton);
        editLineButton.setOnClickListener(this);
        lineListView = (MyListView) findViewById(R.id.lineListView);
        loadingLayout = (LoadingLayout) findViewById(R.id.loadingLayout);
        statusIcon = (ImageView) findViewById(R.id.statusIcon);

        addLineText = (TextView) findViewById(R.id.addLineText);
        // The label is set in code rather than taken from the layout text.
        addLineText.setText("+添加新路线");
        addLineText.setOnClickListener(this);

        retryButton = (Button) findViewById(R.id.retryButton);
        emptyImage = (ImageView) findViewById(R.id.emptyImage);
        emptyText = (TextView) findViewById(R.id.emptyText);
        // Both the retry button and a tap on the loading layout show the loading state and
        // refetch. The layout's clickability is toggled by the profile response handlers.
        retryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadingLayout.showLoading();
                requestPersonalProfile();
            }
        });

        loadingLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadingLayout.showLoading();
                requestPersonalProfile();
            }
        });
        // Called last because the adapter is attached to lineListView, which must already be
        // looked up.
        initLineAdapter();
    }

    /**
     * Starts the first profile fetch behind the loading state; the response handler later switches
     * to content or error. profileCompleted is read here from the stored preference, and the
     * response handler uses this value to decide whether to auto-scroll.
     */
    @Override
    protected void initData()
    {
        loadingLayout.showLoading();
        requestPersonalProfile();
        // Serializable extra "data" from the launching intent, read after the request has been
        // started.
        checkInfo = (CheckInfoVO) getIntent().getSerializableExtra("data");
        profileCompleted = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);
    }

    /**
     * Posts the profile request with form_token, time, sign and token, where sign and token come
     * from preferences and default to empty. The "personal_profile_request" tag is the one
     * onDestroy cancels. onBefore returns the connectivity check to HttpClient; when offline it
     * puts the screen into its error state itself.
     */
    final void requestPersonalProfile()
    {
        Map<String, String> params = new HashMap<String, String>();
        // form_token and time come from two separate clock reads, so they can differ by a
        // millisecond.
        String formToken = System.currentTimeMillis() + "";
        params.put("form_token", formToken);
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(ApiUrls.getMyInformationUrl, params, new ResultCallback()
        {

            @Override
            public boolean onBefore(Request request, Context context)
            {
                boolean isConnected = NetworkUtils.isNetworkAvailable(V2PersonalProfileActivity.this.context);
                // Offline: show the error state, make it clickable for retry, and swap the
                // empty-state image and text to the network message.
                if(!isConnected){
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                    ToastUtil.showToast(V2PersonalProfileActivity.this.context,"网络连接失败，请检查一下网络设置");
                    emptyImage.setImageResource(R.drawable.network_ico);
                    emptyText.setText("网络连接失败，请检查一下网络设置");
                }
                return isConnected;
            }

            @Override
            public void onResponse(Object response)
            {
                String json = (String) response;
                handleLineListResponse(json);
            }

            @Override
            public void onError(Request request, Exception error)
            {
                // A transport error shows the retryable error state with a generic busy toast.
                loadingLayout.showError();
                loadingLayout.setClickable(true);
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
            }

            // A status-ok body is parsed, the screen filled, the audit result applied and the
            // route list rebuilt, and the content is revealed. Any other status toasts the mapped
            // server message and shows the retryable error state.
            private void handleLineListResponse(String json)
            {
                if (JsonUtils.isStatusOk(json))
                {
                    Gson gson = new Gson();
                    // Gson maps the body onto V2MyInformation and returns null when the body holds
                    // no JSON value; that case toasts "no data" but still reveals the content
                    // below.
                    V2MyInformation myInfo = gson.fromJson(json, V2MyInformation.class);
                    if (myInfo != null)
                    {
                        // showPersonalInfo runs before the audit branch on purpose. Picasso keeps
                        // only the latest request per ImageView, so the rejection placeholders
                        // loaded below replace the server images.
                        showPersonalInfo(myInfo);
                        // personal_data_complete "1" or "3" stores completion false. Any other
                        // value, including null (because "1".equals(null) is false), stores true
                        // and resets the status text and color.
                        if("1".equals(myInfo.data.personal_data_complete) || "3".equals(myInfo.data.personal_data_complete)){
                            AppPreferences.getInstance().putBoolean("is_personal_profile_completed", false);
                        }else{
                            AppPreferences.getInstance().putBoolean("is_personal_profile_completed", true);
                            statusText.setText("资料照片");
                            statusText.setTextColor(Color.parseColor("#666666"));
                        }
                        // Audit state 1: the status icon is hidden and two per-user flags are
                        // cleared. Their keys are the flag name concatenated with the stored phone
                        // number, so a phone number p gives the key is_already_alert followed by
                        // p.
                        if(1 == myInfo.data.audit_data.is_audit)
                        {
                            statusIcon.setVisibility(View.GONE);
                            String username = AppPreferences.getInstance().getString("phone_number", "");
                            AppPreferences.getInstance().putBoolean("is_certificate_image_checked"+username,false);
                            AppPreferences.getInstance().putBoolean("is_already_alert"+username,false);
                        }else if(2 == myInfo.data.audit_data.is_audit)
                        {
                            // A null reason list is treated as empty, so no certificate is marked
                            // and the route list and content still load.
                            List<String> reasonStr = myInfo.data.audit_data.reason_item;
                            if(reasonStr == null){
                                reasonStr = new ArrayList<String>();
                            }
                            // Codes "1"–"5" each mark one certificate: its rejection placeholder
                            // is loaded and its rejected flag set. Unknown codes are ignored, and
                            // a duplicate code just repeats the same work.
                            for(String reason:reasonStr){
                                if(reason.equals("1"))
                                {
                                    Picasso.with(getBaseContext()).load(R.drawable.tailor_ico).placeholder(R.drawable.tailor_ico).resize(100, 100).centerInside().into(idCardImage);
                                    idCardRejected = true;
                                }else if(reason.equals("2"))
                                {
                                    Picasso.with(getBaseContext()).load(R.drawable.tailor_ico).placeholder(R.drawable.tailor_ico).resize(100, 100).centerInside().into(driverLicenseImage);
                                    driverLicenseRejected = true;
                                }else if(reason.equals("3"))
                                {
                                    Picasso.with(getBaseContext()).load(R.drawable.tailor_ico).placeholder(R.drawable.tailor_ico).resize(100, 100).centerInside().into(drivingLicenseImage);
                                    drivingLicenseRejected = true;
                                }else if(reason.equals("4"))
                                {
                                    Picasso.with(getBaseContext()).load(R.drawable.tailor_ico).placeholder(R.drawable.tailor_ico).resize(100, 100).centerInside().into(operationCertificateImage);
                                    operationCertificateRejected = true;
                                }else if(reason.equals("5"))
                                {
                                    Picasso.with(getBaseContext()).load(R.drawable.tailor_ico).placeholder(R.drawable.tailor_ico).resize(100, 100).centerInside().into(humanTruckImage);
                                    humanTruckRejected= true;
                                }
                            }
                            // After marking rejections, the same two per-user flags are cleared as
                            // in audit state 1.
                            String username = AppPreferences.getInstance().getString("phone_number", "");
                            AppPreferences.getInstance().putBoolean("is_certificate_image_checked"+username,false);
                            AppPreferences.getInstance().putBoolean("is_already_alert"+username,false);
                        }else{
                            statusIcon.setVisibility(View.VISIBLE);
                            String username = AppPreferences.getInstance().getString("phone_number", "");
                            boolean isChecked = AppPreferences.getInstance().getBoolean("is_already_alert"+username,false);
                            if(!isChecked){
                                DialogCheckSuccessFragment dialogFragment = new DialogCheckSuccessFragment();
                                Bundle mBundle = new Bundle();
                                mBundle.putInt("from", 6001);
                                mBundle.putInt("go_to", 7000);
                                dialogFragment.setArguments(mBundle);
                                dialogFragment.setCancelable(true);
                                // No tag is given, so the fragment is added without a lookup name.
                                dialogFragment.show(getSupportFragmentManager(), null);
                            }
                            AppPreferences.getInstance().putBoolean("is_certificate_image_checked"+username,true);
                        }
                        // lines is replaced with a fresh list on every successful response. Every
                        // server route becomes a V2Line with status false, carrying the start and
                        // end province names.
                        lines = new ArrayList<V2Line>();
                        List<V2MyInformation.Data.Line> serverLines = myInfo.data.line_list;
                        // With five or more server routes the add text is hidden. With fewer, this
                        // code leaves its current visibility unchanged.
                        lineCount = serverLines.size();
                        if(lineCount >= 5){
                            addLineText.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < serverLines.size(); i++)
                        {
                            V2MyInformation.Data.Line serverLine = serverLines.get(i);
                            V2Line l = new V2Line(false, serverLine.id, serverLine.start_province_name, serverLine.end_province_name);
                            lines.add(l);
                        }
                        // Here the adapter receives the very objects stored in lines, unlike the
                        // edit toggles, which add copies.
                        lineAdapter.addAll(lines);
                    }else{
                        ToastUtil.showToast(context, "无数据返回！");
                    }

                    // Uses the cached profileCompleted field, not the preference written a few
                    // lines above. For example, a first load with no stored flag (defaulting to
                    // false) scrolls down even if this response stores true.
                    if(!profileCompleted){
                        // Posting to the list defers the scroll until after the queued layout of
                        // the new rows. smoothScrollTo starts the motion, and fullScroll on a
                        // later main-thread message makes sure it lands at the bottom once the
                        // height is final.
                        lineListView.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                scrollView.smoothScrollTo(0, scrollView.getMeasuredHeight());
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.fullScroll(View.FOCUS_DOWN);
                                    }
                                });
                            }
                        });
                    }

                    // Content state is non-clickable so that taps on the content do not trigger
                    // the retry listener.
                    loadingLayout.setClickable(false);
                    loadingLayout.showContent();
                }else{
                    // The server message is passed through ErrorMessages before it is shown.
                    String msg = JsonUtils.getMessage(json);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(msg));
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                }
            }
        }, "personal_profile_request", context);
    }

    /**
     * 初始化ListView
     */
    private void initLineAdapter()
    {
        // Each row uses v2_line_item. convert hands every row to bindLineItem, which decides its
        // look from the item's status flag.
        lineAdapter = new QuickAdapter<V2Line>(context, R.layout.v2_line_item, lines)
        {

            @Override
            protected void convert(BaseAdapterHelper helper, V2Line item)
            {
                bindLineItem(helper, item);
            }

            // status true shows the delete icon and hides the arrow; false does the opposite. The
            // click handlers capture this row's V2Line.
            protected void bindLineItem(BaseAdapterHelper helper, final V2Line l)
            {
                helper.setText(R.id.fromLineText, l.getFrom());
                helper.setText(R.id.toLineText, l.getTo());
                if(l.isStatus()){
                    helper.setVisible(R.id.deleteLineIcon, true);
                    helper.setVisible(R.id.arrowIcon,false);
                }else{
                    helper.setVisible(R.id.deleteLineIcon, false);
                    helper.setVisible(R.id.arrowIcon,true);
                }
                // The fifth row (position 4) hides its divider. With routes capped at five, that
                // row is the last one.
                if(helper.getPosition() == 4)
                {
                    helper.setVisible(R.id.diverLine, false);
                }else{
                    helper.setVisible(R.id.diverLine, true);
                }

                // The delete icon is visible only for status-true rows, so deletion is reachable
                // only from rows built in edit mode.
                helper.setOnClickListener(R.id.deleteLineIcon, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showDeleteLineDialog(l);
                    }
                });

                // A row tap acts only in edit mode. It remembers the route's id and object, then
                // opens the province picker with request code 300, which onActivityResult routes
                // to updateLine.
                helper.setOnClickListener(R.id.lineLayout, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (editMode)
                        {
                            editingLineId = l.getId();
                            editingLine = l;
                            Intent intent = new Intent(V2PersonalProfileActivity.this, ProvinceSelectorActivity.class);
                            startActivityForResult(intent, 300);
                        }
                    }
                });
            }
        };
        lineListView.setAdapter(lineAdapter);
    }

    /**
     * Confirmation dialog showing the route's from and to names. The button set with
     * setPositiveButton only dismisses; the one set with setNegativeButton dismisses and sends the
     * delete request.
     */
    private void showDeleteLineDialog(final V2Line l)
    {
        new DialogBuilder(this).setTitle("提示")
                .setMessage("您确定删除路线" + l.getFrom() + "<——>" + l.getTo() + "吗？")
                .setStyle(3)
                .setPositiveButton("取消", new DialogCallback()
                {
                    @Override
                    public void onClick(Dialog dialog, int which)
                    {
                        dialog.dismiss();

                    }
                }).setNegativeButton("确定", new DialogCallback()
        {
            @Override
            public void onClick(Dialog dialog, int which)
            {
                dialog.dismiss();
                requestDeleteLine(l);
            }
        }).show2();
    }

    /**
     * Posts the route id as user_line_id with the usual token fields. A success removes the route
     * locally without refetching the profile.
     */
    private void requestDeleteLine(final V2Line l)
    {
        Map<String, String> params = new HashMap<String, String>();
        String formToken = System.currentTimeMillis() + "";
        params.put("form_token", formToken);
        params.put("time", System.currentTimeMillis() + "");
        params.put("user_line_id", l.getId());
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(ApiUrls.deleteUserLineUrl, params, new ResultCallback()
        {
            @Override
            public boolean onBefore(Request request, Context context)
            {
                boolean isConnected = NetworkUtils.isNetworkAvailable(V2PersonalProfileActivity.this.context);
                if (isConnected)
                {
                    // The loading dialog is created only when online and is stored in the shared
                    // loadingDialog field, which every request overwrites with its own dialog.
                    loadingDialog = new MessageDialog(V2PersonalProfileActivity.this, "删除中");
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                }
                else
                {
                    ToastUtil.showToast(V2PersonalProfileActivity.this.context, "网络连接失败，请检查一下网络设置");
                }
                return isConnected;
            }

            @Override
            public void onResponse(Object response)
            {
                String json = (String) response;
                handleDeleteLineResponse(json);
            }

            @Override
            public void onError(Request request, Exception error)
            {
                // A transport error toasts and dismisses the dialog but leaves the list unchanged.
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                if(loadingDialog != null)
                {
                    loadingDialog.dismiss();
                }
            }

            private void handleDeleteLineResponse(String json)
            {
                // The dialog is dismissed before the status is checked, so it closes on both
                // success and failure.
                if(loadingDialog != null)
                {
                    loadingDialog.dismiss();
                }
                if (JsonUtils.isStatusOk(json))
                {
                    ToastUtil.showToast(context, "删除成功");
                    List<V2Line> oldLines = new ArrayList<V2Line>();
                    List<V2Line> editLines = new ArrayList<V2Line>();
                    // Entries whose id matches are collected for removal. The survivors are copied
                    // with status true, because deletion happens from edit-mode rows and the list
                    // stays in edit appearance.
                    for (int k = 0; k < lines.size(); k++)
                    {
                        V2Line oldLine = lines.get(k);
                        if(oldLine.getId().equals(l.getId())){
                            oldLines.add(oldLine);
                        }else{
                            V2Line newLine = new V2Line(true, oldLine.getId(), oldLine.getFrom(), oldLine.getTo());
                            editLines.add(newLine);
                        }
                    }
                    // lines loses the matched entries, and its remaining entries keep their
                    // original status.
                    lines.removeAll(oldLines);
                    lineAdapter.clear();
                    lineAdapter.addAll(editLines);
                    // For example, deleting one of five routes leaves four, so the add text
                    // becomes visible even while in edit mode.
                    if(editLines.size() >= 5){
                        addLineText.setVisibility(View.GONE);
                    }else{
                        addLineText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    ToastUtil.showToast(context, "删除失败");
                }
            }
        }, "request_my_information", context);
    }

    /**
     * Every non-null result first reads the two address extras. The request code and RESULT_OK
     * then pick one branch: 10001–10005 upload a certificate, 200 adds a route, 300 edits one. A
     * null intent or a non-OK result does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result)
    {
        super.onActivityResult(requestCode, resultCode, result);
        if (null != result)
        {
            selectedAddress = (String) result.getSerializableExtra("INTENT_SELECTED_ADDRESS");
            selectedAddressId = (String) result.getSerializableExtra("INTENT_SELECTED_ADDRESS_ID");
            //身份证
            if(requestCode == 10001 && resultCode == RESULT_OK)
            {
                // The uploader returns the chosen file path in select_result. The path is kept so
                // a later tap can pass it back to the uploader.
                idCardPath = result.getStringExtra("select_result");
                uploadCertificateImage(idCardPath, "1");
            }
            //驾驶证
            if(requestCode == 10002 && resultCode == RESULT_OK)
            {
                driverLicensePath = result.getStringExtra("select_result");
                uploadCertificateImage(driverLicensePath, "2");
            }
            //行驶证
            if(requestCode == 10003 && resultCode == RESULT_OK)
            {
                drivingLicensePath = result.getStringExtra("select_result");
                uploadCertificateImage(drivingLicensePath, "3");
            }

            //营运证
            if(requestCode == 10004 && resultCode == RESULT_OK)
            {
                operationCertificatePath = result.getStringExtra("select_result");
                uploadCertificateImage(operationCertificatePath, "4");
            }
            //人车照
            if(requestCode == 10005 && resultCode == RESULT_OK)
            {
                humanTruckPath = result.getStringExtra("select_result");
                uploadCertificateImage(humanTruckPath, "5");
            }

            if (requestCode == 200 && resultCode == RESULT_OK)
            {
                // The picker returns comma-joined ids and names, start first. For example, "11,31"
                // gives ids[0]="11" as start and ids[1]="31" as end. Fewer than two ids toasts an
                // error and stops.
                String[] ids = selectedAddressId.split(",");
                String[] names = selectedAddress.split(",");
                if (ids.length < 2)
                {
                    ToastUtil.showToast(context, "出现异常，请稍后再试！");
                    return;
                }
                postNewLine(ids, names);
            }
            if (requestCode == 300 && resultCode == RESULT_OK)
            {
                String[] ids = selectedAddressId.split(",");
                String[] names = selectedAddress.split(",");
                if (ids.length < 2)
                {
                    ToastUtil.showToast(context, "出现异常，请稍后再试！");
                    return;
                }
                // Code 300 also needs editingLineId, which only a row tap in edit mode sets.
                if (TextUtils.isEmpty(editingLineId))
                {
                    ToastUtil.showToast(context, "出现异常，请稍后再试！");
                    return;
                }
                updateLine(ids, names, editingLineId);
            }
        }
    }

    /**
     * Posts the new start and end province ids for an existing line_id. On success it rebuilds the
     * local list instead of refetching.
     */
    private void updateLine(final String[] ids, final String[] name, final String lineId)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("start_province", ids[0]);
        params.put("end_province", ids[1]);
        params.put("line_id", lineId);
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(ApiUrls.editUserLineUrl, params, new ResultCallback()
        {
            @Override
            public boolean onBefore(Request request, Context context)
            {
                boolean isConnected = NetworkUtils.isNetworkAvailable(V2PersonalProfileActivity.this.context);
                if (isConnected)
                {
                    loadingDialog = new MessageDialog(V2PersonalProfileActivity.this, "更新路线中");
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                }
                else
                {
                    ToastUtil.showToast(V2PersonalProfileActivity.this.context, "网络连接失败，请检查一下网络设置");
                }
                return isConnected;
            }

            @Override
            public void onResponse(Object response)
            {
                String json = (String) response;
                handleUpdateLineResponse(json);
            }

            @Override
            public void onError(Request request, Exception error)
            {
                if(loadingDialog != null)
                {
                    loadingDialog.dismiss();
                }
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
            }

            private void handleUpdateLineResponse(String json)
            {
                if(loadingDialog != null)
                {
                    loadingDialog.dismiss();
                }
                if (JsonUtils.isStatusOk(json))
                {
                    ToastUtil.showToast(context, "更新路线成功");
                    List<V2Line> removeLines = new ArrayList<V2Line>();
                    V2Line curLine = null;
                    // Every entry with the edited id is removed from lines, and curLine ends up as
                    // the last match.
                    for (int i = 0; i < lines.size(); i++)
                    {
                        V2Line l = lines.get(i);
                        if (l.getId().equals(lineId))
                        {
                            curLine = l;
                            removeLines.add(l);
                        }
                    }
                    lines.removeAll(removeLines);
                    // The replacement is appended, so an edited route moves to the end of the
                    // list, carrying the new names from the picker.
                    V2Line l;
                    if(editMode == false){
                        l = new V2Line(false, lineId, name[0], name[1]);
                    }else{
                        l = new V2Line(true, lineId, name[0], name[1]);
                    }
                    lines.add(l);
                    lineAdapter.remove(curLine);
                    // The adapter is emptied and refilled with copies that all carry status true.
                    // This keeps the delete icons shown, since edits start only from edit mode.
                    lineAdapter.clear();
                    List<V2Line> editLines = new ArrayList<V2Line>();
                    for (int k = 0; k < lines.size(); k++)
                    {
                        V2Line oldLine = lines.get(k);
                        V2Line newLine = new V2Line(true, oldLine.getId(), oldLine.getFrom(), oldLine.getTo());
                        editLines.add(newLine);
                    }
                    lineAdapter.addAll(editLines);
                }
                else
                {
                    // A non-ok status leaves lines and the adapter untouched.
                    String msg = JsonUtils.getMessage(json);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(msg));
                }
            }
        }, "update_my_line", context);
    }

    /**
     * URLs for the gallery, appended by showPersonalInfo in certificate order; the gallery
     * positions 0–4 in onClick index into it.
     */
    List<String> imageUrls = new ArrayList<String>();
    /**
     * true while route rows show delete icons. It also decides the status flag given to routes
     * created by add or edit responses.
     */
    boolean editMode = false;
    /**
     * Hidden while in edit mode or when there are five or more routes; shown otherwise.
     */
    TextView addLineText;
    /**
     * Set from the server route count in the profile response.
     */
    int lineCount = 0;
    private CheckInfoVO checkInfo;
    /**
     * Id of the route chosen by a row tap in edit mode, read when request code 300 returns.
     */
    String editingLineId;
    V2Line editingLine;
    /**
     * Comma-joined names and ids from the province picker, split in onActivityResult.
     */
    private String selectedAddress;
    private String selectedAddressId;
    /**
     * Posts a new route with start and end province ids. On success the new route is appended
     * locally using the id the server returns.
     */
    private void postNewLine(final String[] ids, final String[] name)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("start_province", ids[0]);
        params.put("end_province", ids[1]);
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(ApiUrls.addUserLineUrl, params, new ResultCallback()
        {
            @Override
            public boolean onBefore(Request request, Context context)
            {
                boolean isConnected = NetworkUtils.isNetworkAvailable(V2PersonalProfileActivity.this.context);
                if (isConnected)
                {
                    loadingDialog = new MessageDialog(V2PersonalProfileActivity.this, "保存路线中");
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                }
                else
                {
                    ToastUtil.showToast(V2PersonalProfileActivity.this.context, "网络连接失败，请检查一下网络设置");
                }
                return isConnected;
            }

            @Override
            public void onResponse(Object response)
            {
                String json = (String) response;
                handlePostLineResponse(json);
            }

            @Override
            public void onError(Request request, Exception error)
            {
                if(loadingDialog != null)
                {
                    loadingDialog.dismiss();
                }
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
            }

            private void handlePostLineResponse(String json)
            {
                if(loadingDialog != null)
                {
                    loadingDialog.dismiss();
                }
                if (JsonUtils.isStatusOk(json))
                {
                    ToastUtil.showToast(context, "保存路线成功");
                    V2Line l;
                    if(editMode == false){
                        // JsonUtils.getData supplies the new route's id. The status follows
                        // editMode so the new row matches its neighbours.
                        l = new V2Line(false, JsonUtils.getData(json), name[0], name[1]);
                    }else{
                        l = new V2Line(true, JsonUtils.getData(json), name[0], name[1]);
                    }
                    lines.add(l);
                    lineAdapter.add(l);
                    // For example, adding a fifth route (4 → 5) hides the add text.
                    if(lines.size() >= 5){
                        addLineText.setVisibility(View.GONE);
                    }else{
                        addLineText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    // A failure toasts the mapped server message and adds nothing.
                    String msg = JsonUtils.getMessage(json);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(msg));
                }
            }
        }, "post_my_information", context);
    }


    /**
     * Sets the layout and registers for EventBus events. The layout must be in place before
     * initView and initListener look up views.
     */
    @Override
    protected void parseIntent(Bundle savedInstanceState)
    {
        setContentView(R.layout.v2_personal_profile);
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters from EventBus and cancels only the request tagged personal_profile_request.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        HttpClient.cancel("personal_profile_request");
    }

    /**
     * Fills the text fields and thumbnails from the response, records the gallery URLs and stores
     * some fields in preferences. It is called once per successful profile response.
     */
    private void showPersonalInfo(V2MyInformation myInfo)
    {
        realNameText.setText(myInfo.data.real_name);
        // The phone number comes from preferences, not from the response.
        phoneText.setText(AppPreferences.getInstance().getString("phone_number", ""));
        cartTypeText.setText(myInfo.data.cart_desc);
        cartNoText.setText(myInfo.data.cart_no);
        // length, load and volume are formatted by NumberFormatUtils before display; the raw
        // strings are what get stored.
        lengthText.setText(NumberFormatUtils.formatDecimal(myInfo.data.length, 4));
        loadText.setText(NumberFormatUtils.formatDecimal(myInfo.data.load, 4));
        volumeText.setText(NumberFormatUtils.formatDecimal(myInfo.data.volume, 4));

        // Each image URL is baseUrl plus the relative path from the response, cropped into a
        // 100×100 thumbnail with image_error as the placeholder.
        Picasso.with(getBaseContext()).load(ApiUrls.baseUrl + myInfo.data.id_card).placeholder(R.drawable.image_error).resize(100, 100).centerCrop().into(idCardImage);
        Picasso.with(getBaseContext()).load(ApiUrls.baseUrl + myInfo.data.driver_license).placeholder(R.drawable.image_error).resize(100, 100).centerCrop().into(driverLicenseImage);
        Picasso.with(getBaseContext()).load(ApiUrls.baseUrl + myInfo.data.driving_license).placeholder(R.drawable.image_error).resize(100, 100).centerCrop().into(drivingLicenseImage);
        Picasso.with(getBaseContext()).load(ApiUrls.baseUrl + myInfo.data.operation_certificate).placeholder(R.drawable.image_error).resize(100, 100).centerCrop().into(operationCertificateImage);
        Picasso.with(getBaseContext()).load(ApiUrls.baseUrl + myInfo.data.person_cart_image).placeholder(R.drawable.image_error).resize(100, 100).centerCrop().into(humanTruckImage);
        // The append order fixes the gallery positions: 0 id card, 1 driver license, 2 driving
        // license, 3 operation certificate, 4 human-truck.
        imageUrls.add(ApiUrls.baseUrl + myInfo.data.id_card);
        imageUrls.add(ApiUrls.baseUrl + myInfo.data.driver_license);
        imageUrls.add(ApiUrls.baseUrl + myInfo.data.driving_license);
        imageUrls.add(ApiUrls.baseUrl + myInfo.data.operation_certificate);
        imageUrls.add(ApiUrls.baseUrl + myInfo.data.person_cart_image);

        savePersonalInfoToPrefs(myInfo);
    }

    /**
     * Stores the unformatted response strings under fixed preference keys.
     */
    private void savePersonalInfoToPrefs(V2MyInformation myInfo)
    {
        AppPreferences.getInstance().putString("real_name", myInfo.data.real_name);
        AppPreferences.getInstance().putString("cart_type", myInfo.data.cart_desc);
        AppPreferences.getInstance().putString("cart_no", myInfo.data.cart_no);
        AppPreferences.getInstance().putString("length", myInfo.data.length);
        AppPreferences.getInstance().putString("load", myInfo.data.load);
        AppPreferences.getInstance().putString("volume", myInfo.data.volume);
    }

    /**
     * Sets the title bar texts and makes the back button finish the activity.
     */
    @Override
    protected void initView()
    {
        titleText = (TextView) findViewById(R.id.titleText);
        backButton = (Button) findViewById(R.id.backButton);
        editProfileText = (TextView) findViewById(R.id.editProfileText);
        editProfileText.setText("编辑资料");
        titleText.setText("个人资料");
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        editProfileText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });
    }

    //认证的图片文件
    String idCardPath,driverLicensePath,drivingLicensePath,operationCertificatePath,humanTruckPath;
    /**
     * Scrolled to the bottom after a profile load while the cached completion flag is false.
     */
    MyScrollView scrollView;
    /**
     * Shared by all the requests: each online onBefore creates and stores a new dialog, and each
     * response or error dismisses whichever dialog is stored.
     */
    AlertDialog loadingDialog;
    /**
     * One flag for all five certificates. It is set true by any successful upload and false by an
     * upload error, and onClick uses it to decide whether to pass the saved path back to the
     * uploader.
     */
    boolean imageUploaded;
    private List<String> uploadedImageUrls = new ArrayList<String>();
    /**
     * Re-encodes the picked image before upload. If decoding yields null or the save returns an
     * empty path, the original file is uploaded instead. Re-encoded copies are recorded in
     * uploadedImageUrls. An exception shows a toast and uploads nothing.
     */
    public void uploadCertificateImage(String path, String flag){
        // flag "1"–"5" is sent as ctype and later picks which thumbnail shows the uploaded file.
        try {

            Bitmap targetBitmap = BitmapUtils.decodeSampled(path);
            if(targetBitmap!=null){
                String fullPath = BitmapUtils.saveBitmap(context, targetBitmap);
                if(!"".equals(fullPath)){
                    uploadedImageUrls.add(fullPath);
                    uploadSingleFile(fullPath, flag);
                }else{
                    uploadSingleFile(path, flag);
                }
            }else{
                uploadSingleFile(path,flag);
            }

        } catch (Exception e) {
            ToastUtil.showToast(context, "上传异常，请重试");
            e.printStackTrace();
        }
    }


    /**
     * Reject reasons from the latest upload response. When a response has no audit_data, the list
     * from the previous upload stays in place.
     */
    private List<String> rejectReasons = new ArrayList<String>();
    /**
     * Uploads one certificate file as multipart field "image" with ctype set to the flag. It
     * returns the imageUploaded field as it stands when the request is handed off; the callback
     * sets that field when the response or error arrives.
     */
    private boolean uploadSingleFile(final String path, final String flag)
    {

        RequestParam[] params = {
                new RequestParam("ctype", flag),
                new RequestParam("form_token", System.currentTimeMillis() + ""),
                new RequestParam("time", System.currentTimeMillis() + ""),
                new RequestParam("sign", AppPreferences.getInstance().getString("sign", "")),
                new RequestParam("token", AppPreferences.getInstance().getString("token", ""))
        };
        HttpClient.getInstance().uploadFile(ApiUrls.uploadCertificateImageUrl, "image", new File(path), params, new ResultCallback()
        {
            @Override
            public boolean onBefore(Request request, Context context)
            {
                // Online: show an uploading dialog. Offline: toast and return false to HttpClient.
                boolean isConnected = NetworkUtils.isNetworkAvailable(V2PersonalProfileActivity.this.context);
                if(isConnected){
                    loadingDialog = new MessageDialog(V2PersonalProfileActivity.this, "上传中");
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                }else{
                    ToastUtil.showToast(V2PersonalProfileActivity.this.context, "网络连接失败，请检查一下网络设置");
                }
                return isConnected;
            }

            @Override
            public void onResponse(Object response)
            {
                String json = (String) response;
                handleUploadResponse(json);
            }

            @Override
            public void onError(Request request, Exception error)
            {
                if(loadingDialog != null)
                {
                    loadingDialog.dismiss();
                }
                // An error clears the shared upload flag, so the next uploader launch gets no
                // prefilled path.
                imageUploaded = false;
                ToastUtil.showToast(context, "上传失败，请重新上传");
            }

            private void handleUploadResponse(String json)
            {
                if(loadingDialog != null)
                {
                    loadingDialog.dismiss();
                }
                if (JsonUtils.isStatusOk(json))
                {
                    imageUploaded = true;
                    // A successful upload shows the local file in the thumbnail chosen by the
                    // flag, fitted inside 100×100. An unknown flag updates no thumbnail.
                    if(flag.equals("1")){
                        Picasso.with(getBaseContext()).load(new File(path)).placeholder(R.drawable.image_error).resize(100, 100).centerInside().into(idCardImage);
                    }else if(flag.equals("2")){
                        Picasso.with(getBaseContext()).load(new File(path)).placeholder(R.drawable.image_error).resize(100, 100).centerInside().into(driverLicenseImage);
                    }else if(flag.equals("3")){
                        Picasso.with(getBaseContext()).load(new File(path)).placeholder(R.drawable.image_error).resize(100, 100).centerInside().into(drivingLicenseImage);
                    }else if(flag.equals("4")){
                        Picasso.with(getBaseContext()).load(new File(path)).placeholder(R.drawable.image_error).resize(100, 100).centerInside().into(operationCertificateImage);
                    }else if(flag.equals("5")){
                        Picasso.with(getBaseContext()).load(new File(path)).placeholder(R.drawable.image_error).resize(100, 100).centerInside().into(humanTruckImage);
                    }
                    Gson gson = new Gson();
                    UploadCertificateImage uploadCertificateImage = gson.fromJson(json, UploadCertificateImage.class);
                    // The upload response carries its own audit data, which refreshes
                    // rejectReasons when present.
                    if(uploadCertificateImage.data.audit_data != null){
                        rejectReasons = uploadCertificateImage.data.audit_data.reason_item != null
                                ? uploadCertificateImage.data.audit_data.reason_item : new ArrayList<String>();
                    }
                    boolean isComplete = JsonUtils.isPersonalDataComplete(json);
                    // Complete data with no reject reasons posts a refresh event, resets the
                    // status text and shows the waiting-check dialog; any other outcome hides the
                    // status icon.
                    if(isComplete && rejectReasons.size() <= 0){
                        EventBus.getDefault().post(new EventRefreshPersonalCenter(true));
                        statusText.setText("资料照片");
                        statusText.setTextColor(Color.parseColor("#666666"));
                        DialogWaitingCheckFragment dialog = new DialogWaitingCheckFragment();
                        Bundle bundle = new Bundle();
                        dialog.setArguments(bundle);
                        dialog.setCancelable(true);
                        dialog.show(getSupportFragmentManager(), null);
                    }else{
                        statusIcon.setVisibility(View.GONE);
                    }
                    // personal_data_complete is stored as "2" after every successful upload, while
                    // the completion flag follows isComplete.
                    AppPreferences.getInstance().putString("personal_data_complete","2");
                    AppPreferences.getInstance().putBoolean("is_personal_profile_completed",isComplete);
                }
                else
                {
                    ToastUtil.showToast(context, "上传失败，请重新上传");
                }
            }
        }, "post_single_file", context);
        return imageUploaded;
    }

    /**
     * Closes this screen when an EventClose with behavior 10004 arrives; other behaviors and a
     * null event are ignored.
     */
    @Subscribe
    public void onEventMainThread(EventClose event)
    {
        if (event != null)
        {
            int behavior = event.getBehavior();
            if (behavior == 10004)
            {
                finish();
            }
        }
    }

}
