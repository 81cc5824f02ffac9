package kd.pmc.pmrp.util;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;

/**
 * 风险与问题插件的公共方法
 */
public class CommonUtils {

    /**
     * The select string of a query or load: the fields joined by commas.
     */
    public static String getSelects(String... fields) {
        return String.join(",", fields);
    }

    /**
     * Opens a form; its closing reaches the plugin's closedCallBack under actionId. A pkId other than 0 opens
     * that record of a bill form.
     */
    public static void showLogForm(String formId, OperationStatus status, long pkId, ShowType showType,
            IFormPlugin plugin, String actionId, Map<String, Object> customParams, IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        if (pkId != 0L) {
            BillShowParameter billParameter = new BillShowParameter();
            billParameter.setPkId(pkId);
            parameter = billParameter;
        }
        parameter.setFormId(formId);
        parameter.setStatus(status);
        parameter.getOpenStyle().setShowType(showType);
        parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        if (customParams != null) {
            customParams.forEach(parameter::setCustomParam);
        }
        view.showForm(parameter);
    }
}
