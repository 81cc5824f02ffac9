/*
 * Narrows and shapes a sales-order report through the report framework's hooks. modifyBlocks
 * builds query filters from the report parameter map, through getFilters and getStatusFilter, and
 * ANDs them into each source block whose entity is sm_salorder. handleBlockDataSelectCols and
 * handleBigtableCols add the helper columns id, billentryid, rowseq, entrysettleorg and
 * settlecustomer to what is selected. After the union, JoinFinArBillTransform is queued ahead of a
 * transform that drops four of those helpers, so the helpers must stay selected until then. Rows
 * are sorted by OrderByTransform after grouping and again after the total row is added.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.salorder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algox.DataSetX;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.bplat.scmc.report.core.tpl.IReportDataHandle;
import kd.pmc.pmts.formplugin.workbench.rpt.OrderByTransform;
import kd.pmc.pmts.formplugin.workbench.rpt.RowCloseStatusEnum;
import kd.pmc.pmts.formplugin.workbench.rpt.RowTerminateStatusEnum;

/**
 * @description: 销售订单
 */
public class ProjSalSynthesisReportHandle implements IReportDataHandle {
    @Override
    public void modifyBlocks(List<SrcBlockConf> blockCollector, ReportDataCtx ctx) {
        // 过滤条件数据集
        Map<String, Object> params = ctx.getParams();
        // The filter list is built once and the same QFilter objects are ANDed into every matching
        // block.
        List<QFilter> filters = getFilters(params);
        // 添加过滤条件
        for (SrcBlockConf srcBlockConf : blockCollector) {
            String srcEntity = srcBlockConf.getSrcEntity();
            // The entity match ignores case here, while handleBlockDataSelectCols compares with
            // equals, so a block named in a different case gets the filters but not the extra
            // columns.
            if (SalesOrderConst.DT.equalsIgnoreCase(srcEntity)) {
                QFilter dataFs = srcBlockConf.getDataFs();
                if (null==dataFs) {
                    // A block with no filter of its own starts from the always-true 1=1, so the
                    // parameter filters can be ANDed onto it.
                    dataFs = QFilter.of("1=1");
                }
                for (QFilter filter:filters) {
                    dataFs.and(filter);
                }
                srcBlockConf.setDataFs(dataFs);
            }
        }
    }

    @Override
    public void transFormAfterGroup(List<IDataXTransform> transCollector, ReportDataCtx ctx) {
        // 排序
        transCollector.add(new OrderByTransform(ctx));
    }

    /**
     * 报表列字段打大宽表需要用到
     * */
    @Override
    public void handleBigtableCols(Set<String> repoColFilter, ReportDataCtx ctx) {
        // These columns are kept in the wide table even when the report shows none of them. They
        // are removed after the union, once JoinFinArBillTransform has been queued.
        repoColFilter.add("id");
        repoColFilter.add("billentryid");
        repoColFilter.add("entrysettleorg");
        repoColFilter.add("settlecustomer");
    }

    @Override
    public void transFormAfterUnion(List<IDataXTransform> transCollector, ReportDataCtx ctx) {
        // 关联应收数据后移除辅助字段
        transCollector.add(new JoinFinArBillTransform(ctx));
        // Queued after JoinFinArBillTransform, so the helper fields are still present for that
        // transform. rowseq is not in the removal list and stays in the output.
        transCollector.add(new IDataXTransform() {
            @Override
            public DataSetX doTransform(DataSetX srcData) {
                return srcData.removeFields("billentryid", "entrysettleorg", "settlecustomer", "id");
            }
        });
    }

    /**
     * A new OrderByTransform is built for each hook rather than shared with transFormAfterGroup.
     */
    @Override
    public void transFormAfterAddSumRow(List<IDataXTransform> transCollector, ReportDataCtx ctx) {
        // 添加合计之后要重新排序
        transCollector.add(new OrderByTransform(ctx));
    }


    /**
     * 处理数据块中的选取字段
     *
     * @param repoColFilter 报表字段筛选集合
     * @param blockConf     源数据块配置
     * @param ctx           报表数据上下文
     */
    @Override
    public void handleBlockDataSelectCols(Set<String> repoColFilter, SrcBlockConf blockConf, ReportDataCtx ctx) {
        String srcEntity = blockConf.getSrcEntity();
        if (SalesOrderConst.DT.equals(srcEntity)) {
            Map<String, String> repoColFullSrcColMap = blockConf.getRepoColFullSrcColMap();
            // putIfAbsent keeps any mapping the block already defines. Only missing report columns
            // are mapped to their source paths, and the entry id and sequence come from the
            // billentry entry.
            repoColFullSrcColMap.putIfAbsent(SalesOrderConst.ID,SalesOrderConst.ID);
            repoColFullSrcColMap.putIfAbsent("billentryid", "billentry.id");
            repoColFullSrcColMap.putIfAbsent("rowseq", "billentry.seq");
        }
    }

    /**
     * Each parameter adds a filter only when it is present and non-empty, and the caller ANDs them
     * all. Material is the exception: with no material chosen, the method still adds a rule that
     * the entry material is set.
     */
    private List<QFilter> getFilters(Map<String, Object> params) {
        List<QFilter> filters = new ArrayList<>(16);
        // 组织过滤
        DynamicObjectCollection org = (DynamicObjectCollection) params.get("head_org");
        // The organisation is read under the literal key head_org, and its primary keys are
        // matched against the header org.
        if (org != null && !org.isEmpty()) {
            Object[] pkIds = getBaseDataPkIds(org);
            filters.add(new QFilter(SalesOrderConst.ORG, QCP.in, pkIds));
        }
        // 单据日期从
        Date startDate = (Date) params.get(SalOrderBillRptConst.HEAD_STARTDATE);
        // Each date bound applies when its date is set (the query may give only one). Both are
        // widened to whole days, so a date at 14:30 becomes 00:00:00 for the lower bound and
        // 23:59:59 for the upper.
        if (startDate != null) {
            filters.add(new QFilter("bizdate", QCP.large_equals, ProjSalSynthesisReportHandle.getStartOrEndDate(startDate,false)));
        }
        // 单据日期到
        Date endDate = (Date) params.get(SalOrderBillRptConst.HEAD_ENDDATE);
        if (endDate != null) {
            filters.add(new QFilter("bizdate", QCP.less_equals, ProjSalSynthesisReportHandle.getStartOrEndDate(endDate,true)));
        }
        // 客户过滤
        DynamicObjectCollection customers = (DynamicObjectCollection) params.get(SalOrderBillRptConst.HEAD_CUSTOMER);
        if (customers != null && customers.size() > 0) {
            // Customers are compared by master id from MultiOrganHelper rather than by the
            // selected rows' primary keys. This lets the match span each customer's master record.
            List<Object> ids = MultiOrganHelper.getMasterIds(customers);
            filters.add(new QFilter("customer.masterid", QCP.in, ids));
        }
        // 物料过滤
        DynamicObjectCollection materials = (DynamicObjectCollection) params.get(SalOrderBillRptConst.HEAD_MATERIAL);
        if (materials != null && materials.size() > 0) {
            // The selected materials' primary keys are compared with billentry.material.masterid,
            // so they are used as master ids.
            Object[] materialIds = getBaseDataPkIds(materials);
            filters.add(new QFilter("billentry.material.masterid", QCP.in, materialIds));
        }else{
            //物料不为空
            filters.add(QFilter.isNotNull("billentry.material.masterid"));
            filters.add(QFilter.isNotNull("billentry.material"));
        }
        // 部门过滤
        DynamicObjectCollection bizdepts = (DynamicObjectCollection) params.get(SalOrderBillRptConst.HEAD_BIZDEPT);
        if (bizdepts != null && bizdepts.size() > 0) {
            Object[] bizdeptsIds = getBaseDataPkIds(bizdepts);
            filters.add(new QFilter(SalesOrderConst.DEPT, QCP.in, bizdeptsIds));
        }
        // 业务组过滤
        DynamicObjectCollection bizoperatorgroups = (DynamicObjectCollection) params.get(SalOrderBillRptConst.HEAD_BIZOPERATORGROUP);
        if (bizoperatorgroups != null && bizoperatorgroups.size() > 0) {
            Object[] bizoperatorgroupIds = getBaseDataPkIds(bizoperatorgroups);
            filters.add(new QFilter(SalesOrderConst.OPERATORGROUP, QCP.in, bizoperatorgroupIds));
        }
        // 业务员过滤
        DynamicObjectCollection bizoperators = (DynamicObjectCollection) params.get(SalOrderBillRptConst.HEAD_BIZOPERATOR);
        if (bizoperators != null && bizoperators.size() > 0) {
            Object[] bizoperatorIds = getBaseDataPkIds(bizoperators);
            filters.add(new QFilter(SalesOrderConst.OPERATOR, QCP.in, bizoperatorIds));
        }
        // 销售订单单据过滤
        DynamicObjectCollection selectedBills = (DynamicObjectCollection) params.get(SalOrderBillRptConst.HEAD_SELECTBILL);
        if (selectedBills != null && selectedBills.size() > 0) {
            Object[] billIds = getBaseDataPkIds(selectedBills);
            // Selected bills restrict the report by header id, so every entry of a chosen order
            // stays in.
            filters.add(new QFilter(SalesOrderConst.ID, QCP.in, billIds));
        }
        // 销售订单类型过滤
        DynamicObject billtype = (DynamicObject) params.get(SalOrderBillRptConst.HEAD_BILLTYPE);
        if (billtype != null) {
            // Only one bill type can be chosen, matched by its primary key.
            filters.add(new QFilter(SalesOrderConst.BILLTYPE, QCP.equals, billtype.getPkValue()));
        }
        // 其他过滤字段，默认都是 取消不过滤
        List<QFilter> statusfilters = getStatusFilter(params);
        // Status filters are appended after the base-data filters. Their number varies from none
        // to three (see getStatusFilter).
        filters.addAll(statusfilters);

        // 项目过滤
        DynamicObjectCollection projects = (DynamicObjectCollection) params.get("project");
        if (projects != null && projects.size() > 0) {
            Object[] projectIds = getBaseDataPkIds(projects);
            // The project and WBS parameters are read under the literal keys project and wbs, and
            // match on the entry's project and WBS ids.
            filters.add(new QFilter("billentry.project.id", QCP.in, projectIds));
        }
        // WBS过滤
        DynamicObjectCollection wbs = (DynamicObjectCollection) params.get("wbs");
        if (wbs != null && wbs.size() > 0) {
            Object[] wbsIds = getBaseDataPkIds(wbs);
            filters.add(new QFilter("billentry.wbs.id", QCP.in, wbsIds));
        }
        return filters;
    }

    /**
     * Bill status picks the branch. With "C", billstatus = C is added plus optional close and row
     * filters. With "A", no bill-status filter is added, but close and row filters still apply.
     * With any other value, null included, only billstatus != C is added and the close and row
     * status parameters are ignored.
     */
    private static List<QFilter> getStatusFilter(Map<String, Object> params) {
        List<QFilter> filters = new ArrayList<>();
        // 单据状态过滤 取消('C') 默认都是 取消不过滤
        String billstatus = (String) params.get(SalOrderBillRptConst.HEAD_BILLSTATUS);
        if("C".equals(billstatus)||"A".equals(billstatus)){
            if("C".equals(billstatus)){
                filters.add(new QFilter(SalesOrderConst.BILLSTATUS, QCP.equals, "C"));
            }
            String closestatus = (String) params.get(SalOrderBillRptConst.HEAD_CLOSESTATUS);
            // The chosen close status ("A" or "B") is used as the filter value itself. Any other
            // value adds no close filter.
            if("B".equals(closestatus)||"A".equals(closestatus)){
                //关闭状态:'A':未关闭 'B':关闭',默认不管是那个都过滤，
                filters.add(new QFilter(SalesOrderConst.CLOSE_STATUS, QCP.equals, closestatus));
            }
            // 单据行状态
            String rowstatus = (String) params.get(SalOrderBillRptConst.HEAD_ROWSTATUS);
            // Row status "B" keeps entries that are closed or terminated, "A" keeps entries that
            // are neither, and any other value adds no row filter.
            if("B".equals(rowstatus)){
                // 行关闭状态
                QFilter qFilter = new QFilter("billentry.rowclosestatus", QCP.equals, RowCloseStatusEnum.ROWCLOSE.getValue());
                // 行中止状态
                qFilter.or(new QFilter("billentry.rowterminatestatus", QCP.equals, RowTerminateStatusEnum.ROWTERMINATE.getValue()));
                // 单据行状态 行关闭状态 或 行中止状态
                filters.add(qFilter);
            }else if("A".equals(rowstatus)){
                QFilter qFilter = new QFilter("billentry.rowclosestatus", QCP.equals, RowCloseStatusEnum.UNROWCLOSE.getValue());
                // 行中止状态
                qFilter.and(new QFilter("billentry.rowterminatestatus", QCP.equals, RowTerminateStatusEnum.UNROWTERMINATE.getValue()));
                // 单据行状态 行未关闭 且 行未中止
                filters.add(qFilter);
            }
        }else{
            // This branch also covers a missing bill status, so by default bills in status C are
            // left out.
            filters.add(new QFilter(SalesOrderConst.BILLSTATUS,QCP.not_equals,"C"));
        }
        return filters;
    }

    /**
     * 根据选取日期获取开始时间或者结束时间
     * @param date  日期
     * @param isEnd true:代表结束时间,false表示开始时间
     * @return java.util.Date
     */
    public static Date getStartOrEndDate(Date date,boolean isEnd){
        // Uses the default time zone. Milliseconds are set too, to 0 or 999.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Only the time-of-day fields change and the calendar day stays, so the start and end of
        // one picked day bracket that whole day. For example, a date at 14:30 becomes 00:00:00.000
        // as a start and 23:59:59.999 as an end.
        if(isEnd){
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MILLISECOND, 999);
        }else {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }
        return cal.getTime();
    }

    /**
     * Returns the primary keys in collection order, or null for a null or empty collection. Every
     * caller checks for a non-empty collection first, so null never reaches a QFilter.
     */
    private static Object[] getBaseDataPkIds(DynamicObjectCollection col) {
        if (col == null || col.size() < 1) {
            return null;
        }
        Object[] pkIds = new Object[col.size()];
        for (int i = 0; i < col.size(); i++) {
            DynamicObject baseData = col.get(i);
            pkIds[i] = baseData.getPkValue();
        }
        return pkIds;
    }
}
