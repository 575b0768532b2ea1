/*
 * Shows the quote-succeeded hint and, on confirm, posts refresh events and then switch or close
 * events chosen by the "from_where" code read in onCreateDialog. ConfirmAcceptOrderFragment opens
 * it after a successful accept and passes its own fromWhere along.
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
import cn.velmeno.driver.model.event.EventClose;
import cn.velmeno.driver.model.event.EventRefresh;
import cn.velmeno.driver.model.event.EventSwitch;

import org.greenrobot.eventbus.EventBus;

/**
 * 报价成功提示
 */
public class DialogOfferedHintFragment extends DialogFragment implements View.OnClickListener{

    private Button confirmButton;

    /**
     * Read from "from_where" before bindViews runs; it is 0 when absent.
     */
    private int fromWhere;

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.confirm_button:
                dismiss();
                // Both EventRefresh events, with 1 and then 0, are posted on every confirm before
                // any switch or close event.
                EventBus.getDefault().post(new EventRefresh(1,true));
                EventBus.getDefault().post(new EventRefresh(0,true));
                dismiss();
                // fromWhere 5004 posts EventSwitch(5006); 5000 posts EventSwitch(5006) and then
                // EventClose(5000); 5001 posts EventSwitch(5005); any other value posts nothing
                // further.
                if(fromWhere==5004){
                    EventBus.getDefault().post(new EventSwitch(5006));
                }else if(fromWhere==5000){
                    EventBus.getDefault().post(new EventSwitch(5006));
                    EventBus.getDefault().post(new EventClose(5000));
                }else if(fromWhere==5001){
                    EventBus.getDefault().post(new EventSwitch(5005));
                }


                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        fromWhere =getArguments().getInt("from_where");
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_offered_hint,null);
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
