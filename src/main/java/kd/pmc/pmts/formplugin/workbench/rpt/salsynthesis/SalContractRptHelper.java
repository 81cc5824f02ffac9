/*
 * Builds the select-field strings and QFilter lists for a report that reads contract-style bills
 * and links them to order, outbound, return, receivable and financial receivable bills. Each
 * select string exposes concatenated id-plus-entry-id keys, so DataSets from different bills can
 * be joined on matching aliases such as conmjoinorder. getFilters turns report filter values into
 * conditions on the header fields, and getUnitFilters adds a zero base-quantity condition on top
 * of them. getMUConv reads a queried DataSet and returns a separate DataSet of conversion ratios
 * keyed by id and entryId.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.salsynthesis;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.pmc.pmts.formplugin.workbench.rpt.ContractRptConst;

public class SalContractRptHelper {
    private static final String SALCONTRACT_ORG = "org";
    private static final String SALCONTRACT_BIZTIME = "biztime";
    private static final String SALCONTRACT_CUSTOMER = "customer";
    private static final String SALCONTRACT_TYPE = "type";
    private static final String BILLNO = "billno";
    private static final String BILLENTRY ="billentry";

    /**
     * Reads columns named material, billentry.unit, billentry.baseunit, id and entryId from each
     * row and looks up the conversion from the base unit to the entry unit. It returns one ratio
     * row per input row, in the same order.
     */
    public static DataSet getMUConv(DataSet dataSet) {
        List<Object[]> MUConvs = new ArrayList<>();
        for (Row row : dataSet) {
            Long material = row.getLong("material");
            Long unit = row.getLong(BILLENTRY + ".unit");
            Long baseunit = row.getLong(BILLENTRY + ".baseunit");
            DynamicObject muConv = BaseDataServiceHelper.getMUConv(material, baseunit, unit);
            // When no conversion is found, the ratio falls back to 1/1, so applying it leaves a
            // quantity unchanged.
            int numerator = muConv == null ? 1 : muConv.getInt("numerator");// 分子
            int denominator = muConv == null ? 1 : muConv.getInt("denominator");// 分母
            Long id = row.getLong("id");
            Long entryId = row.getLong("entryId");
            MUConvs.add(new Object[] {id, entryId, numerator, denominator});
        }
        // The rows are collected into a list first and then appended to a new builder whose schema
        // comes from getRowMeta.
        Algo algo = Algo.create("MUConv");
        DataSetBuilder dataSetBuilder = algo.createDataSetBuilder(getRowMeta());
        for (Object[] conv : MUConvs) {
            dataSetBuilder.append(conv);
        }
        return dataSetBuilder.build();
    }

    /**
     * The field order must match the Object[] built in getMUConv: id, entryId, numerator,
     * denominator.
     */
    private static RowMeta getRowMeta() {
        List<Field> fields = new ArrayList<>();
        fields.add(new Field("id", DataType.LongType));
        fields.add(new Field("entryId", DataType.LongType));
        fields.add(new Field("numerator", DataType.IntegerType));
        fields.add(new Field("denominator", DataType.IntegerType));
        return new RowMeta(fields.toArray(new Field[fields.size()]));
    }

    /**
     * Selects header fields plus one row per entry. Entry fields carry aliases that the report
     * reads by name.
     */
    public static String getSelectField() {
        List<String> selectorSet = new ArrayList<>(10);
        selectorSet.add("id");
        selectorSet.add(BILLNO);
        selectorSet.add("billname");
        selectorSet.add(SALCONTRACT_ORG);
        selectorSet.add(SALCONTRACT_CUSTOMER);// 结算客户
        selectorSet.add(SALCONTRACT_TYPE);// 合同类型
        selectorSet.add("billstatus");// 单据状态
        selectorSet.add(SALCONTRACT_BIZTIME);// 业务日期
        selectorSet.add("operator");// 合同经办人
        selectorSet.add("changestatus");// 变更状态
        selectorSet.add("freezestatus");// 冻结状态
        selectorSet.add("cancelstatus");// 作废状态
        selectorSet.add("settlecurrency");// 结算币别
        selectorSet.add("totalamount");// 合计金额
        selectorSet.add("totaltaxamount");// 合计税额
        selectorSet.add("totalallamount");// 合计价税合计
        selectorSet.add("validdate");// 生效日期
        selectorSet.add(BILLENTRY +".id as entryId");
        selectorSet.add(BILLENTRY +".material.masterid.id as material");// 物料
        selectorSet.add(BILLENTRY +".materialname as materialname");// 物料名称
        selectorSet.add(BILLENTRY +".material.masterid.modelnum as model");// 型号
        selectorSet.add(BILLENTRY +".unit as unit");// 销售单位
        selectorSet.add(BILLENTRY +".baseunit as baseunit");// 基本单位
        selectorSet.add(BILLENTRY +".qty as qty");// 数量（销售）
        selectorSet.add(BILLENTRY +".baseqty as baseqty");// 数量（基本）
        selectorSet.add(BILLENTRY +".price as price");// 销售单价
        selectorSet.add(BILLENTRY +".amountandtax as amount");// 价税合计
        selectorSet.add(BILLENTRY +".orderbaseqty as orderbaseqty");// 已获赋数量（基本）
        // The same id-plus-entry-id value appears under two aliases, so this row can be joined
        // both to order rows and to receivable rows. For example, id 100 with entry id 7 gives
        // "1007".
        selectorSet.add("concat(tochar(id),tochar(" + BILLENTRY +".id" + ")) as conmjoinorder");//合并合同与订单关联字段
        selectorSet.add("concat(tochar(id),tochar(" + BILLENTRY +".id" + ")) as conmjoinar");//合并合同与应收单关联字段
        return String.join(",", selectorSet);
    }

    /**
     * conmjoinorder is built from the entry's source bill and source entry ids, so it matches the
     * contract's own id-plus-entry key. orderjoinim is the order's own key for matching outbound
     * rows.
     */
    public static String getSelectField2orderbill() {
        List<String> selectorSet = new ArrayList<>();
        selectorSet.add(BILLNO + " as orderbillno");
        selectorSet.add(BILLENTRY +".baseqty as orderbaseqty");// 数量（基本）
        selectorSet.add(BILLENTRY +".amountandtax as orderamount");// 价税合计
        selectorSet.add("concat(tochar(" + BILLENTRY +".srcbillid),tochar(" +BILLENTRY + ".srcbillentryid" + ")) as conmjoinorder");//合并合同与订单关联字段
        selectorSet.add("concat(tochar(id),tochar(" +BILLENTRY + ".id" + ")) as orderjoinim");//合并订单与出入库关联字段
        return String.join(",", selectorSet);
    }

    /**
     * imjoinorder is built from the main bill and main entry ids to meet orderjoinim. imjoinar is
     * this bill's own key, for matching arjoinim.
     */
    public static String getSelectField2inorderbill() {
        List<String> selectorSet = new ArrayList<>();
        selectorSet.add(BILLNO + " as out_billno");// 出库单据编号
        selectorSet.add(BILLENTRY +".baseqty as outbaseqty");// 出库数量（基本）
        selectorSet.add(BILLENTRY +".amountandtax as outamount");// 出库金额
        selectorSet.add("concat(tochar(" + BILLENTRY +".mainbillid),tochar(" + BILLENTRY + ".mainbillentryid" + ")) as imjoinorder");//合并出库与订单关联字段
        selectorSet.add("concat(tochar(id),tochar(" + BILLENTRY +".id" + ")) as imjoinar");//合并出库与应收单关联字段
        return String.join(",", selectorSet);
    }

    /**
     * Builds two link keys: returnjoinin from the main bill and main entry ids, and injoinreturn
     * from the source bill and source entry ids.
     */
    public static String getSelectField2returnorderbill() {
        List<String> selectorSet = new ArrayList<>();
        selectorSet.add(BILLNO + " as return_billno");// 退货单据编号
        selectorSet.add(BILLENTRY +".baseqty as basereturnqty");// 退货数量（基本）
        selectorSet.add(BILLENTRY +".amountandtax as returnamount");// 退货金额
        selectorSet.add("concat(tochar(" + BILLENTRY +".mainbillid),tochar(" + BILLENTRY + ".mainbillentryid" + ")) as returnjoinin");//合并退货与出库关联字段
        selectorSet.add("concat(tochar(" + BILLENTRY +".srcbillid),tochar(" + BILLENTRY + ".srcbillentryid" + ")) as injoinreturn");//合并退货与出库关联字段
        return String.join(",", selectorSet);
    }
    /**
     * arjoinim, built from the entry's source bill and source entry ids, lines up with imjoinar.
     * arjoinfinar is this bill's own key, for matching finarjoin.
     */
    public static String getSelectField2Ar_Busbill(){
        List<String> selectorSet = new ArrayList<>();
        selectorSet.add("concat(tochar(entry.e_srcbillid),tochar(entry.e_srcentryid)) as arjoinim");//合并应收单与出库关联字段
        selectorSet.add("concat(tochar(id),tochar(entry.id)) as arjoinfinar");//合并应收单与财务应收关联字段
        return String.join(",", selectorSet);
    }

    /**
     * finarjoin comes from the source ids and matches arjoinfinar. finarjoinorder comes from the
     * core bill ids, so it has the same id-plus-entry shape as orderjoinim.
     */
    public static String getSelectField2payablebill() {
        List<String> selectorSet = new ArrayList<>();
        selectorSet.add(BILLNO + " as finar_billno");// 财务应收单据编号
        selectorSet.add("entry.e_baseunitqty as finarbaseqty");// 基本单位数量
        selectorSet.add("entry.e_recamount as finaramount");// 收款金额
        selectorSet.add("concat(tochar(entry.e_srcid),tochar(entry.e_srcentryid)) as finarjoin");//合并财务应收与应收单关联字段
        selectorSet.add("concat(tochar(entry.corebillid),tochar(entry.corebillentryid)) as finarjoinorder");//合并财务应收与销售订单关联字段
        return String.join(",", selectorSet);
    }

    /**
     * A condition is added only for filter values that are set, so a FilterInfo with none of them
     * yields an empty list and no restriction.
     */
    public static List<QFilter> getFilters(FilterInfo filterInfo) {
        List<QFilter> filters = new ArrayList<>();
        // 组织
        DynamicObject org = filterInfo.getDynamicObject(ContractRptConst.HEAD_ORGID);
        if (org != null) {
            filters.add(new QFilter(SALCONTRACT_ORG, "=", org.getPkValue()));
        }
        // 业务日期-起始日期
        Date startDate = filterInfo.getDate(ContractRptConst.HEAD_STARTDATE);
        if (startDate != null) {
            // The start date is moved to 00:00:00.000 so the whole first day is included.
            filters.add(new QFilter(SALCONTRACT_BIZTIME, ">=", getStartOrEndDate(startDate, false)));
        }
        // 业务日期-截止日期
        Date endDate = filterInfo.getDate(ContractRptConst.HEAD_ENDDATE);
        if (endDate != null) {
            // The end date is moved to 23:59:59.999 so records later on that last day still pass.
            filters.add(new QFilter(SALCONTRACT_BIZTIME, "<=", getStartOrEndDate(endDate, true)));
        }
        //结算客户
        DynamicObjectCollection customers = filterInfo.getDynamicObjectCollection(ContractRptConst.HEAD_CUSTOMER);
        // An empty customer selection is skipped, so no customer condition is added. Otherwise the
        // condition matches any of the selected primary keys.
        if (customers != null && !customers.isEmpty()) {
            Object[] ids = customers.stream().map(DataEntityBase::getPkValue).toArray();
            filters.add(new QFilter(SALCONTRACT_CUSTOMER, "in", ids));
        }
        // 合同类型
        DynamicObject type = filterInfo.getDynamicObject(ContractRptConst.HEAD_TYPEID);
        if (type != null) {
            filters.add(new QFilter(SALCONTRACT_TYPE, "=", type.getPkValue()));
        }
        // 合同号
        DynamicObject contract = filterInfo.getDynamicObject(ContractRptConst.HEAD_BILLNOID);
        if (contract != null) {
            // The selected contract restricts the query by header id, not by bill number.
            filters.add(new QFilter("id", "=", contract.getPkValue()));
        }
        return filters;
    }
    /**
     * Keeps the calendar day and only rewrites hour, minute, second and millisecond, using the
     * default time zone.
     */
    public static Date getStartOrEndDate(Date date, boolean isEnd) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // For example, a value at 14:30 becomes 23:59:59.999 on the same day when isEnd is true,
        // and 00:00:00.000 when it is false.
        if (isEnd) {
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MILLISECOND, 999);
        } else {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }
        return cal.getTime();
    }
    /**
     * Starts from a new list holding every condition from getFilters and adds billentry.baseqty =
     * 0. This leaves only entries whose base quantity is exactly zero.
     */
    public static List<QFilter> getUnitFilters(FilterInfo filterInfo) {
        List<QFilter> filters = new ArrayList<>();
        filters.addAll(getFilters(filterInfo));
        filters.add(new QFilter(BILLENTRY + ".baseqty", "=", BigDecimal.ZERO));
        return filters;
    }

}
