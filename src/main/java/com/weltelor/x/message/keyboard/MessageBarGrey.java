/*
 * A concrete message input bar: it supplies the icons for its style and hands its child views to
 * MessageBarBase through overridden getters. The public view fields are filled by
 * ViewInjector.inject after inflation, so every getter returns null until onFinishInflate has run.
 * The status starts as Normal, and nothing in this class reassigns it.
 */
package com.weltelor.x.message.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weltelor.x.R;

import v.VEditText;
import v.VFrame_Anim;
import v.VLinear;
import v.VText;
import v.util.DisplayUtil;

public class MessageBarGrey extends MessageBarBase {
    public MessageBarGrey self;
    /**
     * Five dp converted to pixels once, at class load, using the display density at that time.
     */
    public static final int CORNER_RADIUS = DisplayUtil.dpToPx(5.0F);
    /**
     * Nothing here changes this field, so getStatus returns Normal unless a subclass or outside
     * code changes it.
     */
    private BarStatus status = BarStatus.Normal;

    @Override
    public int getBarEmojiIcon() {
        return R.drawable.message_emoji;
    }

    @Override
    public int getBarKeyboardIcon() {
        return R.drawable.chat_keyboard;
    }

    @Override
    public int getBarMediaIcon() {
        return R.drawable.chat_add;
    }

    public MessageBarGrey(Context context) {
        super(context);
    }

    public MessageBarGrey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageBarGrey(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Injection must come after super.onFinishInflate so that the inflated children exist when
        // the fields are looked up.
        ViewInjector.inject(this, this);
    }

    @Override
    public BarStatus getStatus() {
        return status;
    }

    public LinearLayout bar;
    @Override
    public LinearLayout getBar() {
        return bar;
    }

    public ImageView barMedia;

    @Override
    public ImageView getBar_media() {
        return barMedia;
    }

    public ImageView barEmoji;

    @Override
    public ImageView getBar_emoji() {
        return barEmoji;
    }

    public ImageView barToDating;

    @Override
    public ImageView getBar_to_Dating() {
        return barToDating;
    }

    public VFrame_Anim barCenter;

    @Override
    public VFrame_Anim getBar_center() {
        return barCenter;
    }

    public VEditText barCenterText;
    @Override
    public VEditText getBar_center_text() {
        return barCenterText;
    }

    /**
     * The field is a VLinear, but its getter returns it as a LinearLayout to match the base class
     * signature.
     */
    public VLinear barCenterTextContainer;
    @Override
    public LinearLayout getBar_center_text_container() {
        return barCenterTextContainer;
    }

    public VText barCenterAudio;
    @Override
    public VText getBar_center_audio() {
        return barCenterAudio;
    }

    public VFrame_Anim barRight;
    @Override
    public VFrame_Anim getBar_Right() {
        return barRight;
    }

    public VFrame_Anim barLeft;
    @Override
    public VFrame_Anim getBar_Left() {
        return barLeft;
    }

    public VText barSend;
    @Override
    public VText getBar_send() {
        return barSend;
    }

    public ImageView barInput;
    @Override
    public ImageView getBar_input() {
        return barInput;
    }

    public ImageView barMicrophone;
    @Override
    public ImageView getBar_microphone() {
        return barMicrophone;
    }

    /**
     * The base class reaches this panel only through getHidden_slide_out, so the injected field
     * must be set before that getter is first called.
     */
    public KeyboardFrameWithShadowOutside hiddenSlideOut;

    @Override
    public KeyboardFrameWithShadowOutside getHidden_slide_out() {
        return hiddenSlideOut;
    }

}
