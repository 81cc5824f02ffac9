/*
 * Tests the purchase and sales contract execution detail reports by sending text commands to a
 * Run, which keeps the current form between commands. Before each test the Store is emptied,
 * example/contract.json is loaded and the user is set to 500 in org 100. Each test opens a report,
 * runs Reports.query on the current FormView and compares chosen row fields, flattened by pick
 * into space-separated strings. Drill-down with "link" is checked by the primary key of the form
 * it opens. Other tests cover the org preset, the "intercept_operation" page-cache flag, and what
 * happens when the org is cleared.
 */
package kd.pmc.pmts.formplugin.workbench.rpt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.FormView;
import standin.Reports;
import standin.Run;
import standin.Store;

/** The purchase and sales contract execution detail reports, driven as standin.Run drives them. */
class ContractReportsTest {
    private final Run run = new Run();

    @BeforeEach
    void load() throws Exception {
        // Clearing first means the records in each test come only from the JSON file loaded next,
        // and none are left over from an earlier test.
        Store.clear();
        run.exec("data example/contract.json");
        run.exec("user 500 org 100");
    }

    /**
     * A BigDecimal loses its trailing zeros and prints plainly, so 400.00 compares as "400" and
     * 1E+2 as "100". Any other value goes through String.valueOf, so a missing field reads "null".
     */
    private static String text(Object v) {
        return v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v);
    }

    /**
     * The space is skipped only while the builder is empty. Fields billno and wbs holding HT-1 and
     * null give "HT-1 null". If the first value prints as an empty string, the second value also
     * gets no leading space.
     */
    private static String pick(DynamicObject row, String... fields) {
        StringBuilder s = new StringBuilder();
        for (String f : fields) {
            s.append(s.length() == 0 ? "" : " ").append(text(row.get(f)));
        }
        return s.toString();
    }

    @Test
    void purchaseExecutionDetailFromTheBench() throws Exception {
        run.exec("open pmts_purexecutedetailed query_startDate=2024-04-01 query_endDate=2024-06-30 query_projectid=\"1001\" query_purchaseorg=\"100\"");
        FormView report = run.getCurrent();
        // The form's startdate is expected to be 2024-01-02, not the query_startDate of 2024-04-01
        // that was passed in.
        assertEquals("2024-01-02", new java.text.SimpleDateFormat("yyyy-MM-dd").format(report.getModel().getValue("startdate")));
        // The page was opened with query parameters, so no intercept flag is set and the query is
        // not blocked.
        assertNull(report.getPageCache().get("intercept_operation"));
        // payables of the line without receipt: through a payable bill of the contract (FA-2), straight from the contract (FA-3)
        List<DynamicObject> rows = Reports.query(report);
        // The steel line has a receipt, a return (negative quantity -1 and amount -100) and a
        // payable. The bolts line has no receipt, so its receipt and return columns are null, and
        // it appears once for each of its two payables.
        assertEquals(List.of("HT-1 Steel PO-1 4 IN-1 4 RT-1 -1 -100 FA-1 4 400", "HT-1 Bolts (box of 12) PO-1 2 null null null null null FA-2 1 60",
                "HT-1 Bolts (box of 12) PO-1 2 null null null null null FA-3 1 60"),
                rows.stream().map(r -> pick(r, "billno", "materialname", "orderbillno", "orderbaseqty", "in_billno", "invbaseqty",
                        "return_billno", "returnbaseqty", "returnamount", "finap_billno", "finapbaseqty", "finapamount")).toList());
        // This drills down from row 0's billno. The record that opens becomes the current form, so
        // getCurrent now returns it.
        run.exec("link billno 0");
        assertEquals(1200001L, run.getCurrent().getModel().getDataEntity().getPkValue());
    }

    @Test
    void salesExecutionDetailFromTheBench() throws Exception {
        // query_wbs is a bracketed list, here limiting the report to WBS 3001.
        run.exec("open pmts_salexecutedetailed query_startDate=2024-04-01 query_endDate=2024-06-30 query_projectid=\"1001\" query_wbs=\"[3001]\" query_saleorg=\"100\"");
        List<DynamicObject> rows = Reports.query(run.getCurrent());
        assertEquals(List.of("SC-1 3001 SO-1 5 OUT-1 5 RET-1 -2 -100 FIN-1 5 250"), rows.stream().map(r -> pick(r, "billno", "wbs", "orderbillno",
                "orderbaseqty", "out_billno", "outbaseqty", "return_billno", "basereturnqty", "returnamount", "finar_billno", "finarbaseqty", "finaramount")).toList());
        run.exec("link billno 0");
        assertEquals(1100001L, run.getCurrent().getModel().getDataEntity().getPkValue());
        // an empty WBS list: the line without outbound keeps its receivables (FIN-2 through AR-2, FIN-3 direct)
        run.exec("open pmts_salexecutedetailed query_startDate=2024-04-01 query_endDate=2024-06-30 query_projectid=\"1001\" query_wbs=\"[]\" query_saleorg=\"100\"");
        assertEquals(List.of("3001 FIN-1 5", "3002 FIN-2 2", "3002 FIN-3 1"),
                Reports.query(run.getCurrent()).stream().map(r -> pick(r, "wbs", "finar_billno", "finarbaseqty")).toList());
    }

    @Test
    void openedDirectlyThePermittedOrgIsPresetAndTheQueryIntercepted() throws Exception {
        // The org changes from 100 to 101 before the reports are opened without parameters.
        run.exec("user 500 org 101");
        run.exec("open pmts_purexecutedetailed");
        assertEquals(101L, run.getCurrent().getModel().getDataEntity().getLong("orgfield"));
        // Opened without parameters, the page caches "TRUE" under intercept_operation, so the
        // automatic query does not run.
        assertEquals("TRUE", run.getCurrent().getPageCache().get("intercept_operation"));
        run.exec("open pmts_salexecutedetailed");
        // The sales report presets 100 even though the request org is now 101, so its preset is
        // not just a copy of the current org.
        assertEquals(100L, run.getCurrent().getModel().getDataEntity().getLong("orgfield"));
    }

    @Test
    void withoutOrgPickersAndQueryAreRefusedAndAnOrgChangeClearsItsDependants() throws Exception {
        run.exec("open pmts_purexecutedetailed");
        FormView report = run.getCurrent();
        run.exec("set supplierfield 300");
        run.exec("set billnoid 1200001");
        run.exec("set startdate \"2024-05-05\"");
        // With these values set, the bill picker offers only 1200003, not the 1200001 that was
        // just chosen.
        assertEquals(List.of(1200003L), report.f7("billnoid", 0).stream().map(DynamicObject::getPkValue).toList());
        // Clearing the org is expected to also clear supplierfield and billnoid.
        run.exec("set orgfield null");
        assertNull(report.getModel().getValue("supplierfield"));
        assertNull(report.getModel().getValue("billnoid"));
        assertNull(report.f7("supplierfield", 0));
        assertNull(Reports.query(report));
        // The last four messages, in order, show that the picker and the query each show the same
        // error before stopping.
        assertEquals(List.of("error: 请选择采购组织。", "picker supplierfield cancelled", "error: 请选择采购组织。", "query stopped"),
                report.getShown().subList(report.getShown().size() - 4, report.getShown().size()));
    }
}
