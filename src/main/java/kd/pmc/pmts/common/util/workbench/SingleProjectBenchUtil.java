package kd.pmc.pmts.common.util.workbench;

import kd.bos.form.IPageCache;

/**
 * 单项目工作台工具类
 */
public class SingleProjectBenchUtil {
    /** 页面缓存中当前项目id的键 */
    public static final String CACHE_PROJECT = "cache_project";

    /** 当前项目id，未选择项目时为空 */
    public static String getProjectIdStr(IPageCache pageCache) {
        return pageCache.get(CACHE_PROJECT);
    }

    public static void cacheProjectIdStr(IPageCache pageCache, String projectIdStr) {
        pageCache.put(CACHE_PROJECT, projectIdStr);
    }
}
