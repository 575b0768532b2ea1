/*
 * Callback that CountDownButton invokes once its countdown reaches zero.
 */
package cn.velmeno.driver.countdown;

/**
 *
 * 倒计时完成监听器
 * =============================================
 */
public interface CountDownFinishListener{
    void onFinish();
}
