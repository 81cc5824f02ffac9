/*
 * Maps the stored row close codes "A" (normal) and "B" (closed) to display names. Each constant
 * pairs a MultiLangEnumBridge, whose loadKDString returns the text for the current language, with
 * its code. The static getName scans the constants and returns null for an unknown or null code.
 */
package kd.pmc.pmts.formplugin.workbench.rpt;

import kd.mmc.fmm.common.enums.MultiLangEnumBridge;

/**
 * 行关闭状态枚举
 */
public enum RowCloseStatusEnum {
    UNROWCLOSE(new MultiLangEnumBridge("正常","RowCloseStatusEnum_0", "scmc-sm-common"),"A"),
    ROWCLOSE(new MultiLangEnumBridge("已关闭","RowCloseStatusEnum_1", "scmc-sm-common"),"B");

    private String value;
    private MultiLangEnumBridge bridge =  null;

    RowCloseStatusEnum(final MultiLangEnumBridge bridge,String value) {
        this.bridge = bridge;
        this.value = value;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    public String getValue() {
        return value;
    }

    public static String getName(String value) {
        String name = null;
        for (RowCloseStatusEnum status : RowCloseStatusEnum.values()) {
            if (status.getValue().equals(value)) {
                name = status.getName();
                break;
            }
        }
        return name;
    }
}
