/*
 * Sorts a report dataset as one step of the report's transform chain. The stored sort expressions
 * are first passed with the dataset's row metadata through PurRptHelper.removeUnOrderField, and
 * nothing is sorted when that leaves no field. When fields remain, the presence or absence of
 * subtotal key columns decides which path performs the sort.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.purorder;

import java.util.List;
import java.util.Set;

import kd.bos.algox.DataSetX;
import kd.bos.entity.plugin.support.util.ObjectUtils;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;

public class OrderByTransform implements IDataXTransform {

    /**
     * Sort expressions in "field direction" form, for example "billno desc"; sumKeyCols holds the
     * report's subtotal key columns.
     */
    List<String> orderByFieldList;
    Set<String> sumKeyCols;

    public OrderByTransform(List<String> orderByFieldList, Set<String> sumKeyCols) {
        this.orderByFieldList = orderByFieldList;
        this.sumKeyCols = sumKeyCols;
    }

    @Override
    public DataSetX doTransform(DataSetX srcData) {
        String[] orderByFields = PurRptHelper.removeUnOrderField(srcData.getRowMeta(),
                orderByFieldList.toArray(new String[]{}));
        String[] groupDimensions = sumKeyCols.toArray(new String[]{});
        if (!ObjectUtils.isEmpty(orderByFields) && !ObjectUtils.isEmpty(groupDimensions)) {
            srcData = orderByWithSubtotal(srcData, orderByFields, groupDimensions);
        }
        // 无小计维度则直接排序
        if (!ObjectUtils.isEmpty(orderByFields) && ObjectUtils.isEmpty(groupDimensions)) {
            srcData = srcData.orderBy(orderByFields);
        }
        return srcData;
    }

    /**
     * data按照orderByFields进行orderby
     */
    public static DataSetX orderByWithSubtotal(
            DataSetX dataSetX, String[] orderByFields, String[] subtotalDimensions) {
        return dataSetX.orderBy(orderByFields);
    }
}
