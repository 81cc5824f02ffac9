/*
 * Adds to purchase order report rows, one group at a time, the invoiced and settled amounts summed
 * from audited finance payables linked to the order entries. reduce buffers the group's rows and
 * collects the supplier, settlement org, order and entry ids. It then finds the earliest order
 * audit date and queries matching payables dated from that day on. When any exist, their sums are
 * left-joined onto the buffered rows by entry id and each row is rebuilt in the input layout;
 * otherwise the buffered rows pass through. The constructor maps column positions to fields, and
 * getResultRowMeta keeps that same layout.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.purorder;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

public class JoinFinApBillFunction extends GroupReduceFunction {

    /**
     * Input row layout, used again as the output layout and to build the local dataset.
     */
    private RowMeta rowMeta;
    /**
     * Column position to field, used to read values by index and to check for decimal columns.
     */
    private Map<Integer, Field> indexMap;
    /**
     * Field name to position; if two fields share a name, putIfAbsent keeps the first position.
     */
    private Map<String, Integer> fieldMap;
    /**
     * Order columns kept in the join with the payable sums.
     */
    private String[] orderShowCols;

    public JoinFinApBillFunction(RowMeta  rowMeta, String[] orderShowCols) {
        this.rowMeta = rowMeta;
        this.orderShowCols = orderShowCols;
        Field[] fields = rowMeta.getFields();
        if (indexMap == null) {
            indexMap = new HashMap<>(fields.length);
        }
        if (fieldMap == null) {
            fieldMap = new HashMap<>(fields.length);
        }
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            indexMap.putIfAbsent(i, field);
            fieldMap.putIfAbsent(field.getName(), i);
        }
    }

    @Override
    public void reduce(Iterable<RowX> values, Collector collector) {

        Set<Long> asstactIds = new HashSet<>();
        Set<Long> settleorgIds = new HashSet<>();
        Set<Long> billIds = new HashSet<>();
        Set<Long> entryIds = new HashSet<>();
        // Defaults to the current time, so if no audited order date is found the payable filter
        // starts at today.
        Date auditdateMin = new Date(System.currentTimeMillis());

        Iterator<RowX> iterator = values.iterator();
        int size = indexMap.size();
        List<Object[]> list = new ArrayList<>();
        while (iterator.hasNext()) {
            Object[] objs = new Object[size];
            RowX rowX = iterator.next();
            for (int i = 0; i < size; i++) {
                Object value = rowX.get(i);
                Field field = indexMap.get(i);

                // Null decimals become zero, so rows passed through unchanged also carry numbers.
                if (value == null && field.getDataType() instanceof BigDecimalType) {
                    objs[i] = BigDecimal.ZERO;
                } else {
                    objs[i] = value;
                }
                // These four columns must hold Long values; null and zero ids stay out of the
                // filter sets.
                if (value != null && "invoicesupplier".equals(field.getName()) && (Long) value != 0) {
                    asstactIds.add((Long) value);
                }
                if (value != null && "entrysettleorg".equals(field.getName()) && (Long) value != 0) {
                    settleorgIds.add((Long) value);
                }
                if (value != null && "id".equals(field.getName()) && (Long) value != 0) {
                    billIds.add((Long) value);
                }
                if (value != null && "billentryid".equals(field.getName()) && (Long) value != 0) {
                    entryIds.add((Long) value);
                }
            }
            list.add(objs);
        }

        // Orders come back sorted by ascending audit date, so the first non-null date is the
        // earliest and the loop stops there.
        if (billIds.size() > 0) {
            DataSet poDates = QueryServiceHelper.queryDataSet("queryPurOrder", "pm_purorderbill",
                    "id,auditdate", new QFilter[]{new QFilter("id", "in", billIds)},
                    "auditdate asc");
            Iterator<Row> poDateIt = poDates.iterator();
            while (poDateIt.hasNext()) {
                Row row = poDateIt.next();
                if (row.getDate("auditdate") != null) {
                    auditdateMin = row.getDate("auditdate");
                    break;
                }
            }
            poDates.close();
        }

        Algo algo = Algo.create("queryFinApData");
        // The buffered rows become a local dataset so they can be joined with the payable sums.
        DataSet srcData = algo.createDataSet(list.iterator(), rowMeta);

        QFilter idsftr = new QFilter("detailentry.corebillid", "in", billIds);
        QFilter entryIdsftr = new QFilter("detailentry.corebillentryid", "in", entryIds);
        QFilter statusftr = new QFilter("billstatus", "=", 'C');
        QFilter settleorgftr = new QFilter("org", "in", settleorgIds);
        QFilter asstactftr = new QFilter("asstact", "in", asstactIds);
        QFilter iswrittenoff = new QFilter("iswrittenoff", "=", '0');
        QFilter hadwrittenoff = new QFilter("hadwrittenoff", "=", '0');
        QFilter ispremium = new QFilter("ispremium", "=", '0');
        QFilter expensebillidsftr = new QFilter("detailentry.e_expensebillids", "=", "");
        // getDate strips the time, so payables dated earlier on the same day as the earliest audit
        // are still included.
        QFilter bizdateftr = new QFilter("bizdate", ">=", getDate(auditdateMin));
        // All conditions are joined with AND, so a payable must match settlement org, supplier,
        // status, the write-off and premium flags, order id and entry id at the same time.
        QFilter finApQfilter = settleorgftr.and(bizdateftr).and(asstactftr)
                .and(statusftr).and(iswrittenoff).and(hadwrittenoff).and(ispremium)
                .and(idsftr).and(entryIdsftr)
                .and(expensebillidsftr);

        // 查询财务应付单数据集
        DataSet finApDataSet = QueryServiceHelper.queryDataSet("queryFinAp", "ap_finapbill",
                "detailentry.corebillid as corebillid, detailentry.corebillentryid as corebillentryid, detailentry.e_invoicedamt as invoicedamt, detailentry.settledamt as settledamt",
                finApQfilter.toArray(), null);
        // When any payable matches, the amounts are summed per order id and entry id pair, so
        // several payables for one entry become one row and the join does not multiply order rows.
        if (finApDataSet.hasNext()) {

            // 通过来源单据和来源单据分录分组
            DataSet finApDS = finApDataSet.groupBy(new String[]{"corebillid", "corebillentryid"})
                    .sum("invoicedamt").sum("settledamt")
                    .finish();

            // Joined on entry id alone; orderShowCols decides which order columns survive, and
            // invoicedamt and settledamt come from the sums.
            DataSet joined = srcData.leftJoin(finApDS).on("billentryid", "corebillentryid")
                    .select(orderShowCols, new String[]{
                            "invoicedamt", "settledamt",
                    }).finish();

            while (joined.hasNext()) {
                Row next = joined.next();

                Object[] objs = new Object[size];
                for (int i = 0; i < size; i++) {
                    Field field = indexMap.get(i);

                    // summarytype is set to 0 on every rebuilt row, whatever the input held.
                    if ("summarytype".equals(field.getName())) {
                        objs[i] = 0;
                        continue;
                    }
                    // Values are read by name, so the output follows the rowMeta column order. The
                    // summed amounts reach the output only through rowMeta columns named
                    // invoicedamt and settledamt.
                    Object value = next.get(field.getName());
                    if (value == null && field.getDataType() instanceof BigDecimalType) {
                        objs[i] = BigDecimal.ZERO;
                    } else {
                        objs[i] = value;
                    }
                }
                collector.collect(new RowX(objs));
            }
            joined.close();
            finApDS.close();

        } else {
            // With no payables, the buffered rows, already holding zeros for null decimals, are
            // emitted as they are.
            for (Object[] objs : list) {
                collector.collect(new RowX(objs));
            }
        }
        // Both datasets are closed on either path.
        finApDataSet.close();
        srcData.close();
    }

    @Override
    public RowMeta getResultRowMeta() {
        // Output rows share the input layout, which is why rebuilt rows are sized from indexMap.
        return rowMeta;
    }

    /**
     * Cuts the date to midnight in the default time zone by formatting it to a day string and
     * parsing it back. The parse reads a string this same format just produced; a ParseException
     * would be rethrown as KDBizException.
     */
    private static Date getDate(Date date) {
        DateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = dateFormate.format(date);
        Date targetDate = null;
        try {
            targetDate = dateFormate.parse(dateStr);
        } catch (ParseException e) {
            throw new KDBizException(e.getMessage());
        }
        return targetDate;
    }

}
