/*
 * Three priority levels, each tying the text stored in the question's priority field to a
 * localized label and a card colour. The label is looked up through the bridge on every getName
 * call rather than held as a string.
 */
package kd.pmc.pmrp.enums;

import kd.mmc.fmm.common.enums.MultiLangEnumBridge;

/**
 * 问题优先级：value is the stored value of pmrp_myquestion.priority; colour is the background on the question card.
 */
public enum QuestionPriorityEnum {
    HIGH("1", new MultiLangEnumBridge("高", "QuestionPriorityEnum_0", "mmc-pmts-formplugin"), "#FB2323"),
    IN("2", new MultiLangEnumBridge("中", "QuestionPriorityEnum_1", "mmc-pmts-formplugin"), "#FF9900"),
    LOW("3", new MultiLangEnumBridge("低", "QuestionPriorityEnum_2", "mmc-pmts-formplugin"), "#1BA854");

    /**
     * Kept as a String, '1' to '3', unlike the Integer number of IssueStatusEnum.
     */
    private final String value;
    private final MultiLangEnumBridge bridge;
    private final String color;

    QuestionPriorityEnum(String value, MultiLangEnumBridge bridge, String color) {
        this.value = value;
        this.bridge = bridge;
        this.color = color;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    public String getColor() {
        return color;
    }
}
