/*
 * String identifiers of the contract, order, base data and form entities used by the contract
 * report code. It also holds two fixed groupings of contract entities: PUR_ENTITY with
 * ENTITY_PURCONTRACT, ENTITY_PURSUPAGRT and ENTITY_PURENDAGRT, and SAL_ENTITY with the matching
 * three sales-side ids.
 */
package kd.pmc.pmts.formplugin.workbench.rpt;

public class ConmEntityConst {
    public static final String ENTITY_SALCONTRACT = "conm_salcontract";
    public static final String ENTITY_PURCONTRACT = "conm_purcontract";
    public static final String ENTITY_PURSUPAGRT = "conm_pursupagrt";
    public static final String ENTITY_PURENDAGRT = "conm_purendagrt";
    public static final String ENTITY_SALSUPAGRT = "conm_salsupagrt";
    public static final String ENTITY_SALENDAGRT = "conm_salendagrt";
    public static final String ENTITY_REVIEWAPPLY = "conm_reviewapply";
    public static final String ENTITY_FILINGAPPLY = "conm_filingapply";
    public static final String ENTITY_XSALCONTRACT = "conm_xsalcontract";
    public static final String ENTITY_XPURCONTRACT = "conm_xpurcontract";

    /**
     * Each group holds exactly three ids, in the order contract, then SUPAGRT, then ENDAGRT.
     */
    private static final String[] PUR_ENTITY = {ENTITY_PURCONTRACT, ENTITY_PURSUPAGRT, ENTITY_PURENDAGRT};
    private static final String[] SAL_ENTITY = {ENTITY_SALCONTRACT, ENTITY_SALSUPAGRT, ENTITY_SALENDAGRT};

    /**
     * JoinOrderTransForm matches report source blocks against these two order ids and the two
     * contract ids above to decide whether to join orders.
     */
    public static final String ENTITY_SALORDER = "sm_salorder";
    public static final String ENTITY_PURORDER = "pm_purorderbill";

    public static final String ENTITY_TEMPLATE = "conm_template";
    public static final String ENTITY_CONTPARTIES = "conm_contparties";
    public static final String ENTITY_TERM = "conm_term";
    public static final String ENTITY_TYPE = "conm_type";

    public static final String ENTITY_OPERATOR = "bd_operator";
    public static final String ENTITY_OPERATORGROUP = "bd_operatorgroup";
    public static final String ENTITY_MATERIALSALESINFO = "bd_materialsalinfo";
    public static final String ENTITY_MATERIALPURINFO = "bd_materialpurchaseinfo";
    public static final String ENTITY_MATERIAL = "bd_material";
    public static final String FORM_CONTRACTPREVIEW = "conm_contractpreview";
    public static final String FORM_TEMPLATEEDIT = "conm_templateedit";
    
    // 主数据禁用拦截
    public static final String ENTITY_BLOCKSERVICE = "conm_blockservice";
    public static final String ENTITY_BLOCKORG = "conm_blockorg";
    public static final String ENTITY_ORG = "bos_org";

    /**
     * Returns the shared static array itself, so callers must treat it as read-only; changing an
     * element changes it for every later caller.
     */
    public static String[] getPUR_ENTITY() {
        return PUR_ENTITY;
    }

    public static String[] getSAL_ENTITY() {
        return SAL_ENTITY;
    }
}
