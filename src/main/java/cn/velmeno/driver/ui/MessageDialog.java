/*
 * AlertDialog that shows a single message in a custom layout. The text is kept from construction
 * and bound during onCreate, and touching outside the dialog does not cancel it.
 */
package cn.velmeno.driver.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import cn.velmeno.driver.R;

/**
 * the dialog of message
 */

public class MessageDialog extends AlertDialog {
    private String message;

    public MessageDialog(Context context, String message) {
        this(context, R.style.BlackProgressDialog);
        this.message = message;
    }

    public MessageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        setCanceledOnTouchOutside(false);
        // Must run after setContentView, so that findViewById can find the title view in the
        // layout just set.
        bindMessage();
    }

    private void bindMessage() {
        TextView tvMessage = (TextView) findViewById(R.id.title);
        tvMessage.setText(message);
    }

    @Override
    public void setCancelable(boolean z) {
        super.setCancelable(z);
    }
}
