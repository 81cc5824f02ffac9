/*
 * Converts quantity columns by material unit inside a DataSetX report pipeline. validFields
 * returns false as soon as any name in mustFields is missing from the input fields. transform then
 * passes every row to UnitConvertFunction through reduceGroup, along with the material column, the
 * two unit columns and four quantity columns.
 */
package kd.pmc.pmts.formplugin.workbench.rpt;

import java.util.List;

import kd.bos.algox.DataSetX;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.pmc.pmts.formplugin.workbench.rpt.salsynthesis.UnitConvertFunction;

/**
 * 按物料单位换算数量字段
 */
public class UnitConvertTransform extends AbstractDataXTransform {
    private static String[] mustFields = new String[]{"material_c", "unit_c", "unit_o", "qty_o","receiveqty_o","invqty_o","returnqty_o", "payablepriceqty_c"};
    public UnitConvertTransform(ReportDataCtx ctx) {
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
        // The source row meta lets the function find these columns by name, so they must exist
        // under exactly these names.
        UnitConvertFunction convertFunction = new UnitConvertFunction(srcData.getRowMeta(), "material_c", "unit_o", "unit_c", new String[]{"qty_o","receiveqty_o","invqty_o","returnqty_o"});
        return srcData.reduceGroup(convertFunction);
    }
}
