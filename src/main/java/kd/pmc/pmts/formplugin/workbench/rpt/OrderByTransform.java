/*
 * Sorts contract report rows, then clears chosen columns on total rows through
 * ClearSumRowColumnFunction; the clearing runs whether or not a sort happened. The step runs only
 * when biztime_c, billno_c and lineno_c all exist.
 */
package kd.pmc.pmts.formplugin.workbench.rpt;

import java.util.List;
import java.util.Set;

import kd.bos.algox.DataSetX;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.pmc.pmts.formplugin.workbench.rpt.salsynthesis.ClearSumRowColumnFunction;

/**
 * @description 排序
 */
public class OrderByTransform extends AbstractDataXTransform {

    private static String[] mustFields = {"biztime_c", "billno_c", "lineno_c"};

    private static String[] orderFields = {"biztime_c", "billno_c"};

    public OrderByTransform(ReportDataCtx ctx) {
        super(ctx);
    }

    @Override
    public boolean validFields(List<String> fields) {
        boolean valid = true;
        for (String field : mustFields) {
            if (!fields.contains(field)) {
                valid = false;
                break;
            }
        }
        return valid;
    }

    @Override
    public DataSetX transform(DataSetX srcData) {
        Set<String> sumKeyCols = this.ctx.getSumKeyCols();
        boolean isOrderBy = true;
        // With grouping, sorting happens only if both biztime_c and billno_c are grouping keys.
        // For example, sum keys {billno_c} skip the sort, while an empty set always sorts.
        if(sumKeyCols.size() > 0) {
            // 排序字段为分组字段才执行排序
            for (String orderField : orderFields) {
                if (!sumKeyCols.contains(orderField)) {
                    isOrderBy = false;
                    break;
                }
            }
        }
        if (isOrderBy) {
            if (sumKeyCols.size() > 0) {
                // With grouping, linetype is placed before lineno_c, so the rows of each bill are
                // ordered by line type first.
                srcData = srcData.orderBy(new String[]{"biztime_c desc", "billno_c desc", "linetype", "lineno_c"});
            } else {
                srcData = srcData.orderBy(new String[]{"biztime_c desc", "billno_c desc", "lineno_c"});
            }
        }
        // 清理合计行的指定列
        srcData = srcData.reduceGroup(new ClearSumRowColumnFunction(new String[]{"biztime_c", "qty_o",
                "receiveqty_o", "invqty_o", "returnqty_o", "payablepriceqty_c"}));
        return srcData;
    }
}
