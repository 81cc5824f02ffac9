/*
 * Handles the toolbar operations of a single-project workbench tree and the callbacks they
 * trigger. afterDoOperation branches on the operation key to open a form for a new project, WBS,
 * task or material demand, to ask for confirmation before a delete, to reload the tree, or to open
 * the task Gantt list. closedCallBack picks up what those child forms return and refreshes the
 * list or tree. confirmCallBack runs the delete or the version reload once the user answers a
 * confirm box. The page cache is the shared state throughout: the selected node (selectEntity,
 * selectDataId), the project id and the publish version read through SingleProjectBenchUtil, and
 * several one-shot flags.
 */
package kd.pmc.pmts.formplugin.workbench;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttFilterParamModel;
import kd.bd.mpdm.common.gantt.util.GanttCommandUtils;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.pmc.pmts.common.consts.workbench.SingleProjectWorkBenchConst;
import kd.pmc.pmts.common.model.workbench.ProjectTreeBuildContext;
import kd.pmc.pmts.common.util.workbench.SingleProjectBenchUtil;
import kd.pmc.pmts.formplugin.workbench.helper.ProjectTreeDataBuildHelper;

/**
 * @Description 单项目工作台-树业务操作插件
 */
public class SingleProjectBenchBusiOpEdit extends AbstractFormPlugin {

    /**
     * Value of a task's scheduletype that allows material demand to be added under it. Any other
     * value, or a task row that cannot be found, leads to the warning instead.
     */
    public static final String SCHEDULETYPE_TASK = "1";//任务
    private static Log logger = LogFactory.getLog(SingleProjectBenchBusiOpEdit.class);
    /**
     * Page-cache key that closedCallBack removes when a newly added project comes back.
     */
    private static final String CACHE_WBS_DEFAULT = "cache_wbs_default";
    /**
     * Page-cache key that closedCallBack removes together with CACHE_WBS_DEFAULT after a project
     * is added.
     */
    private static final String CACHE_TASK_DEFAULT = "cache_task_default";
    /**
     * Callback id of the confirm box that refresh shows when a newer publish version exists.
     * confirmCallBack reloads the tree under this id whichever button is pressed.
     */
    private static final String LOADNEWVERSIONCONFIRM = "loadNewVersionConfirm";
    /**
     * Callback id of the delete confirm box. The delete itself only runs in confirmCallBack under
     * this id.
     */
    private static final String SELFDELETECONFIRM = "selfDeleteConfirm";
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "addproject":
                //新增项目
                FormShowParameter projectShowParameter = SingleProjectBenchUtil.getBillShowParam(getView(), this, operateKey);
                if (projectShowParameter != null) {
                    projectShowParameter.addCustPlugin("kd.pmc.pmts.formplugin.base.projecttree.ProjectFastInsertPlugin");
                    projectShowParameter.setCaption(ResManager.loadKDString("项目定义","SingleProjectBenchBusiOpEdit_0",
                            "mmc-pmts-formplugin",new Object[0]));
                    this.getView().showForm(projectShowParameter);
                }
                break;
            case "addwbs":
                //新增WBS
                FormShowParameter wbsShowParameter = SingleProjectBenchUtil.getBillShowParam(getView(), this, operateKey);
                if (wbsShowParameter != null) {
                    wbsShowParameter.addCustPlugin("kd.pmc.pmts.formplugin.base.projecttree.WbsOrTaskFastInsertPlugin");
                    wbsShowParameter.setCaption(ResManager.loadKDString("WBS","SingleProjectBenchBusiOpEdit_1",
                            "mmc-pmts-formplugin",new Object[0]));
                    // selectEntity and selectDataId describe the tree node that is currently
                    // selected. Only a selected WBS is passed on as parentWBS; with any other
                    // selection no parent is sent.
                    String entity = this.getPageCache().get("selectEntity");
                    if (StringUtils.equals(entity, "pmts_wbs")) {
                        // 当前选中节点为WBS
                        String dataId = this.getPageCache().get("selectDataId");
                        wbsShowParameter.setCustomParam("parentWBS", dataId);
                    }
                    String projectIdStr = SingleProjectBenchUtil.getProjectIdStr(getPageCache());
                    // Without a project id the method returns silently, so the prepared WBS form
                    // is never shown.
                    if(StringUtils.isBlank(projectIdStr)){
                        return;
                    }
                    wbsShowParameter.setCustomParam("project", projectIdStr);
                    wbsShowParameter.setCustomParam("entity","fastdefined");
                    // Only the WBS form receives the workbench page id.
                    wbsShowParameter.setCustomParam("benchPageId",this.getView().getPageId());
                    this.getView().showForm(wbsShowParameter);
                }
                break;
            case "addtask":
                //新增任务
                FormShowParameter taskShowParameter = SingleProjectBenchUtil.getBillShowParam(getView(), this, operateKey);
                if (taskShowParameter != null) {
                    taskShowParameter.addCustPlugin("kd.pmc.pmts.formplugin.base.projecttree.WbsOrTaskFastInsertPlugin");
                    taskShowParameter.setCaption(ResManager.loadKDString("项目任务","SingleProjectBenchBusiOpEdit_2",
                            "mmc-pmts-formplugin",new Object[0]));
                    String entity = this.getPageCache().get("selectEntity");
                    // A blank selection skips the node check, so a task can be added with nothing
                    // selected. When something is selected, it must be a project node or a WBS
                    // node.
                    if (StringUtils.isNotBlank(entity)) {
                        if (!Arrays.asList(new String[]{"pmpd_project", "pmts_wbs"}).contains(entity)) {
                            this.getView().showTipNotification(ResManager.loadKDString("当前节点下不允许新增任务，操作终止。","SingleProjectBenchBusiOpEdit_3",
                                    "mmc-pmts-formplugin",new Object[0]));
                            return;
                        }
                        //当前选中节点为WBS
                        if (StringUtils.equals(entity, "pmts_wbs")) {
                            String dataId = this.getPageCache().get("selectDataId");
                            taskShowParameter.setCustomParam("parentWBS", dataId);
                        }
                    }
                    // The project id is checked after the node checks, so a wrong node always gets
                    // the tip message, even when there is no project.
                    String projectIdStr = SingleProjectBenchUtil.getProjectIdStr(getPageCache());
                    if (StringUtils.isBlank(projectIdStr)) {
                        return;
                    }
                    taskShowParameter.setCustomParam("project", projectIdStr);
                    taskShowParameter.setCustomParam("operation","fastdefinedtask");
                    taskShowParameter.setCustomParam("entity","fastdefined");
                    this.getView().showForm(taskShowParameter);
                }
                break;
            case "addmaterial":
                //新增物料需求
                Map<String, Object> openParameter = new HashMap<>(2);
                openParameter.put("formId", "pmts_matreqlist_insert");
                FormShowParameter showParameter = FormShowParameter.createFormShowParameter(openParameter);
                // The project id is checked before the node type, so with no project nothing
                // happens at all, not even the warning.
                String projectIdStr = SingleProjectBenchUtil.getProjectIdStr(getPageCache());
                if (StringUtils.isBlank(projectIdStr)) {
                    return;
                }
                showParameter.setCustomParam("newadd_param_project", projectIdStr);
                String selectEntity = this.getPageCache().get("selectEntity");
                if (StringUtils.equals(selectEntity, "pmts_task")) {
                    // Relies on selectDataId holding the numeric id of the selected task whenever
                    // selectEntity is pmts_task.
                    long taskId = Long.parseLong(this.getPageCache().get("selectDataId"));

                    String scheduleType = "";
                    DynamicObject taskObj = QueryServiceHelper.queryOne("pmts_task", "initid,scheduletype",
                            new QFilter[]{new QFilter("id", "=", taskId)});
                    if (null != taskObj) {
                        scheduleType = taskObj.getString("scheduletype");
                        // On a publish page the id is replaced by the task's initid. The second
                        // query and the wbs and task parameters then use that record instead of
                        // the selected row.
                        if (SingleProjectBenchUtil.isPulishPage(this.getPageCache())) {
                            taskId = taskObj.getLong("initid");
                        }
                    }
                    // Worked case: a found task with scheduletype "1" opens the modal insert form.
                    // A task with scheduletype "2", or a task id that matches no row (scheduleType
                    // stays ""), shows the warning.
                    if (SCHEDULETYPE_TASK.equals(scheduleType)) {
                        DynamicObject task = QueryServiceHelper.queryOne("pmts_task", "id, wbs",
                                new QFilter[]{new QFilter("id", "=", taskId)});
                        showParameter.setCustomParam("newadd_param_wbs", task.getLong("wbs"));
                        showParameter.setCustomParam("newadd_param_task", task.getLong("id"));
                        showParameter.addCustPlugin("kd.pmc.pmts.formplugin.base.projecttree.WbsOrTaskFastInsertPlugin");
                        // The close callback is keyed with "addmaterial", which closedCallBack
                        // matches to refresh the pmts_materialreqlist nodes.
                        showParameter.setCloseCallBack(new CloseCallBack(this, operateKey));
                        showParameter.getOpenStyle().setShowType(ShowType.Modal);
                        showParameter.setStatus(OperationStatus.ADDNEW);
                        this.getView().showForm(showParameter);
                    } else {
                        warnMaterialDemandAdditionNotPermitted();
                    }
                } else {
                    warnMaterialDemandAdditionNotPermitted();
                }
                break;
            case "deletedata":
                //删除数据
                String deleteId = this.getPageCache().get("selectDataId");
                if (StringUtils.isBlank(deleteId)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择需要删除的数据。","SingleProjectBenchBusiOpEdit_4",
                            "mmc-pmts-formplugin",new Object[0]));
                    return;
                }
                //判断是否为发布页面
                if (SingleProjectBenchUtil.isPulishPage(this.getPageCache())) {
                    String entityNumber = this.getPageCache().get("selectEntity");
                    if (SingleProjectWorkBenchConst.VERSION_ENTITY_LIST.contains(entityNumber)) {
                        this.getView().showTipNotification(ResManager.loadKDString("当前项目计划已发布，不支持修改。如需要修改，请进入【项目计划进度预排】进行变更。", "SingleProjectBenchBusiOpEdit_12",
                                "mmc-pmts-formplugin", new Object[0]));
                        return;
                    }
                }
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(SELFDELETECONFIRM, this);
                this.getView().showConfirm(
                        ResManager.loadKDString("删除选中记录后，将无法恢复。","SingleProjectBenchBusiOpEdit_5",
                                "mmc-pmts-formplugin",new Object[0]).concat("\r\n")
                                .concat(ResManager.loadKDString("确定删除？","SingleProjectBenchBusiOpEdit_6",
                                        "mmc-pmts-formplugin",new Object[0])),
                        MessageBoxOptions.OKCancel, confirmCallBacks);
                break;
            case "refresh":
                // Refresh does anything only when a tree build context is cached for this page id.
                ProjectTreeBuildContext context = SingleProjectBenchUtil.getContextByCache(this.getView().getPageId());
                if(null != context){
                    //刷新树
                    String projectId = SingleProjectBenchUtil.getProjectIdStr(this.getPageCache());
                    String publishVersion = SingleProjectBenchUtil.getPublishVersion(this.getPageCache());
                    // Only while a publish version is being viewed: the cached version id is
                    // compared with the latest published version of the project. If they differ,
                    // the reload moves into confirmCallBack.
                    if(StringUtils.isNotBlank(publishVersion)){ 
                        //如果不是当前最新版本，提示加载最新版本
                        DynamicObject publishVersionDyn = SingleProjectBenchUtil.queryPublishVersion(Long.parseLong(projectId));
                        if(!StringUtils.equals(publishVersionDyn.getString("id"), publishVersion)){
                            ConfirmCallBackListener confirmListener= new ConfirmCallBackListener(LOADNEWVERSIONCONFIRM,this);
                            String msg = ResManager.loadKDString("当前项目存在最新发布版本，是否更新？", "SingleProjectBenchBusiOpEdit_11",
                                    "mmc-pmts-formplugin",new Object[0]);
                            // The latest version id travels as the confirm box's custom value, and
                            // confirmCallBack reads it back through getCustomVaule.
                            this.getView().showConfirm(msg, null, MessageBoxOptions.YesNo, null, confirmListener, null,publishVersionDyn.getString("id"));
                            return;
                        }
                    }

                    // Reopens the project page before the tree data is sent again, the same order
                    // used after a delete and after a version confirm.
                    SingleProjectBenchUtil.asynOpenProjectPage(this.getView(), Long.parseLong(projectId));
                    ProjectTreeDataBuildHelper.sendProjectTreeData(getView(), context);
                }
                break;
                case "togantt":
                // A missing project id ends the operation with no message.
                String projectId = SingleProjectBenchUtil.getProjectIdStr(this.getPageCache());
                if(StringUtils.isBlank(projectId)){
                    return;
                }
                String publishVersion = SingleProjectBenchUtil.getPublishVersion(this.getPageCache());
                //获取甘特图参数
                ListShowParameter showGanttParameter = ShowFormHelper.createShowListForm(StringUtils.isNotBlank(publishVersion)?"pmts_task_release_version":"pmts_task_gantt", false, 0, false);
                showGanttParameter.setStatus(OperationStatus.EDIT);
                showGanttParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                // 构造过滤参数
                List<GanttFilterParamModel> filterParamModels = new ArrayList<>(10);
                GanttFilterParamModel paramModel = new GanttFilterParamModel();
                paramModel.setFieldName("projectnum");
                paramModel.setqFilter(null);
                List<String> defaultList = new ArrayList<>(1);
                defaultList.add( projectId);
                paramModel.setDefaultValues(defaultList);
                filterParamModels.add(paramModel);
                showGanttParameter.setCaption(ResManager.loadKDString("项目计划进度预排","SingleProjectBenchBusiOpEdit_8",
                        "mmc-pmts-formplugin",new Object[0]));
                // With a publish version, the version id is passed and the default caption set
                // just above is replaced.
                if(StringUtils.isNotBlank(publishVersion)){
                    showGanttParameter.setCustomParam("versionId", publishVersion);
                    showGanttParameter.setCaption(ResManager.loadKDString("项目计划进度发布版本","SingleProjectBenchBusiOpEdit_10",
                            "mmc-pmts-formplugin",new Object[0]));
                }
                showGanttParameter.setCustomParam("filterColumn",SerializationUtils.toJsonString(filterParamModels));

                // Applies the default Gantt scheme to the parameter before showForm, so the form
                // opens with it.
                GanttCommandUtils.openGanttDealDefaultScheme(showGanttParameter);

                this.getView().showForm(showGanttParameter);
                break;
            default:
                break;
        }
    }

    /**
     * Shared warning for every case in which addmaterial refuses the selected node.
     */
    private void warnMaterialDemandAdditionNotPermitted() {
        this.getView().showTipNotification(ResManager.loadKDString("该节点不允许新增物料需求。","SingleProjectBenchBusiOpEdit_9",
                "mmc-pmpd-formplugin",new Object[0]));
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String key = event.getActionId();
        if(StringUtils.equals("addproject",key)){
            if(null != event.getReturnData()){
                // For addproject the return data is taken as the new project's id, as a string.
                String projectIdStr = (String) event.getReturnData();
                //清除缓存
                this.getPageCache().remove(CACHE_WBS_DEFAULT);
                this.getPageCache().remove(CACHE_TASK_DEFAULT);
                getPageCache().put("ignorelock","true");
                // Casts the view to ListView, so this branch needs the workbench to be a list
                // view. The listener is registered before the search below runs.
                ListView view = (ListView)this.getView();
                view.registerListener();
                FilterContainer filtercontainerap =  this.getControl("filtercontainerap");
                // Builds a single filter row of FieldName "project.id", Value equal to the new id
                // and an empty Compare. The row is run as a common search on
                // pmts_single_project_bench, which narrows the list to the added project.
                List<Map<String, List<Object>>> filterList = new ArrayList<>();
                Map<String, List<Object>> filterMap = new LinkedHashMap<>(3);
                List<Object> fieldNameList = new ArrayList<>(10);
                fieldNameList.add("project.id");
                List<Object> valueList = new ArrayList<>(10);
                valueList.add(projectIdStr);
                List<Object> compareList = new ArrayList<>(10);
                compareList.add("");
                filterMap.put("FieldName",fieldNameList);
                filterMap.put("Value",valueList);
                filterMap.put("Compare",compareList);
                filterList.add(filterMap);

                filtercontainerap.commonSearch( new ArrayList<>(),filterList,"pmts_single_project_bench");
            }
        }else if (StringUtils.equals("addwbs",key)){
            // A WBS refresh happens when the form returns data, or when a fast-save id was cached
            // even though the form closed without returning anything.
            if(event.getReturnData() != null || StringUtils.isNotBlank(this.getPageCache().get("fastSaveId"))){
                ProjectTreeDataBuildHelper.openReturnData(event ,this.getView(),"pmts_wbs");
            }
            //快速保存的id只用一次，之后未保存就关闭的界面不再据此刷新
            this.getPageCache().remove("fastSaveId");
        }else if (StringUtils.equals("addtask",key)){
            // The task and material branches refresh only when the child form returned data.
            if(event.getReturnData() != null ){
                ProjectTreeDataBuildHelper.openReturnData(event ,this.getView(),"pmts_task");
            }
        }else if (StringUtils.equals("addmaterial",key)){
            if(event.getReturnData() != null ){
                // Sets ignorelock before the refresh, as the addproject branch does before its
                // search.
                this.getPageCache().put("ignorelock","true");
                ProjectTreeDataBuildHelper.openReturnData(event ,this.getView(),"pmts_materialreqlist");
            }
        }else if("batmodifytask".equals(key)){
            //任务批量变更，局部刷新
            ProjectTreeDataBuildHelper.partRefresh(this.getView(), "");
        }
        else if(StringUtils.equals("updateTree",event.getActionId())){
            // Acts only on the return value "updateProjectTree". A blank modifyId clears the
            // selection and reopens the project page. Either way a partial refresh runs with that
            // id, which may be blank, when a context is cached.
            if(null != event.getReturnData() && StringUtils.equals(event.getReturnData().toString(),"updateProjectTree")){
                String dataId = this.getView().getPageCache().get("modifyId");
                if(StringUtils.isBlank(dataId)){
                    //清除缓存的选中实体，选中节点
                    this.getView().getPageCache().remove("selectEntity");
                    this.getView().getPageCache().remove("selectDataId");
                    String projectId = SingleProjectBenchUtil.getProjectIdStr(this.getPageCache());
                    SingleProjectBenchUtil.asynOpenProjectPage(this.getView(), Long.parseLong(projectId));
                }
                ProjectTreeBuildContext context = SingleProjectBenchUtil.getContextByCache(this.getView().getPageId());
                if(null != context){
                    ProjectTreeDataBuildHelper.partRefresh(this.getView(), dataId);
                }
            }

        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        //删除确认
        if(StringUtils.equals(event.getCallBackId(),SELFDELETECONFIRM)){
            if(event.getResult() == MessageBoxResult.Yes){
                // flex_change holds the page id of the detail view that is open. The delete runs
                // on that view, not on the workbench.
                String openId = getView().getPageCache().get("flex_change");
                IFormView showView = SessionManager.getCurrent().getView(openId);
                // The options skip warnings and interactive prompts, so the delete cannot raise a
                // second dialog.
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("ignorewarn", String.valueOf(true));
                operateOption.setVariableValue("ignoreinteraction", String.valueOf(true));
                operateOption.setVariableValue("sourceevent", "Operation");
                operateOption.setVariableValue("sourceName", "MessageCallBackType");
                operateOption.setVariableValue("notNeedUpdate", "true");
                OperationResult operationResult = showView.invokeOperation("delete", operateOption);
                // On failure the result is shown and the selection is kept. On success the
                // selection is cleared, the project page is reopened and the tree is partly
                // refreshed with no node id.
                if (!operationResult.isSuccess()) {
                    this.getView().showOperationResult(operationResult);
                } else {
                    this.getView().getPageCache().remove("selectEntity");
                    this.getView().getPageCache().remove("selectDataId");
                    //打开项目主页面
                    String projectId = SingleProjectBenchUtil.getProjectIdStr(this.getPageCache());
                    SingleProjectBenchUtil.asynOpenProjectPage(this.getView(), Long.parseLong(projectId));
                    ProjectTreeDataBuildHelper.partRefresh(getView(), null);
                }
                //清除之前点击的节点状态
                this.getPageCache().remove("notUpdateProjectTree");
            }
        }

        // Answering Yes stores the newer version id in publishVersionId. Answering No keeps the
        // old one, but the project page and tree are reloaded in both cases.
        if(StringUtils.equals(event.getCallBackId(),LOADNEWVERSIONCONFIRM)){
            String publishVersionId = event.getCustomVaule();
            if(event.getResult() == MessageBoxResult.Yes){
                this.getPageCache().put("publishVersionId",publishVersionId);
            }
            long projectId = Long.parseLong(SingleProjectBenchUtil.getProjectIdStr(this.getPageCache()));
            ProjectTreeBuildContext context = SingleProjectBenchUtil.getContextByCache(this.getView().getPageId());
            SingleProjectBenchUtil.asynOpenProjectPage(this.getView(), projectId);
            ProjectTreeDataBuildHelper.sendProjectTreeData(getView(), context);
        }
    }
}
