/*
 * Wheel-based date and time picker dialog, limited to a start time and an end time. The
 * constructor parses the limits and puts them in order. show() clamps the opening time into the
 * limits and builds year, month, day, hour and minute NumberPickers with unit labels inside an
 * AlertDialog. Whenever any wheel moves, refresh() recomputes every wheel's range, so the
 * selection cannot leave the limits. On the positive button the wheel values are formatted back
 * into the same pattern and passed to the handler. showSpecificTime and setIsLoop take effect only
 * if called before show().
 */
package com.norridor.marketing.Utils.DatePickerUtil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A wheel picker dialog for a date and time between startDate and endDate. All times are
 * "yyyy-MM-dd HH:mm"; the choice comes back through {@link ResultHandler#handle(String)} in that
 * format. With showSpecificTime(false) only year, month and day wheels are shown and the time
 * part of the result is the one the picker was opened with.
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final Context context;
    private final ResultHandler handler;
    private final Calendar startCal;
    private final Calendar endCal;
    /**
     * Read only by show(), so changing it has no effect on a dialog that is already open.
     */
    private boolean showTime = true;
    /**
     * Applied again in setRange each time a wheel is refreshed.
     */
    private boolean loop = true;

    /**
     * Recreated by every show() call; refresh and selectedTime work on the most recent set.
     */
    private NumberPicker npYear, npMonth, npDay, npHour, npMinute;

    public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.context = context;
        this.handler = resultHandler;
        Calendar start = parse(startDate);
        Calendar end = parse(endDate);
        // Reversed limits are swapped instead of rejected; equal limits leave a single selectable
        // time.
        if (start.after(end)) {
            Calendar t = start;
            start = end;
            end = t;
        }
        this.startCal = start;
        this.endCal = end;
    }

    /**
     * true shows the hour and minute wheels as well (the default).
     */
    public void showSpecificTime(boolean show) {
        this.showTime = show;
    }

    /**
     * true lets the wheels wrap around from the last value to the first (the default).
     */
    public void setIsLoop(boolean isLoop) {
        this.loop = isLoop;
    }

    /**
     * Opens the dialog at the given time ("yyyy-MM-dd HH:mm"; an unreadable value means now),
     * moved into the allowed range.
     */
    public void show(String time) {
        Calendar initial = parse(time);
        // For example, a time before the start opens the picker at the start itself, minutes
        // included.
        if (initial.before(startCal)) {
            initial = (Calendar) startCal.clone();
        } else if (initial.after(endCal)) {
            initial = (Calendar) endCal.clone();
        }

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER);
        int pad = dp(12);
        root.setPadding(pad, pad, pad, pad);

        npYear = addWheel(root, "年");
        npMonth = addWheel(root, "月");
        npDay = addWheel(root, "日");
        npHour = addWheel(root, "时");
        npMinute = addWheel(root, "分");
        if (!showTime) {
            // 隐藏时、分及其后面的文字
            for (int i = 6; i < root.getChildCount(); i++) {
                root.getChildAt(i).setVisibility(View.GONE);
            }
        }

        // Calendar counts months from 0 and the month wheel from 1, hence the +1.
        refresh(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH) + 1,
                initial.get(Calendar.DAY_OF_MONTH), initial.get(Calendar.HOUR_OF_DAY),
                initial.get(Calendar.MINUTE));

        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A change on any wheel re-runs the whole cascade with all current values, since a
                // new year or month can narrow the ranges below it.
                refresh(npYear.getValue(), npMonth.getValue(), npDay.getValue(),
                        npHour.getValue(), npMinute.getValue());
            }
        };
        for (NumberPicker p : new NumberPicker[]{npYear, npMonth, npDay, npHour, npMinute}) {
            p.setOnValueChangedListener(listener);
        }

        new AlertDialog.Builder(context)
                .setTitle(showTime ? "选择时间" : "选择日期")
                .setView(root)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (handler != null) {
                            // Cancel passes nothing; the handler is called only with a confirmed
                            // value.
                            handler.handle(selectedTime());
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private String selectedTime() {
        // Same pattern as FORMAT, so a result can be passed back to show() or used as a limit;
        // Locale.CHINA keeps the digits ASCII.
        return String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d",
                npYear.getValue(), npMonth.getValue(), npDay.getValue(),
                npHour.getValue(), npMinute.getValue());
    }

    /**
     * Sets every wheel's range from the wheels above it and the start/end limits, then puts the
     * wanted values into those ranges.
     */
    private void refresh(int year, int month, int day, int hour, int minute) {
        int sY = startCal.get(Calendar.YEAR), eY = endCal.get(Calendar.YEAR);
        year = setRange(npYear, sY, eY, year);

        // atStart and atEnd stay true only while every wheel so far equals the limit's value. Only
        // then does the next wheel take the limit's own component as its min or max; otherwise it
        // gets its full natural range.
        boolean atStart = year == sY;
        boolean atEnd = year == eY;
        int sM = startCal.get(Calendar.MONTH) + 1, eM = endCal.get(Calendar.MONTH) + 1;
        // For example, the start year with start month 3 gives months 3 to 12, while a year that
        // is neither the start nor the end year gives 1 to 12.
        month = setRange(npMonth, atStart ? sM : 1, atEnd ? eM : 12, month);

        atStart &= month == sM;
        atEnd &= month == eM;
        Calendar c = Calendar.getInstance();
        // Cleared and set to day 1 so the month length depends only on the chosen year and month,
        // not on the current day or time; February of a leap year gives 29.
        c.clear();
        c.set(year, month - 1, 1);
        int sD = startCal.get(Calendar.DAY_OF_MONTH), eD = endCal.get(Calendar.DAY_OF_MONTH);
        // A day past the new month's length is pulled down: day 31 after switching to a 30-day
        // month becomes 30.
        day = setRange(npDay, atStart ? sD : 1, atEnd ? eD : c.getActualMaximum(Calendar.DAY_OF_MONTH), day);

        atStart &= day == sD;
        atEnd &= day == eD;
        int sH = startCal.get(Calendar.HOUR_OF_DAY), eH = endCal.get(Calendar.HOUR_OF_DAY);
        hour = setRange(npHour, atStart ? sH : 0, atEnd ? eH : 23, hour);

        atStart &= hour == sH;
        atEnd &= hour == eH;
        setRange(npMinute, atStart ? startCal.get(Calendar.MINUTE) : 0,
                atEnd ? endCal.get(Calendar.MINUTE) : 59, minute);
    }

    private int setRange(NumberPicker picker, int min, int max, int value) {
        // Skipped when the range is unchanged, so an ordinary refresh does not rebuild the wheel's
        // bounds.
        if (picker.getMinValue() != min || picker.getMaxValue() != max) {
            // 先放宽再收紧，保证任何时刻 min <= max
            picker.setMinValue(0);
            picker.setMaxValue(max);
            picker.setMinValue(min);
        }
        // Clamps into [min, max]; the returned value, not the requested one, decides the next
        // wheel's range.
        int v = Math.max(min, Math.min(max, value));
        picker.setValue(v);
        // setMin/MaxValue 会重置循环设置，所以每次都重新设置
        picker.setWrapSelectorWheel(loop);
        return v;
    }

    private NumberPicker addWheel(LinearLayout root, String unit) {
        NumberPicker picker = new NumberPicker(context);
        // Keeps the wheel's inner text field from taking focus, so values change by scrolling
        // rather than typing.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        root.addView(picker, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView label = new TextView(context);
        label.setText(unit);
        label.setPadding(dp(2), 0, dp(6), 0);
        root.addView(label, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return picker;
    }

    private int dp(int value) {
        // For example, 12 dp at density 3.0 gives 36 px.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    private static Calendar parse(String time) {
        // Starts from the current time with seconds and milliseconds zeroed, so a null or
        // unreadable string yields now, to the minute.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (time != null) {
            try {
                Date d = new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time);
                if (d != null) {
                    c.setTime(d);
                }
            } catch (ParseException ignored) {
                // keep "now"
            }
        }
        return c;
    }
}
