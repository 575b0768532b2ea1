/*
 * Builds a multi-choice dialog from the four local reasons plus a trailing "other" item and a
 * free-text field. Each check or uncheck updates the selected set and the containOther flag as it
 * happens. The positive button posts EventRefuseAssign with that set, the trimmed text, the order
 * number and the flag. Cancelling posts nothing.
 */
package cn.velmeno.driver.module.myorders.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import cn.velmeno.driver.model.RefuseReason;
import cn.velmeno.driver.model.event.EventRefuseAssign;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 拒绝指派运单：选择拒绝原因（可填写其他原因），确认后发送EventRefuseAssign。需要参数"order_sn"。
 */
public class RefuseAssignFragment extends DialogFragment {

    /**
     * There is no URL for the reason list, so the reasons are local.
     */
    private static final RefuseReason[] REASONS = {
            new RefuseReason("1", "时间不合适"),
            new RefuseReason("2", "路线不合适"),
            new RefuseReason("3", "运费太低"),
            new RefuseReason("4", "车型不符合")
    };

    /**
     * LinkedHashSet keeps the reasons in the order they were ticked, and adding a reason that is
     * already there has no effect.
     */
    private final Set<RefuseReason> selected = new LinkedHashSet<RefuseReason>();
    private boolean containOther;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String orderSn = getArguments().getString("order_sn");
        // Has one slot more than REASONS for the "other" item, so with four reasons the items run
        // 0 to 4 and index 4 means "other".
        String[] items = new String[REASONS.length + 1];
        for (int i = 0; i < REASONS.length; i++) {
            items[i] = REASONS[i].content;
        }
        items[REASONS.length] = "其他";
        final EditText otherInput = new EditText(getActivity());
        otherInput.setHint("其他原因");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("拒绝原因");
        builder.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // The "other" item only toggles the flag; the typed text is sent whatever that
                // flag says, possibly as an empty string.
                if (which == REASONS.length) {
                    containOther = isChecked;
                } else if (isChecked) {
                    selected.add(REASONS[which]);
                } else {
                    selected.remove(REASONS[which]);
                }
            }
        });
        builder.setView(otherInput);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is trimmed, so input made only of spaces arrives as an empty string.
                EventBus.getDefault().post(new EventRefuseAssign(selected, otherInput.getText().toString().trim(), orderSn, containOther));
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
