/*
 * Shows one time-range row that works in one of two modes. In pick mode the user adds or edits a
 * time, or removes it with the icon, and the choice is reported through OnPickTimeListener. In
 * select mode the icon is hidden and each click toggles selection, reported through
 * OnSelectListener. The status field decides what a click does, and the style setters change both
 * the look and the status. In pick mode, setting a time marks the row as selected.
 */
package com.weltelor.x.dating.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.weltelor.app.R;
import com.weltelor.x.dating.data.TimeRange;
import com.weltelor.app.utils.DateUtils2;
import com.garvolia.common.android.animation.AndroidUtils;

import java.util.Date;

public class DatingTimePick extends LinearLayout implements View.OnClickListener {

    /**
     * Row states: unselected, selected, and editing. Editing is set only through updateStyleLater.
     */
    public static final int STATUS_UNSELECTED = 1;
    public static final int STATUS_SELECTED = 2;
    public static final int STATUS_EDITING = 3;
    public static final int MODE_PICK = 1;
    public static final int MODE_SELECT = 2;

    private View container;
    private TextView timeText;
    private ImageView iconView;

    private TimeRange timeRange;
    private OnPickTimeListener pickTimeListener;
    private OnSelectListener selectListener;


    private int status = STATUS_UNSELECTED;
    private int mode = MODE_PICK;

    public DatingTimePick(Context context) {
        super(context);

        initViews();
    }

    public DatingTimePick(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DatingTimePick(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Both the row and the icon get this listener. onClick uses the icon id to tell a remove tap
     * from a tap on the row.
     */
    private void initViews(){
        int layoutId = R.layout.picktime_layout;
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        container = findViewById(R.id.picktime_layout);
        timeText = findViewById(R.id.tv_picktime);
        iconView = findViewById(R.id.iv_picktime);
        setOnClickListener(this);
        iconView.setOnClickListener(this);
    }

    /**
     * 恢复时间选择样式
     */
    public void restoreLayout(){
        // Only height, background and padding change here. Status and the time range stay as they
        // were.
        ViewGroup.LayoutParams params =container.getLayoutParams();
        params.height = LayoutParams.WRAP_CONTENT;
        container.setLayoutParams(params);
        container.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        timeText.setPadding(0, 0, 0, 0);
    }

    /**
     * 添加时间按钮的样式
     */
    public void setAddStyle() {
        container.setBackground(getContext().getResources().getDrawable(R.drawable.rect_rounded_picktime));
        timeText.setText(getContext().getString(R.string.pick_time_add));
        timeText.setTextColor(getContext().getResources().getColor(R.color.text_color_grey));
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        iconView.setImageResource(R.drawable.icon_add);
        // Only the status is reset here. onClick clears timeRange itself, after notifying the
        // listener.
        status = STATUS_UNSELECTED;
    }

    /**
     * 在主线程中设置为编辑中的样式
     */
    public void updateStyleLater() {
        AndroidUtils.runOnMainThread(() -> {
            DatingTimePick.this.setEditingStyle();
        });
    }

    private void setEditingStyle() {
        // The text is kept and only the colours and icon change. Status becomes editing, so an
        // icon tap later removes the time.
        container.setBackground(getContext().getResources().getDrawable(R.drawable.rect_rounded_picktime_update));
        timeText.setTextColor(getContext().getResources().getColor(R.color.text_color_yellow));
        iconView.setImageResource(R.drawable.icon_cancel);
        status = STATUS_EDITING;
    }

    /**
     * 设置时间
     */
    public void setTimeRange(Date datingTimeRange){
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        timeRange = DateUtils2.createDatingTimeRange(datingTimeRange);
        container.setBackground(getContext().getResources().getDrawable(R.drawable.rect_rounded_picktime));
        timeText.setText(DateUtils2.formatDatingTimeRange(datingTimeRange));
        timeText.setTextColor(getContext().getResources().getColor(R.color.text_color_title));
        iconView.setImageResource(R.drawable.icon_cancel);

        // In select mode the status stays the same, so the row keeps its unselected look until
        // setSelectStatus or a click changes it.
        if (mode == MODE_PICK) {
            status = STATUS_SELECTED;
        }
    }

    /**
     * Does the same as setTimeRange, but builds the range and its text from explicit start and end
     * dates.
     */
    public void setTimeRangeBetween(Date start, Date end) {
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        timeRange = DateUtils2.createTimeRange(start, end);
        container.setBackground(getContext().getResources().getDrawable(R.drawable.rect_rounded_picktime));
        timeText.setText(DateUtils2.formatTimeRange(start, end));
        timeText.setTextColor(getContext().getResources().getColor(R.color.text_color_title));
        iconView.setImageResource(R.drawable.icon_cancel);

        if (mode == MODE_PICK) {
            status = STATUS_SELECTED;
        }
    }

    public TimeRange getTimeRange(){
        return this.timeRange;
    }

    interface  OnPickTimeListener{
        void onPickTimeClick(DatingTimePick view);
        void onRemoveTime(DatingTimePick view);
    }

    interface OnSelectListener {
        void onSelected(DatingTimePick view);

        void onUnselected(DatingTimePick view);
    }

    public void setMode(int tMode) {
        // Status is not changed here. For example, a row marked selected in pick mode becomes
        // selected in select mode right away, and its next click unselects it.
        mode = tMode;
        if (mode == MODE_SELECT) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
        }
    }

    public boolean isSelectedInSelectMode() {
        return mode == MODE_SELECT && status == STATUS_SELECTED;
    }

    public boolean isSelectedInPickMode() {
        return mode == MODE_PICK && status == STATUS_SELECTED;
    }

    public void setOnPickTimeListener(OnPickTimeListener listener) {
        pickTimeListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    public void setSelectStatus(int tStatus) {
        // Calls outside select mode, and values other than unselected and selected, such as
        // editing, are ignored. The listener fires even when the status did not change.
        if (mode == MODE_SELECT) {
            if (tStatus == STATUS_UNSELECTED) {
                timeText.setTextColor(getContext().getResources().getColor(R.color.text_color_title));
                container.setBackground(getContext().getResources().getDrawable(R.drawable.rect_rounded_picktime));

                status = tStatus;
                if (selectListener != null) {
                    selectListener.onUnselected(this);
                }
            } else if (tStatus == STATUS_SELECTED) {
                timeText.setTextColor(getContext().getResources().getColor(R.color.text_color_red));
                container.setBackground(getContext().getResources().getDrawable(R.drawable.rect_rounded_picktime_selected));

                status = tStatus;
                if (selectListener != null) {
                    selectListener.onSelected(this);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mode == MODE_SELECT) {
            // In select mode any status other than unselected, including editing, counts as
            // selected, so the click unselects it.
            if (status == STATUS_UNSELECTED) {
                timeText.setTextColor(getContext().getResources().getColor(R.color.text_color_red));
                container.setBackground(getContext().getResources().getDrawable(R.drawable.rect_rounded_picktime_selected));

                status = STATUS_SELECTED;
                if (selectListener != null) {
                    selectListener.onSelected(this);
                }
            } else {
                timeText.setTextColor(getContext().getResources().getColor(R.color.text_color_title));
                container.setBackground(getContext().getResources().getDrawable(R.drawable.rect_rounded_picktime));

                status = STATUS_UNSELECTED;
                if (selectListener != null) {
                    selectListener.onUnselected(this);
                }
            }
        } else {
            // An empty row asks for a time wherever it is tapped. Once it has a time, an icon tap
            // removes it and a tap on the row asks to pick again.
            if (status == STATUS_UNSELECTED) {
                if (pickTimeListener != null) {
                    pickTimeListener.onPickTimeClick(this);
                }
            } else {
                if (v.getId() == R.id.iv_picktime) {
                    if (status == STATUS_SELECTED) {
                        setAddStyle();

                        if (pickTimeListener != null) {
                            pickTimeListener.onRemoveTime(this);
                        }
                        // Cleared after the callback, so onRemoveTime can still read the removed
                        // range through getTimeRange().
                        timeRange = null;
                    } else if (status == STATUS_EDITING) {
                        setAddStyle();
                        if (pickTimeListener != null) {
                            pickTimeListener.onRemoveTime(this);
                        }
                        timeRange = null;
                    }
                } else {
                    if (pickTimeListener != null) {
                        pickTimeListener.onPickTimeClick(this);
                    }
                }
            }
        }
    }
}
