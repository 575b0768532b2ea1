package cn.velmeno.driver.module.personalcenter.activity;

import android.view.MotionEvent;
import android.view.View;

class TruckDescriptionActivity$2 implements View.OnTouchListener {
    final TruckDescriptionActivity activity;

    TruckDescriptionActivity$2(TruckDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The bottom scroll position is the child's height minus the ScrollView's height.
        View v = this.activity.scrollView.getChildAt(0);
        if (this.activity.scrollView.getScrollY() != (v.getHeight() - this.activity.scrollView.getHeight())) {
            this.activity.scrollView.fullScroll(View.FOCUS_DOWN);
        }
        // Returns false so the EditText still handles the touch itself, for focus and cursor.
        return false;
    }
}
