/*
 * Links contract entry rows to matching order lines within each group. Rows are first copied into
 * arrays, with null decimal columns set to zero and nonzero entryid_c values gathered. The order
 * entity is then queried for lines whose billentry.conbillentryid is among those ids and which
 * also pass the caller's filter. If any order lines come back, contract rows are left-joined to
 * them on entryid_c = conbillentryid_o and re-read by name into the result layout. Otherwise the
 * copied rows are emitted unchanged. Input and output both use the row meta given to the
 * constructor.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.salsynthesis;

import java.math.BigDecimal;
import java.util.ArrayList;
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
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 关联合同分录与订单的信息（销售或采购）
 */
public class JoinOrderFunction extends GroupReduceFunction {
    /**
     * 结果行元数据
     */
    private RowMeta rowMeta;
    /**
     * 合同的分录ID
     */
    private Set<Long> entryIds = new HashSet<>();
    /**
     * Maps column position to field. Its size sets the width of every row array built in reduce.
     */
    private Map<Integer,Field> indexMap;

    private Map<String,Integer> fieldMap;
    /**
     * 订单的过滤条件
     */
    private QFilter orderQFilter;

    /**
     * The select list for the order query. It must yield a conbillentryid_o column, because the
     * join matches on that name.
     */
    private String orderSelectCols;

    private String orderEntity;

    /**
     * This list and contractShowCols pick the right and left columns of the join. Every row-meta
     * field is then read from the joined row by name.
     */
    private String[] orderShowCols;

    private String[] contractShowCols;
    public JoinOrderFunction(String orderEntity, RowMeta orderRowMeta,String selectCols, QFilter qFilter,
        String[] orderShowCols,
        String[] contractShowCols) {
        this.orderEntity = orderEntity;
        this.rowMeta = orderRowMeta;
        this.orderSelectCols = selectCols;
        this.orderQFilter = qFilter;
        this.orderShowCols = orderShowCols;
        this.contractShowCols = contractShowCols;

        Field[] fields = orderRowMeta.getFields();

        if (indexMap == null) {

            indexMap = new HashMap<>(fields.length);
        }

        if (fieldMap == null) {
            fieldMap = new HashMap<>(fields.length);
        }

        // Positions follow the row meta's field order. putIfAbsent keeps the first position when a
        // name repeats.
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];

            indexMap.putIfAbsent(i, field);
            fieldMap.putIfAbsent(field.getName(),i);
        }
    }
    @Override
    public RowMeta getResultRowMeta() {
        return this.rowMeta;
    }

    @Override
    public void reduce(Iterable<RowX> iterable, Collector collector) {
        Iterator<RowX> iterator = iterable.iterator();

        int size = indexMap.size();

        List<Object[]> list = new ArrayList<>();

        while (iterator.hasNext()) {

            Object[] objs = new Object[size];
            RowX rowX = iterator.next();

            for (int i = 0; i < size; i++) {
                Object value = rowX.get(i);
                Field field = indexMap.get(i);

                // For example, a null value in a BigDecimal-typed amount column becomes 0, while a
                // null text column stays null.
                if (value == null && field.getDataType() instanceof BigDecimalType) {

                    objs[i] = BigDecimal.ZERO;
                }
                else {

                    objs[i] = value;
                }

                // The (long) cast unboxes, so entryid_c must hold a Long. Ids of 0 are left out of
                // the order query.
                if (value != null && "entryid_c".equals(field.getName())) {

                    if ((long)value != 0) {
                        entryIds.add((Long) value);
                    }
                }
            }
            list.add(objs);
        }

        Algo algo = Algo.create("queryOrderData");
        // The copied rows are wrapped in a DataSet so they can be joined with the query result.
        DataSet srcData = algo.createDataSet(list.iterator(), rowMeta);

        // 查询订单
        QFilter entryOrderFilter = new QFilter("billentry.conbillentryid", QCP.in, entryIds).and(orderQFilter);
        DataSet orderDataSet = QueryServiceHelper.queryDataSet("queryOrder",
            orderEntity, orderSelectCols, entryOrderFilter.toArray(), null);

        // This check picks the branch. With no order lines, the zero-filled copies are emitted
        // without a join.
        if (orderDataSet.hasNext()) {

            // 按合同分录关联订单
            DataSet joined = srcData.leftJoin(orderDataSet).on("entryid_c", "conbillentryid_o")
                    .select(contractShowCols, orderShowCols).finish();

            while (joined.hasNext()) {
                Row next = joined.next();

                Object[] objs = new Object[size];

                // Values are fetched by field name, so the joined column order need not match the
                // row meta. Contract rows with no order match come back with null order columns,
                // and decimal ones are zeroed again.
                for (int i = 0; i < size; i++) {
                    Field field = indexMap.get(i);
                    Object value = next.get(field.getName());

                    if (value == null && field.getDataType() instanceof BigDecimalType) {

                        objs[i] = BigDecimal.ZERO;
                    }
                    else {

                        objs[i] = value;
                    }
                }

                RowX rowX = new RowX(objs);

                collector.collect(rowX);

            }
            // Each data set is closed once its rows have been read or collected.
            joined.close();
        }
        else {

            for (Object[] row : list) {
                RowX rowXN = new RowX(row);

                collector.collect(rowXN);
            }
        }
        orderDataSet.close();
        srcData.close();
    }
}
