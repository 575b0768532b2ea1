/*
 * Gathers dialog content, styling and button callbacks through chained setters, then create
 * inflates the layout, fills or hides each view and sets it as the content of a BaseDialog made in
 * the constructor. Which buttons appear is chosen from the sum of the flags that setPositiveButton
 * and setNegativeButton record. Each builder owns one dialog instance, so repeated create or show2
 * calls reconfigure that same dialog. Click listeners hold the builder and read its callbacks and
 * dialog only when a button is tapped.
 */
package cn.velmeno.driver.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.velmeno.driver.R;

/**
 * # Common Dialog Builder(generic)
 * Builder用于生成对应的BaseDialog。
 */
@SuppressLint({ "NewApi", "InflateParams" })
public class DialogBuilder {
    private int style;// 用于表示Dialog的样式
    private CharSequence title;// 标题
    private CharSequence message, negativeText, positiveText;// 消息内容，负按钮文字，正按钮文字
    // 正、负按钮及消息的文字颜色，字体大小
    private int positiveColor, negativeColor, messageColor;
    private float positiveSize, negativeSize, messageSize;
    // 按钮标记，三者之和决定显示哪些按钮
    private int negativeFlag, positiveFlag, extraFlag;
    // messageColorList, positiveColorList, negativeColorList 用于表示颜色资源
    private ColorStateList messageColorList, positiveColorList, negativeColorList;
    // Package-private so the click listener classes in this package can read them when a button is
    // tapped.
    DialogCallback positiveListener, negativeListener;// 两个回调接口

    private Context context;// 上下文
    // Shared with the click listeners, which pass it to the callbacks; also the object that create
    // fills and returns.
    BaseDialog dialog;// Dialog

    // Only create reads these two values; outside touches do not close the dialog unless this
    // becomes true.
    private boolean canceledOnTouchOutside;// 点击Dialog以外是否关闭
    private boolean cancelable = true;// 是否可取消

    // The only value with its own case in create's layout switch.
    public final static int STYLE_BLUE = 3;

    public DialogBuilder(Context context) {
        // The dialog exists from construction, so create configures and returns this same
        // instance.
        this.dialog = new BaseDialog(context);
        this.context = context;
        initDefaults();
    }

    /**
     * 初始化默认值
     */
    private void initDefaults() {
        // Defaults are white text on both buttons and dark gray message text.
        this.positiveColor = Color.parseColor("#FFFFFF");
        this.negativeColor = Color.parseColor("#FFFFFF");
        this.messageColor = Color.parseColor("#333333");
        // Sizes go to TextView.setTextSize(float), which reads them as sp units.
        this.positiveSize = 16;
        this.negativeSize = 16;
        this.messageSize = 15;
    }

    /**
     * 设置title
     *
     * @param title 标题
     * @return 回传DialogBuilder
     */
    public DialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    /**
     * 设置内容
     *
     * @param message 内容
     * @return 回传DialogBuilder
     */
    public DialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    /**
     * 设置正按钮
     *
     * @param positiveText     正按钮文本
     * @param positiveListener 点击正按钮事件
     * @return 回传DialogBuilder
     */
    public DialogBuilder setPositiveButton(CharSequence positiveText,
                                           DialogCallback positiveListener) {
        this.positiveText = positiveText;
        this.positiveListener = positiveListener;
        // Stores POSITIVE (1); calling again leaves it at 1, so the sum in create counts this
        // button once.
        positiveFlag = DialogCallback.POSITIVE;
        return this;
    }

    /**
     * 设置负按钮
     *
     * @param negativeText     负按钮文本
     * @param negativeListener 点击负按钮事件
     * @return 回传DialogBuilder
     */
    public DialogBuilder setNegativeButton(CharSequence negativeText,
                                           DialogCallback negativeListener) {
        this.negativeText = negativeText;
        this.negativeListener = negativeListener;
        // Stores NEGATIVE (2); with a positive button also set, create sees 1 + 2 = 3.
        negativeFlag = DialogCallback.NEGATIVE;
        return this;
    }

    /**
     * 设置Dialog的样式
     *
     * @param style 样式
     * @return 回传DialogBuilder
     */
    public DialogBuilder setStyle(int style) {
        this.style = style;
        // The switch has only a default branch, so the value is simply stored for create.
        switch (style) {
            default:
                break;
        }
        return this;
    }

    @SuppressLint("InflateParams")
    public BaseDialog create() {
        // Returns null only if the package-visible dialog field was cleared.
        if (dialog == null) {
            return null;
        }
        View view = null;
        // Both branches inflate the same layout, so every style value gives the same view.
        switch (style) {
            case STYLE_BLUE:
                view = LayoutInflater.from(context).inflate(R.layout.ui_custom_dialog, null);
                break;
            default:
                view = LayoutInflater.from(context).inflate(R.layout.ui_custom_dialog, null);
                break;
        }
        TextView titleField = (TextView) view.findViewById(R.id.title);
        TextView msgField = (TextView) view.findViewById(R.id.message);
        TextView btnPositive = (TextView) view.findViewById(R.id.button_positive);
        TextView btnNegative = (TextView) view.findViewById(R.id.button_negative);
        // Only null hides the title; an empty string keeps the view visible with no text.
        if (title != null) {
            titleField.setVisibility(View.VISIBLE);
            titleField.setText(title);
        } else {
            titleField.setVisibility(View.GONE);
        }
        if (message != null) {
            msgField.setVisibility(View.VISIBLE);
            msgField.setText(message);
            msgField.setTextSize(messageSize);
            msgField.setTextColor(messageColor);
            // A color list, when set, replaces the plain color applied on the line above.
            if (messageColorList != null) {
                msgField.setTextColor(messageColorList);
            }
        } else {
            msgField.setVisibility(View.GONE);
        }
        // A flag sum of 1 or 2 shows only the button that was set, filled from its own fields. A
        // sum of 3 shows both buttons. A sum of 0 leaves the layout's defaults.
        switch (positiveFlag + negativeFlag + extraFlag) {
            case DialogCallback.POSITIVE:// 确定按钮
                btnPositive.setVisibility(View.VISIBLE);
                btnNegative.setVisibility(View.GONE);
                bindPositiveButton(btnPositive);
                break;
            case DialogCallback.NEGATIVE:// 取消按钮
                btnPositive.setVisibility(View.GONE);
                btnNegative.setVisibility(View.VISIBLE);
                // With null text the button stays visible but keeps the layout's own text and gets
                // no click handler here.
                if (negativeText != null) {
                    btnNegative.setText(negativeText);
                    btnNegative.setTextSize(negativeSize);
                    btnNegative.setTextColor(negativeColor);
                    if (negativeColorList != null) {
                        btnNegative.setTextColor(negativeColorList);
                    }
                    if (negativeListener != null) {// 设置点击事件和回调
                        // The listener looks up negativeListener on the builder at click time, so
                        // it sees the latest value.
                        btnNegative.setOnClickListener(new NegativeClickListener(this));

                    }
                }
                break;
            // POSITIVE | NEGATIVE is 1 | 2 = 3, the same as the sum 1 + 2 when both buttons were
            // set.
            case DialogCallback.POSITIVE | DialogCallback.NEGATIVE:// 拥有确定、取消按钮
                btnPositive.setVisibility(View.VISIBLE);
                btnNegative.setVisibility(View.VISIBLE);
                bindPositiveButton(btnPositive);
                if (negativeText != null) {
                    btnNegative.setText(negativeText);
                    btnNegative.setTextSize(negativeSize);
                    btnNegative.setTextColor(negativeColor);
                    if (negativeColorList != null) {
                        btnNegative.setTextColor(negativeColorList);
                    }
                    if (negativeListener != null) {
                        btnNegative
                                .setOnClickListener(new NegativeClickListenerAlt(this));
                    }
                }
                break;
            default:
                break;
        }
        // Applied on each create, so these reflect the builder's values at that moment.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Replaces any content from an earlier create, so the dialog shows only the newest view.
        dialog.setContentView(view);
        return dialog;
    }

    // Text, size, color and click handler are applied only when the text is non-null.
    private void bindPositiveButton(TextView btnPositive) {
        if (positiveText != null) {
            btnPositive.setText(positiveText);
            btnPositive.setTextSize(positiveSize);
            btnPositive.setTextColor(positiveColor);
            if (positiveColorList != null) {
                btnPositive.setTextColor(positiveColorList);
            }
            if (positiveListener != null) {
                btnPositive.setOnClickListener(new PositiveClickListener(this));
            }
        }
    }

    // Runs create and shows the result, returning the builder's dialog instance.
    public BaseDialog show2() {
        create().show();
        return dialog;
    }

}
