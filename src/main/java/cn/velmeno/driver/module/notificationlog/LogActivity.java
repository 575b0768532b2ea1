package cn.velmeno.driver.module.notificationlog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * Shows LogNotifier's entries as an HTML page, with the same level and tag filter as the
 * notification; LogWebViewClient pages down once the page has loaded.
 */
public class LogActivity extends Activity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new LogWebViewClient(this));
        setContentView(webView);

        StringBuilder html = new StringBuilder("<html><body>");
        int level = LogNotifier.getLevel();
        String filter = LogNotifier.getFilter();
        for (LogEntry entry : LogNotifier.getEntries())
            if (level == 2 || level == entry.getLevel())
                if (filter == null || filter.equals(entry.getTag()))
                    html.append("<p><b>").append(TextUtils.htmlEncode(String.valueOf(entry.getTag())))
                            .append("</b> ").append(TextUtils.htmlEncode(String.valueOf(entry.getMessage()))).append("</p>");
        html.append("</body></html>");
        webView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
    }
}
