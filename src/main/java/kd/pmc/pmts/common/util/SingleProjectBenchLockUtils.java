/*
 * Keeps one in-memory map from project id to the page id holding its edit lock, shared by all
 * callers through a ConcurrentHashMap.
 */
package kd.pmc.pmts.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;

/**
 * 单项目工作台项目编辑锁：一个项目同一时间只由一个页面编辑
 */
public class SingleProjectBenchLockUtils {
    /** 项目id -> 持有锁的页面id */
    private static final Map<Long, String> LOCKS = new ConcurrentHashMap<>();

    /**
     * 页面锁定项目；已被其他页面锁定时不改变锁
     * @return 该页面是否持有锁
     */
    public static boolean lockProject(IFormView view, Long projectId) {
        // putIfAbsent keeps any existing holder; the read then checks whether this page holds the
        // lock, so the holding page gets true again on repeated calls.
        LOCKS.putIfAbsent(projectId, view.getPageId());
        return view.getPageId().equals(LOCKS.get(projectId));
    }

    /** 释放页面持有的项目锁；其他页面持有的锁不受影响 */
    public static void unLockProject(String pageId, long projectId) {
        // The two-argument remove deletes the entry only while it still maps to this page id.
        LOCKS.remove(projectId, pageId);
    }
}
