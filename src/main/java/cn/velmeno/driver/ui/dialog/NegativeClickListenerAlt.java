/*
 * On click, calls the builder's negative callback with the builder's dialog and NEGATIVE, reading
 * both when the button is tapped.
 */
package cn.velmeno.driver.ui.dialog;

import android.view.View;

class NegativeClickListenerAlt implements View.OnClickListener {
  final DialogBuilder builder;

  NegativeClickListenerAlt(DialogBuilder builder) {
    this.builder = builder;
  }

  @Override public void onClick(View v) {
    builder.negativeListener.onClick(builder.dialog, DialogCallback.NEGATIVE);
  }
}
