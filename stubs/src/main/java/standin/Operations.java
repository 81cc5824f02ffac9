// Stand-in machinery of the host platform: operations with their plug-in events and the validators the metadata names.
package standin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

public class Operations {
    /** beforeDoOperation (cancel stops it), the operation (save writes the model), afterDoOperation; metadata "operations" gives a key its type (save, or close: the form closes after). */
    public static OperationResult run(FormView view, String operateKey) {
        FormOperate operate = new FormOperate(operateKey);
        String type = Metadata.of(view.getFormId()).path("operations").path(operateKey).asText(operateKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, view.getSelected());
        for (AbstractFormPlugin plugin : view.getPlugins()) {
            plugin.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            view.show("operation " + operateKey + " cancelled");
            return null;
        }
        OperationResult result = "save".equals(type) || "delete".equals(type)
                ? execute(type, view.getModel().getDataEntity().getTypeName(), new DynamicObject[]{view.getModel().getDataEntity()})
                : new OperationResult();
        if ("save".equals(type) && result.isSuccess()) {
            view.getModel().setDataChanged(false);
        }
        String columns = Metadata.of(view.getFormId()).path("columns").asText("");
        if ("refresh".equals(operateKey) && !columns.isEmpty()) {
            view.show("rows: " + Queries.rows(Metadata.entity(view.getFormId()), columns, null, null));
        }
        view.showOperationResult(result);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, result);
        for (AbstractFormPlugin plugin : view.getPlugins()) {
            plugin.afterDoOperation(after);
        }
        if ("close".equals(type)) {
            view.close();
        }
        return result;
    }

    /** Runs the entity's validators for the operation; records without an error are saved (for save; a new one gets its creator and creation time). */
    public static OperationResult execute(String operateKey, String entity, DynamicObject[] records) {
        List<ExtendedDataEntity> rows = new ArrayList<>();
        for (DynamicObject record : records) {
            rows.add(new ExtendedDataEntity(record));
        }
        List<OperateErrorInfo> errors = new ArrayList<>();
        List<ExtendedDataEntity> failed = new ArrayList<>();
        for (JsonNode name : Metadata.of(entity).path("validators").path(operateKey)) {
            AbstractValidator validator;
            try {
                validator = (AbstractValidator) Class.forName(name.asText()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot load validator " + name.asText(), e);
            }
            validator.setDataEntities(rows.toArray(new ExtendedDataEntity[0]));
            validator.setValidateContext(new ValidateContext(new MainEntityType(entity)));
            validator.initializeConfiguration();
            validator.validate();
            for (Map.Entry<ExtendedDataEntity, String> error : validator.getErrors().entrySet()) {
                OperateErrorInfo info = new OperateErrorInfo();
                info.setMessage(error.getValue());
                info.setPkValue(error.getKey().getDataEntity().getPkValue());
                errors.add(info);
                failed.add(error.getKey());
            }
        }
        OperationResult result = new OperationResult();
        result.setAllErrorInfo(errors);
        for (ExtendedDataEntity row : rows) {
            if (!failed.contains(row)) {
                if ("save".equals(operateKey)) {
                    if (Store.byId(entity, row.getDataEntity().getPkValue()) == null) {
                        row.getDataEntity().set("creator", Store.ref("bos_user", RequestContext.get().getCurrUserId()));
                        row.getDataEntity().set("createtime", new Date());
                    }
                    Store.save(entity, row.getDataEntity());
                }
                if ("delete".equals(operateKey) && !Store.table(entity).remove(Store.byId(entity, row.getDataEntity().getPkValue()))) {
                    OperateErrorInfo info = new OperateErrorInfo();
                    info.setMessage("数据不存在，可能已被删除。");
                    info.setPkValue(row.getDataEntity().getPkValue());
                    errors.add(info);
                    continue;
                }
                result.getSuccessPkIds().add(row.getDataEntity().getPkValue());
            }
        }
        return result;
    }
}
