package cn.velmeno.driver.module.http;

import android.content.Context;

import com.squareup.okhttp.Request;

/**
 * 网络请求回调；onError 和 onResponse 在主线程调用
 */
public abstract class ResultCallback {

    /**
     * 发送前在调用线程调用，返回 false 则不发送
     */
    public abstract boolean onBefore(Request request, Context context);

    public abstract void onError(Request request, Exception e);

    /**
     * @param response 响应体字符串
     */
    public abstract void onResponse(Object response);
}
