/*
 * Drives the workbench setup forms and the bench home page through Run. Before each test the Store
 * is emptied and reloaded from workbench.json. The value and shown helpers read field values and
 * messages of whichever form is current. Where a test opens a second form, it keeps the first view
 * so it can check it later.
 */
package kd.pmc.pmts.formplugin.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.FormView;
import standin.Model;
import standin.Run;
import standin.Store;

/** Configuration plan, field display mapping, field definition, material request and bench home page, driven as standin.Run drives them. */
class WorkbenchJobsTest {
    private final Run run = new Run();

    @BeforeEach
    void load() throws Exception {
        Store.clear();
        run.exec("data example/workbench.json");
    }

    private Object value(String field) {
        return run.getCurrent().getModel().getValue(field);
    }

    private List<String> shown() {
        return run.getCurrent().getShown();
    }

    @Test
    void fieldMappingDialogMergesSavedMappingsAndReturnsThem() throws Exception {
        // Config 100 gives two grid rows. Row 0, entry 11, has no saved mapping and starts empty;
        // row 1 shows the captions for the saved tag task,reqtime.
        run.exec("open pmts_fielddispconfig fieldConfigId=\"100\" entityNumber=\"pmts_materialreqlist\" configModels=\"[{\\\"fieldConfEntryId\\\":12,"
                + "\\\"fieldConfTag\\\":\\\"task,reqtime\\\",\\\"rowCount\\\":9},{\\\"fieldConfEntryId\\\":99,\\\"fieldConfTag\\\":\\\"wbs\\\"}]\"");
        FormView dialog = run.getCurrent();
        Model grid = dialog.getModel();
        assertEquals(2, grid.getEntryEntity("entryentity").size());
        assertEquals(11L, grid.getValue("fieldconfentryid", 0));
        assertEquals("", grid.getValue("entityfield", 0));
        assertEquals("任务,需求时间", grid.getValue("entityfield", 1));
        run.exec("row entryentity 0");
        run.exec("click entityfield");
        // Picking project in row 0 fills both its caption and its property.
        run.exec("return project");
        assertEquals("项目", grid.getValue("entityfield", 0));
        assertEquals("project", grid.getValue("entityfieldprop", 0));
        run.exec("op btok");
        assertTrue(dialog.isClosed());
        // btok closes the dialog and returns the mappings as JSON text, with captions and tags
        // side by side.
        assertTrue(dialog.getReturnData().toString().contains("\"fieldConf\":\"任务,需求时间\",\"fieldConfTag\":\"task,reqtime\""));
        run.exec("open pmts_fielddispconfig fieldConfigId=\"101\" entityNumber=\"pmts_materialreqlist\"");
        run.exec("op btok");
        // For config 101 btok is cancelled with a tip about the project structure, so the dialog
        // stays open.
        assertEquals(List.of("opened", "tip: 请维护项目结构。", "operation btok cancelled"), shown());
    }

    @Test
    void configPlanRowsPickersMappingAndFilters() throws Exception {
        run.exec("open pmts_workbenchconfplan");
        assertEquals(3, run.getCurrent().getModel().getEntryEntity("configentry").size());
        run.exec("row configentry 0");
        assertEquals("pmpd_project", ((DynamicObject) value("confentity")).getPkValue());
        assertEquals("未配置", value("fielddispmap"));
        // Deleting the first config row is cancelled.
        run.exec("op deleteconfigentry");
        assertTrue(shown().contains("operation deleteconfigentry cancelled"));
        run.exec("addrow configentry");
        run.exec("f7 tablelayout");
        run.exec("set confentity \"pmts_materialreqlist\"");
        // Once the config entity is set, table layout F1 is filled in; the f7 before that only
        // gives an error, as the list at the end shows.
        assertEquals("F1", ((DynamicObject) value("tablelayout")).getPkValue());
        run.exec("f7 tablelayout");
        run.exec("f7 confentity");
        run.exec("set fieldconfig 100");
        run.exec("click fielddispmap");
        run.exec("op btok");
        assertEquals(2, run.getCurrent().getModel().getEntryEntity("fieldmapsubentry").size());
        assertEquals("已配置", value("fielddispmap"));
        run.exec("set mulprojtypes [1, 2]");
        // Project type ids 1 and 2 become a filter text on their numbers, PT01 and PT02.
        assertEquals("pjtype.number in (PT01, PT02) ", value("headfiltertext"));
        run.exec("set fieldconfig 101");
        // Switching to config 101 resets the mapping state to not configured.
        assertEquals("未配置", value("fielddispmap"));
        assertEquals(List.of("error: 实体定义为空,请先给实体定义赋值。", "picker tablelayout offers [F1, F2]",
                "picker confentity offers []"), shown().subList(3, 6));
    }

    @Test
    void fieldDefinitionProtectsTheProjectStructureRow() throws Exception {
        run.exec("open pmts_wkbenchfield_def");
        for (int i = 0; i < 3; i++) {
            run.exec("addrow fielddefentry");
        }
        for (String step : List.of("0 fielddef_deleteentry", "0 moveentrydown", "1 moveentryup", "2 fielddef_deleteentry")) {
            run.exec("row fielddefentry " + step.split(" ")[0]);
            run.exec("op " + step.split(" ")[1]);
        }
        assertEquals(List.of("opened", "tip: 第一行为项目结构，不允许删除。", "operation fielddef_deleteentry cancelled",
                "tip: 第一行为项目结构，不允许移动。", "operation moveentrydown cancelled",
                "tip: 第一行为项目结构，不允许移动。", "operation moveentryup cancelled", "operation succeeded: []"), shown());
    }

    @Test
    void materialRequestPickersLinkedFieldsRequiredTimeAndPushes() throws Exception {
        // Project 1, WBS 11 and task 101 arrive as new-add parameters, and the pickers then offer
        // only the matching task, WBS and plan.
        run.exec("open pmts_materialreqlist newadd_param_project=1 newadd_param_wbs=11 newadd_param_task=101");
        run.exec("f7 task");
        run.exec("f7 wbs");
        run.exec("f7 materialplan");
        run.exec("set deviationdays -2");
        run.exec("set reqtimetype \"B\"");
        assertEquals(Store.fromJson("d", "\"2024-05-08\""), value("reqtime"));
        run.exec("set project 2");
        // Changing the project clears both the task and the required time derived from it.
        assertNull(value("task"));
        assertNull(value("reqtime"));
        run.exec("set task 101");
        assertEquals(1L, ((DynamicObject) value("project")).getPkValue());
        // Setting task 101 fills in its project 1 and purchase org 9001; WBS 13 then clears the
        // purchase org.
        assertEquals(9001L, ((DynamicObject) value("purchaseorg")).getPkValue());
        run.exec("set wbs 13");
        assertNull(value("purchaseorg"));
        assertEquals(List.of("picker task offers [101]", "picker wbs offers [11]", "picker materialplan offers [31]"), shown().subList(1, 4));
        run.exec("open pmts_materialreqlist pk=500");
        FormView bill = run.getCurrent();
        assertEquals(true, value("directgenrate"));
        run.exec("op generate");
        run.exec("close");
        // On bill 500, generate shows two successes and a success tip before the close.
        assertEquals(List.of("opened", "operation succeeded: []", "operation succeeded: []", "tip: 操作成功。", "closed"), bill.getShown());
    }

    @Test
    void materialRequestListGeneratesForOneRowOnly() throws Exception {
        run.exec("list pmts_materialreqlist");
        run.exec("select 500 501");
        run.exec("op generate");
        run.exec("select 500");
        run.exec("op generate");
        // With two rows selected, generate stops with a tip; with one row it runs, and its two
        // results follow.
        assertEquals(List.of("opened", "operation succeeded: []", "tip: 一次只能选择一条数据。", "operation succeeded: []",
                "operation succeeded: []"), shown());
    }

    @Test
    void benchHomePageEmbedsTheBenchAndCloses() throws Exception {
        run.exec("open pmts_project_bench");
        FormView bench = run.getCurrent();
        FormView embedded = bench.getChildren().get(0);
        // The embedded page id is "singletabpageap_" followed by the host page id.
        assertEquals("singletabpageap_" + bench.getPageId(), embedded.getPageId());
        run.exec("tab maintabap mytodo");
        assertEquals("pmts_mytodo_bench", bench.getChildren().get(1).getFormId());
        // Puts a value in the embedded page's cache before the host is closed.
        run.exec("cache " + embedded.getPageId() + " cache_project 1");
        run.exec("close");
        assertTrue(bench.isClosed());
    }
}
