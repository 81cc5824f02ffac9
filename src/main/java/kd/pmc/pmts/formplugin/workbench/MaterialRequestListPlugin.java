/*
 * Drives a material request form: it narrows the WBS, task and material plan pickers, keeps
 * project, WBS and task consistent with each other, and derives the purchase org and required date
 * from the chosen task. Field changes go through propertyChanged. It first rewrites the linked
 * project fields inside beginInit/endInit, then recomputes the derived fields explicitly: purchase
 * org from the task's WBS, and reqtime from the task's plan dates and deviationdays. Three flags
 * copied from the requirement type are marked unchanged after binding and before closing. After
 * the generate operation, the material plan's material attribute goes to a helper that simulates a
 * toolbar click.
 */
package kd.pmc.pmts.formplugin.workbench;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.fmm.common.util.StringDateUtils;
import kd.pmc.pmts.business.helper.MaterialAutoBotpHelper;

public class MaterialRequestListPlugin extends AbstractFormPlugin {

    /**
     * Each control lookup is null-checked, so a form lacking one of these three pickers still
     * registers filters for the others.
     */
    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        final BasedataEdit wbs = this.getView().getControl("wbs");
        final BasedataEdit task = this.getView().getControl("task");
        final BasedataEdit materialPlan = this.getView().getControl("materialplan");

        if (wbs != null) {
            wbs.addBeforeF7SelectListener(this::beforeWbsSelect);
        }
        if (task != null) {
            task.addBeforeF7SelectListener(this::beforeTaskSelect);
        }
        if (materialPlan != null) {
            materialPlan.addBeforeF7SelectListener(this::beforeMaterialPlanSelect);
        }
    }

    /**
     * The three flags are copied from the bound requirement type only when one is set; their
     * changed marks are cleared either way, so the copied values alone do not make the form dirty.
     */
    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
        final DynamicObject requireType = (DynamicObject) this.getModel().getValue("requiretypeid");
        if (requireType != null) {
            this.getModel().setValue("directgenrate", requireType.getBoolean("directgenerate"));
            this.getModel().setValue("reversalidentif", requireType.getBoolean("reveridentif"));
            this.getModel().setValue("speciindentif", requireType.getBoolean("specialidentif"));
        }
        this.setExitWithOutReminder(this.getModel(), "directgenrate", "reversalidentif", "speciindentif");
    }

    /**
     * Only 'generate' and the keys from pushButtonList are handled. For a push, success shows a
     * localized tip and failure shows the operation result's own message as an error.
     */
    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        final String operateKey = afterDoOperationEventArgs.getOperateKey();
        if ("generate".equals(operateKey)) {
            this.botpOperation();
        } else if (this.pushButtonList().contains(operateKey)) {
            final boolean success = afterDoOperationEventArgs.getOperationResult().isSuccess();
            if (success) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("操作成功。", "MaterialRequestListPlugin_0", "mmc-pmts-formplugin", new Object[0]));
            } else {
                final String message = afterDoOperationEventArgs.getOperationResult().getMessage();
                this.getView().showErrorNotification(message);
            }
        }
    }

    /**
     * Operation keys whose outcome afterDoOperation reports to the user; a new list is built on
     * every call.
     */
    private List<String> pushButtonList() {
        final List<String> result = new ArrayList<String>(2);
        result.add("pushoutsrcorder");
        result.add("pushprodorder");
        result.add("pushpurchaserequest");
        result.add("pushandsvpurchase");
        result.add("pushandsvoutsrcorder");
        result.add("pushandsvprodorder");
        return result;
    }

    /**
     * Does nothing when no material plan is chosen or its materialattr is blank; otherwise the
     * attribute and the 'tbmain' toolbar key are passed to the helper that simulates the button
     * click.
     */
    private void botpOperation() {
        final DynamicObject materialplan = (DynamicObject) this.getModel().getValue("materialplan");
        if (materialplan != null) {
            final String materialattr = materialplan.getString("materialattr");
            if (StringUtils.isNotBlank(materialattr)) {
                MaterialAutoBotpHelper.simulateButtonClick(materialattr, this.getView(), "tbmain");
            }
        }
    }

    /**
     * Hides material plans whose materialattr equals '10020' from the picker.
     */
    private void beforeMaterialPlanSelect(final BeforeF7SelectEvent beforeF7SelectEvent) {
        beforeF7SelectEvent.addCustomQFilter(new QFilter("materialattr", "!=", "10020"));
    }

    /**
     * Project and WBS filters are added only when those fields are set, so with neither chosen the
     * picker lists tasks of any project. Version must be null or 0 and deletestatus must not be
     * 'B', and the list's show-approved option is switched off.
     */
    private void beforeTaskSelect(final BeforeF7SelectEvent beforeF7SelectEvent) {
        final DynamicObject project = (DynamicObject) this.getModel().getValue("project");
        final DynamicObject wbs = (DynamicObject) this.getModel().getValue("wbs");
        if (project != null) {
            beforeF7SelectEvent.addCustomQFilter(new QFilter("projectnum", "=", project.getPkValue()));
        }
        if (wbs != null) {
            beforeF7SelectEvent.addCustomQFilter(new QFilter("wbs", "=", wbs.getPkValue()));
        }
        beforeF7SelectEvent
                .addCustomQFilter(new QFilter("version", "is null", null).or("version", "=", 0));
        beforeF7SelectEvent.addCustomQFilter(new QFilter("deletestatus", "!=", "B"));
        ((ListShowParameter) beforeF7SelectEvent.getFormShowParameter()).setShowApproved(false);
    }

    /**
     * Filters only when a project is set: WBS rows must belong to it, have status 'C' and be
     * enabled. The status and project condition is also sent serialized as 'display_filter',
     * together with a 'formTask' flag, as custom params for the picker form.
     */
    private void beforeWbsSelect(final BeforeF7SelectEvent beforeF7SelectEvent) {
        final DynamicObject project = (DynamicObject) this.getModel().getValue("project");
        if (project != null) {
            final QFilter statusFilter = new QFilter("status", "=", "C").and("enable", "=", Boolean.TRUE);
            final Long projectId = project.getLong("id");
            final QFilter projectFilter = new QFilter("projectnum.id", "=", projectId);
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("formTask", true);
            beforeF7SelectEvent.addCustomQFilter(projectFilter);
            beforeF7SelectEvent.addCustomQFilter(statusFilter);
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("display_filter",
                    statusFilter.and(projectFilter).toSerializedString());
        }
    }

    /**
     * Pre-fills project, WBS and task from the opener's custom params; an absent param sets the
     * field to null. 'newadd_param_task' must be a Long or absent for the cast to succeed. Only a
     * non-zero task id leads to copying the task's reqtimetype and computing reqtime.
     */
    @Override
    public void afterCreateNewData(final EventObject e) {
        final Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        this.getModel().setValue("project", customParams.get("newadd_param_project"));
        this.getModel().setValue("wbs", customParams.get("newadd_param_wbs"));
        final Long taskId = (Long) customParams.get("newadd_param_task");
        this.getModel().setValue("task", taskId);
        if (taskId != null && taskId != 0L) {
            final DynamicObject task = (DynamicObject) this.getModel().getValue("task");
            this.getModel().setValue("reqtimetype", task.getString("reqtimetype"));
            this.reqTimeTypeChanged();
        }
    }

    /**
     * A task change refreshes only purchaseorg. A project or WBS change refreshes both purchaseorg
     * and reqtime. A change to reqtimetype or deviationdays recomputes only reqtime. Example:
     * picking a new project clears WBS and task in clearProjectData, so materialPlanChanged finds
     * no task and sets purchaseorg to null, and reqTimeTypeChanged sets reqtime to null.
     */
    @Override
    public void propertyChanged(final PropertyChangedArgs e) {
        final String name = e.getProperty().getName();
        final Set<String> projectFields = new HashSet<String>() {
            {
                this.add("project");
                this.add("wbs");
                this.add("task");
            }
        };
        if (projectFields.contains(name)) {
            this.clearProjectData(name);
        }
        if ("task".equals(name)) {
            this.materialPlanChanged();
        } else if (projectFields.contains(name)) {
            // The task was cleared inside init, so what came from it is cleared here.
            this.materialPlanChanged();
            this.reqTimeTypeChanged();
        } else if ("reqtimetype".equals(name) || "deviationdays".equals(name)) {
            this.reqTimeTypeChanged();
        }
    }

    /**
     * Clears the three flags' changed marks again at close, covering any change made to them after
     * binding.
     */
    @Override
    public void beforeClosed(final BeforeClosedEvent e) {
        super.beforeClosed(e);
        this.setExitWithOutReminder(this.getModel(), "directgenrate", "reversalidentif", "speciindentif");
    }

    // 清除字段的修改标记，关闭页面时不提示保存
    private void setExitWithOutReminder(final IDataModel model, final String... fields) {
        // Each field name is resolved to its ordinal in the model's property list, and that slot's
        // business-changed bit on the data entity state is reset.
        for (final String field : fields) {
            final int ordinal = this.getModel().getProperty(field).getOrdinal();
            model.getDataEntity().getDataEntityState().setBizChanged(ordinal, false);
        }
    }

    /**
     * reqtime is always overwritten. Type 'A' takes the task's plan start date and type 'B' its
     * plan end date, and passes that date with deviationdays to StringDateUtils.getAfterXDaysData.
     * Any other type, no task, null deviationdays or a missing plan date leaves reqtime null.
     */
    private void reqTimeTypeChanged() {
        final String reqtimeType = (String) this.getModel().getValue("reqtimetype");
        final DynamicObject task = (DynamicObject) this.getModel().getValue("task");
        Date reqtime = null;
        if (task != null) {
            final Date planStartDate = task.getDate("planstartdate");
            final Date planEndDate = task.getDate("planenddate");
            final Integer deviationDays = (Integer) this.getModel().getValue("deviationdays");
            if (deviationDays != null) {
                if ("A".equals(reqtimeType) && planStartDate != null) {
                    reqtime = StringDateUtils.getAfterXDaysData(planStartDate, deviationDays);
                } else if ("B".equals(reqtimeType) && planEndDate != null) {
                    reqtime = StringDateUtils.getAfterXDaysData(planEndDate, deviationDays);
                }
            }
        }
        this.getModel().setValue("reqtime", reqtime);
    }

    /**
     * Sets purchaseorg from the purchase org stored on the task's WBS, read with a single-row
     * query on pmts_wbs. A missing task, a zero wbs_id, no matching WBS row or a zero org all end
     * in purchaseorg being cleared.
     */
    private void materialPlanChanged() {
        Boolean hasOrg = Boolean.FALSE;
        final DynamicObject task = (DynamicObject) this.getModel().getValue("task");
        if (task != null) {
            final long wbsId = task.getLong("wbs_id");
            if (wbsId != 0L) {
                final DynamicObject wbsObj = QueryServiceHelper.queryOne("pmts_wbs", "purchaseorg",
                        new QFilter[] { new QFilter("id", "=", wbsId) });
                if (wbsObj != null && wbsObj.getLong("purchaseorg") != 0L) {
                    this.getModel().setValue("purchaseorg", wbsObj.getLong("purchaseorg"));
                    hasOrg = Boolean.TRUE;
                }
            }
        }
        if (!hasOrg) {
            this.getModel().setValue("purchaseorg", null);
        }
    }

    /**
     * A new project clears WBS and task. A new WBS clears task and takes the WBS's project. A new
     * task takes its project and WBS; a cleared task leaves them as they are. The writes happen
     * inside beginInit/endInit, so the three updateView calls afterwards refresh the controls with
     * the new values.
     */
    private void clearProjectData(final String name) {
        if ("project".equals(name)) {
            this.getModel().beginInit();
            this.getModel().setValue("wbs", null);
            this.getModel().setValue("task", null);
            this.getModel().endInit();
        } else if ("wbs".equals(name)) {
            this.getModel().beginInit();
            this.getModel().setValue("task", null);
            final DynamicObject wbs = (DynamicObject) this.getModel().getValue("wbs");
            if (wbs != null) {
                this.getModel().setValue("project", wbs.getDynamicObject("projectnum"));
            } else {
                this.getModel().setValue("task", null);
            }
            this.getModel().endInit();
        } else if ("task".equals(name)) {
            this.getModel().beginInit();
            final DynamicObject task = (DynamicObject) this.getModel().getValue("task");
            if (task != null) {
                this.getModel().setValue("project", task.getDynamicObject("projectnum"));
                this.getModel().setValue("wbs", task.getDynamicObject("wbs"));
            }
            this.getModel().endInit();
        }
        this.getView().updateView("project");
        this.getView().updateView("wbs");
        this.getView().updateView("task");
    }
}
