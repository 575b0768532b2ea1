/*
 * Prompts the driver to complete their profile: one button opens V2ProfileQualificationActivity
 * and the other just closes the dialog. IgnoreOrderFragment shows it when the profile-completed
 * flag in AppPreferences is false.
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

import cn.velmeno.driver.R;
import cn.velmeno.driver.module.v2.V2ProfileQualificationActivity;

/**
 * 为完善个人信息
 */
public class HintCompleteInfoFragment extends DialogFragment implements View.OnClickListener{

    private Button goButton,laterButton;


    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.go_button:

                // need_refresh is put straight into the intent as an extra, whereas
                // DialogCheckFailedFragment sends it inside a Bundle together with the check data;
                // no data is passed here.
                Intent intent=new Intent();
                intent.setClass(getActivity(), V2ProfileQualificationActivity.class);
                intent.putExtra("need_refresh",true);
                startActivity(intent);


                dismiss();
                break;
            case R.id.later_button:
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
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_hint_info_complete,null);
        bindViews(view);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        Dialog dialog = builder.create();
        // Outside touches do not close the dialog, while back still cancels it when the caller has
        // set it cancelable, as IgnoreOrderFragment does.
        dialog.setCanceledOnTouchOutside(false);
        return  dialog;
    }

    private void bindViews(View view) {
        goButton=(Button) view.findViewById(R.id.go_button);
        laterButton= (Button) view.findViewById(R.id.later_button);
        goButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);
    }
}
