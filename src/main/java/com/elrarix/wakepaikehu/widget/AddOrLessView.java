/*
 * A quantity stepper built in code: a minus button, a numeric EditText and a plus button, laid out
 * in a row. Both buttons only call setText. The text watcher on the field is the one place that
 * parses the text, enforces the minimum and updates num, so typed and clicked changes follow the
 * same path. The listener is called only when the parsed value differs from num, with a flag
 * saying whether it went down.
 */
package com.elrarix.wakepaikehu.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 数量加减控件：减号、可输入的数量、加号。数量不小于 minimum
 */
public class AddOrLessView extends LinearLayout {

    private TextView less;
    private EditText number;
    private TextView add;
    /**
     * minimum defaults to 0. num mirrors the last value the field accepted and is changed only by
     * the text watcher.
     */
    private int minimum = 0;
    private int num = 0;
    private TextChangedListener textChangedListener;

    public AddOrLessView(Context context) {
        this(context, null);
    }

    public AddOrLessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The buttons are 30 dp squares; the field is 50 dp wide and the same height.
        int size = dp(30);
        less = button("-", size);
        number = new EditText(context);
        number.setInputType(InputType.TYPE_CLASS_NUMBER);
        number.setGravity(Gravity.CENTER);
        number.setTextColor(Color.parseColor("#333333"));
        number.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        number.setPadding(0, 0, 0, 0);
        number.setBackground(border());
        // The text is set before the watcher is added, so the starting 0 does not call the
        // listener.
        number.setText(String.valueOf(num));
        add = button("+", size);
        addView(less, new LayoutParams(size, size));
        addView(number, new LayoutParams(dp(50), size));
        addView(add, new LayoutParams(size, size));

        less.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The minus button does nothing at the minimum; with minimum 1 and num 1, a click
                // leaves the value at 1.
                if (num > minimum) {
                    setText(String.valueOf(num - 1));
                }
            }
        });
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through setText, so num changes only once the watcher accepts the new text.
                setText(String.valueOf(num + 1));
            }
        });
        number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int value;
                try {
                    // Empty or non-numeric text is left alone, and num keeps its last value.
                    value = Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {
                    // 正在输入（如已清空）时不处理
                    return;
                }
                // A value below minimum is replaced by minimum. That setText calls the watcher
                // again, which then accepts minimum as a normal change. For example, with minimum
                // 1 and num 3, typing 0 turns the field to 1 and reports 1 with isDelete true.
                if (value < minimum) {
                    setText(String.valueOf(minimum));
                    return;
                }
                // An unchanged value, such as typing the same number again, does not call the
                // listener.
                if (value != num) {
                    boolean isDelete = value < num;
                    num = value;
                    if (textChangedListener != null) {
                        textChangedListener.onTextChanged(num, isDelete);
                    }
                }
            }
        });
    }

    /**
     * 最小数量
     */
    public void setMinimum(int minimum) {
        // Affects only later checks; the current value is not raised to the new minimum.
        this.minimum = minimum;
    }

    public void setText(String text) {
        number.setText(text);
        // Moves the cursor to the end, so further typing appends to the number.
        number.setSelection(number.getText().length());
    }

    public void setTextChangedListener(TextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }

    private TextView button(String text, int size) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.parseColor("#333333"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button.setBackground(border());
        return button;
    }

    private GradientDrawable border() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setStroke(1, Color.parseColor("#C4C4C4"));
        return drawable;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel the same way as ToastUtil.dip2px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface TextChangedListener {
        /**
         * @param num      当前数量
         * @param isDelete 是否是减少
         */
        void onTextChanged(int num, boolean isDelete);
    }
}
