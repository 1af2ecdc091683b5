/*
 * A dialog anchored to the bottom of the screen, with five NumberPicker columns for choosing a
 * date and time between a fixed start and end. The constructor parses both bounds and connects
 * every column to one listener that calls refresh with all five current values; show calls refresh
 * with an initial time. refresh clamps the combined value into the window, stores it in
 * selectedCalendar, and then narrows each column's range according to whether the columns above it
 * sit on the start or end bound. The OK button formats selectedCalendar and passes it to the
 * ResultHandler.
 */
package com.elrarix.wakepaikehu.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.elrarix.wakepaikehu.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框，可选范围为 startDate 到 endDate（yyyy-MM-dd HH:mm）
 */
public class CustomDatePicker {

    /**
     * 选定后回调，time 格式为 yyyy-MM-dd HH:mm
     */
    public interface ResultHandler {
        void handle(String time);
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private ResultHandler handler;
    private Dialog dialog;
    private NumberPicker year, month, day, hour, minute;
    private View timeView;
    private Calendar startCalendar = Calendar.getInstance();
    private Calendar endCalendar = Calendar.getInstance();
    /**
     * Set only by refresh. OK reports this clamped value instead of reading the pickers.
     */
    private Calendar selectedCalendar = Calendar.getInstance();
    /**
     * setRange reapplies isLoop after every range change, so the columns keep the wrap setting
     * that was chosen.
     */
    private boolean isLoop = true;

    public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        handler = resultHandler;
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT, Locale.CHINA);
        try {
            // Both dates must match yyyy-MM-dd HH:mm. If parsing fails, any bound not yet set
            // stays at the time of construction.
            startCalendar.setTime(sdf.parse(startDate));
            endCalendar.setTime(sdf.parse(endDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_date_picker);
        Window window = dialog.getWindow();
        // The window is pinned to the bottom and stretched to full width, with a height that fits
        // its content.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        year = (NumberPicker) dialog.findViewById(R.id.picker_year);
        month = (NumberPicker) dialog.findViewById(R.id.picker_month);
        day = (NumberPicker) dialog.findViewById(R.id.picker_day);
        hour = (NumberPicker) dialog.findViewById(R.id.picker_hour);
        minute = (NumberPicker) dialog.findViewById(R.id.picker_minute);
        timeView = dialog.findViewById(R.id.picker_time);
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Any column change re-clamps using all five values, so moving the month, for
                // example, can lower the day's maximum.
                refresh(year.getValue(), month.getValue(), day.getValue(), hour.getValue(), minute.getValue());
            }
        };
        NumberPicker[] pickers = {year, month, day, hour, minute};
        for (NumberPicker picker : pickers) {
            // Stops the pickers' inner edit field from taking focus, so values change only by
            // scrolling.
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            picker.setOnValueChangedListener(listener);
        }
        dialog.findViewById(R.id.picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reported string uses the same pattern as the bounds passed to the
                // constructor.
                handler.handle(new SimpleDateFormat(FORMAT, Locale.CHINA).format(selectedCalendar.getTime()));
                dialog.dismiss();
            }
        });
    }

    /**
     * 打开对话框，选中 time（yyyy-MM-dd HH:mm 或 yyyy-MM-dd），超出范围时取最近的边界
     */
    public void show(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            // A string longer than 10 characters is taken to include a time; a plain yyyy-MM-dd
            // parses to midnight. A string that cannot be parsed falls back to the start bound.
            calendar.setTime(new SimpleDateFormat(time.length() > 10 ? FORMAT : "yyyy-MM-dd", Locale.CHINA).parse(time));
        } catch (ParseException e) {
            calendar.setTime(startCalendar.getTime());
        }
        refresh(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        dialog.show();
    }

    /**
     * 是否显示时和分
     */
    public void showSpecificTime(boolean show) {
        timeView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 是否允许循环滚动
     */
    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
        NumberPicker[] pickers = {year, month, day, hour, minute};
        for (NumberPicker picker : pickers) {
            picker.setWrapSelectorWheel(isLoop);
        }
    }

    /**
     * 按选中的年月日时分（月从 1 起）更新选中时间，并把各列的范围限制在起止时间内
     */
    private void refresh(int y, int mo, int d, int h, int mi) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The day is first set to 1 so that changing the month cannot roll over into the next one.
        // The requested day is then capped at the month's length, so day 31 in a 30-day month
        // becomes 30.
        calendar.set(y, mo - 1, 1, h, mi);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(d, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        // Clamping snaps the whole value to the nearer bound, so all five fields are taken from
        // that bound.
        if (calendar.before(startCalendar)) {
            calendar.setTime(startCalendar.getTime());
        } else if (calendar.after(endCalendar)) {
            calendar.setTime(endCalendar.getTime());
        }
        selectedCalendar = calendar;

        y = calendar.get(Calendar.YEAR);
        mo = calendar.get(Calendar.MONTH) + 1;
        d = calendar.get(Calendar.DAY_OF_MONTH);
        h = calendar.get(Calendar.HOUR_OF_DAY);
        mi = calendar.get(Calendar.MINUTE);
        // atStart and atEnd record whether every column above the current one equals the bound's
        // value, and only then is the current column limited. For example, if the start is month 3
        // day 10, choosing the start year and month 3 limits the day to 10 and above. Choosing
        // month 4 frees the day to run from 1 to the month's length.
        boolean atStart = y == startCalendar.get(Calendar.YEAR);
        boolean atEnd = y == endCalendar.get(Calendar.YEAR);
        setRange(year, startCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.YEAR), y);
        setRange(month, atStart ? startCalendar.get(Calendar.MONTH) + 1 : 1,
                atEnd ? endCalendar.get(Calendar.MONTH) + 1 : 12, mo);
        atStart = atStart && mo == startCalendar.get(Calendar.MONTH) + 1;
        atEnd = atEnd && mo == endCalendar.get(Calendar.MONTH) + 1;
        setRange(day, atStart ? startCalendar.get(Calendar.DAY_OF_MONTH) : 1,
                atEnd ? endCalendar.get(Calendar.DAY_OF_MONTH) : calendar.getActualMaximum(Calendar.DAY_OF_MONTH), d);
        atStart = atStart && d == startCalendar.get(Calendar.DAY_OF_MONTH);
        atEnd = atEnd && d == endCalendar.get(Calendar.DAY_OF_MONTH);
        setRange(hour, atStart ? startCalendar.get(Calendar.HOUR_OF_DAY) : 0,
                atEnd ? endCalendar.get(Calendar.HOUR_OF_DAY) : 23, h);
        atStart = atStart && h == startCalendar.get(Calendar.HOUR_OF_DAY);
        atEnd = atEnd && h == endCalendar.get(Calendar.HOUR_OF_DAY);
        setRange(minute, atStart ? startCalendar.get(Calendar.MINUTE) : 0,
                atEnd ? endCalendar.get(Calendar.MINUTE) : 59, mi);
    }

    /**
     * Applies a column's range and value. For example, moving from 0–30 to 45–59 goes through
     * 0–30, then 0–59, then 45–59, and never through a min above the max such as 45–30.
     */
    private void setRange(NumberPicker picker, int min, int max, int value) {
        // 先放宽再收紧，避免新旧范围不相交
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setMinValue(min);
        picker.setValue(value);
        picker.setWrapSelectorWheel(isLoop);
    }
}
