/*
 * Shows the driver's position on a map and plans a driving route from there to the order's
 * destination; when the route is ready it is drawn and a button opens a separate navigation
 * screen. parseIntent reads the extras, sets the layout and prepares the map, which registers this
 * activity as its location source. The map then calls activate, which starts a single
 * high-accuracy location request plus a 15-second timeout task. Each successful fix in
 * onLocationChanged shows the address, builds the start and end points and asks the shared
 * AMapNavi engine for a route. The engine's callbacks draw the path and turn the button on or off.
 * The loading dialog opened in initListener closes after the first location callback or a route
 * result, whichever comes first.
 */
package cn.velmeno.driver.module.myorders.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.event.EventMessage;
import cn.velmeno.driver.ui.MessageDialog;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.voice.TtsPlayer;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.autonavi.tbt.TrafficFacilityInfo;

import java.util.ArrayList;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MonitoringActivity extends BaseActivity implements View.OnClickListener,
        AMapLocationListener, AMap.OnMarkerClickListener, LocationSource,
        AMapNaviListener, AMapNaviViewListener {

    /**
     * Static handle to the live screen. It is set in parseIntent and cleared in onDestroy only if
     * it still points at this object, so a newer instance's reference is kept.
     */
    public static MonitoringActivity instance = null;
    /**
     * Created and shown in initListener. It is dismissed at the end of every onLocationChanged
     * call and again in onCalculateRouteSuccess.
     */
    AlertDialog loadingDialog;
    /**
     * 路径是否规划成功
     */
    boolean routePlanned;
    /**
     * 地图
     */
    private AMap aMap;
    private MapView mapView;
    private UiSettings uiSettings;
    /**
     * 地图位置改变监听
     */
    private LocationSource.OnLocationChangedListener locationChangedListener;
    /**
     * 地图定位
     */
    private AMapLocationClient locationClient = null;
    /**
     * 地图定位配置
     */
    private AMapLocationClientOption locationOption = null;
    private TextView addressText;
    private TextView addressHintText;
    private TextView statusText;
    /**
     * 地图定位超时开启计时时间
     */
    private Timer locationTimer;
    /**
     * 定位第一次超时任务类
     */
    MonitoringTimeoutTask locationTimeoutTask;
    /**
     * 路径规划线路显示
     */
    private RouteOverLay mRouteOverLay;
    /**
     * 地图导航
     */
    private AMapNavi naviEngine;


    /**
     * Order number from the "order_sn" extra. It is only used here to hand the order to the fault
     * report screen.
     */
    String orderSn;
    /**
     * Destination as "longitude,latitude" from the "lnglat" extra, split in onLocationChanged.
     */
    private String lnglat;
    /**
     * true shows the plain navigation title and hides the fault link; false (also the default when
     * the extra is absent) shows the transport monitoring title and the fault report entry.
     */
    private boolean statusFlag;
    private TextView titleText;
    private Button closeButton;
    private TextView faultReportText;
    /**
     * Last successful fix, and the destination parsed from lnglat; both are null until the first
     * good location arrives.
     */
    private NaviLatLng currentLatLng = null;
    private NaviLatLng destinationLatLng = null;
    /**
     * Point lists passed to calculateDriveRoute. startNavigationMap appends the current fix and
     * the destination to them.
     */
    private ArrayList<NaviLatLng> startPoints = new ArrayList<NaviLatLng>();
    private ArrayList<NaviLatLng> endPoints = new ArrayList<NaviLatLng>();

    /**
     * Its id is contactButton in the layout. It starts disabled and is enabled once calculateRoute
     * has accepted a request or a path has been drawn.
     */
    Button navigateButton;

    /**
     * 消息处理Handler
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A what of 1000 reports a failed route and disables the button; 1001 enables it. Any
            // other code is ignored.
            switch (msg.what) {
                case 1000:
                    ToastUtil.showToast(context2, "计算导航路径失败");
                    navigateButton.setEnabled(false);
                    break;
                case 1001:
                    navigateButton.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };

    public MonitoringActivity() {
    }

    @Override
    protected void parseIntent(Bundle savedInstanceState) {
        orderSn = getIntent().getStringExtra("order_sn");
        lnglat = getIntent().getStringExtra("lnglat");
        statusFlag = getIntent().getBooleanExtra("status", false);
        // The layout is set here, so the findViewById calls in initListener and initView depend on
        // this hook running first.
        setContentView(R.layout.activity_monitoring);
        instance = this;
        // 注册EventBus事件
        EventBus.getDefault().register(this);

        mapView = (MapView) findViewById(R.id.monitoring_mapview2);
        // MapView must receive onCreate with the saved state before getMap is used in initMap.
        mapView.onCreate(savedInstanceState);
        initMap();
    }

    @Override
    protected void initListener() {
        // 位置信息
        addressText = (TextView) findViewById(R.id.addressText);
        addressText.setText("正在定位中...");

        // 报告信息
        statusText = (TextView) findViewById(R.id.reportText);
        statusText.setText("暂无数据");

        addressHintText = (TextView) findViewById(R.id.addressHintText);
        addressHintText.setText("暂无数据");

        navigateButton = (Button) findViewById(R.id.contactButton);
        navigateButton.setText("进入导航");
        navigateButton.setOnClickListener(this);
        navigateButton.setEnabled(false); // 导航按钮不可用

        // The TTS player is added as an extra listener on the shared AMapNavi singleton, separate
        // from this activity's listener, so it can voice engine events. It is stopped in
        // onDestroy.
        TtsPlayer ttsPlayer = TtsPlayer.getInstance(this);
        ttsPlayer.init();
        AMapNavi.getInstance(this).addAMapNaviListener(ttsPlayer);

        // Shown before any location is known. Back or an outside touch can close it, so route
        // calculation may still be running after it disappears.
        loadingDialog = new MessageDialog(this, "计算导航路径中");
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show(); // 导航之前启动加载框
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {

        titleText = (TextView) findViewById(R.id.statusText);
        closeButton = (Button) findViewById(R.id.backButton);

        // faultReportText is only looked up in the monitoring branch and stays null in navigation
        // mode.
        if (statusFlag) {
            titleText.setText("导航");
            findViewById(R.id.faultText).setVisibility(View.GONE);
        } else {
            faultReportText = (TextView) findViewById(R.id.faultText);
            faultReportText.setText("故障申告");
            titleText.setText("运输监控");

            faultReportText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("order_sn", orderSn);
                    intent.putExtra("from_where", "monitor"); // 用于判断故障申告从什么地方进入(此处通过运输监控Activity进入)
                    intent.setClass(context2, ProblemsReportActivity.class);
                    startActivity(intent);
                }
            });
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * 初始化地图
     */
    private void initMap() {
        // Guard so the map, overlay and listeners are set up once even if initMap is reached
        // again.
        if (aMap == null) {
            aMap = mapView.getMap();
            uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            // The overlay starts with no path; onCalculateRouteSuccess supplies the path before it
            // is drawn.
            mRouteOverLay = new RouteOverLay(aMap, null);
            configureMap();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void configureMap() {
        aMap.setOnMarkerClickListener(this);
        // Setting this activity as location source and enabling my-location makes the map call
        // activate and deactivate. Position data therefore comes from this activity's own location
        // client.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(1);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs these lifecycle calls forwarded to pause and resume rendering and to keep
        // its state.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (instance == this) {
            instance = null;
        }
        // naviEngine is only assigned after a successful fix, so it can still be null here.
        if (naviEngine != null) {
            naviEngine.removeAMapNaviListener(this);
        }

        // TTS is stopped through the singleton because the player instance from initListener is
        // not kept in a field.
        mapView.onDestroy();
        TtsPlayer.getInstance(context2).stop();

        // Cancelling the timer and its task stops the 15-second timeout from firing after the
        // screen is gone.
        if (locationTimer != null) {
            locationTimer.cancel();
        }

        if (locationTimeoutTask != null) {
            locationTimeoutTask.cancel();
        }
        // Releases the location client, and nulls it so a later activate would build a new one.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the map's default marker behaviour in place.
        return false;
    }



    /**
     * 开启地图定位
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Kept so onLocationChanged can pass fixes back to the map's blue-dot layer.
        this.locationChangedListener = onLocationChangedListener;
        // The client, timer and timeout are created only on the first activation; later
        // activations just replace the listener.
        if (locationClient == null) {
            // 开启计时器15秒结束定位
            if (locationTimer != null) {
                locationTimer.cancel();
            }
            // A daemon Timer, so its thread does not keep the process alive.
            locationTimer = new Timer(true);
            // 如果15秒之后没有定位到
            if (locationTimeoutTask != null) {
                locationTimeoutTask.cancel();
            }
            locationTimeoutTask = new MonitoringTimeoutTask(this);
            // One-shot schedule: the task runs once, 15000 ms after activation, unless onDestroy
            // cancels it.
            locationTimer.schedule(locationTimeoutTask, 15000);

            // 实例化地图定位
            locationClient = new AMapLocationClient(getApplicationContext());
            locationOption = new AMapLocationClientOption();


            /**
             * 设置定位模式为高精度模式
             */
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            /**
             * 设置定位监听
             */
            locationClient.setLocationListener(this);

            // 设置是否返回地址信息
            locationOption.setNeedAddress(true);

            /**
             *  设置是否优先返回GPS定位结果
             */
            locationOption.setGpsFirst(false);

            /**
             * 设置是否单次定位 , true：表示只进行一次单次定位 , false：表示连续定位
             */
            locationOption.setOnceLocation(true);

            /**
             *  设置定位参数
             */
            locationClient.setLocationOption(locationOption);

            /**
             *  启动定位
             */
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Clearing the listener makes later onLocationChanged calls skip the forwarding block.
        locationChangedListener = null;
        locationClient.stopLocation();
    }

    /**
     * 地图定位结果
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are used only while the map listener is set and the error code is 0. A failed fix
        // shows nothing but still falls through to dismissing the dialog.
        if (locationChangedListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                locationChangedListener.onLocationChanged(amapLocation);
                // 设置显示当前地址
                addressText.setText(amapLocation.getAddress());
                // Each good fix resets the zoom level to 16.
                aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
                // NaviLatLng takes latitude first.
                currentLatLng = new NaviLatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // Example: lnglat "116.40,39.90" gives temp[0] = "116.40" (longitude) and temp[1]
                // = "39.90" (latitude), so the destination is NaviLatLng(39.90, 116.40). If either
                // part is empty, the destination keeps its previous value.
                String[] temp = this.lnglat.split(",");
                if (temp!=null&&!TextUtils.isEmpty(temp[1])&&!TextUtils.isEmpty(temp[0])) {
                    destinationLatLng = new NaviLatLng(Double.parseDouble(temp[1]), Double.parseDouble(temp[0]));
                }
                // The point lists must be filled before the route request reads them.
                startNavigationMap();
                requestRoute();
            }
        }
        // Runs for every callback, successful or not, so the dialog does not depend on route
        // planning finishing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 点击进入导航
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contactButton:
                // Opens the navigation screen; route state lives in the shared AMapNavi instance,
                // not in the intent.
                startNavigation(true);
                break;

            default:
                break;

        }
    }

    /**
     * 接收事件
     */
    @Subscribe
    public void onEventMainThread(EventMessage eventMessage) {

    }

    /**
     * 进入导航
     */
    private void startNavigation(boolean fromBtn) {
        Intent intent = new Intent(this, SimpleNaviActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        // REORDER_TO_FRONT brings an existing SimpleNaviActivity forward instead of stacking a new
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * 准备路径规划初始化引擎的必要信息
     */
    private void startNavigationMap() {
        // setAMapNaviListener makes this activity the engine's main listener for route results,
        // alongside the TTS player added in initListener.
        naviEngine = AMapNavi.getInstance(this);
        naviEngine.setAMapNaviListener(this);
        // 路径起点
        startPoints.add(currentLatLng);
        // 路径终点
        endPoints.add(destinationLatLng);
    }

    // ------------------------------------------------------ AmapNavi ---------------------------------------------------
    @Override
    public void onNaviViewLoaded() {

    }

    @Override
    public boolean onNaviBackClick() {
        return false;
    }

    @Override
    public void onNaviMapMode(int i) {

    }

    @Override
    public void onNaviCancel() {

    }

    @Override
    public void onNaviTurnClick() {

    }

    @Override
    public void onNextRoadClick() {

    }

    @Override
    public void onScanViewButtonClick() {

    }

    @Override
    public void onLockMap(boolean b) {

    }

    @Override
    public void onNaviSetting() {

    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onCalculateRouteFailure(int i) {
        // This shows a toast and disables the button. Unlike the null-path case, it neither closes
        // the loading dialog nor speaks.
        ToastUtil.showToast(context2, "路径计算失败！");
        navigateButton.setEnabled(false);
    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onGpsOpenStatus(boolean param) {
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviinfo) {
    }

    @Override
    public void OnUpdateTrafficFacility(final TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo arg0) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] amapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void onCalculateMultipleRoutesSuccess(int[] ints) {

    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    /**
     * 请求路径规划
     */
    private void requestRoute() {
        // The only route entry point; it simply delegates to calculateRoute.
        calculateRoute();
    }

    /**
     * 计算导航路径
     */
    private void calculateRoute() {
        // A false return means the engine did not accept the request, so the button is disabled.
        // On true the button is enabled at once, before the asynchronous success or failure
        // callback arrives. DrivingShortDistance asks for the shortest-distance route.
        if (!naviEngine.calculateDriveRoute(startPoints, endPoints, null, AMapNavi.DrivingShortDistance)) {
            ToastUtil.showToast(context2, "路线计算失败，目的地坐标错误");
            navigateButton.setEnabled(false);
            return;
        }
        navigateButton.setEnabled(true);
    }

    @Override
    public void onCalculateRouteSuccess() {
        // 画线
        AMapNaviPath naviPath = naviEngine.getNaviPath();
        // A success callback with no path counts as failure: routePlanned is false, the dialog
        // closes and, if voice is on, the failure is spoken. The button keeps whatever state
        // calculateRoute gave it.
        if (naviPath == null) { // 没有画线路径为空则路线计算失败
            routePlanned = false;
            if (loadingDialog != null) { // 计算失败取消加载框
                loadingDialog.dismiss();
            }
            // The voice preference defaults to off when the key was never stored.
            if (AppPreferences.getInstance().getBoolean("is_voice_navigation_open", false)) {
                TtsPlayer.getInstance(context2).speak("路径计算失败");
            }
            return;
        }
        // The path must be set on the overlay before addToMap draws it.
        mRouteOverLay.setRouteInfo(naviPath);
        mRouteOverLay.addToMap(); // 将线画在地图上
        routePlanned = true;
        navigateButton.setEnabled(true);
        if (AppPreferences.getInstance().getBoolean("is_voice_navigation_open", false)) {
            TtsPlayer.getInstance(context2).speak("路径计算成功");
        }
        if (loadingDialog != null) { // 计算导航路径成功之后取消加载框
            loadingDialog.dismiss();
        }
    }
}
