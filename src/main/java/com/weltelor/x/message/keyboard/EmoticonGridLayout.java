/*
 * Lays out child views in a fixed grid of equal cells, filled row by row in list order, with an
 * optional delete button kept as the last child and pinned to the bottom-right cell. setup must
 * run before the first measure, because the cell size is divided by the column and row counts,
 * which stay 0 until then. While the delete button is held, a timer repeats deletions, and each
 * deletion sends a DEL key-down to the text field of the host activity, picked by the activity's
 * type.
 */
package com.weltelor.x.message.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.ui.viewutil.ViewUtils;

import com.weltelor.group.detail.PostDetailAct;
import com.weltelor.app.R;
import com.weltelor.x.group.post.create.CreatePostAct;
import com.weltelor.x.masked_party.ui.MaskGroupChatAct;
import com.weltelor.x.masked_party.ui.MaskedPartyVideoChatAct;
import com.weltelor.x.message.ui.MessagesAct;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EmoticonGridLayout<T> extends ViewGroup implements View.OnClickListener, View.OnTouchListener {
    private int columns;
    private int rows;
    private int spacing;
    private ItemRenderer<T> renderer;
    private boolean showDeleteButton;

    public Context getHostContext() {
        return getContext();
    }

    public EmoticonGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EmoticonGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoticonGridLayout(Context context) {
        super(context);
    }

    @Override
    public void requestLayout() {
        // Intentionally left empty -- layout requests are not passed up to the parent.
    }

    /**
     * Supplies one child view per item; the three pager adapters here implement it and pass
     * themselves to setup.
     */
    public interface ItemRenderer<T> {
        View createView(T item, Context context);
    }

    /**
     * Stores the grid shape, then adds one child per item and the delete button after them.
     * Calling it again appends more children instead of replacing the old ones.
     */
    public void setup(
            int columns,
            int rows,
            int spacing,
            List<T> items,
            ItemRenderer<T> renderer,
            boolean showDeleteButton
    ) {
        this.columns = columns;
        this.rows = rows;
        this.spacing = spacing;
        this.renderer = renderer;
        this.showDeleteButton = showDeleteButton;

        // The same padding goes on all four sides, replacing any padding given in XML.
        int gridPadding = getContext().getResources().getDimensionPixelSize(R.dimen.padding_med);
        setPadding(gridPadding, gridPadding, gridPadding, gridPadding);
        for (T item : items) {
            addView(renderer.createView(item, getContext()));
        }
        if (this.showDeleteButton) {
            // Inflated with no parent, so the grid alone decides the button's size through the
            // exact cell specs in onMeasure.
            ImageView delButton = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.messages_keyboard_emoticons_item, null);
            delButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.message_emoji_delete));
            delButton.setScaleType(ImageView.ScaleType.CENTER);
            // The same object handles both events: touch starts and stops the repeat timer, and
            // click performs one deletion.
            delButton.setOnClickListener(this);
            delButton.setOnTouchListener(this);
            addView(delButton);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the spec modes and takes the offered sizes as they are, so the grid always fills
        // exactly the space its parent offers.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        // Example: width 720, padding 16 on each side, spacing 4 and 8 columns gives (720 - 28 -
        // 32) / 8 = 82. Integer division drops the 4 px remainder, which stays empty at the right
        // edge.
        int childWidth = (getMeasuredWidth() - (this.columns - 1) * spacing - getPaddingLeft() - getPaddingRight()) / this.columns;
        int childHeight = (getMeasuredHeight() - (this.rows - 1) * spacing - getPaddingTop() - getPaddingBottom()) / this.rows;
        // Every child, the delete button included, is measured to exactly one cell.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // When showing a delete button the delete button sits at the end.
        int childCount = this.showDeleteButton ? getChildCount() - 1 : getChildCount();
        // Repeats the cell math from onMeasure; both formulas must stay in step, or children get
        // drawn in cells of a different size than they were measured for.
        int childWidth = (getMeasuredWidth() - (this.columns - 1) * spacing - getPaddingLeft() - getPaddingRight()) / columns;
        int childHeight = (getMeasuredHeight() - (this.rows - 1) * spacing - getPaddingTop() - getPaddingBottom()) / rows;

        // Items beyond rows × columns land below the visible rows. An item in the last cell would
        // sit under the delete button, so the adapters with a delete button use page sizes of rows
        // × columns - 1 (31 and 17).
        for (int i = 0; i < childCount; i++) {
            int xIndex, yIndex;
            // Row-major order: with 8 columns, item 10 goes to column 2 of row 1.
            xIndex = i % columns;
            yIndex = i / columns;

            int left, top, right, bottom;
            left = getPaddingLeft() + xIndex * (childWidth + spacing);
            top = getPaddingTop() + yIndex * (childHeight + spacing);
            right = left + childWidth;
            bottom = top + childHeight;
            getChildAt(i).layout(left, top, right, bottom);
        }

        if (this.showDeleteButton) {
            // The button always takes the bottom-right cell, whatever the item count, so a partly
            // filled page leaves empty cells between the last item and the button.
            int delX = this.columns - 1;
            int delY = this.rows - 1;
            int delLeft = getPaddingLeft() + delX * (childWidth + spacing);
            int delTop = getPaddingTop() + delY * (childHeight + spacing);
            int delRight = delLeft + childWidth;
            int delBottom = delTop + childHeight;
            getChildAt(getChildCount() - 1).layout(delLeft, delTop, delRight, delBottom);
        }
    }

    /**
     * Holds a timer only while a press on the delete button is repeating; stopRepeat sets it back
     * to null.
     */
    private Timer repeatTimer;

    private void stopRepeat() {
        if (repeatTimer != null) {
            repeatTimer.cancel();
            repeatTimer = null;
        }
    }

    /**
     * The first repeat fires after the system long-press timeout and the next ones every 130 ms.
     * TimerTask.run executes on the timer's own thread, so each tick is posted to the UI thread
     * before onClick touches any text field.
     */
    private void startRepeat() {
        repeatTimer = new Timer();
        repeatTimer.schedule(new TimerTask() {
            private void tick() {
                EmoticonGridLayout.this.onClick(null);
            }

            @Override
            public void run() {
                EmoticonGridLayout.this.post(this::tick);
            }
        }, ViewConfiguration.getLongPressTimeout(), 130);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns false, so the button still runs its own touch handling and produces a normal
        // click.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startRepeat();
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                !ViewUtils.isTouchInside(view, event)) {

            // Lifting the finger, or any event whose point is outside the button, such as a drag
            // off it, ends the repeat. Because of this, the cancel branch below is reached only
            // when the cancel point is still inside.
            stopRepeat();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            stopRepeat();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Sends only a key-down, with no key-up. If the host context matches none of the listed
        // activity types, nothing happens.
        if (getContext() instanceof MessagesAct) {
            ((MessagesAct) getContext()).messageBar.getBarCenterText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else if (getContext() instanceof CreatePostAct) {
            ((CreatePostAct) getContext()).getFocusedEditText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else if (getContext() instanceof PostDetailAct) {
            ((PostDetailAct) getContext()).getCommentEditText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else if (getContext() instanceof MaskGroupChatAct) {
            ((MaskGroupChatAct) getContext()).messageBar.getBarCenterText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }else if (getContext() instanceof MaskedPartyVideoChatAct) {
            ((MaskedPartyVideoChatAct) getContext()).messageBar.getBarCenterText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
    }
}
