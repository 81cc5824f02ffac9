/*
 * After a successful save, hands the new record's primary key back to the opening page as a
 * string; other operations and failed saves return nothing.
 */
package kd.pmc.pmts.formplugin.base.projecttree;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 项目快速新增：保存后将新项目的id（字符串）返回给工作台
 */
public class ProjectFastInsertPlugin extends AbstractFormPlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        if ("save".equals(e.getOperateKey()) && e.getOperationResult().isSuccess()) {
            this.getView().returnDataToParent(this.getModel().getDataEntity().getPkValue().toString());
        }
    }
}
