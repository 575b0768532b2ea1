/*
 * Lets the user choose a truck length and hands the choice back to the calling screen through
 * setResult. The user can pick from a grid of lengths loaded from the server or type a custom
 * value. loadTruckLengths fetches the list with HttpClient and parses it with Gson. It appends "m"
 * to each entry and adds the entries to the grid adapter, and the loading layout covers the screen
 * until the response is handled. Tapping a grid item returns that item's desc and id with
 * need_other_truck_length set to false. The confirm action returns the custom length as text with
 * the flag set to true.
 */
package cn.velmeno.driver.module.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.adapter.quickadapter.BaseAdapterHelper;
import cn.velmeno.driver.adapter.quickadapter.QuickAdapter;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.TruckLength;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.ui.LoadingLayout;
import cn.velmeno.driver.ui.MyGridView;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.NetworkUtils;
import cn.velmeno.driver.util.ViewUtils;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * 选择车长
 */
public class V2SelectTruckLengthActivity extends BaseActivity implements View.OnClickListener{

    private TextView titleText; //标题
    private Button backButton;   //返回按钮
    private TextView confirmText;//完成

    /**
     * Shared by the retry paths and the load callback, which toggles whether it can be tapped.
     */
    LoadingLayout loadingLayout;//进度条
    private MyGridView gridView;

    CheckBox otherCheckBox; //其他车长的选择

    EditText otherLengthInput; //输入其他车长的值

    private LinearLayout contentLayout;
    private RelativeLayout bottomLayout;

    private Button retryButton; //重新加载


    //车长类
    List<TruckLength.Data> truckLengths;

    /**
     * Filled only by handleResponse through addAll after a successful load.
     */
    QuickAdapter<TruckLength.Data> adapter;

    /**
     * 车长相关数据列表
     */
    private List<TruckLength.Data> lengthData;

    @Override
    protected void parseIntent(Bundle intent) {
        // The layout is set here, and the findViewById calls in initView and initListener return
        // null unless it is set first.
        setContentView(R.layout.activity_select_truck_length);
    }

    @Override
    protected void initListener() {

        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        gridView = (MyGridView) findViewById(R.id.gridView);
        otherCheckBox = (CheckBox) findViewById(R.id.cb_truckle_ngth_other);
        otherLengthInput = (EditText) findViewById(R.id.edit_text_other_truck_length);
        retryButton = (Button) findViewById(R.id.reload_clews);
        contentLayout = (LinearLayout) findViewById(R.id.ll_activity_select_truck_length_content);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_activity_select_truck_length_bottom_panel);

        //重新加载
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows progress again before refetching, because every callback path of the load
                // ends with showContent.
                loadingLayout.showLoading();
                loadTruckLengths();
            }
        });

        // Tapping the loading layout itself also retries; onBefore makes it tappable when offline
        // and not tappable when connected.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                loadTruckLengths();
            }
        });

        // The adapter has to exist before a response arrives, because handleResponse adds the
        // fetched items into it.
        initAdapter();

        //1.显示进度
        loadingLayout.showLoading();
        //加载信息
        loadTruckLengths();

        //处理输入法弹出显示问题 List滚动显示
        ViewUtils.keepInputVisible(contentLayout, bottomLayout);

        setOtherCheckListener();
    }

    @Override
    protected void initView() {

        titleText = (TextView)this.findViewById(R.id.tvTitle);

        backButton = (Button)this.findViewById(R.id.btnBack);
        confirmText = (TextView)this.findViewById(R.id.tvAction);

        //车长
        titleText.setText("选择车长");
        //完成
        confirmText.setText("完成");

        // No result is set here, so the caller gets RESULT_CANCELED.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                V2SelectTruckLengthActivity.this.finish();
                //退出动画
                V2SelectTruckLengthActivity.this.overridePendingTransition(0, R.anim.push_right_out);
            }
        });

        confirmText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Confirm only acts when the custom option is checked; grid choices return
                // directly on tap.
                if(otherCheckBox.isChecked()){
                    String otherLength = otherLengthInput.getText().toString().trim();
                    if(TextUtils.isEmpty(otherLength)){
                        ToastUtil.showToast(context2,"请填写其他车长");
                    }else{
                        // The US symbols keep the separator a dot whatever the device locale, and
                        // "#.0" keeps one decimal, for example "12.34" gives "12.3", "7" gives
                        // "7.0" and "0.5" gives ".5".
                        DecimalFormat decimalFormat=new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));//保留一位小数
                        String otherLengthFormat;
                        double otherLengthValue;
                        try {
                            // The text is parsed twice: the first parse rejects non-numeric input
                            // and rounds, and the second gets the rounded value, so the range
                            // check applies to the string that is returned; ".5" parses back to
                            // 0.5.
                            otherLengthFormat = decimalFormat.format(Double.parseDouble(otherLength));
                            otherLengthValue = Double.parseDouble(otherLengthFormat);
                        } catch (NumberFormatException e) {
                            ToastUtil.showToast(context2,"请填写正确的车长");
                            return;
                        }
                        // The accepted range is above 0 and up to 25 after rounding: "0.04" rounds
                        // to ".0" and is rejected, "25.04" gives "25.0" and passes, and "25.08"
                        // gives "25.1" and is rejected.
                        if(otherLengthValue > 0){
                            if(otherLengthValue <= 25){
                                // This path returns only the formatted string and the flag, with
                                // no desc or upload keys.
                                bundle.putString("other_truck_length", otherLengthFormat);
                                bundle.putBoolean("need_other_truck_length", true);
                                intent.putExtras(bundle);
                                setResult(RESULT_OK, intent);
                                V2SelectTruckLengthActivity.this.finish();
                                //退出动画
                                V2SelectTruckLengthActivity.this.overridePendingTransition(0, R.anim.push_right_out);
                            }else{
                                ToastUtil.showToast(context2,"车长不得超过25米");
                            }
                        }else{
                            ToastUtil.showToast(context2,"车长不得小于0米");
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 监听其他车长选择checkbox
     */
    private void setOtherCheckListener() {
        // Typed text is kept when the box is unchecked, and INVISIBLE still reserves the field's
        // space in the layout.
        otherCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //显示车长输入框
                    otherLengthInput.setVisibility(View.VISIBLE);
                    //获取焦点
                    otherLengthInput.requestFocus();

                    //弹出输入法
                    InputMethodManager imm = (InputMethodManager) otherLengthInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Focus is requested first because the soft keyboard attaches to the focused
                    // view.
                    imm.showSoftInput(otherLengthInput, 0);
                } else {
                    otherLengthInput.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    //初始化 Adapter 绑定数据
    private void initAdapter() {
        // The list passed in here is lengthData; the loaded items go in later through addAll.
        adapter = new QuickAdapter<TruckLength.Data>(context2, R.layout.activity_finding_cargo_selectcargo_item, lengthData) {
            @Override
            protected void convert(BaseAdapterHelper helper, TruckLength.Data item) {
                convertItem(helper, item);
            }

            protected void convertItem(BaseAdapterHelper helper, final TruckLength.Data data) {

                // desc already carries the "m" suffix added when the list was loaded.
                helper.setText(R.id.tvItemText, data.desc);
                helper.setOnClickListener(R.id.tvItemText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // "upload" carries the item's id, and the boolean flag is stored boxed as
                        // a Serializable.
                        bundle.putSerializable("desc", data.desc);
                        bundle.putSerializable("upload", data.id);
                        bundle.putSerializable("need_other_truck_length",false);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        V2SelectTruckLengthActivity.this.finish();
                        //退出动画
                        V2SelectTruckLengthActivity.this.overridePendingTransition(0, R.anim.push_right_out);
                    }
                });
            }
        };
        gridView.setAdapter(adapter);
    }

    //获取车长列表
    final void loadTruckLengths() {

        // context2 is handed to HttpClient along with the callback.
        HttpClient.get(ApiUrls.getCartLengthDescListUrl, new ResultCallback() {

            @Override
            public boolean onBefore(Request request, Context context) {

                // The value returned tells HttpClient whether the network is available.
                boolean isConnect = NetworkUtils.isNetworkAvailable(context2);

                if (isConnect) {
                    // While a request is pending the loading layout ignores taps, so taps do not
                    // start a second fetch.
                    loadingLayout.setClickable(false);
                } else {
                    loadingLayout.setClickable(true);
                    ToastUtil.showToast(context2, "网络连接失败，请检查一下网络设置");
                }
                return isConnect;
            }

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(context2, "系统繁忙，请稍后再试");
                // On failure the progress view is hidden even though the grid may be empty.
                loadingLayout.showContent();

            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);

            }

            public void handleResponse(String response) {

                // A null or empty body is reported as no data and adds nothing to the grid.
                if (response != null && !"".equals(response)) {
                    Gson gson = new Gson();

                    try {

                        TruckLength truckLength = gson.fromJson(response, TruckLength.class);

                        // A false status also leaves the grid unchanged.
                        if (truckLength.status) {

                            truckLengths = truckLength.data;

                            //在车长的后面添加m
                            if(truckLengths != null) {
                                // The suffix is appended in place on each parsed object, for
                                // example "4.2" becomes "4.2m", before the objects are handed to
                                // the adapter.
                                for (int i = 0; i <truckLengths.size() ; i++) {
                                    TruckLength.Data data = truckLengths.get(i);
                                    data.desc = data.desc + "m";
                                }
                            }

                            adapter.addAll(truckLengths);
                        } else {
                            ToastUtil.showToast(context2, "无数据");
                        }

                    } catch (Exception e) {
                        // Parse failures are only printed, and the code after the try still runs.
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showToast(context2, "无数据");
                }

                // This runs in every branch of handleResponse, so the progress view always ends
                // after a response.
                loadingLayout.showContent();
            }
        }, context2);
    }
}
