/*
 * Four per-entity maps describing a Gantt data source: filters, sort field, parent-link fields and
 * parent entities. The getters hand out the live final maps, so callers fill them in place.
 * ProjectTreeBuildContext.setConfigInfo later copies the filter and up-field lists and reads the
 * sort map.
 */
package kd.pmc.pmts.common.model.workbench;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

/**
 * 甘特数据源模型：各实体的过滤条件、排序、上级字段和上级实体
 */
public class GanttDataSourceModel {
    /** 实体 -> 过滤条件 */
    private final Map<String, List<QFilter>> entityFilterMap = new HashMap<>(8);
    /** 实体 -> 排序字段 */
    private final Map<String, String> entitySortMap = new HashMap<>(8);
    /** 实体 -> 关联上级的字段（与上级实体按位置对应） */
    private final Map<String, List<String>> entityUpFieldMap = new HashMap<>(8);
    /** 实体 -> 上级实体 */
    private final Map<String, List<String>> upEntityMap = new HashMap<>(8);

    public Map<String, List<QFilter>> getEntityFilterMap() {
        return entityFilterMap;
    }

    public Map<String, String> getEntitySortMap() {
        return entitySortMap;
    }

    public Map<String, List<String>> getEntityUpFieldMap() {
        return entityUpFieldMap;
    }

    public Map<String, List<String>> getUpEntityMap() {
        return upEntityMap;
    }
}
