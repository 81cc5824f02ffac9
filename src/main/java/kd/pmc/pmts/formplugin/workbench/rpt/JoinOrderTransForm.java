/*
 * Joins contract rows of a report with order rows. validFields lets the step run only when both
 * entryid_c and conbillentryid_o are present. transform then looks in the report config for one
 * source block on a sales or purchase order entity and one on a sales or purchase contract entity.
 * When both exist, it hands each group to JoinOrderFunction with the order entity id, the select
 * column string, the order filter and the shown report columns of both blocks.
 */
package kd.pmc.pmts.formplugin.workbench.rpt;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algox.DataSetX;
import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.ReportDataHandle;
import kd.bplat.scmc.report.core.tpl.IReportDataHandle;
import kd.pmc.pmts.formplugin.workbench.rpt.salsynthesis.JoinOrderFunction;

/**
 * @description 合同数据关联订单数据（销售合同关联销售订单，采购合同关联采购订单）
 */
public class JoinOrderTransForm extends AbstractDataXTransform {

    public JoinOrderTransForm(ReportDataCtx ctx) {
        super(ctx);
    }

    @Override
    public boolean validFields(List<String> fields) {
        String[] mustFields = {"entryid_c", "conbillentryid_o"};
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
        List<SrcBlockConf> srcBlockConf = this.ctx.getReportConf().getSrcBlockConf();

        SrcBlockConf conBlockConf = null;
        SrcBlockConf orderBlockConf = null;
        // When several blocks match, the last one in the list wins for each role.
        for (SrcBlockConf blockConf : srcBlockConf) {
            if (ConmEntityConst.ENTITY_SALORDER.equals(blockConf.getSrcEntity()) || ConmEntityConst.ENTITY_PURORDER.equals(blockConf.getSrcEntity())) {
                orderBlockConf = blockConf;
            }
            if (ConmEntityConst.ENTITY_SALCONTRACT.equals(blockConf.getSrcEntity()) || ConmEntityConst.ENTITY_PURCONTRACT.equals(blockConf.getSrcEntity())) {
                conBlockConf = blockConf;
            }
        }
        // Joins only when the config has both an order block and a contract block (sales or purchase).
        if (orderBlockConf != null && conBlockConf != null) {
            srcData = srcData.reduceGroup(new JoinOrderFunction(orderBlockConf.getSrcEntity(),
                    srcData.getRowMeta(), buildSelectCols(orderBlockConf),
                    getOrderQFilter(orderBlockConf),
                    this.getShowFields(orderBlockConf),
                    this.getShowFields(conBlockConf)));
        }
        return srcData;
    }

    private QFilter getOrderQFilter(SrcBlockConf orderBlockConf) {
        // The config is loaded again by report entity rather than taken from the context. Each
        // block whose source entity equals the order block's adds its data filter through and,
        // starting from the always-true 1=1.
        ReportConf reportConf = ReportDataHandle.loadReportConf(this.ctx.getReportEntity());
        QFilter orderQfilter = QFilter.of("1=1");
        for (SrcBlockConf blockConf : reportConf.getSrcBlockConf()) {
            if (orderBlockConf.getSrcEntity().equals(blockConf.getSrcEntity())) {
                orderQfilter.and(blockConf.getDataFs());
            }
        }
        return orderQfilter;
    }

    private String buildSelectCols(SrcBlockConf block) {
        // Builds comma-separated entries of source column, a space, then report column, keeping
        // only report columns in the big-table set. For example, a map of qty_o to qty and amt_o
        // to amount, with only qty_o kept, gives "qty qty_o". Entry order follows the map's
        // iteration.
        Set<String> fields = this.getBigTableFields(ctx);
        Map<String, String> repoColSrcColMap = block.getRepoColFullSrcColMap();
        StringBuilder selectCols = new StringBuilder();
        int i = 0;
        for (Map.Entry<String, String> entry : repoColSrcColMap.entrySet()) {
            if (fields.contains(entry.getKey())) {
                // i counts kept entries, so a comma goes before every entry except the first.
                if (i++ != 0) {
                    selectCols.append(',');
                }
                selectCols.append(entry.getValue()).append(' ').append(entry.getKey());
            }
        }
        return selectCols.toString();
    }

    private Set<String> getBigTableFields(ReportDataCtx ctx) {
        Set<String> bigTableCols = new HashSet<>(32);
        bigTableCols.addAll(ctx.getShowKeyCols());
        bigTableCols.addAll(ctx.getShowQtyCols());
        ReportConf reportConf = ctx.getReportConf();
        for (IReportDataHandle plugin : reportConf.getPlugins()) {
            // Each report plugin may add or remove columns in the set, and the set is rebuilt on
            // every call.
            plugin.handleBigtableCols(bigTableCols, ctx);
        }
        return bigTableCols;
    }

    private String[] getShowFields(SrcBlockConf blockConf) {
        Set<String> allFields = this.getBigTableFields(this.ctx);
        Set<String> showFields = new HashSet<>();
        Map<String, String> repoColSrcColMap = blockConf.getRepoColFullSrcColMap();
        // Keeps only the block's report column keys that are in the big-table set; because the
        // result is a HashSet, its order is not fixed.
        for (String key : repoColSrcColMap.keySet()) {
            if (allFields.contains(key)) {
                showFields.add(key);
            }
        }
        return showFields.toArray(new String[showFields.size()]);
    }

}
