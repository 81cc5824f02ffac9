/*
 * Drives the edit form for a workbench configuration plan: a header with a field definition and
 * project-type choices, and a configentry grid where each row names an entity, its table layout, a
 * filter, a sort and a field-mapping subentry. On a new record the grid is seeded from enabled
 * gantt mappings, and on load each row's mapping text is derived from its configured flag. Clicks
 * open modal dialogs, and closedCallBack writes what they return into the current configentry row.
 * propertyChanged keeps dependent fields in step, so most edits clear or rebuild related values
 * for whichever row is current.
 */
package kd.pmc.pmts.formplugin.workbench;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.logorm.utils.ObjectMapperUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserService;
import kd.mpscmm.msplan.formplugin.gantt.OpenBillFieldUtil;
import kd.pmc.pmts.business.helper.workbench.WorkBenchConfigHelper;
import kd.pmc.pmts.common.model.WorkBenchConfigFieldMappingModel;

import org.apache.commons.collections4.CollectionUtils;

public class WorkBenchConfigPlanEdit extends AbstractFormPlugin implements BeforeF7SelectListener {
    private final static Log logger = LogFactory.getLog(WorkBenchConfigPlanEdit.class);
    /**
     * Resource group passed to ResManager for the display texts loaded by getConfigStr.
     */
    private static final String SYSTEM_TYPE = "mmc-pmts-formplugin";
    /**
     * 取数公式标识
     */
    public static final String SUFFIX = "_mmc_formula";
    /**
     * 动态表单元数据实体
     */
    private static final String BOS_FORMMETA = "bos_formmeta";

    private static final String algokey = WorkBenchConfigPlanEdit.class.getName();
    /**
     * 工作台显示字段
     */
    public static final String PMTS_WKBENCHFIELD_DEF = "pmts_wkbenchfield_def";
    /**
     * 删除配置实体行
     */
    public static final String DELETECONFIGENTRY = "deleteconfigentry";
    /**
     * 如果为物料申请清单则设置该结构的父结点为如下所示的属性字段
     */
    public static final String MATERIL_PNODEO_STR = "{\"pmts_task\":\"task\",\"pmts_wbs\":\"wbs\",\"pmpd_project\":\"project\"}";
    /**
     * 甘特数据源设置的行类型
     */
    public static final String GANTTTYPE_TASK = "B";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit confEntity = getView().getControl("confentity");
        if (confEntity != null) {
            // The confentity lookup is restricted by beforeConfEntitySelect before the list opens.
            confEntity.addBeforeF7SelectListener(this::beforeConfEntitySelect);
        }

        BasedataEdit tableLayout = getView().getControl("tablelayout");
        if (tableLayout != null) {
            // The tablelayout lookup is restricted to layouts of the row's entity by
            // beforeTableLayoutSelect.
            tableLayout.addBeforeF7SelectListener(this::beforeTableLayoutSelect);
        }

        this.addClickListeners(new String[]{"filtertext", "fielddispmap", "fieldsort", "applicondition",
                "headfiltertext"});
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The fielddispmap text is not taken as stored; it is rebuilt from each row's configured
        // flag once data is bound.
        setConfiguredData();
    }

    private void setConfiguredData() {
        DynamicObjectCollection configEntry = getModel().getEntryEntity("configentry");

        if (CollectionUtils.isNotEmpty(configEntry)) {
            for (int i = 0; i < configEntry.size(); i++) {
                // Reads the flag by row index, so every row gets its own text whatever row is
                // current.
                Boolean configured = (Boolean) getModel().getValue("configured", i);
                getModel().setValue("fielddispmap", getConfigStr(configured), i);
            }
        }
    }

    private String getConfigStr(Boolean hasConfig) {
        // A null flag counts as not configured, so rows that never had the flag set show the
        // not-configured text.
        return hasConfig != null && hasConfig ?
                ResManager.loadKDString("已配置", "WorkBenchConfigPlanEdit_5", SYSTEM_TYPE, new Object[0]) :
                ResManager.loadKDString("未配置", "WorkBenchConfigPlanEdit_6", SYSTEM_TYPE, new Object[0]);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Runs only for a new record, so the grid starts empty and row indexes in fillConfigEntry
        // begin at 0.
        fillConfigEntry();
    }

    /* 装载配置分录 */
    private void fillConfigEntry() {
        // 从甘特配置中获得甘特服务的配置
        QFilter qFilter = new QFilter("status", "=", "C");
        // Only gantt mappings with status C and enable 1 for the two listed model entities are
        // used.
        qFilter.and(new QFilter("enable", "=", "1"));
        qFilter.and("modelentity.number", "in", Arrays.asList("pmts_task_gantt", "pmts_task_release_version"));
        DynamicObjectCollection mapColl = QueryServiceHelper.query("msplan_gemapping", "id,datasource",
                new QFilter[]{qFilter});

        //（甘特配置）
        Set<Long> geMappings = new HashSet(2);
        //（甘特配置：数据源字段）
        Set<Long> ganttDataSrcs = new HashSet(2);
        // Collects mapping ids and their data source ids; the data source ids decide which gantt
        // sources are loaded next.
        mapColl.forEach(t -> {
            geMappings.add(t.getLong("id"));
            ganttDataSrcs.add(t.getLong("datasource"));
        });

        // Shared across all gantt sources, so an entity listed by two sources gets one configentry
        // row, not two.
        Set<String> entityNumberSet = new HashSet(2);
        // Tracks the next row to fill; it matches the new row only because the grid started empty
        // and rows are only appended here.
        int rowIndex = 0;
        DynamicObject[] ganttDatas = BusinessDataServiceHelper.load("msplan_gantt_source",
                getGanttSrcSelectProperties(), new QFilter[]{new QFilter("id", "in", ganttDataSrcs)});

        for (DynamicObject ganttSourceObj : ganttDatas) {
            DynamicObjectCollection entitySelectColl = ganttSourceObj.getDynamicObjectCollection("entityselect");
            for (DynamicObject entityRowObj : entitySelectColl) {
                // Skips empty rows and rows of another gantt type; only the first task-type row of
                // each source is used, because of the break below.
                if (entityRowObj == null || !entityRowObj.getString("gantttype").equals(GANTTTYPE_TASK)) {
                    continue;
                }
                List<String> entityPKValues = WorkBenchConfigHelper.getEntityObjs(entityRowObj);
                // Looks up the layout for each entity in one call, keyed by entity pk value, to
                // prefill tablelayout.
                Map<String, String> origFormIdMap = WorkBenchConfigHelper.getOrigFormId(new HashSet<>(entityPKValues));
                for (String entityPKValue : entityPKValues) {
                    // Set.add returns false for an entity already added, e.g. sources listing A,B
                    // and B,C give rows A, B, C at indexes 0, 1, 2.
                    if (entityNumberSet.add(entityPKValue)) {
                        getModel().createNewEntryRow("configentry");
                        getModel().setValue("confentity", entityPKValue, rowIndex);
                        getModel().setValue("tablelayout", origFormIdMap.get(entityPKValue), rowIndex);
                        // Marks the row as gantt-sourced, which beforeDoOperation uses to block
                        // its deletion.
                        getModel().setValue("fromgantt", true, rowIndex);
                        ++rowIndex;
                    }
                }
                //一个甘特里面只需要将第一个满足的找出来即可
                break;
            }
        }

    }

    private String getGanttSrcSelectProperties() {
        // Property list for loading gantt sources; it must include entityselect.gantttype and the
        // entity fields read by WorkBenchConfigHelper.getEntityObjs.
        return "entityselect,entityselect.gantttype,entityselect.entity,entityselect.gantttype," +
                "entityselect.upupgroupentity,entityselect.upgroupentity,entityselect.groupentity";
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

    }

    private void beforeTableLayoutSelect(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Throws when the current row has no entity, so confEntity below is not null when a row is
        // current.
        validateEntryEntityEntered();
        DynamicObject curConfEntryRowObj = getCurConfEntryRowObj();
        if (curConfEntryRowObj != null) {
            DynamicObject confEntity = curConfEntryRowObj.getDynamicObject("confentity");
            List<Object> billLayoutWithoutExtByFormId = getBillLayoutWithoutExtByFormId(confEntity.getString("number"),
                    confEntity.getString("modeltype"));
            // Limits the layout list to the ids collected for the row's entity; an empty id list
            // is passed as is.
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in", billLayoutWithoutExtByFormId));
        }
    }

    private List<Object> getBillLayoutWithoutExtByFormId(String formId, String domainModelType) {
        // Holds the ids, as strings, of bos_formmeta records that share the entity's master and
        // model type.
        List<Object> layouts = new ArrayList(10);
        DynamicObject formData = WorkBenchConfigHelper.getOrigFormId(formId);
        if (formData != null) {
            // The master id links a form to its layouts; when blank, the id of the form's
            // basedatafield is used in its place.
            String masterid = formData.getString("masterid");
            if (StringUtils.isBlank(masterid)) {
                masterid = formData.getDynamicObject("basedatafield").getString("id");
            }
            QFilter[] filters = new QFilter[]{
                    new QFilter("basedatafield", "=", masterid).and(new QFilter("modeltype", "=", domainModelType))};
            DynamicObject[] formDatas = BusinessDataServiceHelper.load(BOS_FORMMETA, "id, number, name",
                    filters);
            for (DynamicObject form : formDatas) {
                layouts.add(form.getString("id"));
            }
        }
        return layouts;
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control c = (Control) evt.getSource();
        String key = c.getKey();
        // Dispatches on the clicked control key; filtertext and fieldsort reuse the key as the
        // callback action id so closedCallBack can tell them apart.
        if (StringUtils.equals("filtertext", key)) {
            this.entryFilterClick("filtertext");
        } else if (StringUtils.equals("fielddispmap", key)) {
            this.fieldDispMapTextClick();
        } else if (StringUtils.equals("fieldsort", key)) {
            this.fieldSortClick(key);
        }
    }

    private void fieldDispMapTextClick() {
        // The header field definition is needed before any mapping can be edited; without it a
        // business exception stops the click.
        DynamicObject fieldConfig = (DynamicObject) getModel().getValue("fieldconfig");

        if (fieldConfig != null) {
            DynamicObject curConfEntryRowObj = getCurConfEntryRowObj();
            if (curConfEntryRowObj != null) {
                DynamicObject confEntity = (DynamicObject) curConfEntryRowObj.get("confentity");
                if (confEntity == null) {
                    throw new KDBizException(ResManager.loadKDString("实体定义为空,请先给实体定义赋值。",
                            "WorkBenchConfigPlanEdit_0", "mmc-pmts-formplugin", new Object[0]));
                }
                // Passes the field definition id and the entity number to the mapping dialog.
                showFieldDispConfig(fieldConfig.getLong("id"), confEntity.getString("number"));
            }
        } else {
            throw new KDBizException(ResManager.loadKDString("工作台字段定义为空,请维护。",
                    "WorkBenchConfigPlanEdit_3", "mmc-pmts-formplugin", new Object[0]));
        }
    }

    /**
     * Turns the current row's mapping subentry into model objects so the dialog can show the saved
     * mapping; returns an empty list when no row is current or the subentry is empty.
     */
    private List<WorkBenchConfigFieldMappingModel> getConfigModels() {
        List<WorkBenchConfigFieldMappingModel> models = new ArrayList(0);
        DynamicObject curConfEntryRowObj = getCurConfEntryRowObj();
        if (curConfEntryRowObj != null) {
            DynamicObjectCollection subEntryColl = curConfEntryRowObj.getDynamicObjectCollection("fieldmapsubentry");
            if (CollectionUtils.isNotEmpty(subEntryColl)) {
                models = new ArrayList<>(subEntryColl.size());
                for (DynamicObject subObj : subEntryColl) {
                    // The argument order must match the model constructor; seq is carried so the
                    // dialog can keep row order.
                    WorkBenchConfigFieldMappingModel model = new WorkBenchConfigFieldMappingModel(
                            subObj.getString("fieldindentif"),
                            subObj.getString("fieldname"),
                            subObj.getInt("colwidth"),
                            subObj.getString("fieldconf"),
                            subObj.getString("fieldconftag"),
                            subObj.getLong("fieldconfentryid"),
                            subObj.getBoolean("isprojstruct"),
                            subObj.getInt("seq")
                    );
                    models.add(model);
                }
            }
        }

        return models;
    }

    /**
     * Opens the mapping dialog modally; its result returns to closedCallBack with the action id
     * fielddispmap.
     */
    private void showFieldDispConfig(Long fieldConfigId, String entityNumber) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("pmts_fielddispconfig");
        showParameter.setCustomParam("fieldConfigId", String.valueOf(fieldConfigId));
        showParameter.setCustomParam("entityNumber", entityNumber);

        List<WorkBenchConfigFieldMappingModel> configModels = getConfigModels();
        // The saved mapping is sent as JSON only when there is one, so a first-time edit opens
        // with no configModels parameter.
        if (CollectionUtils.isNotEmpty(configModels)) {
            showParameter.setCustomParam("configModels", SerializationUtils.toJsonString(configModels));
        }

        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, "fielddispmap"));
        getView().showForm(showParameter);
    }

    /**
     * 获取当前选中的实体分录行对象
     */
    private DynamicObject getCurConfEntryRowObj() {
        // A negative index means no configentry row is current; callers then get null and skip
        // their work.
        Integer curConfEntryIndex = getCurConfEntryIndex();
        if (curConfEntryIndex >= 0) {
            // Reads from the full data entity so the row object also carries its subentry and
            // linked entity.
            DynamicObjectCollection entrys = getModel().getDataEntity(true).getDynamicObjectCollection(
                    "configentry");
            return entrys.get(getCurConfEntryIndex());
        } else {
            return null;
        }
    }

    private Integer getCurConfEntryIndex() {
        return getModel().getEntryCurrentRowIndex("configentry");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        Object returnData = evt.getReturnData();
        String actionId = evt.getActionId();
        if (returnData != null) {
            // Filter dialog result is a map holding filterString and number; both the raw JSON and
            // a readable text are stored on the current row.
            if ("filtertext".equals(actionId)) {
                // Init mode keeps the write to filtertext from reaching the filtertext branch of
                // propertyChanged, which would clear the filter_tag just stored.
                getModel().beginInit();
                int index = getModel().getEntryCurrentRowIndex("configentry");
                this.getModel().setValue("filter_tag", getFilterTagAndValue(returnData, "filterString"), index);
                this.getModel().setValue("filtertext",
                        translateJsonString(getFilterTagAndValue(returnData, "filterString"),
                                getFilterTagAndValue(returnData, "number")), index);
                getModel().endInit();
                // Values set in init mode are not shown until the row is refreshed.
                getView().updateView("configentry", index);
            } else if ("fielddispmap".equals(actionId)) {
                fieldDispMapClosedCallBack(returnData);
            } else if ("fieldsort".equals(actionId)) {
                // The sort dialog returns a string that OpenBillFieldUtil writes into fieldsort
                // and fieldsortflag of the configentry row, using confentity.
                OpenBillFieldUtil.setFieldProp((String) returnData, "fieldsort",
                        "fieldsortflag", "configentry", this.getModel(),
                        "confentity");
            }
        }
    }

    /**
     * Builds a filter condition on pjtype.number from the header mulprojtypes values, reusing a
     * template only for its structure: its one row keeps its field and compare type while its
     * value lists are emptied and refilled.
     */
    private String projectTypeJson() {
        String templateCondition = "{\"filterRow\":[{\"id\":\"42TSKKE=2+GK\",\"leftBracket\":\"\",\"compareType\":\"17\",\"fieldName\":\"pjtype.number\",\"rightBracket\":\"\",\"logic\":\"0\",\"value\":[{\"id\":\"42TTTTEX=FXI\",\"value\":\"riskparaset_unittest\"},{\"id\":\"42TTTTEX=F89\",\"value\":\"riskmatrixdiagram_unittest\"}],\"baseDataIds\":[{\"id\":\"42TTTTEX=FXJ\",\"value\":\"1365947034376528896\"},{\"id\":\"42TTTTEX=F8=\",\"value\":\"1367225509121073152\"}],\"lock\":false}],\"forList\":false}";
        FilterCondition condition = SerializationUtils.fromJsonString(templateCondition, FilterCondition.class);
        SimpleFilterRow simpleFilterRow = condition.getFilterRow().get(0);
        List<FilterValue> filterValues = simpleFilterRow.getValue();
        List<FilterValue> baseDataIds = simpleFilterRow.getBaseDataIds();
        filterValues.clear();
        baseDataIds.clear();
        // Each selected project type adds a number to the value list and its id to baseDataIds,
        // each entry with a newly generated id, so both lists stay in step.
        DynamicObjectCollection mulProjTypes = (DynamicObjectCollection) this.getModel().getValue("mulprojtypes");
        if (CollectionUtils.isNotEmpty(mulProjTypes)) {
            for (DynamicObject mulprojType : mulProjTypes) {
                DynamicObject projType = mulprojType.getDynamicObject("fbasedataid");
                FilterValue filterValue = new FilterValue();
                filterValue.setId(DB.genStringId("t_pmts_confplan_entry"));
                filterValue.setValue(projType.getString("number"));
                filterValues.add(filterValue);
                FilterValue baseDataId = new FilterValue();
                baseDataId.setId(DB.genStringId("t_pmts_confplan_entry"));
                baseDataId.setValue(projType.getLong("id"));
                baseDataIds.add(baseDataId);
            }
        }
        // With no project types selected the row keeps empty value lists, but
        // setProjTypeFilterJson only calls this when some are selected.
        return SerializationUtils.toJsonString(condition);
    }

    private void fieldDispMapClosedCallBack(Object returnData) {
        try {
            // The dialog returns the mapping as a JSON array string; a parse failure is only
            // logged and the row keeps its old mapping.
            List<WorkBenchConfigFieldMappingModel> models
                    = ObjectMapperUtils.getMapper(false).readValue((String) returnData, new TypeReference<List<WorkBenchConfigFieldMappingModel>>() {
            });

            if (CollectionUtils.isNotEmpty(models)) {
                // Existing subentry rows of the current configentry row are replaced, not merged:
                // delete all, then create one row per model.
                getModel().beginInit();
                getModel().deleteEntryData("fieldmapsubentry");
                getModel().batchCreateNewEntryRow("fieldmapsubentry", models.size());

                for (int index = 0; index < models.size(); ++index) {
                    getModel().setValue("fieldindentif", models.get(index).getFieldIndentif(), index);
                    getModel().setValue("fieldname", models.get(index).getFieldName(), index);
                    getModel().setValue("colwidth", models.get(index).getColWidth(), index);
                    getModel().setValue("fieldconfentryid", models.get(index).getFieldConfEntryId(), index);
                    getModel().setValue("fieldconftag", models.get(index).getFieldConfTag(), index);
                    getModel().setValue("fieldconf", models.get(index).getFieldConf(), index);
                    // seq is not written here; new rows take the order of the returned list.
                    getModel().setValue("isprojstruct", models.get(index).getProjStruct(), index);
                }
                getModel().endInit();
                getView().updateView("fieldmapsubentry");
                // Written outside init mode so the configured branch of propertyChanged runs and
                // the row shows the configured text.
                getModel().setValue("configured", Boolean.TRUE, getCurConfEntryIndex().intValue());

            }
        } catch (JsonProcessingException e) {
            logger.info("WorkBenchConfigPlanEdit.fieldDispMapClosedCallBack fail:" + e.getMessage());
        }
    }

    /**
     * Restricts the entity lookup to pmts_materialreqlist and adds a not-in condition on number
     * built from the confentity id of each row that has one.
     */
    private void beforeConfEntitySelect(BeforeF7SelectEvent beforeF7SelectEvent) {
        //实体定义
        Set<String> entityTypeSet = new HashSet() {{
            add("pmts_materialreqlist");
        }};
        Set<String> hasConfEntitys = new HashSet(2);
        DynamicObjectCollection confEntry = getModel().getEntryEntity("configentry");

        if (CollectionUtils.isNotEmpty(confEntry)) {
            for (DynamicObject entryObj : confEntry) {
                String confEntityId = entryObj.getString("confentity.id");
                if (StringUtils.isNotEmpty(confEntityId)) {
                    hasConfEntitys.add(confEntityId);
                }
            }
        }
        beforeF7SelectEvent.addCustomQFilter(new QFilter("number", "in", entityTypeSet.toArray(new String[]{}))
                .and("number", "not in", hasConfEntitys.toArray(new String[]{})));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        // 删除配置实体行
        if (DELETECONFIGENTRY.equals(operateKey)) {
            DynamicObject curConfEntryRowObj = getCurConfEntryRowObj();
            if (curConfEntryRowObj != null) {
                // Rows added by hand have fromgantt false and can be deleted.
                boolean fromGantt = curConfEntryRowObj.getBoolean("fromgantt");
                if (fromGantt) {
                    getView().showTipNotification(ResManager.loadKDString("该分录不允许删除，请在甘特图数据源上维护。",
                            "WorkBenchConfigPlanEdit_4", "mmc-pmts-formplugin", new Object[0]));
                    args.setCancel(true);
                }
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String changedName = e.getProperty().getName();
        Object newValue = e.getChangeSet()[0].getNewValue();
        //过滤条件
        if ("filtertext".equals(changedName)) {
            // Editing the readable filter text makes the stored JSON stale, so the tag is cleared;
            // closedCallBack avoids this by writing in init mode.
            getModel().setValue("filter_tag", null);
        } else if ("confentity".equals(changedName)) {
            DynamicObject newObj = (DynamicObject) newValue;
            changeEntryData(newObj);
        } else if ("fielddispmap".equals(changedName)) {
            // Blanking the mapping text clears the current row's mapping; the non-blank texts
            // written by setConfigured leave it untouched.
            emptyClearFieldMapSubEntryMap(e);
        } else if ("mulprojtypes".equals(changedName)) {
            setProjTypeFilterJson(e);
        } else if ("headfiltertext".equals(changedName)) {
            // A blank text, typed in or set by setProjTypeFilterJson when no project types remain,
            // also drops the stored filter JSON.
            if (StringUtils.isBlank(newValue)) {
                // 清空选择的显示项目时去除保存的项目类型标签
                this.getModel().setValue("headfilter_tag", null);
            }
        } else if ("applicondition".equals(changedName)) {
            if (StringUtils.isBlank(newValue)) {
                this.getModel().setValue("applicond_save_tag", null);
            }
        } else if ("fieldconfig".equals(changedName)) {
            // A new header field definition makes every row's mapping invalid, so all of them are
            // cleared.
            clearFieldMapping();
        } else if ("configured".equals(changedName)) {
            int rowIndex = e.getChangeSet()[0].getRowIndex();
            setConfigured((Boolean) newValue, rowIndex);
        }
    }

    /**
     * Keeps the mapping text of one row in line with its flag, e.g. TRUE gives the configured text
     * and FALSE or null the not-configured text.
     */
    private void setConfigured(Boolean newValue, Integer rowIndex) {
        getModel().setValue("fielddispmap", getConfigStr(newValue), rowIndex);
    }

    private void clearFieldMapping() {
        // Subentries of every row are cleared directly on the objects inside init mode, then the
        // whole view is refreshed once.
        getModel().beginInit();
        DynamicObjectCollection entryentityCols = getModel().getEntryEntity("configentry");

        if (CollectionUtils.isNotEmpty(entryentityCols)) {
            for (int index = 0; index < entryentityCols.size(); ++index) {
                DynamicObject entryentity = entryentityCols.get(index);
                DynamicObjectCollection subentryentryCols = entryentity.getDynamicObjectCollection("fieldmapsubentry");
                if (CollectionUtils.isNotEmpty(subentryentryCols)) {
                    subentryentryCols.clear();
                }
            }
        }

        getModel().endInit();
        getView().updateView();
        // Written outside init mode so each row's configured handler resets its mapping text; this
        // loop reads the size again, so it covers every row.
        for (int index = 0; index < entryentityCols.size(); ++index) {
            getModel().setValue("configured", Boolean.FALSE, index);
        }
    }

    private void setProjTypeFilterJson(PropertyChangedArgs e) {
        // An empty selection clears the header filter text, which in turn clears headfilter_tag
        // through the headfiltertext branch of propertyChanged.
        DynamicObjectCollection newValue = (DynamicObjectCollection) e.getChangeSet()[0].getNewValue();
        //如果未设置项目类型需要将条件设置为空
        if (!CollectionUtils.isEmpty(newValue)) {
            String projTypeFilterJson = projectTypeJson();
            // Builds the same map shape the filter dialog returns, so getFilterTagAndValue and
            // translateJsonString can be reused for the header text, with pmpd_project as the
            // entity.
            HashMap<Object, Object> map = new HashMap<Object, Object>(2);
            map.put("number", "pmpd_project");
            map.put("filterString", projTypeFilterJson);
            this.getModel().setValue("headfilter_tag", projTypeFilterJson);
            this.getModel().setValue("headfiltertext",
                    translateJsonString(getFilterTagAndValue(map, "filterString"),
                            getFilterTagAndValue(map, "number")));

        } else {
            this.getModel().setValue("headfiltertext", null);
        }
    }

    private void emptyClearFieldMapSubEntryMap(PropertyChangedArgs e) {
        Object newValue = e.getChangeSet()[0].getNewValue();

        // Only a blank text triggers the clear; then the mapping subentry of the current row is
        // deleted.
        if (StringUtils.isBlank(newValue)) {
            getModel().deleteEntryData("fieldmapsubentry");
            // Writing TRUE before FALSE makes the final write a change from TRUE, so the
            // configured handler sees FALSE and writes the not-configured text back into the
            // blanked field.
            getModel().setValue("configured", Boolean.TRUE, getCurConfEntryIndex().intValue());
            getModel().setValue("configured", Boolean.FALSE, getCurConfEntryIndex().intValue());
        }
    }

    /**
     * A new entity invalidates everything tied to the old one, so the row is reset before defaults
     * for the new entity are filled in.
     */
    private void changeEntryData(DynamicObject newObj) {
        boolean notEmptyNew = newObj != null;
        boolean isMaterial = notEmptyNew && "pmts_materialreqlist".equals(newObj.get("number"));
        int curConfEntryIndex = getCurConfEntryIndex();
        // Clearing filtertext outside init mode also clears filter_tag through propertyChanged.
        getModel().setValue("filtertext", null, curConfEntryIndex);
        getModel().setValue("filter", null, curConfEntryIndex);
        getModel().setValue("fieldsort", null, curConfEntryIndex);
        getModel().setValue("fieldsortflag", null, curConfEntryIndex);
        getModel().setValue("tablelayout", null, curConfEntryIndex);
        // Setting the flag to FALSE updates the mapping text through the configured handler.
        getModel().setValue("configured", Boolean.FALSE, curConfEntryIndex);
        getModel().setValue("pnodestr", null, curConfEntryIndex);
        getModel().deleteEntryData("fieldmapsubentry");

        if (notEmptyNew) {
            // A cleared entity leaves tablelayout empty; otherwise the entity's layout from
            // WorkBenchConfigHelper is the default.
            getModel().setValue("tablelayout",
                    WorkBenchConfigHelper.getOrigFormId(newObj.getString("number")), curConfEntryIndex);
        }

        if (isMaterial) {
            // Only the material request list gets the parent-node settings; other entities keep
            // pnodestr null.
            getModel().setValue("pnodestr", MATERIL_PNODEO_STR, curConfEntryIndex);
        }
    }

    /**
     * 验证实体是否选择
     */
    private void validateEntryEntityEntered() {
        // With no current row there is nothing to check and no exception is raised.
        DynamicObject curConfEntryRowObj = getCurConfEntryRowObj();
        if (curConfEntryRowObj != null) {
            Object confEntity = curConfEntryRowObj.get("confentity");
            if (confEntity == null) {
                throw new KDBizException(ResManager.loadKDString("实体定义为空,请先给实体定义赋值。",
                        "WorkBenchConfigPlanEdit_0", "mmc-pmts-formplugin", new Object[0]));
            }
        }
    }

    /**
     * 分录行中的过滤事件
     */
    private void entryFilterClick(String actionId) {
        // Throws when the current row has no entity, so the confentity lookup below is not null.
        DynamicObject curConfEntryRowObj = getCurConfEntryRowObj();
        this.validateEntryEntityEntered();
        if (curConfEntryRowObj != null) {
            // Passes the entity number and the stored filter JSON so the dialog opens on the row's
            // saved condition.
            this.filterTextClick(actionId, curConfEntryRowObj.getDynamicObject("confentity").getString("number"), curConfEntryRowObj.getString("filter_tag"));
        }
    }

    private void fieldSortClick(String key) {
        // A missing sort flag is passed as an empty string, so the sort dialog starts with no
        // saved order.
        String oldSortStr = ObjectUtils.isEmpty(getModel().getValue("fieldsortflag")) ? ""
                : (String) getModel().getValue("fieldsortflag");
        OpenBillFieldUtil.openBillFieldListEntry("confentity", "confentity", this.getView(),
                new CloseCallBack(this, key), false, oldSortStr);
    }

    /**
     * Opens the filter dialog modally; the action id given here is what closedCallBack uses to
     * route the result.
     */
    private void filterTextClick(String actionId, String entityobj, String billfilterstr) {

        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("msplan_filter_condition");
        showParameter.setCaption(ResManager.loadKDString("过滤", "WorkBenchConfigPlanEdit_1", "mmc-pmts-formplugin", new Object[0]));
        showParameter.setCustomParam("billfilterstr", billfilterstr);
        showParameter.setCustomParam("entityobj", entityobj);
        showParameter.setCloseCallBack(new CloseCallBack(this, actionId));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    private String getFilterTagAndValue(Object returnData, String key) {
        // Expects a Map; any other return type fails with a ClassCastException, and a missing key
        // gives null.
        return (String) ((Map) returnData).get(key);
    }

    /**
     * 将json格式的过滤条件生成为客户可理解的语义
     */
    protected String translateJsonString(String filters, String number) {
        // Returns null unless both the JSON and the entity number are present, so a cleared filter
        // gives a cleared text.
        if (!StringUtils.isBlank(filters) && !StringUtils.isBlank(number)) {
            FilterCondition filterCondition = SerializationUtils.fromJsonString(filters, FilterCondition.class);
            MainEntityType mainType = MetadataServiceHelper.getDataEntityType(number);
            // The readable text comes from convertFilterCondition, which also empties the value
            // lists of formula rows in filterCondition.
            String filterStr = this.convertFilterCondition(filterCondition, mainType);
            FilterBuilder fb = new FilterBuilder(mainType, filterCondition, false);
            UserService userService = new UserService();
            fb.setUserService(userService);
            fb.buildFilter(false);
            return filterStr;
        } else {
            return null;
        }
    }

    /**
     * 包括公式字段的过滤
     */
    protected String convertFilterCondition(FilterCondition filterCondition, MainEntityType mainType) {
        // Builds the text one row at a time: each row is put alone in a one-row condition,
        // rendered by FilterBuilder and then wrapped in its own saved brackets.
        List<SimpleFilterRow> simpleFilterRows = filterCondition.getFilterRow();
        Iterator<SimpleFilterRow> simpleFilterRowIterator = simpleFilterRows.iterator();
        StringBuilder filterStr = new StringBuilder();
        // Reused for each single-row condition and cleared after each build, so fc never holds
        // more than one row.
        List<SimpleFilterRow> filterRow = new ArrayList(16);
        FilterCondition fc = new FilterCondition();
        // One-based position of the current row; equal to size only at the last row, which gets no
        // joining word.
        int row = 1;
        int size = simpleFilterRows.size();

        while (simpleFilterRowIterator.hasNext()) {
            SimpleFilterRow simpleFilterRow = simpleFilterRowIterator.next();
            String leftBracket = simpleFilterRow.getLeftBracket();
            String rightBracket = simpleFilterRow.getRightBracket();
            // Brackets are removed before building so FilterBuilder renders a single row without
            // them; they are put back once the row is done.
            simpleFilterRow.setLeftBracket("");
            simpleFilterRow.setRightBracket("");
            String logicDesc = "";
            String logic = simpleFilterRow.getLogic();
            // Logic 1 is shown as or and any other value as and, e.g. rows (x with logic 1 and y)
            // give "(x-text or y-text) ".
            if ("1".equals(logic)) {
                logicDesc = ResManager.loadKDString("或者", "DataSoureEdit_14",
                        "mpscmm-msplan-formplugin", new Object[0]);
            } else {
                logicDesc = ResManager.loadKDString("并且", "DataSoureEdit_15",
                        "mpscmm-msplan-formplugin", new Object[0]);
            }

            String fieldName = simpleFilterRow.getFieldName();
            List<FilterValue> filterValues = simpleFilterRow.getValue();
            UserService userService = new UserService();
            // A formula row with values is left out of the text and its value list is replaced
            // with an empty one.
            if (fieldName.endsWith(SUFFIX) && filterValues != null && !filterValues.isEmpty()) {
                simpleFilterRow.setValue(new ArrayList(0));
            } else {
                filterRow.add(simpleFilterRow);
                fc.setFilterRow(filterRow);
                FilterBuilder fb = new FilterBuilder(mainType, fc, false);
                fb.setUserService(userService);
                fb.buildFilter(false);
                filterRow.clear();
                // The last row ends with a space only, while earlier rows also get the joining
                // word taken from their own logic.
                if (size == row) {
                    filterStr.append(leftBracket).append(fb.getFilterString().trim()).append(rightBracket)
                            .append(' ');
                } else {
                    filterStr.append(leftBracket).append(fb.getFilterString().trim()).append(rightBracket).append(' ').append(logicDesc).append(' ');
                }
            }

            // Brackets are restored so the caller's condition keeps its grouping after the text is
            // built.
            simpleFilterRow.setLeftBracket(leftBracket);
            simpleFilterRow.setRightBracket(rightBracket);
            ++row;
        }
        return filterStr.toString();
    }

}
