package kd.pmc.pmrp.enums;

/**
 * 问题状态：待处理 → 处理中 → 已完成（处理人）→ 已关闭（创建人）。
 * number is the stored value of pmrp_myquestion.issuestatus; value is the key of the status option in the
 * handling dialog's statustaggroup; colour is the font colour of the status on the question card.
 */
public enum IssueStatusEnum {
    PENDING(1, "待处理", "pending", "#FF9900"),
    PROCESSING(2, "处理中", "processing", "#276FF5"),
    COMPLETE(3, "已完成", "complete", "#1BA854"),
    CLOSE(4, "已关闭", "close", "#999999");

    private final Integer number;
    private final String name;
    private final String value;
    private final String color;

    IssueStatusEnum(Integer number, String name, String value, String color) {
        this.number = number;
        this.name = name;
        this.value = value;
        this.color = color;
    }

    public Integer getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getColor() {
        return color;
    }
}
