/*
 * Robolectric tests add 20 rated, completed orders to the default driver's history by direct
 * requests, then open the rating and deal record screens. Each list shows 20 rows first. Scrolling
 * to the end loads the rest and puts a no-more-data footer after the last row. end reads the texts
 * of the last data row and that footer through the adapter, which includes footer views.
 */
package cn.velmeno.driver.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.module.personalcenter.activity.AssessRecordsActivity;
import cn.velmeno.driver.module.personalcenter.activity.TransactionRecordsActivity;
import cn.velmeno.driver.ui.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 41 and 42: ratings and deals, 20 a page; the next page comes when the list is scrolled to its end. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest extends PcBase {

    /** Earlier history: 20 more orders the driver carried to the end, each rated 4 by the broker. */
    private void completeRatedOrders() throws IOException {
        // For each order, the five status requests are sent in sequence. Each answer must report
        // status true before the next request is sent.
        for (int i = 0; i < 20; i++) {
            String sn = server.addOrder(Collections.singletonMap("order_quote", "1000"));
            server.assignOrder(sn, PHONE);
            for (String url : new String[]{ApiUrls.acceptAssignedOrderUrl, ApiUrls.driverComingUrl,
                    ApiUrls.deliveryOrderUrl, ApiUrls.driverReachUrl, ApiUrls.completeDeliveryV2Url}) {
                // Every step posts the order number and the saved session, with three zero bytes
                // attached as the receipt part.
                String json = post(url, new byte[3], "order_sn", sn, "token", pref("token"), "sign", pref("sign"));
                assertTrue(json, json.contains("\"status\":true"));
            }
            // The receipt check and the rating of 4 come after completion; the comment text
            // differs per order.
            server.checkReceipt(sn);
            server.assess(sn, "4", "好评" + i);
        }
    }

    private static List<String> row(ListView list, int position) {
        // A new row view from the adapter, with no recycled view, so rows off screen can still be
        // read.
        return Screens.texts(list.getAdapter().getView(position, null, list));
    }

    /** Scrolls the list down to its last row and returns the texts of its last row and footer. */
    private static List<String> end(ListView list) {
        scrollToEnd(list);
        Screens.settle();
        // The adapter here includes the footer. With 21 ratings and one footer, the count is 22:
        // position 20 is the last rating and position 21 is the footer.
        List<String> end = row(list, list.getAdapter().getCount() - 2);
        end.addAll(row(list, list.getAdapter().getCount() - 1));
        return end;
    }

    @Test
    public void ratingsAndDealsArePaged() throws IOException {
        signIn();
        completeRatedOrders();
        AssessRecordsActivity ratings = open(AssessRecordsActivity.class);
        ListView list = ((PullToRefreshListView) ratings.findViewById(R.id.my_lv)).getRefreshableView();
        assertEquals("4.0分", ((TextView) ratings.findViewById(R.id.score)).getText().toString());
        // 21 ratings in all: the 20 added plus one the driver already had.
        assertEquals("21", ((TextView) ratings.findViewById(R.id.count_tv)).getText().toString());
        assertEquals(20, rows(list));
        // The earlier rating, which is not one of those added, ends the list once the second page
        // is in.
        assertTrue(end(list).containsAll(Arrays.asList("准时送达，服务周到", "没有更多数据")));
        assertEquals(21, rows(list));

        TransactionRecordsActivity deals = open(TransactionRecordsActivity.class);
        list = ((PullToRefreshListView) deals.findViewById(R.id.comm_pull_to_refresh_listview)).getRefreshableView();
        assertEquals(20, rows(list));
        // Deals work the same way: 20 new plus two earlier, with the 2,200 freight income of
        // YD4002 last.
        assertTrue(end(list).containsAll(Arrays.asList("运费收入（运单YD4002）", "+2,200", "没有更多数据")));
        assertEquals(22, rows(list));
    }
}
