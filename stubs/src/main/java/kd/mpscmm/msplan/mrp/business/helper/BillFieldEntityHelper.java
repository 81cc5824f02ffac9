// Stand-in of the host platform's field caption helper, written from the project's callers.
package kd.mpscmm.msplan.mrp.business.helper;

import kd.bos.entity.MainEntityType;
import standin.Metadata;

public class BillFieldEntityHelper {
    /** The full caption of a field path, e.g. "task.planenddate" gives "任务.计划完成日期". */
    public static String buildPropFullCaption(MainEntityType entityType, String path) {
        return Metadata.caption(entityType.getName(), path);
    }
}
