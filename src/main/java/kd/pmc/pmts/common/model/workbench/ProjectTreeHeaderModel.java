/*
 * Mutable header column of the project tree: index, id, width, name and caption, with plain
 * getters and setters and no checks. The ints start at zero and the strings at null until set.
 * equals is not overridden, so two instances with the same values are still unequal.
 */
package kd.pmc.pmts.common.model.workbench;

/**
 * 项目树表头列：来自工作台字段定义的一行
 */
public class ProjectTreeHeaderModel {
    private int colIndex;
    private String id;
    private int colWidth;
    private String colName;
    private String colCaption;

    public int getColIndex() {
        return colIndex;
    }

    public void setColIndex(int colIndex) {
        this.colIndex = colIndex;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getColWidth() {
        return colWidth;
    }

    public void setColWidth(int colWidth) {
        this.colWidth = colWidth;
    }

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public String getColCaption() {
        return colCaption;
    }

    public void setColCaption(String colCaption) {
        this.colCaption = colCaption;
    }
}
