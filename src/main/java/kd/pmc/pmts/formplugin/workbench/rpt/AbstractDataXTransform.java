/*
 * Base for report DataSetX post-processing steps, built as a template method. doTransform reads
 * the incoming field names and asks the subclass's validFields whether its required columns exist.
 * Only then does it apply transform; otherwise it returns the data set unchanged. Subclasses read
 * the report context from a public field.
 */
package kd.pmc.pmts.formplugin.workbench.rpt;

import java.util.Arrays;
import java.util.List;

import kd.bos.algo.RowMeta;
import kd.bos.algox.DataSetX;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;

/**
 * @description: 抽象类，实现DataSetX 后处理转换
 */
public abstract class AbstractDataXTransform implements IDataXTransform {
    public ReportDataCtx ctx;

    public AbstractDataXTransform(ReportDataCtx ctx) {
        this.ctx = ctx;
    }

    public abstract boolean validFields(List<String> fields);

    public abstract DataSetX transform(DataSetX srcData);

    /**
     * @description: 基类方法
     * @param: [srcData]
     * @return: {@link DataSetX}
     */
    @Override
    public DataSetX doTransform(DataSetX srcData) {
        RowMeta rowMeta = srcData.getRowMeta();
        String[] names = rowMeta.getFieldNames();
        List<String> fields = Arrays.asList(names);
        if (validFields(fields)) {
            srcData = transform(srcData);
        }
        return srcData;
    }
}
