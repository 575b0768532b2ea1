/*
 * Confirmation dialog for an empty-load declaration. It shows the order number passed in its
 * arguments and reports the user's choice to the host activity as a boolean. onAttach takes the
 * host as the listener before onCreateDialog builds the custom view, so a result has somewhere to
 * go by the time a button is tapped. Taps on the close icon and on the confirm button are both
 * handled in onClick.
 */
package cn.velmeno.driver.module.myorders.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeno.driver.R;

/**
 * 空载确认Dialog
 */
public class EmptyDeclarationFragment extends DialogFragment implements View.OnClickListener{
    private ImageView closeButtonImage;
    private Button confirmButton;
    private TextView orderSnText;

    private String orderSn;
    private BooleanResultListener listener;
    private int fromWhere;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both "from_where" and "order_sn" are read from the arguments with no null check, so the
        // fragment must be created with an arguments bundle that holds them.
        fromWhere=getArguments().getInt("from_where");
        View root= LayoutInflater.from(getActivity()).inflate(R.layout.dialog_empty_declaration,null);
        initViews(root);
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setView(root);
        AlertDialog dialog=builder.create();
        // Only touches outside the dialog are blocked. The back key can still cancel it, and no
        // result reaches the listener on that path.
        dialog.setCanceledOnTouchOutside(false);
        return  dialog;
    }

    private void initViews(View view) {
        orderSnText=(TextView)view.findViewById(R.id.tv_units_empty_declaration);
        closeButtonImage=(ImageView)view.findViewById(R.id.img_close);
        confirmButton=(Button)view.findViewById(R.id.btn_confirm);

        orderSn=getArguments().getString("order_sn");



        orderSnText.setText(orderSn);

        closeButtonImage.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_close://“x”号 关闭按钮
                // The listener stays null when the host doesn't implement the interface, and this
                // check keeps the tap from throwing.
                if(listener!=null){
                    listener.onResult(false);
                }
                DialogFragment f=this;
                f.dismiss();
                break;
            // Nothing in this branch closes the dialog; only the close button path calls dismiss().
            case R.id.btn_confirm://再次确认
                if(listener!=null){
                    listener.onResult(true);
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Keep the host as listener so we can send results to it
            listener = (BooleanResultListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, close the dialog
            DialogFragment f = this;
            f.dismiss();
        }

    }

}
