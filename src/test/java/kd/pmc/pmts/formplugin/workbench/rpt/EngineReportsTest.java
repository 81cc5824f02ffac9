/*
 * Tests four report-engine reports the same way as the contract reports: an empty Store loaded
 * with example/engine.json, user 500 in org 100, then commands sent through a Run. Each test opens
 * a report, queries it and compares rows flattened by the rows helper. The checks cover total
 * rows, column types, an empty WBS list, preset and filtered fields, picker contents, drill-down,
 * required-field messages, subtotal lines from sumkeycols, and row clicks that load agreements.
 */
package kd.pmc.pmts.formplugin.workbench.rpt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import standin.FormView;
import standin.Reports;
import standin.Run;
import standin.Store;

/** The four report-engine reports, driven as standin.Run drives them. */
class EngineReportsTest {
    private final Run run = new Run();

    @BeforeEach
    void load() throws Exception {
        Store.clear();
        run.exec("data example/engine.json");
        run.exec("user 500 org 100");
    }

    /**
     * Works like pick in ContractReportsTest. A BigDecimal is stripped of trailing zeros, and any
     * other value goes to StringBuilder.append(Object), which writes "null" for a missing field.
     */
    private static List<String> rows(List<DynamicObject> rows, String... fields) {
        return rows.stream().map(r -> {
            StringBuilder s = new StringBuilder();
            for (String f : fields) {
                Object v = r.get(f);
                s.append(s.length() == 0 ? "" : " ").append(v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : v);
            }
            return s.toString();
        }).toList();
    }

    @Test
    void purchaseProgressJoinsPurchaseOrdersInContractUnits() throws Exception {
        run.exec("open pmts_pursynthesisrpt query_startDate=2024-04-01 query_endDate=2024-06-30 query_projectid=\"1001\" query_wbs=\"[3001]\" query_purchaseorg=\"100\"");
        List<DynamicObject> rows = Reports.query(run.getCurrent());
        // The last row has all six chosen fields null.
        assertEquals(List.of("PC-4 1 40 25 0 0", "PC-2 1 12 0 0 0", "PC-1 1 30 24 12 12", "PC-1 2 5 5 5 0", "null null null null null null"),
                rows(rows, "billno_c", "lineno_c", "qty_c", "qty_o", "receiveqty_o", "invqty_o"));
        // Line numbers must be Integer, not Long, so a change of column type fails here.
        assertEquals(Integer.class, rows.get(0).get("lineno_c").getClass());
    }

    @Test
    void purchaseOrdersCarryAuditedPayablesAndAnEmptyWbsListIsAccepted() throws Exception {
        run.exec("open pmts_purorderbillrpt_new query_startDate=2024-04-01 query_endDate=2024-06-30 query_projectid=\"1001\" query_wbs=\"[]\" query_purchaseorg=\"100\"");
        // The trailing row sums the order lines: qty 2+5=7, invoiced 150+0=150, settled 100+0=100.
        assertEquals(List.of("PO-1 1 2 150 100", "PO-1 2 5 0 0", "null null 7 150 100"),
                rows(Reports.query(run.getCurrent()), "billno", "rowseq", "qty", "invoicedamt", "settledamt"));
    }

    @Test
    void salesOrdersWithReceivablesChecksAndDrillDown() throws Exception {
        run.exec("open pmts_salorderbillrpt query_startDate=2024-06-01 query_endDate=2024-06-30 query_projectid=\"1001\" query_wbs=\"[]\" query_saleorg=\"100\"");
        FormView report = run.getCurrent();
        // Opening with parameters presets bill type 700 and bill status A, and leaves both other
        // status fields null.
        assertEquals(700L, report.getModel().getDataEntity().getDynamicObject("billtypefield").getPkValue());
        assertEquals(List.of("A null null"), rows(List.of(report.getModel().getDataEntity()), "billstatusfield", "closestatusfield", "rowstatusfield"));
        assertEquals(List.of(310L), report.f7("customerfield", 0).stream().map(DynamicObject::getPkValue).toList());
        run.exec("set billstatusfield \"C\"");
        run.exec("set rowstatusfield \"A\"");
        // There is only one order, so the total row repeats its figures: 3, 120, 90, 240.
        assertEquals(List.of("SO-1 3 120 90 240", "null 3 120 90 240"),
                rows(Reports.query(report), "billno", "qty", "issueinvrecamt", "settledamt", "confirmamountandtax"));
        // Row 1 is the total row, whose billno is null. The drill-down is expected to show an
        // error message instead of opening a record.
        run.exec("link billno 1");
        assertTrue(report.getShown().contains("error: 数据不存在或已被删除。"));
        run.exec("set enddate null");
        // With no end date the query still runs and returns the same two rows.
        assertEquals(List.of("SO-1", "null"), rows(Reports.query(report), "billno"));
        run.exec("set head_org null");
        run.exec("set startdate null");
        // After the org and start date are cleared, an explicit query shows one tip for each
        // missing field and then stops.
        run.exec("query");
        assertTrue(report.getShown().containsAll(List.of("tip: 请选择销售组织。", "tip: 请选择日期。", "query stopped")));
    }

    @Test
    void salesSynthesisSubtotalsDrillDownAndAgreements() throws Exception {
        // The report is opened without dates, which are set by the commands that follow.
        run.exec("open pmts_salsynthesisrpt query_projectid=\"1001\" query_wbs=\"[]\" query_saleorg=\"100\"");
        FormView report = run.getCurrent();
        assertTrue(report.getShown().contains("filter grid commonfs: billtype_c.number (单据类型), billstatus_c (单据状态)"));
        run.exec("set startdate \"2024-05-01\"");
        run.exec("set enddate \"2024-05-31\"");
        run.exec("set hvalidstatus \"\"");
        // With hvalidstatus set to an empty string, the contract picker offers both contracts.
        assertEquals(List.of(1100001L, 1100002L), report.f7("hbillno", 0).stream().map(DynamicObject::getPkValue).toList());
        run.exec("set sumkeycols \"biztime_c,billno_c\"");
        // Under sumkeycols each contract's detail row (linetype 0) is followed by a linetype 1 row
        // with null quantities. The list ends with a linetype 2 row, and SC-2 comes before SC-1.
        assertEquals(List.of("SC-2 0 6 0", "SC-2 1 null null", "SC-1 0 48 48", "SC-1 1 null null", "null 2 null null"),
                rows(Reports.query(report), "billno_c", "linetype", "qty_c", "qty_o"));
        // Row 2 is SC-1's detail row, and clicking it fills supagrtentry with that contract's
        // agreements.
        run.exec("rowclick 2");
        DynamicObjectCollection agreements = (DynamicObjectCollection) report.getModel().getValue("supagrtentry");
        assertEquals("SUP-1", agreements.get(0).getString("supagrtbillno"));
        run.exec("link billno_c 2");
        assertEquals(1100001L, run.getCurrent().getModel().getDataEntity().getPkValue());
        // Closing the drilled-down record makes the report current again, so the next set and
        // query act on it.
        run.exec("close");
        run.exec("set horg null");
        run.exec("query");
        assertTrue(report.getShown().contains("error: 请填写必录项！"));
    }
}
