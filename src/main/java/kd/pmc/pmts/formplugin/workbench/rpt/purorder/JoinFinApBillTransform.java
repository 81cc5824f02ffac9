/*
 * Runs JoinFinApBillFunction on report data only when the report has a purchase order source
 * block, grouping the rows by invoicing supplier and reducing each group. The order columns kept
 * are the block's report columns that also appear among the report's big-table columns after the
 * plugins adjust them. Without such a block the data is returned unchanged.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.purorder;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algox.DataSetX;
import kd.bos.algox.Grouper;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.bplat.scmc.report.core.tpl.IReportDataHandle;

public class JoinFinApBillTransform implements IDataXTransform {

    public ReportDataCtx ctx;

    public JoinFinApBillTransform(ReportDataCtx ctx) {
        this.ctx = ctx;
    }

    @Override
    public DataSetX doTransform(DataSetX srcData) {

        List<SrcBlockConf> srcBlockConf = ctx.getReportConf().getSrcBlockConf();
        SrcBlockConf orderBlockConf = null;
        // If several blocks name the purchase order entity, the last one found is used.
        for (SrcBlockConf blockConf : srcBlockConf) {
            if ("pm_purorderbill".equals(blockConf.getSrcEntity())) {
                orderBlockConf = blockConf;
            }
        }

        if (orderBlockConf != null) {

            // Each supplier group gets its own payable query inside the function, filtered by that
            // group's suppliers.
            Grouper groupby = srcData.groupBy(new String[]{"invoicesupplier"});

            srcData = groupby.reduceGroup(new JoinFinApBillFunction(srcData.getRowMeta(), getShowFields(orderBlockConf)));
        }
        return srcData;
    }

    /**
     * 获取采购订单数据块中报表要显示的字段。
     */
    private String[] getShowFields(SrcBlockConf blockConf) {

        // 查出报表配置了那些字段
        Set<String> allFields = getBigTableFields(ctx);

        Set<String> showFields = new HashSet<>();
        Map<String, String> repoColSrcColMap = blockConf.getRepoColFullSrcColMap();

        // Only mapped report columns that are also shown in the big table are kept; a HashSet
        // holds them, so their order is not fixed.
        for (String key : repoColSrcColMap.keySet()) {
            if (allFields.contains(key)) {
                showFields.add(key);
            }
        }

        return showFields.toArray(new String[showFields.size()]);
    }

    /**
     * 汇总报表大表的显示列，并交由各报表插件处理
     */
    private Set<String> getBigTableFields(ReportDataCtx ctx) {
        Set<String> bigTableCols = new HashSet<>(32);
        bigTableCols.addAll(ctx.getShowKeyCols());
        bigTableCols.addAll(ctx.getShowQtyCols());
        ReportConf reportConf = ctx.getReportConf();
        // Plugins may adjust the column set; every plugin must implement IReportDataHandle.
        for (IReportDataHandle plugin : reportConf.getPlugins()) {
            plugin.handleBigtableCols(bigTableCols, ctx);
        }
        return bigTableCols;
    }


}
