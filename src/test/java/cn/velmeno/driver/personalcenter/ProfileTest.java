/*
 * Robolectric tests open the profile screens as the default driver. They check what the screens
 * show, the picture upload, the truck-length and truck-type rules on saving, and what the
 * description, truck-type grid and city pickers hand back. After each save the server state is
 * read back through user(PHONE). Pickers are driven through pick, which runs the given steps
 * inside the screen the host opened. The audit record is set on the server before sign-in so the
 * screens load it.
 */
package cn.velmeno.driver.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.Arrays;

import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.module.cityselector.CitySelectActivity;
import cn.velmeno.driver.module.common.ImageGalleryActivity;
import cn.velmeno.driver.module.personalcenter.activity.CompletingProfileActivity;
import cn.velmeno.driver.module.personalcenter.activity.CompletingProfileSpecialVersionActivity;
import cn.velmeno.driver.module.personalcenter.activity.TruckDescriptionActivity;
import cn.velmeno.driver.module.personalcenter.activity.TruckTypeSelectorActivity;
import cn.velmeno.driver.module.personalcenter.activity.V2TruckLengthSelectorActivity;
import cn.velmeno.driver.module.v2.V2PersonalProfileActivity;
import cn.velmeno.driver.module.v2.V2SelectTruckLengthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 45 to 51: the profile screens, the photo upload, the truck and place pickers. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends PcBase {

    /**
     * Fails unless the screen finished with RESULT_OK. A cancelled pick is therefore caught here
     * rather than later as a missing extra.
     */
    private static Intent result(Activity screen) {
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    /**
     * The full class name of the next started screen, checked either exactly or by suffix.
     */
    private static String started() {
        return Screens.nextStarted().getComponent().getClassName();
    }

    @Test
    public void profileShowsTheDriverAndARejectedPhotoIsReplaced() throws Exception {
        // Set before sign-in so the profile loads this audit. The test then expects the
        // driving-license photo, not the ID card, to open the upload screen.
        server.audit(PHONE, 2, "行驶证不清晰", "3");
        signIn();
        V2PersonalProfileActivity profile = open(V2PersonalProfileActivity.class);
        assertTrue(texts(profile).containsAll(Arrays.asList("王建国", PHONE, "厢式货车", "沪A12345", "9.6", "18", "60",
                "上海", "江苏", "北京", "天津")));
        // An accepted photo only opens in the gallery; the rejected one opens the upload screen.
        click(profile, R.id.idCardImage);
        assertEquals(ImageGalleryActivity.class.getName(), started());
        // Kept to show that the upload replaced the stored path.
        String before = user(PHONE).get("driving_license").getAsString();
        click(profile, R.id.drivingLicenseImage);
        Activity upload = choosePhoto(profile, photoOnPhone());
        assertEquals("上传行驶证照", text(upload, R.id.title_text));
        // The upload ends with the under-review dialog, and the server record is back under audit.
        assertTrue(dialogTexts().contains("您的资料正在审核中，请耐心等待"));
        JsonObject record = user(PHONE);
        assertNotEquals(before, record.get("driving_license").getAsString());
        assertEquals(1, record.getAsJsonObject("audit_data").get("is_audit").getAsInt());

        // Lines can also be added from the profile; the new one is appended after the two existing
        // ones.
        click(profile, "+添加新路线");
        pickLine(profile, "广东", "广西");
        assertEquals("上海-江苏,北京-天津,广东-广西", user(PHONE).get("line_desc").getAsString());
    }

    @Test
    public void completingTheProfileNeedsALineThenSaves() throws Exception {
        signIn();
        CompletingProfileActivity screen = open(CompletingProfileActivity.class);
        type(screen, R.id.activity_completing_profile_edt_name, "王建国");
        click(screen, R.id.activity_completing_profile_edt_truck_type);
        pick(screen, TruckTypeSelectorActivity.class, truckType("高栏车"));
        // Typed in lower case; the saved plate is checked in upper case below.
        type(screen, R.id.activity_completing_profile_edt_truck_license_plate, "沪a12345");

        click(screen, R.id.activity_completing_profile_edt_truck_length);
        pick(screen, V2SelectTruckLengthActivity.class, lengths -> {
            ((CheckBox) lengths.findViewById(R.id.cb_truckle_ngth_other)).setChecked(true);
            type(lengths, R.id.edit_text_other_truck_length, "30");
            click(lengths, "完成");
            assertEquals("车长不得超过25米", toast());
            type(lengths, R.id.edit_text_other_truck_length, ".");
            click(lengths, "完成");
            assertEquals("请填写正确的车长", toast());
            assertFalse(lengths.isFinishing());
            type(lengths, R.id.edit_text_other_truck_length, "12.34");
            click(lengths, "完成");
        });
        type(screen, R.id.activity_completing_profile_edt_load_capacity, "20");
        type(screen, R.id.activity_completing_profile_edt_load_area, "50");
        click(screen, "提交");
        // Submit is refused while no line has been added on this screen.
        assertEquals("请至少添加1条常用路线", toast());

        click(screen, "添加路线");
        pickLine(screen, "广东", "广西");
        click(screen, "提交");
        JsonObject record = user(PHONE);
        // 高栏车 is stored as type 4, the plate is upper-cased, and 12.34 is saved as 12.3, with one
        // decimal place.
        assertEquals("[4, 沪A12345, 12.3, 20, 50]", Arrays.asList(record.get("cart_type").getAsString(),
                record.get("cart_no").getAsString(), record.get("length").getAsString(),
                record.get("load").getAsString(), record.get("volume").getAsString()).toString());
        assertTrue(record.get("line_desc").getAsString().endsWith("广东-广西"));
        // A successful save goes on to the main screen.
        assertTrue(started().endsWith(".MainActivity"));
    }

    @Test
    public void specialVersionStartsFromTheViewedProfile() throws Exception {
        signIn();
        open(V2PersonalProfileActivity.class);
        // Opened after the profile screen, and expected to show the values the profile loaded.
        CompletingProfileSpecialVersionActivity screen = open(CompletingProfileSpecialVersionActivity.class);
        assertTrue(texts(screen).containsAll(Arrays.asList("王建国", "厢式货车", "沪A12345", "9.6", "18", "60")));
        click(screen, R.id.complete_personal_profile_truck_type_text);
        pick(screen, TruckTypeSelectorActivity.class, truckType("冷藏车"));
        type(screen, R.id.complete_personal_profile_length_edit, "23");
        click(screen, "提交");
        // This screen's limit is 22 m, lower than the 25 m of the length picker in the test above.
        assertEquals("车长不能超过22米", toast());
        type(screen, R.id.complete_personal_profile_length_edit, "17.5");
        click(screen, "提交");
        assertEquals("编辑个人资料成功", toast());
        // 冷藏车 is stored as type 5.
        assertEquals("5", user(PHONE).get("cart_type").getAsString());
        assertEquals("17.5", user(PHONE).get("length").getAsString());
        assertTrue(started().endsWith(".MainActivity"));
    }

    @Test
    public void truckDescriptionTypeGridAndCityAreChosen() {
        // Starts with code 2 (带GPS) chosen and a remark. Tapping 可拼车 adds code 3, so the result
        // lists 2,3 and shows both labels joined by three spaces. The remark passes through
        // unchanged.
        TruckDescriptionActivity description = open(TruckDescriptionActivity.class,
                intent(TruckDescriptionActivity.class).putExtra("code", new String[]{"2"}).putExtra("remark", "车况良好"));
        click(description, "可拼车");
        click(description, "确定");
        Intent chosen = result(description);
        assertEquals("2,3", chosen.getStringExtra("truck_upload_description"));
        assertEquals("带GPS   可拼车", chosen.getStringExtra("truck_show_description"));
        assertEquals("车况良好", chosen.getStringExtra("truck_remark"));

        V2TruckLengthSelectorActivity grid = open(V2TruckLengthSelectorActivity.class);
        // The grid has four truck types. Tapping 冷藏车 returns 5, the same code the type picker
        // stores, under the key select_upload_truck_length.
        assertEquals(4, ((GridView) grid.findViewById(R.id.grid_view)).getCount());
        clickRow((GridView) grid.findViewById(R.id.grid_view), "冷藏车");
        assertEquals("5", result(grid).getStringExtra("select_upload_truck_length"));

        CitySelectActivity city = open(CitySelectActivity.class);
        // Province and then city are tapped in the same list. The result joins their names and
        // gives the city's code.
        clickRow((ListView) city.findViewById(R.id.cityListView), "浙江");
        clickRow((ListView) city.findViewById(R.id.cityListView), "杭州");
        assertEquals("浙江省杭州市", result(city).getStringExtra("INTENT_SELECTED_ADDRESS"));
        assertEquals("330100", result(city).getStringExtra("INTENT_SELECTED_ADDRESS_ID"));
    }
}
