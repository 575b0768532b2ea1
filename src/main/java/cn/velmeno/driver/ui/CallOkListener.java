/*
 * Dialog button callback that dismisses the dialog first, then hands the context and phone number
 * captured at construction to PhoneCaller.call.
 */
package cn.velmeno.driver.ui;

import android.app.Dialog;
import android.content.Context;

import cn.velmeno.driver.ui.dialog.DialogCallback;
import cn.velmeno.driver.util.PhoneCaller;

final class CallOkListener implements DialogCallback {
  final Context context;

  final String phone;

  CallOkListener(Context context, String phone) {
    this.context = context;
    this.phone = phone;
  }

  @Override public void onClick(Dialog dialog, int position) {
    dialog.dismiss();
    PhoneCaller.call(context, phone);
  }
}
