/*
 * Adds receivable and revenue confirmation amounts to report data when the report has a sales
 * order source block. The transform groups rows by settlement customer and hands each group to
 * JoinFinArBillFunction, together with the report columns that the order block maps and that the
 * report shows.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.salorder;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algox.DataSetX;
import kd.bos.algox.Grouper;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IReportDataHandle;
import kd.pmc.pmts.formplugin.workbench.rpt.AbstractDataXTransform;

public class JoinFinArBillTransform extends AbstractDataXTransform {

	public JoinFinArBillTransform(ReportDataCtx ctx) {
		super(ctx);
	}
	
	@Override
	public boolean validFields(List<String> fields) {
		return true;
	}

	@Override
	public DataSetX transform(DataSetX srcData) {
		List<SrcBlockConf> srcBlockConf = ctx.getReportConf().getSrcBlockConf();
		SrcBlockConf orderBlockConf = null;
		// The last block whose source entity is sm_salorder wins; with none, the data passes
		// through unchanged.
		for (SrcBlockConf blockConf : srcBlockConf) {
			if ("sm_salorder".equals(blockConf.getSrcEntity())) {
				orderBlockConf = blockConf;
			}
		}
		if (orderBlockConf != null) {
			Grouper groupby = srcData.groupBy(new String[]{ "settlecustomer" });
			srcData = groupby.reduceGroup(new JoinFinArBillFunction(srcData.getRowMeta(), getShowFields(orderBlockConf)));
		}
		return srcData;
	}
	/**
	 * Keeps only order-block report columns that are also among the shown key, quantity and
	 * plugin-added columns.
	 */
	private String[] getShowFields(SrcBlockConf blockConf) {
		Set<String> allFields = getBigTableFields(ctx);
		Set<String> showFields = new HashSet<>();
		Map<String, String> repoColSrcColMap = blockConf.getRepoColFullSrcColMap();
		for (String key : repoColSrcColMap.keySet()) {
			if (allFields.contains(key)) {
				showFields.add(key);
			}
		}
		return showFields.toArray(new String[showFields.size()]);
	}
	private Set<String> getBigTableFields(ReportDataCtx ctx) {
		Set<String> bigTableCols = new HashSet<>(32);
		bigTableCols.addAll(ctx.getShowKeyCols());
		bigTableCols.addAll(ctx.getShowQtyCols());
		ReportConf reportConf = ctx.getReportConf();
		// Each report plugin may add to or change the column set in place.
		for (IReportDataHandle plugin : reportConf.getPlugins()) {
			plugin.handleBigtableCols(bigTableCols, ctx);
		}
		return bigTableCols;
	}
}
