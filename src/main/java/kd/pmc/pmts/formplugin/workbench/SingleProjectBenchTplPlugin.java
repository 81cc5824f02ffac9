/*
 * Drives a single-project workbench list page built around a custom project-tree control and
 * several report tabs. After new data is created, it resets the tree and caches one Gantt
 * data-source model per model entity, keyed by this page id. Each time the list filter is set,
 * doQuery reads the project id from the filter. It then picks the published-version or planning
 * model, releases or takes project locks, loads the bench configuration and sends the tree data to
 * the front end. Custom events from the tree are sent to action classes whose names are looked up
 * in the page cache. Tab selections open report forms inside the tab containers, with parameters
 * built from the cached project and the selected node. Closing the page closes its parent as well.
 */
package kd.pmc.pmts.formplugin.workbench;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.mpdm.common.gantt.util.GanttBigObjectCache;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.pmc.pmts.common.model.workbench.GanttDataSourceModel;
import kd.pmc.pmts.common.model.workbench.ProjectTreeActionParam;
import kd.pmc.pmts.common.model.workbench.ProjectTreeBuildContext;
import kd.pmc.pmts.common.model.workbench.ProjectTreeResultModel;
import kd.pmc.pmts.common.model.workbench.ProjectTreeRowModel;
import kd.pmc.pmts.common.util.SingleProjectBenchLockUtils;
import kd.pmc.pmts.common.util.workbench.ProjectTreeUtil;
import kd.pmc.pmts.common.util.workbench.SingleProjectBenchUtil;
import kd.pmc.pmts.formplugin.workbench.action.ProjectTreeActionInterface;
import kd.pmc.pmts.formplugin.workbench.helper.ProjectTreeDataBuildHelper;

/**
 * Holds no per-page instance state: everything that must outlive one request is kept in the page
 * cache or in GanttBigObjectCache under this view's page id, and the plugin itself is the listener
 * for its own tab containers.
 */
public class SingleProjectBenchTplPlugin extends AbstractListPlugin implements TabSelectListener {


    private static Log logger = LogFactory.getLog(SingleProjectBenchTplPlugin.class);

    /**
     * Key of the custom tree control; it also filters which custom events are handled and is the
     * target of every data push to the tree.
     */
    private static final String CTRKEY = "custom_projecttree";
    /**
     * Page-cache key whose mere presence marks the loaded project as published; its value is not
     * otherwise compared in this class.
     */
    private static final String ISPUBLISH = "ispublish";

    /**
     * Used as the algo key for the data-set query in prepareCommonParams.
     */
    private static final String algokey = SingleProjectBenchTplPlugin.class.getName();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //注册页签切换事件
        Tab tabAp = this.getView().getControl("tabap");
        if (tabAp != null) {
            tabAp.addTabSelectListener(this);
        }

        Tab tabAp1 = this.getView().getControl("tabap1");
        if (tabAp1 != null)
            tabAp1.addTabSelectListener(this);

        Tab tabAp2 = this.getView().getControl("tabap2");
        if (tabAp2 != null)
            tabAp2.addTabSelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The tree is first reset to its "init" state, then the "singleClick" event name is mapped
        // straight to its action class so customEvent can resolve it from the page cache without
        // parsing the row.
        projectTreeSetNullValue();
        //处理单击事件的类名
        this.getPageCache().put("singleClick", "kd.pmc.pmts.formplugin.workbench.action.SingleClickAction");
        // doQuery later reads these models back from GanttBigObjectCache under the same page id;
        // if none are cached it stops with a data-source notification.
        cacheDataSourceModel();
    }

    /**
     * Builds the filter, sort and parent-relation maps for every enabled data source that is
     * mapped to either model entity, and stores each model under the entity number, e.g. a mapping
     * of data source 100 to pmts_task_gantt stores the model built from source 100 under key
     * "pmts_task_gantt".
     */
    private void cacheDataSourceModel() {
        QFilter qFilter = new QFilter("status", "=", "C");
        qFilter.and(new QFilter("enable", "=", "1"));
        qFilter.and("modelentity.number","in", Arrays.asList("pmts_task_gantt","pmts_task_release_version"));

        DynamicObjectCollection mapColl = QueryServiceHelper.query("msplan_gemapping",
            "datasource, modelentity.number modelentity",
            new QFilter[] { qFilter});

        // Keys are data-source ids and values are model entity numbers; Collectors.toMap throws
        // IllegalStateException if two mapping rows share the same data source.
        Map<Object, String> geMap = mapColl.stream().collect(Collectors.toMap(row -> row.get("datasource"), rowDyn -> rowDyn.getString("modelentity")));
        // Collectors.toMap never returns null, so in practice this checks for an empty result;
        // with no matching mapping rows nothing is cached.
        if (geMap != null && geMap.size() > 0){
            QFilter ganttQFilter = new QFilter("id", "in", geMap.keySet());
            ganttQFilter.and(new QFilter("status", "=", "C"));
            ganttQFilter.and(new QFilter("enable", "=", "1"));

            // The id filter limits loading to the mapped sources, so each key of the returned map
            // can be looked up in geMap when the model is stored below.
            Map<Object, DynamicObject> dataSourceMap = BusinessDataServiceHelper.loadFromCache("msplan_gantt_source",
                "status, enable, gantttype, centity, cfilter_tag, fieldsortflag, rentity, rentityflag, ruplevelentity",
                new QFilter[] { ganttQFilter});

            for (Map.Entry<Object, DynamicObject> dataSourceEntry : dataSourceMap.entrySet()){
                DynamicObject dataSourceDyn = dataSourceEntry.getValue();

                GanttDataSourceModel ganttDataSourceModel = new GanttDataSourceModel();
                DynamicObjectCollection entityselect = dataSourceDyn.getDynamicObjectCollection("entityselect");
                // Only the first entry whose gantttype is "B" is read, because the break at the
                // end of the loop body leaves after it; if no entry is "B", an empty model is
                // still cached.
                for (DynamicObject entryDyn : entityselect){
                    if (!StringUtils.equals(entryDyn.getString("gantttype"), "B")){
                        continue;
                    }
                    DynamicObjectCollection conditionColl = entryDyn.getDynamicObjectCollection("entitycondition");
                    for (DynamicObject conditionDyn : conditionColl){
                        String entityNumber = conditionDyn.getString("centity.number");
                        String filterStr = conditionDyn.getString("cfilter_tag");
                        // A filter is stored only for conditions that carry a serialized filter,
                        // while the sort flag below is recorded for every condition; a later
                        // condition for the same entity overwrites the earlier one in both maps.
                        if (StringUtils.isNotBlank(filterStr)){
                            FilterCondition filterCondition = SerializationUtils.fromJsonString(filterStr,
                                FilterCondition.class);
                            MainEntityType mainType =
                                EntityMetadataCache.getDataEntityType(entityNumber);
                            FilterBuilder fb = new FilterBuilder(mainType, filterCondition);
                            // Converts the stored filter condition against the entity's metadata
                            // into QFilters that the model keeps per entity number.
                            fb.buildFilter(false);

                            ganttDataSourceModel.getEntityFilterMap().put(entityNumber, fb.getQFilters());
                        }
                        String sortStr = conditionDyn.getString("fieldsortflag");
                        ganttDataSourceModel.getEntitySortMap().put(entityNumber, sortStr);
                    }

                    DynamicObjectCollection relationColl = entryDyn.getDynamicObjectCollection("entityrelation");
                    Map<String, List<String>> entityUpFieldMap = ganttDataSourceModel.getEntityUpFieldMap();
                    Map<String, List<String>> upEntityMap = ganttDataSourceModel.getUpEntityMap();
                    // Each relation row appends both the link field flag and the upper-level
                    // entity under the child entity number, so position i in the two lists
                    // describes the same relation; an entity with two parents gets two-element
                    // lists.
                    for (DynamicObject relationDyn : relationColl){
                        String entityNumber = relationDyn.getString("rentity.number");
                        String flag = relationDyn.getString("rentityflag");
                        String upEntityNumber = relationDyn.getString("ruplevelentity.number");
                        List<String> fieldList = entityUpFieldMap.computeIfAbsent(entityNumber, k -> new ArrayList<>());
                        fieldList.add(flag);

                        List<String> upList = upEntityMap.computeIfAbsent(entityNumber, k -> new ArrayList<>());
                        upList.add(upEntityNumber);
                    }
                    break;
                }
                // The cache key is the model entity number taken from geMap, which is what doQuery
                // uses to choose between the planning and the release-version model.
                GanttBigObjectCache.put(this.getView().getPageId(), geMap.get(dataSourceEntry.getKey()), ganttDataSourceModel);
            }
        }
    }

    /**
     * Sends a result model whose only member set is the method name "init", so the front-end tree
     * starts empty before any project is queried.
     */
    private void projectTreeSetNullValue() {
        CustomControl customCtr = this.getControl(CTRKEY);
        ProjectTreeResultModel resultModel = new ProjectTreeResultModel();
        resultModel.setMethodName("init");
        customCtr.setData(resultModel);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);

        List<QFilter> qFilters = e.getMergeQFilters();
        doQuery(qFilters);

    }

    /**
     * 数据态查询，并设置前台数据结构
     *
     * @param qFilters 查询条件
     */
    private void doQuery(List<QFilter> qFilters){
        //从查询条件中获取项目id
        List<QFilter> projectFilters = qFilters.stream().filter(x -> x != null && StringUtils.equals("project.id", x.getProperty())).collect(Collectors.toList());
        // Only filters whose property is exactly "project.id" count; without one nothing is loaded
        // and no lock is taken or released.
        if (CollectionUtils.isEmpty(projectFilters))
            return;

        // The first matching filter's value is used as the one project id; it is later cast to
        // Long for locking and page opening and compared as text with the previously cached id.
        Object projectId = projectFilters.get(0).getValue();
        String preProjectIdStr = SingleProjectBenchUtil.getPreProjectIdStr(this.getPageCache());
        // This is also true on the first query, when no previous id is cached, so the first load
        // still locks the project or shows the publish tip; unlocking, however, needs a non-blank
        // previous id.
        boolean projectIsChange = !StringUtils.equals(preProjectIdStr, projectId.toString());
        if (StringUtils.isNotBlank(preProjectIdStr) && projectIsChange){
            //释放上一个项目的锁
            SingleProjectBenchLockUtils.unLockProject(this.getView().getPageId(), Long.parseLong(preProjectIdStr));
        }

        // A published version, when found, switches the page to read-only mode using the
        // release-version model.
        DynamicObject publishVersionDyn = SingleProjectBenchUtil.queryPublishVersion(projectId);

        ProjectTreeBuildContext context = new ProjectTreeBuildContext();
        GanttDataSourceModel sourceModel = null;
        if (publishVersionDyn != null){
            // The tip appears only when the project changes, so reapplying the filter for the same
            // project does not repeat it.
            if (projectIsChange){
                //计划已发布，提示不支持修改
                this.getView().showTipNotification(ResManager.loadKDString("当前项目计划已发布，不支持修改。如需要修改，请进入【项目计划进度预排】进行变更。", "SingleProjectBenchTplPlugin_0", "mmc-pmts-formplugin", new Object[0]));
            }

            // Set here and removed in the other branch, so a version id left by an earlier
            // published project does not survive a switch to an unpublished one.
            this.getPageCache().put("publishVersionId", publishVersionDyn.getString("id"));
            sourceModel = (GanttDataSourceModel)GanttBigObjectCache.get(this.getView().getPageId(), "pmts_task_release_version");
            context.setIsPublish(Boolean.TRUE);
        } else{
            // Only unpublished projects are locked, and only when the project changes, so
            // re-querying the same project keeps its existing lock.
            if (projectIsChange) {
                //加锁
                SingleProjectBenchLockUtils.lockProject(this.getView(), (Long) projectId);
            }

            this.getPageCache().remove("publishVersionId");
            sourceModel = (GanttDataSourceModel)GanttBigObjectCache.get(this.getView().getPageId(), "pmts_task_gantt");
            context.setIsPublish(Boolean.FALSE);
        }

        // A null model means cacheDataSourceModel found no mapping for the needed entity; the
        // message names the page whose data source must be maintained.
        if (sourceModel == null){
            String pageName = context.getIsPublish() ? ResManager.loadKDString("项目进度任务发布版本", "SingleProjectBenchTplPlugin_2", "mmc-pmts-formplugin", new Object[0]) :
                ResManager.loadKDString("项目计划进度预排", "SingleProjectBenchTplPlugin_1", "mmc-pmts-formplugin", new Object[0]);
            this.getView().showTipNotification(ResManager.loadKDString("请先维护%s页面的数据源。", "SingleProjectBenchTplPlugin_3", "mmc-pmts-formplugin", new Object[]{pageName}));
            return;
        }

        //设置页面是否可编辑
        setPageEnable(context.getIsPublish());

        //获取工作台配置
        DynamicObject configDyn = ProjectTreeUtil.getProjectBenchConfig(projectId);
        // With no bench configuration scheme the load stops here, after editability has already
        // been set.
        if (configDyn == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先维护对应的工作台配置方案。", "SingleProjectBenchTplPlugin_4", "mmc-pmts-formplugin", new Object[0]));
            return;
        }

        logger.info(String.format("使用的配置：%s", configDyn.getString("number")));

        //构建patch数组，用来保留层级关系
        List<String> patchRelation = ProjectTreeUtil.getPatchRelation(configDyn, sourceModel);

        // The context gathers everything ProjectTreeDataBuildHelper needs: page id, configuration,
        // source model and the patch relation that keeps the tree levels.
        context.setPageId(this.getView().getPageId());
        context.setConfigDyn(configDyn);
        context.setGanttSourceModel(sourceModel);
        context.setPatchRelation(patchRelation);

        // Must run before the tree data is sent, because it fills the context's entity-to-form
        // map.
        this.cacheOpenPage(context, configDyn);

        //异步新建项目页面
        SingleProjectBenchUtil.asynOpenProjectPage(this.getView(), (Long) projectId);

        // The full merged filter list is handed over, not only the project filter.
        context.setqFilters(qFilters);

        ProjectTreeDataBuildHelper.sendProjectTreeData(this.getView(), context);
    }

    /**
     * The Boolean is unboxed here, so the caller must pass a non-null value; the buttons are
     * enabled again when an unpublished project follows a published one.
     */
    private void setPageEnable(Boolean isPublish){

        if (isPublish){
            this.getPageCache().put(ISPUBLISH, isPublish.toString());
        } else{
            this.getPageCache().remove(ISPUBLISH);
        }

        //已发布时【添加WBS】【添加任务】按钮不可用
        this.getView().setEnable(!isPublish, new String[]{"addwbs", "addtask"});
    }

    /**
     * 将节点对应各分录的动态表单元数据缓存到map中
     * @param context
     */
    private void cacheOpenPage(ProjectTreeBuildContext context, DynamicObject configDyn) {

        // Maps each configured entity number to the number of its tab layout form; entries without
        // a tab layout are skipped, and a repeated entity keeps the last layout.
        Map<String, String> entityOpenPageMap = new HashMap<>(16);
        DynamicObjectCollection entryColl = configDyn.getDynamicObjectCollection("configentry");
        for (DynamicObject dynamicObject : entryColl) {
            DynamicObject tabLayoutDyn = dynamicObject.getDynamicObject("tablelayout");
            if (tabLayoutDyn != null) {
                DynamicObject entityDyn = dynamicObject.getDynamicObject("confentity");
                String number = entityDyn.getString("number");
                entityOpenPageMap.put(number, tabLayoutDyn.getString("number"));
            }
        }

        // Stored both in the context for this load and under "openPage" in GanttBigObjectCache so
        // later actions on the same page can read it.
        context.setEntityOpenPageMap(entityOpenPageMap);
        GanttBigObjectCache.put(this.getView().getPageId(), "openPage", entityOpenPageMap);
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);

        String ctlkey = e.getKey();
        // Only events raised by the project-tree control are handled; events from any other
        // control are left to the base class.
        if (StringUtils.equals(ctlkey, CTRKEY)) {
            String eventName = e.getEventName();
            // Resolution order: first by event name alone, as for "singleClick" cached at
            // creation; then by entity key and event name, e.g. entity key pmts_wbs with event foo
            // looks up "pmts_wbs_foo".
            String classPath = getPageCache().get(eventName);
            if (StringUtils.isBlank(classPath)) {
                // Any failure while parsing the row or building the key, including a missing
                // entity key, is logged and falls through to the not-found branch.
                try {
                    ProjectTreeRowModel rowModel = SerializationUtils.fromJsonString(e.getEventArgs(), ProjectTreeRowModel.class);
                    String entityKey = rowModel.getEntityKey();
                    classPath = getPageCache().get(entityKey.concat("_").concat(eventName));
                } catch (Exception exception) {
                    logger.error("获取行对象失败：", exception);
                }

                if (StringUtils.isBlank(classPath)) {
                    logger.info(String.format("未找到实现类, eventName:%s", eventName));
                    return;
                }
            }

            executeOp(classPath, eventName, e.getEventArgs());
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only this callback id is handled; Yes replays the pending event, and any other result,
        // such as No, sends the tree back to the current node.
        if ("workbench_continue_close".equals(callBackId)) {
            MessageBoxResult result = messageBoxClosedEvent.getResult();
            // 如果选择否，则将树节点定位为编辑之前的节点（即当前节点）
            if (MessageBoxResult.Yes.equals(result)) {
                continueExitCurPage();
            } else {
                returnEditPage();
            }
        }
    }

    /**
     * 选择否，则将树节点定位回当前节点
     */
    private void returnEditPage(){
        // Nothing is sent when no current node id is cached.
        String curNodeId = this.getView().getPageCache().get("cur_nodeid");
        if (StringUtils.isNotBlank(curNodeId)){
            Map<String, Object> treeResultModel = new HashMap<>(4);
            Map<String, Object> resultData = new HashMap<>(1);
            resultData.put("id", curNodeId);
            treeResultModel.put("data", resultData);
            treeResultModel.put("success", true);
            treeResultModel.put("methodName", "updateDetailId");
            // The current millisecond clock makes successive payloads differ even when the same
            // node id is sent twice.
            treeResultModel.put("time_tag", System.currentTimeMillis());
            CustomControl control = this.getControl(CTRKEY);
            control.setData(treeResultModel);
        }
    }

    /**
     * 选择是，则继续执行当前事件
     */
    private void continueExitCurPage(){
        // The stored event arguments are removed before use, so they are replayed at most once.
        String eventArgs = this.getView().getPageCache().get("CustomEventArgs");
        this.getView().getPageCache().remove("CustomEventArgs");
        if (StringUtils.isNotBlank(eventArgs)){
            //将未变更进行处理,保证后面执行时不会提示
            SingleProjectBenchUtil.setNotChangedByPageId(this.getView(), "flex_change");
            // The replay always runs as a singleClick with this fixed action class, whichever
            // event stored the arguments.
            executeOp("kd.pmc.pmts.formplugin.workbench.action.SingleClickAction", "singleClick", eventArgs);
        }
    }

    private void executeOp(String classPath, String eventName, String eventArgs){
        // A new instance is created for each event, so no instance state carries over between
        // events; a class that does not implement the action interface is ignored without any
        // message.
        Object classInstance = TypesContainer.createInstance(classPath);
        if (classInstance instanceof ProjectTreeActionInterface){
            ProjectTreeActionParam param = new ProjectTreeActionParam(this.getView(), this, eventName, eventArgs);
            ProjectTreeActionInterface instance = (ProjectTreeActionInterface)classInstance;
            instance.execute(param);
        }
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        // Selections from all three tab containers arrive here.
        String tabKey = tabSelectEvent.getTabKey();
        doRptTabSelected(tabKey);
    }

    private void doRptTabSelected(String tabKey) {
        // Parent tabs for sales and purchasing recurse into their summary sub-tab; every other
        // known key opens its own report, and unknown keys are only logged.
        switch (tabKey) {
            case "tab_change":
                //如果切换至【变更】页签，展示变更内容汇总信息
               SingleProjectBenchUtil.showChangeTabInfo(this.getView());
                break;
            case "tab_projproduct":
                //点击【产品】tab，直接加载
                handleProjProductTab(tabKey);
                break;
            case "tab_projoutproduct":
                //点击【委外工序】tab，直接加载
                handleProjOutProductTab(tabKey);
                break;
            case "tab_projsale":
                //点击【销售】tab，根据各子tab是否加载过判断是否需要展示数据
                String projSaleSumPageId = getCacheTabPageId("tab_projsalesum");
                // The first-open flag is read, and therefore cleared, on every selection of the
                // parent tab; the summary report is reopened when the flag was set or when no page
                // has yet been opened into the summary tab.
                Boolean isFirstOpen= checkTabFirstOpen("tab_projsale");
                if (isFirstOpen || StringUtils.isEmpty(projSaleSumPageId)) {
                    // 如果没被加载过，强制打开子tab
                    doRptTabSelected("tab_projsalesum");
                }
                break;
            case "tab_projsalesum":
                //点击【销售综合汇总】tab
                handleProjSaleSum(tabKey);
                break;
            case "tab_projfulacct":
                //点击【销售执行明细】tab
                handleProjFulAcct(tabKey);
                break;
            case "tab_projorserexec":
                //点击【销售执行情况】tab
                handleProjSerExec(tabKey);
                break;
            case "tab_projsumcontract":
                //点击【采购】tab，根据各子tab是否加载过判断是否需要展示数据
                String projContSumPageId = getCacheTabPageId("tab_projcontractsum");
                // Same rule as for the sales tab, using the purchasing parent and its contract
                // summary sub-tab.
                Boolean isFirstOpenPur= checkTabFirstOpen("tab_projsumcontract");
                if (isFirstOpenPur || StringUtils.isEmpty(projContSumPageId)) {
                    // 如果没被加载过，强制打开子tab
                    doRptTabSelected("tab_projcontractsum");
                }
                break;
            case "tab_projcontractsum":
                //点击【采购综合汇总】tab
                handleProjContractSum(tabKey);
                break;
            case "tab_projfuldetail":
                //点击【采购执行明细】tab
                handleProjFulDetail(tabKey);
                break;
            case "tab_projorderexec":
                //点击【采购订单】tab
                handleProjOrderExec(tabKey);
                break;
            default:
                logger.warn("Unknown tab key: " + tabKey);
                break;
        }
    }


    /**
     * 判断是否在点击项目节之后的的tab页
     * @param parentTab
     * @return
     */
    private Boolean checkTabFirstOpen(String parentTab){
        // Works as a one-shot flag: reading removes the key, so only the first check after it is
        // set returns true; a missing key or any value other than exactly "TRUE" gives false.
        String tabCacheKey = SingleProjectBenchUtil.getFirstOpenTabCacheKey(parentTab);
        String firstOpen = this.getView().getPageCache().get(tabCacheKey);
        this.getView().getPageCache().remove(tabCacheKey);
        return "TRUE".equals(firstOpen);
    }


    private void handleProjFulDetail(String tabKey) {
        //采购执行明细报表
        Map<String, Object> customParams = prepareCommonParams("pmts_purexecutedetailed");
        // Each report handler passes the report's own form number both as the form to open and as
        // the "order" parameter.
        showReportView("pmts_purexecutedetailed", tabKey, customParams, null);
    }

    private void handleProjFulAcct(String tabKey) {
        //销售执行明细报表
        Map<String, Object> customParams = prepareCommonParams("pmts_salexecutedetailed");
        showReportView("pmts_salexecutedetailed", tabKey, customParams, null);
    }

    private void handleProjOrderExec(String tabKey) {
        //采购订单执行情况汇总表报表
        Map<String, Object> customParams = prepareCommonParams("pmts_purorderbillrpt_new");
        showReportView("pmts_purorderbillrpt_new", tabKey, customParams, null);
    }

    private void handleProjContractSum(String tabKey) {
        //采购综合汇总表报表
        Map<String, Object> customParams = prepareCommonParams("pmts_pursynthesisrpt");
        showReportView("pmts_pursynthesisrpt", tabKey, customParams, null);
    }

    private void handleProjSerExec(String tabKey) {
        //销售订单执行情况报表
        Map<String, Object> customParams = prepareCommonParams("pmts_salorderbillrpt");
        showReportView("pmts_salorderbillrpt", tabKey, customParams, null);
    }

    private void handleProjSaleSum(String tabKey) {
        //销售综合汇总表报表
        Map<String, Object> customParams = prepareCommonParams("pmts_salsynthesisrpt");
        showReportView("pmts_salsynthesisrpt", tabKey, customParams, null);
    }

    private void handleProjOutProductTab(String tabKey) {
        //委外工序
        Map<String, Object> customParams = prepareCommonParams("om_mftorder");
        // Both product tabs open the same report template with the same search plugin; they differ
        // only in the "order" parameter (om_mftorder here, pom_mftorder for products) and in the
        // target tab.
        List<String> plugins = new ArrayList<String>() {
            {
                add("kd.bd.mpdm.report.tpl.OrderExecuteDetailSearchFormPlugin");
            }
        };
        showReportView("mpdm_projorderdetail_tpl", tabKey, customParams, plugins);
    }

    private void handleProjProductTab(String tabKey) {
        List<String> plugins = new ArrayList<String>(){{add("kd.bd.mpdm.report.tpl.OrderExecuteDetailSearchFormPlugin");}};
        Map<String, Object> customParams = prepareCommonParams("pom_mftorder");
        showReportView("mpdm_projorderdetail_tpl", tabKey, customParams, plugins);
    }

    private void showReportView(String reportNumber, String tabFlexName, Map<String, Object> customParam, List<String> plugins) {
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        reportShowParameter.setFormId(reportNumber);
        // The report opens inside the container whose key equals the tab key, so each tab hosts
        // its own report page.
        reportShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        reportShowParameter.getOpenStyle().setTargetKey(tabFlexName);

        // Extra plugins are added before the auto-query plugin, which is added on every call.
        if (!CollectionUtils.isEmpty(plugins)){
            for (String plugin : plugins){
                reportShowParameter.addCustPlugin(plugin);
            }
        }

        //添加自动触发查询的插件
        reportShowParameter.addCustPlugin("kd.bd.mpdm.formplugin.report.ReportAutoQueryCommonPlugin");

        //将自定义参数添加到页面传参
        for (Map.Entry<String, Object> entry : customParam.entrySet()){
            reportShowParameter.setCustomParam(entry.getKey(), entry.getValue());
        }
        // The page id is cached before the form is shown, so the parent-tab checks in
        // doRptTabSelected see this tab as opened.
        cacheTabPageId(tabFlexName, reportShowParameter);
        this.getView().showForm(reportShowParameter);
    }

    private String getPageIdCacheKey(String tabFlexName){
        // e.g. tab "tab_projsalesum" is cached under "tab_projsalesum_pageId".
        return tabFlexName + "_pageId";
    }

    private void cacheTabPageId(String tabFlexName, FormShowParameter showParameter){
        // The value combines the tab key and this view's page id, e.g. "tab_projsalesum_P1" for
        // page P1.
        String pageId = tabFlexName + "_" + this.getView().getPageId();
        this.getPageCache().put(getPageIdCacheKey(tabFlexName), pageId);
    }

    private String getCacheTabPageId(String tabFlexName){
        return this.getPageCache().get(getPageIdCacheKey(tabFlexName));
    }

    /**
     * 设置报表页签共有参数
     *
     * @param order 单据标识
     * @return 参数Map
     */
    private Map<String, Object> prepareCommonParams(String order) {
        // Builds report parameters from the cached project and the node selected in the tree: the
        // project date range and id, the organisations, query_wbs, and always "order".
        Map<String, Object> customParams = new HashMap<>();

        //获取选中层级（项目、任务）
        String selectEntity = this.getView().getPageCache().get("selectEntity");
        String selectDataIdStr = this.getView().getPageCache().get("selectDataId");

        String cacheProjectIdStr = this.getView().getPageCache().get(SingleProjectBenchUtil.CACHE_PROJECT);
        // The project's expected start and finish dates become the report's query range, formatted
        // by SingleProjectBenchUtil.
        if (StringUtils.isNotBlank(cacheProjectIdStr)){
            Long projectId = Long.parseLong(cacheProjectIdStr);
            DynamicObject projectObj = QueryServiceHelper.queryOne("pmpd_project", "id,number,expstartdate,expfinshdate",
                new QFilter[]{new QFilter("id", "=", projectId)});
            Date startDate = projectObj.getDate("expstartdate");
            Date endDate = projectObj.getDate("expfinshdate");
            customParams.put("query_startDate", SingleProjectBenchUtil.formatDate(startDate));
            customParams.put("query_endDate", SingleProjectBenchUtil.formatDate(endDate));
            customParams.put("query_projectid", cacheProjectIdStr);
        }

        // With a WBS node selected, organisations are taken from that WBS, and each is added only
        // when it is non-zero.
        if ("pmts_wbs".equals(selectEntity)) {
            if (StringUtils.isNotBlank(selectDataIdStr)) {
                Long wbsId = Long.parseLong(selectDataIdStr);
                DynamicObject wbsEntity = QueryServiceHelper.queryOne("pmts_wbs", "id,productorg,saleorg,purchaseorg",
                    new QFilter[]{new QFilter("id", "=", wbsId)});

                Long productorg = wbsEntity.getLong("productorg");
                if (productorg != null && !productorg.equals(0L))
                    customParams.put("query_productorg", String.valueOf(productorg));

                Long saleorg = wbsEntity.getLong("saleorg");
                if (saleorg != null && !saleorg.equals(0L))
                    customParams.put("query_saleorg", String.valueOf(saleorg));

                Long purchaseorg = wbsEntity.getLong("purchaseorg");
                if (purchaseorg != null && !purchaseorg.equals(0L))
                    customParams.put("query_purchaseorg", String.valueOf(purchaseorg));

                // Sends a JSON set holding one id: the WBS's initial-version id when it has one,
                // otherwise its own id.
                customParams.put("query_wbs", SerializationUtils.toJsonString(Collections.singleton(getInitVersionWBSId(wbsId))));
            }

        } else {
            // For any other selection, the organisations come from all WBS rows of the cached
            // project, and no WBS restriction is sent.
            if (StringUtils.isNotBlank(cacheProjectIdStr)) {

                DataSet ds = QueryServiceHelper.queryDataSet(algokey,
                    "pmts_wbs", "id,projectnum,productorg,saleorg",
                    new QFilter[] { new QFilter("projectnum", "=",
                        Long.parseLong(cacheProjectIdStr)) },
                    null);
                try {
                    Set<Long> wbsIds = new HashSet<>(2);
                    Set<Long> productOrgs = new HashSet<>(2);
                    Set<Long> saleOrgs = new HashSet<>(2);

                    for (Row row : ds){
                        wbsIds.add(row.getLong("id"));
                        Long productorg = row.getLong("productorg");
                        // Zero ids are skipped so that only assigned organisations are collected.
                        if (productorg != 0L){
                            productOrgs.add(productorg);
                        }
                        Long saleorg = row.getLong("saleorg");
                        if (saleorg != 0L){
                            saleOrgs.add(saleorg);
                        }

                    }

                    // The key is present with a null value, not absent.
                    customParams.put("query_wbs", null);

                    if (productOrgs.size() > 0){
                        // Each org set is a HashSet, so with several distinct organisations the
                        // one picked does not follow row order.
                        Long id = productOrgs.iterator().next();
                        if (id != null && !id.equals(0L))
                            customParams.put("query_productorg", String.valueOf(id));
                    }

                    if (saleOrgs.size() > 0){
                        Long id = saleOrgs.iterator().next();
                        if (id != null && !id.equals(0L))
                            customParams.put("query_saleorg", String.valueOf(id));
                    }
                }finally {
                    // The data set is closed in finally even if reading a row throws.
                    if (ds != null){
                        ds.close();
                    }
                }


            }
        }
        // Set on every path, even when no project is cached and no other parameter was added.
        customParams.put("order", order);

        return customParams;
    }


    private Long getInitVersionWBSId(Long wbsId){
        // Returns the WBS's initid when it is non-zero, otherwise the id passed in, also when no
        // record is found; e.g. WBS 200 with initid 150 gives 150, and with initid 0 gives 200.
        DynamicObject wbsObj = QueryServiceHelper.queryOne("pmts_wbs", "id,initid",
            new QFilter[]{new QFilter("id", "=", wbsId)});
        if (wbsObj != null){
            Long initId = wbsObj.getLong("initid");
            if (!initId.equals(0L)){
                return initId;
            }
        }

        return wbsId;
    }


    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        //关闭列表页面，将父页面（任务工作台界面）也一起关闭
        this.getView().getParentView().close();
        // The parent's close is requested from this view, so the parent's pending actions are sent
        // with this view's response.
        this.getView().sendFormAction(this.getView().getParentView());
    }
}
