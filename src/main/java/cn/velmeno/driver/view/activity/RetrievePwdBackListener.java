/*
 * Closes the password retrieval screen by finishing the RetrievePasswordActivity it holds when the
 * title bar's back button is clicked.
 */
package cn.velmeno.driver.view.activity;

import android.view.View;

/**
 * 标题栏返回按钮
 */
class RetrievePwdBackListener implements View.OnClickListener {

    private final RetrievePasswordActivity activity;

    RetrievePwdBackListener(RetrievePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
