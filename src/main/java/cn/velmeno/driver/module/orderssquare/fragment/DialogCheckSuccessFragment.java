/*
 * Shows a check-success dialog that reuses the check-failed layout with its own button and message
 * text. On confirm it posts EventBus events chosen by the "from" and "go_to" arguments. bindViews
 * reads both codes when the dialog is created, and onClick uses them after dismissing. Every
 * confirm also records in AppPreferences that this prompt was shown for the stored phone number.
 */
package cn.velmeno.driver.module.orderssquare.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.model.event.EventClose;
import cn.velmeno.driver.model.event.EventSwitch;
import cn.velmeno.driver.util.AppPreferences;

import org.greenrobot.eventbus.EventBus;

public class DialogCheckSuccessFragment extends DialogFragment implements View.OnClickListener{

    private TextView messageView;
    private Button confirmButton;

    /**
     * From the "from" argument; it is 0 when absent, which matches neither branch in onClick.
     */
    private int fromCode;
    /**
     * From the "go_to" argument; it is only checked when fromCode is 6001.
     */
    private int goToCode;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.confirm_button:
                dismiss();
                // With fromCode 6001, EventClose(10004) is always posted, and EventSwitch(5012)
                // follows only when goToCode is 7000. fromCode 6002 posts only EventSwitch(5012),
                // and any other code posts nothing.
                if(fromCode==6001 ){
                    EventBus.getDefault().post(new EventClose(10004));
                    if(goToCode==7000){
                        EventBus.getDefault().post(new EventSwitch(5012));
                    }
                }

                if(fromCode==6002){
                    EventBus.getDefault().post(new EventSwitch(5012));
                }
                //提示过 置为true
                String phoneNumber=AppPreferences.getInstance().getString("phone_number","");
                AppPreferences.getInstance().putBoolean("is_already_alert"+phoneNumber,true);
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_check_failed,null);
        bindViews(view);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return  dialog;

    }

    private void bindViews(View view) {
        messageView=(TextView)view.findViewById(R.id.message);
        confirmButton=(Button) view.findViewById(R.id.confirm_button);
        confirmButton.setText(R.string.fragment_dialog_check_success_continue);
        confirmButton.setOnClickListener(this);

        messageView.setText(R.string.fragment_dialog_check_success_message);

        fromCode=getArguments().getInt("from");
        goToCode=getArguments().getInt("go_to");

    }
}
