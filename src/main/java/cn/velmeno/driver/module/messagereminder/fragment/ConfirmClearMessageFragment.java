/*
 * Asks the user to confirm clearing messages in a custom dialog. The confirm button posts
 * EventClear(true) on the default EventBus, and both buttons close the dialog. The message passed
 * to the constructor is saved in onSaveInstanceState and read back in onCreate, because on
 * re-creation the framework uses the empty constructor and message would otherwise be null.
 */
package cn.velmeno.driver.module.messagereminder.fragment;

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
import cn.velmeno.driver.model.event.EventClear;

import org.greenrobot.eventbus.EventBus;

/**
 * 清空消息确认框，确认后发送EventClear(true)
 */
@SuppressLint("ValidFragment")
public class ConfirmClearMessageFragment extends DialogFragment implements View.OnClickListener {

    private String message;

    /**
     * Used by the framework when it re-creates the fragment; message is then restored from the
     * saved state in onCreate.
     */
    public ConfirmClearMessageFragment() {
    }

    public ConfirmClearMessageFragment(String message) {
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.confirm_button:
                // Only this button posts an event; cancel just closes the dialog, so subscribers
                // never see a false clear request from here.
                EventBus.getDefault().post(new EventClear(true));
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // The buttons' texts are set here in code, overriding whatever text the inflated layout
        // gives them.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_offer_ignore, null);
        Button cancelButton = (Button) view.findViewById(R.id.cancel_button);
        cancelButton.setText("取消");
        Button confirmButton = (Button) view.findViewById(R.id.confirm_button);
        confirmButton.setText("清空");
        TextView messageView = (TextView) view.findViewById(R.id.message);
        messageView.setText(message);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        Dialog dialog = builder.create();
        // Taps outside do not close the dialog, so it ends through one of its two buttons or the
        // Back key.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
