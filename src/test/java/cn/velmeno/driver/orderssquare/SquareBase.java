/*
 * Static helpers let order-square tests read and drive the order list on the main screen's pager.
 * Reading and clicking both go through the plain ListView unwrapped from its pull-to-refresh
 * wrapper. Before a row's view is looked up, the row is scrolled into view and the screen is
 * settled, because only rows laid out on screen exist as child views.
 */
package cn.velmeno.driver.orderssquare;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import cn.velmeno.driver.AppTest;
import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.model.OrderPush;
import cn.velmeno.driver.module.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

/** The home screen that sign-in opens, and the orders square on its first page. */
public abstract class SquareBase extends AppTest {

    static int page(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem();
    }

    static ListView list(MainActivity main) {
        return squareList(main).getRefreshableView();
    }

    static List<String> rowSns(MainActivity main) {
        ListView lv = list(main);
        List<String> out = new ArrayList<>();
        // Footer views sit after the data, so subtracting them leaves only order rows. With 3
        // orders and 1 footer, the loop reads positions 0 to 2.
        for (int i = 0; i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            out.add(((OrderPush.Data1.Data2) lv.getItemAtPosition(i)).order_sn);
        }
        return out;
    }

    static View row(MainActivity main, int position) {
        ListView lv = list(main);
        lv.setSelection(position);
        Screens.settle(200);
        // Children are counted from the first visible row, not from the adapter. After scrolling
        // to position 7 with row 7 first visible, the row is child 0.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    static void tap(MainActivity main, int position, int button) {
        row(main, position).findViewById(button).performClick();
        Screens.settle();
    }
}
