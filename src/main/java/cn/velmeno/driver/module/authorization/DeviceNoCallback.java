/*
 * Passes the login screen to AddDeviceCallback and adds no behavior of its own.
 */
package cn.velmeno.driver.module.authorization;

import cn.velmeno.driver.view.activity.AddDeviceCallback;

/**
 * 上传 device_no 的回调，结果不处理
 */
class DeviceNoCallback extends AddDeviceCallback {

    DeviceNoCallback(LoginActivity activity) {
        super(activity);
    }
}
