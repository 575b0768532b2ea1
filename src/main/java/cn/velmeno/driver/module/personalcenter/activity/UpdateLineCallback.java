/*
 * Request callback for saving frequent routes. onBefore refuses the request when offline and
 * otherwise shows a progress dialog, which onError or onResponse dismisses. On an OK status the
 * chosen lines are handed back as the activity result and the activity finishes; on any other
 * status the server's message is mapped to readable text and toasted, and the activity stays open.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.CommonLine;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.ui.MessageDialog;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;

import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.util.List;

/**
 * 保存常跑路线的回调：成功后把所选路线作为 select_common_lines 返回给上一界面并关闭
 * （CommonLinesActivity 用它，CommonLinesBetaActivity 用子类 UpdateLinesCallback）
 */
class UpdateLineCallback extends ResultCallback {

    private final BaseActivity activity;
    private final List<CommonLine> lines;
    private MessageDialog dialog;

    UpdateLineCallback(BaseActivity activity, List<CommonLine> lines) {
        this.activity = activity;
        this.lines = lines;
    }

    @Override
    public boolean onBefore(Request request, Context context) {
        // When offline the request is refused here, before any dialog exists, which is why the
        // later handlers check dialog for null.
        if (!NetworkUtils.isNetworkAvailable(activity.context)) {
            ToastUtil.showToast(activity.context, "网络连接失败，请检查一下网络设置");
            return false;
        }
        dialog = new MessageDialog(activity, "数据提交中");
        dialog.show();
        return true;
    }

    @Override
    public void onError(Request request, Exception e) {
        if (dialog != null) {
            dialog.dismiss();
        }
        ToastUtil.showToast(activity.context, "系统繁忙，请稍后再试");
    }

    @Override
    public void onResponse(Object response) {
        String json = (String) response;
        if (dialog != null) {
            dialog.dismiss();
        }
        if (JsonUtils.isStatusOk(json)) {
            Intent data = new Intent();
            // The cast needs a Serializable list at runtime, such as an ArrayList, or it throws
            // ClassCastException; the previous screen reads the list back under this key.
            data.putExtra("select_common_lines", (Serializable) lines);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else {
            ToastUtil.showToast(activity.context, ErrorMessages.getErrorMessage(JsonUtils.getMessage(json)));
        }
    }
}
