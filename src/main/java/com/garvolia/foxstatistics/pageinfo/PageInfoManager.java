package com.garvolia.foxstatistics.pageinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages being shown, in the order they were last started; the last one is the current page.
 * Module events take their page context from here.
 */
public class PageInfoManager {

    private static final List<PageInfo> pages = new ArrayList<>();

    /**
     * Puts the page on top, moving it there if it is already held.
     */
    public static synchronized void addPage(PageInfo pageInfo) {
        if (pageInfo == null) {
            return;
        }
        pages.remove(pageInfo);
        pages.add(pageInfo);
    }

    public static synchronized void removePage(PageInfo pageInfo) {
        pages.remove(pageInfo);
    }

    public static synchronized PageInfo getLastPage() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    /**
     * The most recently started page with this id, or null.
     */
    public static synchronized PageInfo findLastPage(String pageId) {
        if (pageId == null) {
            return null;
        }
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (pageId.equals(pages.get(i).getPageId())) {
                return pages.get(i);
            }
        }
        return null;
    }
}
