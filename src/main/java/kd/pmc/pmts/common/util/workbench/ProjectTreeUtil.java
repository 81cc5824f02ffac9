/*
 * Static helpers for building and showing the project tree. They collect descendant WBS ids, pick
 * the workbench configuration plan that applies to a project, read the plan's entry rows and their
 * parent-node JSON, order entities from deepest to root, and open a record's bill inside a
 * container. getPatchRelation combines getConfigEntryMap and getParentNodeMap with the gantt data
 * source's parent map, then ranks entities with getDepth. showBillFormInContainer stores the shown
 * page id in the page cache under the container key, and removeCache clears the selection keys
 * once the whole tree is sent again.
 */
package kd.pmc.pmts.common.util.workbench;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.gantt.util.GanttBigObjectCache;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.pmc.pmts.common.model.workbench.GanttDataSourceModel;

/**
 * 项目树工具类
 */
public class ProjectTreeUtil {
    /** 工作台配置方案 */
    public static final String PMTS_WORKBENCHCONFPLAN = "pmts_workbenchconfplan";

    /**
     * 将wbsIds的全部下级WBS（按上级字段parent逐层查找）追加到result中，已在result中的不重复追加
     */
    public static void queryWbsChild(List<Object> wbsIds, List<Object> result) {
        // The seen set starts with the ids already in result, parsed from their string form, so
        // those ids are never appended again and are never used as parents for the next round.
        Set<Long> known = new LinkedHashSet<>();
        result.forEach(x -> known.add(Long.parseLong(x.toString())));
        List<Long> parents = new ArrayList<>();
        wbsIds.forEach(x -> parents.add(Long.parseLong(x.toString())));
        // Breadth-first: each round fetches the children of all current parents in one query, and
        // the newly found ids become the next round's parents. Example: wbsIds [1], where 1 has
        // children 2 and 3 and 2 has child 4; round one appends 2 and 3, round two appends 4, and
        // round three finds nothing, which ends the loop.
        while (!parents.isEmpty()) {
            // The filter gets its own copy of parents, because parents is cleared and refilled
            // right after the query.
            DynamicObjectCollection children = QueryServiceHelper.query("pmts_wbs", "id",
                    new QFilter[]{new QFilter("parent", "in", new ArrayList<>(parents))});
            parents.clear();
            for (DynamicObject child : children) {
                long id = child.getLong("id");
                // Set.add returns false for an id already seen, which also stops a cycle in the
                // parent links from looping forever.
                if (known.add(id)) {
                    result.add(id);
                    parents.add(id);
                }
            }
        }
    }

    /**
     * 项目适用的工作台配置方案：已审核、启用，且表头项目条件为空或项目满足条件的第一个方案；没有时为null
     */
    public static DynamicObject getProjectBenchConfig(Object projectId) {
        // Only plans with status C and enable 1 are considered, read in number order, so the first
        // matching plan in that order wins.
        QFilter planFilter = new QFilter("status", "=", "C");
        planFilter.and(new QFilter("enable", "=", "1"));
        DynamicObjectCollection plans = QueryServiceHelper.query(PMTS_WORKBENCHCONFPLAN, "id, headfilter_tag",
                new QFilter[]{planFilter}, "number");
        for (DynamicObject plan : plans) {
            String headFilter = plan.getString("headfilter_tag");
            List<QFilter> filters = new ArrayList<>(2);
            // Each plan is tested against this one project by adding an id filter to the plan's
            // own conditions.
            filters.add(new QFilter("id", "=", projectId));
            // A blank headfilter_tag adds no conditions, so that plan matches whenever the project
            // exists; otherwise the stored JSON condition is built into QFilters against the
            // pmpd_project entity type.
            if (StringUtils.isNotBlank(headFilter)) {
                FilterBuilder builder = new FilterBuilder(EntityMetadataCache.getDataEntityType("pmpd_project"),
                        SerializationUtils.fromJsonString(headFilter, FilterCondition.class));
                builder.buildFilter(false);
                filters.addAll(builder.getQFilters());
            }
            // The full plan is loaded only after a match; the query above reads just id and
            // headfilter_tag.
            if (QueryServiceHelper.exists("pmpd_project", filters.toArray(new QFilter[0]))) {
                return BusinessDataServiceHelper.loadSingle(plan.get("id"), PMTS_WORKBENCHCONFPLAN);
            }
        }
        return null;
    }

    /**
     * 配置分录行按实体编码
     */
    public static Map<String, DynamicObject> getConfigEntryMap(DynamicObject configDyn) {
        Map<String, DynamicObject> confRowMap = new HashMap<>(8);
        for (DynamicObject confRow : configDyn.getDynamicObjectCollection("configentry")) {
            DynamicObject confEntity = confRow.getDynamicObject("confentity");
            // Entry rows without a confentity are skipped; when two rows share an entity number,
            // the later row replaces the earlier one.
            if (confEntity != null) {
                confRowMap.put(confEntity.getString("number"), confRow);
            }
        }
        return confRowMap;
    }

    /**
     * 配置分录行的上级节点：上级实体 -> 关联字段，按优先顺序
     */
    @SuppressWarnings("unchecked")
    public static Map<String, String> getParentNodeMap(DynamicObject confRow) {
        String pnodeStr = confRow == null ? null : confRow.getString("pnodestr");
        // A null row or a blank pnodestr gives an immutable empty map; otherwise the JSON is read
        // into a LinkedHashMap, so the priority order of the parents is kept.
        return StringUtils.isBlank(pnodeStr) ? Collections.emptyMap() : SerializationUtils.fromJsonString(pnodeStr, LinkedHashMap.class);
    }

    /**
     * 实体层级：甘特数据源的上级实体关系加上配置分录的上级节点，最深的实体在前，根实体在最后
     */
    public static List<String> getPatchRelation(DynamicObject configDyn, GanttDataSourceModel sourceModel) {
        Map<String, List<String>> upEntityMap = new LinkedHashMap<>();
        // The lists are copied so that appending the config's parents below does not change the
        // source model's map.
        sourceModel.getUpEntityMap().forEach((entity, ups) -> upEntityMap.put(entity, new ArrayList<>(ups)));
        for (Map.Entry<String, DynamicObject> confEntry : getConfigEntryMap(configDyn).entrySet()) {
            Map<String, String> parentNodeMap = getParentNodeMap(confEntry.getValue());
            if (!parentNodeMap.isEmpty()) {
                // Config parents are appended after the data source's parents of the same entity,
                // so getDepth, which follows only the first parent, uses the data source's
                // relation when one exists.
                upEntityMap.computeIfAbsent(confEntry.getKey(), k -> new ArrayList<>()).addAll(parentNodeMap.keySet());
            }
        }
        // Collects every entity that appears as a child or as a parent, in first-seen order.
        Set<String> entities = new LinkedHashSet<>();
        upEntityMap.forEach((entity, ups) -> {
            entities.addAll(ups);
            entities.add(entity);
        });
        Map<String, Integer> depthMap = new HashMap<>(entities.size());
        // Each entity gets a fresh walked set, so a cycle met while walking one entity does not
        // affect another entity's depth.
        entities.forEach(entity -> depthMap.put(entity, getDepth(entity, upEntityMap, new LinkedHashSet<>())));
        List<String> patchRelation = new ArrayList<>(entities);
        // Sorted by descending depth. Example: with A under B and B under C, the depths are 2, 1
        // and 0, giving A, B, C; the stable sort keeps first-seen order among equal depths.
        patchRelation.sort((x, y) -> depthMap.get(y) - depthMap.get(x));
        return patchRelation;
    }

    /** 实体到根实体的层数，沿第一个（直接）上级实体计算 */
    private static int getDepth(String entity, Map<String, List<String>> upEntityMap, Set<String> walked) {
        List<String> ups = upEntityMap.get(entity);
        // An entity with no parents, or one already met in this walk, counts as 0, so a cycle ends
        // the recursion instead of overflowing the stack.
        if (ups == null || ups.isEmpty() || !walked.add(entity)) {
            return 0;
        }
        // Only the first listed parent is followed, so the depth comes from that parent alone.
        return 1 + getDepth(ups.get(0), upEntityMap, walked);
    }

    /**
     * 在容器中显示实体数据的单据（布局取配置方案的表单，没有时为实体本身），并将显示的页面id缓存在容器标识下
     */
    @SuppressWarnings("unchecked")
    public static void showBillFormInContainer(IFormView view, String entityKey, long pkId, String containerKey) {
        // openPage maps entity keys to the form ids to show; with no map, or no entry for the
        // entity, the entity key itself is the form id.
        Map<String, String> openPageMap = (Map<String, String>) GanttBigObjectCache.get(view.getPageId(), "openPage");
        String formId = openPageMap == null ? entityKey : openPageMap.getOrDefault(entityKey, entityKey);
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(formId);
        showParameter.setPkId(pkId);
        showParameter.setStatus(OperationStatus.EDIT);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(containerKey);
        // Built from container, entity, record and host page, so opening the same record in the
        // same container of the same page always yields the same page id.
        String pageId = containerKey + "_" + entityKey + "_" + pkId + "_" + view.getPageId();
        showParameter.setPageId(pageId);
        view.showForm(showParameter);
        // Storing the page id under the container key lets later code find the view shown there,
        // as getViewByCacheKey in SingleProjectBenchUtil does to check for unsaved changes.
        view.getPageCache().put(containerKey, pageId);
    }

    /**
     * 整树重新发送后，行id已变，清除上一棵树的选中信息
     */
    public static void removeCache(IFormView view) {
        IPageCache pageCache = view.getPageCache();
        pageCache.remove("selectEntity");
        pageCache.remove("selectDataId");
        pageCache.remove("openDataId");
        pageCache.remove("cur_nodeid");
    }
}
