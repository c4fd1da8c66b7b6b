/*
 * Three wheels for year, month and day drive whichever date field is active, held in current.
 * Turning the year or month rebuilds the day list for that month's length, and any wheel change
 * rewrites the active field through date(). select switches the active field: it moves the wheels
 * to the field's text, or copies the wheels into the field, and marks the field red. The year
 * wheel covers the twenty years before this one plus this year.
 */
package com.zenvenor.imperius.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.datewheelview.ArrayWheelAdapter;
import com.zenvenor.imperius.datewheelview.OnWheelChangedListener;
import com.zenvenor.imperius.datewheelview.WheelView;

import java.util.Calendar;

/**
 * 选择开始和结束日期（yyyy-MM-dd）的弹窗。点开始或结束日期选中它，转动年月日改它的值；
 * 确定按钮 sure_time2 的点击交给构造时传入的监听。
 */
public class DateTimeDialog extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {

    /**
     * Public, so outside code can read or preset the text; select parses whatever text is there as
     * yyyy-MM-dd.
     */
    public TextView startTime;
    public TextView endTime;
    /** The field the wheels write to. */
    private TextView current;
    private WheelView year;
    private WheelView month;
    private WheelView day;
    /**
     * Year of item 0 on the year wheel; item i is firstYear + i, with 21 items in all.
     */
    private int firstYear;

    public DateTimeDialog(Activity activity, View.OnClickListener listener) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_date_time, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));

        startTime = (TextView) view.findViewById(R.id.start_time);
        endTime = (TextView) view.findViewById(R.id.end_time);
        year = (WheelView) view.findViewById(R.id.wheel_year);
        month = (WheelView) view.findViewById(R.id.wheel_month);
        day = (WheelView) view.findViewById(R.id.wheel_day);

        Calendar c = Calendar.getInstance();
        // Twenty years back, so if this year is Y the items run from Y-20 to Y, and item 20 is Y.
        firstYear = c.get(Calendar.YEAR) - 20;
        year.setAdapter(new ArrayWheelAdapter(numbers(firstYear, c.get(Calendar.YEAR))));
        // These initial moves come before any listener is added, so they fire nothing.
        year.setCurrentItem(20);
        month.setAdapter(new ArrayWheelAdapter(numbers(1, 12)));
        // Calendar.MONTH is 0-based, matching the wheel index for the month labels 01 to 12.
        month.setCurrentItem(c.get(Calendar.MONTH));
        // The day count follows this month's length: 28, 29, 30 or 31.
        day.setAdapter(new ArrayWheelAdapter(numbers(1, c.getActualMaximum(Calendar.DAY_OF_MONTH))));
        day.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
        year.addChangingListener(this);
        month.addChangingListener(this);
        day.addChangingListener(this);

        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        view.findViewById(R.id.cancel_time).setOnClickListener(this);
        view.findViewById(R.id.sure_time2).setOnClickListener(listener);
        // Start is active from the outset but stays empty until a wheel turns or the field is
        // clicked.
        current = startTime;
        startTime.setTextColor(0xFFE64340);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_time:
                select(startTime);
                break;
            case R.id.end_time:
                select(endTime);
                break;
            case R.id.cancel_time:
                dismiss();
                break;
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Only a year or month change can alter the month's length, so only those rebuild the day
        // list.
        if (wheel != day) {
            Calendar c = Calendar.getInstance();
            // The month index is 0-based, as Calendar.set expects; item 1 is February, which gives
            // 28 or 29 days.
            c.set(firstYear + year.getCurrentItem(), month.getCurrentItem(), 1);
            // setAdapter keeps the day unless the month is now shorter; day 31 becomes 30 in a
            // 30-day month, and the day listener is not called.
            day.setAdapter(new ArrayWheelAdapter(numbers(1, c.getActualMaximum(Calendar.DAY_OF_MONTH))));
        }
        // current is null while select moves the wheels, so those moves do not overwrite the
        // previously active field.
        if (current != null) {
            current.setText(date());
        }
    }

    /**
     * Makes field the one the wheels write to: the wheels move to its date, or it takes the
     * wheels' date when it is empty.
     */
    private void select(TextView field) {
        // Cleared so the wheel moves below do not write into the previously active field.
        current = null;
        String text = field.getText().toString();
        if (text.length() > 0) {
            // Year and month are set before day, so the day list already has the right length when
            // the day is chosen. Text that is not three '-'-separated numbers throws here.
            String[] parts = text.split("-");
            year.setCurrentItem(Integer.parseInt(parts[0]) - firstYear);
            month.setCurrentItem(Integer.parseInt(parts[1]) - 1);
            day.setCurrentItem(Integer.parseInt(parts[2]) - 1);
        }
        current = field;
        // Rewritten even when it had text, so any part the wheels ignored is replaced by what they
        // show.
        field.setText(date());
        startTime.setTextColor(field == startTime ? 0xFFE64340 : 0xFF333333);
        endTime.setTextColor(field == endTime ? 0xFFE64340 : 0xFF333333);
    }

    private String date() {
        // Month and day are zero-padded from their 0-based indexes; items 0 and 4 give -01-05.
        return (firstYear + year.getCurrentItem()) + "-" + String.format("%02d", month.getCurrentItem() + 1)
                + "-" + String.format("%02d", day.getCurrentItem() + 1);
    }

    private static String[] numbers(int from, int to) {
        // An inclusive range, so numbers(1, 12) has 12 items, 01 to 12; four-digit years pass
        // through %02d unchanged.
        String[] items = new String[to - from + 1];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.format("%02d", from + i);
        }
        return items;
    }
}
