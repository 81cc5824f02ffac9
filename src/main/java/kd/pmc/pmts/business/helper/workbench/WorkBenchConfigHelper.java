/*
 * Reads workbench configuration metadata: the chain of entities referenced by one Gantt
 * data-source row, and the bos_formmeta records whose number equals an entity number. Those
 * records come back either as a number-to-id map or as one fuller record.
 */
package kd.pmc.pmts.business.helper.workbench;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 工作台配置方案帮助类
 */
public class WorkBenchConfigHelper {
    private static final String BOS_FORMMETA = "bos_formmeta";

    /**
     * 甘特数据源实体行引用的实体（自上而下：上上级分组、上级分组、分组、实体）
     * @param entitySelectRow 甘特数据源的实体选择行
     * @return 实体编码（实体的主键）
     */
    public static List<String> getEntityObjs(DynamicObject entitySelectRow) {
        // Null references are skipped, so a row that fills only groupentity and entity yields two
        // keys, the group first.
        List<String> entityPKValues = new ArrayList<>(4);
        for (String field : new String[]{"upupgroupentity", "upgroupentity", "groupentity", "entity"}) {
            DynamicObject entity = entitySelectRow.getDynamicObject(field);
            if (entity != null) {
                entityPKValues.add(String.valueOf(entity.getPkValue()));
            }
        }
        return entityPKValues;
    }

    /**
     * 实体的原始表单（编码与实体编码相同的表单元数据）
     * @return 实体编码 -> 表单元数据id
     */
    public static Map<String, String> getOrigFormId(Set<String> entityNumbers) {
        // Numbers without a matching form are simply absent from the map; if two forms shared a
        // number, the one loaded later wins.
        Map<String, String> formIds = new HashMap<>(entityNumbers.size());
        DynamicObject[] forms = BusinessDataServiceHelper.load(BOS_FORMMETA, "id,number",
                new QFilter[]{new QFilter("number", "in", entityNumbers)});
        for (DynamicObject form : forms) {
            formIds.put(form.getString("number"), form.getString("id"));
        }
        return formIds;
    }

    /**
     * 实体的原始表单元数据，没有时为null
     */
    public static DynamicObject getOrigFormId(String entityNumber) {
        // loadSingle gives null when nothing matches; this overload is chosen by passing one
        // String instead of a Set.
        return BusinessDataServiceHelper.loadSingle(BOS_FORMMETA, "id,number,name,masterid,basedatafield",
                new QFilter[]{new QFilter("number", "=", entityNumber)});
    }
}
