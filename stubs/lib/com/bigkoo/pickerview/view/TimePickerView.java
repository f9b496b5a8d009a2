// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview, not served by any registry):
// a date picker with year, month and day wheels, starting at today.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView extends BasePickerView {
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final OnTimeSelectListener listener;
    private final WheelView year;
    private final WheelView month;
    private final WheelView day;

    public TimePickerView(Context context, OnTimeSelectListener listener, String title, int titleColor,
                          String cancelText, String submitText, boolean outSideCancelable) {
        super(context, title, titleColor, cancelText, submitText, outSideCancelable);
        this.listener = listener;
        year = addWheel();
        month = addWheel();
        day = addWheel();
        year.setAdapter(new ArrayWheelAdapter<>(numbers(START_YEAR, END_YEAR, "年")));
        month.setAdapter(new ArrayWheelAdapter<>(numbers(1, 12, "月")));

        Calendar today = Calendar.getInstance();
        year.setCurrentItem(today.get(Calendar.YEAR) - START_YEAR);
        month.setCurrentItem(today.get(Calendar.MONTH));
        updateDays();
        day.setCurrentItem(today.get(Calendar.DAY_OF_MONTH) - 1);

        year.setOnItemSelectedListener(index -> updateDays());
        month.setOnItemSelectedListener(index -> updateDays());
    }

    private static List<String> numbers(int from, int to, String unit) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i + unit);
        }
        return list;
    }

    /** Gives the day wheel as many days as the chosen month has. */
    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(START_YEAR + year.getCurrentItem(), month.getCurrentItem(), 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int current = day.getAdapter() == null ? 0 : day.getCurrentItem();
        day.setAdapter(new ArrayWheelAdapter<>(numbers(1, days, "日")));
        day.setCurrentItem(Math.min(current, days - 1));
    }

    @Override
    protected void onSubmit(View submit) {
        if (listener != null) {
            Calendar c = Calendar.getInstance();
            // clear() zeroes the time of day, so the date handed to the listener is at midnight.
            // Android-PickerView instead reads hour, minute and second from its hidden wheels,
            // which start at the current time.
            c.clear();
            c.set(START_YEAR + year.getCurrentItem(), month.getCurrentItem(), day.getCurrentItem() + 1);
            listener.onTimeSelect(c.getTime(), submit);
        }
    }
}
