/*
 * Builds, signs and sends the group-assignment request, then reports the stored result back
 * through ResultCallback. requestGroup packs profile, device and request fields plus any overrides
 * into a JSON body where each field is a {type, value} object. It signs method, path, body and
 * sign key as an MD5 hex digest in a Sign header, and posts the body. awaitResponse waits on a
 * lock and condition for the OkHttp callback, which saves a JSON body to preferences. After the
 * wait, it rebuilds that scope's cache from preferences and reports success or failure. Async
 * requests run the same wait on the client dispatcher's executor.
 */
package com.weltelor.abtest.internal;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import com.weltelor.abtest.ABTest;
import com.weltelor.abtest.ABUserProfile;
import com.weltelor.abtest.model.ABScope;
import com.weltelor.abtest.model.ExperimentRequest;
import com.weltelor.abtest.model.Gender;
import com.weltelor.abtest.model.ValueType;

class ABRequester {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static final String TAG = ABRequester.class.getName();

    // 5 second http timeout
    private static OkHttpClient client;

    private static final String ABGROUP_PATH = "/abtest/abgroup?app_id=";

    /**
     * Extra body fields keyed by name, each already in {type, value} form. They are merged last in
     * requestGroup, so an override named like a built-in field, such as os, replaces that field.
     * This is static state that lasts for the whole process.
     */
    private static Map<String, JSONObject> groupOverrides = new HashMap<>();

    static {
        // Only the read timeout is set; connect and write timeouts keep OkHttp's defaults.
        client = new OkHttpClient.Builder()
            .readTimeout(5L, TimeUnit.SECONDS)
            .build();
    }

    static void requestGroup(
        String appKey,
        ExperimentRequest request,
        ResultCallback callback,
        ABUserProfile profile)
    {
        String oneId = profile.getOneId();

        JSONObject mainJson = new JSONObject();
        try {
            // Every string field passes through quoteString, so a user id abc is sent with the
            // value "abc" including the quote marks, while null or empty becomes an empty value.
            mainJson.put("user_id",    buildValueJson(ValueType.STRING ,  quoteString(request.getUserId())) );
            mainJson.put("app_version",buildValueJson(ValueType.STRING ,  quoteString(profile.getAppVersion()) ) );
            mainJson.put("os",         buildValueJson(ValueType.STRING ,  quoteString("android") ) );
            mainJson.put("affiliate",  buildValueJson(ValueType.STRING ,  quoteString(profile.getAffiliate()) ) );
            mainJson.put("device_identifier",  buildValueJson(ValueType.STRING ,  quoteString(profile.getDeviceId()) ) );
            mainJson.put("oneid",  buildValueJson(ValueType.STRING ,  quoteString(oneId) ) );
            mainJson.put("language",  buildValueJson(ValueType.STRING ,  quoteString(DeviceInfo.getLanguage()) ) );
            mainJson.put("device_name",  buildValueJson(ValueType.STRING ,  quoteString(DeviceInfo.getDeviceModel()) ) );
            mainJson.put("os_version",  buildValueJson(ValueType.STRING ,  quoteString(DeviceInfo.getOsVersion()) ) );
            // The country code goes unquoted with type numeric; with no configured context it is
            // an empty string.
            mainJson.put("mobile_country_code",  buildValueJson(ValueType.NUMERIC ,  DeviceInfo.getMobileCountryCode(ABManager.getInstance().getContext()) ) );

            Gender gender = profile.getGender();
            // No gender gives an empty value; FEMALE gives "female" in quotes, from the enum's
            // wire name.
            String value = gender == null? "" : gender.toString();
            mainJson.put("gender", buildValueJson(ValueType.STRING, quoteString(value)) );


            // A null creation date becomes an empty value through formatDate.
            String formattedTime = DeviceInfo.formatDate(profile.getUserCreatedTime());
            mainJson.put("user_created_time",  buildValueJson(ValueType.TIME ,  quoteString(formattedTime) ) );
            mainJson.put("register_region",  buildValueJson(ValueType.STRING ,  quoteString(profile.getRegisterRegion()) ) );
            mainJson.put("user_source",  buildValueJson(ValueType.STRING ,  quoteString(profile.getUserSource()) ) );

            for (Map.Entry<String, JSONObject> e : groupOverrides.entrySet()) {
                mainJson.put(e.getKey(), e.getValue());
            }
        } catch (JSONException e) {}

        // getBaseUrl supplies the URL prefix; the signed path leaves that prefix out and covers
        // only the path and query.
        String url = profile.getBaseUrl() + ABGROUP_PATH + appKey;
        // Serialized once and used both for hashing and as the posted body, so the Sign header
        // covers exactly the text that is sent.
        String content = mainJson.toString();

        String signPath = ABGROUP_PATH + appKey;
        String signKey = profile.getSignKey();


        String sign = computeSign("POST", signPath, content, signKey);

        Request httpRequest = new Request.Builder()
            .url(url)
            .post(RequestBody.create(JSON_MEDIA_TYPE, content))
            .addHeader("Sign", sign)
            .build();

        Call call = getClient().newCall(httpRequest);

        if (request.isAsync()) {
            executeAsync(call, request, callback);
        } else {
            awaitResponse(call, request, callback);
        }
    }

    /**
     * A null value removes the override. Otherwise the type label is inferred from the Java class
     * unless a type is given, and a given type replaces only the label, not the encoding. For
     * example, (k, TIME, "x") stores type time with the quoted value "x". Any class not listed
     * throws RuntimeException before the map changes.
     */
    static void putTypedOverride(String key, ValueType type, Object value) {
        if (value == null) {
            groupOverrides.remove(key);
            return;
        }

        JSONObject json = new JSONObject();
        ValueType t = null;
        String v = null;

        if (value instanceof String) {
            t = ValueType.STRING;
            v = quoteString((String)value);
        } else if (value instanceof Integer) {
            t = ValueType.NUMERIC;
            v = String.valueOf(value);
        } else if (value instanceof Long) {
            t = ValueType.NUMERIC;
            v = String.valueOf(value);
        } else if (value instanceof Float) {
            t = ValueType.NUMERIC;
            v = String.valueOf(value);
        } else if (value instanceof Double) {
            t = ValueType.NUMERIC;
            v = String.valueOf(value);
        } else if (value instanceof Boolean) {
            t = ValueType.BOOLEAN;
            v = String.valueOf(value);
        } else if (value instanceof List) {
            t = ValueType.SLICE;
            List<Object> list = (List<Object>) value;

            // An empty list is sent as an empty string rather than []. A list of 1 and "a" becomes
            // [1,"a"], with each item passed through encodeValue, so a nested list throws.
            if (list.size() == 0) {
                v = "";
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("[");
                for (Object item : list) {
                    String str = encodeValue(item);

                    sb.append(str);
                    sb.append(",");
                }
                // Removes the comma after the last item.
                sb.deleteCharAt(sb.length() - 1);
                v = sb.append("]").toString();
            }
        } else {
            throw new RuntimeException("must be assign class like String,Long,Float,Double,List");
        }

        try {
            // t is set whenever this line runs, because every unlisted class has already thrown.
            json.put("type", type == null? t.toString() : type.toString());
            json.put("value", v);
        } catch (JSONException e) {}
        groupOverrides.put(key, json);
    }

    /**
     * Same as putTypedOverride, with the type label inferred from the value's class.
     */
    static void putOverride(String key, Object value) {
        putTypedOverride(key, null, value);
    }

    /**
     * Encodes one list item the way putTypedOverride encodes a scalar: strings are quoted, while
     * numbers and booleans use String.valueOf, so 2.5f gives 2.5.
     */
    static String encodeValue(Object value) {
        String str;
        if (value instanceof String) {
            str = quoteString((String)value);
        } else if (value instanceof Integer) {
            str = String.valueOf(value);
        } else if (value instanceof Long) {
            str = String.valueOf(value);
        } else if (value instanceof Float) {
            str = String.valueOf(value);
        } else if (value instanceof Double) {
            str = String.valueOf(value);
        } else if (value instanceof Boolean) {
            str = String.valueOf(value);
        }  else {
            throw new RuntimeException("must be assign class like String,Long,Float,Double,List");
        }
        return str;
    }

    /**
     * For example, method POST, path /abtest/abgroup?app_id=k, body {} and key s hash the string
     * POST/abtest/abgroup?app_id=k{}s. getBytes uses the platform default charset, which on
     * Android is UTF-8.
     */
    private static String computeSign(String method, String path, String content, String signKey) {
        String originString = method + path + content + signKey;
        // sign就是前面的信息按照method,path,content,signKey拼接而成再用md5哈希而成
        String resultString = originString;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(originString.getBytes());
            // BigInteger drops leading zero digits, so a digest whose first byte is 0x0a yields 31
            // hex characters; padHex restores the length to 32.
            resultString = new BigInteger(1, md.digest()).toString(16);
            resultString = padHex(resultString);
        } catch (Exception ex) {
        }
        return resultString;
    }

    /**
     * Prepends one zero per recursive call until the string is 32 characters long; longer strings
     * are returned unchanged.
     */
    public static String padHex(String s) {
        if (s.length() < 32) return padHex("0" + s);
        return s;
    }

    /**
     * Wraps a value in the {type, value} shape used for every body field and override.
     */
    private static JSONObject buildValueJson(ValueType type, String value) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type.toString());
            json.put("value", value);
        } catch (JSONException e) {}
        return json;
    }

    @NonNull
    private static String quoteString(String value) {
        if (value == null) {
            return "";
        }

        if ("".equals(value)) {
            return value;
        }

        return "\"" + value + "\"";
    }

    /**
     * The lock is taken before enqueue, so the callback cannot signal before this thread starts
     * waiting; await releases the lock while it waits. Failure is recorded in a one-element array
     * because the anonymous callback can only capture effectively final locals.
     */
    private static void awaitResponse(Call call, final ExperimentRequest request, final ResultCallback callback) {
        ReentrantLock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();

        boolean[] failed = new boolean[] { false };
        lock.lock();
        try {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    lock.lock();
                    Log.d(TAG, "response failed");
                    try {
                        failed[0] = true;
                        condition.signalAll();
                    } finally {
                        lock.unlock();
                    }
                }

                @Override
                public void onResponse(Call call, Response httpResponse) throws IOException {
                    lock.lock();
                    try {
                        // Any status outside 200 to 299 counts as failure, and the stored groups
                        // stay as they were.
                        if (!httpResponse.isSuccessful()) {
                            failed[0] = true;
                            httpResponse.close();

                            Log.d(TAG, "response failed");
                        } else {
                            ResponseBody body = httpResponse.body();
                            Log.d(TAG, "response success");

                            if (body != null) {
                                // A successful response whose body is not a JSON object is not
                                // saved, but it is still reported as success.
                                String s = body.string();
                                if (isJson(s)) {
                                    Log.d(TAG, "response is JSON");

                                    boolean isUser = request.getScope() == ABScope.USER_AB;
                                    // apply updates the in-memory preferences at once, so the
                                    // loadGroup after the wait already sees the new text.
                                    GroupPreferences.saveGroup(isUser, s);
                                }
                            }
                        }
                        condition.signalAll();
                    } finally {
                        lock.unlock();
                    }
                }
            });
            // Waits at most timeoutMillis; a signal ends the wait early.
            condition.await(request.getTimeoutMillis(), TimeUnit.MILLISECONDS);
            Log.d(TAG, "generate ABGroup");

            boolean isUser = request.getScope() == ABScope.USER_AB;

            // The cache is rebuilt from preferences whatever the outcome. After a failure or
            // timeout it holds the previously saved groups, and setCache skips the swap while this
            // scope is marked updating.
            GroupStore.setCache(isUser, GroupStore.parseGroupCache(GroupPreferences.loadGroup(isUser)));

            // A timeout with no callback leaves failed false, so it is reported through onSuccess.
            if (failed[0]) {
                callback.onFailure();
            } else {
                callback.onSuccess();
            }

        } catch (InterruptedException e) {} finally {
            lock.unlock();
        }
    }

    /**
     * True only for text that parses as a JSON object; a JSON array or plain text returns false.
     */
    private static boolean isJson(String content)
    {
        try
        {
            new JSONObject(content);
            return true;
        } catch (JSONException ex)
        {
            return false;
        }
    }

    /**
     * Runs the blocking wait on the client's dispatcher executor, so the caller returns at once
     * while one executor thread waits for the response or the timeout.
     */
    private static void executeAsync(final Call call, final ExperimentRequest request, final ResultCallback callback) {
        OkHttpClient client = getClient();
        client.dispatcher().executorService().execute(new Runnable() {
            @Override
            public void run() {
                awaitResponse(call, request, callback);
            }
        });
    }

    /**
     * Prefers the client from ABTest's provider; the static default is used only when that is
     * null.
     */
    private static OkHttpClient getClient() {
        OkHttpClient client = ABTest.getClient();
        if (client == null) {
            return ABRequester.client;
        }
        return client;
    }

}
