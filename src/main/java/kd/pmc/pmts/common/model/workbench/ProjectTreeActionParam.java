/*
 * Immutable bundle of what a tree action receives. Of its four values only the view and the
 * row-data string are exposed; the plugin and event name are kept but have no getter.
 */
package kd.pmc.pmts.common.model.workbench;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 项目树动作参数：工作台视图、触发的插件、事件名和行数据（JSON）
 */
public class ProjectTreeActionParam {
    private final IFormView view;
    private final AbstractFormPlugin plugin;
    private final String eventName;
    private final String eArgs;

    public ProjectTreeActionParam(IFormView view, AbstractFormPlugin plugin, String eventName, String eArgs) {
        this.view = view;
        this.plugin = plugin;
        this.eventName = eventName;
        this.eArgs = eArgs;
    }

    public IFormView getView() {
        return view;
    }

    public String geteArgs() {
        return eArgs;
    }
}
