/*
 * Turns the Intent that launched an Activity into an Intent for MainAct, carrying the resolved
 * target screen in the ORIGIN_INTENT_KEY extra. resolveIntent picks a parser by the launch URI
 * scheme: the app's custom scheme goes to resolveHostIntent, http and https links go to
 * resolveSmsIntent, and anything else goes to resolveSchemeExtraIntent, which parses a URI string
 * stored in the SCHEME_KEY extra. Each parser returns a screen Intent or null, and some branches
 * also start a message sync or mark items read unless the URI says processed=true. When nothing
 * matches, the caller still gets a MainAct Intent, just without the extra.
 */
package com.weltelor.x.scheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.weltelor.x.group.PostNotifyAct;
import com.weltelor.like.ui.LikeFragment;
import com.weltelor.x.main.MainAct;
import com.weltelor.x.main.MainFragmentFactory;
import com.weltelor.x.message.repository.MessagesRepository;
import com.weltelor.x.message.ui.MessagesAct;
import com.weltelor.x.web.WebAct;
import com.garvolia.common.android.util2.LogUtils;

import java.nio.charset.StandardCharsets;

public class SchemeHelper {

    /**
     * Extra holding a URI string; read by resolveSchemeExtraIntent and getSchemeUri.
     */
    public static final String SCHEME_KEY = "scheme";
    // scheme host
    public static final String MESSAGE_HOST = "message";
    public static final String MATCHING_HOST = "matching";
    public static final String DATING_HOST = "dating";
    public static final String NEW_LIKE_HOST = "newLike";
    public static final String GROUP_NOTIFY_HOST = "groupNotify";
    public static final String WEBVIEW_HOST = "webview";
    public static final String NOTIFICATION_HOST = "notification";
    /**
     * Accepted both as a host under the custom scheme and as the host of http and https links, and
     * it is the only web host a custom-scheme WEBVIEW_HOST link may open.
     */
    public static final String APP_HOST = "m.qianshouapp.cn";

    public static final String PROCESSED_KEY = "processed";
    /**
     * Query fragment matching PROCESSED_KEY; resolveSchemeExtraIntent reads it with
     * Boolean.parseBoolean, so only a case-insensitive true counts and a missing value means not
     * processed.
     */
    public static final String PROCESSED_TRUE = PROCESSED_KEY + "=true";
    // scheme extra
    public static final String OTHER_USER_ID_KEY = "otherUserID";
    public static final String DATING_ID_KEY = "datingID";
    public static final String SOURCE_KEY = "source";
    public static final String URL_KEY = "url";


    public static final String EXTRA_TO_MESSAGE = "extra_to_message";
    public static final String EXTRA_MESSAGE_USER_ID = "extra_message_user_id";
    public static final String ORIGIN_INTENT_KEY = "origin_intent";


    public static final String RECOMMEND_CODE = "r";
    public static final String MESSAGE_CODE = "m";
    public static final String LIKE_CODE = "l";
    public static final String CONVERSATION_CODE = "c";

    private static final String TAG = "SchemeHelper";
    private static final String TOTAL_LIKE = "totalLike";
    private static final String HIGH_SCORE = "highScore";

    /**
     * Always returns a MainAct Intent; a non-null target rides along as a Parcelable extra under
     * ORIGIN_INTENT_KEY, a null one is left out.
     */
    public static Intent createOriginIntent(Context context, Intent originIntent) {
        Intent intent = new Intent(context, MainAct.class);
        if (originIntent != null) {
            intent.putExtra(ORIGIN_INTENT_KEY, originIntent);
        }
        return intent;
    }

    //解析启动Intent并包装为打开MainAct的Intent
    public static Intent resolveIntent(Activity activity) {
        // A null launch intent still yields a MainAct Intent; the parsers below read the data and
        // extras of activity.getIntent() themselves rather than receiving it.
        Intent originIntent = activity.getIntent();
        Intent intent = null;

        if (originIntent == null) {
            return createOriginIntent(activity, null);
        }
        String scheme = originIntent.getScheme();
        // Scheme comparisons are case-sensitive, and a null scheme falls through to the
        // extra-based parser.
        if ("qianshou".equals(scheme)) {
            intent = resolveHostIntent(activity);
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            //短信点击进来的
            intent = resolveSmsIntent(activity);
        } else {
            intent = resolveSchemeExtraIntent(activity);
        }
        //添加原始
        return createOriginIntent(activity, intent);
    }

    /**
     * Handles custom-scheme URIs by host: WEBVIEW_HOST opens a web page, APP_HOST reuses the link
     * parser, and any other host returns null.
     */
    private static Intent resolveHostIntent(Activity context) {
        Uri uri = context.getIntent().getData();
        if (uri == null) return null;
        String host = uri.getHost();
        if (host == null) return null;
        Intent intent = null;

        switch (host) {
            case WEBVIEW_HOST:
                String url = uri.getQueryParameter(URL_KEY);
                if (url != null) {
                    Uri target = Uri.parse(url);
                    // Only an https URL with no user-info part and a host equal to APP_HOST,
                    // ignoring case, opens WebAct; for example an http URL or one with user@
                    // before the host yields null.
                    if ("https".equals(target.getScheme()) && target.getUserInfo() == null
                            && APP_HOST.equalsIgnoreCase(target.getHost())) {
                        intent = WebAct.createIntent(context, url, 0);
                    }
                }
                break;
            case APP_HOST:
                intent = resolveSmsIntent(context);
                break;
        }
        return intent;
    }

    //处理短信的跳转
    private static Intent resolveSmsIntent(Activity activity) {
        // Reads link paths shaped like app/type/id or type/id, where the id segment is URL-safe
        // Base64 of a UTF-8 string; any host other than APP_HOST returns null.
        Uri uri = activity.getIntent().getData();
        if (uri == null) return null;
        String host = uri.getHost();
        String path = uri.getPath();
        LogUtils.d(TAG, "path = " + path);
        if (host == null || path == null) return null;
        Intent intent = null;
        if (host.equals(APP_HOST)) {
            try {
                String uid;
                String type = "";
                // Dropping the leading slash keeps split from producing an empty first segment:
                // /m/X splits into m and X rather than an empty string, m and X.
                if (path.startsWith("/")) {
                    path = path.substring(1);
                }
                String[] params = path.split("/");
                // Paths starting with app shift the type and id one segment right; with no segment
                // after the type, uid stays null.
                if (path.startsWith("app")) {
                    if (params.length >= 2) {
                        type = params[1];
                        if (params.length >= 3) {
                            // Invalid Base64 throws IllegalArgumentException, which the catch
                            // below turns into a logged null result.
                            uid = new String(Base64.decode(params[2], Base64.URL_SAFE),
                                    StandardCharsets.UTF_8);
                        } else {
                            uid = null;
                        }
                    } else {
                        uid = null;
                    }
                } else {
                    // split always returns at least one element, so an empty path gives the empty
                    // string as type and no case matches.
                    if (params.length >= 1) {
                        type = params[0];
                        if (params.length >= 2) {
                            uid = new String(Base64.decode(params[1], Base64.URL_SAFE),
                                    StandardCharsets.UTF_8);
                        } else {
                            uid = null;
                        }
                    } else {
                        uid = null;
                    }
                }
                LogUtils.d(TAG, "uid = " + uid);
                // An unknown type leaves intent null; r and m also need a uid, while l and c
                // ignore it.
                switch (type) {
                    case RECOMMEND_CODE:
                        if (uid != null) {
                            intent = MainAct.FACTORY.createIntent(activity, uid, "highScore", true);
                        }
                        break;
                    case MESSAGE_CODE:
                        if (uid != null) {
                            // A uid that is not a decimal long throws NumberFormatException here,
                            // caught below.
                            intent = MessagesAct.Companion.createIntent(activity, Long.parseLong(uid),
                                    MessagesAct.MessageFrom.FROM_SMS, null, false, null);
                        }
                        break;
                    case LIKE_CODE:
                        intent = MainAct.FACTORY.createIntent(activity, MainFragmentFactory.MainTab.LIKE);
                        LikeFragment.Companion.postSelection(0, false);

                        break;
                    case CONVERSATION_CODE:
                        intent = MainAct.FACTORY.createIntent(activity, MainFragmentFactory.MainTab.CONVERSATION);
                        break;
                    default:
                        break;
                }
            } catch (Throwable t) {
                // Failures are only logged; the method returns whatever intent was assigned before
                // the throw, which is null unless the throw came after an assignment, as in the l
                // branch.
                LogUtils.d(TAG, "getSmsSchemeIntent", t);
            }
        }

        return intent;
    }

    //处理带schemeExtra的Intent
    private static Intent resolveSchemeExtraIntent(Activity activity) {
        // Parses the URI string in the SCHEME_KEY extra; a missing or empty extra, or a URI
        // without a host, returns null.
        Intent originIntent = activity.getIntent();
        if (originIntent == null)
            return null;
        Intent intent = null;
        Uri sourceUri;
        String schemeStr = originIntent.getStringExtra(SCHEME_KEY);
        if (TextUtils.isEmpty(schemeStr)) {
            return null;
        }
        sourceUri = Uri.parse(schemeStr);
        String host = sourceUri.getHost();
        if (host == null) {
            return null;
        }
        // Guards the side effects below so a URI already marked processed=true does not repeat a
        // sync or a mark-read.
        boolean processed = Boolean.parseBoolean(sourceUri.getQueryParameter(PROCESSED_KEY));
        switch (host) {

            case MESSAGE_HOST:
                String otherUserIdStr = sourceUri.getQueryParameter(OTHER_USER_ID_KEY);
                if (!TextUtils.isEmpty(otherUserIdStr)) {
                    try {
                        long otherUserId = Long.parseLong(otherUserIdStr);
                        intent = MessagesAct.Companion.createIntent(activity, otherUserId,
                                MessagesAct.MessageFrom.FROM_PUSH, null, false, null);
                        if (!processed) {
                            MessagesRepository.getInstance().syncMessagesAsync();
                        }
                    } catch (NumberFormatException e) {
                        // A non-numeric otherUserID gives null, so the caller opens MainAct with
                        // no target.
                        return null;
                    }
                }
                break;
            case MATCHING_HOST:
                intent = MainAct.FACTORY.createIntent(activity, MainFragmentFactory.MainTab.CONVERSATION);
                break;
            case DATING_HOST:
                intent = MainAct.FACTORY.createIntent(activity, MainFragmentFactory.MainTab.CONVERSATION, true, false);
                break;
            // HIGH_SCORE shares this branch; both need otherUserID and source query parameters,
            // and either one missing yields null.
            case HIGH_SCORE:
            case NEW_LIKE_HOST:
                String otherUserId = sourceUri.getQueryParameter(OTHER_USER_ID_KEY);
                String source = sourceUri.getQueryParameter(SOURCE_KEY);
                if (otherUserId != null && source != null) {
                    intent = MainAct.FACTORY.createIntent(activity, otherUserId, source, true);
                }
                break;
            case TOTAL_LIKE:
                intent = MainAct.FACTORY.createIntent(activity, MainFragmentFactory.MainTab.RECOMMEND);
                break;
            case GROUP_NOTIFY_HOST:
                //社群通知
                if (!processed) {
                    com.weltelor.x.group.post.GroupNotifyRepo.INSTANCE.markRead();
                }
                intent = PostNotifyAct.Companion.createIntent(activity);
                break;
            case WEBVIEW_HOST:
                try {
                    String urlEncode = sourceUri.getQueryParameter(URL_KEY);
                    if (urlEncode != null) {
                        // This url parameter is URL-safe Base64 of a UTF-8 URL; invalid Base64
                        // throws and the method returns null.
                        String url = new String(Base64.decode(urlEncode, Base64.URL_SAFE), StandardCharsets.UTF_8);
                        intent = WebAct.Companion.createIntent(activity, url, 0);
                    }
                } catch (Throwable t) {
                    return null;
                }
                break;
            case NOTIFICATION_HOST:
                if (!processed) {
                    com.weltelor.x.notification.repo.NotificationRepository.INSTANCE.markAllRead();
                }
                intent = MainAct.FACTORY.createIntent(activity, MainFragmentFactory.MainTab.LIKE);
                break;
        }
        return intent;
    }

    /**
     * Returns null when the SCHEME_KEY extra is missing or empty; the Intent itself must not be
     * null.
     */
    public static Uri getSchemeUri(Intent intent) {
        String schemeUriStr = intent.getStringExtra(SCHEME_KEY);
        if (!TextUtils.isEmpty(schemeUriStr)) {
            return Uri.parse(schemeUriStr);
        } else {
            return null;
        }
    }

    private static Intent createMessageIntent(Context context, Long userId) {
        Intent intent = new Intent(context, MainAct.class);
        intent.putExtra(EXTRA_MESSAGE_USER_ID, userId);
        intent.putExtra(EXTRA_TO_MESSAGE, true);
        return intent;
    }

}
