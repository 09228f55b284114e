/*
 * Cycles through a list of strings in a TextSwitcher and animates each change with the in and out
 * animations loaded at construction. A java.util.Timer task runs on a background thread and only
 * posts message 1 to a Handler. The handler advances currentIndex with wraparound and sets the
 * text on the thread that built the view. Call setResources with a non-empty list before
 * setTextStillTime starts the timer. Detaching from the window cancels the timer and drops any
 * pending message.
 */
package com.weltelor.x.login.user.verity.idcard.alone;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.weltelor.app.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//轮换显示视图
public class TextSwitchView extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private Context context;
    //要循环显示的内容
    private List<String> resources;
    //定时器
    private Timer timer;
    //当前文字索引
    private int currentIndex = -1;

    /**
     * Runs on the looper of the thread that constructed the view, so setText is never called from
     * the Timer thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                currentIndex = nextIndex();
                updateText();
            }
        }
    };

    public TextSwitchView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TextSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        if (timer == null) {
            timer = new Timer();
        }
        // Setting the factory makes the switcher call makeView for its child TextViews, so context
        // must already be assigned.
        setFactory(this);
        Animation inAnim = AnimationUtils.loadAnimation(context, R.anim.in_animation);
        Animation outAnim = AnimationUtils.loadAnimation(context, R.anim.out_animation);
        setInAnimation(inAnim);
        setOutAnimation(outAnim);
    }

    public void setResources(List<String> res) {
        resources = res;
    }

    /**
     * The first switch comes after 1 ms, then one every time milliseconds.
     */
    public void setTextStillTime(long time) {
        if (timer == null) {
            timer = new Timer();
        } else {
            timer.scheduleAtFixedRate(new SwitchTask(), 1, time);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        timer.cancel();
        handler.removeMessages(1);
    }

    /**
     * Wraps past the end: with 3 strings and currentIndex 2, index 3 becomes 0, and the starting
     * value -1 gives 0 on the first tick, so the first string shows first.
     */
    private int nextIndex() {
        int index = currentIndex + 1;
        index = index > resources.size() - 1 ? index - resources.size() : index;
        return index;
    }

    //更换文字
    private void updateText() {
        setText(resources.get(currentIndex));
    }

    @Override
    public View makeView() {
        TextView tv = new TextView(context);
        tv.setTextColor(getResources().getColor(R.color.alone_idcard_verity));
        return tv;
    }

    private class SwitchTask extends TimerTask {

        @Override
        public void run() {
            // Only posts a message, because views may be touched only from the thread that owns
            // them.
            handler.sendEmptyMessage(1);
        }
    }
}
