/*
 * Forwards a negative-button click to the builder's negative callback, passing the builder's
 * dialog and NEGATIVE, both read at click time.
 */
package cn.velmeno.driver.ui.dialog;

import android.view.View;

class NegativeClickListener implements View.OnClickListener {
  final DialogBuilder builder;

  NegativeClickListener(DialogBuilder builder) {
    this.builder = builder;
  }

  @Override public void onClick(View v) {
    builder.negativeListener.onClick(builder.dialog, DialogCallback.NEGATIVE);
  }
}
