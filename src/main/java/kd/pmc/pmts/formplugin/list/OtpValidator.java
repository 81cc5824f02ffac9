/*
 * Rejects rows whose mmresplanno key is already in the array from OtpBillPlugin.getReviewedResNo,
 * or whose key appears on an earlier row of the same validation batch.
 */
package kd.pmc.pmts.formplugin.list;

import java.util.ArrayList;
import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.validate.AbstractValidator;
import kd.pmc.pmts.formplugin.bill.OtpBillPlugin;

public class OtpValidator extends AbstractValidator {

    public String getEntityKey() {
        return entityKey;
    }

    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
        // The row model in validate reads mmresplanno through this entity key.
        this.entityKey = "pmts_opt";
    }

    @Override
    public void validate() {
        Object[] reviewedResNo = new OtpBillPlugin().getReviewedResNo();
        // The array is copied into an ArrayList because Arrays.asList alone is fixed-size, and the
        // loop adds keys to the list.
        ArrayList<Object> reviewedResNoList = new ArrayList<>(Arrays.asList(reviewedResNo));
        RowDataModel rowDataModel = new RowDataModel(this.entityKey, this.getValidateContext().getSubEntityType());
        for (ExtendedDataEntity rowDataEntity : this.getDataEntities()) {
            rowDataModel.setRowContext(rowDataEntity.getDataEntity());
            DynamicObject mmresplanno = (DynamicObject) rowDataModel.getValue("mmresplanno");
            Object resObject = mmresplanno.getPkValue();
            // Example: with keys A, A, B and A not in the array, row 1 passes and records A, row 2
            // gets the error, and row 3 passes.
            if (reviewedResNoList.contains(resObject)) {
                String errorMessage = String.format(ResManager.loadKDString("当前检修主资源计划已维护OTP信息。", "TaskOfOtpListOpPlugin_0", "mmc-pmts-formplugin"));
                this.addErrorMessage(rowDataEntity, errorMessage);
            } else {
                reviewedResNoList.add(resObject);
            }
        }
    }
}
