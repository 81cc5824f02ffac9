/*
 * Carries the inputs of one project-tree build (page, workbench configuration row, Gantt data
 * source, entity hierarchy, publish flag). setConfigInfo turns them into per-entity tables:
 * filters, a select string, sort field, parent-link fields, menus, icon key and column-to-path
 * mappings. The setters must supply configDyn, ganttSourceModel, patchRelation and, for a
 * published build, pageId before setConfigInfo runs, since it reads all of them. Each call
 * replaces the derived maps, so maps fetched from the getters earlier no longer change.
 */
package kd.pmc.pmts.common.model.workbench;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.pmc.pmts.common.consts.workbench.SingleProjectWorkBenchConst;
import kd.pmc.pmts.common.util.workbench.ProjectTreeUtil;
import kd.pmc.pmts.common.util.workbench.SingleProjectBenchUtil;

/**
 * 项目树构建上下文：工作台配置、甘特数据源、层级关系，以及据此得出的各实体取数信息
 */
public class ProjectTreeBuildContext {
    private String pageId;
    private DynamicObject configDyn;
    private GanttDataSourceModel ganttSourceModel;
    /** 实体层级，最深的在前，根实体在最后 */
    private List<String> patchRelation;
    /**
     * Starts as FALSE; setting null would make setConfigInfo throw when it unboxes the flag.
     */
    private Boolean isPublish = Boolean.FALSE;
    private List<QFilter> qFilters = new ArrayList<>(0);
    private String requestId = "";
    private String treeNameKey = "";
    private List<DynamicObject> colDynList = new ArrayList<>(0);
    private Map<String, String> entityOpenPageMap = new HashMap<>(0);

    private Map<String, List<QFilter>> entityFilterMap = new HashMap<>(0);
    private Map<String, String> entityFieldMap = new HashMap<>(0);
    private Map<String, String> entitySortMap = new HashMap<>(0);
    private Map<String, List<String>> entityUpFieldMap = new HashMap<>(0);
    private Map<String, List<ProjectTreeMenuModel>> entityMenuMap = new HashMap<>(0);
    /**
     * Insertion order follows patchRelation, so icons come deepest entity first.
     */
    private Map<String, String> entityIconMap = new LinkedHashMap<>(0);
    /** 实体 -> 列名 -> 映射的字段 */
    private Map<String, Map<String, List<String>>> entityColumnFieldMap = new HashMap<>(0);

    /**
     * 由工作台配置方案和甘特数据源得出各实体的过滤条件、查询字段、排序、上级字段、菜单和图标；每次构建重新生成
     */
    public void setConfigInfo() {
        // New maps on each call, sized to the hierarchy, so entities that left patchRelation since
        // the last build leave no entries behind.
        entityFilterMap = new HashMap<>(patchRelation.size());
        entityFieldMap = new HashMap<>(patchRelation.size());
        entitySortMap = new HashMap<>(patchRelation.size());
        entityUpFieldMap = new HashMap<>(patchRelation.size());
        entityMenuMap = new HashMap<>(patchRelation.size());
        entityIconMap = new LinkedHashMap<>(patchRelation.size());
        entityColumnFieldMap = new HashMap<>(patchRelation.size());
        // Configuration rows keyed by entity. An entity with no row skips the row's filter, its
        // sort override and the column mapping.
        Map<String, DynamicObject> confRowMap = ProjectTreeUtil.getConfigEntryMap(configDyn);
        // 已发布时取发布版本的数据，否则取未发布（版本为0）的数据
        long version = isPublish ? Long.parseLong(SingleProjectBenchUtil.getPublishVersion(SessionManager.getCurrent().getPageCache(pageId))) : 0L;
        for (String entityKey : patchRelation) {
            DynamicObject confRow = confRowMap.get(entityKey);

            // A copy, so the conditions added below never reach the shared data-source model.
            List<QFilter> filters = new ArrayList<>(ganttSourceModel.getEntityFilterMap().getOrDefault(entityKey, Collections.emptyList()));
            // filter_tag holds a serialized FilterCondition. FilterBuilder resolves it against the
            // entity's metadata into QFilters, which are appended after the data-source filters.
            if (confRow != null && StringUtils.isNotBlank(confRow.getString("filter_tag"))) {
                FilterCondition condition = SerializationUtils.fromJsonString(confRow.getString("filter_tag"), FilterCondition.class);
                FilterBuilder builder = new FilterBuilder(EntityMetadataCache.getDataEntityType(entityKey), condition);
                builder.buildFilter(false);
                filters.addAll(builder.getQFilters());
            }
            // Only pmts_wbs and pmts_task, the members of VERSION_ENTITY_LIST, get the version
            // condition.
            if (SingleProjectWorkBenchConst.VERSION_ENTITY_LIST.contains(entityKey)) {
                filters.add(new QFilter("version", "=", version));
            }
            entityFilterMap.put(entityKey, filters);

            String sort = confRow == null ? null : confRow.getString("fieldsortflag");
            // A non-blank fieldsortflag on the row overrides the data-source sort; otherwise the
            // data-source value is used, and that may itself be null.
            entitySortMap.put(entityKey, StringUtils.isNotBlank(sort) ? sort : ganttSourceModel.getEntitySortMap().get(entityKey));

            // Data-source up fields come first, then any row parent fields not already present;
            // for example [parent] plus values parent and project gives [parent, project].
            List<String> upFields = new ArrayList<>(ganttSourceModel.getEntityUpFieldMap().getOrDefault(entityKey, Collections.emptyList()));
            for (String upField : ProjectTreeUtil.getParentNodeMap(confRow).values()) {
                if (!upFields.contains(upField)) {
                    upFields.add(upField);
                }
            }
            entityUpFieldMap.put(entityKey, upFields);

            // A LinkedHashSet keeps the select order stable and drops duplicates, so a path that
            // is both an up field and a mapped column is selected once.
            Set<String> fields = new LinkedHashSet<>(upFields.size() + 8);
            fields.add("id");
            fields.addAll(upFields);
            if ("pmts_wbs".equals(entityKey)) {
                fields.add("parent");
            }
            // initid is selected only in published builds and only for the versioned entities.
            if (isPublish && SingleProjectWorkBenchConst.VERSION_ENTITY_LIST.contains(entityKey)) {
                fields.add("initid");
            }
            Map<String, List<String>> columnFields = new HashMap<>(8);
            if (confRow != null) {
                for (DynamicObject mapRow : confRow.getDynamicObjectCollection("fieldmapsubentry")) {
                    if (StringUtils.isNotBlank(mapRow.getString("fieldconftag"))) {
                        // Paths are trimmed and split on commas with any surrounding spaces, so '
                        // a.b , c ' gives [a.b, c]. A repeated fieldindentif overwrites the
                        // earlier entry in columnFields, but its paths are still selected.
                        List<String> paths = Arrays.asList(mapRow.getString("fieldconftag").trim().split("\\s*,\\s*"));
                        columnFields.put(mapRow.getString("fieldindentif"), paths);
                        fields.addAll(paths);
                    }
                }
            }
            entityColumnFieldMap.put(entityKey, columnFields);
            // Joined with ', ', so pmts_wbs with no up fields and no columns gives 'id, parent'.
            entityFieldMap.put(entityKey, String.join(", ", fields));

            // 已发布的项目只读，只提供按发布版处理的新增物料需求菜单
            List<ProjectTreeMenuModel> menus = ProjectTreeMenuModel.getEntityMenus(entityKey);
            // For the three known entities the list is new, so pruning touches only this build.
            // Other entities get the shared empty list, on which removeIf removes nothing.
            if (isPublish) {
                menus.removeIf(menu -> !"addmaterial".equals(menu.getKey()));
            }
            entityMenuMap.put(entityKey, menus);
            // The icon key is the text after the first underscore, so pmts_wbs gives wbs. A key
            // without '_' is kept whole, since indexOf returns -1.
            entityIconMap.put(entityKey, entityKey.substring(entityKey.indexOf('_') + 1));
        }
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public DynamicObject getConfigDyn() {
        return configDyn;
    }

    public void setConfigDyn(DynamicObject configDyn) {
        this.configDyn = configDyn;
    }

    public void setGanttSourceModel(GanttDataSourceModel ganttSourceModel) {
        this.ganttSourceModel = ganttSourceModel;
    }

    public List<String> getPatchRelation() {
        return patchRelation;
    }

    public void setPatchRelation(List<String> patchRelation) {
        this.patchRelation = patchRelation;
    }

    public Boolean getIsPublish() {
        return isPublish;
    }

    public void setIsPublish(Boolean isPublish) {
        this.isPublish = isPublish;
    }

    public List<QFilter> getqFilters() {
        return qFilters;
    }

    public void setqFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getTreeNameKey() {
        return treeNameKey;
    }

    public void setTreeNameKey(String treeNameKey) {
        this.treeNameKey = treeNameKey;
    }

    public List<DynamicObject> getColDynList() {
        return colDynList;
    }

    public void setColDynList(List<DynamicObject> colDynList) {
        this.colDynList = colDynList;
    }

    public void setEntityOpenPageMap(Map<String, String> entityOpenPageMap) {
        this.entityOpenPageMap = entityOpenPageMap;
    }

    /**
     * This and the following getters return the maps built by the latest setConfigInfo call;
     * before that call they are empty.
     */
    public Map<String, List<QFilter>> getEntityFilterMap() {
        return entityFilterMap;
    }

    public Map<String, String> getEntityFieldMap() {
        return entityFieldMap;
    }

    public Map<String, String> getEntitySortMap() {
        return entitySortMap;
    }

    public Map<String, List<String>> getEntityUpFieldMap() {
        return entityUpFieldMap;
    }

    public Map<String, List<ProjectTreeMenuModel>> getEntityMenuMap() {
        return entityMenuMap;
    }

    public Map<String, String> getEntityIconMap() {
        return entityIconMap;
    }

    public Map<String, Map<String, List<String>>> getEntityColumnFieldMap() {
        return entityColumnFieldMap;
    }
}
