package cn.velmeno.driver.module.personalcenter.activity;

import android.text.Editable;
import android.text.TextWatcher;

import cn.velmeno.driver.ui.ToastUtil;

/**
 * Keeps the "n/120" counter in step with the remark text.
 */
class TruckDescriptionActivity$3 implements TextWatcher {
    final TruckDescriptionActivity activity;

    TruckDescriptionActivity$3(TruckDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The length of the whole text is read, not the changed range.
        int length = this.activity.descEdit.getText().toString().length();
        // Past 120 characters the text is left as typed. Only a toast is shown, and the counter
        // keeps its last value.
        if (length > 120) {
            ToastUtil.showToast(this.activity.context2, "描述不能超过120字！");
        } else {
            this.activity.countText.setText(length + "/120");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
