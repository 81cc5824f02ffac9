// Stand-in of the host platform's attachment service, written from the project's callers.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

/** The files of a record's attachment field: the field holds one row (uid, name, url...) per file. */
public class AttachmentServiceHelper {
    public static List<Map<String, Object>> getAttachments(String formId, Object pk, String attachmentKey) {
        List<Map<String, Object>> files = new ArrayList<>();
        DynamicObject record = pk == null ? null : Store.byId(formId, pk);
        if (record != null && record.get(attachmentKey) != null) {
            record.getDynamicObjectCollection(attachmentKey).forEach(f -> files.add(new LinkedHashMap<>(f.getValues())));
        }
        return files;
    }
}
