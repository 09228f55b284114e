// A stand-in for Android-PickerView's OptionsPickerView (com.contrarywind), which no registry
// serves: the custom layout over up to three linked wheels (NumberPicker), the second and third
// listing the entries under the choice of the wheel before; shown in a dialog, or inside the
// builder's decor view; returnData() hands the chosen indexes to the select listener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnDismissListener;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> {
    private final OptionsPickerBuilder options;
    private final ViewGroup container;
    private final View root;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private final int[] selected = new int[3];
    private Dialog dialog;
    private boolean showing;
    private OnDismissListener dismissListener;
    private List<T> items1 = Collections.emptyList();
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    public OptionsPickerView(OptionsPickerBuilder options) {
        this.options = options;
        LinearLayout content = new LinearLayout(options.context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(options.bgColor);
        content.setClickable(true);
        if (options.layoutRes != 0) {
            root = LayoutInflater.from(options.context).inflate(options.layoutRes, content, false);
            content.addView(root);
            if (options.customListener != null) {
                options.customListener.customLayout(root);
            }
        } else {
            root = content;
        }
        LinearLayout row = new LinearLayout(options.context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < 3; i++) {
            final int index = i;
            // The library draws its own WheelView here, but this stub uses NumberPicker with the
            // entry labels as displayed values over 0..n-1, so a wheel's value is the entry index.
            NumberPicker wheel = new NumberPicker(options.context);
            wheel.setWrapSelectorWheel(false);
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                    selected[index] = newVal;
                    for (int j = index + 1; j < 3; j++) {
                        selected[j] = 0;
                    }
                    refresh();
                    if (OptionsPickerView.this.options.changeListener != null) {
                        OptionsPickerView.this.options.changeListener.onOptionsSelectChanged(selected[0], selected[1], selected[2]);
                    }
                }
            });
            wheels[i] = wheel;
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        content.addView(row);
        container = content;
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        items1 = options1 == null ? Collections.<T>emptyList() : options1;
        items2 = options2;
        items3 = options3;
        selected[0] = selected[1] = selected[2] = 0;
        refresh();
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null, null);
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        selected[0] = option1;
        selected[1] = option2;
        selected[2] = option3;
        refresh();
    }

    private List<?> column(int index) {
        if (index == 0) {
            return items1;
        }
        if (index == 1) {
            return items2 == null || selected[0] >= items2.size() ? null : items2.get(selected[0]);
        }
        if (items3 == null || selected[0] >= items3.size()) {
            return null;
        }
        List<List<T>> under = items3.get(selected[0]);
        return selected[1] >= under.size() ? null : under.get(selected[1]);
    }

    /** Fills each wheel with the entries under the wheels before it, keeping choices in range. */
    private void refresh() {
        for (int i = 0; i < 3; i++) {
            List<?> entries = column(i);
            NumberPicker wheel = wheels[i];
            if (entries == null || entries.isEmpty()) {
                wheel.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
                selected[i] = 0;
                continue;
            }
            wheel.setVisibility(View.VISIBLE);
            String[] labels = new String[entries.size()];
            for (int j = 0; j < labels.length; j++) {
                labels[j] = String.valueOf(entries.get(j));
            }
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(labels.length - 1);
            wheel.setDisplayedValues(labels);
            selected[i] = Math.max(0, Math.min(selected[i], labels.length - 1));
            wheel.setValue(selected[i]);
        }
    }

    /** The view holding the picker: its custom layout and wheels. */
    public ViewGroup getDialogContainerLayout() {
        return container;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /** Hands the chosen indexes to the select listener. */
    public void returnData() {
        if (options.selectListener != null) {
            options.selectListener.onOptionsSelect(selected[0], selected[1], selected[2], root);
        }
    }

    /**
     * With isDialog false and no decor view set, the library attaches the picker to the activity's
     * window decor view. This stub ignores isDialog and falls back to a Dialog whenever decorView
     * is null.
     */
    public void show() {
        if (showing) {
            return;
        }
        showing = true;
        if (options.decorView != null) {
            if (container.getParent() == null) {
                options.decorView.addView(container, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else {
            if (dialog == null) {
                dialog = new Dialog(options.context);
                dialog.setCanceledOnTouchOutside(options.outSideCancelable);
                dialog.setContentView(container);
                dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(android.content.DialogInterface d) {
                        showing = false;
                        if (dismissListener != null) {
                            dismissListener.onDismiss(OptionsPickerView.this);
                        }
                    }
                });
            }
            dialog.show();
        }
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        } else {
            options.decorView.removeView(container);
            showing = false;
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            }
        }
    }

    public boolean isShowing() {
        return showing;
    }
}
