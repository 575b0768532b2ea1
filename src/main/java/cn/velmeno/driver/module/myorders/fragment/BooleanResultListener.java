/*
 * Callback interface that delivers a single boolean result to its caller.
 */
package cn.velmeno.driver.module.myorders.fragment;

/**
 * boolean型回调
 */
public interface BooleanResultListener{

    void onResult(boolean result);
}
