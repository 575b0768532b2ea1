/*
 * Handles the personal info answer for three profile screens. A failed network check, a transport
 * error and a non-ok status all go through showError, which shows the loading layout's error view,
 * makes the layout clickable for a retry and shows a toast. An ok answer is parsed into
 * PersonalInfo and its line strings are split into CommonLine items. The branch matching the
 * activity's runtime type then fills that screen and installs a new CommonLinesAdapter. Only then
 * does the layout show content and stop taking clicks.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.content.Context;
import android.text.TextUtils;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.CommonLine;
import cn.velmeno.driver.model.PersonalInfo;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.ui.LoadingLayout;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人资料请求的回调（三个旧个人资料界面共用）：显示资料和常跑路线，失败时显示可点击重试的出错视图
 */
class PersonalInfoCallback extends ResultCallback {

    private final BaseActivity activity;
    private final LoadingLayout loadingLayout;

    PersonalInfoCallback(PersonalProfileActivity activity) {
        this(activity, activity.loadingLayout);
    }

    PersonalInfoCallback(PersonalProfileBetaActivity activity) {
        this(activity, activity.loadingLayout);
    }

    PersonalInfoCallback(PersonalProfileBetaSpecialVersionActivity activity) {
        this(activity, activity.loadingLayout);
    }

    /**
     * The three package constructors limit which activity types reach here, and the instanceof
     * chain in onResponse relies on that: its last branch casts without a check.
     */
    private PersonalInfoCallback(BaseActivity activity, LoadingLayout loadingLayout) {
        this.activity = activity;
        this.loadingLayout = loadingLayout;
    }

    @Override
    public boolean onBefore(Request request, Context context) {
        // Returning false means no request is sent, so the error view must be shown here to give
        // the user something to tap for a retry.
        if (!NetworkUtils.isNetworkAvailable(activity.context)) {
            showError("网络连接失败，请检查一下网络设置");
            return false;
        }
        return true;
    }

    @Override
    public void onError(Request request, Exception e) {
        showError("系统繁忙，请稍后再试");
    }

    @Override
    public void onResponse(Object response) {
        String json = (String) response;
        if (!JsonUtils.isStatusOk(json)) {
            showError(ErrorMessages.getErrorMessage(JsonUtils.getMessage(json)));
            return;
        }
        // The whole answer is parsed here, not only its data part; the fields below are read from
        // info.data.
        PersonalInfo info = new Gson().fromJson(json, PersonalInfo.class);
        List<CommonLine> lines = parseLines(info.data);
        if (activity instanceof PersonalProfileActivity) {
            PersonalProfileActivity a = (PersonalProfileActivity) activity;
            PersonalProfileActivity.onPersonalInfoLoaded(a, info);
            a.commonLines = lines;
            a.commonLinesAdapter = new CommonLinesAdapter(a, a.context, R.layout.item_common_line, lines);
            a.commonLinesList.setAdapter(a.commonLinesAdapter);
        } else if (activity instanceof PersonalProfileBetaActivity) {
            PersonalProfileBetaActivity a = (PersonalProfileBetaActivity) activity;
            a.fillPersonalInfo(info);
            // 0 未完善，1 已完善待审核，2 已完善已审核
            String complete = info.data.personal_data_complete;
            // Example: "1" shows 已完善待审核; null or any unknown value falls through to 未完善.
            a.statusText.setText("2".equals(complete) ? "已完善已审核" : "1".equals(complete) ? "已完善待审核" : "未完善");
            a.profileCompleted = "2".equals(complete);
            // Stored under the same key AutoLoginRunnable writes at login, so this newer server
            // value replaces the one saved then.
            AppPreferences.getInstance().putBoolean("is_personal_profile_completed", a.profileCompleted);
            a.commonLines = lines;
            a.commonLinesAdapter = new CommonLinesAdapter(a, a.context, R.layout.item_common_lines, lines);
            a.commonLinesList.setAdapter(a.commonLinesAdapter);
        } else {
            PersonalProfileBetaSpecialVersionActivity a = (PersonalProfileBetaSpecialVersionActivity) activity;
            a.showPersonalInfo(info);
            a.commonLines = lines;
            a.commonLineAdapter = new CommonLinesAdapter(a, a.context, R.layout.layout_common_line_list_item, lines);
            a.commonLinesList.setAdapter(a.commonLineAdapter);
        }
        // Clickability is turned off so a tap on the loaded content can no longer start a retry
        // through the layout.
        loadingLayout.showContent();
        loadingLayout.setClickable(false);
    }

    private void showError(String text) {
        loadingLayout.showError();
        loadingLayout.setClickable(true);
        ToastUtil.showToast(activity.context, text);
        // Only the first screen type has its own error icon and text views; the other two show the
        // layout's error view alone.
        if (activity instanceof PersonalProfileActivity) {
            PersonalProfileActivity a = (PersonalProfileActivity) activity;
            a.errorIcon.setImageResource(R.drawable.error_networks);
            a.errorText.setText(text);
        }
    }

    /**
     * line 为 "出发地id~目的地id||出发地id~目的地id"（与 updateLine 提交的格式相同），
     * line_desc 为同样顺序的 "出发地-目的地,出发地-目的地"
     */
    private static List<CommonLine> parseLines(PersonalInfo.Data data) {
        // An empty or null line string gives an empty list, so the adapter always receives a list
        // rather than null.
        List<CommonLine> lines = new ArrayList<CommonLine>();
        if (TextUtils.isEmpty(data.line)) {
            return lines;
        }
        // The bars are escaped because split takes a regular expression. Example: "1~2||3~4" with
        // "A-B,C-D" gives A to B with codes 1 and 2, then C to D with codes 3 and 4.
        String[] codes = data.line.split("\\|\\|");
        String[] names = data.line_desc.split(",");
        // Entries are matched by position, so line_desc must list at least as many names as line
        // lists codes, in the same order.
        for (int i = 0; i < codes.length; i++) {
            // Each part must hold one "~" and each name one "-"; the first piece is the origin and
            // the second the destination.
            String[] code = codes[i].split("~");
            String[] name = names[i].split("-");
            CommonLine line = new CommonLine();
            line.from_code = code[0];
            line.to_code = code[1];
            line.from = name[0];
            line.to = name[1];
            lines.add(line);
        }
        return lines;
    }
}
