/*
 * Forwards a positive-button click to the builder's positive callback with the builder's dialog
 * and POSITIVE, reading both at click time.
 */
package cn.velmeno.driver.ui.dialog;

import android.view.View;

class PositiveClickListener implements View.OnClickListener {
  final DialogBuilder builder;

  PositiveClickListener(DialogBuilder builder) {
    this.builder = builder;
  }

  @Override public void onClick(View v) {
    builder.positiveListener.onClick(builder.dialog, DialogCallback.POSITIVE);
  }
}
