/*
 * Hosts the project workbench. On new data it embeds the single-project bench list in the
 * 'singletabpageap' container under a page id built from this page's id, and stores that id in the
 * page cache. Selecting the 'mytodo' tab opens the to-do bench inside that tab. On close it reads
 * the embedded page's cache and, if a project id is recorded there, unlocks that project for the
 * embedded page id.
 */
package kd.pmc.pmts.formplugin.workbench;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.pmc.pmts.common.util.SingleProjectBenchLockUtils;
import kd.pmc.pmts.common.util.workbench.SingleProjectBenchUtil;

/**
 * 项目工作台主页
 */
public class ProjectBenchEdit extends AbstractFormPlugin implements TabSelectListener {
    private static final String MAINTABAP = "maintabap";

    /**
     * 用于在页面缓存中缓存单项目工作台的上下文信息，以进行清除操作
     */
    private static final String SINGLE_PROJECT_BENCH_PAGEID = "single_project_bench_pageId";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Tab tab = this.getView().getControl(MAINTABAP);
        tab.addTabSelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        showListFormInContainer();
    }

    /**
     * Other tab keys are ignored; the to-do form is shown again each time 'mytodo' is selected.
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        if(StringUtils.equals(tabKey, "mytodo")){
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("pmts_mytodo_bench");
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            showParameter.getOpenStyle().setTargetKey("mytodo");
            this.getView().showForm(showParameter);
        }
    }

    /**
     * The page id is fixed to 'singletabpageap_' plus this page's id and cached, so beforeClosed
     * can reach the embedded page's cache through the session using only that id.
     */
    private void showListFormInContainer() {
        ListShowParameter showParameter = ShowFormHelper.createShowListForm("pmts_single_project_bench",
                false, 0,false);
        showParameter.setStatus(OperationStatus.EDIT);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("singletabpageap");
        String pageId = "singletabpageap_".concat(this.getView().getPageId());
        showParameter.setPageId(pageId);
        this.getPageCache().put(SINGLE_PROJECT_BENCH_PAGEID, pageId);
        this.getView().showForm(showParameter);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // 关闭时如果有锁定的项目，则在之后清除锁定
        String siglePageId = this.getPageCache().get(SINGLE_PROJECT_BENCH_PAGEID);
        // A blank id means the bench list was never shown, so nothing is unlocked.
        if (StringUtils.isNotBlank(siglePageId)) {
            IPageCache pageCache = SessionManager.getCurrent().getPageCache(siglePageId);
            String projectIdStr = SingleProjectBenchUtil
                    .getProjectIdStr(pageCache);
            // No recorded project id means no project to unlock; a recorded one must parse as a
            // long.
            if (StringUtils.isNotBlank(projectIdStr)) {
                SingleProjectBenchLockUtils.unLockProject(siglePageId,
                        Long.parseLong(projectIdStr));
            }
        }
    }
}
