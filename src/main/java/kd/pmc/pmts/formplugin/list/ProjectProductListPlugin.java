/*
 * Guards the push operation of a list. Each selected bill whose status is not C is reported once,
 * all the errors are shown together through an OperationResult, and the push is cancelled.
 * Operations other than push are left alone.
 */
package kd.pmc.pmts.formplugin.list;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.plugin.AbstractListPlugin;

public class ProjectProductListPlugin extends AbstractListPlugin{
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String oprKey = operate.getOperateKey();
        ListSelectedRowCollection selectedRows = args.getListSelectedData();
        List<OperateErrorInfo> errorInfoes = new ArrayList<OperateErrorInfo>();
        OperationResult result = new OperationResult();
        Set<String> reportedBillNos = new HashSet<>();
        // Other operation keys skip the loop, so they never collect errors or get cancelled.
        if (StringUtils.equals(oprKey, "push")) { // 下推
            for (ListSelectedRow selectedRow : selectedRows) {
                // Rows whose bill status is not C get an error. reportedBillNos collects bill numbers already
                // reported, so a bill selected on several rows yields one error.
                if(!StringUtils.equals(selectedRow.getBillStatus(), "C")
                        && !reportedBillNos.contains(selectedRow.getBillNo()) ) {
                    setErrorInfo(selectedRow, ResManager.loadKDString("项目生产清单%s未审核，无法下推。", "ProjectProductListPlugin_0", "mmc-pmts-formplugin"), errorInfoes);
                    reportedBillNos.add(selectedRow.getBillNo());
                }
            }
        }
        // When no row fails, including when nothing is selected, no result is shown and the push
        // goes on.
        if(errorInfoes.size()>0) {
            result.setAllErrorInfo(errorInfoes);
            getView().showOperationResult(result);
            args.setCancel(true);
        }
    }

    private void setErrorInfo(ListSelectedRow selectedRow,String msg,List<OperateErrorInfo> errorInfoes) {
        OperateErrorInfo error = new OperateErrorInfo();
        // The loaded message has one %s, which is filled with the bill number. The row's primary
        // key is stored with the error so the failing bill can be identified.
        error.setMessage(String.format(msg, selectedRow.getBillNo()));
        error.setEntityKey("pmts_demand_list");
        error.setErrorCode("errorcode_001");
        error.setErrorLevel("Error");
        error.setPkValue(selectedRow.getPrimaryKeyValue());
        errorInfoes.add(error);
    }

}
