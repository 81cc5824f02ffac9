/*
 * Drives risk and question forms through text commands given to Run, then checks the lines each
 * FormView records in getShown and the rows held in Store. Each test starts from a cleared Store
 * loaded from risk.json, with user 500 in org 100. Most assertions compare exact tip, confirm and
 * success texts, often only the last few lines taken through last, so the order in which a form
 * records its messages matters.
 */
package kd.pmc.pmrp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.pmc.pmrp.util.MyQuestionUtils;
import standin.FormView;
import standin.Run;
import standin.Store;

/** Risk parameter schemes, risk register and response, question card and handling dialog, driven as standin.Run drives them. */
class RiskQuestionJobsTest {
    /**
     * Run tracks the current form, which changes as forms open and return.
     */
    private final Run run = new Run();

    @BeforeEach
    void load() throws Exception {
        // Clearing first keeps rows saved by one test out of the next.
        Store.clear();
        run.exec("data src/test/resources/risk.json");
        // The saved process row's creator is later checked against this user 500.
        run.exec("user 500 org 100");
    }

    private void exec(String... lines) throws Exception {
        for (String line : lines) {
            run.exec(line);
        }
    }

    /**
     * Needs at least n shown lines, or subList throws; the result is a view of the shown list.
     */
    private List<String> last(FormView view, int n) {
        List<String> shown = view.getShown();
        return shown.subList(shown.size() - n, shown.size());
    }

    @Test
    void defaultSchemeIsTheOnlyOneOfItsOrganisation() throws Exception {
        exec("open pmrp_riskparaset");
        FormView list = run.getCurrent();
        // Four attempts in turn: nothing selected, two rows, unaudited row 3, and unknown row 99;
        // each gets its own tip, matched in that order below.
        for (String pks : List.of("", "1 2", "3", "99")) {
            if (!pks.isEmpty()) {
                exec("select " + pks);
            }
            exec("click defaultscheme");
            // Every refused attempt must end with the cancellation as the last shown line.
            assertEquals("click defaultscheme cancelled", last(list, 1).get(0));
        }
        assertEquals(List.of("tip: 请选择要执行的数据。", "tip: 只能选择一行数据设置默认方案，请重新选择。", "tip: 需要已审核的数据设置默认方案，请重新选择。",
                "tip: 请刷新后重新选择数据。"), list.getShown().stream().filter(s -> s.startsWith("tip")).toList());
        // Row 1 passes every check, so the confirmation appears and Yes makes it the default.
        exec("select 1", "click defaultscheme", "answer Yes");
        assertTrue(list.getShown().contains("confirm (YesNo): 您确定要将方案【RP-001】设置为默认方案吗？"));
        assertTrue(list.getShown().contains("success: 默认方案设置成功。"));
        // After this, row 1 is the default and rows 2 and 3 are cleared, while the fourth row
        // keeps its true value.
        assertEquals(List.of(true, false, false, true), Store.table("pmrp_riskparaset").stream().map(r -> r.getBoolean("defaultscheme")).toList());
    }

    @Test
    void riskScopeDefinitionOpensTheSchemesRecordOrANewOne() throws Exception {
        exec("open pmrp_riskparaset", "select 3", "click riskscopedefinition");
        // Unaudited row 3 gives the tip and then the cancellation, as the last two shown lines.
        assertEquals(List.of("tip: 矩阵方案未审核，无法设置范围，请重新选择数据。", "click riskscopedefinition cancelled"), last(run.getCurrent(), 2));
        exec("select 2", "click riskscopedefinition");
        // Row 2 already has a scope record, so that record with id 60 opens.
        assertEquals(60L, run.getCurrent().getModel().getDataEntity().getPkValue());
        // Answers the open form with no data before the list is used again.
        exec("return null", "select 1", "click riskscopedefinition");
        assertEquals("pmrp_riskscopedefinition", run.getCurrent().getFormId());
        // Row 1 has no scope record, so a new one opens without a primary key and receives the
        // scheme id as riskparaset_id.
        assertNull(run.getCurrent().getModel().getDataEntity().getPkValue());
        assertEquals(1L, (Long) run.getCurrent().getFormShowParameter().getCustomParam("riskparaset_id"));
    }

    @Test
    void questionCardShowsTheQuestionAndItsLatestHandler() throws Exception {
        exec("open pmrp_questiondetails");
        // Without question parameters the card falls back to the 未指定 handler text.
        assertEquals("未指定", run.getCurrent().getModel().getValue("handler"));
        // Question 10 is opened with its bill number, which the card shows as its title.
        exec("open pmrp_questiondetails question_id=10 question_billno=Q-001");
        FormView card = run.getCurrent();
        Map<String, Object> values = card.getModel().getDataEntity().getValues();
        assertEquals("处理中", values.get("issuestatus"));
        assertEquals("高", values.get("priority"));
        assertEquals("Carol", values.get("handler"));
        assertEquals("分配时间：2021-01-02 09:00:00", values.get("distributiontime"));
        assertEquals("发现时间：2021-01-01 15:00:00", values.get("createtime"));
        // Status colour, rich text, attachments and embedding are matched as recorded lines, in
        // any order through containsAll.
        assertTrue(card.getShown().containsAll(List.of("title: Q-001", "control issuestatus {fc=#276FF5}", "htmlap shows: <p>x</p>",
                "attachmentpanelap.data = [{uid=f1, name=a.png}]", "embedded in flexpanelap10")));
        assertEquals("pmrp_questionopcard", card.getChildren().get(0).getFormId());
    }

    @Test
    void handlingDialogFollowsRoleChecksAndStoresTheHandlingTheCardShows() throws Exception {
        exec("open pmrp_questionhandle pmrp_myquestion_id=11");
        // Questions 11 and 10, opened by the same user, give different control states, checked as
        // the last four and the last three shown lines.
        assertEquals(List.of("hidden: pending", "disabled: handler", "hidden: processing, complete", "hidden: transfer, handler"),
                last(run.getCurrent(), 4));
        exec("open pmrp_questionhandle pmrp_myquestion_id=10");
        FormView dialog = run.getCurrent();
        assertEquals(List.of("hidden: pending", "disabled: handler", "hidden: close"), last(dialog, 3));
        // Two saves fail here and a third below: nothing chosen, transfer without a handler, then
        // a status without an opinion; their tips are checked in that order.
        exec("op btnok", "set transfer true", "op btnok", "set statustaggroup complete");
        // Choosing a status clears the transfer flag set just before.
        assertEquals(false, dialog.getModel().getValue("transfer"));
        // Uploading u1, u2 and u3 and then removing u1 and u3 leaves only u2, stored as JSON under
        // attachmentpanelap_data.
        exec("upload attachmentpanelap [{\"uid\": \"u1\"}, {\"uid\": \"u2\"}, {\"uid\": \"u3\"}]",
                "remove attachmentpanelap [{\"uid\": \"u1\"}, {\"uid\": \"u3\"}]", "op btnok");
        assertEquals(List.of("tip: 保存失败，请选择问题处理状态或转交人员。", "tip: 保存失败，转交处理人不能为空。", "tip: 保存失败，请填写处理意见。"),
                dialog.getShown().stream().filter(s -> s.startsWith("tip")).toList());
        assertEquals("[{\"attachmentpanelap\":[{\"uid\":\"u2\"}]}]", dialog.getModel().getValue("attachmentpanelap_data"));
        // The failed saves leave two process rows; the successful save below adds the third, read
        // at index 2.
        assertEquals(2, Store.table("pmrp_questionprocess").size());
        // With an opinion, transfer and handler 900 set, the save succeeds, returns status success
        // to the parent and closes the dialog.
        exec("set desc fixed", "set transfer true", "set handler 900", "op btnok");
        assertEquals(Map.of("status", "success"), dialog.getReturnData());
        assertTrue(dialog.isClosed());
        DynamicObject saved = Store.table("pmrp_questionprocess").get(2);
        assertEquals(500L, saved.getDynamicObject("creator").getPkValue());
        exec("open pmrp_questiondetails question_id=10");
        // Reopening the card shows the new handler and the saved row's createtime as the
        // distribution time, so the card reads the newest process row.
        assertEquals("Bob", run.getCurrent().getModel().getValue("handler"));
        assertEquals("分配时间：" + MyQuestionUtils.getDateStr(saved.getDate("createtime")), run.getCurrent().getModel().getValue("distributiontime"));
    }

    @Test
    void riskRegisterListChecksOneAuditedBillAndRefreshesOnReturn() throws Exception {
        // Three refused clicks: statusflag with nothing selected, riskresponse with two bills,
        // then riskresponse with unaudited bill 21; the tips follow in that order.
        exec("open pmrp_riskregister", "click statusflag", "select 20 21", "click riskresponse", "select 21", "click riskresponse");
        FormView list = run.getCurrent();
        assertEquals(List.of("tip: 请选择要标记状态的单据。", "tip: 请选择一个单据进行风险应对。", "tip: 请重新选择已审核的单据进行风险应对。"),
                list.getShown().stream().filter(s -> s.startsWith("tip")).toList());
        exec("select 20", "click statusflag");
        // Bill 20 opens the status flag form with its id passed as statusflagid.
        assertEquals(20L, (Long) run.getCurrent().getFormShowParameter().getCustomParam("statusflagid"));
        // A returned status of success makes the list show its success message.
        exec("return {\"status\":\"success\"}");
        assertTrue(list.getShown().contains("success: 状态标记成功"));
        // Opened from the risk matrix diagram, the list hides riskresponse and sets a null default
        // for the org.name filter.
        exec("open pmrp_riskregister openSource=riskmatrixdiagram");
        assertEquals(Boolean.FALSE, run.getCurrent().getVisible().get("riskresponse"));
        assertEquals("filter defaults: {org.name=null}", last(run.getCurrent(), 1).get(0));
    }

    @Test
    void riskResponseSavesTheBillsResponseFields() throws Exception {
        exec("open pmrp_riskregister", "select 20", "click riskresponse");
        FormView form = run.getCurrent();
        // The response form loads bill 20's cooperating departments, 6 and 7, in stored order.
        assertEquals(List.of(6L, 7L), form.getModel().getDataEntity().getDynamicObjectCollection("cooperationdep").stream()
                .map(r -> r.get("fbasedataid_id")).toList());
        // Clearing the currency also empties the budget.
        exec("set currency null");
        assertNull(form.getModel().getValue("riskbudget"));
        // A budget without a currency gives a tip, the picker offers users 500 and 501, and saving
        // without a strategy is refused and cancelled; the four shown lines after the first are
        // checked.
        exec("set riskbudget 500", "f7 riskpersonliable", "set currency 1", "set riskbudget 800", "set riskstrategy null", "op btnok");
        assertEquals(List.of("tip: 请先选择币别，再填写风险预算。", "picker riskpersonliable offers [500, 501]", "tip: 风险应对策略不能为空。",
                "operation btnok cancelled"), form.getShown().subList(1, 5));
        exec("set riskstrategy 2", "op btnok");
        DynamicObject bill = Store.byId("pmrp_riskregister", 20L);
        // After a valid save, bill 20 in Store holds strategy 2 and budget 800, and the parent
        // list shows the success text.
        assertEquals(2L, bill.getLong("riskstrategy"));
        assertEquals(800, bill.getBigDecimal("riskbudget").intValue());
        assertTrue(((FormView) form.getParentView()).getShown().contains("success: 维护风险应对成功。"));
    }
}
