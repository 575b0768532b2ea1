/*
 * Drives the older driver screens under Robolectric into states they must refuse, then checks the
 * answer: the toast text, that no further screen or service was started, and that the server's
 * user record kept its seeded values. Each test signs in or registers, opens a screen, clicks
 * through it, and then reads the record by phone number. Saved routes are one string of "from~to"
 * code pairs joined by "||", so an unchanged string shows that nothing was written.
 */
package cn.velmeno.driver.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.CheckBox;

import java.util.List;

import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.module.personalcenter.activity.CommonLinesActivity;
import cn.velmeno.driver.module.personalcenter.activity.CommonLinesBetaActivity;
import cn.velmeno.driver.module.personalcenter.activity.PersonalProfileBetaActivity;
import cn.velmeno.driver.module.personalcenter.activity.TruckTypeSelectorActivity;
import cn.velmeno.driver.module.personalcenter.activity.UploadPicturesActivity;
import cn.velmeno.driver.module.cityselector.CitySelectActivity;
import cn.velmeno.driver.view.activity.RegisterActivity;

import com.library.photopicker.PhotoPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The checks, branches and error answers the older screens' jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class OldRulesTest extends OldBase {

    @Test
    public void lineEditorsRefuseGapsAndEmptyRoutes() throws Exception {
        signIn();
        CommonLinesBetaActivity beta = open(CommonLinesBetaActivity.class,
                intent(CommonLinesBetaActivity.class).putExtra("flag", true));
        // Route two is refused while route one is empty; no activity started for a result shows
        // the province picker never opened.
        click(beta, R.id.route2);
        assertEquals("请完善上条路线信息", toast());
        assertNull(shadowOf(beta).getNextStartedActivityForResult());
        click(beta, R.id.submit_button);
        assertEquals("请至少选择一条路线", toast());

        // The older editor is opened with the flag false, and here the arrival city of line one is
        // refused while its departure city is unset.
        CommonLinesActivity old = open(CommonLinesActivity.class, intent(CommonLinesActivity.class).putExtra("flag", false));
        click(old, R.id.city_one_in);
        assertEquals("您还没有选择出发地", toast());
        click(old, R.id.city_one_out);
        // Only the departure of line one is set, so the submit finds an incomplete route and the
        // screen stays open.
        pick(old, CitySelectActivity.class, city("浙江", "杭州"));
        click(old, R.id.submit);
        assertEquals("请完善路线信息", toast());
        assertFalse(old.isFinishing());
        // The two seeded lines are still stored, so the refused submit wrote nothing.
        assertEquals("310000~320000||110000~120000", user(PHONE).get("line").getAsString());
    }

    @Test
    public void registerRefusesKnownPhoneAndWrongCode() throws Exception {
        RegisterActivity reg = open(RegisterActivity.class);
        // PHONE is an already registered account, so asking for a code is refused at once.
        type(reg, R.id.mobileNum, PHONE);
        click(reg, R.id.sendVerifyCodeBtn);
        assertEquals("该手机号已注册", toast());

        String phone = "13900000022";
        reg = open(RegisterActivity.class);
        type(reg, R.id.mobileNum, phone);
        click(reg, R.id.sendVerifyCodeBtn);
        // Types a code that cannot match the issued one: "111111" when the server issued "000000",
        // otherwise "000000".
        type(reg, R.id.inputVerifyCode, server.smsCode(phone).equals("000000") ? "111111" : "000000");
        type(reg, R.id.inputPwd, "abc123");
        ((CheckBox) reg.findViewById(R.id.agreePolicyCheckbox)).setChecked(true);
        click(reg, R.id.accountRegister);
        assertEquals("验证码错误", toast());
        assertFalse(reg.isFinishing());
        // No next screen was started, so the failed registration neither moves on nor closes.
        assertNull(Screens.nextStarted());
    }

    @Test
    public void registerStepTwoChecksTruckTypeAndLinesBeforeSending() throws Exception {
        signIn();
        Activity host = open(Activity.class);
        // The step-two view is hosted in a bare Activity; its submit checks the truck type first
        // and the lines second.
        View step = stepTwo(host);
        step.findViewById(R.id.profile_submit_btn).performClick();
        assertEquals("请选择车型", toast());

        step.findViewById(R.id.profile_truck_type_edit).performClick();
        pick(host, TruckTypeSelectorActivity.class, truckType("平板车"));
        step.findViewById(R.id.profile_submit_btn).performClick();
        Screens.settle();
        assertEquals("请至少添加1条常用路线", toast());
        // The stored real name is still the seeded one, showing step two sent nothing.
        assertEquals("王建国", user(PHONE).get("real_name").getAsString());
    }

    @Test
    public void betaProfileOfANewDriverUploadsCertificateInsteadOfShowingIt() throws Exception {
        String phone = "13900000023";
        register(phone);
        Screens.nextStarted();

        PersonalProfileBetaActivity profile = open(PersonalProfileBetaActivity.class);
        // A newly registered driver lacks the approved status, so tapping a certificate opens the
        // uploader instead of the gallery.
        assertFalse(texts(profile).contains("已完善已审核"));
        click(profile, R.id.image_history_driving_license);
        UploadPicturesActivity uploader = pick(profile, UploadPicturesActivity.class, up -> {
            photoOnPhone();
            click(up, R.id.picture_image);
            pick(up, PhotoPickerActivity.class, FIRST_PHOTO);
        });
        assertTrue(uploader.isFinishing());
        // Only the driving licence got an upload path; the untouched ID card stays an empty
        // string.
        List<String> certs = fields(user(phone), "driving_license", "id_card");
        assertTrue(certs.get(0).startsWith("/upload/cert/"));
        assertEquals("", certs.get(1));
    }

    @Test
    public void pushTopicsOnlyActOnTheServiceStateTheyExpect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With no service listed as running, a stop topic stops nothing, and an unknown topic
        // starts nothing.
        deliver(push("appName:stopService"));
        assertNull(shadowOf(app).getNextStoppedService());
        deliver(push("appName:other"));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
