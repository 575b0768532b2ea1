/*
 * A truck type picker that shows a loading state, fetches the list from a fixed server address and
 * passes the reply to CartListCallback, which receives this activity. initData starts the first
 * load, and tapping the loading layout calls loadTruckTypes again as a retry. The toolbar's right
 * button gets its own listener, and the right-hand text is hidden.
 */
package cn.velmeno.driver.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.TruckType;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.ui.LoadingLayout;
import cn.velmeno.driver.ui.MyGridView;

import java.util.List;

/**
 *@Title: TruckTypeSelectorActivity.java
 *@Description: 选择车辆类型
 */
public class TruckTypeSelectorActivity extends BaseActivity {

    private TextView titleView;
    private Button rightButton;
    private TextView rightText;

    MyGridView gridView;
    String[] codes;
    /**
     * Package-private, together with codes and loadingLayout, so the helper classes of this
     * package that receive this activity can reach them.
     */
    List<TruckType.Data.Item> truckTypes;
    LoadingLayout loadingLayout;

    @Override
    protected void initViews() {
        gridView = (MyGridView) findViewById(R.id.grid_view);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        loadingLayout.setOnClickListener(new TruckTypeRetryListener(this));
    }

    @Override
    protected void initData() {
        // The loading state is shown before the request so the grid is not shown empty while
        // waiting.
        loadingLayout.showLoading();
        loadTruckTypes();
    }

    /**
     * 获取车辆类型列表
     */
    final void loadTruckTypes() {
        // GET request; every reply, success or failure, is handled by CartListCallback.
        HttpClient.get("http://api.haulage.example/sysConfLoader/getCartList",
                new CartListCallback(this), context);
    }

    @Override
    protected void setupLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_truck_type);
    }

    @Override
    protected void initTitleBar() {
        titleView = (TextView) findViewById(R.id.tv_toolbar_string);
        rightButton = (Button) findViewById(R.id.btn_toolbar_right);
        rightText = (TextView) findViewById(R.id.tv_toolbar_text);
        rightText.setVisibility(View.GONE);
        titleView.setText("车型选择");
        rightButton.setOnClickListener(new TruckTypeBackListener(this));
    }
}
