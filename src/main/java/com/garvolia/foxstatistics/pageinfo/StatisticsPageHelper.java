package com.garvolia.foxstatistics.pageinfo;

import android.os.SystemClock;

import com.garvolia.foxstatistics.Statistics;
import com.garvolia.foxstatistics.entity.EventInfo;
import com.garvolia.foxstatistics.entity.EventNameEnum;
import com.garvolia.foxstatistics.utils.PrintUtil;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Page statistics for one screen (activity, fragment or dialog): startPage makes it the current
 * page and sends PAGE_VIEW, endPage sends PAGE_DISAPPEAR with the time shown, destroyPage forgets
 * the page. With disableAutoPV() the page is still tracked but no PV/PD events are sent.
 */
public class StatisticsPageHelper {

    private final IStatisticsCallBack callBack;
    private final String className;
    private PageInfo pageInfo;
    private JSONObject pageExtras;
    private long startTime;
    private boolean started;

    public StatisticsPageHelper(IStatisticsCallBack callBack) {
        this.callBack = callBack;
        this.className = callBack.getClass().getName();
    }

    public StatisticsPageHelper(final String pageId, String className) {
        this.callBack = new BaseStatisticsCallBack() {
            @Override
            public String pageId() {
                return pageId;
            }
        };
        this.className = className;
    }

    public void createPage() {
        if (pageInfo == null) {
            pageInfo = new PageInfo(callBack.pageId(), className);
            pageInfo.setPageExtras(pageExtras);
        }
    }

    public void startPage() {
        createPage();
        // The page id is read again, since a screen may know it only once it is set up.
        pageInfo.setPageId(callBack.pageId());
        PageInfo last = PageInfoManager.getLastPage();
        if (last != null && last != pageInfo) {
            pageInfo.setRefPageId(last.getPageId());
            pageInfo.setRefRequestId(last.getRequestId());
        }
        pageInfo.setRequestId(UUID.randomUUID().toString());
        PageInfoManager.addPage(pageInfo);
        startTime = SystemClock.elapsedRealtime();
        started = true;
        if (!callBack.disableAutoPV()) {
            Statistics.send(newPageEvent(EventNameEnum.PAGE_VIEW));
        }
    }

    public void endPage() {
        if (!started) {
            return;
        }
        started = false;
        if (!callBack.disableAutoPV()) {
            EventInfo info = newPageEvent(EventNameEnum.PAGE_DISAPPEAR);
            info.duration = (SystemClock.elapsedRealtime() - startTime) * 1.0 / 1000;
            Statistics.send(info);
        }
    }

    public void destroyPage() {
        clearPageInfo();
        pageInfo = null;
    }

    /**
     * Takes the page out of the current pages, so later module events no longer refer to it.
     */
    public void clearPageInfo() {
        if (pageInfo != null) {
            PageInfoManager.removePage(pageInfo);
        }
    }

    public JSONObject getPageExtras() {
        return pageExtras;
    }

    public void setPageExtras(JSONObject pageExtras) {
        this.pageExtras = pageExtras;
        if (pageInfo != null) {
            pageInfo.setPageExtras(pageExtras);
        }
    }

    private EventInfo newPageEvent(EventNameEnum type) {
        EventInfo info = new EventInfo();
        info.triggerTie = type;
        info.pageId = pageInfo.getPageId();
        info.className = pageInfo.getClassName();
        info.requestId = pageInfo.getRequestId();
        info.refPageId = pageInfo.getRefPageId();
        info.refRequestId = pageInfo.getRefRequestId();
        info.isAuto = true;
        if (pageExtras != null) {
            try {
                JSONObject extras = new JSONObject();
                extras.put("pageExtras", pageExtras);
                info.extras = extras;
            } catch (Exception e) {
                PrintUtil.printlnException(e);
            }
        }
        return info;
    }
}
