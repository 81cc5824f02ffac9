/*
 * Drives the single-project bench after it has opened: toolbar clicks, tree-menu actions that open
 * child forms, results returned by those forms, delete and version confirmations, report tabs and
 * closing. Before each test the bench data is reloaded, a user id not used before is selected and
 * the bench is opened and kept in bench. Helpers read the bench's last shown message, the last
 * payload sent to the project tree control and the last child form opened. Clicking a tree row
 * fires the custom_projecttree singleClick event, with a row id made of "r" plus the object id.
 */
package kd.pmc.pmts.formplugin.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.ext.form.control.CustomControl;
import standin.FormView;
import standin.Run;
import standin.Store;

/** Single-project bench part 2 (toolbar, tree actions, dialog results, confirmations, report tabs, closing), driven as standin.Run drives it. */
class SingleProjectBench2JobsTest {
    /**
     * Static and incremented before each test, so the first test runs as user 951, the next as
     * 952, and so on; a search remembered for one user in an earlier test therefore never becomes
     * this bench's default.
     */
    private static long users = 950;
    private final Run run = new Run();
    private FormView bench;

    @BeforeEach
    void open() throws Exception {
        Store.clear();
        run.exec("data src/test/resources/bench.json");
        run.exec("user " + ++users + " org 100");
        run.exec("open pmts_single_project_bench");
        bench = run.getCurrent();
    }

    private void click(String objId, String entityKey) throws Exception {
        // The event payload gives the row id as "r" followed by objId, so objId 3001 gives row
        // r3001, matching how the tree names rows.
        run.exec("event custom_projecttree singleClick {\"id\":\"r" + objId + "\",\"objId\":\"" + objId + "\",\"entityKey\":\"" + entityKey + "\"}");
    }

    private String shownLast() {
        // Reads the bench's own message list, not the current form's, so tips raised on the bench
        // are found even while a child form is open.
        return bench.getShown().get(bench.getShown().size() - 1);
    }

    private String lastSent() {
        // The tree control records every payload sent to it; the newest one is the one the last
        // action produced.
        List<String> sent = ((CustomControl) bench.getControl("custom_projecttree")).getSent();
        return sent.get(sent.size() - 1);
    }

    /** The form the bench opened last: its id, caption and custom parameters. */
    private String opened() {
        // Children are appended in opening order, so the last one is the form just opened. The
        // result joins its form id, its caption (printed as null when none is set) and its custom
        // parameter map.
        FormView child = bench.getChildren().get(bench.getChildren().size() - 1);
        return child.getFormId() + " " + child.getFormShowParameter().getCaption() + " " + child.getFormShowParameter().getCustomParams();
    }

    @Test
    void toolbarOpensAddFormsOrGivesItsTip() throws Exception {
        // No tree row is selected yet, so delete only gives a tip.
        run.exec("click deletedata");
        assertEquals("tip: 请选择需要删除的数据。", shownLast());
        // Task 3002 allows neither new tasks nor material requests beneath it; task 3001, clicked
        // below, allows material requests.
        click("3002", "pmts_task");
        run.exec("click addtask");
        assertEquals("tip: 当前节点下不允许新增任务，操作终止。", shownLast());
        run.exec("click addmaterial");
        assertEquals("tip: 该节点不允许新增物料需求。", shownLast());
        click("3001", "pmts_task");
        run.exec("click addmaterial");
        // The request form receives the project, WBS and task ids of the clicked task: 1001, 2001
        // and 3001.
        assertEquals("pmts_matreqlist_insert null {newadd_param_project=1001, newadd_param_wbs=2001, newadd_param_task=3001}", opened());
        // The opened form is now current, and its task field already holds task 3001.
        assertEquals(3001L, ((kd.bos.dataentity.entity.DynamicObject) run.getCurrent().getModel().getValue("task")).getPkValue());
        run.exec("close");
        run.exec("click togantt");
        assertEquals("pmts_task_gantt 项目计划进度预排 {filterColumn=[{\"fieldName\":\"projectnum\",\"qFilter\":null,\"defaultValues\":[\"1001\"]}]}", opened());
        run.exec("close");
        // Project 1002 is published, so delete gives the published tip, and the Gantt button opens
        // the release version form with versionId 7001 instead of the planning Gantt.
        run.exec("search project.id 1002");
        click("2101", "pmts_wbs");
        run.exec("click deletedata");
        assertEquals("tip: 当前项目计划已发布，不支持修改。如需要修改，请进入【项目计划进度预排】进行变更。", shownLast());
        run.exec("click togantt");
        assertEquals("pmts_task_release_version 项目计划进度发布版本 {versionId=7001, filterColumn=[{\"fieldName\":\"projectnum\",\"qFilter\":null,"
                + "\"defaultValues\":[\"1002\"]}]}", opened());
    }

    @Test
    void treeActionsOpenTheirForms() throws Exception {
        String page = bench.getPageId();
        // Each row lists the tree menu action, the entity key and object id of the clicked node,
        // and the expected opened() text; benchPageId appears only in the WBS forms' parameters.
        String[][] actions = {
            {"addwbs", "pmpd_project", "1001", "pmts_wbs WBS {project=1001, entity=fastdefined, benchPageId=" + page + "}"},
            {"addtask", "pmpd_project", "1001", "pmts_task 项目任务 {project=1001, operation=fastdefinedtask, entity=fastdefined}"},
            {"insertsubwbs", "pmts_wbs", "2001", "pmts_wbs WBS {benchPageId=" + page + ", parentWBS=2001, project=1001, entity=fastdefined}"},
            {"insertsubtask", "pmts_wbs", "2001", "pmts_task 项目任务 {parentWBS=2001, project=1001, entity=fastdefined, operation=fastdefinedtask}"},
            {"insertsubmilestore", "pmts_wbs", "2001", "pmts_task 里程碑 {parentWBS=2001, project=1001, entity=fastdefined, operation=fastdefinedmilepost}"},
            {"inserttask", "pmts_task", "3002", "pmts_task 项目任务 {parentWBS=2002, orderno=2, ordernotaskid=3002, project=1001, operation=fastdefinedtask, entity=fastdefined}"},
            {"insertmilestore", "pmts_task", "3001", "pmts_task 里程碑 {parentWBS=2001, orderno=1, ordernotaskid=3001, project=1001, operation=fastdefinedmilepost, entity=fastdefined}"},
            {"addmaterial", "pmts_task", "3001", "pmts_matreqlist_insert null {newadd_param_project=1001, newadd_param_wbs=2001, newadd_param_task=3001}"},
            {"copywbs", "pmts_wbs", "2003", "pmts_wbs null {iscopy=true, isCopyRelateEntity=false, benchPageId=" + page + "}"}};
        for (String[] action : actions) {
            run.exec("event custom_projecttree " + action[0] + " {\"id\":\"r\",\"objId\":\"" + action[2] + "\",\"entityKey\":\"" + action[1] + "\"}");
            assertEquals(action[3], opened());
            // Closing the child returns control to the bench before the next event is fired.
            run.exec("close");
        }
        // the new milestone fills from the parameters: project, WBS, kind, placed after its task
        run.exec("event custom_projecttree insertmilestore {\"id\":\"r\",\"objId\":\"3001\",\"entityKey\":\"pmts_task\"}");
        run.exec("show projectnum wbs scheduletype orderno");
        FormView dialog = run.getCurrent();
        // The expected values are project 1001, WBS 2001, schedule type "2" as text, and order
        // number 2, which is one after the anchor task 3001's orderno 1 in the table above.
        assertEquals(List.of(1001L, 2001L, "2", 2), List.of(((kd.bos.dataentity.entity.DynamicObject) dialog.getModel().getValue("projectnum")).getPkValue(),
                ((kd.bos.dataentity.entity.DynamicObject) dialog.getModel().getValue("wbs")).getPkValue(), dialog.getModel().getValue("scheduletype"),
                dialog.getModel().getValue("orderno")));
    }

    @Test
    void dialogResultsRefreshTheTreeOrSearchTheNewProject() throws Exception {
        click("2001", "pmts_wbs");
        run.exec("click addtask");
        run.exec("set name \"Sketch 2\"");
        run.exec("op save");
        // The saved task's new id comes back as the dialog's return data and is used below to find
        // its row.
        String id = run.getCurrent().getReturnData().toString();
        run.exec("close");
        // rows from the new task on are sent again, the new task first (order number 0)
        assertTrue(lastSent().matches("\\{\"methodName\":\"updateRows\".*\"rows\":\\[\\{\"start\":4,\"deleteLen\":4,\"items\":\\[]},\\{\"start\":4,\"deleteLen\":0,\"items\":\\[\\{[^]]*\"objId\":\"" + id
                + "\",\"entityKey\":\"pmts_task\",\"text\":\"Sketch 2\".*\"detailId\":\"-?\\d+&" + id + "\".*"));
        // After the dialog closes, the bench selects the new task and shows its form in
        // flex_change.
        assertEquals(id, bench.getPageCache().get("selectDataId"));
        assertEquals("pmts_task", bench.embedded("flex_change").getFormId());
        // a copied WBS saved in its tab comes back through the bench's fastSaveId
        run.exec("event custom_projecttree copywbs {\"id\":\"r\",\"objId\":\"2003\",\"entityKey\":\"pmts_wbs\"}");
        run.exec("op save");
        // fastSaveId on the bench holds exactly what the copied WBS form returned on save.
        assertEquals(run.getCurrent().getReturnData(), bench.getPageCache().get("fastSaveId"));
        run.exec("close");
        run.exec("click addproject");
        run.exec("set name \"Proj N\"");
        run.exec("op save");
        String project = run.getCurrent().getReturnData().toString();
        run.exec("close");
        // A new project is not inserted into the current tree; instead the bench searches for it
        // and resends the whole tree with init, starting from the new project's row.
        assertTrue(bench.getShown().contains("search: [project.id = " + project + "]"));
        assertTrue(lastSent().matches("\\{\"methodName\":\"init\".*\"list\":\\[\\{\"id\":\"-?\\d+&" + project + "\".*"));
    }

    @Test
    void insertedTaskComesRightAfterItsAnchorWhenTasksAreSortedByAShownOrderNumber() throws Exception {
        // Sets the third config entry's second mapping tag to "orderno, number", so tasks are
        // shown and sorted by their order number.
        Store.byId("pmts_workbenchconfplan", 6001L).getDynamicObjectCollection("configentry").get(2)
                .getDynamicObjectCollection("fieldmapsubentry").get(1).set("fieldconftag", "orderno, number");
        run.exec("search project.id 1001");
        String[] ids = new String[2];
        // Inserts two tasks after task 3001; each save sends only an updateRows payload, not a
        // full init.
        for (int i = 0; i < 2; i++) {
            run.exec("event custom_projecttree inserttask {\"id\":\"r\",\"objId\":\"3001\",\"entityKey\":\"pmts_task\"}");
            run.exec("op save");
            ids[i] = run.getCurrent().getReturnData().toString();
            run.exec("close");
            assertTrue(lastSent().startsWith("{\"methodName\":\"updateRows\""));
        }
        run.exec("click refresh");
        // After a full refresh the second insert comes before the first, both right after 3001,
        // because each insert takes the place directly after its anchor.
        assertTrue(lastSent().matches(".*\"objId\":\"3001\".*\"objId\":\"" + ids[1] + "\".*\"objId\":\"" + ids[0] + "\".*"));
    }

    @Test
    void publishedTaskOffersTheMaterialRequestForItsBaselineTask() throws Exception {
        run.exec("search project.id 1002");
        // In published project 1002, task 3101 carries only the add-material menu.
        assertTrue(lastSent().matches(".*\"objId\":\"3101\"[^}]*\"data\":\\{[^}]*},\"menus\":\\{\"addmaterial\":\"新增物料需求\"}.*"));
        run.exec("event custom_projecttree addmaterial {\"id\":\"r\",\"objId\":\"3101\",\"entityKey\":\"pmts_task\"}");
        // The request is opened with task 3100 and WBS 2100, not 3101, the id of the clicked
        // published row.
        assertEquals("pmts_matreqlist_insert null {newadd_param_project=1002, newadd_param_wbs=2100, newadd_param_task=3100}", opened());
    }

    @Test
    void confirmedDeleteAndNewerVersion() throws Exception {
        click("3001", "pmts_task");
        run.exec("click deletedata");
        run.exec("answer Yes");
        assertNull(Store.byId("pmts_task", 3001L));
        // In the tree order 1001, 2001, 2002, 3002, 3001, 4001, row 4 is task 3001; two rows are
        // removed, the task and the row 4001 that follows it, and the selection is cleared.
        assertTrue(lastSent().matches("\\{\"methodName\":\"updateRows\".*\"rows\":\\[\\{\"start\":4,\"deleteLen\":2,\"items\":\\[]}.*"));
        assertNull(bench.getPageCache().get("selectDataId"));
        click("3002", "pmts_task");
        // Removing 3002 directly from the Store makes the confirmed delete fail with a not-found
        // error.
        Store.table("pmts_task").removeIf(t -> t.getPkValue().equals(3002L));
        run.exec("click deletedata");
        run.exec("answer Yes");
        assertEquals("operation error: 数据不存在，可能已被删除。", shownLast());

        run.exec("search project.id 1002");
        // Plan version 7002 and its WBS 2102 (initid 2100) form a newer published version. Refresh
        // asks whether to switch; answering Yes reloads the tree from 7002, so 2102 appears and
        // 2101 is gone.
        run.exec("save pmts_planversion [{\"id\": 7002, \"project\": 1002, \"publishtime\": \"2024-06-02 09:00:00\"}]");
        run.exec("save pmts_wbs [{\"id\": 2102, \"name\": \"Setup 2\", \"projectnum\": 1002, \"parent\": 0, \"version\": 7002, \"initid\": 2100}]");
        run.exec("click refresh");
        assertEquals("confirm (YesNo {}): 当前项目存在最新发布版本，是否更新？", shownLast());
        run.exec("answer Yes");
        assertEquals("7002", bench.getPageCache().get("publishVersionId"));
        assertTrue(lastSent().matches("\\{\"methodName\":\"init\".*\"objId\":\"2102\".*") && !lastSent().contains("\"objId\":\"2101\""));
    }

    @Test
    void reportTabsOpenTheirReportsWithTheNodesParameters() throws Exception {
        run.exec("tab tabap tab_projfuldetail");
        // With no node selected, query_wbs is null. After WBS 2001 is clicked it becomes [2001],
        // and the summary report also receives query_purchaseorg.
        assertEquals("pmts_purexecutedetailed null {query_startDate=2024-01-01, query_wbs=null, query_saleorg=12, query_projectid=1001, query_productorg=11, "
                + "query_endDate=2024-12-31, order=pmts_purexecutedetailed}", opened());
        click("2001", "pmts_wbs");
        run.exec("tab tabap tab_projsumcontract");
        assertEquals("pmts_pursynthesisrpt null {query_startDate=2024-01-01, query_wbs=[2001], query_saleorg=12, query_projectid=1001, query_productorg=11, "
                + "query_endDate=2024-12-31, query_purchaseorg=13, order=pmts_pursynthesisrpt}", opened());
        FormView report = bench.embedded("tab_projcontractsum");
        // The embedded report's last message reports its row count, here 0.
        assertEquals("0 rows", report.getShown().get(report.getShown().size() - 1));
        int opened = bench.getChildren().size();
        run.exec("tab tabap tab_projsumcontract");
        // Selecting the same tab again opens no further child form.
        assertEquals(opened, bench.getChildren().size());
        click("2002", "pmts_wbs");
        run.exec("tab tabap tab_projsale");
        // After WBS 2002 is clicked, the sales tab embeds its report in tab_projsalesum.
        assertEquals("pmts_salsynthesisrpt", bench.embedded("tab_projsalesum").getFormId());
    }

    @Test
    void closingTheBenchClosesItsHostPage() throws Exception {
        run.exec("open pmts_project_bench");
        FormView host = run.getCurrent();
        // Closing the bench's tab closes the host page as well.
        run.exec("close singletabpageap");
        assertTrue(host.isClosed());
    }
}
