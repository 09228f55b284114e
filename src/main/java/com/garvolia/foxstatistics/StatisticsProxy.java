/*
 * Singleton that fills in and routes every event. init runs once per process: it posts a message
 * to each of the two handlers, keeps the DefaultEnvironment, sends APPSTART and APPQUIT as the app
 * moves to the foreground and background, and listens for connectivity changes. send stamps each
 * event with times, session, sequence numbers, app state, location and page data, then picks a
 * Reporter path by event type. flushLogs queues upload work on both handlers.
 */
package com.garvolia.foxstatistics;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garvolia.foxstatistics.entity.EventInfo;
import com.garvolia.foxstatistics.entity.EventNameEnum;
import com.garvolia.foxstatistics.env.BaseEnvironment;
import com.garvolia.foxstatistics.lifecycle.AppFrontBackManager;
import com.garvolia.foxstatistics.location.IStatisticsLocationPicker;
import com.garvolia.foxstatistics.location.StatisticsLocation;
import com.garvolia.foxstatistics.ntp.NtpManager;
import com.garvolia.foxstatistics.pageinfo.PageInfo;
import com.garvolia.foxstatistics.pageinfo.PageInfoManager;
import com.garvolia.foxstatistics.report.Reporter;
import com.garvolia.foxstatistics.sc.SCStatisticsHandler;
import com.garvolia.foxstatistics.sc.SCUploader;
import com.garvolia.foxstatistics.session.SessionManager;
import com.garvolia.foxstatistics.upload.OriginalUploader;
import com.garvolia.foxstatistics.utils.ExceptionUtil;
import com.garvolia.foxstatistics.utils.NetWorkConnectionChangedReceiver;
import com.garvolia.foxstatistics.utils.PrintUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsProxy {

    /**
     * Holder idiom: the instance is created lazily and safely on first getInstance, through class
     * initialization.
     */
    private static class StatisticsProxyHolder {
        private static final StatisticsProxy INSTANCE = new StatisticsProxy();
    }

    public static StatisticsProxy getInstance(){
        return StatisticsProxyHolder.INSTANCE;
    }

    private StatisticsProxy(){
    }

    /**
     * Set once init has done its work; later init calls then have no effect.
     */
    private volatile boolean mInitialized = false;
    private DefaultEnvironment mDefaultEnvironment;
    private IStatisticsLocationPicker picker;

    void init(Context context){
        if((!mInitialized) && (context!=null)){
            OriginalStatisticsHandler.getInstance().sendMessage(Message.obtain());
            SCStatisticsHandler.getInstance().sendMessage(Message.obtain());

            mDefaultEnvironment = DefaultEnvironment.getInstance(context);
            mInitialized = true;

            AppFrontBackManager.getInstance().addListener(new AppFrontBackManager.OnAppStatusListener() {
                // Elapsed realtime at the last onFront; onBack turns the gap into seconds, for
                // example 90500 ms gives 90.5. This clock is not affected by changes to the wall
                // clock.
                long time;
                @Override
                public void onFront() {
                    time = SystemClock.elapsedRealtime();
                    EventInfo info = new EventInfo();
                    info.triggerTie = EventNameEnum.APPSTART;
                    // APPSTART makes addContents2EventInfo open a new session, so each return to
                    // the foreground starts one.
                    Statistics.send(info);
                }

                @Override
                public void onBack() {
                    EventInfo info = new EventInfo();
                    info.triggerTie = EventNameEnum.APPQUIT;
                    info.duration = (SystemClock.elapsedRealtime()-time) * 1.0 / 1000;
                    Statistics.send(info);
                    // Uploads what is queued as soon as the app goes to the background.
                    Statistics.flushLogs();
                }
            });

            registerNetworkChangedReceiver(context);

        }
    }

    private void registerNetworkChangedReceiver(Context context){
        if(context == null){ return; }
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the context from Statistics.init, which is the application context.
        context.registerReceiver(new NetWorkConnectionChangedReceiver(), filter);
    }


    void updateDefaultEnvironment(String key, Object value){
        if(mDefaultEnvironment != null){
            mDefaultEnvironment.update(key, value);
        }
    }

    /**
     * Events are filled in before routing. The at-once check comes first; SYS_CHECK is not in that
     * list, so it reaches the SC branch, and every other type goes to normal reporting.
     */
    void send(EventInfo info){
        if(info == null){return;}
        if(Statistics.getApplicationContext() == null){return;}
        addContents2EventInfo(info);
        if(isAtOnceEvent(info)){
            sendAtOnceEvent(info);
        }else if(EventNameEnum.SYS_CHECK.equals(info.triggerTie)){
            sendSCEvent(info);
        }else{
            sendNormalEvent(info);
        }
    }



    void registerLocationPicker(IStatisticsLocationPicker picker){
        this.picker = picker;
    }

    void unregisterLocationPicker(){
        this.picker = null;
    }





    private void addContents2EventInfo(EventInfo info){
        if(EventNameEnum.APPSTART.equals(info.triggerTie)){
            // Runs before the session id is read below, so the start event already carries the new
            // session.
            SessionManager.generateNewSession();
        }
        if(EventNameEnum.APPCRASH.equals(info.triggerTie)){
            // A crash event is attributed to the last page shown, replacing any pageId the caller
            // set.
            PageInfo lastPage = PageInfoManager.getLastPage();
            if(lastPage != null){
                info.pageId = lastPage.getPageId();
            }
        }
        // The device clock is stored next to the NTP-based time and NtpManager.isConnected below,
        // so the two times can be compared.
        info.clientTime = System.currentTimeMillis();
        info.sessionId = SessionManager.getMSID();
        info.sequence = SessionManager.increaseSequence();
        // Takes the current value and advances the counter: with 41 stored, this event gets 41 and
        // the next gets 42.
        info.gSequence = Statistics.gseq.getAndIncrement();
        // 2 while the app is in the background, 0 otherwise
        info.applicationState = AppFrontBackManager.isBackground ? 2 : 0;
        // The picker is asked on the sending thread for every event; coordinates are stored as
        // strings, and a failing picker leaves loc unset while the event is still sent.
        try {
            if(picker != null){
                StatisticsLocation loc = picker.getLocation();
                if(loc!=null){
                    JSONObject locObj = new JSONObject();
                    locObj.put("lat", ""+loc.getLat());
                    locObj.put("lng", ""+loc.getLng());
                    info.loc = locObj;
                }
            }
        } catch (Exception e) {
            PrintUtil.printlnException(e);
        }

        info.syncTime = NtpManager.currentTimeMillis();
        info.ntpok = NtpManager.isConnected();
        info.reportType = 1;
        addPageInfoToModuleEvent(info);
    }


    /**
     * Only module, business and SYS_CHECK events get page data. An empty pageId takes the last
     * page's id, e.g. sendMC("btn", null) on page "home" gets "home"; the page found for that id
     * supplies class name and request ids. Page extras go under "pageExtras" in the event's
     * extras, which are created if absent. With no last page nothing is added, even when pageId is
     * set.
     */
    private void addPageInfoToModuleEvent(EventInfo info){
        boolean isModuleEvent = false;
        switch (info.triggerTie){
            case MODULE:
            case MODULE_CLICK:
            case MODULE_VIEW:
            case MODULE_SLIDER:
            case MODULE_VIEW_LIST:
            case BIZ_ORDER:
            case BIZ_PAY:
            case USER_BEHAVIOR_COMPLEMENT:
            case SYS_CHECK:
                isModuleEvent = true;
                break;
        }
        if(isModuleEvent) {
            PageInfo lastPage = PageInfoManager.getLastPage();
            if (lastPage != null) {
                if(TextUtils.isEmpty(info.pageId)){
                    info.pageId = lastPage.getPageId();
                }
                PageInfo pageInfo = PageInfoManager.findLastPage(info.pageId);
                if (pageInfo != null) {
                    info.className = pageInfo.getClassName();
                    info.requestId = pageInfo.getRequestId();
                    info.refPageId = pageInfo.getRefPageId();
                    info.refRequestId = pageInfo.getRefRequestId();
                    try {
                        if(pageInfo.getPageExtras()!=null){
                            if(info.extras == null){
                                JSONObject extras = new JSONObject();
                                extras.put("pageExtras", pageInfo.getPageExtras());
                                info.extras = extras;
                            }else{
                                // Writes into the object the caller passed as extras, replacing
                                // any "pageExtras" key it had.
                                info.extras.put("pageExtras", pageInfo.getPageExtras());
                            }
                        }
                    } catch (Exception e) {
                        PrintUtil.printlnException(e);
                    }

                }
            }
        }
    }

    /**
     * Clicks, orders, payments, app lifecycle events and page view or disappear events are
     * reported at once; all others go to batched paths.
     */
    private boolean isAtOnceEvent(EventInfo info){
        boolean isAtOnce = false;
        switch (info.triggerTie){
            case MODULE_CLICK:
            case BIZ_ORDER:
            case BIZ_PAY:
            case APPSTART:
            case APPEXIT:
            case APPQUIT:
            case APPCRASH:
            case PAGE_VIEW:
            case PAGE_DISAPPEAR:
                isAtOnce = true;
                break;
        }
        return isAtOnce;
    }


    private void sendSCEvent(EventInfo info){
        Reporter.reportSC(info);
    }

    private void sendNormalEvent(EventInfo info){
        Reporter.reportNormal(info);
    }

    private void sendAtOnceEvent(EventInfo info){
        Reporter.reportAtOnce(info);
    }




    /**
     * mDefaultEnvironment is set only by init, so this needs init to have run first.
     */
    void updateUserEnvironment(BaseEnvironment environment) {
        mDefaultEnvironment.update(environment);
    }


    public DefaultEnvironment getDefaultEnvironment(){
        return mDefaultEnvironment;
    }


    void flushLogs() {
        // Both uploads run in order, inside the work committed to the handler.
        OriginalStatisticsHandler.getInstance().commit(new Runnable() {
            @Override
            public void run() {
                OriginalUploader.uploadNormalEvents(50);
                OriginalUploader.uploadAtOnceEvents(50);
            }
        });
        SCStatisticsHandler.getInstance().commit(new Runnable() {
            @Override
            public void run() {
                SCUploader.uploadNormalEvents(50);
            }
        });
    }


   /**
    * The extras object is kept by reference, so page extras added later appear in the caller's
    * JSONObject.
    */
   void sendInfo(EventNameEnum triggerTie, String eId, String pageId, JSONObject extras){
        EventInfo eventInfo = new EventInfo();
        eventInfo.triggerTie = triggerTie;
        eventInfo.eId = eId;
        eventInfo.pageId = pageId;
        eventInfo.extras = extras;
        send(eventInfo);
   }


   /**
    * The message is passed through ExceptionUtil.cutException and stored under "ex"; if that put
    * throws, no event is sent.
    */
   void sendSDKException(String exception){
        EventInfo eventInfo = new EventInfo();
        eventInfo.triggerTie = EventNameEnum.SYS_CHECK;
        eventInfo.eId = "foxstatistics_exception";
       JSONObject extras = new JSONObject();
       try {
           extras.put("ex", ExceptionUtil.cutException(exception));
           eventInfo.extras = extras;
           send(eventInfo);
       } catch (JSONException e) {
           PrintUtil.printlnException(e);
       }
   }

}
