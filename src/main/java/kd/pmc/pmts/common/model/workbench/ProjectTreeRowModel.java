/*
 * Plain data shape for one row of the project tree, carrying identity, display text and its width,
 * depth, leaf flag, parent ids, column values and menus. Parent links are kept as ids in pid and
 * pidList instead of object references, so rows can be sent as one flat list. equals and hashCode
 * cover every field, including the mutable list and maps, so a row used as a hash key must not be
 * changed afterwards.
 */
package kd.pmc.pmts.common.model.workbench;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 项目树前端行：id为请求id加数据id；前端事件也以此结构回传
 */
public class ProjectTreeRowModel {
    /**
     * Other rows point at this value through their pid and pidList, so changing it after children
     * are linked breaks those links.
     */
    private String id;
    /**
     * The record's primary key as a string, without the request prefix that id carries.
     */
    private String objId;
    private String entityKey;
    private String text;
    /**
     * Width needed to show the text, 0 until it is set.
     */
    private Integer textWidth = 0;
    private int level;
    /**
     * Boxed, so the setter can store null; equals compares it null-safely.
     */
    private Boolean isLeaf = Boolean.TRUE;
    /** 上级行id，根节点为空 */
    private String pid = "";
    /** 自根节点起的全部上级行id */
    private List<String> pidList = new ArrayList<>(0);
    /** 列名 -> 列值 */
    private Map<String, Object> data = new LinkedHashMap<>(8);
    /** 菜单标识 -> 菜单名称 */
    private Map<String, String> menus = new LinkedHashMap<>(4);

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getTextWidth() {
        return textWidth;
    }

    public void setTextWidth(Integer textWidth) {
        this.textWidth = textWidth;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Boolean getIsLeaf() {
        return isLeaf;
    }

    public void setIsLeaf(Boolean isLeaf) {
        this.isLeaf = isLeaf;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public List<String> getPidList() {
        return pidList;
    }

    public void setPidList(List<String> pidList) {
        this.pidList = pidList;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public Map<String, String> getMenus() {
        return menus;
    }

    public void setMenus(Map<String, String> menus) {
        this.menus = menus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProjectTreeRowModel)) {
            return false;
        }
        ProjectTreeRowModel that = (ProjectTreeRowModel) o;
        // level is compared by value and every other field null-safely; pidList, data and menus
        // compare by content, and map equality does not depend on insertion order.
        return level == that.level && Objects.equals(id, that.id) && Objects.equals(objId, that.objId)
                && Objects.equals(entityKey, that.entityKey) && Objects.equals(text, that.text)
                && Objects.equals(textWidth, that.textWidth) && Objects.equals(isLeaf, that.isLeaf)
                && Objects.equals(pid, that.pid) && Objects.equals(pidList, that.pidList)
                && Objects.equals(data, that.data) && Objects.equals(menus, that.menus);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal rows hash alike; changing data or
        // menus changes the hash.
        return Objects.hash(id, objId, entityKey, text, textWidth, level, isLeaf, pid, pidList, data, menus);
    }
}
