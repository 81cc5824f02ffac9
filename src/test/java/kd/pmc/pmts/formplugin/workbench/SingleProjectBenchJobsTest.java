/*
 * Drives the single-project bench from opening through querying: caching of data sources and
 * config, the filter panel and remembered searches, tree payloads for a project, tips for missing
 * setup, partial refreshes, and row clicks that embed a bill. Before each test the Store is
 * emptied, the bench data is reloaded and a new user is selected. The bench is opened through
 * open(), which also stores it in bench for the helpers. Tree payloads are JSON text, and objIds
 * pulls the object ids out of one in order.
 */
package kd.pmc.pmts.formplugin.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bd.mpdm.common.gantt.util.GanttBigObjectCache;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.pmc.pmts.common.model.workbench.GanttDataSourceModel;
import standin.FormView;
import standin.Run;
import standin.Store;

/** Single-project bench part 1 (filter panel, project tree, row click), driven as standin.Run drives it. */
class SingleProjectBenchJobsTest {
    /**
     * Incremented before each test (901, 902, and so on), so a search saved by one test never
     * becomes another test's default; reopening within a test keeps the same user.
     */
    private static long users = 900;
    private final Run run = new Run();
    private FormView bench;

    @BeforeEach
    void load() throws Exception {
        Store.clear();
        run.exec("data src/test/resources/bench.json");
        run.exec("user " + ++users + " org 100");
    }

    private FormView open() throws Exception {
        run.exec("open pmts_single_project_bench");
        // Reopening replaces bench, so lastSent and shownLast afterwards read the newest page.
        bench = run.getCurrent();
        return bench;
    }

    private String lastSent() {
        List<String> sent = ((CustomControl) bench.getControl("custom_projecttree")).getSent();
        return sent.get(sent.size() - 1);
    }

    private static List<String> objIds(String payload) {
        List<String> ids = new ArrayList<>();
        // Only quoted numeric ids match; a payload containing "objId":"2001" then "objId":"3001"
        // gives 2001, 3001 in payload order.
        Matcher m = Pattern.compile("\"objId\":\"(\\d+)\"").matcher(payload);
        while (m.find()) {
            ids.add(m.group(1));
        }
        return ids;
    }

    private String shownLast() {
        return bench.getShown().get(bench.getShown().size() - 1);
    }

    @Test
    void benchStartSendsEmptyTreeAndCachesDataSources() throws Exception {
        open();
        // The first payload is init with null data, sent before any project is queried.
        assertEquals("{\"methodName\":\"init\",\"data\":null}", ((CustomControl) bench.getControl("custom_projecttree")).getSent().get(0));
        assertEquals("kd.pmc.pmts.formplugin.workbench.action.SingleClickAction", bench.getPageCache().get("singleClick"));
        GanttDataSourceModel model = (GanttDataSourceModel) GanttBigObjectCache.get(bench.getPageId(), "pmts_task_gantt");
        // WBS rows hang under projects through projectnum, and task rows hang under WBS rows
        // through wbs.
        assertEquals(Map.of("pmts_wbs", List.of("pmpd_project"), "pmts_task", List.of("pmts_wbs")), model.getUpEntityMap());
        assertEquals(Map.of("pmts_wbs", List.of("projectnum"), "pmts_task", List.of("wbs")), model.getEntityUpFieldMap());
        assertTrue(GanttBigObjectCache.get(bench.getPageId(), "pmts_task_release_version") != null);
        // The bench's org comes from the user command's org 100, and it is filtered through the
        // useorg field.
        assertEquals("100", bench.getPageCache().get("useorg"));
        assertEquals("useorg", bench.getPageCache().get("mainOrgField"));
    }

    @Test
    void filterPanelListsNarrowsAndRemembersTheChoice() throws Exception {
        open();
        // Project 1001 is preselected, so the bench queries it as soon as it opens.
        assertTrue(bench.getShown().contains("filter project.name offers [1001 Proj A, 1002 Proj B, 1004 Proj D], default [1001]"));
        assertTrue(bench.getShown().contains("filter wbs.name offers [2001 Design, 2002 Drawings, 2003 Build], default []"));
        run.exec("filterf7 wbs.id");
        // The WBS picker is limited to project 1001 and to rows with status C, enabled, and
        // version 0.
        assertEquals("picker wbs.id offers [2001, 2002, 2003] with {versionId=null, formTask=true, display_filter=projectnum = 1001 "
                + "[and=status = C, and=enable = true, and=version = 0]}", shownLast());
        run.exec("search wbs.id 2001");
        run.exec("filterf7 task.id");
        // After narrowing to WBS 2001, the task picker offers only its tasks, 3001 and 3002.
        assertEquals("picker task.id offers [3001, 3002] with {versionId=null}", shownLast());
        // a new page of the same user defaults to the saved search
        open();
        assertTrue(bench.getShown().contains("filter wbs.name offers [2001 Design, 2002 Drawings, 2003 Build], default [2001]"));
        // The remembered search is applied immediately on opening, not just offered as a default.
        assertTrue(bench.getShown().contains("search: [project.id = 1001, wbs.id = 2001]"));
        // a saved search whose ids read back as text
        UserConfigServiceHelper.setSetting(users, "singleProjectBenchFilter",
                "[{\"property\":\"project.id\",\"value\":\"1001\"},{\"property\":\"wbs.id\",\"value\":[\"2002\"]}]");
        open();
        // The id stored as the text "2002" still selects WBS 2002 as the default.
        assertTrue(bench.getShown().contains("filter wbs.name offers [2001 Design, 2002 Drawings, 2003 Build], default [2002]"));
    }

    @Test
    void queryLocksOrShowsPublishedAndSendsTheTree() throws Exception {
        open();
        // The payload lists every node in display order: the project, its WBS rows and their
        // tasks.
        assertEquals(List.of("1001", "2001", "2002", "3002", "3001", "4001", "2003", "3003"), objIds(lastSent()));
        // WBS 2002 sits at level 3 and has a child task, so isLeaf is false.
        assertTrue(lastSent().contains("\"objId\":\"2002\",\"entityKey\":\"pmts_wbs\",\"text\":\"Drawings\",\"textWidth\":208,\"level\":3,\"isLeaf\":false"));
        assertTrue(lastSent().contains("\"headers\":[{\"colIndex\":0,\"id\":\"2\",\"colWidth\":120,\"colName\":\"number\",\"colCaption\":\"编码\"}]"));
        // material requests only for tasks of schedule type 1
        assertTrue(lastSent().contains("\"data\":{\"number\":\"T1\"},\"menus\":{\"inserttask\":\"插入任务\",\"insertmilestore\":\"插入里程碑\",\"addmaterial\":\"新增物料需求\"}"));
        assertTrue(lastSent().contains("\"data\":{\"number\":\"T2\"},\"menus\":{\"inserttask\":\"插入任务\",\"insertmilestore\":\"插入里程碑\"}"));
        // Project 1004 is queried first, then 1002. Because 1002 is published, a tip is shown,
        // addtask is disabled and every row's menus are empty.
        bench.search("project.id", List.of("1004"));
        bench.search("project.id", List.of("1002"));
        assertTrue(bench.getShown().contains("tip: 当前项目计划已发布，不支持修改。如需要修改，请进入【项目计划进度预排】进行变更。"));
        assertEquals(Boolean.FALSE, bench.getEnabled().get("addtask"));
        assertEquals(List.of("1002", "2101", "3101"), objIds(lastSent()));
        assertTrue(lastSent().contains("\"menus\":{}"));
    }

    @Test
    void missingDataSourceOrConfigurationGivesItsTip() throws Exception {
        // Removing mapping 2 affects only the published project 1002. Emptying the config plans
        // then stops the query of 1001. With no mappings at all, the tip appears as soon as the
        // bench opens.
        Store.table("msplan_gemapping").removeIf(m -> m.getPkValue().equals(2L));
        open();
        run.exec("search project.id 1002");
        assertEquals("tip: 请先维护项目进度任务发布版本页面的数据源。", shownLast());
        Store.table("pmts_workbenchconfplan").clear();
        run.exec("search project.id 1001");
        assertEquals("tip: 请先维护对应的工作台配置方案。", shownLast());
        Store.table("msplan_gemapping").clear();
        open();
        assertEquals("tip: 请先维护项目计划进度预排页面的数据源。", shownLast());
    }

    @Test
    void partialRefreshSendsOnlyChangedRows() throws Exception {
        open();
        run.exec("save pmts_wbs [{\"id\": 2004, \"number\": \"W3\", \"name\": \"Paint\", \"projectnum\": 1001, \"parent\": 0, \"status\": \"C\", "
                + "\"enable\": true, \"version\": 0, \"initid\": 0}]");
        // Task 3002 is removed and 3003 renamed, so the refresh triggered by the dialog sends only
        // these changes and the new WBS.
        Store.table("pmts_task").removeIf(t -> t.getPkValue().equals(3002L));
        Store.byId("pmts_task", 3003L).set("name", "Pour 2");
        // the add-WBS dialog hands the saved id back
        run.exec("click addwbs");
        run.exec("return \"2004\"");
        String sent = lastSent();
        assertTrue(sent.startsWith("{\"methodName\":\"updateRows\""));
        // deleted T2, added W3, updated W1.1 (now a leaf) and T3 (renamed)
        assertEquals(List.of("2004", "2002", "3003"), objIds(sent));
        // Rows start as 1001, 2001, 2002, 3002, 3001, 4001, 2003, 3003. Row 3 (3002) is deleted,
        // and the new WBS 2004 is inserted at row 7, after 3003.
        assertTrue(sent.matches(".*\"rows\":\\[\\{\"start\":3,\"deleteLen\":1,\"items\":\\[]},\\{\"start\":7,\"deleteLen\":0,\"items\":\\[\\{.*"));
        // The update at row 2 makes 2002 a leaf now that 3002 is gone; 3003 is updated at row 6,
        // its index after the deletion.
        assertTrue(sent.matches(".*\\{\"start\":2,\"deleteLen\":1,\"items\":\\[\\{[^]]*\"isLeaf\":true.*\\{\"start\":6,\"deleteLen\":1,\"items\":\\[\\{[^]]*\"text\":\"Pour 2\".*"));
        assertTrue(sent.matches(".*\"detailId\":\"-?\\d+&2004\".*"));
    }

    @Test
    void rowClickShowsTheBillAndAsksFirstWhenItHasChanges() throws Exception {
        open();
        run.exec("event custom_projecttree singleClick {\"id\":\"r2001\",\"objId\":\"2001\",\"entityKey\":\"pmts_wbs\"}");
        FormView shown = bench.embedded("flex_change");
        assertEquals("pmts_wbs", shown.getFormId());
        // The embedded form is loaded with WBS 2001, the clicked row.
        assertEquals("2001", shown.getModel().getDataEntity().getString("id"));
        assertEquals("pmts_wbs", bench.getPageCache().get("selectEntity"));
        assertEquals("2001", bench.getPageCache().get("selectDataId"));
        // Editing the embedded WBS marks it changed, so the next row click asks for confirmation
        // before leaving it.
        run.exec("edit flex_change name \"Design 2\"");
        run.exec("event custom_projecttree singleClick {\"id\":\"r1001\",\"objId\":\"1001\",\"entityKey\":\"pmpd_project\"}");
        assertTrue(shownLast().startsWith("confirm (OKCancel {Yes=直接退出, Cancel=返回编辑}): 检测到您有更改内容"));
        run.exec("answer Cancel");
        // Cancel keeps the edited form and tells the tree to reselect row r2001 through
        // updateDetailId.
        assertTrue(lastSent().matches("\\{\"methodName\":\"updateDetailId\",\"time_tag\":\\d+,\"data\":\\{\"id\":\"r2001\"},\"success\":true}"));
        assertEquals(shown, bench.embedded("flex_change"));
        run.exec("event custom_projecttree singleClick {\"id\":\"r1001\",\"objId\":\"1001\",\"entityKey\":\"pmpd_project\"}");
        // Yes discards the edit and shows the clicked project instead.
        run.exec("answer Yes");
        assertEquals("pmpd_project", bench.embedded("flex_change").getFormId());
        assertEquals("pmpd_project", bench.getPageCache().get("selectEntity"));
    }
}
