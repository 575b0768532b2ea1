/*
 * Callback interface that delivers a single selected int index to its caller.
 */
package cn.velmeno.driver.module.myorders.fragment;

/**
 * 用于传递整形参数的接口
 *
 */
public interface IntSelectListener {

    void onSelected(int index);
}
