// Stand-in of the host platform's confirmation call-back, written from the project's callers.
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

/** The plug-in whose confirmCallBack hears the answer, under callBackId. */
public class ConfirmCallBackListener {
    private final String callBackId;
    private final IFormPlugin plugin;

    public ConfirmCallBackListener(String callBackId, IFormPlugin plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    private String pluginClassName;

    /** The answer goes to the plug-in of this class on the form that asked. */
    public ConfirmCallBackListener(String callBackId, String pluginClassName) {
        this.callBackId = callBackId;
        this.plugin = null;
        this.pluginClassName = pluginClassName;
    }

    public String getPluginClassName() {
        return pluginClassName;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public IFormPlugin getPlugin() {
        return plugin;
    }
}
