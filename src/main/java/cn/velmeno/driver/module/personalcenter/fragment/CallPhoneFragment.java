/*
 * Shows a confirm/cancel dialog and reports the user's choice to the host activity through
 * CallPhoneListener. onAttach takes the activity as the listener. onCreateDialog inflates the
 * call_phone_dialog layout and connects both buttons to onClick. onClick reports true or false,
 * then dismisses.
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
import android.widget.TextView;

import cn.velmeno.driver.R;

public class CallPhoneFragment extends DialogFragment implements
		View.OnClickListener {

	private CallPhoneListener listener;
	private TextView phoneText;
	private Button confirmButton;
	private Button cancelButton;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A host activity that does not implement CallPhoneListener leaves listener null; the
			// null checks in onClick then let either button close the dialog without reporting
			// anything.
			listener = (CallPhoneListener) activity;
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
		switch (v.getId()) {
		case R.id.cancel_button:
			if (listener != null) {
				listener.onCallChoice(false);
			}
			dismiss();
			break;

		case R.id.confirm_button:
			if (listener != null) {
				listener.onCallChoice(true);
			}
			dismiss();
			break;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View callPhoneView = LayoutInflater.from(getActivity()).inflate(
				R.layout.call_phone_dialog, null);

		initViews(callPhoneView);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(callPhoneView);
		Dialog dialog = builder.create();
		// Touching outside does not close the dialog. A back-key cancel still closes it, and no
		// onCallChoice call is made in that case.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	private void initViews(View rootView) {
		phoneText = (TextView) rootView.findViewById(R.id.phone_text);
		confirmButton = (Button) rootView.findViewById(R.id.confirm_button);
		cancelButton = (Button) rootView.findViewById(R.id.cancel_button);

		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

}
