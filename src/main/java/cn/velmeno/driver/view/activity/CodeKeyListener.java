/*
 * Digits-only key listener for the code field that also caps the field at six characters. Its
 * filter first drops non-digits through NumberKeyListener, then applies a length filter to what
 * remains, so typed and pasted text obey both limits.
 */
package cn.velmeno.driver.view.activity;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

/**
 * 验证码输入框只接受数字，最多 6 位（TextView 把 InputFilter 类型的 KeyListener 也用作输入过滤器）
 */
class CodeKeyListener extends NumberKeyListener {

    private static final InputFilter LENGTH = new InputFilter.LengthFilter(6);

    CodeKeyListener(Context context) {
    }

    @Override
    protected char[] getAcceptedChars() {
        return "0123456789".toCharArray();
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_NUMBER;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Null means every character was a digit; otherwise this is the digits-only text.
        CharSequence digits = super.filter(source, start, end, dest, dstart, dend);
        CharSequence capped = digits == null
                ? LENGTH.filter(source, start, end, dest, dstart, dend)
                : LENGTH.filter(digits, 0, digits.length(), dest, dstart, dend);
        // A null capped result means the digits already fit, so the digit result, possibly null,
        // is used unchanged.
        return capped != null ? capped : digits;
    }
}
