/*
 * Static entry point for recording analytics events. init stores the application context, restores
 * the global sequence counter, runs an optional callback and then initializes the StatisticsProxy
 * singleton. Most other methods return early until a context is stored, then hand off to
 * StatisticsProxy, DefaultEnvironment or SessionManager. The send and sendXX overloads turn extras
 * given as a JSONObject, Map or Pair varargs into one JSONObject and pass the event to the proxy,
 * which drops it while no context is set. Debug logging is a static flag read through isDebugLog.
 */
package com.garvolia.foxstatistics;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.garvolia.foxstatistics.entity.EventInfo;
import com.garvolia.foxstatistics.entity.EventNameEnum;
import com.garvolia.foxstatistics.env.BaseEnvironment;
import com.garvolia.foxstatistics.location.IStatisticsLocationPicker;
import com.garvolia.foxstatistics.session.SessionBean;
import com.garvolia.foxstatistics.session.SessionManager;
import com.garvolia.foxstatistics.utils.PrintUtil;
import com.garvolia.foxstatistics.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class Statistics {

    /**
     * Global event counter shared with StatisticsProxy, which takes one value per event with
     * getAndIncrement; being atomic, concurrent sends never get the same number.
     */
    static AtomicLong gseq = new AtomicLong();

    /**
     * Set only by init and null until then; the early-return checks in most methods test this
     * field.
     */
    private static Context mContext;
    private static boolean logTrigger;

    /**
     * Runs synchronously inside init, after the context and counter are set and before the proxy
     * is initialized.
     */
    public interface StatisticsInitCallback{
        void init();
    }

    public static void init(Context context){
        init(context, null);
    }

    /**
     * A null context leaves all state untouched. The counter is restored before the proxy starts,
     * so events sent afterwards carry on from the stored value. A second call sets the context and
     * counter again, but the proxy ignores its own second init.
     */
    public static void init(Context context, StatisticsInitCallback callback){
        if(context == null){
            return;
        }
        mContext = context.getApplicationContext();
        gseq.set(SharedPreferencesUtil.getGseq());
        if(callback != null){
            callback.init();
        }
        StatisticsProxy.getInstance().init(mContext);
    }

    /**
     * Builds a fixed environment from the arguments, with a null login type and empty phone and
     * user id; if the context is null both steps do nothing.
     */
    public static void init(Context context, final String appName, final String buildMode, final boolean intl, final String ch, final String buildid){
        init(context);
        updateUserEnvironment(new BaseEnvironment() {
            @Override
            public String getAppName() {
                return appName;
            }
            @Override
            public String getCh() {
                return ch;
            }
            @Override
            public String getBuildMode() {
                return buildMode;
            }
            @Override
            public String getBuildId() {
                return buildid;
            }
            @Override
            public boolean getIntl() {
                return intl;
            }
            @Override
            public Object getLoginType() {
                return null;
            }
            @Override
            public String getTelephoneNum() {
                return "";
            }
            @Override
            public String getUserId() {
                return "";
            }
        });
    }

    public static void updateUserEnvironment(BaseEnvironment environment){
        if(getApplicationContext() == null){return;}
        StatisticsProxy.getInstance().updateUserEnvironment(environment);
    }

    public static void updateDeviceEnvironment(){
        if(getApplicationContext() == null){return;}
        DefaultEnvironment.getInstance(mContext).updateDeviceInfo();
    }

    public static void updateDefaultEnvironment(HashMap<String, Object> newParams){
        if(getApplicationContext() == null){return;}
        // Goes to DefaultEnvironment directly, while the key/value overload below goes through the
        // proxy, which does nothing until the proxy's init has stored its environment.
        DefaultEnvironment.getInstance(getApplicationContext()).update(newParams);
    }

    public static void updateDefaultEnvironment(String key, Object value){
        if(getApplicationContext() == null){return;}
        StatisticsProxy.getInstance().updateDefaultEnvironment(key, value);
    }



    /**
     * No context check here; the proxy drops a null event, or any event sent before init.
     */
    public static void send(EventInfo info) {
        StatisticsProxy.getInstance().send(info);
    }

    public static void send(@NonNull EventInfo info, Map<String,Object> extrasMap){
        // Replaces any extras already on the event; a null or empty map leaves extras null.
        info.extras = convertMap2JSONObj(extrasMap);
        send(info);
    }

    public static void send(@NonNull EventInfo info, Pair ... params){
        info.extras = convertParams(params);
        send(info);
    }



    /**
     * Module click events, which the proxy reports at once rather than in a batch.
     */
    public static void sendMC(String eId, String pageId, JSONObject extras){
        StatisticsProxy.getInstance().sendInfo(EventNameEnum.MODULE_CLICK, eId, pageId, extras);
    }

    public static void sendMC(String eId, String pageId, Pair ... params){
        sendMC(eId, pageId, convertParams(params));
    }

    public static void sendMC(String eId, String pageId, Map<String,Object> extrasMap){
        sendMC(eId, pageId, convertMap2JSONObj(extrasMap));
    }

    public static void sendMC(String eId, String pageId){
        // The cast selects the JSONObject overload; a bare null would be ambiguous between the
        // JSONObject, Map and Pair overloads.
        sendMC(eId, pageId, (JSONObject) null);

    }

    public static void sendMV(String eId, String pageId, JSONObject extras){
        StatisticsProxy.getInstance().sendInfo(EventNameEnum.MODULE_VIEW, eId, pageId, extras);
    }

    public static void sendMV(String eId, String pageId, Pair ... params){
        sendMV(eId, pageId, convertParams(params));
    }

    public static void sendMV(String eId, String pageId, Map<String,Object> extrasMap){
        sendMV(eId, pageId,  convertMap2JSONObj(extrasMap));
    }

    public static void sendMV(String eId, String pageId){
        sendMV(eId, pageId, (JSONObject) null);
    }


    /**
     * These event types accept extras only as Pair varargs.
     */
    public static void sendME(String eId, String pageId, Pair ... params){
        StatisticsProxy.getInstance().sendInfo(EventNameEnum.MODULE, eId, pageId, convertParams(params));
    }

    public static void sendMS(String eId, String pageId, Pair ... params){
        StatisticsProxy.getInstance().sendInfo(EventNameEnum.MODULE_SLIDER, eId, pageId, convertParams(params));
    }

    public static void sendML(String eId, String pageId, Pair ... params){
        StatisticsProxy.getInstance().sendInfo(EventNameEnum.MODULE_VIEW_LIST, eId, pageId, convertParams(params));
    }

    public static void sendBO(String eId, String pageId, Pair ... params){
        StatisticsProxy.getInstance().sendInfo(EventNameEnum.BIZ_ORDER, eId, pageId, convertParams(params));
    }

    public static void sendBP(String eId, String pageId, Pair ... params){
        StatisticsProxy.getInstance().sendInfo(EventNameEnum.BIZ_PAY, eId, pageId, convertParams(params));
    }

    public static void sendUBC(String eId, String pageId, Pair ... params){
        StatisticsProxy.getInstance().sendInfo(EventNameEnum.USER_BEHAVIOR_COMPLEMENT, eId, pageId, convertParams(params));
    }

    public static void sendSC(String eId, String pageId, Pair ... params){
        StatisticsProxy.getInstance().sendInfo(EventNameEnum.SYS_CHECK, eId, pageId, convertParams(params));
    }


    /**
     * Reported as a SYS_CHECK event, so it takes the SC reporting path.
     */
    public static void sendSDKException(String exception){
        StatisticsProxy.getInstance().sendSDKException(exception);
    }


    public static void handleOpenUrl(String url){
        if(getApplicationContext() == null){return;}
        SessionManager.handleOpenUrl(url);
    }


    public static void setCurrentSessionBean(SessionBean bean){
        if(getApplicationContext() == null){return;}
        SessionManager.setCurrentSessionBean(bean);
    }

    public static void setPushId(String pushId){
        if(getApplicationContext() == null){return;}
        SessionManager.setPushId(pushId);
    }


    public static void generateNewSession(){
        if(getApplicationContext() == null){return;}
        SessionManager.generateNewSession();
    }


    public static Context getApplicationContext() {
        return mContext;
    }

    /**
     * Value the next event will receive, since the proxy increments after reading.
     */
    public static long getGseq() {
        return gseq.get();
    }


    public static void flushLogs() {
        if(getApplicationContext() == null){return;}
        StatisticsProxy.getInstance().flushLogs();
    }

    public static void registerLocationPicker(IStatisticsLocationPicker picker){
        if(getApplicationContext() == null){return;}
        StatisticsProxy.getInstance().registerLocationPicker(picker);
    }

    public static void unregisterLocationPicker(){
        if(getApplicationContext() == null){return;}
        StatisticsProxy.getInstance().unregisterLocationPicker();
    }


    public static void enableDebugLog(){
        logTrigger = true;
    }

    public static void disableDebugLog(){
        logTrigger = false;
    }

    public static boolean isDebugLog(){
        return logTrigger;
    }

    /**
     * A null or empty map gives null rather than an empty object. Android's JSONObject.put drops a
     * key whose value is null; if a put throws, the loop stops and the partly filled object is
     * still returned.
     */
    private static JSONObject convertMap2JSONObj(Map<String, Object> map){
        JSONObject json = null;
        try {
            if(map!=null && map.keySet().size()>0){
                json = new JSONObject();
                for(Map.Entry<String, Object> item : map.entrySet()){
                    json.put(item.getKey(), item.getValue());
                }
            }
        } catch (Exception e) {
            PrintUtil.printlnException(e);
        }
        return json;
    }

    /**
     * Each item's first is cast to String and used as the key, and second is the value. A duplicate key
     * keeps the last value. A non-String or null key throws, which is caught, so the earlier keys
     * survive.
     */
    public static JSONObject convertParams(Pair[] params){
        JSONObject json = null;
        try{
            // A null or empty array yields null extras, not an empty object.
            if(params!=null && params.length>0){
                json = new JSONObject();
                for(Pair item : params){
                    json.put((String) item.first, item.second);
                }
            }
        }catch(Exception e){
            PrintUtil.printlnException(e);
        }
        return json;
    }

}
