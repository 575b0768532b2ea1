// Stand-in for the Alibaba OneSDK push + mobile analytics (no server): the push registration callback.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess();

    void onFailed(String errorCode, String errorMessage);
}
