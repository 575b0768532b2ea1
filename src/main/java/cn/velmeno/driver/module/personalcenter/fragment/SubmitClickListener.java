/*
 * Request callback for the step-two vehicle data submission; it reads and writes
 * RegisterBetaStepTwoFragment's context and dialog fields directly. onBefore refuses the request
 * when offline and otherwise puts a new progress dialog into fragment.dialog, which onError and
 * onResponse dismiss. A failed status toasts the mapped server message and stays on step two.
 */
package cn.velmeno.driver.module.personalcenter.fragment;

import android.content.Context;

import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.model.event.EventRegisterBeta;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.ui.MessageDialog;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;

import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;

/**
 * 注册第二步提交车辆资料的请求回调（名字沿用旧称，并非点击监听）：成功后保存返回的 token 和 sign，
 * 发出 EventRegisterBeta(3) 进入注册成功页
 */
class SubmitClickListener extends ResultCallback {

    private final RegisterBetaStepTwoFragment fragment;

    SubmitClickListener(RegisterBetaStepTwoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onBefore(Request request, Context context) {
        if (!NetworkUtils.isNetworkAvailable(fragment.context)) {
            ToastUtil.showToast(fragment.context, "网络连接失败，请检查一下网络设置");
            return false;
        }
        // Stored in the fragment's field, which the handlers below read back to dismiss it.
        fragment.dialog = new MessageDialog(fragment.context, "数据提交中");
        fragment.dialog.show();
        return true;
    }

    @Override
    public void onError(Request request, Exception e) {
        if (fragment.dialog != null) {
            fragment.dialog.dismiss();
        }
        ToastUtil.showToast(fragment.context, "系统繁忙，请稍后再试");
    }

    @Override
    public void onResponse(Object response) {
        String json = (String) response;
        if (fragment.dialog != null) {
            fragment.dialog.dismiss();
        }
        if (JsonUtils.isStatusOk(json)) {
            // Overwrites the token and sign saved in step one, so later requests use the values
            // from this reply.
            AppPreferences.getInstance().putString("token", JsonUtils.getToken(json));
            AppPreferences.getInstance().putString("sign", JsonUtils.getSign(json));
            // 车辆资料已填，证件照还没上传
            AppPreferences.getInstance().putString("personal_data_complete", "3");
            EventBus.getDefault().post(new EventRegisterBeta(3));
        } else {
            ToastUtil.showToast(fragment.context, ErrorMessages.getErrorMessage(JsonUtils.getMessage(json)));
        }
    }
}
