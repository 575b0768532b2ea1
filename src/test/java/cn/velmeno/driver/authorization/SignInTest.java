package cn.velmeno.driver.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.module.authorization.LoginActivity;
import cn.velmeno.driver.module.cityselector.ProvinceSelectorActivity;
import cn.velmeno.driver.module.cityselector.RegionItem;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.module.main.SplashActivity;
import cn.velmeno.driver.module.orderssquare.fragment.OrdersSquareFragment;
import cn.velmeno.driver.module.personalcenter.activity.RegisterBetaActivity;
import cn.velmeno.driver.module.personalcenter.activity.TruckTypeSelectorActivity;
import cn.velmeno.driver.module.v2.V2SelectTruckLengthActivity;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.view.activity.RetrievePasswordActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, sign-in, registration, password retrieval and forced logout, driven through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static final String PHONE = "13800000000";
    private BackendServer server;
    private final List<ActivityController<? extends Activity>> built = new ArrayList<>();

    @Before
    public void setUp() {
        server = BackendServer.start();
        server.reset();
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> c : built) {
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        built.add(c);
        Screens.settle();
        return c.get();
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return open(type, intent);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Screens.settle();
    }

    private static String startedName(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Types phone and password on the login screen and taps 登录. */
    private LoginActivity signIn(String phone, String password) {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.phone_edit, phone);
        type(login, R.id.password_edit, password);
        click(login, R.id.login_button);
        return login;
    }

    private JsonObject user(String phone) {
        return JsonParser.parseString(server.user(phone)).getAsJsonObject();
    }

    /** Taps the row whose text is {@code name} in a list of regions or a grid. */
    private static void tapItem(AdapterView<?> list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String text = item instanceof RegionItem ? ((RegionItem) item).getName() : String.valueOf(item);
            if (text.contains(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Screens.settle();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Opens the picker the host started for a result, lets the user pick in it and hands its answer back. */
    private interface Pick {
        void in(Activity picker);
    }

    private void pick(Activity host, Class<? extends Activity> pickerType, Pick pick) throws Exception {
        Intent request = Screens.nextStarted();
        assertEquals(pickerType.getName(), startedName(request));
        Activity picker = open(request);
        pick.in(picker);
        assertTrue(picker.isFinishing());
        shadowOf(host).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Screens.settle();
    }

    // ---- job 1: splash ----

    @Test
    public void splashOpensLoginWithoutStoredLoginAndLogsInAgainWithIt() throws Exception {
        SplashActivity splash = open(SplashActivity.class, null);
        assertEquals(LoginActivity.class.getName(), startedName(Screens.nextStarted()));
        assertTrue(splash.isFinishing());

        signIn(PHONE, "123456");
        assertEquals(MainActivity.class.getName(), startedName(Screens.nextStarted()));
        String token = AppPreferences.getInstance().getString("token", "");

        splash = open(SplashActivity.class, null);
        Screens.settle();
        assertEquals(MainActivity.class.getName(), startedName(Screens.nextStarted()));
        assertTrue(splash.isFinishing());
        String fresh = AppPreferences.getInstance().getString("token", "");
        assertFalse(fresh.isEmpty());
        assertNotEquals(token, fresh);
    }

    @Test
    public void splashWithTokenTheServerNoLongerKnowsGoesToLogin() throws Exception {
        signIn(PHONE, "123456");
        Screens.nextStarted();
        server.reset(); // the server forgets every session

        open(SplashActivity.class, null);
        Screens.settle();
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), startedName(Screens.nextStarted()));
    }

    // ---- job 2: login ----

    @Test
    public void loginOpensMainAndSendsPushDeviceId() throws Exception {
        LoginActivity login = signIn(PHONE, "123456");
        assertEquals(MainActivity.class.getName(), startedName(Screens.nextStarted()));
        assertTrue(login.isFinishing());
        assertFalse(AppPreferences.getInstance().getString("token", "").isEmpty());
        String deviceId = AppPreferences.getInstance().getString("device_id", "");
        assertFalse(deviceId.isEmpty());
        assertEquals(deviceId, user(PHONE).get("device_no").getAsString());
    }

    @Test
    public void loginRefusesEmptyFieldsWrongPasswordAndUnknownPhone() throws Exception {
        signIn("", "123456");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        signIn(PHONE, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        signIn(PHONE, "12345");
        assertEquals("请输入6~12位密码", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // no "登录中": nothing was sent

        signIn(PHONE, "654321");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        signIn("13900000009", "123456");
        assertEquals("该手机号尚未注册", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.nextStarted());
        assertEquals("", AppPreferences.getInstance().getString("token", ""));
    }

    // ---- job 3: register ----

    @Test
    public void registerWithTruckAndLineThenLogIn() throws Exception {
        String phone = "13900000001";
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.register);
        RegisterBetaActivity reg = (RegisterBetaActivity) open(Screens.nextStarted());

        type(reg, R.id.register_phone_edit, phone);
        click(reg, R.id.register_send_code_button);
        type(reg, R.id.register_code_edit, server.smsCode(phone));
        type(reg, R.id.register_password_edit, "abc123");
        ((CheckBox) reg.findViewById(R.id.register_agree_checkbox)).setChecked(true);
        click(reg, R.id.register_next_button);
        assertTrue(reg.findViewById(R.id.register_real_name_edit).isShown());

        type(reg, R.id.register_real_name_edit, "李四");
        click(reg, R.id.reg_truck_type_layout);
        pick(reg, TruckTypeSelectorActivity.class, p -> tapItem((AdapterView<?>) p.findViewById(R.id.truck_type_grid), "厢式货车"));
        type(reg, R.id.register_plate_number_edit, "沪b54321");
        click(reg, R.id.reg_truck_length_layout);
        pick(reg, V2SelectTruckLengthActivity.class, p -> {
            AdapterView<?> grid = (AdapterView<?>) p.findViewById(R.id.gridView);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                View row = grid.getAdapter().getView(i, null, grid).findViewById(R.id.tvItemText);
                if ("9.6m".equals(Screens.texts(row).get(0))) {
                    row.performClick();
                }
            }
        });
        type(reg, R.id.v2_reg_third_load_edit, "10");
        type(reg, R.id.v2_reg_volume_edit, "40");
        click(reg, R.id.v_reg_third_to_province_txt);
        pick(reg, ProvinceSelectorActivity.class, p -> {
            FragmentActivity f = (FragmentActivity) p;
            tapItem(list(f, "a"), "上海");
            tapItem(list(f, "b"), "江苏");
        });
        assertTrue(Screens.texts(reg.findViewById(R.id.v2_reg_third_list_view)).containsAll(List.of("上海", "江苏")));

        click(reg, R.id.v2_reg_register_btn);
        Screens.settle();
        Intent main = Screens.nextStarted();
        assertEquals(MainActivity.class.getName(), startedName(main));
        assertTrue(main.getBooleanExtra("jump_to_personal", false));
        assertTrue(reg.isFinishing());

        JsonObject u = user(phone);
        assertEquals("李四", u.get("real_name").getAsString());
        assertEquals("2", u.get("cart_type").getAsString());
        assertEquals("沪B54321", u.get("cart_no").getAsString());
        assertEquals("9.6", u.get("length").getAsString());
        assertEquals("310000~320000", u.get("line").getAsString());

        signIn(phone, "abc123");
        assertEquals(MainActivity.class.getName(), startedName(Screens.nextStarted()));
    }

    private static ListView list(FragmentActivity picker, String tag) {
        Fragment page = picker.getSupportFragmentManager().findFragmentByTag(tag);
        return (ListView) page.getView().findViewById(R.id.cityListView);
    }

    @Test
    public void registerStepOneRefusesMissingAgreementAndWrongCode() throws Exception {
        String phone = "13900000002";
        RegisterBetaActivity reg = open(RegisterBetaActivity.class, null);
        type(reg, R.id.register_phone_edit, PHONE);
        click(reg, R.id.register_send_code_button);
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

        type(reg, R.id.register_phone_edit, phone);
        click(reg, R.id.register_send_code_button);
        type(reg, R.id.register_code_edit, server.smsCode(phone));
        type(reg, R.id.register_password_edit, "abc123");
        click(reg, R.id.register_next_button);
        assertEquals("请阅读并同意使用协议", ShadowToast.getTextOfLatestToast());

        String wrong = server.smsCode(phone).equals("000000") ? "111111" : "000000";
        type(reg, R.id.register_code_edit, wrong);
        ((CheckBox) reg.findViewById(R.id.register_agree_checkbox)).setChecked(true);
        click(reg, R.id.register_next_button);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(reg.findViewById(R.id.register_phone_edit).isShown());
        assertEquals("", AppPreferences.getInstance().getString("token", ""));
    }

    // ---- job 4: retrieve password ----

    @Test
    public void retrievePasswordBySmsCodeReplacesTheOldOne() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.forget_password);
        RetrievePasswordActivity retrieve = (RetrievePasswordActivity) open(Screens.nextStarted());

        type(retrieve, R.id.phone_input, PHONE);
        click(retrieve, R.id.send_verification_code_btn);
        type(retrieve, R.id.verification_code_input, server.smsCode(PHONE));
        type(retrieve, R.id.password_input, "654321");
        click(retrieve, R.id.retrieve_password_btn);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), startedName(Screens.nextStarted()));
        assertTrue(login.isFinishing());

        signIn(PHONE, "123456");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        signIn(PHONE, "654321");
        assertEquals(MainActivity.class.getName(), startedName(Screens.nextStarted()));
    }

    @Test
    public void retrievePasswordRefusesUnregisteredPhone() throws Exception {
        RetrievePasswordActivity retrieve = open(RetrievePasswordActivity.class, null);
        type(retrieve, R.id.phone_input, "13900000003");
        click(retrieve, R.id.send_verification_code_btn);
        assertEquals("该手机号尚未注册", ShadowToast.getTextOfLatestToast());
    }

    // ---- job 5: forced logout ----

    @Test
    public void tokenErrorInAnAnswerLogsOutToLoginScreen() throws Exception {
        signIn(PHONE, "123456");
        MainActivity main = (MainActivity) open(Screens.nextStarted());
        Screens.settle();
        while (Screens.nextStarted() != null) {
            // whatever the home screen opened on its own
        }
        server.reset(); // the stored token is no longer valid

        View square = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrdersSquareFragment) {
                square = f.getView().findViewById(R.id.list_view);
            }
        }
        pullDown(square);
        Screens.settle();

        Intent next = Screens.nextStarted();
        assertEquals(LoginActivity.class.getName(), startedName(next));
        assertTrue(next.getBooleanExtra("is_close_mainpage", false));
        assertEquals("", AppPreferences.getInstance().getString("token", ""));
        assertEquals("", AppPreferences.getInstance().getString("sign", ""));
        open(next);
        assertTrue(main.isFinishing());
    }

    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 600, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 600, 0));
    }
}
