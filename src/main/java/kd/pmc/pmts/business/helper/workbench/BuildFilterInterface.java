package kd.pmc.pmts.business.helper.workbench;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

/**
 * 项目树取数过滤的扩展点：由页面查询条件补充各实体的过滤条件
 */
public interface BuildFilterInterface {
    /**
     * @param entityFilterMap 实体 -> 过滤条件，在此基础上追加
     * @param pageFilters     页面查询条件
     */
    void buildEntityFilterByPageData(Map<String, List<QFilter>> entityFilterMap, List<QFilter> pageFilters);
}
