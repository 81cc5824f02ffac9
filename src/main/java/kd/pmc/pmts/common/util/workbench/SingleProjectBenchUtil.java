/*
 * Static helpers for the single-project workbench page. They read and write its page cache keys
 * (current project, previously loaded project, publish version, publish flag), build modal add
 * forms for project, WBS and task, and show records in the flex_change container through
 * ProjectTreeUtil. Form ids for both the add forms and the container come from the openPage map in
 * GanttBigObjectCache when it has an entry for the entity. The unsaved-change helpers find a shown
 * view through the page id stored under a cache key, the same key under which
 * showBillFormInContainer records its container's page.
 */
package kd.pmc.pmts.common.util.workbench;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bd.mpdm.common.gantt.util.GanttBigObjectCache;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.pmc.pmts.common.model.workbench.ProjectTreeBuildContext;
import kd.pmc.pmts.formplugin.workbench.SingleProjectBenchBusiOpEdit;

/**
 * 单项目工作台工具类
 */
public class SingleProjectBenchUtil {
    /** 页面缓存中当前项目id的键 */
    public static final String CACHE_PROJECT = "cache_project";
    /** 页面缓存中上一次加载（锁定）的项目id的键 */
    public static final String CACHE_PRE_PROJECT = "cache_pre_project";
    /** 项目计划发布版本 */
    public static final String PMTS_PLANVERSION = "pmts_planversion";
    /** 新增操作 -> 新增的实体 */
    private static final Map<String, String> ADD_ENTITY_MAP = Map.of("addproject", "pmpd_project", "addwbs", "pmts_wbs", "addtask", "pmts_task");

    /** 当前项目id，未选择项目时为空 */
    public static String getProjectIdStr(IPageCache pageCache) {
        // Returns the cached string as is, without parsing; showChangeTabInfo parses it as a long.
        return pageCache.get(CACHE_PROJECT);
    }

    public static void cacheProjectIdStr(IPageCache pageCache, String projectIdStr) {
        // Overwrites only the current project; CACHE_PRE_PROJECT is left alone, so it still tells
        // which project was last loaded.
        pageCache.put(CACHE_PROJECT, projectIdStr);
    }

    /** 上一次加载项目树的项目id，首次查询时为空 */
    public static String getPreProjectIdStr(IPageCache pageCache) {
        return pageCache.get(CACHE_PRE_PROJECT);
    }

    /** 当前项目的发布版本id，未发布时为空 */
    public static String getPublishVersion(IPageCache pageCache) {
        // Read as a raw string, with no parsing or check.
        return pageCache.get("publishVersionId");
    }

    /** 当前页面是否为已发布项目的页面（只读） */
    public static boolean isPulishPage(IPageCache pageCache) {
        // Only the exact string "true" counts; a missing value or any other text means the page is
        // not a published one.
        return "true".equals(pageCache.get("ispublish"));
    }

    /**
     * 新增项目、WBS、任务的单据界面参数（布局取配置方案的表单，没有时为实体本身），关闭时回调插件，回调标识为操作标识；未知操作为null
     */
    @SuppressWarnings("unchecked")
    public static FormShowParameter getBillShowParam(IFormView view, AbstractFormPlugin plugin, String opKey) {
        String entityKey = ADD_ENTITY_MAP.get(opKey);
        // An operation key missing from ADD_ENTITY_MAP returns before any cache lookup or form
        // setup.
        if (entityKey == null) {
            return null;
        }
        // The openPage map cached for this page can replace the form shown for each entity.
        Map<String, String> openPageMap = (Map<String, String>) GanttBigObjectCache.get(view.getPageId(), "openPage");
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(openPageMap == null ? entityKey : openPageMap.getOrDefault(entityKey, entityKey));
        // Opens modally in add-new mode; the opKey becomes the callback id, so the closing handler
        // can tell which add operation returned.
        showParameter.setStatus(OperationStatus.ADDNEW);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(plugin, opKey));
        return showParameter;
    }

    /** 工作台的树业务操作插件，作为弹出界面的关闭回调 */
    public static AbstractFormPlugin getBusiOpEdit(IFormView view) {
        // A new plugin instance is built on each call and bound to the given view, so its close
        // callback acts on that view.
        AbstractFormPlugin busiOpEdit = new SingleProjectBenchBusiOpEdit();
        busiOpEdit.setView(view);
        return busiOpEdit;
    }

    /**
     * 项目最新的计划发布版本，未发布过时为null
     */
    public static DynamicObject queryPublishVersion(Object projectId) {
        // Sorted by publishtime descending, so the first row is the latest version; each row holds
        // only id and publishtime.
        DynamicObjectCollection versions = QueryServiceHelper.query(PMTS_PLANVERSION, "id, publishtime",
                new QFilter[]{new QFilter("project", "=", projectId)}, "publishtime desc");
        return versions.isEmpty() ? null : versions.get(0);
    }

    /**
     * 在变更页签的容器中打开项目页面，并记为已加载的项目
     */
    public static void asynOpenProjectPage(IFormView view, Long projectId) {
        // The previous and current project keys are both set to this id, marking it as the loaded
        // project before its page is shown.
        view.getPageCache().put(CACHE_PRE_PROJECT, projectId.toString());
        cacheProjectIdStr(view.getPageCache(), projectId.toString());
        ProjectTreeUtil.showBillFormInContainer(view, "pmpd_project", projectId, "flex_change");
    }

    /** 页面缓存的项目树构建上下文，没有时为null */
    public static ProjectTreeBuildContext getContextByCache(String pageId) {
        // The cast expects the object cached under "context" to be a ProjectTreeBuildContext; a
        // missing entry gives null.
        return (ProjectTreeBuildContext) GanttBigObjectCache.get(pageId, "context");
    }

    /**
     * 缓存键下页面id对应的单据有未保存的更改时，返回更改的说明，否则为null
     */
    public static String getDataChangedByPageId(IFormView view, String cacheKey) {
        IFormView showView = getViewByCacheKey(view, cacheKey);
        // No cached page id, no live view, or no changes on it all give null.
        if (showView == null || !showView.getModel().getDataChanged()) {
            return null;
        }
        DynamicObject data = showView.getModel().getDataEntity();
        // Fills the entity's display name and the record's primary key into the localized
        // template.
        return ResManager.loadKDString("%s（%s）有未保存的更改。", "SingleProjectBenchUtil_0", "mmc-pmts-formplugin",
                getEntityName(showView.getModel().getDataEntityType().getName()), data.getPkValue());
    }

    /** 将缓存键下页面id对应的单据标记为未更改 */
    public static void setNotChangedByPageId(IFormView view, String cacheKey) {
        IFormView showView = getViewByCacheKey(view, cacheKey);
        if (showView != null) {
            // Clears only the change flag; the data itself is neither saved nor reloaded.
            showView.getModel().setDataChanged(false);
        }
    }

    private static IFormView getViewByCacheKey(IFormView view, String cacheKey) {
        String pageId = view.getPageCache().get(cacheKey);
        // A blank cached id gives null without asking the session; otherwise the view is looked up
        // in the current session by page id.
        return StringUtils.isBlank(pageId) ? null : SessionManager.getCurrent().getView(pageId);
    }

    /** 各节点实体共用同一组页签，不按实体切换显示 */
    public static void changeTabVisible(IFormView view, String entityKey) {
    }

    /** 点击节点后，销售、采购页签再次打开时重新加载子页签 */
    public static void changeViewTab(IFormView view) {
        // Sets the first-open flag of both tabs to the string TRUE, for example under
        // tab_projsale_firstOpen.
        view.getPageCache().put(getFirstOpenTabCacheKey("tab_projsale"), "TRUE");
        view.getPageCache().put(getFirstOpenTabCacheKey("tab_projsumcontract"), "TRUE");
    }

    /** 变更页签的名称显示为节点实体的名称 */
    public static void changeTabName(IFormView view, String entityKey) {
        // Only the text property of tab_change is updated; an entity key unknown to getEntityName
        // shows the key itself.
        Map<String, Object> metadata = new HashMap<>(1);
        metadata.put("text", new LocaleString(getEntityName(entityKey)));
        view.updateControlMetadata("tab_change", metadata);
    }

    /** 变更页签显示当前选中节点的单据，未选中节点时显示项目 */
    public static void showChangeTabInfo(IFormView view) {
        IPageCache pageCache = view.getPageCache();
        String selectEntity = pageCache.get("selectEntity");
        String selectDataId = pageCache.get("selectDataId");
        // The selected node is shown only when both its entity and its data id are cached, and
        // that id is then also stored as openDataId.
        if (StringUtils.isNotBlank(selectEntity) && StringUtils.isNotBlank(selectDataId)) {
            ProjectTreeUtil.showBillFormInContainer(view, selectEntity, Long.parseLong(selectDataId), "flex_change");
            pageCache.put("openDataId", selectDataId);
        } else if (StringUtils.isNotBlank(getProjectIdStr(pageCache))) {
            // With no selection, the cached current project is shown; with neither, nothing is
            // shown.
            ProjectTreeUtil.showBillFormInContainer(view, "pmpd_project", Long.parseLong(getProjectIdStr(pageCache)), "flex_change");
        }
    }

    /** 页签是否为点击节点后首次打开的缓存键 */
    public static String getFirstOpenTabCacheKey(String parentTab) {
        // For example, tab_projsale gives tab_projsale_firstOpen.
        return parentTab + "_firstOpen";
    }

    public static String formatDate(Date date) {
        // A null date gives null; a new SimpleDateFormat is made on each call, so no formatter
        // instance is shared between threads.
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    private static String getEntityName(String entityKey) {
        // Maps the four known entity keys to localized names; any other key is returned unchanged.
        switch (entityKey) {
            case "pmpd_project":
                return ResManager.loadKDString("项目", "SingleProjectBenchUtil_1", "mmc-pmts-formplugin");
            case "pmts_wbs":
                return ResManager.loadKDString("WBS", "SingleProjectBenchUtil_2", "mmc-pmts-formplugin");
            case "pmts_task":
                return ResManager.loadKDString("项目任务", "SingleProjectBenchUtil_3", "mmc-pmts-formplugin");
            case "pmts_materialreqlist":
                return ResManager.loadKDString("物料需求", "SingleProjectBenchUtil_4", "mmc-pmts-formplugin");
            default:
                return entityKey;
        }
    }
}
