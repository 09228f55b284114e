/*
 * Connects the app to the Photon push SDK. initPush registers one receiver whose
 * onNotificationShow checks each incoming notification before it is shown. The notification's
 * action is parsed as an intent, its scheme URI gets processed=true appended and is written back,
 * and the URI host then picks a background sync or dating-specific handling. Returning true skips
 * the superclass call. Pass-through messages go to SilentPushHelper. registerAlias and
 * unregisterPush bind and unbind the device alias.
 */
package com.weltelor.x.push;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.galravan.photon.push.PhotonPushManager;
import com.galravan.photon.push.PushMessageReceiver;
import com.galravan.photon.push.msg.MoMessage;
import com.galravan.photon.push.notification.MoNotify;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.weltelor.app.R;
import com.weltelor.x.app.AppEventBus;
import com.weltelor.x.app.XApp;
import com.weltelor.x.dating.repository.DatingRepository;
import com.weltelor.x.dating.ui.DatingRemindAct;
import com.weltelor.x.dating.ui.VoiceCallAct;
import com.weltelor.x.group.post.GroupNotifyRepo;
import com.weltelor.x.like.relationship.RelationshipRepository;
import com.weltelor.x.main.MainAct;
import com.weltelor.x.main.MainFragmentFactory;
import com.weltelor.x.message.repository.MessagesRepository;
import com.weltelor.x.network.EnvironmentConfig;
import com.weltelor.x.network.interceptor.HeaderInterceptor;
import com.weltelor.x.notification.repo.NotificationRepository;
import com.weltelor.x.repository.AccountRepository;
import com.weltelor.x.scheme.SchemeHelper;
import com.weltelor.x.ui.ToastUtil;

import java.net.URI;
import java.net.URISyntaxException;

import kotlin.Unit;

public class PushHelper {

    public static final  String TAG = "PushHelper";
    public static final String defaultAlias = "";
    public static final String defaultTag = "";

    // 自定义推送消息
    public static final String statusKey = "status";
    /**
     * Values compared against the "type" query parameter of dating notifications.
     */
    public static final String readyStatus = "ready";
    public static final String beginStatus = "begin";
    public static final String cancelStatus = "cancel";
    public static final String absentStatus = "absent";
    public static final String bothAbsentStatus = "both_absent";
    public static final String finishedStatus = "finished";

    public static void initPush(Application app) {
        PhotonPushManager.getInstance().init(app, defaultAlias, new PushMessageReceiver() {

            @Override
            public void onToken(int stat, String oldToken, String token) {
            }

            @Override
            public boolean onNotificationShow(MoNotify notify) {
                // When logged out, returns true before any parsing, so nothing below runs.
                if (!AccountRepository.INSTANCE.checkLoginState()) {
                    return true;
                }

                if (notify != null && notify.action != null) {
                    Intent intent;
                    Uri uri = null;
                    try {
                        intent = Intent.parseUri(notify.action, 0);
                    } catch (URISyntaxException e) {
                        // An unparsable action leaves uri null, and the notification then goes
                        // straight to the superclass.
                        intent = null;
                    }
                    if (intent != null) {
                        uri = SchemeHelper.getSchemeUri(intent);
                        if (uri != null) {
                            String scheme = uri.toString();
                            try {
                                // If appending fails, the original scheme is kept. Either way the
                                // extra is set and the action is re-serialized, so the shown
                                // notification carries the modified intent.
                                scheme = appendQuery(scheme, "processed=true");
                            } catch (URISyntaxException e) {

                            }
                            intent.putExtra("scheme", scheme);
                            notify.action = intent.toUri(0);
                        }
                    }

                    if (uri != null) {
                        String host = uri.getHost();
                        // A scheme without a host returns true.
                        if (host == null) {
                            return true;
                        }
                        switch (host) {
                            case "message": {
                                // Messages are synced before any check. A missing or non-numeric
                                // otherUserID then returns true. If that user's conversation is
                                // open, user status is refreshed and true is returned. If the
                                // conversation tab is showing, the code navigates and returns
                                // true. Otherwise the notify id and type are recorded and handling
                                // falls through to the superclass.
                                MessagesRepository.Companion.getInstance().syncMessagesAsync();
                                Long otherUserId = PushHelper.parseOtherUserId(uri);
                                if (otherUserId == null) {
                                    return true;
                                }
                                if (MessagesRepository.Companion.getInstance().getActiveConversationId() == otherUserId.longValue()) {
                                    LiveEventBus.get("REFRESH_USER_STATUS", Unit.class).post(Unit.INSTANCE);
                                    return true;
                                }
                                if (isOnConversationTab()) {
                                    PushNavigator.navigate(app);
                                    return true;
                                }
                                MessagesRepository.Companion.getInstance().addNotifyId(otherUserId, notify.type);
                                break;
                            }
                            case "dating": {
                                Long otherUserId = PushHelper.parseOtherUserId(uri);
                                if (otherUserId == null) {
                                    return true;
                                }
                                // -1 when datingID is missing or not a number.
                                long datingId = PushHelper.parseDatingId(uri);
                                String type = uri.getQueryParameter("type");

                                if (type == null) {
                                    type = "";
                                }

                                // A missing start parameter gives 0, which is never after the
                                // server time, so a begin notice without it returns true below.
                                Long datingStartTime = PushHelper.parseStartTime(uri);

                                // Runs for every dating notice that has a valid otherUserID,
                                // before the type is checked.
                                DatingRepository.Companion.getInstance().showDialog();

                                // Unknown types, including the empty default, match no case and
                                // fall through to the superclass.
                                switch (type) {
                                    case beginStatus:  {
                                        // A start time that has already passed, or an active voice
                                        // call, returns true. Otherwise the reminder screen opens,
                                        // and the notification is still passed on only when the
                                        // app is in the background.
                                        if (datingStartTime <= HeaderInterceptor.Companion.getServerDate().getTime() || VoiceCallAct.Companion.isInCall()) {
                                            return true;
                                        }
                                        DatingRemindAct.Companion.start(XApp.getInstance(), otherUserId, datingId, datingStartTime);
                                        // 弹出全屏的时候，不要弹出 push
                                        if (AppEventBus.isForeground()) {
                                            return true;
                                        }
                                        break;
                                    }
                                    // Matches a type literally equal to "status", the key name.
                                    case statusKey: {
                                        MessagesRepository.Companion.getInstance().syncMessagesAsync();
                                        DatingRepository.Companion.getInstance().pushDatingStatus(datingId, statusKey, otherUserId);
                                        break;
                                    }
                                    case cancelStatus: {
                                        MessagesRepository.Companion.getInstance().syncMessagesAsync();
                                        DatingRepository.Companion.getInstance().pushDatingStatus(datingId, cancelStatus, otherUserId);
                                        break;
                                    }
                                    // ready only falls through to the superclass.
                                    case readyStatus: {
                                        break;
                                    }
                                    case absentStatus: {
                                        MessagesRepository.Companion.getInstance().syncMessagesAsync();
                                        DatingRepository.Companion.getInstance().pushDatingStatus(datingId, absentStatus, otherUserId);
                                        break;
                                    }
                                    case bothAbsentStatus: {
                                        MessagesRepository.Companion.getInstance().syncMessagesAsync();
                                        DatingRepository.Companion.getInstance().pushDatingStatus(datingId, bothAbsentStatus, otherUserId);
                                        break;
                                    }
                                    case finishedStatus: {
                                        MessagesRepository.Companion.getInstance().syncMessagesAsync();
                                        DatingRepository.Companion.getInstance().pushDatingStatus(datingId, finishedStatus, otherUserId);
                                        // Unlike the other status types, finished returns true
                                        // after syncing.
                                        return true;
                                    }
                                }
                                break;
                            }
                            case "matching":
                                MessagesRepository.Companion.getInstance().refreshMatchesAsync();
                                break;
                            case "newLike":
                                RelationshipRepository.INSTANCE.syncReceiveLikesInBackground();
                                break;
                            case "groupNotify":
                                GroupNotifyRepo.INSTANCE.sync();
                                break;
                            case "notification":
                                NotificationRepository.INSTANCE.syncIfEnabled();
                                break;
                        }
                    }
                }

                return super.onNotificationShow(notify);
            }

            @Override
            public boolean onNotificationMessageClicked(MoNotify notify) {


                return super.onNotificationMessageClicked(notify);
            }

            @Override
            public void onReceivePassThroughMessage(MoMessage msg) {
                // The silent-push helper runs before the superclass sees the message.
                SilentPushHelper.INSTANCE.handlePush(msg);
                super.onReceivePassThroughMessage(msg);
            }

            @Override
            public void onCommand(int id, int code, String errMsg) {
            }

            private void showToast(String msg) {
                ToastUtil.INSTANCE.showShortToast(msg);
            }

            private void showEmptyToast() {
                ToastUtil.INSTANCE.showShortToast("");
            }

            @Override
            public int getSmallIcon(String title) {
                return R.drawable.small_icon;
            }

            // Of the five vendor channel switches below, only the first is off.
            @Override
            public boolean isMeizuPushOpen() {
                return false;
            }

            @Override
            public boolean isHuaweiPushOpen() {
                return true;
            }

            @Override
            public boolean isOppoPushOpen() {
                return true;
            }

            @Override
            public boolean isVivoPushOpen() {
                return true;
            }

            @Override
            public boolean isMiPushOpen() {
                return true;
            }
        });
    }

    public static void registerAlias(Long otherId) {
        // The alias is the environment bucket prefix followed by the id. A null id becomes the
        // text "null" through string concatenation.
        String alias = EnvironmentConfig.INSTANCE.getBucketPrefix() + otherId;
        PhotonPushManager.getInstance().registerWithAlias(alias);
    }

    public static void unregisterPush() {
        PhotonPushManager.getInstance().unRegister();
    }


    private static String appendQuery(String scheme, String query) throws URISyntaxException {
        URI uri = new URI(scheme);
        String newQuery = uri.getQuery();
        if (newQuery == null) {
            newQuery = query;
        } else {
            newQuery += "&" + query;
        }

        URI newUri = new URI(uri.getScheme(), uri.getAuthority(),
                uri.getPath(), newQuery, uri.getFragment());

        return newUri.toString();
    }

    /**
     * Null when otherUserID is missing or not a number.
     */
    private static Long parseOtherUserId(Uri uri) {
        String sOtherUserID = uri.getQueryParameter("otherUserID");
        if (sOtherUserID == null) {
            return null;
        }
        Long otherUserID = null;
        try {
            otherUserID = Long.parseLong(sOtherUserID);
        } catch (NumberFormatException e) {
        }
        return otherUserID;
    }

    private static long parseDatingId(Uri uri) {
        String sDatingId = uri.getQueryParameter("datingID");
        if (sDatingId == null) {
            return -1;
        }

        long datingId = -1;
        try {
            datingId = Long.parseLong(sDatingId);
        } catch (NumberFormatException e) {
        }

        return datingId;
    }

    /**
     * Returns 0 when start is missing and the parsed milliseconds otherwise.
     */
    private static Long parseStartTime(Uri uri) {
        String startTimeStr = uri.getQueryParameter("start");
        if (startTimeStr == null) {
            return 0L;
        }

        Long datingStartTime = null;
        try {
            datingStartTime = Long.parseLong(startTimeStr);
        } catch (NumberFormatException e) {
        }

        return datingStartTime;
    }

    /**
     * True only when the current activity is MainAct, the app is in the foreground, and the main
     * page tag is the conversation tab.
     */
    private static boolean isOnConversationTab() {
        return MainAct.class.getName().equals(AppEventBus.getCurrentActivity())
                && AppEventBus.isForeground()
                && MainAct.FACTORY.getCurrentPageTag().equals(MainFragmentFactory.MainTab.CONVERSATION.name());
    }
}
