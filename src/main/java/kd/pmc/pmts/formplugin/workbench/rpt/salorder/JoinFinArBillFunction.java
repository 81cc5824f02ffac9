/*
 * Runs once per group of sales order rows. It collects the group's settlement customers,
 * settlement orgs, bill ids, entry ids and earliest audit date, and uses them to query receivable
 * finance bills and revenue confirmation bills. The constructor indexes the row meta by position.
 * reduce buffers the group into arrays, rebuilds a local data set, left-joins the summed
 * receivable and confirmation amounts onto it by entry id, and emits rows in the input meta's
 * order. Missing amounts become zero, and getResultRowMeta reports the input meta unchanged.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.salorder;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.datatype.BigDecimalType;
import kd.bos.algox.Collector;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.RowX;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class JoinFinArBillFunction extends GroupReduceFunction {

	private RowMeta rowMeta;
	
	/**
	 * Maps each column position to its field; reduce reads rows by position and writes them back
	 * by field name in this same order.
	 */
	private Map<Integer, Field> indexMap;

    /**
     * Order columns that each join's select carries over from the order rows.
     */
    private String[] orderShowCols;

	public JoinFinArBillFunction(RowMeta rowMeta, String[] orderShowCols) {
		this.rowMeta = rowMeta;
        this.orderShowCols=orderShowCols;
		Field[] fields = rowMeta.getFields();
		if (indexMap == null) {
			indexMap = new HashMap<>(fields.length);
		}
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			indexMap.putIfAbsent(i, field);
		}
	}

	@Override
	public void reduce(Iterable<RowX> iterable, Collector collector) {
		Set<Long> asstactIds = new HashSet<>();
    	Set<Long> settleorgIds = new HashSet<>();
    	Set<Long> billIds = new HashSet<>();
		Set<Long> entryIds = new HashSet<>();
    	// Starts at the current time, so the bizdate bound is today unless a row was audited
    	// earlier; rows audited three and ten days ago give the start of the day ten days ago.
    	Date auditdateMin= new Date(System.currentTimeMillis());
		Iterator<RowX> iterator = iterable.iterator();
		int size = indexMap.size();
		List<Object[]> list = new ArrayList<>();
        while (iterator.hasNext()) {
			Object[] objs = new Object[size];
			RowX rowX = iterator.next();
			for (int i = 0; i < size; i++) {
				Object value = rowX.get(i);
				Field field = indexMap.get(i);
				// Null decimals are stored as zero so the local data set holds numbers for every
				// amount.
				if (value == null && field.getDataType() instanceof BigDecimalType) {
					objs[i] = BigDecimal.ZERO;
				} else {
					objs[i] = value;
				}
    			// Zero ids are skipped so they never enter the filters; the casts require these id
    			// columns to hold Long values and auditdate to hold a Date.
    			if(value != null && "settlecustomer".equals(field.getName()) && (Long)value!=0l){
    				asstactIds.add((Long)value);
				}
				if(value != null && "entrysettleorg".equals(field.getName()) && (Long)value!=0l){
					settleorgIds.add((Long)value);
				}
				if(value != null && "id".equals(field.getName()) && (Long)value!=0l){
					billIds.add((Long)value);
				}
				if(value != null && "billentryid".equals(field.getName()) && (Long)value!=0l){
					entryIds.add((Long)value);
				}
    			if(value != null && "auditdate".equals(field.getName()) && ((Date)value).before(auditdateMin)){
    				auditdateMin = (Date)value;
				}
			}
			list.add(objs);
		}
		Algo algo = Algo.create("queryFinArData");
		// The buffered rows become a local data set with the input meta, closed when the try block
		// ends.
		try (DataSet srcData = algo.createDataSet(list.iterator(), rowMeta)) {
			DataSet result = srcData;

			DataSet finArDS;

			QFilter defaultArQF = QFilter.of("1=1");
			QFilter idsftr= new QFilter("entry.corebillid","in",billIds);
			QFilter entryIdsftr= new QFilter("entry.corebillentryid","in",entryIds);
			QFilter statusftr = new QFilter("billstatus","=",'C');
			QFilter settleorgftr = new QFilter("org","in",settleorgIds);
			QFilter asstactftr = new QFilter("asstact","in",asstactIds);
			QFilter iswrittenoff = new QFilter("iswrittenoff","=",'0');
			QFilter hadwrittenoff = new QFilter("hadwrittenoff","=",'0');
			QFilter bizdateftr = new QFilter("bizdate",">=", getDate(auditdateMin));
			// All conditions are ANDed: audited receivables (status C) not written off, in the
			// collected orgs and customers, dated on or after the earliest audit day, and linked
			// to the collected bills and entries.
			QFilter finArQfilter = defaultArQF.and(settleorgftr).and(bizdateftr).and(asstactftr).and(statusftr).and(iswrittenoff).and(hadwrittenoff).and(idsftr).and(entryIdsftr);
			DataSet finArDataSet = QueryServiceHelper.queryDataSet("queryFinAr", "ar_finarbill",
			     "entry.corebillid as corebillid, entry.corebillentryid as corebillentryid, entry.e_issueinvrecamt as issueinvrecamt, entry.e_settledamt as settledamt",
	                finArQfilter.toArray(), null);
			// Amounts are summed per source bill and entry and left-joined on the order entry id,
			// so entries without receivables get null and later zero.
			if(finArDataSet.hasNext()){
				finArDS = finArDataSet.groupBy(new String[] {"corebillid", "corebillentryid"})
						.sum("issueinvrecamt")
						.sum("settledamt")
						.finish();
				result=srcData.leftJoin(finArDS)
						.on("billentryid","corebillentryid")
						.select(orderShowCols,new String[]{"issueinvrecamt","settledamt"})
						.finish();
			}else {
				// With no receivables, zero columns are added only if absent, giving the same
				// column set as the joined case.
				if(Arrays.stream(result.getRowMeta().getFieldNames()).noneMatch(e->"issueinvrecamt".equals(e))){
					result=result.addField("cast(0 as Decimal)","issueinvrecamt");
				}
				if(Arrays.stream(result.getRowMeta().getFieldNames()).noneMatch(e->"settledamt".equals(e))){
					result=result.addField("cast(0 as Decimal)","settledamt");
				}
			}

			QFilter defaultBusQF = QFilter.of("1=1");
			QFilter busIDftr= new QFilter("entry.e_corebillid","in",billIds);
			QFilter busEntryIDftr= new QFilter("entry.e_corebillentryid","in",entryIds);
			// Revenue confirmations reuse the org, date, customer, status and write-off filters
			// but match source ids through the e_ prefixed entry fields.
			QFilter finBusQfilter = defaultBusQF.and(settleorgftr).and(bizdateftr).and(asstactftr).and(statusftr).and(iswrittenoff).and(hadwrittenoff).and(busIDftr).and(busEntryIDftr);

			DataSet finBusDataSet = QueryServiceHelper.queryDataSet("queryFinBus", "ar_revcfmbill",
					"entry.e_corebillid as corebillid, entry.e_corebillentryid as corebillentryid, entry.e_cfmpricetax as confirmamountandtax,entry.e_cfmpricetaxbase as curconfirmamountandtax",
					finBusQfilter.toArray(), null);
			if(finBusDataSet.hasNext()){
				DataSet finBusDs = finBusDataSet.groupBy(new String[] {"corebillid", "corebillentryid"})
						.sum("confirmamountandtax").sum("curconfirmamountandtax")
						.finish();
				// The first step's amount columns are listed with the order columns so this join
				// keeps them.
				List<String> selList=new ArrayList<>();
				selList.add("issueinvrecamt");
				selList.add("settledamt");
				selList.addAll(Arrays.asList(orderShowCols));

				result=result.leftJoin(finBusDs)
						.on("billentryid","corebillentryid")
						.select(selList.toArray(new String[0]),new String[]{"confirmamountandtax","curconfirmamountandtax"})
						.finish();
			}else {
				if(Arrays.stream(result.getRowMeta().getFieldNames()).noneMatch(e->"confirmamountandtax".equals(e))){
					result=result.addField("cast(0 as Decimal)","confirmamountandtax");
				}
				if(Arrays.stream(result.getRowMeta().getFieldNames()).noneMatch(e->"curconfirmamountandtax".equals(e))){
					result=result.addField("cast(0 as Decimal)","curconfirmamountandtax");
				}
			}
			
			// Every field of the input meta is read back by name, with null decimals turned to
			// zero, so emitted rows match getResultRowMeta.
			while (result.hasNext()) {
				Row next = result.next();
				Object[] objs = new Object[size];
				for (int i = 0; i < size; i++) {
					Field field = indexMap.get(i);
					Object value = next.get(field.getName());
					if (value == null && field.getDataType() instanceof BigDecimalType) {
						objs[i] = BigDecimal.ZERO;
					} else {
						objs[i] = value;
					}
				}
				collector.collect(new RowX(objs));
			}
			// The two query data sets and the result are closed explicitly; only srcData is
			// covered by the try block.
			finArDataSet.close();
			finBusDataSet.close();
			result.close();
			list = null;
		}
	}

	@Override
	public RowMeta getResultRowMeta() {
		return rowMeta;
	}

	// Truncates the given date to the start of its day.
	private static Date getDate(Date date){
		DateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd");

		String dateStr = dateFormate.format(date);

		Date targetDate = null;
		try {
			// Formatting and then parsing with a day-only pattern gives midnight in the default
			// time zone; a parse failure is rethrown as a business exception.
			targetDate = dateFormate.parse(dateStr);
		} catch (ParseException e) {
			throw new KDBizException(e.getMessage());
		}
		return targetDate;

	}

}
