/*
 * Translates error codes returned by the server into Chinese messages for display. For some codes
 * it also posts events on the default EventBus so other parts of the app can react, for example to
 * a token failure or to an order that is no longer valid. Unknown codes fall back to a generic
 * busy message.
 */
package cn.velmeno.driver.api;

import cn.velmeno.driver.model.event.EventMultiMessage;
import cn.velmeno.driver.model.event.EventRefresh;
import org.greenrobot.eventbus.EventBus;

public final class ErrorMessages
{
    /**
     * Matches msg exactly and case-sensitively against the known codes. For example, "token_error"
     * returns the re-login prompt and posts an event, while "TOKEN_ERROR" or any unlisted code
     * returns the default text and posts nothing. Because some branches post events, calling this
     * twice for one response posts twice.
     */
    public static String getErrorMessage(String msg)
    {
        // Default text, a system-busy notice asking the user to retry later, kept when no case
        // matches.
        String text = "系统繁忙，请稍后再试";
        // A switch on a String throws NullPointerException when msg is null, so callers must pass
        // a non-null code.
        switch (msg)
        {
            // The token, user id, driver id and signature failures each post an EventMultiMessage
            // with empty text and -1. What subscribers do with it is decided elsewhere.
            case "token_error":
                text = "请重新登录";
                EventBus.getDefault().post(new EventMultiMessage("", -1));
                break;
            case "no_user_id_error":
                text = "无用户信息";
                EventBus.getDefault().post(new EventMultiMessage("", -1));
                break;
            case "no_driver_id_error":
                text = "无司机信息";
                EventBus.getDefault().post(new EventMultiMessage("", -1));
                break;
            // An expired request time only changes the text and posts no event, unlike the
            // signature error below.
            case "time_expire_error":
                text = "请求时间过期";
                break;
            case "arg_sign_error":
                text = "签名错误";
                EventBus.getDefault().post(new EventMultiMessage("", -1));
                break;
            case "api_error":
                text = "服务器繁忙";
                break;
            case "no_func_error":
                text = "服务器繁忙";
                break;
            case "func_access_fail":
                text = "禁止访问";
                break;
            case "repeat_submit_error":
                text = "重复提交错误";
                break;
            case "verify_code_error":
                text = "验证码错误";
                break;
            case "input_check_error":
                text = "输入参数检测错误";
                break;
            case "user_no_exist_error":
                text = "该手机号尚未注册";
                break;
            case "driver_no_exist_error":
                text = "该手机号尚未注册";
                break;
            case "password_error":
                text = "密码错误";
                break;
            case "driver_exist_error":
                text = "该手机号已注册";
                break;
            case "set_order_exception_fail":
                text = "设置运单异常失败";
                break;
            case "add_exception_fail":
                text = "添加运单异常记录失败";
                break;
            case "add_image_fail":
                text = "添加运单异常图片记录失败";
                break;
            case "user_password_encrypt_error":
                text = "修改密码失败";
                break;
            case "update_password_fail":
                text = "修改密码失败";
                break;
            case "refuse_fail":
                text = "拒绝运单失败";
                break;
            case "delete_deal_fail":
                text = "拒绝运单失败";
                break;
            case "already_quote_error":
                text = "已接单/已报价";
                break;
            // Only this code posts EventRefresh(0, true). no_deal_info_error shows the same
            // expired-order text but posts nothing.
            case "already_deal_error":
                text = "该运单已失效";
                EventBus.getDefault().post(new EventRefresh(0, true));
                break;
            case "quote_fail":
                text = "报价失败";
                break;
            case "set_order_ignore_fail":
                text = "忽略运单失败";
                break;
            case "no_deal_info_error":
                text = "该运单已失效";
                break;
            case "no_user_error":
                text = "无用户信息";
                break;
            case "phone_is_some_error":
                text = "解绑号码不能一致";
                break;
            case "phone_exist_error":
                text = "新号码已使用";
                break;
            case "change_phone_fail":
                text = "绑定失败";
                break;
            case "user_exist_error":
                text = "该手机号已注册";
                break;
            case "verify_code_expire_error":
                text = "验证码已过期";
                break;

            case "terminal_user_exist_error":
                text = "该手机号已注册";
                break;
            case "terminal_user_no_exist_error":
                text = "该手机号尚未注册";
                break;


            case "already_cancel_error":
                text = "运单已取消，请刷新列表";
                break;

            case "the_line_is_exist":
                text = "线路已经存在";
                break;
            // The limit of five lines appears only in the message text; this method does not count
            // lines itself.
            case "the_line_gt_max_range":
                text = "常运路线最多添加5条";
                break;
            case "send_too_offen":
                text = "请求验证码太频繁，请稍后再试";
                break;
            case "terminal_user_phone_is_exist_error":
                text = "该手机号已被使用";
                break;
            // Likewise, the 25 m car-length limit is only stated in the text.
            case "input_length_error":
                text = "车长不能超过25m";
                break;
            case "update_user_info_error":
                text = "用户信息错误";
                break;
            case "update_driver_info_fail":
                text = "修改资料失败";
                break;
            case "update_driver_cart_fail":
                text = "增加车长失败";
                break;

        }
        // Every path returns a non-null string, either a matched message or the default.
        return text;
    }
}
