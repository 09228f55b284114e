// A stand-in for Android-PickerView's TimePickerView (com.contrarywind), which no registry serves:
// a dialog with the custom layout (or the library's 取消/确定 title bar) over one wheel (NumberPicker) per field that the type mask turns
// on (year, month, day, hour, minute, second), kept inside the range; returnData() hands the chosen
// time to the select listener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final TimePickerBuilder options;
    private final Calendar current = Calendar.getInstance();
    private final Dialog dialog;
    private final View root;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        if (options.date != null) {
            current.setTimeInMillis(options.date.getTimeInMillis());
        }
        clamp();
        LinearLayout content = new LinearLayout(options.context);
        content.setOrientation(LinearLayout.VERTICAL);
        if (options.layoutRes != 0) {
            root = LayoutInflater.from(options.context).inflate(options.layoutRes, content, false);
            content.addView(root);
            if (options.customListener != null) {
                options.customListener.customLayout(root);
            }
        } else {
            root = content;
            // The library's own title bar: 取消 dismisses, 确定 hands the time on and dismisses.
            LinearLayout bar = new LinearLayout(options.context);
            bar.addView(button("取消", false));
            bar.addView(button("确定", true));
            content.addView(bar);
        }
        LinearLayout wheels = new LinearLayout(options.context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < FIELDS.length; i++) {
            if (i < options.type.length && options.type[i]) {
                wheels.addView(wheel(i));
            }
        }
        content.addView(wheels);
        // The stub always shows the picker in a Dialog. The library does that only with isDialog
        // true, and otherwise attaches the picker to the activity's decor view.
        dialog = new Dialog(options.context);
        dialog.setContentView(content);
    }

    private View button(String text, final boolean submit) {
        TextView button = new TextView(options.context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (submit) {
                    returnData();
                }
                dismiss();
            }
        });
        return button;
    }

    private View wheel(final int index) {
        final int field = FIELDS[index];
        LinearLayout box = new LinearLayout(options.context);
        box.setOrientation(LinearLayout.HORIZONTAL);
        // Each wheel's bounds are the Calendar's actual minimum and maximum when the wheel is
        // built, and they are never updated. So the day wheel keeps the first month's length and
        // the year wheel ignores the range, whereas the library's wheels follow the range and the
        // chosen month.
        final NumberPicker picker = new NumberPicker(options.context);
        picker.setMinValue(current.getActualMinimum(field));
        picker.setMaxValue(current.getActualMaximum(field));
        picker.setValue(current.get(field));
        picker.setWrapSelectorWheel(options.cyclic);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                current.set(field, newVal);
                clamp();
                p.setValue(current.get(field));
                if (options.changeListener != null) {
                    options.changeListener.onTimeSelectChanged(current.getTime());
                }
            }
        });
        box.addView(picker);
        TextView label = new TextView(options.context);
        label.setText(options.labels[index]);
        label.setTextColor(options.textColorCenter);
        box.addView(label);
        return box;
    }

    private void clamp() {
        if (options.startDate != null && current.before(options.startDate)) {
            current.setTimeInMillis(options.startDate.getTimeInMillis());
        }
        if (options.endDate != null && current.after(options.endDate)) {
            current.setTimeInMillis(options.endDate.getTimeInMillis());
        }
    }

    /** The time the wheels show now. */
    public Date getDate() {
        return current.getTime();
    }

    public void setDate(Calendar date) {
        current.setTimeInMillis(date.getTimeInMillis());
        clamp();
    }

    /** Hands the chosen time to the select listener. */
    public void returnData() {
        if (options.selectListener != null) {
            options.selectListener.onTimeSelect(current.getTime(), root);
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
