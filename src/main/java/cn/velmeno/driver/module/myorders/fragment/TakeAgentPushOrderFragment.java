/*
 * Shows a non-dismiss-on-outside-touch dialog with the order number from the fragment arguments
 * and, when confirm is tapped, posts that number to ApiUrls.acceptAssignedOrderUrl together with
 * timestamps and the stored sign and token. onCreateDialog reads the arguments before bindViews,
 * so the text view can show the order number. The request callback shows a loading dialog only
 * when the network is available and dismisses it on any response or error. When
 * JsonUtils.isStatusOk accepts the response, it broadcasts refresh events over EventBus and closes
 * itself, and when opened with from_where 5001 it also posts switch and close events.
 */
package cn.velmeno.driver.module.myorders.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.model.event.EventClose;
import cn.velmeno.driver.model.event.EventRefresh;
import cn.velmeno.driver.model.event.EventSwitch;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.ui.MessageDialog;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;

import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class TakeAgentPushOrderFragment extends DialogFragment implements View.OnClickListener {
    private TextView orderSnText;
    private ImageView closeButton;
    private Button confirmButton;

    private String orderSn;
    /**
     * Read from the from_where argument; only the value 5001 changes behaviour, adding
     * EventSwitch(5005) and EventClose(5000) after a successful response.
     */
    int fromWhere;

    /**
     * Created in onBefore only when the network is available, so it may still be null when a
     * response or error arrives; every use checks for null.
     */
    AlertDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before the dialog is built; a missing from_where reads as 0 and a
        // missing order_sn as null.
        fromWhere = getArguments().getInt("from_where");
        orderSn = getArguments().getString("order_sn");
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_take_push_order, null);

        bindViews(view);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private void bindViews(View view) {
        orderSnText = (TextView) view.findViewById(R.id.order_sn_text);
        closeButton = (ImageView) view.findViewById(R.id.close);
        confirmButton = (Button) view.findViewById(R.id.confirm_add_order_button);
        // orderSn has already been filled from the arguments by onCreateDialog, which calls this
        // method.
        orderSnText.setText(orderSn);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.confirm_add_order_button:
                // The dialog stays open during the request; only a successful response dismisses
                // it.
                pushOrder(orderSn);
                break;
        }

    }

    private void pushOrder(String orderSn) {

        Map<String, String> maps = new HashMap<String, String>();
        maps.put("order_sn", orderSn);
        // form_token and time are two separate clock reads, so they can differ by a millisecond.
        maps.put("form_token", System.currentTimeMillis() + "");
        maps.put("time", System.currentTimeMillis() + "");
        // A missing sign or token is sent as an empty string rather than left out.
        maps.put("sign", AppPreferences.getInstance().getString("sign", ""));
        maps.put("token", AppPreferences.getInstance().getString("token", ""));

        HttpClient.post(ApiUrls.acceptAssignedOrderUrl, maps, new ResultCallback() {

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception error) {
                // The loading dialog is dismissed before the activity check, so it is closed even
                // when the fragment has detached.
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                // The toast needs an activity as context, so nothing more is done once the
                // fragment is detached.
                if (getActivity() == null)
                    return;
                ToastUtil.showToast(getActivity(), "系统繁忙，请稍后再试");
            }

            @Override
            public boolean onBefore(Request request, Context context) {

                // With no network, no loading dialog is created, a toast is shown instead and
                // false is returned.
                boolean netAvailable = NetworkUtils.isNetworkAvailable(getActivity());
                if (netAvailable) {

                    loadingDialog = new MessageDialog(getActivity(), "数据请求中");
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                } else
                    ToastUtil.showToast(getActivity(), "网络连接失败，请检查一下网络设置");
                return netAvailable;
            }

            public void handleResponse(String response) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                // Both branches post EventRefresh(1, true); only the success branch also posts
                // EventRefresh(2, true).
                if (JsonUtils.isStatusOk(response)) {
                    // Events are posted before the activity check, so listeners refresh even if
                    // this fragment has already detached.
                    EventBus.getDefault().post(new EventRefresh(1, true));
                    EventBus.getDefault().post(new EventRefresh(2, true));
                    if (getActivity() == null)
                        return;
                    ToastUtil.showToast(getActivity(), "接单成功！");
                    // The dialog is dismissed first, and then the 5001 case posts its switch and
                    // close events.
                    TakeAgentPushOrderFragment.this.dismiss();
                    if (fromWhere == 5001) {
                        EventBus.getDefault().post(new EventSwitch(5005));
                        EventBus.getDefault().post(new EventClose(5000));
                    }
                } else {
                    EventBus.getDefault().post(new EventRefresh(1, true));
                    if (getActivity() == null)
                        return;
                    // The server's message is passed through ErrorMessages.getErrorMessage before
                    // it is shown.
                    String errorMessage = JsonUtils.getMessage(response);
                    ToastUtil.showToast(getActivity(), ErrorMessages.getErrorMessage(errorMessage));
                }


            }
        }, getActivity());
    }


}
