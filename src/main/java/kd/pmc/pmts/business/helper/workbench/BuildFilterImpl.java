/*
 * Turns query-panel conditions on project, WBS and task ids into id filters for pmpd_project,
 * pmts_wbs and pmts_task, and appends them to the caller's entity-to-filters map. A WBS condition
 * is widened by ProjectTreeUtil.queryWbsChild so that its lower-level WBS match too.
 */
package kd.pmc.pmts.business.helper.workbench;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.pmc.pmts.common.util.workbench.ProjectTreeUtil;

/**
 * 默认实现：查询面板的项目、WBS（含下级WBS）、任务条件转为对应实体的id条件
 */
public class BuildFilterImpl implements BuildFilterInterface {

    @Override
    public void buildEntityFilterByPageData(Map<String, List<QFilter>> entityFilterMap, List<QFilter> pageFilters) {
        // A null list leaves the map as it was; null entries and conditions on any other property
        // add nothing.
        if (pageFilters == null) {
            return;
        }
        for (QFilter pageFilter : pageFilters) {
            if (pageFilter == null) {
                continue;
            }
            // The project condition keeps its own operator and value, while WBS and task
            // conditions become 'in' over a list.
            if ("project.id".equals(pageFilter.getProperty())) {
                addFilter(entityFilterMap, "pmpd_project", new QFilter("id", pageFilter.getCP(), pageFilter.getValue()));
            } else if ("wbs.id".equals(pageFilter.getProperty())) {
                List<Object> wbsIds = toList(pageFilter.getValue());
                // The copy keeps the selected ids in the filter alongside whatever queryWbsChild
                // adds to idList.
                List<Object> idList = new ArrayList<>(wbsIds);
                ProjectTreeUtil.queryWbsChild(wbsIds, idList);
                addFilter(entityFilterMap, "pmts_wbs", new QFilter("id", "in", idList));
            } else if ("task.id".equals(pageFilter.getProperty())) {
                addFilter(entityFilterMap, "pmts_task", new QFilter("id", "in", toList(pageFilter.getValue())));
            }
        }
    }

    private static void addFilter(Map<String, List<QFilter>> entityFilterMap, String entityKey, QFilter filter) {
        entityFilterMap.computeIfAbsent(entityKey, k -> new ArrayList<>(1)).add(filter);
    }

    /**
     * A collection or array is flattened, a single value becomes a one-item list and null gives an
     * empty list, so 5L gives [5].
     */
    private static List<Object> toList(Object value) {
        List<Object> values = new ArrayList<>(4);
        if (value instanceof Collection) {
            values.addAll((Collection<?>) value);
        } else if (value instanceof Object[]) {
            values.addAll(java.util.Arrays.asList((Object[]) value));
        } else if (value != null) {
            values.add(value);
        }
        return values;
    }
}
