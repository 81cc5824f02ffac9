/*
 * Blocks changes to the first row of the "fielddefentry" entry, which holds the project structure.
 * Before a delete, move-down or move-up operation, it reads the current row index and cancels with
 * a tip when the row at index 0 would be removed or moved.
 */
package kd.pmc.pmts.formplugin.workbench;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 项目工作台字段定义编辑页
 */
public class WorkBenchFieldDefEdit extends AbstractFormPlugin {
    /**
     * 删除行
     */
    public static final String FIELDDEF_DELETEENTRY = "fielddef_deleteentry";

    /**
     * 下移行
     */
    public static final String MOVEENTRYDOWN = "moveentrydown";

    /**
     * 上移行
     */
    public static final String MOVEENTRYUP = "moveentryup";

    /**
     * 操作前事件
     * 行上第一行是项目结构,不允许此操作
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate op = (FormOperate) args.getSource();
        String operateKey = op.getOperateKey();
        // The row index is read once and checked against each operation key.
        int rowIndex = this.getModel().getEntryCurrentRowIndex("fielddefentry");
        if (FIELDDEF_DELETEENTRY.equals(operateKey)) {
            // Deleting or moving down is blocked only at index 0.
            if (rowIndex == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("第一行为项目结构，不允许删除。", "WorkBenchFieldDefEdit_0", "mmc-pmts-formplugin", new Object[0]));
                args.setCancel(Boolean.TRUE);
            }
            return;
        } else if (MOVEENTRYDOWN.equals(operateKey)) {
            if (rowIndex == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("第一行为项目结构，不允许移动。", "WorkBenchFieldDefEdit_1", "mmc-pmts-formplugin", new Object[0]));
                args.setCancel(Boolean.TRUE);
            }
            return;
        } else if (MOVEENTRYUP.equals(operateKey)) {
            // Moving the row at index 1 up would swap it with row 0, so move-up is blocked at
            // index 1 instead.
            if (rowIndex == 1) {
                this.getView().showTipNotification(ResManager.loadKDString("第一行为项目结构，不允许移动。", "WorkBenchFieldDefEdit_1", "mmc-pmts-formplugin", new Object[0]));
                args.setCancel(Boolean.TRUE);
            }
            return;
        }
    }
}
