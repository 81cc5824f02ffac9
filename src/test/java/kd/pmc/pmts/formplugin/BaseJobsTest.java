/*
 * Drives four form behaviours through Run, which executes text commands against forms backed by
 * Store. Before each test the Store is emptied and reloaded from the same data file. Each test
 * then reads its results from the current form view: its shown-message list, its visibility map or
 * the stored rows. The licence test is different: it collects messages through FormView.out,
 * because a cancelled open leaves no current form to read from.
 */
package kd.pmc.pmts.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.FormView;
import standin.Run;
import standin.Store;

/** Licence gate, push guards, OTP validator and hidden page panel, driven as standin.Run drives them. */
class BaseJobsTest {
    private final Run run = new Run();

    @BeforeEach
    void load() throws Exception {
        // Store is shared across tests, so it is emptied before loading; otherwise rows saved by
        // an earlier test would still be there.
        Store.clear();
        run.exec("data example/base.json");
    }

    @Test
    void licenceGateCancelsOpening() throws Exception {
        List<String> seen = new ArrayList<>();
        // Each cancelled open writes its message through this sink, so seen holds one message per
        // list, in the order the lists were tried.
        FormView.out = seen::add;
        for (String list : List.of("pmts_task", "pmts_project")) {
            run.exec("list " + list);
            // A null current form shows that the open was cancelled outright, not merely warned
            // about.
            assertNull(run.getCurrent());
        }
        assertEquals(List.of("[pmts_task] open cancelled: No licence for application pmts: form pmts_task cannot be opened.",
                "[pmts_project] open cancelled: No licence for application pmts: form pmts_project cannot be opened."), seen);
    }

    @Test
    void pushOfUnauditedRowsIsCancelledWithOneErrorPerBill() throws Exception {
        run.exec("open pmts_demand_list");
        run.exec("select 10 1 10 2");
        run.exec("op push");
        // The expected output has one error per unaudited bill, DL-10 and then DL-1, followed by a
        // single cancellation of the whole push.
        assertEquals(List.of("opened", "operation error: 项目需求清单DL-10未审核，无法下推。",
                "operation error: 项目需求清单DL-1未审核，无法下推。", "operation push cancelled"), run.getCurrent().getShown());
        run.exec("open pmts_product_list");
        run.exec("select 5");
        run.exec("op push");
        assertTrue(run.getCurrent().getShown().contains("operation succeeded: []"));
    }

    @Test
    void oneOtpRecordPerResourcePlan() throws Exception {
        run.exec("save pmts_opt [{\"id\": 301, \"mmresplanno\": {\"id\": 40}}, {\"id\": 302, \"mmresplanno\": {\"id\": 41}},"
                + " {\"id\": 303, \"mmresplanno\": {\"id\": 41}}]");
        // Record 300 from the loaded data already holds plan 40, so 301 is rejected. 302 is the
        // first record for plan 41 and is kept. 303 is a second record for plan 41 and is
        // rejected.
        assertEquals(List.of(300L, 302L), Store.table("pmts_opt").stream().map(r -> r.getPkValue()).toList());
        run.exec("open pmts_opt");
        run.exec("set mmresplanno 40");
        run.exec("op save");
        // A new form set to plan 40 fails on save for the same reason as record 301.
        assertTrue(run.getCurrent().getShown().contains("operation error: 当前检修主资源计划已维护OTP信息。"));
    }

    @Test
    void hiddenPagePanel() throws Exception {
        run.exec("open pmts_mytodo_bench");
        assertEquals(Boolean.FALSE, run.getCurrent().getVisible().get("pagepanel"));
        assertEquals(Boolean.FALSE, run.getCurrent().getVisible().get("bar_close"));
    }
}
