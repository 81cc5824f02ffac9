// Stand-in of the host platform's close call-back, written from the project's callers.
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

/** The plug-in whose closedCallBack hears, under actionId, that a child form closed. */
public class CloseCallBack {
    private final IFormPlugin plugin;
    private final String actionId;

    public CloseCallBack(IFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public IFormPlugin getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
