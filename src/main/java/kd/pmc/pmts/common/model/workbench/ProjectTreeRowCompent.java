/*
 * Wraps one loaded record as a node of the project tree, with its entity name, depth, parent,
 * children and leaf flag, and turns it into a ProjectTreeRowModel for the front end. Entity name,
 * level and leaf flag must be set before createRowModel, because they are copied into the row
 * there. setPidList reads the row models of the parent chain, so createRowModel must already have
 * run on this node and on every ancestor. Column text and menus come from the shared
 * ProjectTreeBuildContext, which maps entity names to the fields behind each column and to the
 * menus of that entity.
 */
package kd.pmc.pmts.common.model.workbench;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 项目树行组件：一条实体数据及其在树中的位置，据此生成前端行
 */
public class ProjectTreeRowCompent {
    /** 每一层级的缩进宽度 */
    private static final int LEVEL_WIDTH = 16;
    /** 每个字符的宽度 */
    private static final int CHAR_WIDTH = 14;
    /** 图标和展开按钮的宽度 */
    private static final int ICON_WIDTH = 48;

    private final ProjectTreeBuildContext context;
    private final DynamicObject dynobj;
    private String entityName;
    /**
     * Depth of the node, 1 unless set; it becomes the row's level and drives the indent part of
     * the text width.
     */
    private int level = 1;
    private ProjectTreeRowCompent parentComponent;
    private final List<ProjectTreeRowCompent> childComps = new ArrayList<>(4);
    /**
     * Copied into the row only when createRowModel runs, so a later setLeaf does not change a row
     * that is already built.
     */
    private Boolean leaf = Boolean.TRUE;
    private ProjectTreeRowModel rowDataModel;

    public ProjectTreeRowCompent(ProjectTreeBuildContext context, DynamicObject dynobj) {
        this.context = context;
        this.dynobj = dynobj;
    }

    /**
     * 生成前端行：文本取树名称字段，列值取各列在该实体上映射的字段，菜单取对该数据可用的菜单
     */
    public void createRowModel() {
        ProjectTreeRowModel rowModel = new ProjectTreeRowModel();
        String objId = String.valueOf(dynobj.getLong("id"));
        // The record id is prefixed with the request id, so the same record gets a different row
        // id in each request.
        rowModel.setId(context.getRequestId() + objId);
        rowModel.setObjId(objId);
        rowModel.setEntityKey(entityName);
        rowModel.setLevel(level);
        rowModel.setIsLeaf(leaf);
        // An entity with no column mapping gets an empty map, so its text and every column value
        // fall back to the empty string.
        Map<String, List<String>> columnFields = context.getEntityColumnFieldMap().getOrDefault(entityName, Collections.emptyMap());
        String text = getColumnValue(columnFields.get(context.getTreeNameKey()));
        rowModel.setText(text);
        // Worked example: level 2 with a 5-character text gives 2 * 16 + 5 * 14 + 48 = 150.
        rowModel.setTextWidth(level * LEVEL_WIDTH + text.length() * CHAR_WIDTH + ICON_WIDTH);
        // Every configured column gets an entry, keyed by its fieldindentif value, even when this
        // entity maps no field to it.
        for (DynamicObject colDyn : context.getColDynList()) {
            String colName = colDyn.getString("fieldindentif");
            rowModel.getData().put(colName, getColumnValue(columnFields.get(colName)));
        }
        for (ProjectTreeMenuModel menu : context.getEntityMenuMap().getOrDefault(entityName, Collections.emptyList())) {
            // Only menus whose isApply accepts this record id are attached, keyed by menu key, in
            // the order the context lists them.
            if (menu.isApply(objId)) {
                rowModel.getMenus().put(menu.getKey(), menu.getName());
            }
        }
        this.rowDataModel = rowModel;
    }

    /**
     * 映射字段的值，多个字段以空格连接；未映射时为空
     */
    private String getColumnValue(List<String> fields) {
        // A null list means the column is not mapped; an empty list also ends up as the empty
        // string from the join below.
        if (fields == null) {
            return "";
        }
        List<String> values = new ArrayList<>(fields.size());
        for (String field : fields) {
            Object value = dynobj.get(field);
            // Dates are formatted as yyyy-MM-dd and null values are skipped, so fields "number"
            // and "name" holding "W01" and null give "W01" with no trailing space.
            if (value instanceof Date) {
                values.add(new SimpleDateFormat("yyyy-MM-dd").format((Date) value));
            } else if (value != null) {
                values.add(value.toString());
            }
        }
        return String.join(" ", values);
    }

    /**
     * 上级行id：直接上级和自根节点起的全部上级
     */
    public void setPidList() {
        List<String> pidList = new ArrayList<>(level);
        // Walks up the parent chain and inserts each id at the front, so the list runs from the
        // root down to the direct parent; a root node gets an empty list.
        for (ProjectTreeRowCompent parent = parentComponent; parent != null; parent = parent.parentComponent) {
            pidList.add(0, parent.getRowDataModel().getId());
        }
        rowDataModel.setPidList(pidList);
        // A root node gets an empty pid, the same as the row model's default.
        rowDataModel.setPid(parentComponent == null ? "" : parentComponent.getRowDataModel().getId());
    }

    public ProjectTreeRowModel getRowDataModel() {
        return rowDataModel;
    }

    public DynamicObject getDynobj() {
        return dynobj;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setParentComponent(ProjectTreeRowCompent parentComponent) {
        this.parentComponent = parentComponent;
    }

    public List<ProjectTreeRowCompent> getChildComps() {
        return childComps;
    }

    public void setLeaf(Boolean leaf) {
        this.leaf = leaf;
    }
}
