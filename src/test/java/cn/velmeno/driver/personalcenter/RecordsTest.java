package cn.velmeno.driver.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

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
import cn.velmeno.driver.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 41 and 42: ratings and deals, 20 a page, the next page loaded when the list is scrolled to its end. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest extends PcBase {

    private final OkHttpClient http = new OkHttpClient();

    /** Earlier history: n more orders carried by the driver to the end and rated 4 by the broker. */
    private void completeRatedOrders(int n) throws IOException {
        for (int i = 0; i < n; i++) {
            String sn = server.addOrder(Collections.singletonMap("order_quote", "1000"));
            server.assignOrder(sn, PHONE);
            driver(ApiUrls.acceptAssignedOrderUrl, sn, null);
            driver(ApiUrls.driverComingUrl, sn, null);
            driver(ApiUrls.deliveryOrderUrl, sn, null);
            driver(ApiUrls.driverReachUrl, sn, null);
            driver(ApiUrls.completeDeliveryV2Url, sn, new byte[]{1, 2, 3});
            server.checkReceipt(sn);
            server.assess(sn, "4", "第" + i + "单好评");
        }
    }

    private void driver(String url, String sn, byte[] receipt) throws IOException {
        String token = AppPreferences.getInstance().getString("token", "");
        String sign = AppPreferences.getInstance().getString("sign", "");
        RequestBody body = receipt == null
                ? new FormEncodingBuilder().add("order_sn", sn).add("token", token).add("sign", sign).build()
                : new MultipartBuilder().type(MultipartBuilder.FORM).addFormDataPart("order_sn", sn)
                        .addFormDataPart("token", token).addFormDataPart("sign", sign)
                        .addFormDataPart("receipt1", "r.jpg", RequestBody.create(MediaType.parse("image/jpeg"), receipt))
                        .build();
        String json = http.newCall(new Request.Builder().url(url).post(body).build()).execute().body().string();
        assertTrue(json, json.contains("\"status\":true"));
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static List<String> lastRow(ListView list) {
        int position = list.getHeaderViewsCount() + rows(list) - 1;
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) System.out.println("ROW " + i + " " + Screens.texts(list.getAdapter().getView(i, null, list)));
        return Screens.texts(list.getAdapter().getView(position, null, list));
    }

    /** Scrolls the list as a finger would, down to its last row. */
    private static void scrollToEnd(ListView list) {
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        Screens.settle();
    }

    @Test
    public void ratingsArePaged() throws IOException {
        signIn();
        completeRatedOrders(20);
        AssessRecordsActivity screen = open(AssessRecordsActivity.class);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.my_lv)).getRefreshableView();
        assertEquals("4.0分", ((TextView) screen.findViewById(R.id.score)).getText().toString());
        assertEquals("21", ((TextView) screen.findViewById(R.id.count_tv)).getText().toString());
        assertEquals(20, rows(list));

        scrollToEnd(list);
        assertEquals(21, rows(list));
        assertTrue(lastRow(list).contains("准时送达，服务周到"));
        assertTrue(texts(screen).contains("没有更多数据"));
    }

    @Test
    public void dealsArePaged() throws IOException {
        signIn();
        completeRatedOrders(19);
        TransactionRecordsActivity screen = open(TransactionRecordsActivity.class);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.comm_pull_to_refresh_listview))
                .getRefreshableView();
        assertEquals(20, rows(list));

        scrollToEnd(list);
        assertEquals(21, rows(list));
        assertTrue(lastRow(list).containsAll(Arrays.asList("运费收入（运单YD4001）", "+3,500.00")));
    }
}
