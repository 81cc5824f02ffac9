/*
 * Handles a single click on a project tree row in the workbench. execute passes the view and the
 * row's JSON arguments to singleClick, which reads the page's "flex_change" change marker. With no
 * pending change, the click runs at once. Otherwise the arguments are parked in the page cache and
 * a save confirmation is shown, with its callback routed to the workbench template plugin.
 * executeSingleClick keeps the current node, the selected bill, the selected entity and the last
 * opened bill in the page cache, and the next click reads these keys to decide whether to reopen
 * the bill form and rename the tab.
 */
package kd.pmc.pmts.formplugin.workbench.action;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.pmc.pmts.common.model.workbench.ProjectTreeActionParam;
import kd.pmc.pmts.common.model.workbench.ProjectTreeRowModel;
import kd.pmc.pmts.common.util.workbench.ProjectTreeUtil;
import kd.pmc.pmts.common.util.workbench.SingleProjectBenchUtil;

/**
 * @Description 单击事件执行器
 */
public class SingleClickAction implements ProjectTreeActionInterface {

    private static final Log logger = LogFactory.getLog(SingleClickAction.class);

    private static final String MMC_PMTS_FORMPLUGIN = "mmc-pmts-formplugin";

    @Override
    public void execute(ProjectTreeActionParam param) {
        singleClick(param.getView(), param.geteArgs());
    }

    /**
     * 单击处理
     * @param view
     * @param eArgs
     */
    private static void singleClick(IFormView view, String eArgs) {
        String oldDataChanged = SingleProjectBenchUtil.getDataChangedByPageId(view, "flex_change");
        // 判断当前单据是否改动过，若改动过则进行确认弹出框
        if (StringUtils.isEmpty(oldDataChanged)) {
            executeSingleClick(view, eArgs);
        } else {
            // The click's arguments are stored under CustomEventArgs so they remain in the page
            // cache after this call returns, while the confirmation is still pending.
            view.getPageCache().put("CustomEventArgs", eArgs);
            // 弹出提示框
            showChangeConfirm(view, oldDataChanged);
        }
    }

    /**
     * 显示确认弹出框
     * @param view
     * @param oldDataChanged
     */
    private static void showChangeConfirm(IFormView view, String oldDataChanged) {
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("workbench_continue_close",
                "kd.pmc.pmts.formplugin.workbench.SingleProjectBenchTplPlugin");
        final Map<Integer, String> btnNameMaps = new HashMap<>();
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "SingleClickAction_0", MMC_PMTS_FORMPLUGIN));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "SingleClickAction_1", MMC_PMTS_FORMPLUGIN));
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？", "SingleClickAction_2", MMC_PMTS_FORMPLUGIN) + "\r\n"
                + ResManager.loadKDString("若不保存，将丢失这些更改。", "SingleClickAction_3", MMC_PMTS_FORMPLUGIN);
        // The regex matches the literal characters backslash-r-backslash-n, so a localized text
        // that holds the escaped form gets a real line break instead.
        msg = StringUtils.isNotBlank(msg) ? msg.replaceAll("\\\\r\\\\n", "\r\n") : msg;
        // oldDataChanged, the change marker read from the page, is passed as the dialog's detail
        // text.
        view.showConfirm(msg, oldDataChanged, options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
    }

    /**
     * 执行单击事件
     * @param view
     * @param eArgs
     */
    private static void executeSingleClick(IFormView view, String eArgs) {
        ProjectTreeRowModel rowModel = SerializationUtils.fromJsonString(eArgs, ProjectTreeRowModel.class);
        // 记录当前节点id
        view.getPageCache().put("cur_nodeid", rowModel.getId());
        // 当前点击的实体标识
        String entityKey = rowModel.getEntityKey();
        // selectKey must be read before selectEntity is overwritten below, because it decides
        // whether the tab name changes.
        String selectKey = view.getPageCache().get("selectEntity");
        String selectDataId = view.getPageCache().get("selectDataId");
        // 上次打开的单据id
        String openDataId = view.getPageCache().get("openDataId");
        // 单据既未选中也未打开过时，才在容器中打开
        if (!StringUtils.equals(selectDataId, rowModel.getObjId()) && !StringUtils.equals(openDataId, rowModel.getObjId())) {
            // Long.parseLong requires the row's object id to be a numeric string. For example,
            // with openDataId "100", a click on object 100 skips this block and keeps the form
            // already in the container.
            ProjectTreeUtil.showBillFormInContainer(view, entityKey, Long.parseLong(rowModel.getObjId()), "flex_change");
            view.getPageCache().put("openDataId", rowModel.getObjId());
        }
        SingleProjectBenchUtil.changeTabVisible(view, entityKey);
        SingleProjectBenchUtil.changeViewTab(view);
        view.getPageCache().put("selectDataId", rowModel.getObjId());
        view.getPageCache().put("selectEntity", entityKey);
        // Clicking another row of the same entity keeps the current tab name; only a switch of
        // entity reaches changeTabName.
        if (StringUtils.equals(entityKey, selectKey)) {
            return;
        }
        // 只在切换实体的时候才切换名称
        SingleProjectBenchUtil.changeTabName(view, entityKey);
    }
}
