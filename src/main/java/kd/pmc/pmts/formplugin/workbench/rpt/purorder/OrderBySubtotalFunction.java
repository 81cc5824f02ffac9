/*
 * Group-reduce function whose reduce emits nothing for any group while declaring the source row
 * layout, so applying it gives empty output with that schema.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.purorder;

import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.RowX;

/**
 * 分组归约算法，不输出任何行
 */
public class OrderBySubtotalFunction extends GroupReduceFunction {

    @Override
    public void reduce(Iterable<RowX> values, Collector collector) {

    }

    @Override
    public RowMeta getResultRowMeta() {
        return getSourceRowMeta();
    }
}
