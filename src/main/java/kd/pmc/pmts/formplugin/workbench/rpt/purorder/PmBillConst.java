/*
 * Holds the field keys of a purchase order bill as string constants, so the report handle and
 * plugin name columns by these values instead of literals. Every value is already lowercase, so
 * the toLowerCase calls made on them elsewhere return the same text.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.purorder;

public class PmBillConst {
    /**
     * The report shows this column as a hyperlink and sorts by it in descending order, ahead of
     * the row sequence.
     */
    public static final String BILLNO = "billno";
    /**
     * Kept in the report's column filter and mapped to the source field of the same name, so the
     * header id survives the union and the later column removal.
     */
    public static final String ID = "id";
    public static final String BILLTYPE = "billtype";
    public static final String BIZTYPE = "biztype";
    public static final String BILLSTATUS = "billstatus";
    public static final String CREATOR = "creator";
    public static final String CREATETIME = "createtime";
    public static final String MODIFIER = "modifier";
    public static final String MODIFYTIME = "modifytime";
    public static final String AUDITOR = "auditor";
    public static final String AUDITDATE = "auditdate";
    public static final String CLOSER = "closer";
    public static final String CLOSEDATE = "closedate";
    public static final String CLOSESTATUS = "closestatus";
    public static final String CANCELER = "canceler";
    public static final String CANCELDATE = "canceldate";
    public static final String CANCELSTATUS = "cancelstatus";
    public static final String BIZTIME = "biztime";
    public static final String ORG = "org";
    public static final String OPERATOR = "operator";
    public static final String DEPT = "dept";
    public static final String OPERATORGROUP = "operatorgroup";
    public static final String BIZUSER = "bizuser";
    public static final String BIZOPERATORGROUP = "bizoperatorgroup";
    public static final String SUPPLIER = "supplier";
    public static final String LINKMAN = "linkman";
    public static final String LINKMANPHONE = "linkmanphone";
    /**
     * The key is "address", not a name built from the constant's own name, so lookups must use the
     * constant rather than a derived string.
     */
    public static final String LINKMANADDRESS = "address";
    public static final String PROVIDERSUPPLIER = "providersupplier";
    public static final String PROVIDERLINKMAN = "providerlinkman";
    public static final String PROVIDERPHONE = "providerphone";
    public static final String PROVIDERCONTACTPERSONPOST = "providercontactpersonpost";
    public static final String PROVIDERADDRESS = "provideraddress";
    /**
     * Added to the report's kept columns and removed again after the join transform, so it is only
     * present between those two steps.
     */
    public static final String INVOICESUPPLIER = "invoicesupplier";
    public static final String RECEIVESUPPLIER = "receivesupplier";
    public static final String PAYCONDITION = "paycondition";
    public static final String SETTLECURRENCY = "settlecurrency";
    public static final String CURRENCY = "currency";
    public static final String EXRATETABLE = "exratetable";
    public static final String EXRATEDATE = "exratedate";
    public static final String EXCHANGERATE = "exchangerate";
    public static final String EXCHANGETYPE = "exchangetype";
    public static final String SETTLETYPE = "settletype";
    public static final String ISTAX = "istax";
    public static final String TOTALTAXAMOUNT = "totaltaxamount";
    public static final String TOTALAMOUNT = "totalamount";
    public static final String TOTALALLAMOUNT = "totalallamount";
    public static final String PAYMODE = "paymode";
    public static final String INVOICEBIZTYPE = "invoicebiztype";
}
