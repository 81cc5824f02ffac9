/*
 * Hides the page panel and close button before data is bound, so the form opens without them.
 */
package kd.pmc.pmts.formplugin.workbench;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

public class PmtsHiddenPagePanelPlugin extends AbstractFormPlugin{

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        this.getView().setVisible(Boolean.FALSE, new String[]{"pagepanel", "bar_close"});
    }

}
