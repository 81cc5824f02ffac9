/*
 * Builds the query pieces for a purchase contract report: comma-joined select strings for the
 * contract, order, inbound, return, payable and financial payable bills, plus QFilter lists built
 * from the report's filter values. Most of these strings also emit keys made of a bill id followed
 * by an entry id, as text, so a caller can join each bill's entries to the entries they link to.
 * getMUConv reads a DataSet selected with getMUConvField or getSelectField and returns a new
 * DataSet with one conversion ratio per entry. Date filters are widened to whole days through
 * getStartOrEndDate.
 */
package kd.pmc.pmts.formplugin.workbench.rpt;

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
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class PurContractRptHelper {
    private static final Log log = LogFactory.getLog(PurContractRptHelper.class);
    /**采购合同**/
    private static final String PURCONTRACT_ORG = "org";
    private static final String PURCONTRACT_BIZTIME = "biztime";
    private static final String PURCONTRACT_SUPPLIER = "supplier";
    private static final String PURCONTRACT_TYPE = "type";
    private static final String BILLNO = "billno";
    private static final String BILLENTRY = "billentry";
    /**
     * 获取单位换算的所需要的字段
     * @return 所需要的字段
     */
    public static String getMUConvField(){
        // The aliases "material" and "entryId", and the unaliased billentry.unit and
        // billentry.baseunit, are the exact names getMUConv reads by name, so renaming any of them
        // breaks that lookup.
        List<String> selectorSet = new ArrayList<>(10);
        selectorSet.add("id");
        selectorSet.add("billentry.id as entryId");
        selectorSet.add("billentry.unit");
        selectorSet.add("billentry.baseunit");
        selectorSet.add("billentry.material.masterid.id as material");
        return String.join(",",selectorSet);
    }

    /**
     * 通过dataSet查询计量单位信息
     * @param dataSet
     * @return
     */
    public static DataSet getMUConv(DataSet dataSet) {
        List<Object[]> MUConvs = new ArrayList<>();
        long startTime = System.currentTimeMillis();
        // Does one base data lookup per row, so cost grows with the entry count, and repeated
        // material and unit pairs are looked up again.
        for (Row row : dataSet) {
            Long material = row.getLong("material");
            Long unit = row.getLong("billentry.unit");
            Long baseunit = row.getLong("billentry.baseunit");
            // Asks for the material's conversion record, passing baseunit before unit.
            DynamicObject muConv = BaseDataServiceHelper.getMUConv(material, baseunit, unit);
            // With no record, both parts fall back to 1, a 1:1 ratio, so such an entry yields {id,
            // entryId, 1, 1}.
            int numerator = muConv == null ? 1 : muConv.getInt("numerator");
            int denominator = muConv == null ? 1 : muConv.getInt("denominator");
            Long id = row.getLong("id");
            Long entryId = row.getLong("entryId");
            // Element order and types must match getRowMeta: two longs, then two ints.
            MUConvs.add(new Object[]{id, entryId,
                    numerator, denominator
            });
        }
        // Rows are collected into the list first and only then appended to a builder that uses the
        // schema from getRowMeta.
        Algo algo = Algo.create("MUConv");
        DataSetBuilder dataSetBuilder = algo.createDataSetBuilder(getRowMeta());
        for (Object[] conv : MUConvs) {
            dataSetBuilder.append(conv);
        }
        long endTime = System.currentTimeMillis();
        log.info("getMUConvSize Time-consuming："+MUConvs.size());
        log.info("getMUConv Time-consuming："+(endTime-startTime)+"ms");
        return dataSetBuilder.build();
    }

    /**
     * Schema of the DataSet that getMUConv returns: id and entryId as longs, numerator and
     * denominator as integers, in that order.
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
     * 获得采购合同所需要的字段
     * @return 所需字段
     */
    public static String getSelectField() {
        // Returns one row per contract entry, with the header fields repeated on each row.
        // conmjoinorder and conmjoinap are the same key, the contract id text followed by the
        // entry id text, under two names so it can be matched against more than one linked bill.
        List<String> selectorSet = new ArrayList<>(10);
        selectorSet.add("id");
        selectorSet.add(BILLNO);
        selectorSet.add("billname");
        selectorSet.add(PURCONTRACT_ORG);
        selectorSet.add(PURCONTRACT_SUPPLIER);
        selectorSet.add(PURCONTRACT_TYPE);
        selectorSet.add("billstatus");
        selectorSet.add(PURCONTRACT_BIZTIME);
        selectorSet.add("operator");
        selectorSet.add("changestatus");
        selectorSet.add("freezestatus");
        selectorSet.add("cancelstatus");
        selectorSet.add("settlecurrency");
        selectorSet.add("totalamount");
        selectorSet.add("totaltaxamount");
        selectorSet.add("totalallamount");
        selectorSet.add("billentry.id as entryId");
        selectorSet.add("billentry.material.masterid.id as material");
        selectorSet.add("billentry.materialname as materialname");
        selectorSet.add("billentry.material.masterid.modelnum as model");
        selectorSet.add("billentry.unit as unit");
        selectorSet.add("billentry.baseunit as baseunit");
        selectorSet.add("billentry.qty as qty");
        selectorSet.add("billentry.baseqty as baseqty");
        selectorSet.add("billentry.price as price");
        selectorSet.add("billentry.amountandtax as amount");
        // Selecting unit and baseunit again without an alias keeps the column names getMUConv
        // reads, so a DataSet queried with this string can be passed to getMUConv as it is.
        selectorSet.add("billentry.unit");
        selectorSet.add("billentry.baseunit");
        selectorSet.add("concat(tochar(id),tochar(billentry.id)) as conmjoinorder");
        selectorSet.add("concat(tochar(id),tochar(billentry.id)) as conmjoinap");
        return String.join(",",selectorSet);
    }

    /**
     * 订单的所需的字段
     * @return 所需字段
     */
    public static String getSelectField2orderbill() {
        // conmjoinorder is rebuilt from each order entry's source bill id and source entry id, the
        // same form as the contract key of that name. orderjoinim is the order entry's own
        // id-plus-entry key.
        List<String> selectorSet = new ArrayList<>();
        selectorSet.add("billno as orderbillno");
        selectorSet.add("billentry.baseqty as orderbaseqty");
        selectorSet.add("billentry.amountandtax as orderamount");
        selectorSet.add("billentry.unit as orderunit");
        selectorSet.add("concat(tochar(billentry.srcbillid),tochar(billentry.srcbillentryid)) as conmjoinorder");
        selectorSet.add("concat(tochar(id),tochar(billentry.id)) as orderjoinim");
        return String.join(",",selectorSet);
    }
    /**
     * 采购入库单所需的字段
     * @return 所需字段
     */
    public static String getSelectField2inorderbill() {
        // imjoinorder is built from the entry's main bill and main bill entry ids. imjoinap is the
        // inbound entry's own key.
        List<String> selectorSet = new ArrayList<>();
        selectorSet.add("billno as in_billno");
        selectorSet.add("billentry.baseqty as invbaseqty");
        selectorSet.add("billentry.amountandtax as invamount");
        selectorSet.add("concat(tochar(billentry.mainbillid),tochar(billentry.mainbillentryid)) as imjoinorder");
        selectorSet.add("concat(tochar(id),tochar(billentry.id)) as imjoinap");
        return String.join(",",selectorSet);
    }

    /**
     * 入库退货单所需要的字段
     * @return 所需要的字段
     */
    public static String getSelectField2returnorderbill() {
        // returnjoinorder is built from the main bill ids and imjoinreturn from the source bill
        // ids, the same forms as the inbound keys.
        List<String> selectorSet = new ArrayList<>();
        selectorSet.add("billno as return_billno");
        selectorSet.add("billentry.baseqty as returnbaseqty");
        selectorSet.add("billentry.amountandtax as returnamount");
        selectorSet.add("concat(tochar(billentry.mainbillid),tochar(billentry.mainbillentryid)) as returnjoinorder");
        selectorSet.add("concat(tochar(billentry.srcbillid),tochar(billentry.srcbillentryid)) as imjoinreturn");
        return String.join(",",selectorSet);
    }

    /**
     * 应付所需要的字段
     * @return 所需要的字段
     */
    public static String getSelectField2Ap_Busbill() {
        // Only link keys are selected here: apjoinim comes from each entry's source bill and entry
        // ids, and apjoinfinap is the payable entry's own key.
        List<String> selectorSet = new ArrayList<>();
        selectorSet.add("concat(tochar(entry.e_srcbillid),tochar(entry.e_srcentryid)) as apjoinim");
        selectorSet.add("concat(tochar(id),tochar(entry.id)) as apjoinfinap");
        return String.join(",",selectorSet);
    }
    /**
     * 财务应付所需要的字段
     * @return 所需要的字段
     */
    public static String getSelectField2Ap_Finap() {
        // Reads detailentry instead of billentry. finapjoin is built from the source bill ids and
        // finapjoinorder from the core bill ids.
        List<String> selectorSet = new ArrayList<>();
        selectorSet.add("billno as finap_billno");
        selectorSet.add("detailentry.e_baseunitqty as finapbaseqty");
        selectorSet.add("detailentry.e_pricetaxtotal as finapamount");
        selectorSet.add("concat(tochar(detailentry.e_sourcebillid),tochar(detailentry.e_sourcebillentryid)) as finapjoin");
        selectorSet.add("concat(tochar(detailentry.corebillid),tochar(detailentry.corebillentryid)) as finapjoinorder");
        return String.join(",",selectorSet);
    }

    /**
     * 主表所需要的过滤条件
     * @param filterInfo
     * @return 主表的过滤条件
     */
    public static List<QFilter> getFilters(FilterInfo filterInfo) {
        // Each condition is added only when its filter value is set, so an empty FilterInfo gives
        // an empty list and no restriction.
        List<QFilter> filters = new ArrayList<>();
        DynamicObject org = filterInfo.getDynamicObject(ContractRptConst.HEAD_ORGID);
        if (org !=null){
            filters.add(new QFilter(PURCONTRACT_ORG,QCP.equals, org.getPkValue()));
        }
        Date startDate = filterInfo.getDate(ContractRptConst.HEAD_STARTDATE);
        if(startDate!=null){
            // The start date is moved to 00:00:00.000 and the end date to 23:59:59.999, so a range
            // from the 1st to the 3rd covers all of the 3rd.
            filters.add(new QFilter(PURCONTRACT_BIZTIME,QCP.large_equals,getStartOrEndDate(startDate,false)));
        }
        Date endDate = filterInfo.getDate(ContractRptConst.HEAD_ENDDATE);
        if(endDate!=null){
            filters.add(new QFilter(PURCONTRACT_BIZTIME,QCP.less_equals,getStartOrEndDate(endDate,true)));
        }
        DynamicObjectCollection suppliers = filterInfo.getDynamicObjectCollection(ContractRptConst.HEAD_SUPPLIER);
        // A null or empty collection adds no filter.
        if (suppliers != null && !suppliers.isEmpty()){
            // The primary keys of the chosen suppliers become one IN list.
            Object[] ids = suppliers.stream().map(DataEntityBase::getPkValue).toArray();
            filters.add(new QFilter(PURCONTRACT_SUPPLIER,QCP.in,ids));
        }
        DynamicObject type = filterInfo.getDynamicObject(ContractRptConst.HEAD_TYPEID);
        if(type != null){
            filters.add(new QFilter(PURCONTRACT_TYPE,QCP.equals,type.getPkValue()));
        }
        DynamicObject contract = filterInfo.getDynamicObject(ContractRptConst.HEAD_BILLNOID);
        if(contract != null){
            // The chosen contract limits rows by primary key id, not by bill number.
            filters.add(new QFilter("id",QCP.equals,contract.getPkValue()));
        }
        return filters;
    }

    /**
     * 获得该日期的开始时间，或者该日期的结束时间（时分秒为0，或者23：59：59）
     * @param date 日期
     * @param isEnd 如果是结束时间
     * @return 改天的开始或者结束日期
     */
    public static Date getStartOrEndDate(Date date,boolean isEnd) {
        // Uses the JVM's default time zone. Only the Calendar copy is changed, so the given Date
        // stays as it is. For example, 10:15 with isEnd true gives 23:59:59.999 on the same day.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        if(isEnd){
            cal.set(Calendar.HOUR_OF_DAY,23);
            cal.set(Calendar.MINUTE,59);
            cal.set(Calendar.SECOND,59);
            cal.set(Calendar.MILLISECOND,999);
        }else{
            cal.set(Calendar.HOUR_OF_DAY,0);
            cal.set(Calendar.MINUTE,0);
            cal.set(Calendar.SECOND,0);
            cal.set(Calendar.MILLISECOND,0);
        }
        return cal.getTime();
    }

    /**
     * Keeps every condition from getFilters and adds one more, so only entries whose base quantity
     * is exactly zero are returned.
     */
    public static List<QFilter> getUnitFilters(FilterInfo filterInfo) {
        List<QFilter> filters = new ArrayList<>();
        filters.addAll(getFilters(filterInfo));
        filters.add(new QFilter("billentry.baseqty",QCP.equals, BigDecimal.ZERO));
        return filters;
    }
}
