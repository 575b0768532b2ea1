/*
 * Drives the sign-in flows through real activities under Robolectric, with the test server from
 * AppTest in place of the backend. It covers splash routing, login checks, two-step registration
 * with its pickers, password reset by SMS code, and forced logout on a token error. Each test acts
 * on views with type and click, and settles where a server answer is awaited. It then reads the
 * next started Intent, the toast, stored preferences and the server's user record.
 * Screens.nextStarted hands out started intents one by one, so a test that ignores one must drain
 * it before asserting on the next.
 */
package cn.velmeno.driver.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import java.util.List;

import cn.velmeno.driver.AppTest;
import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.module.authorization.LoginActivity;
import cn.velmeno.driver.module.cityselector.ProvinceSelectorActivity;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.module.main.SplashActivity;
import cn.velmeno.driver.module.personalcenter.activity.RegisterBetaActivity;
import cn.velmeno.driver.module.personalcenter.activity.TruckTypeSelectorActivity;
import cn.velmeno.driver.module.v2.V2SelectTruckLengthActivity;
import cn.velmeno.driver.view.activity.RetrievePasswordActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Start, sign-in, registration, password retrieval and forced logout, driven through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {

    /**
     * Returns the started activity's class name, or null when nothing was started, so assertEquals
     * against an expected name fails with a readable message instead of a NullPointerException.
     */
    private static String startedName(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    // ---- job 1: splash ----

    @Test
    public void splashOpensLoginWithoutStoredLoginAndLogsInAgainWithIt() throws Exception {
        // This is the first launch with nothing stored: the started screen is read without
        // settling, and the splash must finish so it does not stay under the login screen.
        SplashActivity splash = open(SplashActivity.class);
        assertEquals(LoginActivity.class.getName(), startedName(Screens.nextStarted()));
        assertTrue(splash.isFinishing());

        // Signing in stores a token, kept here to compare with the one the second splash launch
        // obtains.
        signIn(PHONE, "123456");
        assertEquals(MainActivity.class.getName(), startedName(Screens.nextStarted()));
        String token = pref("token");

        // This is the second launch, with the stored login: the splash signs in again, so the test
        // settles before reading which screen it started.
        splash = open(SplashActivity.class);
        Screens.settle();
        assertEquals(MainActivity.class.getName(), startedName(Screens.nextStarted()));
        assertTrue(splash.isFinishing());
        String fresh = pref("token");
        assertFalse(fresh.isEmpty());
        // A non-empty token that differs from the first shows that a new sign-in happened rather
        // than reuse of the old token.
        assertNotEquals(token, fresh);
    }

    @Test
    public void splashWithTokenTheServerNoLongerKnowsGoesToLogin() throws Exception {
        // Signs in and discards MainActivity's start intent so it is not mistaken for what the
        // splash opens later.
        signIn(PHONE, "123456");
        Screens.nextStarted();
        server.reset(); // the server forgets every session

        open(SplashActivity.class);
        Screens.settle();
        // After the reset the stored token is refused, so the splash shows the sign-in-again toast
        // and opens the login screen instead of main.
        assertEquals("请重新登录", toast());
        assertEquals(LoginActivity.class.getName(), startedName(Screens.nextStarted()));
    }

    // ---- job 2: login ----

    @Test
    public void loginOpensMainAndSendsPushDeviceId() throws Exception {
        // signIn returns the login screen, which must finish once MainActivity is started.
        LoginActivity login = signIn(PHONE, "123456");
        assertEquals(MainActivity.class.getName(), startedName(Screens.nextStarted()));
        assertTrue(login.isFinishing());
        assertFalse(pref("token").isEmpty());
        String deviceId = pref("device_id");
        assertFalse(deviceId.isEmpty());
        // The push device id saved locally must equal the device_no the server recorded for this
        // user, which shows that login sent it.
        assertEquals(deviceId, user(PHONE).get("device_no").getAsString());
    }

    @Test
    public void loginRefusesEmptyFieldsWrongPasswordAndUnknownPhone() throws Exception {
        // The first three attempts fail local checks: an empty phone, an empty password, and a
        // five-character password, one below the 6 to 12 range the toast names.
        signIn("", "123456");
        assertEquals("请输入账号", toast());
        signIn(PHONE, "");
        assertEquals("请输入密码", toast());
        signIn(PHONE, "12345");
        assertEquals("请输入6~12位密码", toast());
        assertNull(ShadowDialog.getLatestDialog()); // no "登录中": nothing was sent

        // These two attempts reach the server: a wrong password and an unregistered phone are
        // refused by its answers.
        signIn(PHONE, "654321");
        assertEquals("密码错误", toast());
        signIn("13900000009", "123456");
        assertEquals("该手机号尚未注册", toast());
        // Across all five attempts no screen was started and no token was stored.
        assertNull(Screens.nextStarted());
        assertEquals("", pref("token"));
    }

    // ---- job 3: register ----

    @Test
    public void registerWithTruckAndLineThenLogIn() throws Exception {
        String phone = "13900000001";
        LoginActivity login = open(LoginActivity.class);
        // Registration is reached from the login screen's register link rather than opened
        // directly.
        click(login, R.id.register);
        RegisterBetaActivity reg = openNext(RegisterBetaActivity.class);

        // Step one takes the phone and password; the real-name field becoming visible shows the
        // screen moved on to step two.
        registerStepOne(reg, phone, "abc123");
        assertTrue(reg.findViewById(R.id.register_real_name_edit).isShown());

        type(reg, R.id.register_real_name_edit, "李四");
        click(reg, R.id.reg_truck_type_layout);
        // Each picker returns its choice to the registration screen and must finish; pick returns
        // the picker so that can be checked.
        assertTrue(pick(reg, TruckTypeSelectorActivity.class, truckType("厢式货车")).isFinishing());
        type(reg, R.id.register_plate_number_edit, "沪b54321");
        click(reg, R.id.reg_truck_length_layout);
        assertTrue(pick(reg, V2SelectTruckLengthActivity.class, p -> click(p, "9.6m")).isFinishing());
        type(reg, R.id.v2_reg_third_load_edit, "10");
        type(reg, R.id.v2_reg_volume_edit, "40");
        click(reg, R.id.v_reg_third_to_province_txt);
        assertTrue(pick(reg, ProvinceSelectorActivity.class, provinces("上海", "江苏")).isFinishing());
        // Both picked provinces must be listed on the registration screen before submitting.
        assertTrue(Screens.texts(reg.findViewById(R.id.v2_reg_third_list_view)).containsAll(List.of("上海", "江苏")));

        click(reg, R.id.v2_reg_register_btn);
        Screens.settle();
        Intent main = Screens.nextStarted();
        assertEquals(MainActivity.class.getName(), startedName(main));
        // Registration signs the driver in and opens main with jump_to_personal set, and the
        // registration screen finishes.
        assertTrue(main.getBooleanExtra("jump_to_personal", false));
        assertTrue(reg.isFinishing());

        JsonObject u = user(phone);
        assertEquals("李四", u.get("real_name").getAsString());
        assertEquals("2", u.get("cart_type").getAsString());
        // The server keeps the values entered; the plate typed with a lowercase b is expected as
        // 沪B54321, so it is uppercased before sending.
        assertEquals("沪B54321", u.get("cart_no").getAsString());
        assertEquals("9.6", u.get("length").getAsString());
        // The two picked provinces are expected as one tilde-joined line string.
        assertEquals("310000~320000", u.get("line").getAsString());

        // Logging in with the new account's password confirms the account works.
        signIn(phone, "abc123");
        assertEquals(MainActivity.class.getName(), startedName(Screens.nextStarted()));
    }

    @Test
    public void registrationLeftOnItsSuccessScreenOpensNothingLater() throws Exception {
        // Built through a controller rather than open, so the test can take the screen through
        // pause, stop and destroy itself later.
        ActivityController<RegisterBetaActivity> controller = build(intent(RegisterBetaActivity.class));
        RegisterBetaActivity reg = controller.get();
        registerStepOne(reg, "13900000004", "abc123");
        type(reg, R.id.register_real_name_edit, "李四");
        click(reg, R.id.reg_truck_type_layout);
        pick(reg, TruckTypeSelectorActivity.class, truckType("厢式货车"));
        type(reg, R.id.register_plate_number_edit, "沪b54321");
        click(reg, R.id.reg_truck_length_layout);
        pick(reg, V2SelectTruckLengthActivity.class, p -> click(p, "9.6m"));
        type(reg, R.id.v2_reg_third_load_edit, "10");
        type(reg, R.id.v2_reg_volume_edit, "40");
        click(reg, R.id.v_reg_third_to_province_txt);
        pick(reg, ProvinceSelectorActivity.class, provinces("上海", "江苏"));
        reg.findViewById(R.id.v2_reg_register_btn).performClick();
        // Waits for the register answer; the success text must then be showing.
        Screens.settle(1000);
        assertTrue(texts(reg).contains("注册成功"));

        // The driver taps 登录 before the success screen moves on by itself, and the screen is closed.
        reg.findViewById(R.id.title_right_text).performClick();
        // Destroys the screen right after the tap, before the success screen would move on by
        // itself.
        controller.pause().stop().destroy();
        Screens.settle();
        // Nothing may open main once the screen is gone, yet the registration is still kept on the
        // server.
        assertNull(next(MainActivity.class));
        assertEquals("李四", user("13900000004").get("real_name").getAsString());
    }

    @Test
    public void registerStepOneRefusesMissingAgreementAndWrongCode() throws Exception {
        String phone = "13900000002";
        RegisterBetaActivity reg = open(RegisterBetaActivity.class);
        // PHONE is already registered, so the code request is refused at once.
        type(reg, R.id.register_phone_edit, PHONE);
        click(reg, R.id.register_send_code_button);
        assertEquals("该手机号已注册", toast());

        type(reg, R.id.register_phone_edit, phone);
        click(reg, R.id.register_send_code_button);
        // Uses the real code the server sent, so the unchecked agreement is the only cause left
        // for the refusal.
        type(reg, R.id.register_code_edit, server.smsCode(phone));
        type(reg, R.id.register_password_edit, "abc123");
        click(reg, R.id.register_next_button);
        assertEquals("请阅读并同意使用协议", toast());

        // Picks a code sure to differ from the real one: 000000, unless the real code is 000000,
        // in which case 111111.
        String wrong = server.smsCode(phone).equals("000000") ? "111111" : "000000";
        type(reg, R.id.register_code_edit, wrong);
        ((CheckBox) reg.findViewById(R.id.register_agree_checkbox)).setChecked(true);
        click(reg, R.id.register_next_button);
        assertEquals("验证码错误", toast());
        // After the wrong code the screen stays on step one and no token is stored.
        assertTrue(reg.findViewById(R.id.register_phone_edit).isShown());
        assertEquals("", pref("token"));
    }

    // ---- job 4: retrieve password ----

    @Test
    public void retrievePasswordBySmsCodeReplacesTheOldOne() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        // Password retrieval is reached through the login screen's forgot-password link.
        click(login, R.id.forget_password);
        RetrievePasswordActivity retrieve = openNext(RetrievePasswordActivity.class);

        type(retrieve, R.id.phone_input, PHONE);
        click(retrieve, R.id.send_verification_code_btn);
        type(retrieve, R.id.verification_code_input, server.smsCode(PHONE));
        type(retrieve, R.id.password_input, "654321");
        click(retrieve, R.id.retrieve_password_btn);
        // A successful reset signs in straight away: main is started and the login screen
        // underneath finishes.
        assertEquals("密码重置成功", toast());
        assertEquals(MainActivity.class.getName(), startedName(Screens.nextStarted()));
        assertTrue(login.isFinishing());

        // The old password is now refused and the new one is accepted.
        signIn(PHONE, "123456");
        assertEquals("密码错误", toast());
        signIn(PHONE, "654321");
        assertEquals(MainActivity.class.getName(), startedName(Screens.nextStarted()));
    }

    @Test
    public void retrievePasswordRefusesUnregisteredPhone() throws Exception {
        RetrievePasswordActivity retrieve = open(RetrievePasswordActivity.class);
        type(retrieve, R.id.phone_input, "13900000003");
        click(retrieve, R.id.send_verification_code_btn);
        // An unregistered phone is refused when the code is requested, before any code can be
        // typed.
        assertEquals("该手机号尚未注册", toast());
    }

    // ---- job 5: forced logout ----

    @Test
    public void tokenErrorInAnAnswerLogsOutToLoginScreen() throws Exception {
        signIn(PHONE, "123456");
        // Opens the started main screen and settles so its own start-up requests finish.
        MainActivity main = openNext(MainActivity.class);
        Screens.settle();
        // Drains every intent the home screen started on its own, so the assertion below reads
        // only the logout intent; the loop has no body because the call itself takes each intent.
        while (Screens.nextStarted() != null) {
            // whatever the home screen opened on its own
        }
        server.reset(); // the stored token is no longer valid

        // A pull-to-refresh on the square list sends a request whose answer now carries a token
        // error.
        pullDown(squareList(main));
        Screens.settle();

        Intent next = Screens.nextStarted();
        assertEquals(LoginActivity.class.getName(), startedName(next));
        // The login intent must carry is_close_mainpage, and both the stored token and sign must
        // be cleared.
        assertTrue(next.getBooleanExtra("is_close_mainpage", false));
        assertEquals("", pref("token"));
        assertEquals("", pref("sign"));
        // Opening that login screen is what finishes main.
        open(next);
        assertTrue(main.isFinishing());
    }
}
