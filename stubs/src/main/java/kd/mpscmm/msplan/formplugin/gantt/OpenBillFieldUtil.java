// Stand-in of the host platform's field picker, written from the project's callers.
package kd.mpscmm.msplan.formplugin.gantt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;


import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.mpscmm.msplan.mrp.business.helper.BillFieldEntityHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import standin.Metadata;

/**
 * Opens the picker of the fields of an entity (form "msplan_billfieldlist", custom params "entity",
 * "fields" {key: caption}, "selected"); it returns the picked field paths, comma separated.
 */
public class OpenBillFieldUtil {
    /** The picker over the entity held in the header reference field billFieldKey. */
    public static void openBillFieldList(String entryKey, String billFieldKey, String multiSelect, IFormView view,
            CloseCallBack closeCallBack, Boolean onlyEntry) {
        show(view, (DynamicObject) view.getModel().getValue(billFieldKey), null, closeCallBack);
    }

    /** The picker over the entity held in billFieldKey of the current row of entryKey, with the old choice marked. */
    public static void openBillFieldListEntry(String entryKey, String billFieldKey, IFormView view,
            CloseCallBack closeCallBack, boolean multiSelect, String oldValue) {
        show(view, (DynamicObject) view.getModel().getValue(billFieldKey), oldValue, closeCallBack);
    }

    private static void show(IFormView view, DynamicObject entity, String selected, CloseCallBack closeCallBack) {
        String number = entity == null ? null : entity.getString("number");
        Map<String, String> fields = new TreeMap<>();
        if (number != null) {
            Metadata.of(number).path("fields").fields().forEachRemaining(f -> {
                if (!f.getValue().path("type").asText().equals("entry")) {
                    fields.put(f.getKey(), f.getValue().path("caption").asText(f.getKey()));
                }
            });
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("msplan_billfieldlist");
        parameter.setCustomParam("entity", number);
        parameter.setCustomParam("fields", fields);
        parameter.setCustomParam("selected", selected);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    /**
     * Writes the picked fields on the current row of entryKey: their full captions into captionField, then
     * their paths into propField; the entity is the one held in billFieldKey.
     */
    public static void setFieldProp(String returnData, String captionField, String propField, String entryKey,
            IDataModel model, String billFieldKey) {
        DynamicObject entity = (DynamicObject) model.getValue(billFieldKey);
        List<String> captions = new ArrayList<>();
        for (String path : returnData.split(",")) {
            captions.add(BillFieldEntityHelper.buildPropFullCaption(
                    MetadataServiceHelper.getDataEntityType(entity.getString("number")), path.trim()));
        }
        int row = model.getEntryCurrentRowIndex(entryKey);
        model.setValue(captionField, String.join(",", captions), row);
        model.setValue(propField, returnData, row);
    }
}
