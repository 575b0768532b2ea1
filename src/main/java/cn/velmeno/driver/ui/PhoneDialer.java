/*
 * Before a call, asks the user to confirm in a dialog; a null or empty number only shows a toast.
 */
package cn.velmeno.driver.ui;

import android.content.Context;
import android.text.TextUtils;

import cn.velmeno.driver.ui.dialog.DialogBuilder;

public class PhoneDialer {
    public static void call(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(context, "电话号码为空");
            return;
        }
        // The positive slot carries the cancel button and the negative slot the confirm button,
        // each with its matching callback.
        new DialogBuilder(context).setTitle("提示").setMessage("您确定拨打电话给" + phone + "吗？")
                .setStyle(DialogBuilder.STYLE_BLUE)
                .setPositiveButton("取消", new CallCancelListener())
                .setNegativeButton("确定", new CallOkListener(context, phone))
                .show2();
    }
}
