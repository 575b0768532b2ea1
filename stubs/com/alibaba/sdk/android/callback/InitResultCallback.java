// Stand-in for the Alibaba OneSDK push + mobile analytics (no server): the init result callback.
package com.alibaba.sdk.android.callback;

public interface InitResultCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
