/*
 * Shows a confirmation dialog for accepting one order and posts the acceptance with either the
 * order's own quote or a quote the driver typed. onCreateDialog reads the fragment arguments,
 * inflates the layout and calls bindViews, which wires the close and submit buttons and then calls
 * fillViews to copy the order's fields into the views. Pressing submit runs submitAcceptOrder. Its
 * HttpClient callback checks the network and shows a loading dialog first, then dismisses that
 * dialog on error or on response. A successful response closes this dialog and opens
 * DialogOfferedHintFragment, passing fromWhere on so that dialog can choose which events to post.
 */
package cn.velmeno.driver.module.orderssquare.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.model.OrderVO;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.ui.MessageDialog;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;
import cn.velmeno.driver.util.NumberFormatUtils;

import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class ConfirmAcceptOrderFragment extends DialogFragment implements View.OnClickListener {


    private TextView orderSnView;
    private ImageView closeIcon;
    private TextView consignorStartView,consignorEndView;
    private TextView consigneeStartView,consigneeEndView;
    private TextView quoteView,remarkView;
    private EditText quoteInput;
    private TextView goodsInfoView;
    private Button submitButton;

    /**
     * Order number from the "order_sn" argument; it is shown at the top of the dialog and sent as
     * the request's order_sn.
     */
    private String orderSn;
    /**
     * Set in fillViews to the order's own quote, and used as the fallback price when the quote
     * input is left blank.
     */
    private String quote;
    private OrderVO order;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    /**
     * Caller-supplied "from_where" code; nothing here uses it except to forward it to the success
     * dialog.
     */
    int fromWhere;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must be read before bindViews, because fillViews uses order at once; a
        // missing "order" argument leaves order null and fillViews throws.
        fromWhere = getArguments().getInt("from_where");
        orderSn = getArguments().getString("order_sn");
        order= (OrderVO) getArguments().getSerializable("order");
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_accept_order_submit,null);
        bindViews(view);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return  dialog;
    }

    private void bindViews(View view) {
        orderSnView= (TextView) view.findViewById(R.id.fragment_order_sn);
        closeIcon= (ImageView) view.findViewById(R.id.close_icon);
        consignorStartView= (TextView) view.findViewById(R.id.fragment_consignor_start);
        consignorEndView= (TextView) view.findViewById(R.id.fragment_consignor_end);
        consigneeStartView= (TextView) view.findViewById(R.id.fragment_consignee_start);
        consigneeEndView= (TextView) view.findViewById(R.id.fragment_consignee_end);
        quoteView= (TextView) view.findViewById(R.id.fragment_quote);
        remarkView= (TextView) view.findViewById(R.id.fragment_remark);
        goodsInfoView= (TextView) view.findViewById(R.id.fragment_goods_info);
        submitButton= (Button) view.findViewById(R.id.submit_button);
        quoteInput= (EditText) view.findViewById(R.id.fragment_quote_input);

        closeIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        fillViews();
    }

    private void fillViews(){

        // Each short address must be comma separated with at least two parts: the first goes to
        // the start view and the second to the end view. For "A,B" the views get "A" and "B",
        // while an address with no comma leaves index 1 out of range.
        String[] locations1  = order.consignor_address_short.split(",");
        String[] locations2  = order.consignee_address_short.split(",");

        orderSnView.setText(orderSn);
        consignorStartView.setText(locations1[0]);
        consignorEndView.setText(locations1[1]);
        consigneeStartView.setText(locations2[0]);
        consigneeEndView.setText(locations2[1]);
        quoteView.setText(order.order_quote);
        // Kept in the field so that onClick can pass the order's quote to submitAcceptOrder.
        quote = order.order_quote;
        remarkView.setText("");
        // Joins the goods description, weight and volume with four spaces between them; both
        // numbers go through NumberFormatUtils.formatDecimal with 4 as its second argument.
        goodsInfoView.setText(order.goods_attr_desc+"    "+ NumberFormatUtils.formatDecimal(order.weight,4)+"吨"+"    "+ NumberFormatUtils.formatDecimal(order.volume,4)+"方");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.close_icon:
                dismiss();
                break;
            case R.id.submit_button:
                //上传 数据
                    submitAcceptOrder(orderSn,quote);
                break;

        }

    }

    /**
     * 上传接单
     */
    private void submitAcceptOrder(String orderSn,String quote){
        // A typed quote, once trimmed, replaces the passed-in quote, so " 1200 " is sent as
        // "1200". Input made only of spaces trims to empty and keeps the order's quote.
        String modified_quote=quoteInput.getText().toString().trim();
        if(!TextUtils.isEmpty(modified_quote)){
            quote=modified_quote;
        }
        Map<String,String> params=new HashMap<String, String>();
        params.put("order_sn",orderSn);
        params.put("quote",quote);
        // form_token and time each come from their own currentTimeMillis call, so the two values
        // can differ by a millisecond.
        params.put("form_token",System.currentTimeMillis()+"");
        params.put("time",System.currentTimeMillis()+"");
        // sign and token are read from AppPreferences with an empty default, so a missing stored
        // value is sent as an empty string and the key is still present.
        params.put("sign", AppPreferences.getInstance().getString("sign",""));
        params.put("token",AppPreferences.getInstance().getString("token",""));
        HttpClient.post(ApiUrls.acceptOrderUrl, params, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                // The response is cast to String before it is parsed; a response of any other type
                // throws here.
                handleAcceptResult((String)response);
            }

            @Override
            public void onError(Request request, Exception e) {
                // loadingDialog is only created in onBefore when the network was available, so it
                // can be null here.
                if(loadingDialog!=null){
                    loadingDialog.dismiss();
                }
                if(getActivity()==null){
                    return;
                }
                ToastUtil.showToast(getActivity(),"系统繁忙，请稍后再试");
            }
            public void handleAcceptResult(String response){
                boolean status= JsonUtils.isStatusOk(response);
                if(loadingDialog!=null){
                    loadingDialog.dismiss();
                }
                // The request can finish after the fragment has been detached; getActivity is
                // needed both for the toast and for the fragment manager that shows the next
                // dialog.
                if(getActivity()==null){
                    return;
                }
                if(status){
                    // This dialog is dismissed before the hint dialog is shown, so only the hint
                    // stays on screen.
                    ConfirmAcceptOrderFragment.this.dismiss();
                    DialogOfferedHintFragment dialog=new DialogOfferedHintFragment();
                    Bundle bundle=new Bundle();
                    bundle.putInt("from_where",fromWhere);
                    dialog.setArguments(bundle);
                    dialog.setCancelable(true);
                    dialog.show(getActivity().getSupportFragmentManager(),null);
                }else{
                    // On failure the server's message goes through ErrorMessages.getErrorMessage
                    // before it is shown as a toast.
                    String msg= JsonUtils.getMessage(response);
                    ToastUtil.showToast(getActivity(), ErrorMessages.getErrorMessage(msg));
                }
            }

            @Override
            public boolean onBefore(Request request,Context context) {
                // Runs before the request and returns whether the network is available; when it is
                // not, no loading dialog is made and only a toast is shown.
                boolean isNetConnected =  NetworkUtils.isNetworkAvailable(getActivity());
                if(isNetConnected){
                    loadingDialog=new MessageDialog(getActivity(), "接单中");
                    // Back or an outside touch can close the loading dialog, and nothing here
                    // cancels the request when that happens.
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                }else{
                    ToastUtil.showToast(getActivity(),"网络连接失败，请检查一下网络设置");
                }
                return isNetConnected;
            }
        },getActivity());
    }
    /**
     * Shared by onBefore, which creates it, and by onError and handleAcceptResult, which dismiss
     * it; each submit with the network up replaces the reference.
     */
    AlertDialog loadingDialog;
}
