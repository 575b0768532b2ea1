/*
 * Shows a grid of truck types, lets the user pick one, hands the choice back to the calling screen
 * as an activity result and closes. loadTruckTypes fetches the list from the server. Its onBefore
 * checks the network first. onResponse fills the grid from the server list or, when that list is
 * missing, from the trucktype_select string array. onError only restores the content view. The
 * truckTypes field is shared by the response handler and the item click listener, and
 * loadingLayout also acts as a retry button that reloads when tapped.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.TruckType;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.ui.LoadingLayout;
import cn.velmeno.driver.ui.MyGridView;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.NetworkUtils;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：车型选择
 */
public class TruckTypeSelectorActivity extends BaseActivity {
    /**
     * 车型列表
     */
    MyGridView truckTypeGrid;
    /**
     * 车型名称数组
     */
    String[] truckTypeNames;
    /**
     * 车型列表
     */
    List<TruckType.Data.Item> truckTypes;
    /**
     * 加载
     */
    LoadingLayout loadingLayout;

    /**
     * 标题TextView控件
     */
    private TextView titleText;

    /**
     * 返回按钮
     */
    private Button backButton;
    /**
     * right TextView控件
     */
    private TextView rightText;

    @Override
    protected void initListener() {
        // Views are bound here, so this must run before initData, which calls
        // loadingLayout.showLoading straight away.
        truckTypeGrid = (MyGridView) findViewById(R.id.truck_type_grid);
        loadingLayout = (LoadingLayout) findViewById(R.id.app_loading_layout);
        // Tapping the loading layout retries the fetch. onBefore makes the layout clickable only
        // when the network check failed, so taps during a normal load do nothing.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                loadTruckTypes();
            }
        });
    }

    @Override
    protected void initData() {
        loadingLayout.showLoading();
        loadTruckTypes();
    }

    /**
     * 加载车辆类型
     */
    final void loadTruckTypes() {
        // The callback's three methods handle the whole exchange: onBefore gates on network state,
        // onResponse builds the grid, and onError shows a toast and reveals the content.
        HttpClient.get(ApiUrls.getCartListUrl, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                String json = (String) response;
                // A null or empty body skips parsing and leaves truckTypes as it was; the null
                // check below then decides which list is shown.
                if (json != null && !"".equals(json)) {
                    Gson mGson = new Gson();
                    try {
                        // A parse failure, or a null data object, throws into the catch, which
                        // only logs the error, so truckTypes keeps its earlier value.
                        TruckType truckTypeInfo = mGson.fromJson(json, TruckType.class);
                        // A false status means the server answered but has no list; unless an
                        // earlier load set truckTypes, the local fallback below is used.
                        if (truckTypeInfo.data.status) {
                            // truckTypes persists across retries, so once a load succeeds, a later
                            // empty or unparsable response still shows that earlier list.
                            truckTypes = truckTypeInfo.data.data;
                        } else {
                            ToastUtil.showToast(context, "无数据");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showToast(context, "无数据");
                }
                // 接口不存在或服务器无数据，手动处理车型名称
                if (truckTypes == null) {
                    Resources res = getResources();
                    truckTypeNames = res.getStringArray(R.array.trucktype_select);
                    // Each row is a map with the single key "type", which the adapter binds to
                    // type_text in layout_simple_item.
                    List<Map<String, String>> tyList = new ArrayList<Map<String, String>>();
                    for (int i = 0; i < truckTypeNames.length; i++) {
                        Map<String, String> tyMap = new HashMap<String, String>();
                        tyMap.put("type", truckTypeNames[i]);
                        tyList.add(tyMap);
                    }
                    SimpleAdapter truckTypeAdapter = new SimpleAdapter(context, tyList, R.layout.layout_simple_item,
                            new String[]{"type"}, new int[]{R.id.type_text});
                    truckTypeGrid.setAdapter(truckTypeAdapter);
                    truckTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent dataIntent = new Intent();
                            dataIntent.putExtra("select_truck_type", truckTypeNames[position]);
                            // For example, tapping the third name sends 3. On this path the code
                            // is an int extra, while the server path sends it as a String.
                            dataIntent.putExtra("select_upload_truck_type", (position + 1));
                            setResult(RESULT_OK, dataIntent);
                            finish();
                            overridePendingTransition(0, R.anim.out_to_bottom);
                        }
                    });
                } else {
                    // 接口返回数据，不包含"不限"
                    for (int i = 0; i < truckTypes.size(); i++) {
                        // Entries whose desc is "不限" are dropped. removeAll deletes every element
                        // equal to the matched one, and i-- re-checks the index the next item
                        // slides into. For example, with [A, 不限, B], i=1 removes 不限, i drops to 0
                        // and then rises to 1, so B is still checked.
                        if ("不限".equals(truckTypes.get(i).desc)) {
                            List<TruckType.Data.Item> removeItem = new ArrayList<TruckType.Data.Item>();
                            removeItem.add(truckTypes.get(i));
                            truckTypes.removeAll(removeItem);
                            i--;
                        }
                    }
                    // Rows are built from the filtered list in the same order, so a grid position
                    // indexes directly into truckTypes in the click listener.
                    List<Map<String, String>> tyList = new ArrayList<Map<String, String>>();
                    for (int i = 0; i < truckTypes.size(); i++) {
                        Map<String, String> tyMap = new HashMap<String, String>();
                        tyMap.put("type", truckTypes.get(i).desc);
                        tyList.add(tyMap);
                    }
                    SimpleAdapter truckTypeAdapter = new SimpleAdapter(context, tyList, R.layout.layout_simple_item,
                            new String[]{"type"}, new int[]{R.id.type_text});
                    truckTypeGrid.setAdapter(truckTypeAdapter);
                    truckTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent dataIntent = new Intent();
                            dataIntent.putExtra("select_truck_type", truckTypes.get(position).desc);
                            // The server id is sent as a String, for example id 7 becomes "7".
                            dataIntent.putExtra("select_upload_truck_type", truckTypes.get(position).id + "");
                            setResult(RESULT_OK, dataIntent);
                            finish();
                            overridePendingTransition(0, R.anim.out_to_bottom);
                        }
                    });
                }
                // Reached on both branches, including after a parse failure, so the spinner is
                // hidden after any reply.
                loadingLayout.showContent();
            }

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                loadingLayout.showContent();
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                // Uses the activity's own context field rather than the context parameter.
                boolean isNet = NetworkUtils.isNetworkAvailable(TruckTypeSelectorActivity.this.context);
                if (isNet) {
                    // 网络正常
                    loadingLayout.setClickable(false);
                } else {
                    // Offline: the layout becomes clickable so a tap can retry, and false is
                    // returned to HttpClient.
                    loadingLayout.setClickable(true);
                    ToastUtil.showToast(TruckTypeSelectorActivity.this.context, "网络连接失败，请检查一下网络设置");
                }
                return isNet;
            }
        }, context);
    }

    @Override
    protected void parseIntent(Bundle savedInstanceState) {
        // Only sets the content view; it must come before any findViewById call in initView or
        // initListener.
        setContentView(R.layout.activity_truck_type_selector);
    }

    @Override
    protected void initView() {
        titleText = (TextView) findViewById(R.id.title_text);
        backButton = (Button) findViewById(R.id.back_button);
        rightText = (TextView) findViewById(R.id.right_text);
        // The right-hand header text is not used on this screen.
        rightText.setVisibility(View.GONE);
        titleText.setText("车型选择");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Uses the same exit animation as the item-click paths.
                overridePendingTransition(0, R.anim.out_to_bottom);
            }
        });
    }
}
