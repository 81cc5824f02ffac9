/*
 * Plain holder for one workbench column mapping: the column's key, caption and width, the entity
 * field paths it shows, and the definition entry row it came from. The full constructor takes a
 * primitive long and boolean, which are boxed into the Long and Boolean fields. The no-arg
 * constructor leaves those two null and the int fields at zero.
 */
package kd.pmc.pmts.common.model;

/**
 * 工作台字段显示映射：工作台的一列（字段定义分录行）对应实体上的字段
 */
public class WorkBenchConfigFieldMappingModel {
    /** 字段标识 */
    private String fieldIndentif;
    /** 字段名称 */
    private String fieldName;
    /** 列宽 */
    private int colWidth;
    /** 映射字段的显示名称 */
    private String fieldConf;
    /** 映射字段的属性路径，多个以逗号分隔 */
    private String fieldConfTag;
    /** 字段定义分录行id */
    private Long fieldConfEntryId;
    /** 是否项目结构 */
    private Boolean projStruct;
    /** 字段定义分录行号 */
    private int rowCount;

    /**
     * Leaves fieldConfEntryId and projStruct null, so unboxing getProjStruct into a boolean before
     * it is set throws NullPointerException.
     */
    public WorkBenchConfigFieldMappingModel() {
    }

    /**
     * Argument order matters: fieldConf is the display name and fieldConfTag the comma-separated
     * paths. Both are Strings, so swapping them still compiles.
     */
    public WorkBenchConfigFieldMappingModel(String fieldIndentif, String fieldName, int colWidth, String fieldConf,
            String fieldConfTag, long fieldConfEntryId, boolean projStruct, int rowCount) {
        this.fieldIndentif = fieldIndentif;
        this.fieldName = fieldName;
        this.colWidth = colWidth;
        this.fieldConf = fieldConf;
        this.fieldConfTag = fieldConfTag;
        this.fieldConfEntryId = fieldConfEntryId;
        this.projStruct = projStruct;
        this.rowCount = rowCount;
    }

    public String getFieldIndentif() {
        return fieldIndentif;
    }

    public void setFieldIndentif(String fieldIndentif) {
        this.fieldIndentif = fieldIndentif;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public int getColWidth() {
        return colWidth;
    }

    public void setColWidth(int colWidth) {
        this.colWidth = colWidth;
    }

    public String getFieldConf() {
        return fieldConf;
    }

    public void setFieldConf(String fieldConf) {
        this.fieldConf = fieldConf;
    }

    public String getFieldConfTag() {
        return fieldConfTag;
    }

    public void setFieldConfTag(String fieldConfTag) {
        this.fieldConfTag = fieldConfTag;
    }

    public Long getFieldConfEntryId() {
        return fieldConfEntryId;
    }

    public void setFieldConfEntryId(Long fieldConfEntryId) {
        // Accepts null, unlike the full constructor, which always stores a boxed value.
        this.fieldConfEntryId = fieldConfEntryId;
    }

    /**
     * Returns the boxed value as stored, which may be null.
     */
    public Boolean getProjStruct() {
        return projStruct;
    }

    public void setProjStruct(Boolean projStruct) {
        this.projStruct = projStruct;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }
}
