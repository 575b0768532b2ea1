/*
 * Asks the driver to confirm ignoring an order, showing a message passed to the constructor; the
 * order number comes from the "order_sn" argument. On confirm it posts EventOrder(true, orderSn)
 * when the profile-completed flag in AppPreferences is set, and otherwise opens
 * HintCompleteInfoFragment instead. Either way, the dialog then closes.
 */
package cn.velmeno.driver.module.orderssquare.fragment;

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
import cn.velmeno.driver.model.event.EventOrder;
import cn.velmeno.driver.util.AppPreferences;

import org.greenrobot.eventbus.EventBus;

/**
 * 忽略报价提示
 */
@SuppressLint("ValidFragment")
public class IgnoreOrderFragment extends DialogFragment implements View.OnClickListener{

    private Button cancelButton,ignoreButton;
    private TextView messageView;

    private String orderSn;
    private String message;


    /**
     * Used when the system recreates the fragment; message stays null until onCreate reads it
     * back.
     */
    public IgnoreOrderFragment() {
    }

    /**
     * The message lives in this field and not in the arguments; it is kept across recreation
     * through the saved instance state.
     */
    public IgnoreOrderFragment(String message) {
        this.message=message;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.confirm_button:
                  // The flag defaults to false, so when it was never stored the hint dialog is
                  // shown and no event is posted.
                  if(AppPreferences.getInstance().getBoolean("is_personal_profile_completed",false)){
                      EventBus.getDefault().post(new EventOrder(true,orderSn));
                  }else{
                      //提示补充完成资料
                      HintCompleteInfoFragment dlg=new HintCompleteInfoFragment();
                      dlg.setCancelable(true);
                      // The hint is shown through the activity's fragment manager before this
                      // fragment is dismissed, so it does not depend on this dialog staying open.
                      dlg.show(getActivity().getSupportFragmentManager(),null);
                  }
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is null on first creation, so the message from the constructor is
        // kept then.
        if (savedInstanceState != null) {
            message = savedInstanceState.getString("message");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("message", message);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_offer_ignore,null);
        bindViews(view);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // orderSn is read while the dialog is built and before it is shown; a missing "order_sn"
        // leaves it null and EventOrder then carries null.
        orderSn = getArguments().getString("order_sn");

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return  dialog;
    }

    private void bindViews(View view) {
        cancelButton=(Button) view.findViewById(R.id.cancel_button);
        // Both labels are set in code and override the layout's text; the view with id
        // confirm_button serves as the ignore button.
        cancelButton.setText("取消");

        ignoreButton=(Button) view.findViewById(R.id.confirm_button);
        ignoreButton.setText("忽略");

        messageView=(TextView)view.findViewById(R.id.message);
        messageView.setText(message);

        cancelButton.setOnClickListener(this);
        ignoreButton.setOnClickListener(this);
    }
}
