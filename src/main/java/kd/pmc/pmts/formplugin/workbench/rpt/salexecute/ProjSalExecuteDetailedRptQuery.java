/*
 * Builds the rows of the sales contract execution detail report. It reads sales contracts together
 * with their unit conversion rates. It then reads the approved downstream documents: sales orders,
 * sales outbound bills, returns, receivable business bills and financial receivables. Each
 * contract line is left-joined to that chain through the join keys that each helper query
 * supplies. Rows are then filtered by the selected projects and WBS, and the downstream quantities
 * are converted into the contract's units before the rows are returned. Because every join is a
 * left join, a contract line with no downstream documents still appears, with those columns empty.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.salexecute;

import java.util.Date;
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
import kd.pmc.pmts.formplugin.workbench.rpt.salsynthesis.SalContractRptHelper;

public class ProjSalExecuteDetailedRptQuery extends AbstractReportListDataPlugin {
	@Override
	public DataSet query(ReportQueryParam reportQueryParam, Object selectedObj) throws Throwable {
		//查询顺序：销售合同->销售订单->销售出库单(含退货)->应收单->财务应收单
		FilterInfo filterInfo = reportQueryParam.getFilter();
		List<QFilter> filters = SalContractRptHelper.getFilters(filterInfo);
		// 单据明细报表查询销售合同相关业务生成的单据
		String selectField = SalContractRptHelper.getSelectField();
		//追加合同行上的项目、WBS，用于按项目、WBS过滤
		selectField += ",billentry.project as project,billentry.wbs as wbs";
		// This status filter is applied only to the downstream documents. The contract rows are
		// filtered by the helper's own filters.
		QFilter billstatus = new QFilter("billstatus", "=", "C");
		//销售合同查询数据时增加换算率相关过滤条件
		List<QFilter> unitfilters = SalContractRptHelper.getUnitFilters(filterInfo);
		// Conversion rates come from a separate contract query. The left join below gives null
		// numerator and denominator to contract lines that have no rate.
		DataSet unitDs = QueryServiceHelper.queryDataSet(this.getClass().getName(), "conm_salcontract", PurContractRptHelper.getMUConvField(), unitfilters.toArray(new QFilter[unitfilters.size()]), null);
		//获取计量单位换算率
		DataSet muConv = SalContractRptHelper.getMUConv(unitDs);
		DataSet dataSetConm = QueryServiceHelper.queryDataSet(this.getClass().getName(), "conm_salcontract", selectField,
				filters.toArray(new QFilter[filters.size()]), "biztime desc,billno desc");
		//合同数据按合同及分录关联换算率
		dataSetConm = dataSetConm
				.join(muConv, JoinType.LEFT).on("id", "id").on("entryId", "entryId")
				.select(new String[]{"project","wbs","entryId","conmjoinorder","conmjoinar","billno","billname","org","customer","type","billstatus","biztime","operator","changestatus"
					,"freezestatus","cancelstatus", "settlecurrency","totalamount","totaltaxamount","totalallamount","material","materialname","model","unit","qty","baseqty","price","amount","id","validdate"},new String[]{"numerator", "denominator"}).finish();

		//取合同中最早的生效日期，作为下游单据审核日期的起始过滤条件
		DataSet dataSetConmOrder = dataSetConm.copy();
		// Sorting by ascending date and dropping null dates leaves the earliest validity date in
		// the first row.
		dataSetConmOrder = dataSetConmOrder.orderBy(new String[]{("validdate asc")}).filter("validdate <> null");
		// auditdate stays null when no contract row has a validity date, and that null is still
		// placed in every downstream filter array below.
		QFilter auditdate = null;
		if(dataSetConmOrder.hasNext()) {
			DataSet dataSetConmCopy = dataSetConmOrder.copy();
			Date validdate = dataSetConmCopy.next().getDate("validdate");
			auditdate = new QFilter("auditdate",">=",validdate);
			dataSetConmCopy.close();
		}
		dataSetConmOrder.close();
		//销售订单
		QFilter srcbillentity = new QFilter("billentry.srcbillentity", "=",
				"conm_salcontract");
		DataSet dataSetPm = QueryServiceHelper.queryDataSet(this.getClass().getName(), "sm_salorder",
				SalContractRptHelper.getSelectField2orderbill(), new QFilter[]{billstatus,
						srcbillentity,auditdate}, null);
		//销售出库单（不含退货）
		QFilter notIsInvscheme = new QFilter("invscheme.number", "!=",
				"2101");
		// Outbound bills are split by this invscheme number: bills without it count as shipments,
		// and bills with it are read separately as returns.
		DataSet dataSetIm = QueryServiceHelper.queryDataSet(this.getClass().getName(), "im_saloutbill",
				SalContractRptHelper.getSelectField2inorderbill(), new QFilter[]{billstatus,
						notIsInvscheme,auditdate}, null);
		//退货单
		QFilter isInvscheme = new QFilter("invscheme.number", "=",
				"2101");
		DataSet dataSetReturn = QueryServiceHelper.queryDataSet(this.getClass().getName(), "im_saloutbill",
				SalContractRptHelper.getSelectField2returnorderbill(), new QFilter[]{billstatus,
						isInvscheme,auditdate}, null);

		//应收单
		QFilter imqFilter = new QFilter("sourcebilltype", "=",
				"im_saloutbill");
		QFilter conmqFilter = new QFilter("sourcebilltype", "=",
				"conm_salcontract");
		// Receivable business bills are kept when they come either from an outbound bill or
		// straight from a contract.
		DataSet dataSetArBus = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ar_busbill",
				SalContractRptHelper.getSelectField2Ar_Busbill(), new QFilter[]{billstatus,
						auditdate,imqFilter.or(conmqFilter)}, null);
		QFilter arqFilter = new QFilter("sourcebilltype", "=",
				"ar_busbill");

		// Financial receivables are kept when they come from an outbound bill, a receivable
		// business bill or a contract.
		DataSet dataSetFinAr = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ar_finarbill",
				SalContractRptHelper.getSelectField2payablebill(), new QFilter[]{billstatus,
						auditdate,imqFilter.or(arqFilter.or(conmqFilter))}, null);


		DataSet dataSet = dataSetConm.join(dataSetPm, JoinType.LEFT)
				.on("conmjoinorder", "conmjoinorder")
				.select(new String[]{"project","wbs","entryId","conmjoinar","billno","billname","org","customer","type","billstatus","biztime","operator","changestatus"
						,"freezestatus","cancelstatus","settlecurrency","totalamount","totaltaxamount","totalallamount","material","materialname","model","unit","qty","baseqty","price","amount","id","numerator","denominator"}
						,new String[]{"orderbillno", "orderbaseqty", "orderamount", "orderjoinim"}).finish();

		dataSet = dataSet.join(dataSetIm, JoinType.LEFT)
				.on("orderjoinim", "imjoinorder")
				.select(new String[]{"project","wbs","entryId","conmjoinar","billno","billname","org","customer","type","billstatus","biztime","operator","changestatus"
						,"freezestatus","cancelstatus","settlecurrency","totalamount","totaltaxamount","totalallamount","material","materialname","model","unit","qty","baseqty","price","amount","id","numerator","denominator","orderbillno", "orderbaseqty", "orderamount", "orderjoinim"}
						,new String[]{"out_billno", "outbaseqty", "outamount", "case when imjoinar is null then '' else imjoinar end as imjoinar"}).finish();


		// Keeps the rows as they were before the return join. finArByIm below reads from them.
		DataSet dataSetJoinAr = dataSet;

		dataSet = dataSet.join(dataSetReturn, JoinType.LEFT)
				.on("imjoinar", "injoinreturn").
						select(new String[]{"project","wbs","entryId","conmjoinar","imjoinar","billno","billname","org","customer","type","billstatus","biztime","operator","changestatus"
								,"freezestatus","cancelstatus","settlecurrency","totalamount","totaltaxamount","totalallamount","material","materialname","model","unit","qty","baseqty","price","amount","id","numerator","denominator","orderbillno", "orderbaseqty", "orderamount", "orderjoinim",
										"out_billno", "outbaseqty", "outamount"}
								,new String[]{"return_billno", "basereturnqty","returnamount"}).finish();

		// A receivable business bill can link either to the contract key or to the outbound key.
		// Both matches are made, and the union keeps only the rows that found a bill.
		DataSet arBusByConm = dataSet.join(dataSetArBus, JoinType.LEFT)
				.on("conmjoinar", "arjoinim")
				.select(new String[]{"project","wbs","entryId","conmjoinar","imjoinar","arjoinfinar"}).finish();

		DataSet arBusByIm = dataSet.join(dataSetArBus, JoinType.LEFT)
				.on("imjoinar", "arjoinim")
				.select(new String[]{"project","wbs","entryId","conmjoinar","imjoinar","arjoinfinar"}).finish();

		DataSet unionArBus = arBusByConm.union(arBusByIm).where("arjoinfinar is not null");

		// The matched bill id is joined back on both keys, so each row picks up the link for its
		// own contract and outbound pair.
		dataSet = dataSet.join(unionArBus, JoinType.LEFT)
				.on("conmjoinar", "conmjoinar").
						on("imjoinar", "imjoinar")
				.select(new String[]{"project","wbs","entryId","conmjoinar","imjoinar","billno","billname","org","customer","type","billstatus","biztime","operator","changestatus"
						,"freezestatus","cancelstatus","settlecurrency","totalamount","totaltaxamount","totalallamount","material","materialname","model","unit","qty","baseqty","price","amount","id","numerator","denominator","orderbillno", "orderbaseqty", "orderamount", "orderjoinim","out_billno", "outbaseqty", "outamount"
						,"return_billno","returnamount", "basereturnqty"},new String[]{"arjoinfinar"}).finish();

		// joinar joins the contract key and the outbound key into one value, which the financial
		// receivable results are matched back on.
		dataSet = dataSet.select(
				"project,wbs,entryId,arjoinfinar,conmjoinar,imjoinar,billno,billname,org,customer,type,billstatus,biztime,operator,changestatus"
						+ ",freezestatus,cancelstatus,settlecurrency,totalamount,totaltaxamount,totalallamount,material,materialname,model,unit,qty,baseqty,price,amount,id,numerator,denominator,orderbillno"
						+ ",orderbaseqty,orderamount,orderjoinim,out_billno,outbaseqty,outamount,return_billno,returnamount,basereturnqty,conmjoinar + imjoinar as joinar");

		// Financial receivables are matched three ways: through a receivable business bill,
		// through an outbound bill, or directly through the contract. The union keeps only the
		// matches.
		DataSet finArByArBus = dataSet.join(dataSetFinAr, JoinType.LEFT)
				.on("arjoinfinar", "finarjoin")
				.select(new String[] { "joinar" },
						new String[] { "finar_billno", "finaramount","finarbaseqty" })
				.finish();
		DataSet finArByIm = dataSetJoinAr.join(dataSetFinAr, JoinType.LEFT)
				.on("imjoinar", "finarjoin")
				.select(new String[] { "conmjoinar + imjoinar as joinar" },
						new String[] { "finar_billno", "finaramount","finarbaseqty"  })
				.finish();
		DataSet finArByConm = dataSet.join(dataSetFinAr, JoinType.LEFT)
				.on("conmjoinar", "finarjoin")
				.select(new String[] { "joinar" },
						new String[] { "finar_billno", "finaramount","finarbaseqty"  })
				.finish();
		DataSet union = finArByArBus.union(new DataSet[] { finArByIm, finArByConm }).where("finar_billno is not null");

		dataSet = dataSet.join(union, JoinType.LEFT)
				.on("joinar", "joinar")
				.select(new String[] { "project","wbs","entryId","billno","billname","org","customer","type","billstatus","biztime","operator","changestatus"
						,"freezestatus","cancelstatus","settlecurrency","totalamount","totaltaxamount","totalallamount","material","materialname","model",
								"unit","qty","baseqty","price","amount","id","numerator","denominator","orderbillno","orderbaseqty","orderamount","orderjoinim","out_billno","outbaseqty",
								"outamount","return_billno","basereturnqty","returnamount"},
						new String[] { "finar_billno", "finaramount","finarbaseqty"  })
				.finish();

		//增加查询条件
		Map<String, Object> params = new HashMap<>(16);
		// The project and WBS selections are read through getQueryParam, not through the
		// reportQueryParam argument.
		DynamicObjectCollection hprojects = this.getQueryParam().getFilter().getDynamicObjectCollection("hproject");
		DynamicObjectCollection hwbs = this.getQueryParam().getFilter().getDynamicObjectCollection("hwbs");
		Set<Long> projectIds = getIdsByColl(hprojects);
		Set<Long> wbsIds = getIdsByColl(hwbs);
		params.put("projectids", projectIds);
		params.put("wbsids", wbsIds);
		//按项目过滤合同行
		if (!CollectionUtils.isEmpty(projectIds)) {
			// The project and WBS filters run in memory after all the joins. An empty selection
			// skips its filter, so every line is kept.
			dataSet = dataSet.filter("project in projectids", params);
		}
		//按WBS过滤合同行
		if (!CollectionUtils.isEmpty(wbsIds)){
			dataSet = dataSet.filter("wbs in wbsids", params);
		}


		return dataSet.select(getSelectField());
	}
	/**
	 * 根据动态对象集合获取主键集合
	 *
	 * @param coll 动态对象集合
	 * @return 主键Id集合
	 */
	private Set<Long> getIdsByColl(DynamicObjectCollection coll) {
		Set<Long> result = new HashSet<>(2);
		if (!CollectionUtils.isEmpty(coll)) {
			// The id of each selected record is read from its id field. A null or empty collection
			// gives an empty set.
			coll.forEach(t -> result.add(t.getLong("id")));
		}
		return result;
	}


	private String getSelectField() {

		// Downstream base quantities are converted into contract units by the ratio qty to
		// baseqty, or by numerator over denominator when the contract's baseqty is 0. For example,
		// with a contract qty of 10 and baseqty of 120, an outbound baseqty of 60 becomes 60 × 10
		// / 120 = 5. Return quantities and amounts are multiplied by -1, so they show as negative
		// values.
		return "billno,billname,org,customer,type,billstatus,biztime,operator,changestatus,freezestatus,cancelstatus,settlecurrency,totalamount,totaltaxamount,totalallamount,material,materialname,model,unit,qty,price,amount"
				+",orderbillno,case when baseqty=0 then orderbaseqty * numerator / denominator else orderbaseqty * qty / baseqty end as orderbaseqty,orderamount,out_billno,case when baseqty=0 then outbaseqty * numerator / denominator else outbaseqty * qty / baseqty end as outbaseqty,outamount"
				+",return_billno,case when baseqty=0 then (basereturnqty * numerator / denominator) * -1 else  (basereturnqty * qty / baseqty) * -1  end as basereturnqty,returnamount * -1 as returnamount,finar_billno"
				+",case when baseqty = 0 then finarbaseqty * numerator / denominator  else finarbaseqty * qty / baseqty end as finarbaseqty,finaramount,id,project,wbs";
	}




}
