/*
 * Dialog button callback that only dismisses the dialog, ignoring the reported button position.
 */
package cn.velmeno.driver.ui;

import android.app.Dialog;

import cn.velmeno.driver.ui.dialog.DialogCallback;

final class CallCancelListener implements DialogCallback {
  @Override public void onClick(Dialog dialog, int position) {
    dialog.dismiss();
  }
}
