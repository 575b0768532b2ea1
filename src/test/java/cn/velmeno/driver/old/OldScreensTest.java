/*
 * Walks the older personal-centre screens through their normal jobs under Robolectric. These jobs
 * are showing the signed-in driver's profile and lines, editing lines, uploading a certificate
 * photo, registering, and starting or stopping the notification service on push topics. A test
 * opens a screen and clicks a button that starts a child screen; pick then runs a block on that
 * child and returns it. The results are checked both on the parent's views and in the server's
 * user record, read by phone number. Routes are stored as "from~to" code pairs joined by "||".
 */
package cn.velmeno.driver.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.AdapterView;
import android.view.View;

import java.util.List;

import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.module.cityselector.CitySelectActivity;
import cn.velmeno.driver.module.cityselector.ProvinceSelectorActivity;
import cn.velmeno.driver.module.common.ImageGalleryActivity;
import cn.velmeno.driver.module.personalcenter.activity.CommonLinesActivity;
import cn.velmeno.driver.module.personalcenter.activity.CommonLinesBetaActivity;
import cn.velmeno.driver.module.personalcenter.activity.CompletingProfileActivity;
import cn.velmeno.driver.module.personalcenter.activity.PersonalProfileActivity;
import cn.velmeno.driver.module.personalcenter.activity.PersonalProfileBetaActivity;
import cn.velmeno.driver.module.personalcenter.activity.PersonalProfileBetaSpecialVersionActivity;
import cn.velmeno.driver.module.personalcenter.activity.TruckTypeSelectorActivity;
import cn.velmeno.driver.module.personalcenter.activity.UploadPicturesActivity;
import cn.velmeno.driver.service.NotificationService;
import cn.velmeno.driver.view.activity.RegisterActivity;

import com.library.photopicker.PhotoPickerActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One job per older-version screen: shows its data from the stand-in and saves its changes there. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest extends OldBase {

    @Test
    public void personalProfileShowsDriverAndLines() throws Exception {
        signIn();
        PersonalProfileActivity profile = open(PersonalProfileActivity.class);
        // containsAll checks only that each text is present somewhere on the screen, not its order
        // or the view that holds it.
        assertTrue(texts(profile).containsAll(List.of("王建国", PHONE, "厢式货车", "沪A12345", "9.6", "18", "60",
                "上海", "江苏", "北京", "天津")));
    }

    @Test
    public void commonLinesSavesALineAndReturnsTheLines() throws Exception {
        signIn();
        PersonalProfileActivity profile = open(PersonalProfileActivity.class);
        click(profile, R.id.common_lines_button);
        // The block fills the empty third line and submits from inside the editor, which then
        // finishes and hands the lines back to the profile.
        CommonLinesActivity lines = pick(profile, CommonLinesActivity.class, editor -> {
            click(editor, R.id.city_three_out);
            pick(editor, CitySelectActivity.class, city("浙江", "杭州"));
            click(editor, R.id.city_three_in);
            pick(editor, CitySelectActivity.class, city("安徽", "合肥"));
            click(editor, R.id.submit);
        });
        assertTrue(lines.isFinishing());
        // The new pair is appended after the two seeded ones; this city picker yields codes such
        // as 330100 and 340100, while the province picker in the beta editor yields 330000 and
        // 340000.
        assertEquals("310000~320000||110000~120000||330100~340100", user(PHONE).get("line").getAsString());
        List<String> shown = texts(profile.findViewById(R.id.common_line_list));
        // The shown texts are passed as the failure message, so a miss prints what was on screen.
        // The returned line is labelled with province plus city names, while the seeded lines keep
        // province names.
        assertTrue(shown.toString(), shown.containsAll(List.of("上海", "天津", "浙江省杭州市", "安徽省合肥市")));
        // After reopening, the screen builds its lines from the stored record and shows bare city
        // names.
        assertTrue(texts(open(PersonalProfileActivity.class)).containsAll(List.of("杭州", "合肥"))); // reopened: city names
    }

    @Test
    public void personalProfileBetaShowsProfileAndItsStatus() throws Exception {
        signIn();
        PersonalProfileBetaActivity profile = open(PersonalProfileBetaActivity.class);
        // The approved-status text appears for this seeded driver; a newly registered driver in
        // OldRulesTest does not get it.
        assertTrue(texts(profile).containsAll(List.of("王建国", PHONE, "厢式货车", "沪A12345", "已完善已审核", "北京")));

        // an approved profile shows its certificates instead of offering an upload
        click(profile, R.id.image_history_id_card);
        // The gallery's first image is the site address joined to the stored relative id_card
        // path, so the screen takes the path from the record.
        Intent gallery = Screens.nextStarted();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("http://app.freight.example" + user(PHONE).get("id_card").getAsString(),
                gallery.getStringArrayListExtra("images").get(0));
    }

    @Test
    public void commonLinesBetaSavesALineAndReturnsTheLines() throws Exception {
        signIn();
        PersonalProfileBetaActivity profile = open(PersonalProfileBetaActivity.class);
        click(profile, R.id.btn_common_lines_edit);
        CommonLinesBetaActivity lines = pick(profile, CommonLinesBetaActivity.class, editor -> {
            // Route three is filled through the province picker, so the stored pair uses
            // province-level codes.
            click(editor, R.id.route3);
            pick(editor, ProvinceSelectorActivity.class, provinces("浙江", "安徽"));
            click(editor, R.id.submit_button);
        });
        assertTrue(lines.isFinishing());
        assertEquals("310000~320000||110000~120000||330000~340000", user(PHONE).get("line").getAsString());
        List<String> shown = texts(profile.findViewById(R.id.list_personal_info_common_lines));
        assertTrue(shown.toString(), shown.containsAll(List.of("上海", "天津", "浙江", "安徽")));
    }

    @Test
    public void specialVersionProfileUploadsACertificatePhoto() throws Exception {
        signIn();
        PersonalProfileBetaSpecialVersionActivity profile = open(PersonalProfileBetaSpecialVersionActivity.class);
        assertTrue(texts(profile).containsAll(List.of("王建国", PHONE, "厢式货车", "沪A12345", "上海", "天津")));
        // Kept so that the check below proves the upload replaced the stored path.
        String before = user(PHONE).get("operation_certificate").getAsString();

        click(profile, R.id.image_personal_profile_transport_license);
        pick(profile, UploadPicturesActivity.class, uploader -> {
            photoOnPhone();
            // This screen's uploader adds a photo through picture_add_image; the uploader reached
            // from the beta profile in OldRulesTest uses picture_image.
            click(uploader, R.id.picture_add_image);
            pick(uploader, PhotoPickerActivity.class, FIRST_PHOTO);
            assertTrue(uploader.isFinishing());
        });
        String after = user(PHONE).get("operation_certificate").getAsString();
        assertNotEquals(before, after);
        assertTrue(after.startsWith("/upload/cert/"));
    }

    @Test
    public void registerStepTwoSubmitsTheTruckAndMovesToStepThree() throws Exception {
        signIn();
        Steps steps = new Steps();
        // Step events go through the default EventBus; unregistering in finally keeps this
        // subscriber from receiving posts in later tests, even when an assertion fails.
        EventBus.getDefault().register(steps);
        try {
            Activity host = open(Activity.class);
            View step = stepTwo(host);
            // The truck type and the lines are picked through their layouts; the line list then
            // shows the picked pair as from, arrow, to.
            step.findViewById(R.id.profile_truck_type_layout).performClick();
            pick(host, TruckTypeSelectorActivity.class, truckType("平板车"));
            step.findViewById(R.id.profile_common_lines_layout).performClick();
            pick(host, CommonLinesBetaActivity.class, editor -> {
                click(editor, R.id.route1);
                pick(editor, ProvinceSelectorActivity.class, provinces("浙江", "安徽"));
                click(editor, R.id.submit_button);
            });
            AdapterView<?> list = (AdapterView<?>) step.findViewById(R.id.my_list_view_common_lines);
            assertEquals(List.of("浙江", "→", "安徽"), texts(list.getAdapter().getView(0, null, list)));

            step.findViewById(R.id.profile_submit_btn).performClick();
            // After queued work runs, exactly one step event, 3, has been posted, and the record
            // holds the listed values in the order the fields are named.
            Screens.settle();
            assertEquals(List.of(3), steps.which);
            assertEquals(List.of("李大力", "3", "苏E77777", "13", "30", "80", "330000~340000"),
                    fields(user(PHONE), "real_name", "cart_type", "cart_no", "length", "load", "volume", "line"));
        } finally {
            EventBus.getDefault().unregister(steps);
        }
    }

    @Test
    public void registerWithSmsCodeOpensCompletingProfile() throws Exception {
        String phone = "13900000021";
        RegisterActivity reg = register(phone);
        // After a successful register, the submit button is still enabled, the profile-completion
        // screen is the next one started, and the register screen closes.
        assertTrue(reg.findViewById(R.id.accountRegister).isEnabled());

        assertEquals(CompletingProfileActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertTrue(reg.isFinishing());
        assertEquals(phone, pref("phone_number"));
        // The device id kept in preferences is the one the server stored as device_no.
        assertEquals(pref("device_id"), user(phone).get("device_no").getAsString());
    }

    @Test
    public void pushTopicsStartAndStopTheNotificationService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        deliver(push("appName:startService"));
        // A start topic starts the notification service, which Robolectric records as the next
        // started service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());

        // the system now lists the service as running
        RunningServiceInfo running = new RunningServiceInfo();
        running.service = started.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        deliver(push("appName:stopService"));
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
