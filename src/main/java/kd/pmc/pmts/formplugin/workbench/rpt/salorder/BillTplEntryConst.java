/*
 * Adds row close and row terminate status keys to the inherited entry field-key constants.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.salorder;

public class BillTplEntryConst extends SCMCBillEntryConst {
    public static final String ROWCLOSESTATUS="rowclosestatus";
    public static final String ROWTERMINATESTATUS="rowterminatestatus";
}
