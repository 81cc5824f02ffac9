/*
 * Shapes a sales-contract report pipeline in several steps. It adds helper columns needed by the
 * order join and unit conversion, and maps the contract id and entry id to source fields. The
 * query filters go on the contract block, while the sales order block is given a never-true
 * condition. After union, contract entries are joined to orders, units are converted, the helper
 * columns are dropped and lineno_c is cast to integer. After summary rows are added, ordering is
 * applied, and the summary fields are adjusted when billno_c is a summary key or no keys are set.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.salsynthesis;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataType;
import kd.bos.algox.DataSetX;
import kd.bos.orm.query.QCP;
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

public class ProjSalSynthesisReportHandle implements IReportDataHandle {

    // 追加关联和单位转换需要的字段
    @Override
    public void handleBigtableCols(Set<String> repoColFilter,  ReportDataCtx ctx) {

        // These four columns are carried only for the join and unit conversion. A transform after
        // union removes them again.
        repoColFilter.add("id_c");
        repoColFilter.add("entryid_c");
        repoColFilter.add("unit_o");
        repoColFilter.add("conbillentryid_o");
    }

    // 添加需要去查询的销售合同中的字段
    @Override
    public void handleBlockDataSelectCols(Set<String> repoColFilter, SrcBlockConf blockConf,
                                          ReportDataCtx ctx) {
        String srcEntity = blockConf.getSrcEntity();

        // Only the conm_salcontract block gets id_c and entryid_c mapped to its header id and
        // entry id.
        if ("conm_salcontract".equals(srcEntity)) {
            // 1. srcCol 字段查询字段处理 查询销售合同中字段
            Map<String, String> repoColFullSrcColMap = blockConf.getRepoColFullSrcColMap();
            // putIfAbsent keeps any mapping already configured for these columns.
            repoColFullSrcColMap.putIfAbsent("id_c", "id");
            repoColFullSrcColMap.putIfAbsent("entryid_c", "billentry.id");

            // 2. 匹配字段查询时源表字段处理 与上面源表对应字段相同
            Map<String, String> repoColSrcColMap = blockConf.getRepoColSrcColMap();
            repoColSrcColMap.putIfAbsent("id_c", "id_c");
            repoColSrcColMap.putIfAbsent("entryid_c", "entryid_c");
        }
    }

    @Override
    public void modifyBlocks(List<SrcBlockConf> blockCollector,  ReportDataCtx ctx) {

        Map<String, Object> params = ctx.getParams();

        // 销售合同块的通用过滤条件
        List<QFilter> generalFs = getGeneralFilter(params);

        // 按源实体分别追加过滤
        for (SrcBlockConf srcBlockConf : blockCollector) {

            String srcEntity = srcBlockConf.getSrcEntity();
            QFilter dataFs = srcBlockConf.getDataFs();

            // A block with no filter gets an always-true one stored back on it, so the and() calls
            // below have a filter to extend.
            if (dataFs == null) {

                // 建立一个恒等式，然后追加过滤条件
                dataFs = QFilter.of("1=1");
                srcBlockConf.setDataFs(dataFs);
            }

            // Contract blocks receive every general filter. Sales order blocks receive a
            // never-true condition and so contribute no rows. Blocks for other entities keep their
            // filter as it is.
            if ("conm_salcontract".equals(srcEntity)) {
                for (QFilter ctxFixedFs : generalFs) {

                    dataFs.and(ctxFixedFs);
                }
            } else if ("sm_salorder".equals(srcEntity)) {

                // 特殊条件 永远false 不查销售订单的数据了
                dataFs.and(QFilter.of("1!=1"));
            }
        }
    }

    /**
     * 合并所有数据集后的数据转换(可选)
     * @param transCollector 数据转换收集器,用于收集当前阶段需要执行的数据转换。
     * @param ctx 本次查询的上下文（当前报表类型、查询参数、当前用户等）。
     */
    public void transFormAfterUnion(List<IDataXTransform> transCollector, ReportDataCtx ctx) {

        // The list is filled in the intended order of application. The order join comes before
        // unit conversion, and the helper columns are removed only after both.
        transCollector.add(new JoinOrderTransForm(ctx));
        // 单位转换放在JoinOrderTransForm后面
        transCollector.add(new UnitConvertTransform(ctx));

        transCollector.add(new IDataXTransform() {
            @Override
            public DataSetX doTransform(DataSetX srcData) {

                // These are the helper columns added in handleBigtableCols. They are dropped here
                // so they do not reach the report output.
                return srcData.removeFields(new String[]{"id_c", "entryid_c", "conbillentryid_o", "unit_o"});
            }
        });

       transCollector.add(new IDataXTransform() {
            @Override
            public DataSetX doTransform(DataSetX srcData) {

                // Each group passes through DataTypeCastFunction, which targets lineno_c with
                // IntegerType.
                return srcData.reduceGroup(new DataTypeCastFunction("lineno_c", DataType.IntegerType));
            }
        });
    }

    @Override
    public void transFormAfterAddSumRow(List<IDataXTransform> transCollector, ReportDataCtx ctx) {
        // Ordering is always added, while the summary-field step below is conditional.
        transCollector.add(new OrderByTransform(ctx));

        Set<String> sumKeyCols = ctx.getSumKeyCols();

        // ModifySumFieldFunction is added when no summary keys are set or when billno_c is one of
        // them. For example, keys {customer_c} skip it, while keys {billno_c, customer_c} add it.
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
     * 获取通用字段过滤
     */
    private List<QFilter> getGeneralFilter(Map<String, Object> params) {

        // A parameter that is null or empty adds no filter. An empty params map therefore yields
        // an empty list, and contract blocks keep only their own filter.
        List<QFilter> list = new ArrayList<>();

        // billno
        Set<Long> billno = (Set<Long>) params.get("billno");

        if (billno != null && billno.size() > 0) {

            // The billno parameter holds ids of type Long, so it is matched against the contract
            // id field.
            list.add(new QFilter("id", QCP.in, billno));
        }

        // org
        Long org = (Long) params.get("org");

        // An org of 0 is treated as not set.
        if (org != null && org != 0) {

            list.add(new QFilter("org", QCP.equals, org));
        }

        // customer
        Set<Long> customer = (Set<Long>) params.get("customer");

        if (customer != null && customer.size() > 0) {

            list.add(new QFilter("customer.id", QCP.in, customer));
        }

        // conttype
        Set<Long> type = (Set<Long>) params.get("type");

        if (type != null && type.size() > 0) {

            list.add(new QFilter("type.id", QCP.in, type));
        }

        // dept
        Set<Long> dept = (Set<Long>) params.get("dept");

        if (dept != null && dept.size() > 0) {

            list.add(new QFilter("dept.id", QCP.in, dept));
        }

        // operatorgroup
        Set<Long> operatorgroup = (Set<Long>) params.get("operatorgroup");

        if (operatorgroup != null && operatorgroup.size() > 0) {

            list.add(new QFilter("operatorgroup.id", QCP.in, operatorgroup));
        }

        // operator
        Set<Long> operator = (Set<Long>) params.get("operator");

        if (operator != null && operator.size() > 0) {

            list.add(new QFilter("operator.id", QCP.in, operator));
        }

        // project
        Set<Long> project = (Set<Long>) params.get("project");

        if (project != null && project.size() > 0) {

            // The project, WBS and material filters use billentry fields, unlike the header fields
            // above.
            list.add(new QFilter("billentry.project.id", QCP.in, project));
        }

        // wbs
        Set<Long> wbs = (Set<Long>) params.get("wbs");

        if (wbs != null && wbs.size() > 0) {

            list.add(new QFilter("billentry.wbs.id", QCP.in, wbs));
        }

        // material
        Set<Long> material = (Set<Long>) params.get("material");

        if (material != null && material.size() > 0) {

            list.add(new QFilter("billentry.material.id", QCP.in, material));
        }

        // validstatus
        String[] validstatus = (String[]) params.get("validstatus");

        if (validstatus != null && validstatus.length > 0) {

            // validstatus must arrive as a String array, unlike the Set<Long> parameters. Any
            // other type fails the cast.
            list.add(new QFilter("validstatus", QCP.in, validstatus));
        }

        // startdate
        // enddate
        Date startdate = (Date) params.get("startdate");
        Date enddate = (Date) params.get("enddate");

        // The biztime range is applied only when both ends are present, and it includes both ends.
        // A single date on its own adds no filter.
        if ( (startdate != null) && (enddate != null) ) {

            list.add(new QFilter("biztime", QCP.large_equals, startdate).and(new QFilter("biztime", QCP.less_equals, enddate)));
        }

        return list;
    }

}
