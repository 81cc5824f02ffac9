/*
 * Enable status with a localized display name and a stored code: "1" for ENABLE and "0" for
 * DISABLE.
 */
package kd.pmc.pmts.formplugin.workbench.rpt;

import kd.mmc.fmm.common.enums.MultiLangEnumBridge;

/**
 * 供小黑板使用
 * @Description 可用状态
 */
public enum EnableStatusEnum {
    /**
     * 可用
     */
    ENABLE(new MultiLangEnumBridge("可用", "EnableStatusEnum_0", "scmc-conm-common"), "1"),

    /**
     * 禁用
     */
    DISABLE(new MultiLangEnumBridge("禁用", "EnableStatusEnum_1", "scmc-conm-common"), "0");

    private MultiLangEnumBridge bridge;
    private String value;

    EnableStatusEnum(MultiLangEnumBridge bridge, String value) {
        this.bridge = bridge;
        this.value = value;
    }

    /**
     * Loads the localized text through the bridge on each call.
     */
    public String getName() {
        return this.bridge.loadKDString();
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Looks up the display name by stored code. An unknown code or null yields null, because no
     * constant's value equals it.
     */
    public static String getName(String value) {
        String name = null;
        for (EnableStatusEnum e : values()) {
            if (e.getValue().equals(value)) {
                name = e.bridge.loadKDString();
                break;
            }
        }
        return name;
    }
}
