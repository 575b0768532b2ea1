/*
 * Shows a confirm/cancel dialog and reports the answer to the host activity through
 * LogoutListener.onLogoutChoice. onAttach takes the activity as the listener, and onCreateDialog
 * builds the view and connects its confirm and cancel buttons to onClick. onClick passes true for
 * confirm or false for cancel, then dismisses.
 */
package cn.velmeno.driver.module.personalcenter.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.velmeno.driver.R;

public class LogoutFragment extends DialogFragment implements
        View.OnClickListener {

    private Button confirmButton;
    private Button cancelButton;

    private LogoutListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Hosts that do not implement LogoutListener leave listener null; the null checks in
            // onClick then let the buttons close the dialog without reporting.
            listener = (LogoutListener) activity;
        } catch (ClassCastException e) {
            dismiss();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Each branch reports to the listener first and dismisses second, so the listener runs
        // while the dialog is still showing.
        switch (v.getId()) {
            case R.id.cancel_button:
                if (listener != null) {
                    listener.onLogoutChoice(false);
                }
                dismiss();
                break;

            case R.id.confirm_button:
                if (listener != null) {
                    listener.onLogoutChoice(true);
                }
                dismiss();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View logoutView = LayoutInflater.from(getActivity()).inflate(
                R.layout.call_phone_dialog, null);

        initViews(logoutView);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(logoutView);
        Dialog dialog = builder.create();
        // Outside touches do not dismiss the dialog. A back-key cancel closes it without any
        // onLogoutChoice call.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    private void initViews(View rootView) {
        confirmButton = (Button) rootView.findViewById(R.id.confirm_button);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_button);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }
}
