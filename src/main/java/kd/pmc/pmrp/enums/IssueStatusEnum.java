package kd.pmc.pmrp.enums;

import kd.mmc.fmm.common.enums.MultiLangEnumBridge;

/**
 * 问题状态：待处理 → 处理中 → 已完成（处理人）→ 已关闭（创建人）。
 * number is the stored value of pmrp_myquestion.issuestatus; value is the key of the status option in the
 * handling dialog's statustaggroup; colour is the font colour of the status on the question card.
 */
public enum IssueStatusEnum {
    PENDING(1, new MultiLangEnumBridge("待处理", "IssueStatusEnum_0", "mmc-pmts-formplugin"), "pending", "#FF9900"),
    PROCESSING(2, new MultiLangEnumBridge("处理中", "IssueStatusEnum_1", "mmc-pmts-formplugin"), "processing", "#276FF5"),
    COMPLETE(3, new MultiLangEnumBridge("已完成", "IssueStatusEnum_2", "mmc-pmts-formplugin"), "complete", "#1BA854"),
    CLOSE(4, new MultiLangEnumBridge("已关闭", "IssueStatusEnum_3", "mmc-pmts-formplugin"), "close", "#999999");

    private final Integer number;
    private final MultiLangEnumBridge bridge;
    private final String value;
    private final String color;

    IssueStatusEnum(Integer number, MultiLangEnumBridge bridge, String value, String color) {
        this.number = number;
        this.bridge = bridge;
        this.value = value;
        this.color = color;
    }

    public Integer getNumber() {
        return number;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    public String getValue() {
        return value;
    }

    public String getColor() {
        return color;
    }
}
