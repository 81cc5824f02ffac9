package kd.pmc.pmts.common.consts.workbench;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 单项目工作台常量
 */
public class SingleProjectWorkBenchConst {
    /** 发布时生成版本数据的实体：版本行的initid指向原始数据id */
    public static final List<String> VERSION_ENTITY_LIST = Collections.unmodifiableList(Arrays.asList("pmts_wbs", "pmts_task"));
}
