// Stand-in for the Alibaba OneSDK push + mobile analytics (no server): the analytics entry point.
package com.alibaba.sdk.android.man;

public final class MANServiceProvider {
    private static final MANService service = new MANService();

    private MANServiceProvider() {
    }

    public static MANService getService() {
        return service;
    }
}
