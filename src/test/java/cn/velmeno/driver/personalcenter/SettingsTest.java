/*
 * Robolectric tests reach settings through the personal-center tab. They check the password
 * change, logging out, the server switch and the pages of the about and agreement screens. Session
 * values are read from preferences with pref. A captured session is replayed by a direct request
 * to show the server no longer accepts it. Web screens are judged by the last URL their WebView
 * loaded.
 */
package cn.velmeno.driver.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ToggleButton;

import java.io.IOException;

import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.module.authorization.LoginActivity;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.module.personalcenter.activity.AboutUSActivity;
import cn.velmeno.driver.module.personalcenter.activity.AboutUSActivity2;
import cn.velmeno.driver.module.personalcenter.activity.SettingsActivity;
import cn.velmeno.driver.module.personalcenter.activity.UpdatePasswordActivity;
import cn.velmeno.driver.module.personalcenter.activity.UseAgreementActivity;
import cn.velmeno.driver.module.personalcenter.activity.UseAgreementActivity2;
import cn.velmeno.driver.module.v2.V2CommonLinesActivity;
import cn.velmeno.driver.module.v2.V2DomainSwitchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 5, 6, 8 and 52: password change, log out, server switch, about and agreement pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends PcBase {

    /**
     * Settings is reached the way a driver reaches it, through the tab and its entry, so it sits
     * above the main screen.
     */
    private SettingsActivity openSettings(MainActivity main) {
        click(main, R.id.personal_center_tab);
        click(main, R.id.settings_entry);
        return openNext(SettingsActivity.class);
    }

    private static void changePassword(Activity screen, String old, String now) {
        type(screen, R.id.old_password_edit, old);
        type(screen, R.id.new_password_edit, now);
        click(screen, R.id.submit_button);
    }

    /**
     * The last URL the screen's WebView was asked to load, as recorded by Robolectric's shadow.
     */
    private static String page(Activity screen, int webView) {
        return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void passwordIsChangedOnlyWithTheRightOldOne() {
        SettingsActivity settings = openSettings(loginToMain());
        click(settings, "修改密码");
        UpdatePasswordActivity screen = openNext(UpdatePasswordActivity.class);
        // A wrong old password, and then a new one equal to the old, are each refused before the
        // change succeeds and closes the screen.
        changePassword(screen, "654321", "abc12345");
        assertEquals("密码错误", toast());
        changePassword(screen, "123456", "123456");
        assertEquals("新密码与当前密码不得相同", toast());
        changePassword(screen, "123456", "abc12345");
        assertEquals("您已成功修改密码", toast());
        assertTrue(screen.isFinishing());
        // The session the answer carried goes on working, and the new password signs in.
        assertEquals(2, ((ListView) open(V2CommonLinesActivity.class).findViewById(R.id.list_my_line)).getCount());
        // Signing in with the new password starts the main screen.
        signIn(PHONE, "abc12345");
        assertTrue(Screens.nextStarted().getComponent().getClassName().endsWith(".MainActivity"));
    }

    @Test
    public void logOutEndsTheSessionAndReturnsToLogin() throws IOException {
        MainActivity main = loginToMain();
        SettingsActivity settings = openSettings(main);
        // Captured before logging out, because logging out clears the preferences.
        String[] session = {"token", pref("token"), "sign", pref("sign")};
        click(settings, "退出登录");
        clickInDialog("确定");
        openNext(LoginActivity.class);
        // Logging out closes both settings and the main screen beneath it.
        assertTrue(settings.isFinishing() && main.isFinishing());
        assertEquals("", pref("token"));
        // The server refuses the old session when it is replayed directly.
        assertTrue(post(ApiUrls.accountDetailUrl, null, session).contains("token_error"));
    }

    @Test
    public void aboutAndAgreementShowTheBundledPagesUntilTheServerNamesThem() {
        // Without a signed-in session, these screens load the pages bundled in the app's assets.
        assertEquals("file:///android_asset/settings/aboutUs.html", page(open(AboutUSActivity2.class), R.id.webView));
        assertEquals("file:///android_asset/settings/agree.html", page(open(UseAgreementActivity.class), R.id.wv_content));
        SettingsActivity settings = openSettings(loginToMain());
        // After sign-in, the same screens load addresses named by the server instead.
        click(settings, "关于我们");
        assertEquals("https://driver.logistics.example/about_us.html",
                page(openNext(AboutUSActivity.class), R.id.webView));
        click(settings, "使用协议");
        assertEquals("https://driver.logistics.example/service.html",
                page(openNext(UseAgreementActivity.class), R.id.wv_content));
        // The second agreement screen also uses the server's page once it is known.
        assertEquals("https://driver.logistics.example/service.html",
                page(open(UseAgreementActivity2.class), R.id.wv_content));
    }

    @Test
    public void domainSwitchStoresTheChoiceAndLogsOut() {
        signIn();
        V2DomainSwitchActivity screen = open(V2DomainSwitchActivity.class);
        // Choosing the test server logs out. The login screen starts with is_close_mainpage set,
        // this screen finishes and the token is cleared.
        click(screen, R.id.test_row);
        Intent next = Screens.nextStarted();
        assertTrue(next.getComponent().getClassName().endsWith(".LoginActivity"));
        assertTrue(next.getBooleanExtra("is_close_mainpage", false) && screen.isFinishing());
        assertEquals("", pref("token"));
        // Reopened, the screen shows the stored choice: test on, official off.
        V2DomainSwitchActivity again = open(V2DomainSwitchActivity.class);
        assertTrue(((ToggleButton) again.findViewById(R.id.test_toggle_button)).isChecked());
        assertFalse(((ToggleButton) again.findViewById(R.id.official_toggle_button)).isChecked());
    }
}
