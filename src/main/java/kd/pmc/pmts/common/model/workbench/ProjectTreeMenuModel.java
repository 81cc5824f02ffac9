/*
 * Builds the right-click items for project, WBS and task nodes and decides, row by row, whether an
 * item applies. getEntityMenus creates new items on each call, each naming its action class by a
 * full name under the workbench action package. An item's qFilters describe which rows qualify.
 * isApply answers from isCondition and applyIdSet, which only change through their setters.
 */
package kd.pmc.pmts.common.model.workbench;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;

/**
 * 项目树右键菜单：菜单标识（即事件名）、名称、执行的动作类；带条件的菜单只对applyIdSet中的数据可用
 */
public class ProjectTreeMenuModel {
    /**
     * The trailing dot matters, because class names are formed by plain concatenation, for example
     * ACTION_PACKAGE + "AddWbsAction".
     */
    private static final String ACTION_PACKAGE = "kd.pmc.pmts.formplugin.workbench.action.";

    private final String key;
    private final String name;
    private final String className;
    /**
     * A final list exposed through getqFilters, so conditions are added to it in place, as done
     * for addmaterial.
     */
    private final List<QFilter> qFilters = new ArrayList<>(1);
    /**
     * Unconditional by default, so a new item applies to every row.
     */
    private Boolean isCondition = Boolean.FALSE;
    private Set<String> applyIdSet = new HashSet<>(0);

    public ProjectTreeMenuModel(String key, String name, String className) {
        this.key = key;
        this.name = name;
        this.className = className;
    }

    /**
     * 实体节点的右键菜单，每次构建新建
     */
    public static List<ProjectTreeMenuModel> getEntityMenus(String entityKey) {
        // A new list on each call lets a caller such as ProjectTreeBuildContext.setConfigInfo
        // prune it without touching other builds.
        List<ProjectTreeMenuModel> menus = new ArrayList<>(4);
        // A switch on a null String throws NullPointerException.
        switch (entityKey) {
            case "pmpd_project":
                menus.add(new ProjectTreeMenuModel("addwbs", ResManager.loadKDString("新增WBS", "ProjectTreeMenuModel_0", "mmc-pmts-formplugin"), ACTION_PACKAGE + "AddWbsAction"));
                menus.add(new ProjectTreeMenuModel("addtask", ResManager.loadKDString("新增任务", "ProjectTreeMenuModel_1", "mmc-pmts-formplugin"), ACTION_PACKAGE + "AddTaskAction"));
                break;
            case "pmts_wbs":
                menus.add(new ProjectTreeMenuModel("insertsubwbs", ResManager.loadKDString("插入子WBS", "ProjectTreeMenuModel_2", "mmc-pmts-formplugin"), ACTION_PACKAGE + "InsertSubWbsAction"));
                menus.add(new ProjectTreeMenuModel("insertsubtask", ResManager.loadKDString("插入子任务", "ProjectTreeMenuModel_3", "mmc-pmts-formplugin"), ACTION_PACKAGE + "InsertSubTaskAction"));
                menus.add(new ProjectTreeMenuModel("insertsubmilestore", ResManager.loadKDString("插入子里程碑", "ProjectTreeMenuModel_4", "mmc-pmts-formplugin"), ACTION_PACKAGE + "InsertSubMilestoreAction"));
                menus.add(new ProjectTreeMenuModel("copywbs", ResManager.loadKDString("复制WBS", "ProjectTreeMenuModel_5", "mmc-pmts-formplugin"), ACTION_PACKAGE + "CopyWbsAction"));
                break;
            case "pmts_task":
                menus.add(new ProjectTreeMenuModel("inserttask", ResManager.loadKDString("插入任务", "ProjectTreeMenuModel_6", "mmc-pmts-formplugin"), ACTION_PACKAGE + "InsertTaskAction"));
                menus.add(new ProjectTreeMenuModel("insertmilestore", ResManager.loadKDString("插入里程碑", "ProjectTreeMenuModel_7", "mmc-pmts-formplugin"), ACTION_PACKAGE + "InsertMilestoreAction"));
                // 只有计划类型为任务的节点可新增物料需求
                ProjectTreeMenuModel addMaterial = new ProjectTreeMenuModel("addmaterial", ResManager.loadKDString("新增物料需求", "ProjectTreeMenuModel_8", "mmc-pmts-formplugin"), ACTION_PACKAGE + "AddMaterialAction");
                // Only the filter is recorded here; isCondition stays FALSE, so isApply still
                // returns true for every row until setIsCondition is called.
                addMaterial.getqFilters().add(new QFilter("scheduletype", "=", "1"));
                menus.add(addMaterial);
                break;
            default:
                // Any other entity gets the immutable shared empty list, so adding to it throws
                // UnsupportedOperationException.
                return Collections.emptyList();
        }
        return menus;
    }

    /**
     * 菜单对该数据是否可用
     */
    public boolean isApply(String objId) {
        // True when the item is unconditional (isCondition null or false) or the id is in
        // applyIdSet. For example, with isCondition true and applyIdSet {"7"}, id "7" gives true
        // and "8" gives false.
        return !Boolean.TRUE.equals(isCondition) || applyIdSet.contains(objId);
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public List<QFilter> getqFilters() {
        return qFilters;
    }

    public void setIsCondition(Boolean isCondition) {
        this.isCondition = isCondition;
    }

    /**
     * Stores the given set itself. A null set combined with isCondition true makes isApply throw
     * NullPointerException.
     */
    public void setApplyIdSet(Set<String> applyIdSet) {
        this.applyIdSet = applyIdSet;
    }
}
