/*
 * Maps the stored row terminate codes "A" (normal) and "B" (terminated) to display names through
 * each constant's MultiLangEnumBridge. The static getName compares the given code with each
 * constant's value and returns null when none matches, including a null code.
 */
package kd.pmc.pmts.formplugin.workbench.rpt;

import kd.mmc.fmm.common.enums.MultiLangEnumBridge;

/**订单行状态*/
public enum RowTerminateStatusEnum {

    UNROWTERMINATE(new MultiLangEnumBridge("正常","RowTerminateStatusEnum_0", "scmc-sm-common"),"A"),
    ROWTERMINATE(new MultiLangEnumBridge("已终止","RowTerminateStatusEnum_1", "scmc-sm-common"),"B");

    private String value;
    private MultiLangEnumBridge bridge =  null;

    RowTerminateStatusEnum(final MultiLangEnumBridge bridge,String value) {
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
        for (RowTerminateStatusEnum status : RowTerminateStatusEnum.values()) {
            if (status.getValue().equals(value)) {
                name = status.getName();
                break;
            }
        }
        return name;
    }
}
