// Stand-in of the host platform's per-page object cache, written from the project's callers.
package kd.bd.mpdm.common.gantt.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Objects kept per page id and key, in memory. */
public class GanttBigObjectCache {
    private static final Map<String, Map<String, Object>> PAGES = new ConcurrentHashMap<>();

    public static void put(String pageId, String key, Object value) {
        PAGES.computeIfAbsent(pageId, k -> new ConcurrentHashMap<>()).put(key, value);
    }

    public static Object get(String pageId, String key) {
        Map<String, Object> page = PAGES.get(pageId);
        return page == null ? null : page.get(key);
    }
}
