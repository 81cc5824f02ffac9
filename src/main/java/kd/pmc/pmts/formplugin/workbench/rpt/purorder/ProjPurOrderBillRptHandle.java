/*
 * Customises a report built from purchase order bill blocks through callbacks the report framework
 * invokes. It narrows pm_purorderbill blocks with filters built from the query parameters and adds
 * entry-level source columns. It keeps a few helper columns that live only until
 * JoinFinApBillTransform has run after the union. After sum rows are added it sorts by bill number
 * and row sequence, and it marks columns for display.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.purorder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algox.DataSetX;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.bplat.scmc.report.core.tpl.IReportDataHandle;

public class ProjPurOrderBillRptHandle implements IReportDataHandle {

    @Override
    public void modifyBlocks(List<SrcBlockConf> blockCollector, ReportDataCtx ctx) {
        // 自定义查询条件过滤
        Map<String, Object> params = ctx.getParams();
        // Every filter from PurOrderRptHelper.getFilters is combined by AND onto the block's own
        // filter. A block with no filter starts from "1=1", so the combination has a base.
        List<QFilter> filters = PurOrderRptHelper.getFilters(params);
        for (SrcBlockConf srcBlockConf : blockCollector) {
            String srcEntity = srcBlockConf.getSrcEntity();
            if ("pm_purorderbill".equalsIgnoreCase(srcEntity)) {
                QFilter dataFs = srcBlockConf.getDataFs();
                if (dataFs == null) {
                    dataFs = QFilter.of("1=1");
                }
                for (QFilter filter : filters) {
                    dataFs.and(filter);
                }
                srcBlockConf.setDataFs(dataFs);
            }
        }
    }


    @Override
    public void handleBigtableCols(Set<String> repoColFilter, ReportDataCtx ctx) {
        // These columns stay in the queried data. billentryid, entrysettleorg and invoicesupplier
        // are dropped again by the second transform of transFormAfterUnion, while id is kept.
        repoColFilter.add(PmBillConst.ID.toLowerCase());
        repoColFilter.add("billentryid");
        repoColFilter.add("entrysettleorg");
        repoColFilter.add(PmBillConst.INVOICESUPPLIER.toLowerCase());
    }

    @Override
    public void transFormAfterUnion(List<IDataXTransform> transCollector, ReportDataCtx ctx) {
        // Order matters here: the join is added first, so it still sees the helper columns that
        // the next transform removes.
        transCollector.add(new JoinFinApBillTransform(ctx));
        transCollector.add(new IDataXTransform() {
            @Override
            public DataSetX doTransform(DataSetX srcData) {
                return srcData.removeFields(new String[]{
                        "billentryid",
                        "entrysettleorg",
                        PmBillConst.INVOICESUPPLIER.toLowerCase()});
            }
        });
    }

    @Override
    public void handleBlockDataSelectCols(Set<String> repoColFilter, SrcBlockConf blockConf, ReportDataCtx ctx) {
        String srcEntity = blockConf.getSrcEntity();
        if ("pm_purorderbill".equals(srcEntity)) {
            // putIfAbsent leaves any mapping the block already defines. rowseq comes from the
            // entry sequence and is the secondary sort key.
            Map<String, String> repoColFullSrcColMap = blockConf.getRepoColFullSrcColMap();
            repoColFullSrcColMap.putIfAbsent("rowclosestatus", "billentry.rowclosestatus");
            repoColFullSrcColMap.putIfAbsent("rowterminatestatus", "billentry.rowterminatestatus");
            repoColFullSrcColMap.putIfAbsent("materialtype", "billentry.material.masterid.materialtype");
            repoColFullSrcColMap.putIfAbsent("rowseq", "billentry.seq");
            repoColFullSrcColMap.putIfAbsent(PmBillConst.ID.toLowerCase(), PmBillConst.ID.toLowerCase());
            repoColFullSrcColMap.putIfAbsent("billentryid", "billentry.id");
        }
    }

    @Override
    public void beforeGroupData(ReportDataCtx ctx) {

    }

    @Override
    public void transFormAfterAddSumRow(List<IDataXTransform> transCollector, ReportDataCtx ctx) {
        // 排序字段集合
        List<String> orderByFieldList = new ArrayList<String>();
        // The list ends up as "billno desc" then "rowseq asc", so rows sort by bill number
        // descending and by entry order within a bill.
        orderByFieldList.add(getOrderByField(PmBillConst.BILLNO, "desc"));
        orderByFieldList.add(getOrderByField("rowseq", "asc"));
        Set<String> sumKeyCols = ctx.getSumKeyCols();
        transCollector.add(new OrderByTransform(orderByFieldList, sumKeyCols));
    }

    @Override
    public List<AbstractReportColumn> buildShowColumn(List<AbstractReportColumn> cols, ReportDataCtx ctx) {
        // Sets the bill number column as a hyperlink and sets the summarytype column to show zero
        // values.
        ReportColumn reportCol = null;
        for (AbstractReportColumn col : cols) {
            if (col instanceof ReportColumn) {
                reportCol = (ReportColumn) col;
                String fieldKey = reportCol.getFieldKey();
                if (PmBillConst.BILLNO.equals(fieldKey)) {
                    reportCol.setHyperlink(true);
                }
                if ("summarytype".equals(fieldKey)) {
                    reportCol.setZeroShow(true);
                }
            }
        }
        return cols;
    }

    private String getOrderByField(String orderByField, String ascOrDesc) {
        // With either argument null, the field is returned without a direction; for example,
        // ("rowseq", null) gives "rowseq", while ("rowseq", "asc") gives "rowseq asc".
        if (orderByField == null || ascOrDesc == null) {
            return orderByField;
        }
        return orderByField + " " + ascOrDesc;
    }
}
