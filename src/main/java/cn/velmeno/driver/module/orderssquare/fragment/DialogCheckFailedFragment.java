/*
 * Shows a check-failed dialog with the message from a CheckInfoVO in the "data" argument, plus a
 * button that opens V2ProfileQualificationActivity. onCreateDialog inflates the layout and calls
 * bindViews, which sets the button text, wires the click and reads the argument. onClick then
 * passes the same CheckInfoVO on to the activity and closes the dialog.
 */
package cn.velmeno.driver.module.orderssquare.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.model.CheckInfoVO;
import cn.velmeno.driver.module.v2.V2ProfileQualificationActivity;

public class DialogCheckFailedFragment extends DialogFragment implements View.OnClickListener{

    private TextView messageView;
    private Button confirmButton;
    /**
     * Read in bindViews from the "data" argument and handed on unchanged to the activity; it can
     * be null.
     */
    private CheckInfoVO checkInfo;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.confirm_button:
                // The activity gets need_refresh set to true and the CheckInfoVO under "data", and
                // this dialog is dismissed after startActivity.
                Intent intent=new Intent();
                intent.setClass(getActivity(), V2ProfileQualificationActivity.class);
                Bundle bundle=new Bundle();
                bundle.putBoolean("need_refresh",true);
                bundle.putSerializable("data",checkInfo);
                intent.putExtras(bundle);
                startActivity(intent);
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
        confirmButton.setText(R.string.fragment_dialog_check_failed_goto_fix);
        confirmButton.setOnClickListener(this);

        // The caller must set arguments. A null CheckInfoVO leaves the message view with the
        // layout's text, and null is still forwarded as "data" on confirm.
        checkInfo=(CheckInfoVO)getArguments().getSerializable("data");
        if(checkInfo!=null){
            messageView.setText(checkInfo.message);
        }
    }
}
