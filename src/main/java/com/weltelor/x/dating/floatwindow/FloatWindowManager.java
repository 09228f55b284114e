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
import com.weltelor.app.utils.image.LiveDataExtKt;
import com.yhao.floatwindow.e_2;
import com.yhao.floatwindow.f_2;
import com.yhao.floatwindow.l;
import com.yhao.floatwindow.m;
import com.yhao.floatwindow.r;

import widget.ScreenSize;
import widget.VDraweeView;
import app.ui.viewutil.ViewUtils;

/**
 * 通话浮窗管理
 */
public class FloatWindowManager {
    /**
     * state takes these values from the two callbacks below; STATE_SHOWN after a show event,
     * STATE_TOUCHING and STATE_MOVED from touch events, STATE_IDLE after a hide event or reset().
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_SHOWN = 1;
    public static final int STATE_TOUCHING = 2;
    public static final int STATE_MOVED = 3;

    private static final String TAG = "FloatWindowManager";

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
     * it as well as a non-null e_2.a().
     */
    private boolean shown = false;

    private FloatWindowManager() {
    }

    public static FloatWindowManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static FloatWindowManager instance = new FloatWindowManager();
    }

    /**
     * If e_2.a() is non-null, nothing is rebuilt and owner, listener and the view fields keep
     * their earlier values; the new listener is dropped.
     */
    private void showFloat(BaseActivity activity, long userId, final FloatWindowListener listener) {
        f_2 floatWindow = e_2.a();
        if (floatWindow != null) {
            if(!m.a(XApp.app)){
                dismiss();
            }
            return;
        }

        owner = activity;
        this.listener = listener;
        // The window is 155 dp wide and 48 dp high. With a 1080 px screen at density 3, width is
        // 465 px and the x offset is 1080 - 465 - 10 = 605 px.
        int width = ScreenSize.instance.toPx(XApp.app, 155);
        int screenWidth = ScreenSize.instance.getSize(XApp.app).x;
        // 视图
        View view = View.inflate(XApp.app, R.layout.dating_floatwindow_layout, null);
        ViewUtils.setThrottledClickListener(view, this::onFloatClick);
        avatarView = view.findViewById(com.garvolia.foxstatistics.R.id.image);
        statusView = view.findViewById(R.id.status);
        e_2.a(XApp.app)
                // 设置fw内容
                .a(view)
                // 设置宽度
                .b(width)
                // 设置高度
                .c(ScreenSize.instance.toPx(XApp.app, 48))
                .d(screenWidth - width - 10)
                .d(1, 0.2f)
                .a(5, 5, 5)
                // 设置动画
                .a(500, new BounceInterpolator())
                // 过滤某些页面，使浮窗不在这些页面出现
                .a(false, VideoChatActivity.class, VoiceCallAct.class, MaskGroupChatAct.class, MaskedPartyVideoChatAct.class)
                .a(viewCallback)
                .a(floatCallback)
                .a(true)
                .a();
        // A positive id is a user; otherwise the same id is looked up as a team account in the
        // config.
        if (userId > 0) {
            LiveDataExtKt.singleShot(UserRepository.INSTANCE.observeUserLiveData(userId)).observeForever(this::loadUserAvatar);
        } else {
            LiveDataExtKt.singleShot(ConfigRepository.Companion.getConfig().getTeamAccountLive(userId)).observeForever(this::loadTeamAvatar);
        }
    }

    /**
     * An owner of any other type, such as MaskedPartyVideoChatAct, makes the click do nothing.
     */
    private void onFloatClick(View v) {
        if (owner instanceof VideoChatActivity) {
            VideoChatActivity.start(XApp.app);
        } else if (owner instanceof MaskGroupChatAct) {
            MaskGroupChatAct.Companion.start(XApp.app);
        } else if (owner instanceof VoiceCallAct) {
            VoiceCallAct.Companion.start(XApp.app);
        }
    }

    private l floatCallback = new l() {

        @Override
        public void a() {
            state = STATE_SHOWN;
            shown = true;

            if (listener != null) {
                listener.onShow();
            }
        }

        @Override
        public void b() {
            state = STATE_IDLE;

            e_2.b();
            if (listener != null) {
                listener.onHide();
            }
        }
    };

    private r viewCallback = new r() {
        @Override
        public void a() {
            state = STATE_SHOWN;
        }

        @Override
        public void b() {
            state = STATE_TOUCHING;
        }

        @Override
        public void c() {
            state = STATE_MOVED;
        }

        @Override
        public void a(int x, int y) {
        }

        @Override
        public void d() {
        }

        @Override
        public void e() {
        }

        @Override
        public void f() {
        }
    };

    /**
     * Skips loading when the avatar URL is null or the window was dismissed and avatarView
     * cleared.
     */
    private void loadUserAvatar(User user) {
        String avatar = UserUtils.getAvatarUrl(user);
        if (avatar != null) {
            if (avatarView != null) {
                XApp.imageManager.load(avatarView, UrlHelper.INSTANCE.resolveImageUrl(avatar));
            }
        }
    }

    private void loadTeamAvatar(TeamAccount teamAccount) {
        if (teamAccount != null) {
            if (avatarView != null) {
                // teamAccount.getImage() is used without a null check.
                XApp.imageManager.load(avatarView, UrlHelper.INSTANCE.resolveImageUrl(teamAccount.getImage().getUrl()));
            }
        }
    }

    /**
     * setStatus must run after showFloat, which assigns statusView; otherwise the text is dropped.
     */
    public void start(BaseActivity activity, long userId, FloatWindowListener listener, String status) {
        showFloat(activity, userId, listener);
        setStatus(status);
        show();
    }

    public boolean isShowing() {
        f_2 floatWindow = e_2.a();
        if (floatWindow != null && shown) {
            return floatWindow.c();
        }
        return false;
    }

    public void setStatus(String status) {
        if (statusView != null) {
            statusView.setText(status);
        }
    }

    public void show() {
        f_2 floatWindow = e_2.a();
        if (floatWindow != null) {
            floatWindow.a();
        }
    }

    public void hide() {
        f_2 floatWindow = e_2.a();
        if (floatWindow != null) {
            floatWindow.b();
        }
    }

    public void dismiss() {
        e_2.b();

        reset();
    }

    /**
     * After this, setStatus and the avatar loaders do nothing until a new window is built.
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
