// Stand-in of the host platform's form view, written from the project's callers.
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;

public interface IFormView {
    String getPageId();

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    IFormView getParentView();

    <T> T getControl(String key);

    void showTipNotification(String msg);

    void showTipNotification(String msg, Integer duration);

    void showErrorNotification(String msg);

    void showSuccessNotification(String msg);

    void showOperationResult(OperationResult result);

    void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void showForm(FormShowParameter parameter);

    void returnDataToParent(Object data);

    void close();

    OperationResult invokeOperation(String operateKey);

    void updateView();

    void setFormTitle(LocaleString title);

    <T> T getService(Class<T> type);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void updateView(String key);

    void updateView(String key, int rowIndex);

    /** The entity of the form. */
    String getEntityId();

    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener,
            Map<Integer, String> btnNames);

    void sendFormAction(IFormView view);

    /** A confirmation whose answer carries back the caller's value. */
    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener,
            Map<Integer, String> btnNames, String customValue);

    OperationResult invokeOperation(String operateKey, kd.bos.dataentity.OperateOption option);
}
