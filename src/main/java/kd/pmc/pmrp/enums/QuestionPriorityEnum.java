package kd.pmc.pmrp.enums;

/**
 * 问题优先级：value is the stored value of pmrp_myquestion.priority; colour is the background on the question card.
 */
public enum QuestionPriorityEnum {
    HIGH("1", "高", "#FB2323"),
    IN("2", "中", "#FF9900"),
    LOW("3", "低", "#1BA854");

    private final String value;
    private final String name;
    private final String color;

    QuestionPriorityEnum(String value, String name, String color) {
        this.value = value;
        this.name = name;
        this.color = color;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }
}
