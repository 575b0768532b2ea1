/*
 * Runs turn-by-turn navigation in the AMap navigation view, starting it in GPS mode, or in
 * emulator mode when emulatorMode is set. The view's lifecycle methods are forwarded from the
 * activity's own callbacks. One lazily built listener is registered on resume and removed on
 * pause; it finishes the activity when the destination is reached. Cancelling from the navigation
 * view returns to MonitoringActivity, and onDestroy stops navigation and speech.
 */
package cn.velmeno.driver.module.myorders.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.velmeno.driver.R;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.voice.TtsPlayer;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.NaviInfo;
import com.autonavi.tbt.TrafficFacilityInfo;

public class SimpleNaviActivity extends Activity implements AMapNaviViewListener {
    private AMapNaviView naviView;
    private AMapNaviListener naviListener;

    /**
     * When true, initNavi runs a simulated route at speed setting 100 instead of following GPS.
     */
    private boolean emulatorMode = false;

    private boolean trafficEnabled = false;
    private boolean cameraEnabled = true;
    private boolean broadcastEnabled = true;
    private boolean rerouteEnabled = true;
    private boolean lockMapEnabled = true;
    private boolean zoomEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_navigation);
        initNavi(savedInstanceState);
    }

    /**
     * The view's onCreate must receive the saved state before navigation starts. Voice output is
     * prepared only when the stored preference is on, and it defaults to off.
     */
    private void initNavi(Bundle savedInstanceState) {
        naviView = (AMapNaviView) findViewById(R.id.navi_view);
        naviView.onCreate(savedInstanceState);
        naviView.setAMapNaviViewListener(this);

        boolean isVoiceNavigationOpen = AppPreferences.getInstance().getBoolean("is_voice_navigation_open", false);
        if (isVoiceNavigationOpen) {
            TtsPlayer.getInstance(this).setReady();
        }

        // Only one of the two modes is started, chosen once at creation.
        if (emulatorMode) {
            AMapNavi.getInstance(this).setEmulatorNaviSpeed(100);
            AMapNavi.getInstance(this).startNavi(AMapNavi.EmulatorNaviMode);
        } else {
            AMapNavi.getInstance(this).startNavi(AMapNavi.GPSNaviMode);
        }
    }

    @Override
    public void onLockMap(boolean b) {

    }

    @Override
    public void onNaviViewLoaded() {

    }

    @Override
    public void onNaviSetting() {

    }

    @Override
    public void onNaviMapMode(int i) {

    }

    /**
     * REORDER_TO_FRONT brings an existing MonitoringActivity in the task to the front instead of
     * stacking a new copy, and finish() then removes this screen.
     */
    @Override
    public void onNaviCancel() {
        Intent intent = new Intent(this, MonitoringActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onNaviBackClick() {
        return false;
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //保存地图当前状态
        naviView.onSaveInstanceState(outState);
    }


    /**
     * 当前Activity可见的时候调用该方法，用于恢复地图的状态
     */
    @Override
    public void onResume() {
        super.onResume();
        // The listener is attached only while the activity is in the foreground, so arrival events
        // are not handled while it is paused.
        AMapNavi.getInstance(this).setAMapNaviListener(getNaviListener());
        naviView.onResume();
    }
    /**
     * 当前Activity所在的Activity UI不可见的时候调用该方法
     */
    @Override
    public void onPause() {
        naviView.onPause();
        super.onPause();
        // getNaviListener returns the same cached object, which is what lets this remove call
        // match the one registered in onResume.
        AMapNavi.getInstance(this).removeAMapNaviListener(getNaviListener());
    }

    /**
     * Tears down the map view, stops the shared navigation session and stops any text-to-speech
     * output started for it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        naviView.onDestroy(); //销毁地图
        AMapNavi.getInstance(this).stopNavi();
        TtsPlayer.getInstance(this).stop();
    }

    /**
     * Lazily creates one listener and caches it in naviListener. Only onArriveDestination acts;
     * every other callback is empty.
     */
    private AMapNaviListener getNaviListener() {
        if (naviListener == null) {
            naviListener = new AMapNaviListener() {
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

                // The toast uses the application context, which stays valid after this activity
                // finishes right after it.
                @Override
                public void onArriveDestination() {
                    ToastUtil.showToast(getApplicationContext(), "到达终点");
                    finish();
                }

                @Override
                public void onCalculateRouteSuccess() {

                }

                @Override
                public void onCalculateRouteFailure(int i) {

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
                public void onGpsOpenStatus(boolean b) {

                }

                @Override
                public void onNaviInfoUpdate(NaviInfo naviInfo) {

                }

                @Override
                public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

                }

                @Override
                public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

                }

                @Override
                public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

                }

                @Override
                public void showCross(AMapNaviCross aMapNaviCross) {

                }

                @Override
                public void hideCross() {

                }

                @Override
                public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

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
            };
        }

        return naviListener;
    }
}
