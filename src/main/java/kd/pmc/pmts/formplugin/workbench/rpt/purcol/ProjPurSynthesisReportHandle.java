/*
 * Supplies the data rules for the purchase progress synthesis report, working from the parameters
 * the form plugin puts into the query. handleBigtableCols and handleBlockDataSelectCols add four
 * helper columns and map id_c and entryid_c to the purchase contract's header id and entry id.
 * modifyBlocks narrows the purchase contract block with the conditions built by getGeneralFilter
 * and gives the purchase order block a condition that is never true. After the union, the rows are
 * joined, units converted, helper columns dropped and the line number cast to integer. After the
 * sum row is added, they are ordered and the sum fields adjusted.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.purcol;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataType;
import kd.bos.algox.DataSetX;
import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.bplat.scmc.report.core.tpl.IReportDataHandle;
import kd.pmc.pmts.formplugin.workbench.rpt.DataTypeCastFunction;
import kd.pmc.pmts.formplugin.workbench.rpt.JoinOrderTransForm;
import kd.pmc.pmts.formplugin.workbench.rpt.ModifySumFieldFunction;
import kd.pmc.pmts.formplugin.workbench.rpt.OrderByTransform;
import kd.pmc.pmts.formplugin.workbench.rpt.UnitConvertTransform;

/**
 * @Description 采购进度综合表基础数据处理
 */
public class ProjPurSynthesisReportHandle implements IReportDataHandle {
    @Override
    public void handleBigtableCols(Set<String> repoColFilter, ReportDataCtx ctx) {
        // Adds the helper columns to the fetched set; transFormAfterUnion removes these same four
        // after its join and unit conversion steps.
        repoColFilter.add("id_c");
        repoColFilter.add("entryid_c");
        repoColFilter.add("unit_o");
        repoColFilter.add("conbillentryid_o");
    }

    public void handleBlockDataSelectCols(Set<String> repoColFilter, SrcBlockConf blockConf, ReportDataCtx ctx) {
        String srcEntity = blockConf.getSrcEntity();
        if ("conm_purcontract".equals(srcEntity)) {
            Map<String, String> repoColFullSrcColMap = blockConf.getRepoColFullSrcColMap();
            // putIfAbsent leaves any mapping already configured for these columns in place, and
            // only the conm_purcontract block receives them.
            repoColFullSrcColMap.putIfAbsent("id_c", "id");
            repoColFullSrcColMap.putIfAbsent("entryid_c", "billentry.id");
            Map<String, String> repoColSrcColMap = blockConf.getRepoColSrcColMap();
            repoColSrcColMap.putIfAbsent("id_c", "id_c");
            repoColSrcColMap.putIfAbsent("entryid_c", "entryid_c");
        }
    }

    public void modifyBlocks(List<SrcBlockConf> blockCollector, ReportDataCtx ctx) {
        Map<String, Object> params = ctx.getParams();
        List<QFilter> generalFs = getGeneralFilter(params);
        for (SrcBlockConf srcBlockConf : blockCollector) {
            String srcEntity = srcBlockConf.getSrcEntity();
            QFilter dataFs = srcBlockConf.getDataFs();
            // The and() results below are not reassigned, so conditions take effect through the
            // dataFs object itself. A block without a filter therefore first gets a stored 1=1
            // filter to carry them.
            if (dataFs == null) {
                dataFs = QFilter.of("1=1");
                srcBlockConf.setDataFs(dataFs);
            }
            // Only conm_purcontract receives the user's conditions. Blocks from any other entity,
            // apart from pm_purorderbill, keep just their configured filter.
            if ("conm_purcontract".equals(srcEntity)) {
                for (QFilter ctxFixedFs : generalFs) {
                    dataFs.and(ctxFixedFs);
                }
            } else if ("pm_purorderbill".equals(srcEntity)) {
                // 置无效条件，不取采购订单数据。
                dataFs.and(QFilter.of("1!=1"));
            }
        }
    }

    public void transFormAfterUnion(List<IDataXTransform> transCollector, ReportDataCtx ctx) {
        // 主子单据关联。
        transCollector.add(new JoinOrderTransForm(ctx));
        // 单位转换。
        transCollector.add(new UnitConvertTransform(ctx));
        // 移除多余的列。
        transCollector.add(new IDataXTransform() {
            // This transform is listed after the join and unit conversion, so those steps still
            // receive the helper columns before they leave the output.
            public DataSetX doTransform(DataSetX srcData) {
                return srcData.removeFields("id_c", "entryid_c", "conbillentryid_o", "unit_o");
            }
        });
        // 合同行号转为整数。
        transCollector.add(new IDataXTransform() {
            public DataSetX doTransform(DataSetX srcData) {
                return srcData.reduceGroup(new DataTypeCastFunction("lineno_c", DataType.IntegerType));
            }
        });
    }

    @Override
    public void transFormAfterAddSumRow(List<IDataXTransform> transCollector, ReportDataCtx ctx) {
        transCollector.add(new OrderByTransform(ctx));
        Set<String> sumKeyCols = ctx.getSumKeyCols();
        // Ordering is always added. The sum-field adjustment is added only when no sum key is set
        // or billno_c is one of them, so sum keys without billno_c get ordering alone.
        if (sumKeyCols == null || sumKeyCols.size() == 0 || (sumKeyCols != null && sumKeyCols.contains("billno_c"))) {
            transCollector.add(new IDataXTransform() {
                @Override
                public DataSetX doTransform(DataSetX srcData) {
                    return srcData.reduceGroup(new ModifySumFieldFunction());
                }
            });
        }
    }


    /**
     * Builds one condition per non-empty parameter; an absent key, an empty set or an empty array
     * adds nothing. With no filters chosen the list is empty and the contract block keeps only its
     * own filter. The casts rely on the types beforeQuery writes: Set<Long>, Long, String[] and
     * Date.
     */
    private List<QFilter> getGeneralFilter(Map<String, Object> params) {
        List<QFilter> list = new ArrayList<QFilter>();

        Set<Long> billno = (Set<Long>) params.get("billno");
        if (billno != null && billno.size() > 0) {
            // The billno parameter holds the selected contracts' ids, so it is matched against the
            // header id, not the number.
            list.add(new QFilter("id", "in", billno));
        }

        Long org = (Long) params.get("org");
        // An organisation id of 0 is treated like null and adds no condition.
        if (org != null && org != 0) {
            list.add(new QFilter("org", "=", org));
        }

        Set<Long> supplier = (Set<Long>) params.get("supplier");
        if (supplier != null && supplier.size() > 0) {
            list.add(new QFilter("supplier.id", "in", supplier));
        }

        Set<Long> type = (Set<Long>) params.get("type");
        if (type != null && type.size() > 0) {
            list.add(new QFilter("type.id", "in", type));
        }

        Set<Long> dept = (Set<Long>) params.get("dept");
        if (dept != null && dept.size() > 0) {
            list.add(new QFilter("dept.id", "in", dept));
        }


        Set<Long> operatorgroup = (Set<Long>) params.get("operatorgroup");
        if (operatorgroup != null && operatorgroup.size() > 0) {
            list.add(new QFilter("operatorgroup.id", "in", operatorgroup));
        }

        Set<Long> operator = (Set<Long>) params.get("operator");
        if (operator != null && operator.size() > 0) {
            list.add(new QFilter("operator.id", "in", operator));
        }

        Set<Long> project = (Set<Long>) params.get("project");
        if (project != null && project.size() > 0) {
            // Project and material are conditions on the contract entry fields, while the
            // conditions above are on the header.
            list.add(new QFilter("billentry.project.id", "in", project));
        }

        Set<Long> material = (Set<Long>) params.get("material");
        if (material != null && material.size() > 0) {
            list.add(new QFilter("billentry.material.id", "in", material));
        }

        String[] validstatus = (String[]) params.get("validstatus");
        if (validstatus != null && validstatus.length > 0) {
            list.add(new QFilter("validstatus", "in", validstatus));
        }
        Date startdate = (Date) params.get("startdate");
        Date enddate = (Date) params.get("enddate");
        // The range is added only when both ends are set, so a single date is ignored. Both bounds
        // are inclusive.
        if (startdate != null && enddate != null) {
            list.add(new QFilter("biztime", ">=", startdate).and(new QFilter("biztime", "<=", enddate)));
        }

        return list;
    }
}
