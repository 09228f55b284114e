/*
 * Hosts the emoji keyboard: after inflation the pager and indicator are bound by id,
 * setStickerBundles installs an emoji adapter on the pager and sets up the page indicator, and
 * each picked emoji is inserted at the cursor of the text field of the host activity, found by the
 * activity's type.
 */
package com.weltelor.x.message.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.core.util.Pair;

import com.weltelor.group.detail.PostDetailAct;
import com.weltelor.x.data.StickerBundle;
import com.weltelor.x.data.StickerPackage;
import com.weltelor.x.group.post.create.CreatePostAct;
import com.weltelor.x.masked_party.ui.MaskGroupChatAct;
import com.weltelor.x.masked_party.ui.MaskedPartyVideoChatAct;
import com.weltelor.x.message.ui.MessagesAct;

import java.util.List;

import widget.VList_Horizontal;
import widget.VPager;
import widget.VPagerCircleIndicator;

public class Keyboard extends FrameLayout implements View.OnClickListener {

    /**
     * The cast throws ClassCastException when the host is not a MessagesAct; insertText checks the
     * type before calling this.
     */
    public MessagesAct getMessagesAct() {
        return (MessagesAct) getContext();
    }

    /**
     * These three fields are filled by KeyboardViewBinder in onFinishInflate, so they are null
     * before inflation finishes and stay null if the layout lacks the matching ids.
     */
    public VPager pager;
    public VPagerCircleIndicator pagerIndicator;
    public VList_Horizontal stickerList;

    public Keyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Keyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Keyboard(Context context) {
        super(context);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Passes this keyboard as both the target and the view to search, so ids are looked up
        // among its own inflated children.
        KeyboardViewBinder.bindViews(this, this);
    }


    private void onEmoticonPicked(String emoticon) {
        insertText(emoticon);
    }

    /**
     * Puts a new emoji adapter on the pager on every call, then sets the indicator from that
     * adapter's page count.
     */
    public void setStickerBundles(List<Pair<StickerBundle, StickerPackage>> bundlePairs) {
        pager.setAdapter(new EmoticonPagerAdapter(this::onEmoticonPicked));
        // With one page the indicator is hidden but still takes up its space; with zero pages it
        // falls to the else branch and stays visible.
        if (pager.getAdapter().getCount() == 1) {
            pagerIndicator.setVisibility(View.INVISIBLE);
        } else {
            pagerIndicator.setVisibility(View.VISIBLE);
            pagerIndicator.setViewPager(pager);
            pagerIndicator.setCurrentItem(0);
        }
    }

    /**
     * Inserts at the selection start, so selected text is kept, not replaced, and the new text
     * goes before it.
     */
    private void insertText(String toInsert) {
        if (getContext() instanceof MessagesAct) {
            int pos = getMessagesAct().messageBar.getBarCenterText().getSelectionStart();
            getMessagesAct().messageBar.getBarCenterText().getText().insert(pos, toInsert);
        } else if (getContext() instanceof PostDetailAct) {
            EditText editText = ((PostDetailAct) getContext()).getCommentEditText();
            int pos = editText.getSelectionStart();
            editText.getText().insert(pos, toInsert);
        } else if (getContext() instanceof CreatePostAct) {
            EditText editText = ((CreatePostAct) getContext()).getFocusedEditText();
            // Only this branch checks for a missing field; the other branches expect their text
            // field to exist.
            if (editText != null) {
                int pos = editText.getSelectionStart();
                editText.getText().insert(pos, toInsert);
            }
        } else if (getContext() instanceof MaskGroupChatAct) {
            int pos = ((MaskGroupChatAct) getContext()).messageBar.getBarCenterText().getSelectionStart();
            ((MaskGroupChatAct) getContext()).messageBar.getBarCenterText().getText().insert(pos, toInsert);
        }else if (getContext() instanceof MaskedPartyVideoChatAct) {
            int pos = ((MaskedPartyVideoChatAct) getContext()).messageBar.getBarCenterText().getSelectionStart();
            ((MaskedPartyVideoChatAct) getContext()).messageBar.getBarCenterText().getText().insert(pos, toInsert);
        }
    }

}
