/*
 * Builds the data for a project tree grid shown in a custom front-end control, and later refreshes
 * it row by row. buildProjectTree reads the workbench field configuration into column headers and
 * tree settings. buildRowModelList then queries each entity level from the top down, narrowing
 * each child query by the ids of its parents, and links the rows into a component tree. It
 * flattens that tree depth-first into the row list that is sent to the control. The row list, the
 * tree model and the build context are cached per page id, and partRefresh diffs a rebuilt row
 * list against the cached one so that only changed rows are sent. openReturnData runs after a
 * child form closes: it triggers that refresh and switches the page to the change tab.
 */
package kd.pmc.pmts.formplugin.workbench.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import kd.bd.mpdm.common.gantt.util.GanttBigObjectCache;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bd.mpdm.common.utils.MMCCommonThreadPoolUtil;
import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextCreator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.unifiedthreadpool.api.ThreadExecutorService;
import kd.bos.util.CollectionUtils;
import kd.pmc.pmts.business.helper.workbench.BuildFilterImpl;
import kd.pmc.pmts.business.helper.workbench.BuildFilterInterface;
import kd.pmc.pmts.common.consts.workbench.SingleProjectWorkBenchConst;
import kd.pmc.pmts.common.model.workbench.ProjectTreeBuildContext;
import kd.pmc.pmts.common.model.workbench.ProjectTreeHeaderModel;
import kd.pmc.pmts.common.model.workbench.ProjectTreeMenuModel;
import kd.pmc.pmts.common.model.workbench.ProjectTreeModel;
import kd.pmc.pmts.common.model.workbench.ProjectTreeResultModel;
import kd.pmc.pmts.common.model.workbench.ProjectTreeRowCompent;
import kd.pmc.pmts.common.model.workbench.ProjectTreeRowModel;
import kd.pmc.pmts.common.util.workbench.ProjectTreeUtil;
import kd.pmc.pmts.common.util.workbench.SingleProjectBenchUtil;

/**
 * 项目树生成
 *
 */
public class ProjectTreeDataBuildHelper {
    private static Log logger = LogFactory.getLog(ProjectTreeDataBuildHelper.class);
    /**
     * Entity keys mapped to their self-referencing parent field; buildRowModelList uses a
     * non-blank entry both to order that entity's rows and to try the self parent before the
     * cross-entity parent fields.
     */
    private static final Map<String, String> existTreeEntityMap = new HashMap<>();
    //自定义控件名称
    private final static String CTRKEY = "custom_projecttree";

    /**
     * 存在树型结构实体的map,key=实体，value=树型结构父字段名称
     */
    static {
        //WBS存在树型结构,对应的关联字段为parent
        existTreeEntityMap.put("pmts_wbs", "parent");
    }

    /**
     * 项目树表格数据
     *
     * @param view
     * @param context
     */
    public static void sendProjectTreeData(IFormView view, ProjectTreeBuildContext context) {
        //生成随机的请求id
        String requestId = UUID.randomUUID().getMostSignificantBits() + "&";
        // The id is the most significant 64 bits of a random UUID with "&" appended, for example
        // "-4839201…&". partRefresh later prefixes the selected data id with it to form the detail
        // id sent to the control.
        context.setRequestId(requestId);
        //数据对象，用于序列化传前端
        ProjectTreeResultModel resultModel = buildProjectTree(context);
        //注册各实体右键菜单的执行类，缓存键为 实体_菜单标识
        context.getEntityMenuMap().forEach((entityKey, menus) -> menus.forEach(m -> view.getPageCache().put(entityKey + "_" + m.getKey(), m.getClassName())));
        // The tree is pushed to the front end only after the menu handler classes are in the page
        // cache, so that menu clicks on the pushed rows can find their handler by
        // "entity_menuKey".
        CustomControl customCtr = view.getControl(CTRKEY);
        //初始化项目树
        customCtr.setData(resultModel);
        //删除缓存数据。
        ProjectTreeUtil.removeCache(view);
    }

    /**
     * 构建项目树前端对象
     *
     * @param context
     * @return
     */
    public static ProjectTreeResultModel buildProjectTree(ProjectTreeBuildContext context) {
        ProjectTreeResultModel resultModel = new ProjectTreeResultModel();
        ProjectTreeModel projectTreeModel = new ProjectTreeModel();
        resultModel.setData(projectTreeModel);
        // "init" asks the control to do a full load; partRefresh sends "updateRows" with row
        // deltas instead.
        resultModel.setMethodName("init");
        DynamicObject fieldConfigDyn = context.getConfigDyn().getDynamicObject("fieldconfig");
        // The reference on the config only carries what it holds, so the field definition is
        // reloaded by primary key to get its full entry collection.
        fieldConfigDyn = BusinessDataServiceHelper.loadSingle(fieldConfigDyn.getPkValue(), "pmts_wkbenchfield_def");
        //获取定义中的字段列表
        DynamicObjectCollection fieldColl = fieldConfigDyn.getDynamicObjectCollection("fielddefentry");
        //取出树名称，有且只能一个,且默认为项目结构
        List<DynamicObject> treeNameList = fieldColl.stream().filter(x -> x.getBoolean("isprojstruct")).collect(Collectors.toList());
        // Defaults that apply unless exactly one field definition is flagged as the project
        // structure.
        String treeName = ResManager.loadKDString("项目结构", "ProjectTreeDataBuildHelper_0", "mmc-pmts-formplugin", new Object[0]);
        int treeWidth = 250;
        String treeNameKey = "";
        //如果存在配置，则使用配置的属性名称
        if (CollectionUtils.isNotEmpty(treeNameList) && treeNameList.size() == 1) {
            // Used only when exactly one field is flagged. With none or with several flagged, the
            // default caption, the width 250 and an empty tree key stay in place.
            treeName = treeNameList.get(0).getString("fieldname");
            treeWidth = treeNameList.get(0).getInt("colwidth");
            treeNameKey = treeNameList.get(0).getString("fieldindentif");
        }
        projectTreeModel.getConfigMap().put("treeName", treeName);
        projectTreeModel.getConfigMap().put("treeWidth", treeWidth);
        //树显示的字段名称
        context.setTreeNameKey(treeNameKey);
        //需要除树配置属性以外的所有属性
        List<DynamicObject> colDynList = fieldColl.stream().filter(x -> !x.getBoolean("isprojstruct")).collect(Collectors.toList());
        // Every non-tree field becomes a grid column, and it keeps its position in the definition
        // entry.
        context.setColDynList(colDynList);
        long startTime = System.currentTimeMillis();
        //构建配置信息
        context.setConfigInfo();
        logger.info("contextbuild:" + (System.currentTimeMillis() - startTime));
        projectTreeModel.setIconMap(context.getEntityIconMap());
        //表格属性
        List<ProjectTreeHeaderModel> headers = new ArrayList<>(colDynList.size());
        // The column index is the position in colDynList, so header order matches the order of the
        // field definition entries.
        for (int i = 0; i < colDynList.size(); i++) {
            DynamicObject dynamicObject = colDynList.get(i);
            ProjectTreeHeaderModel headerModel = new ProjectTreeHeaderModel();
            headerModel.setColIndex(i);
            headerModel.setId(dynamicObject.getString("id"));
            headerModel.setColWidth(dynamicObject.getInt("colwidth"));
            headerModel.setColName(dynamicObject.getString("fieldindentif"));
            headerModel.setColCaption(dynamicObject.getString("fieldname"));
            headers.add(headerModel);
        }
        //表格列属性
        projectTreeModel.setHeaders(headers);
        //过滤信息
        List<QFilter> qFilterList = context.getqFilters();
        //实体对应的过滤条件
        Map<String, List<QFilter>> entityFilterMap = context.getEntityFilterMap();
        // Extension point with BuildFilterImpl as the default implementation; plugins registered
        // under this key are called after it.
        PluginProxy<BuildFilterInterface> pluginProxy = PluginProxy.create(new BuildFilterImpl(), BuildFilterInterface.class, "MMC_PMTS_PROJECTTREE_FILTER_EXT", null);

        // 钩子中构建对应的过滤条件
        pluginProxy.callAfter(plugin -> {
            // Plugins add their conditions directly into the context's entity filter map. This has
            // to happen before buildRowModelList, which reads that map for each entity query.
            plugin.buildEntityFilterByPageData(entityFilterMap, qFilterList);
            return null;
        });
        //构建全部数据树型结构
        List<ProjectTreeRowModel> allModelList = buildRowModelList(context);
        projectTreeModel.setList(allModelList);
        //设置树宽度
        if (CollectionUtils.isNotEmpty(allModelList)) {
            // The configured width is overwritten by the widest row text; for example, row widths
            // 180 and 320 give a treeWidth of 320 in place of 250. The list is non-empty here, so
            // the fallback model is never used.
            ProjectTreeRowModel rowModel = allModelList.stream().max((x1, x2) -> x1.getTextWidth().compareTo(x2.getTextWidth())).orElseGet(() -> new ProjectTreeRowModel());
            projectTreeModel.getConfigMap().put("treeWidth", rowModel.getTextWidth());
        }

        ThreadExecutorService threadExecutorService = MMCCommonThreadPoolUtil.getThreadExecutorService();
        // Caching runs on a pool thread with the current request and operation context, so the
        // response does not wait on the big-object cache. partRefresh and the context lookups
        // depend on these entries.
        threadExecutorService.execute(() -> {
            //将项目树数据缓存，起专门存储页面上缓存的区域
            GanttBigObjectCache.put(context.getPageId(), "projectTreeModel", projectTreeModel);
            GanttBigObjectCache.put(context.getPageId(), "context", context);
        }, MMCCommonThreadPoolUtil.TaskTypeEnum.PMC_TASK.getTaskTypeName(), RequestContext.get(), OperationContext.get());

        //init模式
        return resultModel;
    }

    /**
     * 构建全部模型
     *
     * @param context
     * @return
     */
    public static List<ProjectTreeRowModel> buildRowModelList(ProjectTreeBuildContext context) {
        // Filled in depth-first order, parent before children. getModifyData relies on that order
        // to compare old and new lists by position.
        List<ProjectTreeRowModel> allModelList = new ArrayList<>(10);
        //获取实体层级关系
        List<String> patchRelation = context.getPatchRelation();
        //实体对应的数据map
        Map<String, List<DynamicObject>> entityMap = new HashMap<>(patchRelation.size());
        //版本数据initid对应的数据id
        Map<Long, Long> initIdToIdMap = new HashMap<>(16);
        //实体对应id list.此id为过滤上下级关联关系的id.发布模式下,任务为原始id.此map用于过滤
        Map<String, List<Long>> entityToFilterIdMap = new HashMap<>(16);
        //实体对应id set.此id为实际数据id
        Map<String, Set<Long>> entityToIdMap = new HashMap<>(16);
        long startTime = System.currentTimeMillis();
        // patchRelation lists entities from the lowest level up to the root, so it is walked
        // backwards. Each parent's ids are therefore known before its children are queried.
        for (int i = patchRelation.size() - 1; i >= 0; i--) {
            String entityKey = patchRelation.get(i);
            //获取当前实体对应的场景过滤信息
            List<QFilter> filterList = context.getEntityFilterMap().getOrDefault(entityKey, new ArrayList<>());
            List<QFilter> realFilterList = new ArrayList<>();
            realFilterList.addAll(filterList);
            //根据上级字段过滤，涉及到关联实体时,进行上级关联关系过滤
            if (StringUtils.equals("pmts_wbs", entityKey)) {
                // WBS rows are limited to the projects already loaded; when no project level was
                // queried, there is no limit.
                List<Long> idList = entityToFilterIdMap.get("pmpd_project");
                if (idList != null)
                    realFilterList.add(new QFilter("projectnum", "in", idList));
            } else if (StringUtils.equals("pmts_task", entityKey)) {
                List<Long> idList = entityToFilterIdMap.get("pmts_wbs");
                if (idList != null) {
                    // Adding 0 also keeps tasks whose wbs field is empty. Note that this list is
                    // the one stored under pmts_wbs, which now holds the 0 as well.
                    idList.add(0L);
                    realFilterList.add(new QFilter("wbs", "in", idList));
                }
            } else if (StringUtils.equals("pmts_materialreqlist", entityKey)) {
                // Material request rows are limited to loaded tasks; in publish mode these are
                // task initids, as collected below.
                List<Long> idList = entityToFilterIdMap.get("pmts_task");
                if (idList != null)
                    realFilterList.add(new QFilter("task", "in", idList));
            }
            //查询排序
            String sortStr = context.getEntitySortMap().get(entityKey);
            //实体查询字段
            String selectItems = context.getEntityFieldMap().get(entityKey);
            // Select fields and sort order come from the context per entity; a null sort string
            // leaves the order to the query service.
            DynamicObjectCollection query = QueryServiceHelper.query(entityKey, selectItems, realFilterList.toArray(new QFilter[realFilterList.size()]), sortStr);
            //实体数据
            List<DynamicObject> entityDataList = new ArrayList<>(query.size());
            //实体id集合
            Set<Long> idSet = new HashSet<>(query.size());
            //实体id过滤集合
            List<Long> realIdList = new ArrayList<>(query.size());
            for (DynamicObject dynamicObject : query) {
                // A query can return several rows per id (for example, one per joined entry). Only
                // the first row for each id is kept, and later duplicates are skipped.
                if (idSet.contains(dynamicObject.getLong("id")))
                    continue;
                entityDataList.add(dynamicObject);
                idSet.add(dynamicObject.getLong("id"));
                //版本数据将initid和id进行一个map绑定,好处理下级实体关联关系
                if ((context.getIsPublish() && SingleProjectWorkBenchConst.VERSION_ENTITY_LIST.contains(entityKey)))
                    initIdToIdMap.put(dynamicObject.getLong("initid"), dynamicObject.getLong("id"));
                // In publish mode, task children point at the task's initid, so initids go into
                // the filter list for the next level; every other case uses the real id.
                if ((context.getIsPublish() && StringUtils.equals("pmts_task", entityKey))) {
                    realIdList.add(dynamicObject.getLong("initid"));
                } else {
                    realIdList.add(dynamicObject.getLong("id"));
                }

            }
            // entityMap holds the rows, entityToFilterIdMap the ids used to filter children, and
            // entityToIdMap the real ids used for the menu checks.
            entityMap.put(entityKey, entityDataList);
            entityToFilterIdMap.put(entityKey, realIdList);
            entityToIdMap.put(entityKey, idSet);
        }
        logger.info("querydata:" + (System.currentTimeMillis() - startTime));

        long menuStart = System.currentTimeMillis();
        //增加菜单过滤.查询出对应的结果进行过滤，后续判断的时候进行过滤,
        Map<String, List<ProjectTreeMenuModel>> entityMenuMap = context.getEntityMenuMap();
        for (String entityKey : patchRelation) {
            List<ProjectTreeMenuModel> menuList = entityMenuMap.getOrDefault(entityKey, new ArrayList<>());
            for (ProjectTreeMenuModel projectTreeMenuModel : menuList) {
                // Menus without conditions are left unmarked. Menus with conditions are marked,
                // and their applicable rows are worked out once here instead of per row.
                if (CollectionUtils.isNotEmpty(projectTreeMenuModel.getqFilters())) {
                    projectTreeMenuModel.setIsCondition(Boolean.TRUE);
                    List<QFilter> realFilterList = new ArrayList<>();
                    realFilterList.addAll(projectTreeMenuModel.getqFilters());
                    realFilterList.add(new QFilter("id", "in", entityToIdMap.getOrDefault(entityKey, new HashSet<>())));
                    // The query is restricted to ids already loaded for this entity, so applyIdSet
                    // names only the tree rows where the menu condition holds. A limit of -1
                    // returns all matches.
                    List<Object> applyIds = QueryServiceHelper.queryPrimaryKeys(entityKey, realFilterList.toArray(new QFilter[realFilterList.size()]), null, -1);
                    projectTreeMenuModel.setApplyIdSet(applyIds.stream().map(x -> x.toString()).collect(Collectors.toSet()));
                }
            }
        }
        logger.info("querymenudata:" + (System.currentTimeMillis() - menuStart));


        //顶级部分信息
        List<ProjectTreeRowCompent> rootComponent = new ArrayList<>(16);
        //层级最高的实体
        String rootEntityName = patchRelation.get(patchRelation.size() - 1);
        //顶级的实体数据
        List<DynamicObject> rootDynList = entityMap.get(rootEntityName);
        ThreadExecutorService threadExecutorService = MMCCommonThreadPoolUtil.getThreadExecutorService();
        // Without root rows nothing is built, and an empty row list is cached and returned.
        if (CollectionUtils.isNotEmpty(rootDynList)) {
            long buildCompentStart = System.currentTimeMillis();
            //构建顶级部分信息
            for (DynamicObject dynamicObject : rootDynList) {
                // Root components are created with the default level and leaf state; only children
                // get a level and a parent set below.
                ProjectTreeRowCompent rc = new ProjectTreeRowCompent(context, dynamicObject);
                rc.setEntityName(rootEntityName);
                rootComponent.add(rc);
            }
            //根据id获取组件,便于后续过滤使用.
            Map<Long, ProjectTreeRowCompent> compMap = new HashMap<>(16);
            for (ProjectTreeRowCompent compent : rootComponent) {
                // compMap holds every built component by real id, across entities, and is the only
                // way children find their parent.
                compMap.put(compent.getDynobj().getLong("id"), compent);
            }
            //所有实体上级实体关联关系的map
            Map<String, List<String>> upEntityFieldMap = context.getEntityUpFieldMap();
            //从上往下构建数据
            for (int i = patchRelation.size() - 2; i >= 0; i--) {
                // Levels are processed from just below the root downward, so a parent's component
                // always exists before its children look it up.
                String entityKey = patchRelation.get(i);
                List<DynamicObject> dynList = entityMap.get(entityKey);
                if (CollectionUtils.isEmpty(dynList))
                    continue;
                //存在树型结构的实体
                String upLevelSelfFlag = existTreeEntityMap.getOrDefault(entityKey, "");
                if (StringUtils.isNotBlank(upLevelSelfFlag)) {
                    // Rows are ordered so that a parent WBS comes before its child WBS; otherwise
                    // a child processed first would find no parent and be dropped.
                    dynList = sortDynamicObject(upLevelSelfFlag, dynList);
                }
                //获取当前实体上级实体的关联关系
                List<String> upFieldList = upEntityFieldMap.getOrDefault(entityKey, new ArrayList<>());
                for (DynamicObject dynamicObject : dynList) {
                    //获取上级id
                    Long parentId = null;
                    // The self parent wins only when it is non-zero and already built. Otherwise
                    // the cross-entity parent fields are tried.
                    if (StringUtils.isNotBlank(upLevelSelfFlag)) {
                        long selfParentId = dynamicObject.getLong(upLevelSelfFlag);
                        if ((selfParentId != 0) && hasParentComp(initIdToIdMap, compMap, selfParentId))
                            parentId = selfParentId;
                    }
                    if (parentId == null) {
                        // Fields are tried in configured order, and the loop stops at the first
                        // non-zero id with a built component. When none matches, parentId keeps
                        // the last field's value, and the lookup below then finds no component.
                        for (String upField : upFieldList) {
                            parentId = dynamicObject.getLong(upField);
                            if (!(parentId == null || parentId.longValue() == 0) && hasParentComp(initIdToIdMap, compMap, parentId))
                                break;
                        }
                    }

                    // Rows with no parent id at all are not shown.
                    if ((parentId == null || parentId.longValue() == 0))
                        continue;
                    //如果存在上级的组件
                    ProjectTreeRowCompent parentComponent = getParentComponent(compMap, initIdToIdMap, parentId);
                    // Rows whose parent was filtered out or dropped do not appear in the tree.
                    if (parentComponent != null) {
                        ProjectTreeRowCompent rc = new ProjectTreeRowCompent(context, dynamicObject);
                        rc.setLevel(parentComponent.getLevel() + 1);
                        rc.setParentComponent(parentComponent);
                        rc.setEntityName(entityKey);
                        parentComponent.getChildComps().add(rc);
                        // Registering the child lets rows of lower levels, and later WBS rows
                        // under it, attach to it.
                        compMap.put(dynamicObject.getLong("id"), rc);
                        //父级存在子级，所以它是非叶子结点
                        parentComponent.setLeaf(Boolean.FALSE);
                    }

                }
            }

            logger.info("buildCompent:" + (System.currentTimeMillis() - buildCompentStart));


            long creatCompentStart = System.currentTimeMillis();
            List<ProjectTreeRowCompent> allCompentList = new ArrayList<>(16);
            getAllCompentList(rootComponent, allCompentList);
            // The components are split into chunks of at most 500, for example 1,200 components
            // into chunks of 500, 500 and 200, and each chunk builds its row models on a pool
            // thread.
            List<List<ProjectTreeRowCompent>> collList = GanttUtils.spliceArrays(allCompentList, 500);
            CountDownLatch countDownLatch = new CountDownLatch(collList.size());
            for (List<ProjectTreeRowCompent> rowCompentList : collList) {
                threadExecutorService.execute(() -> {
                    try {
                        rowCompentList.forEach(x -> x.createRowModel());
                    } finally {
                        // Counting down in finally releases the waiting thread even when
                        // createRowModel throws, so await cannot block forever on a failed chunk.
                        countDownLatch.countDown();
                    }
                }, MMCCommonThreadPoolUtil.TaskTypeEnum.PMC_TASK.getTaskTypeName(), RequestContextCreator.createForThreadPool(), OperationContext.get());
            }

            try {
                // Row models must all be created before they are collected below; an interrupt is
                // only logged, and collection goes ahead.
                countDownLatch.await();
            } catch (InterruptedException ex) {
                logger.error("获取线程锁" + ex.getMessage());
            }

            //根据根节点获取全部字段
            for (ProjectTreeRowCompent compent : rootComponent) {
                // Each root is followed by its whole subtree, giving the display order of the
                // tree.
                getAllRowModel(allModelList, compent);
            }
            logger.info("creatCompent:" + (System.currentTimeMillis() - creatCompentStart));

        }
        // This is the baseline that partRefresh diffs against the next time it runs.
        threadExecutorService.execute(() -> {
            //将项目树点击行数据缓存，起专门存储页面上缓存的区域
            GanttBigObjectCache.put(context.getPageId(), "allModelList", allModelList);
        }, MMCCommonThreadPoolUtil.TaskTypeEnum.PMC_TASK.getTaskTypeName(), RequestContext.get(), OperationContext.get());

        return allModelList;
    }

    /**
     * Collects the roots of a level first and then recurses into each one's children. The order is
     * not tree order, but the list is only used to split work, so that does not matter.
     */
    private static void getAllCompentList(List<ProjectTreeRowCompent> rootComponent, List<ProjectTreeRowCompent> allCompentList) {
        allCompentList.addAll(rootComponent);
        for (ProjectTreeRowCompent compent : rootComponent) {
            List<ProjectTreeRowCompent> childComps = compent.getChildComps();
            if (CollectionUtils.isNotEmpty(childComps))
                getAllCompentList(childComps, allCompentList);
        }
    }

    /**
     * 获取父级组件
     *
     * @param compMap      当前实体+层级关系构建的组件
     * @param initIdToIdMap 版本id对应的数据库id
     * @param parentId     父级id
     * @return
     */
    private static ProjectTreeRowCompent getParentComponent(Map<Long, ProjectTreeRowCompent> compMap, Map<Long, Long> initIdToIdMap, Long parentId) {
        // Tries the id as a real component id first. In publish mode a parent field may hold an
        // initid, so it is then mapped to the real id; an unknown id maps to 0, which finds
        // nothing.
        ProjectTreeRowCompent compent = compMap.get(parentId);
        if (compent == null) {
            compent = compMap.get(initIdToIdMap.getOrDefault(parentId, 0L));
        }
        return compent;
    }

    /**
     * 判断当前的所有组件中是否存在上级组件
     *
     * @param initIdToIdMap 版本数据id和原始数据id对应关系
     * @param compMap      当前的所有组件map
     * @param parentId     上级id
     * @return
     */
    private static boolean hasParentComp(Map<Long, Long> initIdToIdMap, Map<Long, ProjectTreeRowCompent> compMap, long parentId) {
        // Same two lookups as getParentComponent. For example, a task whose wbs field holds initid
        // 100 finds the WBS version with id 205 because initIdToIdMap maps 100 to 205.
        return compMap.containsKey(parentId) || compMap.containsKey(initIdToIdMap.getOrDefault(parentId, 0L));
    }

    /**
     * 获取所有行模型
     *
     * @param allModelList
     * @param compent
     */
    private static void getAllRowModel(List<ProjectTreeRowModel> allModelList, ProjectTreeRowCompent compent) {
        // Parent ids are set before the model is taken, and the model is appended before its
        // children, which gives a depth-first pre-order.
        compent.setPidList();
        ProjectTreeRowModel rowDataModel = compent.getRowDataModel();
        allModelList.add(rowDataModel);
        for (ProjectTreeRowCompent childComp : compent.getChildComps()) {
            getAllRowModel(allModelList, childComp);
        }
    }

    /**
     * 将有树型结构的实体进行数据排列,保证在前端build的时候不出现问题
     *
     * @param upLevelSelfFlag  上级自关联字段名称
     * @param dynList
     * @return
     */
    private static List<DynamicObject> sortDynamicObject(String upLevelSelfFlag, List<DynamicObject> dynList) {
        //重新排列数据
        List<DynamicObject> tmpList = new ArrayList<>();
        // Rows are grouped level by level: roots first, then their children, then their
        // grandchildren. The list passed in is emptied of every row placed in the result.
        List<DynamicObject> resultList = new ArrayList<>();
        List<Long> idList = dynList.stream().map(x->x.getLong("id")).collect(Collectors.toList());
        // 先获取所有父结点数据
        for (DynamicObject resobj : dynList) {
            //如果上级为空或上级不在当前数据中,直接放到临时集合里
            if ((resobj.getLong(upLevelSelfFlag) == 0 || !idList.contains(resobj.getLong(upLevelSelfFlag)))) {
                // A row counts as a root when its parent is 0 or is not among these rows; for
                // example, a WBS whose parent was filtered out.
                tmpList.add(resobj);
                resultList.add(resobj);
            }
        }
        // 移除父结点数据
        dynList.removeAll(tmpList);
        // 循环子结点数据
        while (tmpList.size() > 0) {
            // Each round collects the children of the previous round's rows. For example, A(parent
            // 0), B(parent A) and C(parent B) come out as A, B, C over three rounds, and the loop
            // ends when a round finds no children.
            List<DynamicObject> nextTmpList = new ArrayList<>();
            for (DynamicObject obj : tmpList) {
                for (DynamicObject resobj : dynList) {
                    // 如果子结点的上级等于父结点的id，则表示该子结点是其下级
                    long id = obj.getLong("id");
                    long parentId = resobj.getLong(upLevelSelfFlag);
                    if (id == parentId) {
                        nextTmpList.add(resobj);
                        // 因为最终会移除临时list中的数据，所以在此处存一份list
                        resultList.add(resobj);
                    }
                }
            }

            // 将子级list复制到临时父级中
            tmpList.clear();
            tmpList.addAll(nextTmpList);
            // 移除原数据源中临时父级
            dynList.removeAll(tmpList);
        }
        // Rows whose parent chain never reaches a root, such as two rows naming each other as
        // parent, are never reached and are not in the result.
        return resultList;
    }

    /**
     * 局部刷新数据
     *
     * @param view
     * @param selectDataId
     */
    public static void partRefresh(IFormView view, String selectDataId) {
        //获取上一次缓存的数据行
        List<ProjectTreeRowModel> oldModelList = (List<ProjectTreeRowModel>) GanttBigObjectCache.get(view.getPageId(), "allModelList");
        // Reuses the cached build context, so the rebuild applies the same filters, fields and
        // menus as the original build.
        ProjectTreeBuildContext context = SingleProjectBenchUtil.getContextByCache(view.getPageId());
        List<ProjectTreeRowModel> projectTreeRowModels = buildRowModelList(context);
        long startTime = System.currentTimeMillis();
        // Only rows that were deleted, added or changed since the cached list are sent, not the
        // whole tree.
        List<Map<String, Object>> modifyData = getModifyData(oldModelList, projectTreeRowModels);
        logger.info("获取修改数据的时间:" + (System.currentTimeMillis() - startTime));
        //项目树自定义控件
        CustomControl customCtr = view.getControl(CTRKEY);
        //局部刷新数据
        Map<String, Object> refreshResult = new HashMap<>(2);
        //选中数据的明细id
        refreshResult.put("detailId", StringUtils.isNotBlank(selectDataId) ? context.getRequestId().concat(selectDataId) : "");
        // The detail id uses the same request-id prefix as the first load; an empty string selects
        // no row.
        refreshResult.put("rows", modifyData);

        Map<String, Object> resultMap = new HashMap<>(3);
        resultMap.put("methodName", "updateRows");
        resultMap.put("success", Boolean.TRUE);
        resultMap.put("sendTime", System.currentTimeMillis());
        resultMap.put("data", refreshResult);
        customCtr.setData(resultMap);

        ThreadExecutorService threadExecutorService = MMCCommonThreadPoolUtil.getThreadExecutorService();
        // The new context is cached, and buildRowModelList has already cached the new row list as
        // the next diff baseline.
        threadExecutorService.execute(() -> {
            //更新缓存中context对象
            GanttBigObjectCache.put(view.getPageId(), "context", context);
            GanttBigObjectCache.put(context.getPageId(), "projectTreeModel", projectTreeRowModels);
        }, MMCCommonThreadPoolUtil.TaskTypeEnum.PMC_TASK.getTaskTypeName(), RequestContext.get(), OperationContext.get());
    }

    /**
     * Diffs two row lists by position, in two passes. The first pass walks the old rows and keeps
     * only those whose id matches the next unmatched new row, recording the others as deletes at
     * their old index. The second pass walks the new rows against the kept old rows in order: a
     * match whose model differs is an update, and anything else is an add at its new index. For
     * example, old [A,B,C] and new [A,C,D] give delete 1 and add 2. Kept rows are removed from the
     * list that was passed in.
     */
    private static List<Map<String, Object>> getModifyData(List<ProjectTreeRowModel> orginDataList, List<ProjectTreeRowModel> dataList) {
        if (orginDataList == null)
            orginDataList = new ArrayList<>();
        if (dataList == null)
            dataList = new ArrayList<>();
        List<Integer> deleteList = new ArrayList<>(10);
        List<Integer> addList = new ArrayList<>(10);
        List<Integer> updateList = new ArrayList<>(10);
        List<ProjectTreeRowModel> addModelList = new ArrayList<>(10);
        List<ProjectTreeRowModel> updateModelList = new ArrayList<>(10);
        int dataIndex = 0;
        int deleteIndex = 0;
        ProjectTreeRowModel rowModel, orginData;
        Iterator<ProjectTreeRowModel> iterator = orginDataList.iterator();
        //获得删除情况
        while (iterator.hasNext()) {
            orginData = iterator.next();
            // Once all new rows are matched, every remaining old row counts as deleted.
            if (dataIndex >= dataList.size()) {
                deleteList.add(deleteIndex);
                iterator.remove();
            } else {
                rowModel = dataList.get(dataIndex);
                // A mismatch is counted as a delete, and the same new row is compared with the
                // next old row.
                if (StringUtils.equals(getModelId(orginData), getModelId(rowModel))) {
                    dataIndex++;
                } else {
                    deleteList.add(deleteIndex);
                    iterator.remove();
                }
            }
            deleteIndex++;
        }
        ProjectTreeRowModel dataModel, orginModel;
        int orginIndex = 0;
        for (int i = 0; i < dataList.size(); i++) {
            dataModel = dataList.get(i);
            orginModel = orginIndex >= orginDataList.size() ? null : orginDataList.get(orginIndex);
            // Past the end of the kept old rows, orginModel is null and its id reads as "", so
            // every remaining new row becomes an add.
            if (StringUtils.equals(getModelId(dataModel), getModelId(orginModel))) {
                // Same id but a different model, judged by the row model's equals, is sent as an
                // update; identical rows are left out.
                if (!dataModel.equals(orginModel)) {
                    updateList.add(i);
                    updateModelList.add(dataModel);
                }
                orginIndex++;
            } else {
                addList.add(i);
                addModelList.add(dataModel);
            }
        }
        return getRowChangeList(deleteList, addList, updateList, addModelList, updateModelList);
    }

    /**
     * A null model gives "" so that it can be compared with StringUtils.equals against real ids.
     */
    private static String getModelId(ProjectTreeRowModel model) {
        return model == null ? "" : model.getId();
    }

    private static List<Map<String, Object>> getRowChangeList(List<Integer> deleteList, List<Integer> addList, List<Integer> updateList,
                                                              List<ProjectTreeRowModel> addModelList, List<ProjectTreeRowModel> updateModelList) {
        // Indices are grouped into runs of consecutive rows, so each run becomes one change entry.
        // Deletes are emitted last group first, so removing a later run does not shift the start
        // of an earlier one.
        List<List<Integer>> delete = getSerialNumList(deleteList);
        List<List<Integer>> add = getSerialNumList(addList);
        List<List<Integer>> update = getSerialNumList(updateList);
        List<Map<String, Object>> changeList = new ArrayList<>(10);
        Map<String, Object> rowDeleteMap, rowAddMap, rowUpdateMap;
        List<Integer> list;
        //删除数据从后往前处理，每组连续行一起删除
        for (int i = delete.size() - 1; i >= 0; i--) {
            rowDeleteMap = new HashMap<>(3);
            rowDeleteMap.put("start", delete.get(i).get(0));
            rowDeleteMap.put("deleteLen", delete.get(i).size());
            rowDeleteMap.put("items", new ArrayList<>(1));
            changeList.add(rowDeleteMap);
        }
        //新增数据处理，需要知道从哪开始和看看子行每组有多少个
        int addModelIndex = 0;
        for (int i = 0; i < add.size(); i++) {
            rowAddMap = new HashMap<>(3);
            list = add.get(i);
            rowAddMap.put("start", list.get(0));
            rowAddMap.put("deleteLen", 0);
            // The add models were collected in the same order as the indices, so each run takes
            // the next list.size() models; for example, runs [2,3] and [7] take models 0–1 and 2.
            rowAddMap.put("items", addModelList.subList(addModelIndex, (addModelIndex += list.size())));
            changeList.add(rowAddMap);
        }
        //修改数据处理，需要知道从哪开始和看看子行每组有多少个
        int updateModelIndex = 0;
        for (int i = 0; i < update.size(); i++) {
            rowUpdateMap = new HashMap<>(3);
            list = update.get(i);
            rowUpdateMap.put("start", list.get(0));
            // An update replaces as many rows as it inserts, so deleteLen equals the run length.
            rowUpdateMap.put("deleteLen", list.size());
            rowUpdateMap.put("items", updateModelList.subList(updateModelIndex, (updateModelIndex += list.size())));
            changeList.add(rowUpdateMap);
        }


        return changeList;
    }

    /**
     * Splits a sorted index list into runs of consecutive numbers; for example, [1,2,3,5] gives
     * [[1,2,3],[5]] and [1,3] gives [[1],[3]]. An empty input gives an empty result.
     */
    public static List<List<Integer>> getSerialNumList(List<Integer> list) {
        List<List<Integer>> resultList = new ArrayList<>();
        if (list.size() == 0)
            return resultList;
        List<Integer> arrList = new ArrayList<>();
        resultList.add(arrList);
        // A single index needs no pairwise comparison and forms one run on its own.
        if (list.size() == 1) {
            resultList.get(resultList.size() - 1).add(list.get(0));
            return resultList;
        }
        Integer nowNum, nextNum;
        for (int i = 0; i < list.size(); i++) {
            // Each step compares an index with the one after it. A gap closes the current run with
            // the current index and opens a new run.
            nextNum = list.get(i + 1);
            nowNum = list.get(i);
            if (nextNum - nowNum != 1) {
                resultList.get(resultList.size() - 1).add(nowNum);
                arrList = new ArrayList<>();
                resultList.add(arrList);
            } else {
                arrList.add(nowNum);
            }
            // On the last pair the final index is added to the open run and the loop stops, so
            // get(i + 1) never goes past the end.
            if ((i + 1) == (list.size() - 1)) {
                arrList.add(nextNum);
                break;
            }
        }
        return resultList;
    }

    /**
     * 处理返回信息，获得修改的数据id并和原数据进行对比修改.
     *
     * @param event
     * @param view
     * @param entity
     */
    public static void openReturnData(ClosedCallBackEvent event, IFormView view, String entity) {
        // The closed form returns the saved data id as a string, or nothing.
        String dataId = (String) event.getReturnData();
        //未返回数据时，取快速保存的数据id
        if (StringUtils.isBlank(dataId)) {
            // With no return data, the id saved by the quick-save action is used, if there is one.
            dataId = view.getPageCache().get("fastSaveId");
        }
        ProjectTreeBuildContext context = SingleProjectBenchUtil.getContextByCache(view.getPageId());
        // Without a cached context the tree was never built for this page, so nothing is
        // refreshed.
        if (context != null) {
            partRefresh(view, dataId);
            //放入修改数据的id
            if (StringUtils.isBlank(dataId)) {
                view.getPageCache().remove("selectEntity");
                view.getPageCache().remove("selectDataId");
            } else {
                // The entity and data id are kept so that later handlers on this page know which
                // row was just edited.
                view.getPageCache().put("selectEntity", entity);
                view.getPageCache().put("selectDataId", dataId);
            }

            /**
             * 获取页签控件
             */
            Tab tabAp = view.getControl("tabap");
            /**
             * 判断当前页签和点击选中页签。
             */
            String currentTab = tabAp.getCurrentTab();
            /**
             * 如果当前是变更单内容
             */
            if (StringUtils.equals(currentTab, "tab_change")) {
                // When the change tab is already open, only its content is reloaded; otherwise
                // activating the tab brings it up.
                SingleProjectBenchUtil.showChangeTabInfo(view);
                /**
                 * 如果当前视图不是变更单内容，切换变更单页签
                 */
            } else {
                tabAp.activeTab("tab_change");
            }
            /**
             * 点击切换页签名字
             */
            SingleProjectBenchUtil.changeTabName(view, entity);
        }
    }
}
