/*
 * Runs the app's main screen: a four-page ViewPager with a custom tab bar whose icons and labels
 * are kept in step with the shown page through currentTab. onCreate builds the views, the fragment
 * pages, the start tab chosen by the launching Intent and the listeners, in that order, then
 * starts background services and sends requests for the unread count, the audit status and the
 * device id. EventBus events arrive in the onEventMainThread methods, which switch tabs, show
 * dialogs, or pass their payloads on as Handler messages to page Handlers handed in through the
 * setters. Connectivity is checked on start and on events, and a dialog leads to the system
 * settings when no network is active.
 */
package cn.velmeno.driver.module.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ActivityCollector;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.base.BaseFragmentActivity;
import cn.velmeno.driver.location.DefendService;
import cn.velmeno.driver.location.PollingService;
import cn.velmeno.driver.location.PollingUtils;
import cn.velmeno.driver.model.CheckInfo;
import cn.velmeno.driver.model.CheckInfoVO;
import cn.velmeno.driver.model.OrderPush;
import cn.velmeno.driver.model.event.EventAssign;
import cn.velmeno.driver.model.event.EventClear;
import cn.velmeno.driver.model.event.EventClose;
import cn.velmeno.driver.model.event.EventHideRedDot;
import cn.velmeno.driver.model.event.EventMultiMessage;
import cn.velmeno.driver.model.event.EventOrder;
import cn.velmeno.driver.model.event.EventOrderRefuse;
import cn.velmeno.driver.model.event.EventPush;
import cn.velmeno.driver.model.event.EventPushMessage;
import cn.velmeno.driver.model.event.EventRefresh;
import cn.velmeno.driver.model.event.EventRefreshPersonalCenter;
import cn.velmeno.driver.model.event.EventRefuseAssign;
import cn.velmeno.driver.model.event.EventSetNetwork;
import cn.velmeno.driver.model.event.EventSwitch;
import cn.velmeno.driver.model.event.EventSwitch2;
import cn.velmeno.driver.model.event.EventUnReadNum;
import cn.velmeno.driver.model.event.EventUpload;
import cn.velmeno.driver.model.event.RemoveGeoFence;
import cn.velmeno.driver.module.authorization.LoginActivity;
import cn.velmeno.driver.module.daemon.Service1;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.module.messagereminder.fragment.MessageReminderFragment;
import cn.velmeno.driver.module.myorders.fragment.IntSelectListener;
import cn.velmeno.driver.module.myorders.fragment.MyOrdersFragment;
import cn.velmeno.driver.module.orderssquare.fragment.DialogCheckFailedFragment;
import cn.velmeno.driver.module.orderssquare.fragment.DialogCheckSuccessFragment;
import cn.velmeno.driver.module.orderssquare.fragment.HintCompleteInfoFragment;
import cn.velmeno.driver.module.orderssquare.fragment.OrdersSquareFragment;
import cn.velmeno.driver.module.personalcenter.fragment.PersonalCenterFragment;
import cn.velmeno.driver.module.upgrade.UpdateChecker;
import cn.velmeno.driver.module.upgrade.UpdateCheckerFactory;
import cn.velmeno.driver.module.upgrade.request.UpgradeRequest;
import cn.velmeno.driver.module.v2.V2ProfileQualificationActivity;
import cn.velmeno.driver.service.GeoCodeService;
import cn.velmeno.driver.service.HeartbeatService;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.ui.WScrollViewPager;
import cn.velmeno.driver.ui.dialog.DialogBuilder;
import cn.velmeno.driver.ui.dialog.DialogCallback;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.AppUtils;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;

import com.google.android.gms.a.a;
import com.google.android.gms.common.api.n;
import com.google.android.gms.common.api.o;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Implements IntSelectListener so that onSelected can route a page index to that page's Handler,
 * and View.OnClickListener for the four tab buttons.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, IntSelectListener{

    WScrollViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    TextView unReadBadge;
    ImageView redDot;
    /**
     * Page order is fixed by initFragments: index 0 orders square, 1 my orders, 2 message
     * reminder, 3 personal center. Every tab and pager call in this class uses these indices.
     */
    List<Fragment> fragments = new ArrayList<>();

    /**
     * Parallel to tabTexts and to the pager pages, so index i is the icon of page i;
     * resetTabColors plus one pressed drawable gives exactly one highlighted tab.
     */
    ImageView[] tabIcons;
    TextView[] tabTexts;

    private RelativeLayout ordersSquareTab;
    private RelativeLayout myOrdersTab;
    private RelativeLayout messageReminderTab;
    private RelativeLayout personalCenterTab;

    private n googleApiClient;
    private UpdateChecker updateChecker;
    /**
     * Copied from the "is_personal_profile_completed" preference in initFragments and read again
     * on each left swipe, so a profile completed later is noticed without restarting.
     */
    private boolean isProfileCompleted;
    /**
     * Each page Handler stays null until its setter is called. Messages go out with fixed what
     * codes (for example 10, 23, 102, 400) that the receiving Handler has to recognize.
     */
    private Handler myOrdersHandler;
    private Handler ordersSquareHandler;
    private Handler multiMessageHandler;
    private Handler personalCenterHandler;
    private Handler messageReminderHandler;
    private Handler pushMessageHandler;
    Handler personalProfileHandler;

    /**
     * Tab numbers are 1-based, so tab n shows pager page n-1. The value starts at 1 to match the
     * first tab, which initViews highlights.
     */
    int currentTab = 1;

    /**
     * Created and registered in registerHeartbeatReceiver and unregistered in onDestroy, so each
     * registration has a matching unregistration.
     */
    private BroadcastReceiver heartbeatReceiver;

    private boolean isClosed = false;
    /**
     * The dialog reference is shared by onStart and the EventSetNetwork handler. Both show a new
     * dialog only when none is currently showing, which prevents stacked duplicates; onDestroy
     * dismisses it.
     */
    private AlertDialog.Builder networkAlertBuilder;
    private AlertDialog networkAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Created before anything else because onResume and onPause call resume() and pause() on
        // it without a null check.
        updateChecker = UpdateCheckerFactory.create(this);
        if (isClosed) {
            finish();
        }
        // 注册事件
        EventBus.getDefault().register(this);

        // Views must be looked up first: initFragments calls viewPager, and handleIntent uses
        // tabIcons, tabTexts and redDot.
        initViews();
        initFragments();
        handleIntent(); // after the pager has its pages: it selects one
        // Listeners are attached after handleIntent, so its setCurrentItem call does not reach
        // onPageSelected; this is why handleIntent does its own tab highlighting.
        initListeners();
        // Starts the repeating PollingService with an interval argument of 30; the -1 logout
        // branch stops it with the same class and action string.
        PollingUtils.startPollingService(getApplicationContext(), 30, PollingService.class, "cn.velmeno.driver.location.PollingService");
        startService(new Intent(this, DefendService.class));
        // Stores the installed version code as a string preference before the upgrade check runs.
        AppPreferences.getInstance().putString("update_version_code", AppUtils.getVersionCode(this) + "");
        updateChecker.checkUpgrade(ApiUrls.checkAppUpgradeUrl, new UpgradeRequest());

        // Fills the unread badge once at start; EventUnReadNum with isShow true triggers the same
        // request again later.
        loadUnReadNum();

        startService(new Intent(this, Service1.class));
        startService(new Intent(this, HeartbeatService.class));
        // Paired with unregisterReceiver in onDestroy.
        registerHeartbeatReceiver();
        googleApiClient = new o(this).a(a.a).b();

        // Sends nothing when no device id is stored.
        uploadDeviceId();
    }

    /**
     * Resets the "please_complete_info" flag and selects the first tab visually. currentTab is set
     * to 1 here so that the change checks in handleIntent and onClick begin from the orders
     * square.
     */
    private void initViews() {
        AppPreferences.getInstance().putBoolean("please_complete_info", false);
        tabIcons = new ImageView[4];
        tabIcons[0] = (ImageView) findViewById(R.id.orders_square_tab_image);
        tabIcons[1] = (ImageView) findViewById(R.id.my_orders_tab_image);
        tabIcons[2] = (ImageView) findViewById(R.id.message_reminder_tab_image);
        tabIcons[3] = (ImageView) findViewById(R.id.personal_center_tab_image);
        tabIcons[0].setSelected(true);

        tabTexts = new TextView[4];
        tabTexts[0] = (TextView) findViewById(R.id.orders_square_tab_text);
        tabTexts[1] = (TextView) findViewById(R.id.my_orders_tab_text);
        tabTexts[2] = (TextView) findViewById(R.id.message_reminder_tab_text);
        tabTexts[3] = (TextView) findViewById(R.id.personal_center_tab_text);
        tabTexts[0].setTextColor(Color.parseColor("#FF8000"));
        currentTab = 1;

        unReadBadge = (TextView) findViewById(R.id.unReadBadge);
        redDot = (ImageView) findViewById(R.id.redDot);
        viewPager = (WScrollViewPager) findViewById(R.id.viewPager);
        ordersSquareTab = (RelativeLayout) findViewById(R.id.orders_square_tab);
        myOrdersTab = (RelativeLayout) findViewById(R.id.my_orders_tab);
        messageReminderTab =  (RelativeLayout) findViewById(R.id.message_reminder_tab);
        personalCenterTab = (RelativeLayout) findViewById(R.id.personal_center_tab);
    }

    /**
     * Picks the start tab from the "go_to" extra: "1" gives page 0, "2" gives page 1 (and hides
     * the red dot), and "message_reminder" gives page 2. Any other or missing value keeps the
     * first tab. Each branch does nothing when its tab is already current. For example, with go_to
     * "2" and currentTab 1, currentTab becomes 2, page 1 is shown and tab index 1 is highlighted.
     */
    private void handleIntent() {
        Intent i = getIntent();
        if (i != null) {
            String go_to = i.getStringExtra("go_to");
            if ("1".equals(go_to)) {
                if (1 != currentTab) {
                    currentTab = 1;
                    viewPager.setCurrentItem(0);
                    resetTabColors();
                    tabIcons[0].setImageResource(R.drawable.orders_square_pressed);
                    tabTexts[0].setTextColor(Color.parseColor("#FF8000"));
                }
            } else if ("2".equals(go_to)) {
                if (2 != currentTab) {
                    currentTab = 2;
                    viewPager.setCurrentItem(1);
                    resetTabColors();
                    tabIcons[1].setImageResource(R.drawable.my_orders_pressed);
                    tabTexts[1].setTextColor(Color.parseColor("#FF8000"));
                    redDot.setVisibility(View.INVISIBLE);
                }
            } else if ("message_reminder".equals(go_to)) {
                if (3 != currentTab) {
                    currentTab = 3;
                    viewPager.setCurrentItem(2);
                    resetTabColors();
                    tabIcons[2].setImageResource(R.drawable.message_reminder_pressed);
                    tabTexts[2].setTextColor(Color.parseColor("#FF8000"));
                }
            }

            // Checked on its own, after and apart from go_to. When true, a toast asks for ID
            // photos to be uploaded and V2ProfileQualificationActivity opens with need_refresh set
            // to true.
            boolean jump_to_personal = i.getBooleanExtra("jump_to_personal", false);
            if (jump_to_personal) {
                ToastUtil.showToast(context, "请上传证件照片");
                Intent i2 = new Intent();
                i2.setClass(context, V2ProfileQualificationActivity.class);
                Bundle data = new Bundle();
                data.putBoolean("need_refresh", true);
                i2.putExtras(data);
                startActivity(i2);
            }
        }
    }

    /**
     * The order in which fragments are added sets the page indices used everywhere else. The
     * adapter reads this same list, so adding or reordering pages means updating the tab arrays,
     * onPageSelected and onClick as well.
     */
    private void initFragments() {
        Fragment f1 = new OrdersSquareFragment();
        Fragment f2 = new MyOrdersFragment();
        Fragment f3 = new MessageReminderFragment();
        Fragment f4 = new PersonalCenterFragment();
        fragments.add(f1);
        fragments.add(f2);
        fragments.add(f3);
        fragments.add(f4);

        isProfileCompleted = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);
        // Profile completion gates paging. A completed profile enables swiping and fetches the
        // audit result through loadCheckInfo. An incomplete profile disables swiping and skips the
        // audit request; left swipes then show the hint dialog in dispatchTouchEvent.
        if (isProfileCompleted) {
            viewPager.setNoScroll(false);
            loadCheckInfo();
        } else {
            viewPager.setNoScroll(true);
        }

        // Serves pages straight from the fragments list, so getCount is always the list size (four
        // here).
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 with four pages keeps every page attached once it has been created, instead
        // of tearing it down when the user moves two or more pages away.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Tab taps go to onClick. Page changes, whether from a swipe or from setCurrentItem, go to
     * onPageSelected, which makes currentTab and the tab highlighting follow the page.
     */
    private void initListeners() {
        ordersSquareTab.setOnClickListener(this);
        myOrdersTab.setOnClickListener(this);
        messageReminderTab.setOnClickListener(this);
        personalCenterTab.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Maps page index p to currentTab p+1 and highlights tab p. The value is read from
                // viewPager rather than from position, and both refer to the newly selected page.
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        currentTab = 1;
                        resetTabColors();
                        tabIcons[0].setImageResource(R.drawable.orders_square_pressed);
                        tabTexts[0].setTextColor(Color.parseColor("#FF8000"));
                        break;
                    case 1:
                        currentTab = 2;
                        resetTabColors();
                        tabIcons[1].setImageResource(R.drawable.my_orders_pressed);
                        tabTexts[1].setTextColor(Color.parseColor("#FF8000"));
                        // Opening My Orders hides the red dot that EventAssign or EventHideRedDot
                        // may have shown.
                        redDot.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        currentTab = 3;
                        resetTabColors();
                        tabIcons[2].setImageResource(R.drawable.message_reminder_pressed);
                        tabTexts[2].setTextColor(Color.parseColor("#FF8000"));
                        break;
                    case 3:
                        currentTab = 4;
                        resetTabColors();
                        tabIcons[3].setImageResource(R.drawable.personal_center_pressed);
                        tabTexts[3].setTextColor(Color.parseColor("#FF8000"));
                        // Opening the personal center page asks its profile Handler, when one is
                        // set, to refresh with what 400. onClick and EventRefreshPersonalCenter
                        // send the same message.
                        if (personalProfileHandler != null) {
                            Message msg = new Message();
                            msg.what = 400;
                            personalProfileHandler.sendMessage(msg);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The orders-square tab acts only when it is not already current and leaves the currentTab
     * update to onPageSelected. The other three tabs always set currentTab, select the page and
     * rehighlight, even when they are already current.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.orders_square_tab:
                if (1 != currentTab) {
                    viewPager.setCurrentItem(0);
                    resetTabColors();
                    tabIcons[0].setImageResource(R.drawable.orders_square_pressed);
                    tabTexts[0].setTextColor(Color.parseColor("#FF8000"));
                }
                break;
            case R.id.my_orders_tab:
                currentTab = 2;
                viewPager.setCurrentItem(1);
                resetTabColors();
                tabIcons[1].setImageResource(R.drawable.my_orders_pressed);
                tabTexts[1].setTextColor(Color.parseColor("#FF8000"));
                redDot.setVisibility(View.INVISIBLE);
                break;
            case R.id.message_reminder_tab:
                currentTab = 3;
                viewPager.setCurrentItem(2);
                resetTabColors();
                tabIcons[2].setImageResource(R.drawable.message_reminder_pressed);
                tabTexts[2].setTextColor(Color.parseColor("#FF8000"));
                break;
            case R.id.personal_center_tab:
                currentTab = 4;
                viewPager.setCurrentItem(3);
                resetTabColors();
                tabIcons[3].setImageResource(R.drawable.personal_center_pressed);
                tabTexts[3].setTextColor(Color.parseColor("#FF8000"));
                if (personalProfileHandler != null) {
                    Message msg = new Message();
                    msg.what = 400;
                    personalProfileHandler.sendMessage(msg);
                }
                break;
        }
    }

    /**
     * Sets all four tabs to their normal drawable and grey text. Callers must run it before
     * highlighting one tab, or the previously selected tab stays highlighted.
     */
    final void resetTabColors() {
        tabIcons[0].setImageResource(R.drawable.orders_square_normal);
        tabIcons[1].setImageResource(R.drawable.my_orders_normal);
        tabIcons[2].setImageResource(R.drawable.message_reminder_normal);
        tabIcons[3].setImageResource(R.drawable.personal_center_normal);
        tabTexts[0].setTextColor(0xff999999);
        tabTexts[1].setTextColor(0xff999999);
        tabTexts[2].setTextColor(0xff999999);
        tabTexts[3].setTextColor(0xff999999);
    }

    /**
     * lastBackPressTime starts at construction time, so the first back press measures its interval
     * from when the activity was created.
     */
    private int backPressCount = 0;
    private long lastBackPressTime = System.currentTimeMillis();
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressCount++;
            long now = System.currentTimeMillis();
            long interval = now - lastBackPressTime;
            lastBackPressTime = System.currentTimeMillis();
            if (backPressCount == 2 && interval <= 2000) {
                // Cancels any pending toast so it does not stay on screen after the app's
                // activities are finished.
                if (ToastUtil.toast != null) {
                    ToastUtil.cancelToast();
                }
                ActivityCollector.getInstance().finishAll(getApplicationContext());
            } else {
                backPressCount = 1;
                ToastUtil.showToast(getApplicationContext(), "再按一次退出程序");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so that no dialog window outlives the
        // activity.
        if (networkAlertDialog != null && networkAlertDialog.isShowing()) {
            networkAlertDialog.dismiss();
        }
        super.onDestroy();
        // Unregistering here ends the EventBus deliveries that started in onCreate, and with them
        // further Handler messages and tab changes from this activity.
        EventBus.getDefault().unregister(this);
        stopService(new Intent(this, HeartbeatService.class));
        unregisterReceiver(heartbeatReceiver);
    }

    @Subscribe
    public void onEventMainThread(EventClose eventClose) {
        if (eventClose != null) {
            // Only behavior 10000 finishes this activity; every other EventClose value is ignored.
            if (eventClose.getBehavior() == 10000) {
                finish();
            }
        }
    }

    /**
     * Behaviors 5006, 5002 and 5013 switch to My Orders (page 1), and 5012 switches to the orders
     * square (page 0). After switching, 5006 posts EventSwitch(5001) and 5013 posts
     * EventSwitch(5003). Those events come back to this handler but match no branch here, so they
     * cannot loop. currentTab and the red dot are updated by onPageSelected when the page actually
     * changes.
     */
    @Subscribe
    public void onEventMainThread(EventSwitch es) {
        if (es != null) {
            if (es.getBehavior() == 5006) {
                //我的订单
                viewPager.setCurrentItem(1);
                resetTabColors();
                tabIcons[1].setImageResource(R.drawable.my_orders_pressed);
                tabTexts[1].setTextColor(Color.parseColor("#FF8000"));
                EventBus.getDefault().post(new EventSwitch(5001));
            }
            if (es.getBehavior() == 5002) {
                //我的订单
                viewPager.setCurrentItem(1);
                resetTabColors();
                tabIcons[1].setImageResource(R.drawable.my_orders_pressed);
                tabTexts[1].setTextColor(Color.parseColor("#FF8000"));
            }
            if (es.getBehavior() == 5013) {
                //我的订单
                viewPager.setCurrentItem(1);
                resetTabColors();
                tabIcons[1].setImageResource(R.drawable.my_orders_pressed);
                tabTexts[1].setTextColor(Color.parseColor("#FF8000"));
                EventBus.getDefault().post(new EventSwitch(5003));
            }
            if (es.getBehavior() == 5012) {
                //订单广场
                viewPager.setCurrentItem(0);
                resetTabColors();
                tabIcons[0].setImageResource(R.drawable.orders_square_pressed);
                tabTexts[0].setTextColor(Color.parseColor("#FF8000"));
            }
        }
    }

    @Subscribe
    public void onEventMainThread(EventSwitch2 es) {
        if (es != null) {
            if (es.getBehavior() == 5013) {
                // For behavior 5013, the same switch as EventSwitch 5013 is delayed until the user
                // presses the single button of a dialog that uses the event's title and content.
                // Any other behavior does nothing.
                new DialogBuilder(context).setTitle(es.getTitle()).setMessage(es.getContent()).setStyle(3)
                        .setNegativeButton("好的", new DialogCallback() {
                            @Override
                            public void onClick(Dialog dialog, int which) {
                                dialog.dismiss();
                                //我的订单
                                viewPager.setCurrentItem(1);
                                resetTabColors();
                                tabIcons[1].setImageResource(R.drawable.my_orders_pressed);
                                tabTexts[1].setTextColor(Color.parseColor("#FF8000"));
                                EventBus.getDefault().post(new EventSwitch(5003));
                            }
                        }).show2();
            }
        }
    }

    /**
     * Forwards the order number to postArrivedDestination, which reports arrival at the
     * destination to the server.
     */
    @Subscribe
    public void onEventMainThread(EventUpload eventUpload) {
        if (eventUpload != null) {
            String orderSn = eventUpload.getOrderSn();
            postArrivedDestination(orderSn);
        }
    }

    @Subscribe
    public void onEventMainThread(EventHideRedDot eventHideRedDot) {
        if (eventHideRedDot != null) {
            // Despite the event's name, isShow true makes the red dot visible and false hides it.
            if (eventHideRedDot.isShow()) {
                redDot.setVisibility(View.VISIBLE);
            } else {
                redDot.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Posts an arrival report for orderSn with the stored sign and token, each an empty string
     * when nothing is stored. form_token and time come from two separate clock reads, so they can
     * differ by a millisecond. onBefore shows a toast and returns false when the network is
     * unavailable. A response whose status is not OK is turned into a toast through ErrorMessages
     * by its error code; an OK response shows nothing.
     */
    private void postArrivedDestination(String orderSn) {
        Map<String, String> params = new HashMap<>();
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("order_sn", orderSn);
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(ApiUrls.reportEnterDestinationUrl, params, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                showPostResult((String)response);
            }

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(MainActivity.this, "系统繁忙，请稍后再试");
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                if (!NetworkUtils.isNetworkAvailable(MainActivity.this.context)) {
                    ToastUtil.showToast(MainActivity.this.context, "网络连接失败，请检查一下网络设置");
                    return false;
                } else return true;
            }

            public void showPostResult(String json) {
                if (!JsonUtils.isStatusOk(json)) {
                    String errorCode = JsonUtils.getMessage(json);
                    ToastUtil.showToast(MainActivity.this, ErrorMessages.getErrorMessage(errorCode));
                }
            }
        }, "arrive_destination_post", context);
    }

    private float touchDownX = 0.0f;
    private float touchUpX = 0.0f;
    private float touchDownY = 0.0f;
    private float touchUpY = 0.0f;

    /**
     * Watches every touch before the views do, to catch a left swipe while the profile is
     * incomplete, and always passes the event on to super so the pager and the tabs still receive
     * it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            touchDownX = event.getX();
            touchDownY = event.getY();
        }
        if(event.getAction() == MotionEvent.ACTION_UP){
            touchUpX = event.getX();
            touchUpY = event.getY();

            // Directions are tested in a fixed order with a 50 px threshold: up, then down, then
            // left, then right. A vertical move over 50 px therefore wins over a horizontal one.
            // Example: down at (300,400) and up at (200,430) gives a vertical move of 30, not over
            // 50, and a leftward move of 100, so it counts as a left swipe. Up at (200,480) gives
            // a downward move of 80 and is taken as a down swipe instead.
            if (touchDownY - touchUpY > 50) {
                //上滑
            } else if (touchUpY- touchDownY > 50) {
                //下滑
            } else if (touchDownX - touchUpX > 50) {
                //左滑
                isProfileCompleted = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);
                // Only a left swipe with an incomplete profile shows the cancelable completion
                // hint. The preference is read again first, so a profile completed since onCreate
                // stops the hint.
                if (!isProfileCompleted) {
                    HintCompleteInfoFragment hintCompleteInfoDialog = new HintCompleteInfoFragment();
                    hintCompleteInfoDialog.setCancelable(true);
                    hintCompleteInfoDialog.show(MainActivity.this.getSupportFragmentManager(), null);
                }
            } else if (touchUpX- touchDownX > 50) {

            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onStart() {
        // A null active NetworkInfo means no connection. The dialog is built only when no earlier
        // one is still showing, which stops repeated onStart calls from stacking dialogs.
        ConnectivityManager conn = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo net = null;
        net = conn.getActiveNetworkInfo();
        if (net == null && (networkAlertDialog == null || !networkAlertDialog.isShowing())) {
            AlertDialog.Builder builder =  new AlertDialog.Builder(this);
            builder.setTitle("开启网络");
            builder.setMessage("网络连接失败，请检查一下网络设置");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 跳转到设置界面
                    if(Build.VERSION.SDK_INT>10){
                        // On SDK levels above 10 the general settings screen opens; on older
                        // levels the wireless settings screen opens.
                        startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                    }else{
                        startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            // The dialog cannot be dismissed with back or an outside tap; one of the two buttons
            // has to be pressed.
            builder.setCancelable(false);
            networkAlertDialog = builder.show();
        }
        super.onStart();
    }

    /**
     * Each setter replaces any Handler set before it. The event handlers and onSelected read these
     * fields when they send messages.
     */
    public void setMultiMessageHandler(Handler multiMessageHandler) {
        this.multiMessageHandler = multiMessageHandler;
    }
    public void setPersonalCenterHandler(Handler personalCenterHandler) {
        this.personalCenterHandler = personalCenterHandler;
    }
    public void setMessageReminderHandler(Handler messageReminderHandler) {
        this.messageReminderHandler = messageReminderHandler;
    }
    public void setMyOrdersHandler(Handler handler) {
        myOrdersHandler = handler;
    }
    public void setOrdersSquareHandler(Handler handler) {
        ordersSquareHandler = handler;
    }
    public void setPushMessageHandler(Handler handler) {
        pushMessageHandler = handler;
    }
    public void setPersonalProfileHandler(Handler personalProfileHandler) {
        this.personalProfileHandler = personalProfileHandler;
    }

    /**
     * Parses the push JSON into an OrderPush and sends it as what 10 to the orders-square Handler.
     * If parsing throws, an empty String is sent with the same what, so the receiver must accept
     * both an OrderPush and a String in obj.
     */
    @Subscribe
    public void onEventMainThread(EventPush notify) {
        if (notify != null) {
            Gson gson = new Gson();
            try {
                OrderPush notifyM = gson.fromJson(notify.getMessage(), OrderPush.class);
                Message msg = new Message();
                msg.obj = notifyM;
                msg.what = 10;
                ordersSquareHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.obj = "";
                msg.what = 10;
                ordersSquareHandler.sendMessage(msg);
            }
        }
    }

    @Subscribe
    public void onEventMainThread(EventPushMessage eventPushMessage) {
        // Passes the push message to the push-message Handler with what 55.
        if (eventPushMessage != null) {
            Message msg = new Message();
            msg.obj = eventPushMessage.getPushMessage();
            msg.what = 55;
            pushMessageHandler.sendMessage(msg);
        }
    }

    @Subscribe
    public void onEventMainThread(EventUnReadNum eventUnReadNum) {
        if (eventUnReadNum != null) {
            // isShow true fetches the count from the server, and the badge then appears only if
            // the count is above zero; false hides the badge at once.
            if (eventUnReadNum.isShow()) {
                loadUnReadNum();
            } else {
                unReadBadge.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Subscribe
    public void onEventMainThread(EventAssign eventAssign) {
        // Always shows the red dot. The message goes on with what 23 only when a My Orders Handler
        // is set; otherwise it is dropped.
        if (eventAssign != null) {
            redDot.setVisibility(View.VISIBLE);
            //如果我的订单页面活着，就把消息传递过去；否则不处理
            Message msg = new Message();
            msg.obj = eventAssign.getMessage();
            msg.what = 23;
           if (myOrdersHandler != null) myOrdersHandler.sendMessage(msg);
        }
    }

    @Subscribe
    public void onEventMainThread(EventMultiMessage eventMultiMessage) {
        // The codes are tested independently, so exactly one branch runs for 50, 100 or -1 and
        // none for any other code. Code 50 passes the content to GeoCodeService, and code 100
        // sends it to the multi-message Handler with what 2.
        if (eventMultiMessage != null) {
            if (50 == eventMultiMessage.getCode()) {
                Intent i = new Intent(this, GeoCodeService.class);
                i.putExtra("content", eventMultiMessage.getMessage());
                startService(i);
            }
            if (100 == eventMultiMessage.getCode()) {
                Message msg = new Message();
                msg.obj = eventMultiMessage.getMessage();
                msg.what = 2;
                multiMessageHandler.sendMessage(msg);
            }
            // Code -1 logs out: it clears token, sign and the profile-complete flag, stops the
            // polling, DefendService and Service1 services, and opens LoginActivity with
            // is_close_mainpage set to true. This activity itself is not finished here.
            if (-1 == eventMultiMessage.getCode()) {
                AppPreferences.getInstance().putString("token", "");
                AppPreferences.getInstance().putString("sign", "");
                AppPreferences.getInstance().putBoolean("is_personal_profile_completed", false);
                PollingUtils.stopPollingService(context, PollingService.class, "cn.velmeno.driver.location.PollingService");
                stopService(new Intent(context, DefendService.class));
                Intent i = new Intent();
                i.setClass(this, LoginActivity.class);
                i.putExtra("is_close_mainpage", true);
                startActivity(i);
                stopService(new Intent(this, Service1.class));
                PollingUtils.stopPollingService(context, PollingService.class, "cn.velmeno.driver.location.PollingService");
                stopService(new Intent(this, DefendService.class));
            }
        }
    }

    @Subscribe
    public void onEventMainThread(EventOrder eventOrder) {
        // Sends the order number to the orders-square Handler with what 100.
        if (eventOrder != null) {
            Message msg = new Message();
            msg.obj = eventOrder.getOrderSn();
            msg.what = 100;
            ordersSquareHandler.sendMessage(msg);
        }
    }

    @Subscribe
    public void onEventMainThread(EventOrderRefuse obj) {
        // Sends the refused order number to the My Orders Handler with what 14.
        if (obj != null) {
            Message msg = new Message();
            msg.obj = obj.getOrderSn();
            msg.what = 14;
            myOrdersHandler.sendMessage(msg);
        }
    }

    @Subscribe
    public void onEventMainThread(EventRefuseAssign obj) {
        // Sends the whole event object, not only one field, to the My Orders Handler with what 15.
        if (obj != null) {
            Message msg = new Message();
            msg.obj = obj;
            msg.what = 15;
            myOrdersHandler.sendMessage(msg);
        }
    }

    @Subscribe
    public void onEventMainThread(EventClear obj) {
        // Sends the event's boolean clear flag as obj, with what 50, to the push-message Handler.
        if (obj != null) {
            Message msg = new Message();
            msg.obj = obj.isClear();
            msg.what = 50;
            pushMessageHandler.sendMessage(msg);
        }
    }

    /**
     * Routes a page selection to its Handler: 1 goes to My Orders with what 102, 2 goes to message
     * reminder with what 103, and 3 goes to personal center with what 104. One Message object is
     * shared, but only one branch can match a given int_form, so it is sent at most once. Other
     * values, or a target Handler that is null, send nothing.
     */
    @Override
    public void onSelected(int int_form) {
        Message msg = new Message();
        if (personalCenterHandler != null && 3 == int_form) {
            msg.obj = int_form;
            msg.what = 104;
            personalCenterHandler.sendMessage(msg);
        }
        if (myOrdersHandler != null && 1 == int_form) {
            msg.obj = int_form;
            msg.what = 102;
            myOrdersHandler.sendMessage(msg);
        }
        if (messageReminderHandler != null && 2 == int_form) {
            msg.obj = int_form;
            msg.what = 103;
            messageReminderHandler.sendMessage(msg);
        }
    }

    @Subscribe
    public void onEventMainThread(EventRefresh eventRefresh) {
        if (eventRefresh != null) {
            Message msg = new Message();
            // getWhick chooses the target page: 0 orders square (what 102), 1 My Orders (what
            // 102), 2 message reminder (what 103), 3 personal center (what 104). A message is sent
            // only when isRefresh is true and that page's Handler is set. As in onSelected, at
            // most one branch matches, so the shared Message goes out no more than once.
            if (0 == eventRefresh.getWhick() && eventRefresh.isRefresh() && ordersSquareHandler != null) {
                msg.obj = eventRefresh.getWhick();
                msg.what = 102;
                ordersSquareHandler.sendMessage(msg);
            }

            if (1 == eventRefresh.getWhick() && eventRefresh.isRefresh() && myOrdersHandler != null) {
                msg.obj = eventRefresh.getWhick();
                msg.what = 102;
                myOrdersHandler.sendMessage(msg);
            }

            if (2 == eventRefresh.getWhick() && eventRefresh.isRefresh() && messageReminderHandler != null) {
                msg.obj = eventRefresh.getWhick();
                msg.what = 103;
                messageReminderHandler.sendMessage(msg);
            }

            if (3 == eventRefresh.getWhick() && eventRefresh.isRefresh() && personalCenterHandler != null) {
                msg.obj = eventRefresh.getWhick();
                msg.what = 104;
                personalCenterHandler.sendMessage(msg);
            }
        }
    }

    @Subscribe
    public void onEventMainThread(EventRefreshPersonalCenter eventRefreshPersonalCenter) {
        if (eventRefreshPersonalCenter != null) {
            // Asks the profile Handler to refresh with what 400, as happens when the personal
            // center tab is opened.
            if (eventRefreshPersonalCenter.isRefresh() && personalProfileHandler != null) {
                Message msg = new Message();
                msg.what = 400;
                personalProfileHandler.sendMessage(msg);
            }
        }
    }

    @Subscribe
    public void onEventMainThread(EventSetNetwork eventSetNetwork) {
        if (eventSetNetwork != null) {
            // isSet true repeats the onStart check and shows the same non-cancelable network
            // dialog, kept in networkAlertDialog. isSet false dismisses that dialog if it exists.
            if (eventSetNetwork.isSet()) {
                ConnectivityManager conn = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo net = null;
                net = conn.getActiveNetworkInfo();
                if (net == null && (networkAlertDialog == null || !networkAlertDialog.isShowing())) {
                    networkAlertBuilder =  new AlertDialog.Builder(this);
                    networkAlertBuilder.setTitle("开启网络");
                    networkAlertBuilder.setMessage("网络连接失败，请检查一下网络设置");
                    networkAlertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 跳转到设置界面
                            if(Build.VERSION.SDK_INT>10){
                                startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                            }else{
                                startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                            }
                            dialog.cancel();
                        }
                    });
                    networkAlertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    networkAlertBuilder.setCancelable(false);
                    networkAlertDialog = networkAlertBuilder.show();
                }
            } else {
                if (networkAlertDialog != null) {
                    networkAlertDialog.dismiss();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The update checker is resumed here and paused in onPause, so each resume has a matching
        // pause.
        updateChecker.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        updateChecker.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Sends the unread-count request with the stored sign and token. On an OK status, data.unRead
     * is parsed as an integer. Example: "12" shows the badge with the text 12, "0" hides it, and a
     * missing key or a non-numeric value throws and hides it. A non-OK status or missing data
     * leaves the badge as it was, and a request error shows a busy toast.
     */
    private void loadUnReadNum() {
        Map<String, String> params = new HashMap<>();
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(ApiUrls.getUnReadNumUrl, params, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                showUnReadCount((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(MainActivity.this, "系统繁忙，请稍后再试");
            }

            public void showUnReadCount(String json) {
                if (JsonUtils.isStatusOk(json)) {
                    JSONObject jsData = JsonUtils.getDataObject(json);
                    if (jsData != null) {
                        try {
                            String unReadNum = jsData.getString("unRead");
                            if (Integer.parseInt(unReadNum) > 0) {
                                unReadBadge.setVisibility(View.VISIBLE);
                                unReadBadge.setText(unReadNum);
                            } else {
                                unReadBadge.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                            unReadBadge.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                if (!NetworkUtils.isNetworkAvailable(MainActivity.this.context)) {
                    ToastUtil.showToast(MainActivity.this.context, "网络连接失败，请检查一下网络设置");
                    return false;
                } else return true;
            }
        }, context);
    }

    /**
     * Fetches the audit status. Preference flags are keyed by the name plus the stored phone
     * number. is_audit 1 clears that phone's "is_certificate_image_checked" and "is_already_alert"
     * flags. is_audit 2 shows the failure dialog with the reason data and clears the same two
     * flags. Any other value shows the success dialog (from 6002, go_to 7000) only while
     * "is_already_alert" is false, then sets "is_certificate_image_checked" to true. Errors are
     * silent.
     */
    private void loadCheckInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(ApiUrls.getDriverAuditUrl, params, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleCheckInfo((String)response);
            }

            @Override
            public void onError(Request request, Exception e) {
            }

            public void handleCheckInfo(String json) {
                if (JsonUtils.isStatusOk(json)) {
                    Gson gson = new Gson();
                    // The response is parsed whole into CheckInfo, and only the data fields
                    // is_audit, message and reason_item are copied into the Serializable
                    // CheckInfoVO that the failure dialog receives.
                    CheckInfo checkInfoM = gson.fromJson(json, CheckInfo.class);
                    CheckInfoVO checkInfoVO = new CheckInfoVO();
                    checkInfoVO.is_audit = checkInfoM.data.is_audit;
                    checkInfoVO.message = checkInfoM.data.message;
                    checkInfoVO.reason_item = checkInfoM.data.reason_item;
                    if (1 == checkInfoVO.is_audit) {
                        String PRE_PHONE_NUMBER = AppPreferences.getInstance().getString("phone_number", "");
                        AppPreferences.getInstance().putBoolean("is_certificate_image_checked" + PRE_PHONE_NUMBER, false);
                        AppPreferences.getInstance().putBoolean("is_already_alert" + PRE_PHONE_NUMBER, false);
                    } else if (2 == checkInfoVO.is_audit) {
                        //检验失败
                        DialogCheckFailedFragment dialogCheckFailedFragment = new DialogCheckFailedFragment();
                        Bundle data = new Bundle();
                        data.putSerializable("data", checkInfoVO);
                        dialogCheckFailedFragment.setArguments(data);
                        dialogCheckFailedFragment.setCancelable(true);
                        dialogCheckFailedFragment.show(MainActivity.this.getSupportFragmentManager(), null);
                        String PRE_PHONE_NUMBER = AppPreferences.getInstance().getString("phone_number", "");
                        AppPreferences.getInstance().putBoolean("is_certificate_image_checked" + PRE_PHONE_NUMBER, false);
                        AppPreferences.getInstance().putBoolean("is_already_alert" + PRE_PHONE_NUMBER, false);
                    } else {
                        String PRE_PHONE_NUMBER = AppPreferences.getInstance().getString("phone_number", "");
                        if (!AppPreferences.getInstance().getBoolean("is_already_alert" + PRE_PHONE_NUMBER, false)) {
                            DialogCheckSuccessFragment dialogCheckSuccessFragment = new DialogCheckSuccessFragment();
                            Bundle data = new Bundle();
                            data.putInt("from", 6002);
                            data.putInt("go_to", 7000);
                            dialogCheckSuccessFragment.setArguments(data);
                            dialogCheckSuccessFragment.setCancelable(true);
                            dialogCheckSuccessFragment.show(MainActivity.this.getSupportFragmentManager(), null);
                        }
                        AppPreferences.getInstance().putBoolean("is_certificate_image_checked" + PRE_PHONE_NUMBER, true);
                    }
                }
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                if (!NetworkUtils.isNetworkAvailable(MainActivity.this.context)) {
                    ToastUtil.showToast(MainActivity.this.context, "网络连接失败，请检查一下网络设置");
                    return false;
                } else return true;
            }
        }, context);
    }

    /**
     * Listens for HeartbeatService.ACTION_BROADCAST_HEARTBEAT while the activity lives; onDestroy
     * unregisters it after stopping HeartbeatService.
     */
    private void registerHeartbeatReceiver() {
        heartbeatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {

            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(HeartbeatService.ACTION_BROADCAST_HEARTBEAT);
        registerReceiver(heartbeatReceiver, filter);
    }

    @Subscribe
    public void onEvent(RemoveGeoFence removeGeoFence) {
        if (removeGeoFence.isRemove()) {

        }
    }

    /**
     * Runs only when a device id is stored. It posts the id with device_type "1" and the stored
     * sign and token, and checks connectivity first the same way the other requests do.
     */
    private void uploadDeviceId() {
        String device_id = AppPreferences.getInstance().getString("device_id", "");
        if (!TextUtils.isEmpty(device_id)) {
            Map<String, String> params = new HashMap<>();
            params.put("device_no", device_id);
            params.put("device_type", "1");
            params.put("form_token", System.currentTimeMillis() + "");
            params.put("time", System.currentTimeMillis() + "");
            params.put("sign", AppPreferences.getInstance().getString("sign", ""));
            params.put("token", AppPreferences.getInstance().getString("token", ""));
            HttpClient.post(ApiUrls.addDeviceNoUrl, params, new ResultCallback() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((String)response);
                }

                @Override
                public void onError(Request request, Exception e) {
                }

                public void handleResponse(String json) {

                }

                @Override
                public boolean onBefore(Request request, Context context) {
                    if (!NetworkUtils.isNetworkAvailable(MainActivity.this.context)) {
                        ToastUtil.showToast(MainActivity.this.context, "网络连接失败，请检查一下网络设置");
                        return false;
                    } else return true;
                }
            }, context);
        }
    }
}
