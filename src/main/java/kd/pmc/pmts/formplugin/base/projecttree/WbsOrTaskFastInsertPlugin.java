/*
 * Pre-fills a new WBS, task or milestone from custom parameters passed by the opening page, and
 * after a successful save reports the new id to that page. afterCreateNewData sets the project
 * first, then either the parent WBS when no operation parameter is given, or the owning WBS,
 * schedule type and order number when one is. afterDoOperation shifts the order numbers of later
 * tasks when orderno was passed, writes the new id into the workbench page cache under fastSaveId,
 * and returns the id to the parent.
 */
package kd.pmc.pmts.formplugin.base.projecttree;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * WBS、任务、里程碑快速新增（插入、复制）及物料需求新增：按工作台传入的参数填写新数据，保存后将数据id返回给工作台
 */
public class WbsOrTaskFastInsertPlugin extends AbstractFormPlugin {
    /** 计划类型：任务 */
    private static final String SCHEDULETYPE_TASK = "1";
    /** 计划类型：里程碑 */
    private static final String SCHEDULETYPE_MILEPOST = "2";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String project = showParameter.getCustomParam("project");
        //物料需求由其自身插件按newadd_param_*参数填写
        if (StringUtils.isBlank(project)) {
            return;
        }
        this.getModel().setValue("projectnum", project);
        String parentWbs = showParameter.getCustomParam("parentWBS");
        String operation = showParameter.getCustomParam("operation");
        // A blank operation means a WBS is being added, so only its parent is filled.
        if (StringUtils.isBlank(operation)) {
            //WBS：上级WBS
            if (StringUtils.isNotBlank(parentWbs)) {
                this.getModel().setValue("parent", parentWbs);
            }
            return;
        }
        //任务、里程碑：所属WBS，插入时排在参照任务之后
        if (StringUtils.isNotBlank(parentWbs)) {
            this.getModel().setValue("wbs", parentWbs);
        }
        // The operation fastdefinedmilepost gives schedule type 2; any other operation gives 1.
        this.getModel().setValue("scheduletype", "fastdefinedmilepost".equals(operation) ? SCHEDULETYPE_MILEPOST : SCHEDULETYPE_TASK);
        Integer orderNo = showParameter.getCustomParam("orderno");
        if (orderNo != null) {
            // The new task takes the slot after the reference task: orderno 5 gives 6.
            this.getModel().setValue("orderno", orderNo + 1);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        // Only a successful save goes on; other operations and failed saves leave everything
        // unchanged.
        if (!"save".equals(e.getOperateKey()) || !e.getOperationResult().isSuccess()) {
            return;
        }
        String dataId = this.getModel().getDataEntity().getPkValue().toString();
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Integer orderNo = showParameter.getCustomParam("orderno");
        if (orderNo != null) {
            //插入：项目计划（版本为0）中参照任务之后的任务序号后移一位，新任务紧随参照任务
            DynamicObject[] after = BusinessDataServiceHelper.load("pmts_task", "orderno", new QFilter[]{
                    new QFilter("projectnum", "=", Long.valueOf((String) showParameter.getCustomParam("project"))), new QFilter("version", "=", 0L),
                    new QFilter("orderno", ">", orderNo), new QFilter("id", "!=", Long.valueOf(dataId))});
            // Example: with reference orderno 5 and the new task saved as 6, version-0 tasks at 6
            // and 7 become 7 and 8, while the new task, excluded by id, keeps 6.
            for (DynamicObject task : after) {
                task.set("orderno", task.getInt("orderno") + 1);
            }
            SaveServiceHelper.save(after);
        }
        String benchPageId = showParameter.getCustomParam("benchPageId");
        if (StringUtils.isNotBlank(benchPageId)) {
            // The workbench's page cache is reached through the session by the page id passed in,
            // so the workbench can read the saved id under fastSaveId.
            IPageCache benchPageCache = SessionManager.getCurrent().getPageCache(benchPageId);
            benchPageCache.put("fastSaveId", dataId);
        }
        this.getView().returnDataToParent(dataId);
    }
}
