/*
 * Manages one floating call window through the FloatWindow library, held by a singleton. start()
 * builds the window once through showFloat, writes the status text, then asks the window to show.
 * The permission callback sets shown and tells the listener, and the view-state callback updates
 * state. A click on the window reopens the call screen that matches the owner activity's type.
 * dismiss() destroys the window and clears every field through reset(), so the next start() builds
 * a fresh window with new views, owner and listener.
 */
package com.weltelor.x.dating.floatwindow;

import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;

import com.weltelor.app.R;
import com.weltelor.x.app.XApp;
import com.weltelor.x.base.BaseActivity;
import com.weltelor.x.common.config.repository.ConfigRepository;
import com.weltelor.x.dating.data.TeamAccount;
import com.weltelor.x.dating.ui.VideoChatActivity;
import com.weltelor.x.dating.ui.VoiceCallAct;
import com.weltelor.x.db.user.User;
import com.weltelor.x.db.user.profile.UserUtils;
import com.weltelor.x.masked_party.ui.MaskGroupChatAct;
import com.weltelor.x.masked_party.ui.MaskedPartyVideoChatAct;
import com.weltelor.x.repository.UserRepository;
import com.weltelor.app.utils.UrlHelper;
import com.weltelor.x.utils.image.LiveDataExtKt;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.IFloatWindow;
import com.yhao.floatwindow.PermissionListener;
import com.yhao.floatwindow.PermissionUtil;
import com.yhao.floatwindow.Screen;
import com.yhao.floatwindow.ViewStateListener;

import widget.ScreenSize;
import widget.VDraweeView;
import app.ui.viewutil.ViewUtils;

/**
 * 通话浮窗管理
 */
public class FloatWindowManager {
    /**
     * state takes these values from the two callbacks below; STATE_SHOWN after a show event,
     * STATE_HIDDEN and STATE_DISMISSED from view hide and dismiss events, STATE_IDLE after a hide event or reset().
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_SHOWN = 1;
    public static final int STATE_HIDDEN = 2;
    public static final int STATE_DISMISSED = 3;

    private static final String TAG = "FloatWindowManager";

    /**
     * The permission callback calls onShow when the window may be shown, and onHide when
     * permission fails and the window is destroyed.
     */
    public interface FloatWindowListener {
        void onShow();

        void onHide();
    }

    private VDraweeView avatarView;
    private TextView statusView;
    private BaseActivity owner;
    private FloatWindowListener listener;
    private int state = STATE_IDLE;
    /**
     * Only true after floatCallback reports a show, and cleared only by reset(); isShowing() needs
     * it as well as a non-null FloatWindow.get().
     */
    private boolean shown = false;

    private FloatWindowManager() {
    }

    /**
     * The holder idiom creates the single instance when getInstance is first called, and class
     * initialisation in Java keeps that creation thread-safe.
     */
    public static FloatWindowManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static FloatWindowManager instance = new FloatWindowManager();
    }

    /**
     * If FloatWindow.get() is non-null, nothing is rebuilt and owner, listener and the view fields keep
     * their earlier values; the new listener is dropped.
     */
    private void showFloat(BaseActivity activity, long userId, final FloatWindowListener listener) {
        IFloatWindow floatWindow = FloatWindow.get();
        if (floatWindow != null) {
            // When a window still exists but the overlay permission is gone, dismiss() destroys
            // and resets it. The start() call that follows then finds a null statusView and no
            // window, so nothing appears on this call.
            if(!PermissionUtil.hasPermission(XApp.instance)){
                dismiss();
            }
            return;
        }

        owner = activity;
        this.listener = listener;
        // The window is 155 dp wide and sits 10 px from the right edge. For example, at density 3
        // the width is 465 px, so on a 1080 px screen setX gets 1080 - 465 - 10 = 605.
        int width = ScreenSize.instance.toPx(XApp.instance, 155);
        int screenWidth = ScreenSize.instance.getSize(XApp.instance).x;
        // 视图
        View view = View.inflate(XApp.instance, R.layout.dating_floatwindow_layout, null);
        // The click is throttled, so fast repeated taps do not launch the call screen several
        // times.
        ViewUtils.setThrottledClickListener(view, this::onFloatClick);
        avatarView = view.findViewById(com.garvolia.foxstatistics.R.id.image);
        statusView = view.findViewById(R.id.status);
        FloatWindow.with(XApp.instance)
                // 设置fw内容
                .setView(view)
                // 设置宽度
                .setWidth(width)
                // 设置高度
                .setHeight(ScreenSize.instance.toPx(XApp.instance, 48))
                .setX(screenWidth - width - 10)
                .setY(Screen.height, 0.2f)
                .setMoveType(5, 5, 5)
                // 设置动画
                .setMoveStyle(500, new BounceInterpolator())
                // 过滤某些页面，使浮窗不在这些页面出现
                .setFilter(false, VideoChatActivity.class, VoiceCallAct.class, MaskGroupChatAct.class, MaskedPartyVideoChatAct.class)
                .setViewStateListener(viewCallback)
                .setPermissionListener(floatCallback)
                .setDesktopShow(true)
                .build();
        // A positive id loads the avatar from the user repository. Zero or negative ids go to the
        // team account lookup, which gets the same id.
        if (userId > 0) {
            LiveDataExtKt.singleShot(UserRepository.INSTANCE.observeUserLiveData(userId)).observeForever(this::loadUserAvatar);
        } else {
            LiveDataExtKt.singleShot(ConfigRepository.Companion.getInstance().getTeamAccountLive(userId)).observeForever(this::loadTeamAvatar);
        }
    }

    /**
     * Only these three owner types reopen a screen. Any other owner, such as
     * MaskedPartyVideoChatAct, or a null owner after reset(), makes the click do nothing.
     */
    private void onFloatClick(View v) {
        if (owner instanceof VideoChatActivity) {
            VideoChatActivity.launch(XApp.instance);
        } else if (owner instanceof MaskGroupChatAct) {
            MaskGroupChatAct.Companion.start(XApp.instance);
        } else if (owner instanceof VoiceCallAct) {
            VoiceCallAct.Companion.startFromBackground(XApp.instance);
        }
    }

    private PermissionListener floatCallback = new PermissionListener() {

        @Override
        public void onSuccess() {
            state = STATE_SHOWN;
            // isShowing() checks this flag, so the window only counts as showing once permission
            // has succeeded.
            shown = true;

            if (listener != null) {
                listener.onShow();
            }
        }

        @Override
        public void onFail() {
            state = STATE_IDLE;

            // The window is destroyed but the fields are not reset. FloatWindow.get() is then
            // null, so the next showFloat rebuilds the window and overwrites owner, listener and
            // the views.
            FloatWindow.destroy();
            if (listener != null) {
                listener.onHide();
            }
        }
    };

    private ViewStateListener viewCallback = new ViewStateListener() {
        @Override
        public void onShow() {
            state = STATE_SHOWN;
        }

        @Override
        public void onHide() {
            state = STATE_HIDDEN;
        }

        @Override
        public void onDismiss() {
            state = STATE_DISMISSED;
        }

        @Override
        public void onPositionUpdate(int x, int y) {
        }

        @Override
        public void onMoveAnimStart() {
        }

        @Override
        public void onMoveAnimEnd() {
        }

        @Override
        public void onBackToDesktop() {
        }
    };

    /**
     * Nothing is loaded when no avatar URL is found, or when avatarView was cleared by reset()
     * before the data arrived.
     */
    private void loadUserAvatar(User user) {
        String avatar = UserUtils.getAvatarUrl(user);
        if (avatar != null) {
            if (avatarView != null) {
                XApp.getImageLoader().load(avatarView, UrlHelper.INSTANCE.withSizeEighth(avatar));
            }
        }
    }

    private void loadTeamAvatar(TeamAccount teamAccount) {
        if (teamAccount != null) {
            // A null avatarView means dismiss() already ran, so a late result does not touch a
            // view that was thrown away.
            if (avatarView != null && teamAccount.getImage() != null) {
                // Loading is skipped when teamAccount.getImage() is null.
                XApp.getImageLoader().load(avatarView, UrlHelper.INSTANCE.withSizeEighth(teamAccount.getImage().getUrl()));
            }
        }
    }

    /**
     * The order matters: showFloat must run first, because it creates statusView for setStatus and
     * builds the window that show() looks up.
     */
    public void start(BaseActivity activity, long userId, FloatWindowListener listener, String status) {
        showFloat(activity, userId, listener);
        setStatus(status);
        show();
    }

    public boolean isShowing() {
        IFloatWindow floatWindow = FloatWindow.get();
        // Both checks are needed. A window can exist before permission succeeds, and in that case
        // this returns false even if the library reports it as visible.
        if (floatWindow != null && shown) {
            return floatWindow.isShowing();
        }
        return false;
    }

    public void setStatus(String status) {
        if (statusView != null) {
            statusView.setText(status);
        }
    }

    public void show() {
        // Both show() and hide() do nothing when no window has been built or it was destroyed.
        IFloatWindow floatWindow = FloatWindow.get();
        if (floatWindow != null) {
            floatWindow.show();
        }
    }

    public void hide() {
        IFloatWindow floatWindow = FloatWindow.get();
        if (floatWindow != null) {
            floatWindow.hide();
        }
    }

    public void dismiss() {
        // reset() runs after destroy, so no field still points to views from the destroyed window.
        FloatWindow.destroy();

        reset();
    }

    /**
     * The listener is cleared here, so after a dismiss no later permission callback reaches the
     * old caller.
     */
    private void reset() {
        statusView = null;
        avatarView = null;
        state = STATE_IDLE;
        shown = false;
        listener = null;
        owner = null;
    }
}
