/*
 * Reads the mmresplanno value of every pmts_opt row with billstatus C and returns them as an
 * Object array, one entry per row, with repeats and nulls kept.
 */
package kd.pmc.pmts.formplugin.bill;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * OTP单据插件
 */
public class OtpBillPlugin extends AbstractFormPlugin {

    /**
     * 已审核OTP单据的检修主资源计划id
     */
    public Object[] getReviewedResNo() {
        DynamicObjectCollection rows = QueryServiceHelper.query("pmts_opt", "mmresplanno",
                new QFilter[]{new QFilter("billstatus", "=", "C")});
        return rows.stream().map(row -> row.get("mmresplanno")).toArray();
    }
}
