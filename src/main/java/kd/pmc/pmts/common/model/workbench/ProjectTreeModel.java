/*
 * Holds everything sent for one project tree: a config map, an entity-to-icon map, the column
 * headers and the flat list of rows. The config map is final and has no setter, so callers fill it
 * in place, while the icons, headers and rows can each be replaced through their setters.
 */
package kd.pmc.pmts.common.model.workbench;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 项目树：树配置（树名称、树宽度）、实体图标、表头和全部行
 */
public class ProjectTreeModel {
    private final Map<String, Object> configMap = new LinkedHashMap<>(2);
    private Map<String, String> iconMap = new LinkedHashMap<>(4);
    private List<ProjectTreeHeaderModel> headers = new ArrayList<>(0);
    /**
     * Rows are kept in one flat list; nesting is carried by each row's level, pid and pidList
     * rather than by nested lists.
     */
    private List<ProjectTreeRowModel> list = new ArrayList<>(0);

    public Map<String, Object> getConfigMap() {
        return configMap;
    }

    public Map<String, String> getIconMap() {
        return iconMap;
    }

    public void setIconMap(Map<String, String> iconMap) {
        this.iconMap = iconMap;
    }

    public List<ProjectTreeHeaderModel> getHeaders() {
        return headers;
    }

    public void setHeaders(List<ProjectTreeHeaderModel> headers) {
        this.headers = headers;
    }

    public List<ProjectTreeRowModel> getList() {
        return list;
    }

    public void setList(List<ProjectTreeRowModel> list) {
        this.list = list;
    }
}
