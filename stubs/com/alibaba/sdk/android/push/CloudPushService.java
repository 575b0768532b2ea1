// Stand-in for the Alibaba OneSDK push + mobile analytics (no server): the push service (see AlibabaSDK for the local implementation).
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void register(Context context, CommonCallback callback);

    String getDeviceId();
}
