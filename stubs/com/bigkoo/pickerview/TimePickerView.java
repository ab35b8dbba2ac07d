// Stand-in for Android-PickerView's com.bigkoo.pickerview.TimePickerView: hour and minute wheels;
// confirm calls onTimeSelect with the set date at the chosen hour and minute.
package com.bigkoo.pickerview;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {

    public enum Type {
        HOURS_MINS
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final NumberPicker hourWheel;
    private final NumberPicker minuteWheel;
    private final Calendar day = Calendar.getInstance();
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        super(context);
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return value < 10 ? "0" + value : String.valueOf(value);
            }
        };
        hourWheel = addWheel(0, 23);
        hourWheel.setFormatter(twoDigits);
        addLabel(":");
        minuteWheel = addWheel(0, 59);
        minuteWheel.setFormatter(twoDigits);
        setTime(new Date());
    }

    public void setTime(Date date) {
        day.setTime(date == null ? new Date() : date);
        hourWheel.setValue(day.get(Calendar.HOUR_OF_DAY));
        minuteWheel.setValue(day.get(Calendar.MINUTE));
    }

    public void setCyclic(boolean cyclic) {
        hourWheel.setWrapSelectorWheel(cyclic);
        minuteWheel.setWrapSelectorWheel(cyclic);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfirm() {
        if (listener == null) {
            return;
        }
        Calendar chosen = (Calendar) day.clone();
        chosen.set(Calendar.HOUR_OF_DAY, hourWheel.getValue());
        chosen.set(Calendar.MINUTE, minuteWheel.getValue());
        chosen.set(Calendar.SECOND, 0);
        chosen.set(Calendar.MILLISECOND, 0);
        listener.onTimeSelect(chosen.getTime());
    }
}
