/*
 * Fills the "entryentity" grid of a child editing page with workbench field-display rows, lets the
 * user pick a source-bill field for each row, and returns the rows to the parent page as JSON. On
 * creation it has two paths. If the parent passed a "configModels" JSON list, that list is merged
 * with the pmts_wkbenchfield_def definition, sorted, given rebuilt captions and loaded. Otherwise
 * the rows come straight from the definition. A click on the entityfield text opens a picker whose
 * result comes back through closedCallBack under the action id "entityfield". The btok operation
 * is blocked unless a row is flagged isprojstruct, and it then sends the rows back to the parent.
 */
package kd.pmc.pmts.formplugin.workbench;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.logorm.utils.ObjectMapperUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mpscmm.msplan.formplugin.gantt.OpenBillFieldUtil;
import kd.mpscmm.msplan.mrp.business.helper.BillFieldEntityHelper;
import kd.pmc.pmts.common.model.WorkBenchConfigFieldMappingModel;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Descriptin 工作台字段显示配置-子页面编辑界面控制类
 **/
public class FieldDispConfigEdit extends AbstractFormPlugin {
    /**
     * Resource project name passed to ResManager.loadKDString for this plugin's tip texts.
     */
    private static final String SYSTEM_TYPE = "mmc-pmts-formplugin";
    private static final Log logger = LogFactory.getLog(FieldDispConfigEdit.class);

    private static final String prop="prop";
    /**
     * Operation key checked in both beforeDoOperation (validation) and afterDoOperation (returning
     * data).
     */
    public static final String BTOK = "btok";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TextEdit entityField = this.getView().getControl("entityfield");
        // The listener is registered only when the control exists on the page, so click() fires
        // for entityfield only in that case.
        if (entityField != null) {
            entityField.addClickListener(this);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        if("entityfield".equals(name)){
            // Editing the caption of a row clears that row's stored field path, so a caption
            // and a path from different selections never stay paired.
            this.getModel().setValue("entityfieldprop",null,e.getChangeSet()[0].getRowIndex());
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control c = (Control) evt.getSource();
        String key = c.getKey();
        if(StringUtils.equals("entityfield" ,key)){
            // The CloseCallBack action id "entityfield" is what closedCallBack matches to write
            // the picked field back into the current row.
            OpenBillFieldUtil.openBillFieldList("entryentity", "srcbills", "false", this.getView(), new CloseCallBack(this, "entityfield"), Boolean.FALSE);
        }
    }



    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        // The parent must pass fieldConfigId as a numeric String; a missing or non-numeric value
        // throws here before any row is built.
        Long fieldConfigId = Long.parseLong((String) customParams.get("fieldConfigId"));
        String configModelStr = (String) customParams.get("configModels");
        // srcbills is filled first because the caption step below reads it back to find the source
        // bill's metadata.
        getModel().setValue("srcbills",getView().getFormShowParameter().getCustomParam("entityNumber"));

        // 如果有已保存的字段配置信息
        if (StringUtils.isNotBlank(configModelStr)) {
            // Only a JSON parse failure is caught; it is logged, and the grid then stays empty,
            // because the database fallback is in the else branch.
            try {
                // 从缓存中加载数据(这里的数据可能已经被删减)
                List<WorkBenchConfigFieldMappingModel> models =
                        ObjectMapperUtils.getMapper(false).readValue(configModelStr,
                                new TypeReference<List<WorkBenchConfigFieldMappingModel>>(){});
                // 将已保存的字段信息合并到缓存信息中
                updateModels(models, fieldConfigId);

                // Without a source bill, the captions are not rebuilt, but the merged rows are
                // still loaded.
                DynamicObject srcbills = (DynamicObject) getModel().getValue("srcbills");
                if (srcbills != null) {
                    // 加载字段显示全称
                    MainEntityType srcbillMainType =
                            MetadataServiceHelper.getDataEntityType(srcbills.getString("number"));

                    for (WorkBenchConfigFieldMappingModel model : models) {
                        String fieldConfTag = model.getFieldConfTag();
                        // A blank field path gives an empty caption, which is the case for
                        // definition rows that were not in the cached list.
                        String fieldCaption = "";
                        if (StringUtils.isNotBlank(fieldConfTag)) {
                            // A multi-field path such as "a,b" is captioned part by part, which
                            // builds "capA,capB," before the trailing comma is cut off.
                            if (fieldConfTag.contains(",")) {
                                StringBuilder fieldCaptionStr = new StringBuilder();
                                String[] fileds = fieldConfTag.split("\\,");
                                for (String filed : fileds) {
                                    fieldCaptionStr.append(BillFieldEntityHelper.buildPropFullCaption(srcbillMainType, filed))
                                            .append(",");
                                }
                                fieldCaption = fieldCaptionStr.substring(0, fieldCaptionStr.length() - 1);
                            } else {
                                fieldCaption = BillFieldEntityHelper.buildPropFullCaption(srcbillMainType, fieldConfTag);
                            }
                        }
                        // The caption is computed from the stored path on each load rather than
                        // taken from the cached JSON.
                        model.setFieldConf(fieldCaption);
                    }
                }

                // 加载缓存数据
                loaDataFromSaved(models);
            } catch (JsonProcessingException jsonProcessingException) {
                logger.info("FieldDispConfigEdit#afterCreateNewData fail:" + jsonProcessingException.getMessage());
            }
        }
        else{
            // 加载数据库中缓存数据
            loadDataFromSearch(fieldConfigId);
        }
    }

    /**
     * 合并缓存中字段信息与数据库值
     * @param models 缓存值
     * @param fieldConfigId 字段信息Id
     */
    private void updateModels(List<WorkBenchConfigFieldMappingModel> models,Long fieldConfigId){
        // The database definition is the reference: cached rows missing from it are dropped, and
        // rows found only in it are added.
        List<WorkBenchConfigFieldMappingModel> configModels = loadModelsFromSearch(fieldConfigId);
        Map<Long, WorkBenchConfigFieldMappingModel> entryToModelMap = new HashMap<>(models.size());
        // Rows are keyed by entry id; if an id repeats, the last row read wins.
        configModels.forEach(t -> entryToModelMap.put(t.getFieldConfEntryId(), t));
        Iterator<WorkBenchConfigFieldMappingModel> iter = models.iterator();
        while(iter.hasNext()){
            WorkBenchConfigFieldMappingModel model = iter.next();
            // 检查 缓存字段值是否还存在于数据库中
            Long fieldConfEntryId = model.getFieldConfEntryId();
            // A match means the cached row keeps its own field mapping (fieldConf and
            // fieldConfTag) while its definition values are refreshed below.
            WorkBenchConfigFieldMappingModel curModel = entryToModelMap.get(fieldConfEntryId);
            if(curModel==null){
                // 不存在就删除，可能是数据库值已经被删
                iter.remove();
            }
            else{
                // 查看是否需要更新字段选项基本信息
                model.setProjStruct(curModel.getProjStruct());
                model.setFieldName(curModel.getFieldName());
                model.setFieldIndentif(curModel.getFieldIndentif());
                model.setColWidth(curModel.getColWidth());
                // rowCount is overwritten with the definition's seq, so the sort follows the
                // database order, not the cached order.
                model.setRowCount(curModel.getRowCount());
                // The matched entry is removed, so the map ends up holding only definition rows
                // that the cache did not have.
                entryToModelMap.remove(fieldConfEntryId);
            }
        }
        // The added definition rows carry no field path, so they load with an empty caption and
        // mapping.
        if(entryToModelMap.size()>0){
            // 将数据库中新增字段也加入
            models.addAll(entryToModelMap.values());
        }
        // 将字段配置按 rowCount 属性从小到大排列
        Collections.sort(models, new Comparator<WorkBenchConfigFieldMappingModel>() {
            @Override
            public int compare(WorkBenchConfigFieldMappingModel o1,
                               WorkBenchConfigFieldMappingModel o2) {
                // The sort is ascending by seq, and Collections.sort is stable. Example: cached
                // rows with seq 3 and 1 plus a new definition row with seq 2 end up in the order
                // 1, 2, 3.
                return Integer.compare(o1.getRowCount(),o2.getRowCount());
            }
        });
    }

    /**
     * 从缓存中加载已保存的字段配置（已经合并过，所以可以直接加载）
     * @param models 已排好序的字段配置
     */
    private void loaDataFromSaved(List<WorkBenchConfigFieldMappingModel> models) {
        // All rows are created first and then filled by index, so grid row i mirrors
        // models.get(i).
        this.getModel().batchCreateNewEntryRow("entryentity",models.size());
        for(int index=0;index<models.size();index++) {
            this.getModel().setValue("fieldindentif", models.get(index).getFieldIndentif(), index);
            this.getModel().setValue("fieldname", models.get(index).getFieldName(), index);
            this.getModel().setValue("colwidth", models.get(index).getColWidth(), index);
            this.getModel().setValue("fieldconfentryid", models.get(index).getFieldConfEntryId(), index);
            this.getModel().setValue("entityfield", models.get(index).getFieldConf(),index);
            // entityfieldprop is written after entityfield because the propertyChanged handler
            // clears entityfieldprop whenever entityfield changes on a row.
            this.getModel().setValue("entityfieldprop", models.get(index).getFieldConfTag(), index);
            this.getModel().setValue("isprojstruct", models.get(index).getProjStruct(), index);
        }
    }

    /**
     * 从数据库获取的字段配置信息，并未按rowCount排列
     * @param fieldConfigId 字段配置信息Id
     * @return 字段配置列表
     */
    private List<WorkBenchConfigFieldMappingModel> loadModelsFromSearch(Long fieldConfigId) {
        List<WorkBenchConfigFieldMappingModel> result = new ArrayList<>(2);
        // The query joins the header with its entry rows, giving one result row per definition
        // entry of the header whose id equals fieldConfigId.
        DynamicObjectCollection fieldDefColl = QueryServiceHelper.query("pmts_wkbenchfield_def",
                "id,fielddefentry,fielddefentry.id as entryid,fielddefentry.fieldindentif " +
                        "as fieldindentif,fielddefentry.fieldname as fieldname," +
                        "fielddefentry.colwidth as colwidth,fielddefentry.isprojstruct as isprojstruct," +
                        "fielddefentry.seq as seq",
                new QFilter[]{new QFilter("id", "=", fieldConfigId)});
        if (CollectionUtils.isNotEmpty(fieldDefColl)) {
            for (int index = 0; index < fieldDefColl.size(); index++) {
                WorkBenchConfigFieldMappingModel model = new WorkBenchConfigFieldMappingModel();
                model.setFieldIndentif(fieldDefColl.get(index).getString("fieldindentif"));
                model.setFieldName(fieldDefColl.get(index).getString("fieldname"));
                model.setColWidth(fieldDefColl.get(index).getInt("colwidth"));
                model.setFieldConfEntryId(fieldDefColl.get(index).getLong("entryid"));
                model.setProjStruct(fieldDefColl.get(index).getBoolean("isprojstruct"));
                // The entry's seq becomes rowCount, which updateModels uses as the sort key.
                model.setRowCount(fieldDefColl.get(index).getInt("seq"));
                result.add(model);
            }
        }
        return result;
    }

    /**
     * 从数据库中加载数据
     * @param fieldConfigId 初始化字段配置
     */
    private void loadDataFromSearch(Long fieldConfigId) {
        // This path sets no entityfield or entityfieldprop, so every row starts without a field
        // mapping; an empty result creates no rows.
        List<WorkBenchConfigFieldMappingModel> models = loadModelsFromSearch(fieldConfigId);
        if(CollectionUtils.isNotEmpty(models)) {
            this.getModel().batchCreateNewEntryRow("entryentity",models.size());
            for(int index=0;index<models.size();index++) {
                this.getModel().setValue("fieldindentif", models.get(index).getFieldIndentif(), index);
                this.getModel().setValue("fieldname", models.get(index).getFieldName(), index);
                this.getModel().setValue("colwidth", models.get(index).getColWidth(), index);
                this.getModel().setValue("fieldconfentryid", models.get(index).getFieldConfEntryId(), index);
                this.getModel().setValue("isprojstruct", models.get(index).getProjStruct(), index);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate op = (FormOperate) args.getSource();
        String operateKey = op.getOperateKey();
        if(BTOK.equals(operateKey)){
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            Boolean hasprojStruct=false;
            // One flagged row is enough. An empty grid leaves the flag false, so the operation is
            // cancelled as well.
            if(CollectionUtils.isNotEmpty(entryEntity)){
                for(int i=0;i<entryEntity.size();i++){
                    DynamicObject rowObj = entryEntity.get(i);
                    if(rowObj.getBoolean("isprojstruct")){
                        hasprojStruct=true;
                    }
                }
            }
            if(!hasprojStruct){
                this.getView().showTipNotification(ResManager.loadKDString("请维护项目结构。","FieldDispConfigEdit_1",SYSTEM_TYPE, new Object[0]));
                // Cancelling here stops btok, so the tip is shown and nothing is returned to the
                // parent.
                args.setCancel(Boolean.TRUE);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String opKey = afterDoOperationEventArgs.getOperateKey();
        if(BTOK.equals(opKey)){
            // The rows are sent to the parent as a JSON list of WorkBenchConfigFieldMappingModel,
            // the same type afterCreateNewData reads from "configModels".
            List<WorkBenchConfigFieldMappingModel> configModels = getConfigModels();
            this.getView().returnDataToParent(SerializationUtils.toJsonString(configModels));
        }
    }

    private List<WorkBenchConfigFieldMappingModel> getConfigModels(){
        List<WorkBenchConfigFieldMappingModel> models = new ArrayList<>(0);
        DynamicObjectCollection subEntryColl = this.getModel().getEntryEntity("entryentity");
        if(CollectionUtils.isNotEmpty(subEntryColl)){
            models = new ArrayList<>(subEntryColl.size());
            for(DynamicObject subObj:subEntryColl){
                // Each row carries both the displayed caption (entityfield) and the stored field
                // path (entityfieldprop), and the row's seq is passed as the last constructor
                // argument.
                WorkBenchConfigFieldMappingModel model=new WorkBenchConfigFieldMappingModel(subObj.getString("fieldindentif"),subObj.getString("fieldname"),
                        subObj.getInt("colwidth"),subObj.getString("entityfield"),subObj.getString("entityfieldprop"),
                        subObj.getLong("fieldconfentryid"),subObj.getBoolean("isprojstruct"),subObj.getInt("seq"));
                models.add(model);
            }
        }
        return models;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // A null return means the picker closed without a selection, so the row is left unchanged.
        if("entityfield".equals(actionId) && returnData != null){
            // The helper is given the caption and path field keys, the entry key and the srcbills
            // key, so the picked field is written into that row.
            OpenBillFieldUtil.setFieldProp((String) returnData, "entityfield", "entityfieldprop", "entryentity", this.getModel(),"srcbills");
        }
    }
}
