/*
 * Collects inflated item layouts in a vertical LinearLayout inside one focusable PopupWindow and
 * drops it down below an anchor view. Items appear in the order they were added. setAnchor must be
 * called before show.
 */
package cn.velmeno.driver.ui.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * 锚定在某个View下方的选项弹窗：每项由一个布局和其中可点击的View组成，点击后先关闭弹窗再回调
 */
public class ListDialogBuilder {

    private final Activity activity;
    private final LinearLayout container;
    private final PopupWindow popupWindow;
    private View anchor;

    public ListDialogBuilder(Activity activity) {
        this.activity = activity;
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background lets touches outside the popup dismiss it, also on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    public ListDialogBuilder setAnchor(View anchor) {
        this.anchor = anchor;
        return this;
    }

    public ListDialogBuilder addItem(int viewId, int layoutId, final View.OnClickListener listener) {
        // Inflated with the container as parent so the item's layout params are kept, but attached
        // only by addView.
        View item = LayoutInflater.from(activity).inflate(layoutId, container, false);
        container.addView(item);
        // Only the view with viewId gets the click listener; if the layout has no such view,
        // findViewById returns null and this call throws.
        item.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes first, so the popup is already closed when the caller's listener
                // runs.
                popupWindow.dismiss();
                listener.onClick(v);
            }
        });
        return this;
    }

    public void show() {
        popupWindow.showAsDropDown(anchor);
    }
}
