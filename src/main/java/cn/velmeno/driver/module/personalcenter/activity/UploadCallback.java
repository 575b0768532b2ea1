/*
 * Request callback for uploading one certificate photo from either profile activity. onBefore
 * refuses the request when offline and otherwise shows an upload dialog, which onError and
 * onResponse dismiss. onError clears the activity's upload flag through setUploaded, and a
 * successful onResponse sets it. A successful onResponse also loads the local file at path into
 * the image view chosen by flag and stores the completeness pref. setUploaded and images branch on
 * the activity's runtime type, so only the two types the public constructors take are handled.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.content.Context;

import cn.velmeno.driver.R;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.ui.MessageDialog;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;
import cn.velmeno.driver.widget.RoundedImageView;

import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 上传一张证件照的回调：成功后在对应位置显示刚上传的本地图片，并按返回的 personal_data_complete 记下资料是否完善。
 * flag 为证件类型 "1".."5"：身份证、驾驶证、行驶证、营运证、45度人车照
 */
class UploadCallback extends ResultCallback {

    private final BaseActivity activity;
    private final String flag;
    private final String path;
    private MessageDialog dialog;

    UploadCallback(PersonalProfileBetaActivity activity, String flag, String path) {
        this((BaseActivity) activity, flag, path);
    }

    UploadCallback(PersonalProfileBetaSpecialVersionActivity activity, String flag, String path) {
        this((BaseActivity) activity, flag, path);
    }

    /**
     * Private, so only the two activity types that setUploaded and images know how to cast can
     * reach this constructor.
     */
    private UploadCallback(BaseActivity activity, String flag, String path) {
        this.activity = activity;
        this.flag = flag;
        this.path = path;
    }

    @Override
    public boolean onBefore(Request request, Context context) {
        if (!NetworkUtils.isNetworkAvailable(activity.context)) {
            ToastUtil.showToast(activity.context, "网络连接失败，请检查一下网络设置");
            return false;
        }
        dialog = new MessageDialog(activity, "上传中");
        dialog.show();
        return true;
    }

    @Override
    public void onError(Request request, Exception e) {
        dialog.dismiss();
        setUploaded(false);
        ToastUtil.showToast(activity.context, "上传失败，请重新上传");
    }

    @Override
    public void onResponse(Object response) {
        String json = (String) response;
        dialog.dismiss();
        if (JsonUtils.isStatusOk(json)) {
            setUploaded(true);
            // flag "1" to "5" becomes index 0 to 4 of images(); for example, flag "3" shows the
            // photo in drivingLicenseImage. A non-numeric or out-of-range flag throws here. The
            // picture comes from the local file, not the server, and is shrunk to fit 100x100.
            Picasso.with(activity).load(new File(path)).placeholder(R.drawable.image_error).resize(100, 100)
                    .centerInside().into(images()[Integer.parseInt(flag) - 1]);
            // true unless personal_data_complete is missing, "1" or "3" (normally "2": all five uploaded)
            AppPreferences.getInstance().putBoolean("is_personal_profile_completed",
                    JsonUtils.isPersonalDataComplete(json));
        } else {
            ToastUtil.showToast(activity.context, "上传失败，请重新上传");
        }
    }

    /**
     * Writes hasPendingUpload on PersonalProfileBetaActivity and otherwise hasPictures on
     * PersonalProfileBetaSpecialVersionActivity, the only other type the constructors accept.
     */
    private void setUploaded(boolean uploaded) {
        if (activity instanceof PersonalProfileBetaActivity) {
            ((PersonalProfileBetaActivity) activity).hasPendingUpload = uploaded;
        } else {
            ((PersonalProfileBetaSpecialVersionActivity) activity).hasPictures = uploaded;
        }
    }

    /**
     * Builds a new array on each call, ordered like the flag codes, from whichever activity type
     * this callback holds.
     */
    private RoundedImageView[] images() {
        if (activity instanceof PersonalProfileBetaActivity) {
            PersonalProfileBetaActivity a = (PersonalProfileBetaActivity) activity;
            return new RoundedImageView[]{a.idCardImage, a.driverLicenseImage, a.drivingLicenseImage,
                    a.operationCertificateImage, a.personCartImage};
        }
        PersonalProfileBetaSpecialVersionActivity a = (PersonalProfileBetaSpecialVersionActivity) activity;
        return new RoundedImageView[]{a.idCardImage, a.driverLicenseImage, a.drivingLicenseImage,
                a.operationCertificateImage, a.personCartImage};
    }
}
