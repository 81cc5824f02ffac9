/*
 * Builds the rows of a project purchase execution report. It starts from purchase contract lines
 * and left-joins, step by step, the purchase orders, receipts, return receipts, payable business
 * bills and finance payables traced from them, using link keys that each helper query supplies.
 * Unit conversion factors are attached early so that the final projection can turn each downstream
 * base quantity back into the contract line's own unit. Each join keeps every contract row and
 * lists the columns it carries forward, so any key a later join needs must stay in those lists.
 * Last, rows are limited to the projects picked in the report filter, if any.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.purconm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.pmc.pmts.formplugin.workbench.rpt.PurContractRptHelper;

/**
 * 项目采购执行情况明细表（结果集）
 */
public class ProjPurExecuteDetailedRptQuery extends AbstractReportListDataPlugin {

    /**
     * Reads the report filter, runs one query per source entity and chains left joins. Every
     * downstream document query (orders, receipts, returns, business bills, finance payables) is
     * limited to audited bills with status C, while the contract query uses the helper's filters.
     */
    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) {

        // The same filter is given to the helper twice: once for the contract query and once for
        // the unit-conversion query.
        FilterInfo filter = queryParam.getFilter();

        List<QFilter> qFilters = PurContractRptHelper.getFilters(filter);

        String selectFields = PurContractRptHelper.getSelectField();

        // The project of each contract entry is added to the helper's field list, because the
        // permission filter at the end matches on it and it is returned as a column.
        selectFields = selectFields+",billentry.project as project";

        //已审核
        QFilter stateFilter = new QFilter("billstatus", "=", "C");

        //增加单位换算数量
        List<QFilter> unitFilters = PurContractRptHelper.getUnitFilters(filter);
        // Reads the contract entries again with the unit fields only; getMUConv turns them into
        // numerator and denominator values keyed by contract id and entry id, which is what the
        // next join expects.
        DataSet unitDs = QueryServiceHelper
                .queryDataSet(this.getClass().getName(), "conm_purcontract",PurContractRptHelper.getMUConvField(), unitFilters.toArray(new QFilter[unitFilters.size()]), null);
        DataSet muConvDs = PurContractRptHelper.getMUConv(unitDs);

        // Main contract rows, sorted by business time and then bill number, both descending.
        DataSet dataSetConm = QueryServiceHelper
                .queryDataSet(this.getClass().getName(), "conm_purcontract", selectFields,qFilters.toArray(new QFilter[qFilters.size()]), "biztime desc,billno desc");

        // Being a left join, a contract line without conversion data stays, with null numerator
        // and denominator; the final projection only uses those two when baseqty is zero.
        dataSetConm = dataSetConm.join(muConvDs, JoinType.LEFT)
                .on("id", "id")
                .on("entryId","entryId")
                .select(new String[] {
                        "project", "entryId", "conmjoinorder", "conmjoinap", "billno", "billname", "org", "supplier", "type", "billstatus","biztime"
                        , "operator", "changestatus", "freezestatus", "cancelstatus", "settlecurrency", "totalamount", "totaltaxamount", "totalallamount"
                        , "material", "materialname", "model", "unit","qty", "baseqty","price", "amount", "id"
                }, new String[] {
                        "numerator", "denominator"
                })
                .finish();

        //采购订单
        QFilter srcBillEntityFilter = new QFilter("billentry.srcbillentity", "=","conm_purcontract");
        // Only purchase orders whose entries name the purchase contract as source entity are read.
        // The first join below matches them to contracts on conmjoinorder and brings orderjoinim
        // along for the receipt join.
        DataSet dataSetPm = QueryServiceHelper.queryDataSet(this.getClass().getName(), "pm_purorderbill", PurContractRptHelper.getSelectField2orderbill(), new QFilter[] {stateFilter,srcBillEntityFilter}, null);

        //采购入库
        QFilter notIsInvscheme = new QFilter("invscheme.number", "!=","1101"); // 入库方案是否为退货方案，退货方案编码为1101
        // Receipts and return receipts come from the same entity, split by the inventory scheme
        // number, so one receipt cannot match both queries. Receipts join orders on orderjoinim to
        // imjoinorder, and a null imjoinap is replaced there by an empty string through a case
        // expression.
        DataSet dataSetIm = QueryServiceHelper.queryDataSet(this.getClass().getName(), "im_purinbill", PurContractRptHelper.getSelectField2inorderbill(), new QFilter[] {stateFilter,notIsInvscheme}, null);

        //采购退货入库
        QFilter isInvscheme = new QFilter("invscheme.number", "=","1101"); // 入库方案是否为退货方案，退货方案编码为1101
        // Return receipts attach to receipt rows on imjoinap to imjoinreturn and add the return
        // bill number, amount and base quantity.
        DataSet dataSetReturn = QueryServiceHelper.queryDataSet(this.getClass().getName(), "im_purinbill", PurContractRptHelper.getSelectField2returnorderbill(), new QFilter[] {stateFilter,isInvscheme}, null);

        //采购账单
        QFilter imqFilter = new QFilter("sourcebilltype", "=","im_purinbill");
        QFilter conmqFliter = new QFilter("sourcebilltype", "=","conm_purcontract");
        // A business bill may come from a receipt or straight from a contract, hence the two-way
        // source-type filter; both routes are matched separately below.
        DataSet dataSetApBus = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ap_busbill", PurContractRptHelper.getSelectField2Ap_Busbill(), new QFilter[] {stateFilter,imqFilter.or(conmqFliter)}, null);

        //采购发票
        QFilter apqFilter = new QFilter("sourcebilltype", "=","ap_busbill");
        // A finance payable may come from a receipt, a business bill or a contract, and each of
        // these three sources gets its own match further down.
        DataSet dataSetAp = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ap_finapbill", PurContractRptHelper.getSelectField2Ap_Finap(), new QFilter[] {stateFilter,imqFilter.or(apqFilter.or(conmqFliter))}, null);

        //进行连接
        //合同进行连接采购订单
        DataSet dataSet = dataSetConm.join(dataSetPm,JoinType.LEFT)
                .on("conmjoinorder", "conmjoinorder")
                .select(new String[]{
                       "project", "entryId",  "conmjoinap", "billno", "billname", "org", "supplier", "type", "billstatus","biztime"
                       , "operator", "changestatus", "freezestatus", "cancelstatus", "settlecurrency", "totalamount", "totaltaxamount", "totalallamount"
                       , "material", "materialname", "model", "unit", "qty", "baseqty", "price", "amount", "id","numerator", "denominator",
                },new String[]{
                        "orderbillno", "orderamount","orderbaseqty","orderjoinim"
                })
                .finish();

        //连接入库
        dataSet = dataSet.join(dataSetIm,JoinType.LEFT)
                .on("orderjoinim", "imjoinorder")
                .select(new String[]{
                 "project", "entryId",   "conmjoinap", "billno", "billname", "org", "supplier", "type", "billstatus","biztime"
                         , "operator", "changestatus", "freezestatus", "cancelstatus", "settlecurrency", "totalamount", "totaltaxamount", "totalallamount"
                         , "material", "materialname", "model", "unit","qty", "baseqty", "price", "amount", "id","numerator", "denominator",
                         "orderbillno", "orderbaseqty", "orderamount", "orderjoinim",
                },new String[]{
                 "in_billno",  "invamount","invbaseqty", "case when imjoinap is null then '' else imjoinap end as imjoinap"
                })
                .finish();

        // This keeps the rows as they were before the return join; finApByIm matches finance
        // payables against receipts from it.
        DataSet dataSetJoinAp = dataSet;

        //连接退货入库
        dataSet = dataSet.join(dataSetReturn,JoinType.LEFT)
                .on("imjoinap","imjoinreturn")
                .select(new String[]{
                        "project", "entryId",   "conmjoinap", "billno", "billname", "org", "supplier", "type", "billstatus","biztime"
                        , "operator", "changestatus", "freezestatus", "cancelstatus", "settlecurrency", "totalamount", "totaltaxamount", "totalallamount"
                        , "material", "materialname", "model", "unit","qty", "baseqty", "price", "amount", "id","numerator", "denominator",
                        "orderbillno", "orderbaseqty", "orderamount",
                        "in_billno",  "invbaseqty","invamount", "imjoinap",
                },new String[]{
                        "return_billno",  "returnamount", "returnbaseqty"
                })
                .finish();

        //连接采购账单
        DataSet apBusByConm = dataSet.join(dataSetApBus,JoinType.LEFT)
                .on("conmjoinap","apjoinim")
                .select(new String[]{"conmjoinap", "imjoinap", "apjoinfinap"})
                .finish();

        // Business bills are matched twice, once by contract key (apBusByConm above) and once by
        // receipt key. Both results keep only the key pair plus apjoinfinap, so they have the same
        // columns and can be unioned.
        DataSet apBusByIm = dataSet.join(dataSetApBus,JoinType.LEFT)
                .on("imjoinap","apjoinim")
                .select(new String[]{"conmjoinap", "imjoinap", "apjoinfinap"})
                .finish();

        // Rows where neither route found a bill are dropped, so the join back only adds bill keys
        // where a bill exists. Example: a row with contract key A and receipt key B whose bill
        // links through B only keeps one union row (A, B, bill key), coming from apBusByIm.
        DataSet unionApBus = apBusByConm.union(apBusByIm).where("apjoinfinap is not null");

        // Joined on both keys, so each bill key lands on the exact contract and receipt
        // combination that found it.
        dataSet = dataSet.join(unionApBus, JoinType.LEFT)
                .on("conmjoinap", "conmjoinap")
                .on("imjoinap","imjoinap")
                .select(new String[] {
                        "project", "entryId",  "conmjoinap", "billno", "billname", "org", "supplier", "type", "billstatus","biztime"
                        , "operator", "changestatus", "freezestatus", "cancelstatus", "settlecurrency", "totalamount", "totaltaxamount", "totalallamount"
                        , "material", "materialname", "model", "unit","qty", "baseqty", "price", "amount", "id","numerator", "denominator",
                        "orderbillno", "orderbaseqty", "orderamount",
                        "in_billno",  "invbaseqty","invamount", "imjoinap",
                        "return_billno",  "returnamount", "returnbaseqty"
                }, new String[] {
                        "apjoinfinap" })
                .finish();

        // joinap combines the contract key and the receipt key into one key, on which all three
        // finance payable matches below are joined back.
        dataSet = dataSet.select("project,entryId,apjoinfinap,conmjoinap,billno,billname,org,supplier,type,billstatus,biztime,operator,changestatus,freezestatus,cancelstatus,settlecurrency,totalamount,totaltaxamount,totalallamount,material,materialname,model,unit,qty,baseqty,price,amount,id,numerator,denominator,orderbillno,orderbaseqty,orderamount,in_billno,invbaseqty,invamount,imjoinap,return_billno,returnamount,returnbaseqty,conmjoinap + imjoinap as joinap");

        // Payables reached through a business bill key.
        DataSet finApByApBus = dataSet.join(dataSetAp,JoinType.LEFT)
                .on("apjoinfinap","finapjoin")
                .select(new String[]{"joinap"},new String[]{"finap_billno",  "finapamount", "finapbaseqty"})
                .finish();

        // Builds joinap with the same expression as the main rows so its results meet them on that
        // key.
        DataSet finApByIm = dataSetJoinAp.join(dataSetAp,JoinType.LEFT)
                .on("imjoinap","finapjoin")
                .select(new String[]{"conmjoinap + imjoinap as joinap"},
                        new String[]{"finap_billno",  "finapamount", "finapbaseqty"})
                .finish();

        // Payables whose source link equals the contract key itself.
        DataSet finApByConm = dataSet.join(dataSetAp,JoinType.LEFT)
                .on("conmjoinap","finapjoin")
                .select(new String[]{"joinap"},new String[]{"finap_billno",  "finapamount", "finapbaseqty"})
                .finish();

        // The three matches are unioned and rows without a payable bill number are removed, so the
        // final left join adds payable data only where a payable was found and leaves those fields
        // null elsewhere.
        DataSet union = finApByApBus.union(new DataSet[]{finApByIm, finApByConm}).where("finap_billno is not null");

        // The link keys are left out from here on because no later step uses them.
        dataSet =  dataSet.join(union,JoinType.LEFT)
                .on("joinap","joinap")
                .select(new String[]{
                 "project", "entryId", "billno", "billname", "org", "supplier", "type", "billstatus","biztime"
                        , "operator", "changestatus", "freezestatus", "cancelstatus", "settlecurrency", "totalamount", "totaltaxamount", "totalallamount"
                        , "material", "materialname", "model", "unit","qty", "baseqty", "price", "amount", "id","numerator", "denominator",
                        "orderbillno", "orderbaseqty", "orderamount",
                        "in_billno",  "invbaseqty","invamount",
                        "return_billno",  "returnamount", "returnbaseqty",
                },new String[]{  "finap_billno",  "finapamount", "finapbaseqty" })
                .finish();

        //项目权限
        Map<String,Object> params = new HashMap<>(16);
        // Reads the projects picked in the hproject filter field from the plugin's own query
        // parameter, not from the queryParam argument.
        DynamicObjectCollection  hprojects = getQueryParam().getFilter().getDynamicObjectCollection("hproject");

        //获取项目权限
        Set<Long> projectIds = getIdsByColl( hprojects);
        params.put("projectids",projectIds);

        // An empty selection means no project limit, so every row is returned.
        if(!CollectionUtils.isEmpty(projectIds)){
            // The name projectids in the expression is resolved from params.
            dataSet = dataSet.filter("project in projectids",params);
        }

        // getSelectField fixes the output columns and converts the quantities.
        return dataSet.select(getSelectField());
    }

    /**
     * 收集集合中各对象的id
     */
    private Set<Long> getIdsByColl(DynamicObjectCollection coll){
        // The capacity is only a starting size; the set grows as needed.
        Set<Long> result = new HashSet<>(2);
        // A null or empty collection gives an empty set, which the caller treats as no project
        // filter.
        if(!CollectionUtils.isEmpty(coll)) {
            // Duplicate ids collapse in the set; each element must have an id that can be read as
            // a long.
            coll.forEach(t -> result.add(t.getLong("id")));
        }
        return result;
    }


    /**
     * Each downstream base quantity is scaled by the contract line's qty/baseqty, or by
     * numerator/denominator when baseqty is zero. Return quantities and return amounts are then
     * negated so they read as reductions.
     */
    private String getSelectField() {
        // Example: contract qty 10 with baseqty 120 and an order baseqty of 60 gives 60 * 10 / 120
        // = 5, and a return baseqty of 12 gives -(12 * 10 / 120) = -1.
        return "billno,billname,org,supplier,type,billstatus,biztime,operator,settlecurrency,totalamount,totaltaxamount,totalallamount,material,materialname,model,unit,qty,price"+
               ",amount,orderbillno,case when baseqty =0 then orderbaseqty * numerator / denominator else orderbaseqty * qty / baseqty end as orderbaseqty,orderamount,in_billno" +
               ",case when baseqty =0 then invbaseqty * numerator / denominator else invbaseqty * qty / baseqty   end as invbaseqty,invamount,return_billno,case when baseqty =0 then (returnbaseqty * numerator / denominator) * -1  else (returnbaseqty * qty / baseqty) * -1 end as returnbaseqty,returnamount * -1 as returnamount,finap_billno" +
               ",case when baseqty = 0 then finapbaseqty * numerator / denominator else finapbaseqty * qty / baseqty end as finapbaseqty,finapamount" +
               ",id,project";
    }


}
