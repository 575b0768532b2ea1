/*
 * Confirmation dialog for refusing one order, named by the "order_sn" argument. onCreateDialog
 * inflates the layout, labels both buttons and routes their clicks to onClick. Cancel only
 * dismisses. Confirm posts EventOrderRefuse on EventBus when the profile-completed preference is
 * true, and otherwise shows HintCompleteInfoFragment; either way the dialog then closes.
 */
package cn.velmeno.driver.module.myorders.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.model.event.EventOrderRefuse;
import cn.velmeno.driver.module.orderssquare.fragment.HintCompleteInfoFragment;
import cn.velmeno.driver.util.AppPreferences;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("ValidFragment")
public class RefuseOrderFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreateDialog, so the caller must set arguments containing
     * "order_sn". getArguments() is used without a null check.
     */
    private String orderSn;
    private Button refuseButton, cancelButton;
    private TextView messageText;
    private String message;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.orderCancel:
                dismiss();
                break;
            case R.id.orderConfirm:
                // Only a driver with a completed profile can refuse. Otherwise the complete-info
                // hint is shown instead.
                if (AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false)) {
                    EventBus.getDefault().post(new EventOrderRefuse(true, orderSn));
                } else {
                    HintCompleteInfoFragment hcif = new HintCompleteInfoFragment();
                    hcif.setCancelable(true);
                    hcif.show(getActivity().getSupportFragmentManager(), null);
                }
                // Dismissed on both confirm paths, after the event is posted or the hint is shown.
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_orders, null);
        initViews(view);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        orderSn = getArguments().getString("order_sn");

        Dialog d = builder.create();
        // Touches outside do not close the dialog, so it ends through one of its buttons or a back
        // press.
        d.setCanceledOnTouchOutside(false);

        return d;
    }

    private void initViews(View view) {
        refuseButton = (Button) view.findViewById(R.id.orderConfirm);
        cancelButton = (Button) view.findViewById(R.id.orderCancel);
        cancelButton.setText("取消");
        refuseButton.setText("拒绝");
        messageText = (TextView) view.findViewById(R.id.hintText);
        messageText.setText(message);

        cancelButton.setOnClickListener(RefuseOrderFragment.this);
        refuseButton.setOnClickListener(RefuseOrderFragment.this);
    }
}
