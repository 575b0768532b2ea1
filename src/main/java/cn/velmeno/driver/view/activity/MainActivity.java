/*
 * Runs a four-tab main screen: a view pager of four fragments under a custom tab bar, and a hub
 * that turns EventBus events into Handler messages for those pages. onCreate sets up views,
 * fragments and listeners in that order, starts the polling and defend services, schedules a
 * delayed task and enables push. The Handlers arrive through the public setters, and each
 * onEventMainThread method either forwards its event as a Message with a fixed what code or
 * changes the tab bar, badge or red dot directly. Lifecycle methods pause and resume the update
 * checker, show or dismiss a no-network dialog, and unregister from EventBus on destroy.
 */
package cn.velmeno.driver.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ActivityCollector;
import cn.velmeno.driver.base.BaseFragmentActivity;
import cn.velmeno.driver.voice.TtsPlayer;
import cn.velmeno.driver.util.AppUtils;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.stats.StatsManager;
import cn.velmeno.driver.location.DefendService;
import cn.velmeno.driver.location.PollingService;
import cn.velmeno.driver.location.PollingUtils;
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
import cn.velmeno.driver.model.event.EventSetNetwork;
import cn.velmeno.driver.model.event.EventSwitch;
import cn.velmeno.driver.model.event.EventUnReadNum;
import cn.velmeno.driver.model.event.EventUpload;
import cn.velmeno.driver.module.upgrade.UpdateCheckerFactory;
import cn.velmeno.driver.module.upgrade.UpdateChecker;
import cn.velmeno.driver.module.upgrade.request.UpgradeRequest;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.messagereminder.fragment.MessageReminderFragment;
import cn.velmeno.driver.module.myorders.fragment.MyOrdersFragment;
import cn.velmeno.driver.module.myorders.fragment.IntSelectListener;
import cn.velmeno.driver.module.orderssquare.fragment.HintCompleteInfoFragment;
import cn.velmeno.driver.module.orderssquare.fragment.OrdersSquareFragment;
import cn.velmeno.driver.module.personalcenter.fragment.PersonalCenterFragment;
import cn.velmeno.driver.service.GeoCodeService;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.ui.WScrollViewPager;

import com.google.gson.Gson;
import com.umeng.message.PushAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the click listener for all four tabs and as the IntSelectListener whose onSelected
 * routes a selected position to the matching Handler.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, IntSelectListener {

    /**
     * Assigned only when getTabFragmentView has to add a fragment, so it stays null until then.
     */
    private FragmentManager fragmentManager;

    /**
     * 个人信息是否完善
     */
    private boolean profileCompleted;

    private RelativeLayout tabHome;

    private RelativeLayout tabOrders;

    private RelativeLayout tabMessages;

    private RelativeLayout tabProfile;

    /**
     * Icons and labels share one index order (home, orders, message, personal center), which
     * matches pager pages 0 to 3.
     */
    ImageView[] tabIcons;

    TextView[] tabLabels;

    /**
     * Shown on assignment events and when EventHideRedDot asks for it, and hidden when the second
     * tab is clicked.
     */
    ImageView redDot;

    private UpdateChecker updateChecker;

    WScrollViewPager viewPager;

    private PagerAdapter pagerAdapter;

    /**
     * The seven Handlers below are stored through the public setters and stay null until then;
     * several forwarding methods skip sending while their Handler is null.
     */
    private Handler mainHandler;

    private Handler squareHandler;

    private Handler ordersHandler;

    private Handler messageHandler;

    private Handler profileHandler;

    private Handler secondTabHandler;

    private Handler thirdTabHandler;

    private TtsPlayer voiceNavigator;

    /**
     * Filled by initFragments in tab order; getTabFragmentView reads it by page position.
     */
    List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Counted from 1, one higher than the pager index, so 1 means the first tab (page 0); onClick
     * uses it to decide whether the first tab needs switching.
     */
    int currentTab = 1;

    private TextView unreadNumView;

    /**
     * Only the EventSetNetwork path stores its builder here, while onStart uses a local one;
     * networkDialog holds whichever dialog was shown last, so both paths can avoid showing a
     * second one.
     */
    private AlertDialog.Builder networkDialogBuilder;

    private AlertDialog networkDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903075);
        updateChecker = UpdateCheckerFactory.create(this);
        // If exiting is set, finish() is requested, but the rest of this method still runs because
        // finish() does not return early.
        if (exiting) {
            finish();
        }
        EventBus.getDefault().register(this);
        // initViews must come first, because initFragments uses viewPager and initListeners uses
        // the tab layouts that it looks up.
        initViews();
        // Read now so that checkUpgrade can store it later.
        initVersionCode();
        initFragments();
        initListeners();
        // Starts PollingService with an interval argument of 30 and its action string, then
        // DefendService; the code -1 path of the EventMultiMessage handler stops both.
        PollingUtils.startPollingService(getApplicationContext(), 30, PollingService.class, "cn.velmeno.driver.location.PollingService");
        startService(new Intent(this, DefendService.class));
        // hideTask runs 2000 ms later unless onPause removes it first.
        uiHandler.postDelayed(hideTask, 2000);
        // The voice player is created only when the stored setting is on and no instance exists
        // yet.
        if (AppPreferences.getInstance().getBoolean("is_voice_navigation_open",false) && voiceNavigator == null){ //语音播报
            voiceNavigator = TtsPlayer.getInstance(context);
            voiceNavigator.init();
        }

        pushAgent = PushAgent.getInstance(getApplicationContext());
        // Registers the alias stored under user_alias, or an empty string if none was saved, with
        // a fixed alias type before the push agent is enabled.
        new PushAliasTask(this, AppPreferences.getInstance().getString("user_alias", ""), "etruck").execute();
        pushAgent.enable();
    }

    /**
     * Looks up every view used later, and marks the first tab selected with its icon and orange
     * label to match currentTab = 1.
     */
    private void initViews() {
        tabIcons   = new ImageView[4];
        tabIcons[0] = (ImageView) findViewById(R.id.home_icon);
        tabIcons[1] = (ImageView) findViewById(R.id.orders_icon);
        tabIcons[2] = (ImageView) findViewById(R.id.personal_message_icon);
        tabIcons[3] = (ImageView) findViewById(R.id.personal_center_icon);
        tabIcons[0].setSelected(true);
        tabLabels = new TextView[4];
        tabLabels[0] = (TextView) findViewById(R.id.home_tab);
        tabLabels[1] = (TextView) findViewById(R.id.orders_txt);
        tabLabels[2] = (TextView) findViewById(R.id.personal_message_txt);
        tabLabels[3] = (TextView) findViewById(R.id.personal_center_txt);
        tabLabels[0].setTextColor(Color.parseColor("#FF8000"));
        currentTab = 1;
        unreadNumView = (TextView)findViewById(R.id.unread_num);
        redDot = (ImageView)findViewById(R.id.red_dot);
        viewPager = (WScrollViewPager)findViewById(R.id.pager);
        tabHome = (RelativeLayout)findViewById(R.id.tab1);
        tabOrders = (RelativeLayout)findViewById(R.id.tab2);
        tabMessages = (RelativeLayout)findViewById(R.id.tab3);
        tabProfile = (RelativeLayout)findViewById(R.id.tab4);
    }

    private int versionCode = 0;

    private void initVersionCode() {
        versionCode = AppUtils.getVersionCode(this);
    }

    /**
     * Creates the four page fragments in tab order. Pager swiping is turned off while the stored
     * profile-completed flag is false, which is the default, and turned on when it is true.
     */
    private void initFragments(){
        OrdersSquareFragment ordersSquareFragment = new OrdersSquareFragment();
        MyOrdersFragment myOrdersFragment = new MyOrdersFragment();
        MessageReminderFragment messageReminderFragment = new MessageReminderFragment();
        PersonalCenterFragment personalCenterFragment = new PersonalCenterFragment();
        fragments.add(ordersSquareFragment);
        fragments.add(myOrdersFragment);
        fragments.add(messageReminderFragment);
        fragments.add(personalCenterFragment);
        profileCompleted = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);
        if (profileCompleted) {
            viewPager.setNoScroll(false);
        } else {
            viewPager.setNoScroll(true);
        }
        pagerAdapter = new MainPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
    }

    private void initListeners() {
        tabHome.setOnClickListener(this);
        tabOrders.setOnClickListener(this);
        tabMessages.setOnClickListener(this);
        tabProfile.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new MainPageChangeListener(this));
    }

    /**
     * Returns the fragment view for pos, creating it on first use: the fragment is added without a
     * container, and executePendingTransactions makes that add run at once so getView is already
     * filled in on the next check. The view is attached to the pager only while it has no parent,
     * so a repeated call for the same position does not add it twice.
     */
    private View getTabFragmentView(final int pos) {
        Fragment fragment = fragments.get(pos);

        if (!fragment.isAdded()) {
            fragmentManager = getSupportFragmentManager();
            final FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.add(fragment, fragment.getClass().getSimpleName());
            trans.commit();
            fragmentManager.executePendingTransactions();
        }

        if (fragment.getView().getParent() == null) {
            viewPager.addView(fragment.getView());
        }
        return fragment.getView();
    }

    @Override
    public void onClick(View view) {
        // Each branch moves the pager to the tab's index, greys every tab through resetTabs, and
        // then highlights the chosen one; resetTabs has to come before the highlight or it would
        // undo it.
        switch (view.getId()) {
            case R.id.tab1:
                // The first tab acts only when currentTab is not 1, and this branch leaves
                // currentTab as it is.
                if (1 != currentTab){
                    viewPager.setCurrentItem(0);
                    resetTabs();
                    tabIcons[0].setImageResource(2130837718);
                    tabLabels[0].setTextColor(Color.parseColor("#FF8000"));
                }
                break;
            case R.id.tab2:
                currentTab = 2;
                viewPager.setCurrentItem(1);
                resetTabs();
                tabIcons[1].setImageResource(2130837703);
                tabLabels[1].setTextColor(Color.parseColor("#FF8000"));
                // Opening the orders tab clears the red dot that EventAssign sets.
                redDot.setVisibility(View.INVISIBLE);
                break;
            case R.id.tab3:
                currentTab = 3;
                viewPager.setCurrentItem(2);
                resetTabs();
                tabIcons[2].setImageResource(2130837701);
                tabLabels[2].setTextColor(Color.parseColor("#FF8000"));
                break;
            case R.id.tab4:
                currentTab = 4;
                viewPager.setCurrentItem(3);
                resetTabs();
                tabIcons[3].setImageResource(2130837720);
                tabLabels[3].setTextColor(Color.parseColor("#FF8000"));
                break;

            default:
                break;
        }
    }

    /**
     * Gives all four tabs the unselected look, with each icon on its unselected drawable and each
     * label in grey 0xFF999999; callers then restyle a single tab.
     */
    final void resetTabs() {
        tabIcons[0].setImageResource(2130837717);
        tabIcons[1].setImageResource(2130837702);
        tabIcons[2].setImageResource(2130837700);
        tabIcons[3].setImageResource(2130837719);
        tabLabels[0].setTextColor(0xFF999999);
        tabLabels[1].setTextColor(0xFF999999);
        tabLabels[2].setTextColor(0xFF999999);
        tabLabels[3].setTextColor(0xFF999999);
    }

    /**
     * Starts false; onCreate requests finish() when it is true.
     */
    private boolean exiting = false;

    /**
     * Counts back presses toward the two-press exit. lastBackTime is set at construction, so the
     * first interval is measured from that moment.
     */
    private int backPressCount = 0;

    private long lastBackTime = System.currentTimeMillis();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key other than back goes to the superclass, and back is always consumed.
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
            backPressCount++;
            final long currentTimestamp = System.currentTimeMillis();
            final long interval = currentTimestamp - lastBackTime;
            lastBackTime = currentTimestamp;
            // Exiting needs the second press within 2000 ms of the one before. A press at t=0
            // moves the count from 0 to 1 and shows the warning toast; a press at t=1500 makes the
            // count 2 with an interval of 1500 and exits, while a press at t=2500 resets the count
            // to 1 and warns again.
            if ((backPressCount != 2) || (interval > 2000)) {// 如果按第一下返回以后，超过两秒再按第二下的
                backPressCount = 1;
                ToastUtil.showToast(getApplicationContext(), "别按啦，再按一次就要退出去了！");
                return true;
            }

            // Cancels the pending warning toast so it does not stay on screen after the exit.
            if (ToastUtil.toast != null){
                ToastUtil.cancelToast();
            }

            // Exits through ActivityCollector.finishAll instead of finishing only this activity.
            ActivityCollector.getInstance().finishAll(getApplicationContext());
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed before super.onDestroy.
        if (networkDialog != null && networkDialog.isShowing()) {
            networkDialog.dismiss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only behavior 10000 finishes the activity; every other code is ignored.
     */
    public void onEventMainThread(EventClose event){
        if (event != null){
            if (event.getBehavior() == 10000){
                finish();
            }
        }
    }

    /**
     * Codes 5006 and 5002 both switch to the orders page and highlight tab 2, then post a
     * follow-up EventSwitch (5001 and 5003 respectively). Neither follow-up code matches a branch
     * here, so this method does not loop on its own post. Code 5012 returns to the first page.
     */
    public void onEventMainThread(EventSwitch event){
        if (event != null){
            if (event.getBehavior() == 5006){
                viewPager.setCurrentItem(1);
                resetTabs();
                tabIcons[1].setImageResource(2130837703);
                tabLabels[1].setTextColor(Color.parseColor("#FF8000"));
                EventBus.getDefault().post(new EventSwitch(5001));
            }
            if (event.getBehavior() == 5002){
                viewPager.setCurrentItem(1);
                resetTabs();
                tabIcons[1].setImageResource(2130837703);
                tabLabels[1].setTextColor(Color.parseColor("#FF8000"));
                EventBus.getDefault().post(new EventSwitch(5003));
            }
            if (event.getBehavior() == 5012){
                viewPager.setCurrentItem(0);
                resetTabs();
                tabIcons[0].setImageResource(2130837718);
                tabLabels[0].setTextColor(Color.parseColor("#FF8000"));
            }
        }
    }

    /**
     * Reports arrival for the order number that the event carries.
     */
    public void onEventMainThread(EventUpload event){
        if (event != null){
            reportArrival(event.getOrderSn());
        }
    }

    /**
     * isShow true shows the red dot and false hides it.
     */
    public void onEventMainThread(EventHideRedDot event){
        if (event != null){
            if (event.isShow()){
                redDot.setVisibility(View.VISIBLE);
            } else {
                redDot.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 上传到达目的地
     */
    private void reportArrival(String orderSn){
        // form_token and time both hold the current milliseconds as text. sign and token come from
        // preferences and are sent as empty strings when none are stored. The response goes to
        // ArriveDestinationCallback under the request tag arrive_destination_post.
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("form_token", System.currentTimeMillis() + "");
        requestParams.put("time", System.currentTimeMillis() + "");
        requestParams.put("order_sn", orderSn);
        requestParams.put("sign", AppPreferences.getInstance().getString("sign", ""));
        requestParams.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post("http://driver.example/order/reportEnterDestination", requestParams, new ArriveDestinationCallback(this), "arrive_destination_post", context);
    }

    /**
     * Coordinates of the last down and up touch, kept between dispatchTouchEvent calls so the
     * gesture can be classified on release.
     */
    private float downX = 0;

    private float upX = 0;

    private float downY = 0;

    private float upY = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        /**
         * We need to grab the gesture and determine the horizontal or vertical swipe
         */
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            upX = ev.getX();
            upY = ev.getY();

            // A vertical movement of more than 50 px in either direction counts as vertical and is
            // ignored. Otherwise a leftward move of more than 50 px, for example down at x=400 and
            // up at x=320 (80 px), reads the profile flag again and shows HintCompleteInfoFragment
            // while it is still false.
            if (downY - upY > 50 || upY - downY > 50) {
                //vertical
            } else {
                if (downX - upX > 50) {
                    profileCompleted = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);
                    if (!profileCompleted) {
                        HintCompleteInfoFragment hintDialog = new HintCompleteInfoFragment();
                        hintDialog.setCancelable(true);
                        hintDialog.show(getSupportFragmentManager(), null);
                    }
                }
            }
        }

        // The event is always passed on, so the pager and child views still get the gesture after
        // this check.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onStart() {
        // A null active network means there is no connection. The dialog appears only if none is
        // already showing, and because it is not cancelable, back does not close it; only its two
        // buttons do.
        final android.net.ConnectivityManager connectivityManager = (android.net.ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if((connectivityManager.getActiveNetworkInfo() == null) && (networkDialog == null || !networkDialog.isShowing())){
            android.app.AlertDialog.Builder networkDialogBuilder = new android.app.AlertDialog.Builder(this);
            networkDialogBuilder.setTitle("开启网络");
            networkDialogBuilder.setMessage("网络连接失败，请检查一下网络设置");
            networkDialogBuilder.setPositiveButton("确定",new StartNetworkConfirmListener(this));
            networkDialogBuilder.setNegativeButton("取消",new StartNetworkCancelListener(this));
            networkDialogBuilder.setCancelable(false);
            networkDialog = networkDialogBuilder.show();
        }
        super.onStart();
    }

    /**
     * These setters store the Handlers that the event methods forward to; each call replaces any
     * earlier Handler.
     */
    public void setMainHandler(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    public void setThirdTabHandler(Handler thirdTabHandler) {
        this.thirdTabHandler = thirdTabHandler;
    }

    public void setSecondTabHandler(Handler secondTabHandler) {
        this.secondTabHandler = secondTabHandler;
    }

    public void setOrdersHandler(Handler ordersHandler) {
        this.ordersHandler = ordersHandler;
    }

    public void setSquareHandler(Handler squareHandler) {
        this.squareHandler = squareHandler;
    }

    public void setMessageHandler(Handler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public void setProfileHandler(Handler profileHandler) {
        this.profileHandler = profileHandler;
    }

    /**
     * Parses the push JSON into OrderPush and sends it to squareHandler with what 10. If parsing
     * throws, the same what code is still sent but with an empty string as obj, so the receiver
     * has to check the obj type.
     */
    public void onEventMainThread(EventPush eventPush) {
        if (eventPush != null) {
            Gson gson = new Gson();
            try {
                OrderPush orderPush = gson.fromJson(eventPush.getMessage(), OrderPush.class);
                Message message = new Message();
                message.obj = orderPush;
                message.what = 10;
                squareHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Message message = new Message();
                message.obj = "";
                message.what = 10;
                squareHandler.sendMessage(message);
            }
        }
    }

    /**
     * Forwards the push message to messageHandler with what 55.
     */
    public void onEventMainThread(EventPushMessage event){
        if (event != null) {
            Message message = new Message();
            message.obj = event.getPushMessage();
            message.what = 55;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * The badge appears only when isShow is set and the count is above 0; a count of 3 shows "3",
     * and a count of 0 hides the badge even when isShow is true.
     */
    public void onEventMainThread(EventUnReadNum event){
        if (event != null){
            if (event.isShow() && event.getUnReadNum() > 0){
                unreadNumView.setVisibility(View.VISIBLE);
                unreadNumView.setText(event.getUnReadNum() + "");
            } else {
                unreadNumView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows the red dot first, then forwards the message to ordersHandler with what 23, but only
     * if that Handler is set.
     */
    public void onEventMainThread(EventAssign event){
        if (event != null){
            redDot.setVisibility(View.VISIBLE);
            Message message = new Message();
            message.obj = event.getMessage();
            message.what = 23;
            if (null != ordersHandler){
                ordersHandler.sendMessage(message);
            }
        }
    }

    /**
     * Code 50 passes the message to GeoCodeService as the content extra, and code 100 forwards it
     * to mainHandler with what 2.
     */
    public void onEventMainThread(EventMultiMessage event) {
        if (event != null) {
            if (50 == event.getCode()) {
                Intent geocodeIntent = new Intent(this, GeoCodeService.class);
                geocodeIntent.putExtra("content", event.getMessage());
                startService(geocodeIntent);
            }
            if (100 == event.getCode()) {
                Message message = new Message();
                message.obj = event.getMessage();
                message.what = 2;
                mainHandler.sendMessage(message);
            }
            if (-1 == event.getCode()) {
                // Code -1 erases token, sign and the profile-completed flag, stops both services
                // started in onCreate, pauses the update checker and opens LoginActivity with
                // is_close_mainpage set to true; it does not finish this activity itself.
                AppPreferences.getInstance().putString("token", "");
                AppPreferences.getInstance().putString("sign", "");
                AppPreferences.getInstance().putBoolean("is_personal_profile_completed", false);
                PollingUtils.stopPollingService(context,PollingService.class, "cn.velmeno.driver.location.PollingService");
                stopService(new Intent(context, DefendService.class));
                updateChecker.pause();
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, LoginActivity.class);
                intent.putExtra("is_close_mainpage", true);
                startActivity(intent);
            }
        }
    }

    /**
     * Sends the order number to squareHandler with what 100.
     */
    public void onEventMainThread(EventOrder event) {
        if (event != null) {
            Message message = new Message();
            message.obj = event.getOrderSn();
            message.what = 100;
            squareHandler.sendMessage(message);
        }
    }

    /**
     * Sends the refused order number to ordersHandler with what 14.
     */
    public void onEventMainThread(EventOrderRefuse event){
        if (event != null){
            Message message = new Message();
            message.obj = event.getOrderSn();
            message.what = 14;
            ordersHandler.sendMessage(message);
        }
    }

    /**
     * Forwards the clear flag as a Boolean obj to messageHandler with what 50.
     */
    public void onEventMainThread(EventClear event) {
        if (event != null){
            Message message = new Message();
            message.obj = event.isClear();
            message.what = 50;
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void onSelected(int position) {
        // All branches share one Message. Since position can match at most one of 1, 2 or 3, it is
        // sent at most once, which matters because a Message cannot be sent twice. Positions 1, 2
        // and 3 go to ordersHandler, secondTabHandler and thirdTabHandler with what 102, 103 and
        // 104, and any other position sends nothing.
        Message message = new Message();
        if (thirdTabHandler != null && 3 == position) {
            message.obj = position;
            message.what = 104;
            thirdTabHandler.sendMessage(message);
        }
        if (ordersHandler != null && 1 == position) {
            message.obj = position;
            message.what = 102;
            ordersHandler.sendMessage(message);
        }
        if (secondTabHandler != null && 2 == position) {
            message.obj = position;
            message.what = 103;
            secondTabHandler.sendMessage(message);
        }
    }

    /**
     * 全局刷新
     */
    public void onEventMainThread(EventRefresh event) {
        // Index 0 to 3 picks the target Handler and what code (102, 102, 103, 104), the same codes
        // onSelected uses for positions 1 to 3. A false refresh flag, a missing Handler or any
        // other index sends nothing.
        if (event != null) {
            Message message = new Message();
            if ((event.getWhick() == 0) && event.isRefresh() && (squareHandler != null)) {//订单广场刷新
                message.obj = event.getWhick();
                message.what = 102;
                squareHandler.sendMessage(message);
            }
            if ((event.getWhick() == 1) && event.isRefresh() && (ordersHandler != null)) {//我的订单刷新
                message.obj = event.getWhick();
                message.what = 102;
                ordersHandler.sendMessage(message);
            }
            if ((event.getWhick() == 2) && event.isRefresh() && (secondTabHandler != null)) {//消息提醒刷新
                message.obj = event.getWhick();
                message.what = 103;
                secondTabHandler.sendMessage(message);
            }
            if ((event.getWhick() == 3) && event.isRefresh() && (thirdTabHandler != null)) {//个人中心刷新
                message.obj = event.getWhick();
                message.what = 104;
                thirdTabHandler.sendMessage(message);
            }
        }
    }

    public void onEventMainThread(EventRefreshPersonalCenter event) {
        // Records a stats entry and sends a what 400 message with no obj, only when refresh is set
        // and profileHandler exists.
        if ((event != null) && event.isRefresh() && (profileHandler != null)){
            StatsManager.getInstance().record("主页刷新");
            Message message = new Message();
            message.what = 400;
            profileHandler.sendMessage(message);
        }
    }

    /**
     * Created during construction on the main thread, so hideTask runs there.
     */
    private Handler uiHandler = new Handler();

    private Runnable hideTask = new HideTask(this);

    PushAgent pushAgent = null;

    /**
     * Stores versionCode as text under update_version_code, then asks the update checker to query
     * the upgrade endpoint with a new UpgradeRequest.
     */
    final void checkUpgrade() {
        AppPreferences.getInstance().putString("update_version_code", versionCode + "");
        updateChecker.checkUpgrade("http://driver.example/app/checkAppUpgrade", new UpgradeRequest());
    }

    /**
     * isSet true shows the same non-cancelable no-network dialog as onStart, but with the
     * SetNetwork listeners, and only when there is no active network and no dialog is already
     * showing. isSet false dismisses whatever networkDialog holds.
     */
    public void onEventMainThread(EventSetNetwork event){
        if (event != null) {
            if (event.isSet()){
                final android.net.ConnectivityManager connectivityManager = (android.net.ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if(connectivityManager.getActiveNetworkInfo() == null && (networkDialog == null || !networkDialog.isShowing())){
                    networkDialogBuilder = new android.app.AlertDialog.Builder(this);
                    networkDialogBuilder.setTitle("开启网络");
                    networkDialogBuilder.setMessage("网络连接失败，请检查一下网络设置");
                    networkDialogBuilder.setPositiveButton("确定",new SetNetworkConfirmListener(this));
                    networkDialogBuilder.setNegativeButton("取消",new SetNetworkCancelListener(this));
                    networkDialogBuilder.setCancelable(false);
                    networkDialog = networkDialogBuilder.show();
                }
            } else {
                if (networkDialog != null){
                    networkDialog.dismiss();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the update checker that onPause pauses, so the two follow the activity's
        // foreground state.
        updateChecker.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        updateChecker.pause();

        // If the activity is paused within the first 2000 ms, hideTask never runs, because
        // onResume does not post it again.
        if (uiHandler != null){
            uiHandler.removeCallbacks(hideTask);
        }
    }

    /**
     * Posts the device number with os fixed to "2", along with the same timestamp, sign and token
     * fields as reportArrival; AddDeviceNoCallback handles the reply.
     */
    private void reportDeviceNo(String deviceNo){
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("device_no",deviceNo);
        requestParams.put("os","2");
        requestParams.put("form_token", System.currentTimeMillis() + "");
        requestParams.put("time", System.currentTimeMillis() + "");
        requestParams.put("sign", AppPreferences.getInstance().getString("sign", ""));
        requestParams.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post("http://driver.example/user/addDeviceNo", requestParams, new AddDeviceNoCallback(this), context);
    }
}
