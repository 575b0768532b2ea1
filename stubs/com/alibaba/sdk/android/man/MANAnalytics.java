// Stand-in for the Alibaba OneSDK push + mobile analytics (no server): analytics, which records nothing.
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;

public class MANAnalytics {
    MANAnalytics() {
    }

    public void init(Application application, Context context) {
    }
}
