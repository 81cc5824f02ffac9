package kd.pmc.pmts.formplugin.workbench;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * @Description 单项目工作台插件
 */
public class SingleProjectBenchDtuPlugin extends AbstractFormPlugin {
}
