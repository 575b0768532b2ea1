/*
 * Key listener that lets only digits into the phone field.
 */
package cn.velmeno.driver.view.activity;

import android.content.Context;
import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * 手机号输入框只接受数字（长度由布局的 maxLength 限制）
 */
public class PhoneKeyListener extends NumberKeyListener {

    protected PhoneKeyListener(Context context) {
    }

    @Override
    protected char[] getAcceptedChars() {
        return "0123456789".toCharArray();
    }

    @Override
    public int getInputType() {
        // Requests the phone keypad while getAcceptedChars still limits input to digits.
        return InputType.TYPE_CLASS_PHONE;
    }
}
