/*
 * Shows a dialog built on the check-failed layout whose single confirm button only dismisses it.
 * Unlike the other dialogs on that layout, it sets no message or button text, so both keep
 * whatever the layout defines. Touches outside the dialog do not close it.
 */
package cn.velmeno.driver.module.orderssquare.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.velmeno.driver.R;

public class DialogWaitingCheckFragment extends DialogFragment implements View.OnClickListener{

    private Button confirmButton;


    @Override
    public void onClick(View v) {
        // Only the confirm button is given this listener, so this switch only ever sees that id.
        switch (v.getId()){
            case R.id.confirm_button:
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

        confirmButton=(Button) view.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);

    }

}
