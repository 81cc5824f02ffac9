// Stand-in of the host platform, written from the project's callers.
package kd.mmc.fmm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/** The caption of an enum value, loaded as a text resource. */
public class MultiLangEnumBridge {
    private final String text;
    private final String resId;
    private final String project;

    public MultiLangEnumBridge(String text, String resId, String project) {
        this.text = text;
        this.resId = resId;
        this.project = project;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, resId, project);
    }
}
