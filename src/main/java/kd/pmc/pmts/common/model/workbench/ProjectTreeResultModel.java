/*
 * Pairs the name of a front-end method with the ProjectTreeModel to pass to it; both fields start
 * as null and are filled through plain setters.
 */
package kd.pmc.pmts.common.model.workbench;

/**
 * 发送给项目树控件的数据：前端方法名和数据
 */
public class ProjectTreeResultModel {
    private String methodName;
    private ProjectTreeModel data;

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public ProjectTreeModel getData() {
        return data;
    }

    public void setData(ProjectTreeModel data) {
        this.data = data;
    }
}
