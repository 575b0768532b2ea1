// Stand-in for the Alibaba OneSDK push + mobile analytics (no server): the analytics service.
package com.alibaba.sdk.android.man;

public class MANService {
    private final MANAnalytics analytics = new MANAnalytics();

    MANService() {
    }

    public MANAnalytics getMANAnalytics() {
        return analytics;
    }
}
