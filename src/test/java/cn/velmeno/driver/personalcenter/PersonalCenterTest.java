/*
 * Tests sign in, switch to the personal-center tab and check the figures it shows from the test
 * server. They also check that no load runs when the screen is destroyed before its delayed first
 * load, and where each entry leads. Started screens are read with Screens.nextStarted right after
 * each click, one intent per click.
 */
package cn.velmeno.driver.personalcenter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 40 and 53: the personal-center tab, its entries and the customer-service call. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest extends PcBase {

    /**
     * Signs in to the main screen and switches to the personal-center tab. The tests then read the
     * tab's views from this same activity.
     */
    private MainActivity openTab() {
        MainActivity main = loginToMain();
        click(main, R.id.personal_center_tab);
        return main;
    }

    @Test
    public void showsTheDriversFiguresFromTheServer() {
        MainActivity main = openTab();
        assertEquals("王建国", text(main, R.id.name_text));
        assertEquals("2", text(main, R.id.orderTotalText));
        // Income is shown with a thousands separator.
        assertEquals("5,700", text(main, R.id.incomeText));
        assertEquals(5f, ((RatingBar) main.findViewById(R.id.ratingBar)).getRating(), 0.01);
        assertEquals(View.VISIBLE, main.findViewById(R.id.verifiedIcon).getVisibility());
        // The avatar counts as loaded when its drawable reports a 100-pixel intrinsic width.
        assertEquals(100, ((ImageView) main.findViewById(R.id.avatarView)).getDrawable().getIntrinsicWidth());
        // The broker rates the second completed order; back on the tab the average is reloaded.
        server.assess("YD4002", "3", "还行");
        // Clicking the tab again reloads the figures from the server.
        click(main, R.id.personal_center_tab);
        assertEquals(4f, ((RatingBar) main.findViewById(R.id.ratingBar)).getRating(), 0.01);
    }

    @Test
    public void leavingHomeWithinTheFirstSecondLoadsNothingAfterwards() {
        build(login()).pause().stop().destroy(); // before the tab's delayed first load
        Screens.settle();
        assertEquals("", pref("order_total")); // no load ran for the closed screen
    }

    @Test
    public void entriesOpenTheirScreensAndServiceIsCalled() {
        MainActivity main = openTab();
        // Entries and expected screen names pair by index. The transaction and income entries both
        // open TransactionRecordsActivity.
        int[] entries = {R.id.assess_entry, R.id.transaction_entry, R.id.income_entry, R.id.common_lines_entry,
                R.id.settings_entry, R.id.test_entry};
        String[] screens = {"AssessRecordsActivity", "TransactionRecordsActivity", "TransactionRecordsActivity",
                "V2CommonLinesActivity", "SettingsActivity", "TestActivity"};
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            // The regex drops everything up to the last dot, so
            // .module.personalcenter.activity.SettingsActivity becomes SettingsActivity.
            assertEquals(screens[i], Screens.nextStarted().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        // The service entry asks first. Only after the dialog is confirmed is the call intent
        // started, and it dials straight away with ACTION_CALL rather than opening the dialer.
        click(main, R.id.message_entry);
        clickInDialog("确定");
        Intent call = Screens.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }
}
