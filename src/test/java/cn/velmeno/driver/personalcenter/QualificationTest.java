/*
 * Robolectric tests cover qualification in three cases. A driver registered by direct requests
 * adds truck data and five certificate photos, submits and is approved. The default driver with a
 * rejected photo must upload it again. The pager prototype TestActivity is checked for the
 * in-transit refusal and for an offline submit. Photos go through choosePhoto, records are read
 * back with user, and server.audit sets audit results between steps.
 * offlineSubmitGivesTheButtonBack switches the network off and back on around its one submit.
 */
package cn.velmeno.driver.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.module.personalcenter.activity.TruckTypeSelectorActivity;
import cn.velmeno.driver.module.test.TestActivity;
import cn.velmeno.driver.module.v2.V2ProfileQualificationActivity;
import cn.velmeno.driver.module.v2.V2SelectTruckLengthActivity;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.PasswordEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 44: qualification (personal and truck data, five certificate photos) submitted, audited, shown at home. */
@RunWith(RobolectricTestRunner.class)
public class QualificationTest extends PcBase {

    /**
     * A phone number other than the default driver's, so registration creates a new account.
     */
    private static final String NEW_PHONE = "13900001111";
    private static final String WAITING = "您的资料正在审核中，请耐心等待";

    /** A driver who registered on another phone and did registration step two (name and truck, no photos). */
    private void registeredDriver() throws IOException {
        // The send request makes the server issue a code, which server.smsCode reads back for the
        // registration.
        post(ApiUrls.sendVerifyCodeUrl, null, "phone", NEW_PHONE);
        String json = post(ApiUrls.registerUrl, null, "phone", NEW_PHONE, "verify_code", server.smsCode(NEW_PHONE),
                "pwd", PasswordEncoder.encode("123456"));
        // The registration answer's token and sign authorize step two. Name and truck are sent;
        // photos are not.
        json = post(ApiUrls.updatePersonalInfoUrl, null, "token", JsonUtils.getToken(json), "sign",
                JsonUtils.getSign(json), "real_name", "李四", "cart_type", "2", "cart_no", "沪B54321", "length", "9.6",
                "load", "10", "volume", "40");
        // The answer text serves as the failure message, so a refused step shows the server's
        // reason.
        assertTrue(json, JsonUtils.isStatusOk(json));
    }

    @Test
    public void newDriverQualifiesAndTheApprovalShowsAtHome() throws Exception {
        registeredDriver();
        MainActivity main = loginToMain(NEW_PHONE, PASSWORD);
        click(main, R.id.personal_center_tab);
        // Until the profile is complete the personal center names the driver by phone, without the badge.
        assertEquals(NEW_PHONE, text(main, R.id.name_text));
        assertEquals(View.GONE, main.findViewById(R.id.verifiedIcon).getVisibility());

        // The name from step two is already filled in.
        V2ProfileQualificationActivity screen = open(V2ProfileQualificationActivity.class);
        assertEquals("李四", text(screen, R.id.real_name_edit));
        String photo = photoOnPhone();
        for (int id : new int[]{R.id.id_card_image, R.id.driver_license_image}) {
            click(screen, id);
            choosePhoto(screen, photo);
        }
        // With only two of the five photos, the submit is refused.
        click(screen, R.id.submit_btn);
        assertEquals("请完整上传5张证件照片", toast());

        click(screen, R.id.tab_truck_text);
        click(screen, R.id.truck_type_text);
        pick(screen, TruckTypeSelectorActivity.class, truckType("平板车"));
        click(screen, R.id.truck_length_text);
        // The 13m choice is saved as length 13, and 平板车 is stored as type 3.
        pick(screen, V2SelectTruckLengthActivity.class, lengths -> click(lengths, "13m"));
        for (int id : new int[]{R.id.driving_license_image, R.id.operation_certificate_image, R.id.person_cart_image}) {
            click(screen, id);
            choosePhoto(screen, photo);
        }
        click(screen, R.id.submit_btn);
        assertTrue(dialogTexts().contains(WAITING));
        JsonObject record = user(NEW_PHONE);
        assertEquals("3", record.get("cart_type").getAsString());
        assertEquals("13", record.get("length").getAsString());
        // The record is marked complete and put under audit, and the photos are stored under
        // /upload/.
        assertEquals("2", record.get("personal_data_complete").getAsString());
        assertEquals(1, record.getAsJsonObject("audit_data").get("is_audit").getAsInt());
        assertTrue(record.get("person_cart_image").getAsString().startsWith("/upload/"));
        // The main screen, still open beneath, now names the driver instead of the phone.
        assertEquals("李四", text(main, R.id.name_text));

        // Approves the driver on the server. Reopening the main screen then shows the approval
        // dialog, and the tab shows the verified badge.
        server.audit(NEW_PHONE, 3, "");
        MainActivity home = open(MainActivity.class);
        assertTrue(dialogTexts().contains("恭喜，您的资料已审核通过，现在可以接单了。"));
        click(home, R.id.personal_center_tab);
        assertEquals(View.VISIBLE, home.findViewById(R.id.verifiedIcon).getVisibility());
    }

    @Test
    public void rejectedPhotoShowsAtHomeAndMustBeRedone() throws Exception {
        // Set before login so the home screen shows the rejection reason and offers the way to the
        // qualification screen.
        server.audit(PHONE, 2, "身份证照片模糊", "1");
        MainActivity main = loginToMain();
        assertTrue(dialogTexts().contains("身份证照片模糊"));
        clickInDialog("去修改资料");
        V2ProfileQualificationActivity screen = openNext(V2ProfileQualificationActivity.class);
        // Fields stay editable after a rejection, so the name can be changed.
        assertTrue(screen.findViewById(R.id.real_name_edit).isEnabled());
        type(screen, R.id.real_name_edit, "王建军");
        click(screen, R.id.submit_btn);
        // The rejected ID-card photo has to be replaced before submit is accepted.
        assertEquals("请重新上传身份证照", toast());

        click(screen, R.id.id_card_image);
        choosePhoto(screen, photoOnPhone());
        // A failed offline submit must leave the button enabled, so the second submit can go
        // through.
        offlineSubmitGivesTheButtonBack(screen);
        click(screen, R.id.submit_btn);
        assertTrue(dialogTexts().contains(WAITING));
        // The changed name reaches the server together with the new photo.
        assertEquals("王建军", user(PHONE).get("real_name").getAsString());
        assertEquals(1, user(PHONE).getAsJsonObject("audit_data").get("is_audit").getAsInt());
    }

    @Test
    public void pagerPrototypeShowsTheProfileAndRefusesEditsDuringATransport() {
        // The default driver has an order in transit, so editing is refused and the submit button
        // stays hidden.
        signIn();
        TestActivity screen = open(TestActivity.class);
        assertTrue(texts(screen).containsAll(Arrays.asList("王建国", "厢式货车", "沪A12345", "9.6m", "18", "60")));
        click(screen, "编辑资料");
        assertEquals("您有在途运单，无法更改个人资料", toast());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.submit_btn).getVisibility());
    }

    @Test
    public void pagerPrototypeGivesTheSubmitButtonBackAfterAnOfflineTry() throws Exception {
        // The same rejection as in the test above, so the prototype also asks for the ID-card
        // photo again.
        server.audit(PHONE, 2, "身份证照片模糊", "1");
        signIn();
        TestActivity screen = open(TestActivity.class);
        click(screen, R.id.id_card_image);
        choosePhoto(screen, photoOnPhone());
        offlineSubmitGivesTheButtonBack(screen);
        click(screen, R.id.submit_btn);
        assertTrue(dialogTexts().contains(WAITING));
    }

    /** An offline submit shows the network toast and leaves the button enabled; the network is on again after. */
    private static void offlineSubmitGivesTheButtonBack(Activity screen) {
        setNetwork(false);
        click(screen, R.id.submit_btn);
        assertEquals("网络连接失败，请检查一下网络设置", toast());
        // Asserted before the network is turned back on, so it checks the button state the failure
        // left.
        assertTrue(screen.findViewById(R.id.submit_btn).isEnabled());
        setNetwork(true);
    }
}
