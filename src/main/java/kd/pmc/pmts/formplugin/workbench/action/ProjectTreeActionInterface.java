/*
 * Defines the single entry point that each project tree right-click action class implements.
 */
package kd.pmc.pmts.formplugin.workbench.action;

import kd.pmc.pmts.common.model.workbench.ProjectTreeActionParam;

public interface ProjectTreeActionInterface {
    /**
     * 执行操作
     * @param param 动作参数
     */
    void execute(ProjectTreeActionParam param);
}
