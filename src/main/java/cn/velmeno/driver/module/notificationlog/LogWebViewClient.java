/*
 * Scrolls the log activity's web view to the bottom 300 ms after a page finishes loading. Each
 * finished load first removes any pending scroll, so rapid reloads lead to a single scroll.
 */
package cn.velmeno.driver.module.notificationlog;

import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class LogWebViewClient extends WebViewClient {

    final LogActivity activity;

    LogWebViewClient(LogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, 300);
    }

    private Handler handler = new Handler();

    private Runnable scrollTask = new Runnable() {

        @Override
        public void run() {
            activity.webView.pageDown(true);
        }
    };

}
