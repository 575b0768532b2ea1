/*
 * Robolectric tests drive the common-lines screen after sign-in. They check both its list and the
 * line_desc field the test server stores for the driver. Rows are built afresh from the list's
 * adapter, so their texts can be read without layout; each row is shown as start-end. The tests
 * add lines up to five, edit one, delete one, refuse a duplicate, keep the last line, and add a
 * line after an offline first load.
 */
package cn.velmeno.driver.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.module.v2.V2CommonLinesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 43 and 51: common lines listed, added, edited and deleted, at most five, picked in the province selector. */
@RunWith(RobolectricTestRunner.class)
public class CommonLinesTest extends PcBase {

    /**
     * Each test sets this when it opens the screen. The helpers below read from it, so they may
     * only be called after that.
     */
    private V2CommonLinesActivity lines;

    private ListView list() {
        return (ListView) lines.findViewById(R.id.list_my_line);
    }

    private List<String> rows() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++) {
            View row = row(i);
            out.add(((TextView) row.findViewById(R.id.line_start)).getText() + "-"
                    + ((TextView) row.findViewById(R.id.line_end)).getText());
        }
        return out;
    }

    /**
     * Builds the row from the adapter with no recycled view. The texts and buttons therefore come
     * from the adapter's current data even when the list was never laid out.
     */
    private View row(int position) {
        return list().getAdapter().getView(position, null, list());
    }

    /**
     * The comma-separated lines the test server holds for the signed-in driver, in its stored
     * order.
     */
    private String serverLines() {
        return user(PHONE).get("line_desc").getAsString();
    }

    @Test
    public void linesAreAddedUpToFiveEditedAndDeleted() throws Exception {
        signIn();
        lines = open(V2CommonLinesActivity.class);
        // The driver starts with two lines.
        assertEquals("[上海-江苏, 北京-天津]", rows().toString());

        // Three additions bring the count from two to five, the most allowed.
        for (String[] line : new String[][]{{"浙江", "广东"}, {"四川", "重庆"}, {"河南", "湖北"}}) {
            click(lines, "+添加新路线");
            pickLine(lines, line[0], line[1]);
            assertEquals("保存路线成功", toast());
        }
        assertEquals("上海-江苏,北京-天津,浙江-广东,四川-重庆,河南-湖北", serverLines());
        // A sixth line cannot be asked for.
        assertEquals(View.GONE, lines.findViewById(R.id.app_footer_v2).getVisibility());

        // Edit mode is entered before the row controls below are clicked.
        click(lines, "编辑路线");
        row(0).findViewById(R.id.line).performClick();
        pickLine(lines, "福建", "江西");
        assertEquals("更新路线成功", toast());
        assertEquals("福建-江西,北京-天津,浙江-广东,四川-重庆,河南-湖北", serverLines());
        // The server keeps the edited line in its old first place. The list now shows it last, at
        // position 4, and 北京-天津 moves up to position 0.
        assertEquals("北京-天津", rows().get(0));
        assertEquals("福建-江西", rows().get(4));

        // Still in edit mode, row 0 (北京-天津) is deleted through the confirm dialog. Settling first
        // lets the dialog show before it is clicked.
        row(0).findViewById(R.id.line_delete).performClick();
        Screens.settle();
        clickInDialog("确定");
        assertEquals("删除成功", toast());
        assertEquals("福建-江西,浙江-广东,四川-重庆,河南-湖北", serverLines());
        // With four lines left, the add footer is visible again.
        assertEquals(4, list().getCount());
        assertEquals(View.VISIBLE, lines.findViewById(R.id.app_footer_v2).getVisibility());
    }

    @Test
    public void theLastLineIsKeptAndAnExistingLineRefused() throws Exception {
        signIn();
        lines = open(V2CommonLinesActivity.class);
        click(lines, "+添加新路线");
        pickLine(lines, "上海", "江苏");
        // 上海-江苏 already exists, so the add is refused and the list keeps its two rows.
        assertEquals("线路已经存在", toast());
        assertEquals(2, list().getCount());

        click(lines, "编辑路线");
        // The first confirmed delete removes 上海-江苏. The second tap, on the only row left, is
        // refused with a toast and no dialog, so 北京-天津 stays on the server.
        row(0).findViewById(R.id.line_delete).performClick();
        Screens.settle();
        clickInDialog("确定");
        row(0).findViewById(R.id.line_delete).performClick();
        assertEquals("请至少保留一条路线", toast());
        assertEquals("北京-天津", serverLines());
    }

    @Test
    public void aLineIsAddedAfterTheListFailedToLoad() throws Exception {
        signIn();
        // The network is off only while the screen opens, so its first load fails. The add made
        // afterwards must still work, and the list then shows the new line.
        setNetwork(false);
        lines = open(V2CommonLinesActivity.class);
        assertEquals("网络连接失败，请检查一下网络设置", toast());
        setNetwork(true);
        click(lines, "+添加新路线");
        pickLine(lines, "浙江", "广东");
        assertEquals("保存路线成功", toast());
        assertTrue(rows().contains("浙江-广东"));
        // The server had kept both original lines; only the list's load had failed.
        assertEquals("上海-江苏,北京-天津,浙江-广东", serverLines());
    }
}
