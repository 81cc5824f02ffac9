/*
 * Maps a form id to the business application that owns its metadata, and returns null whenever a
 * step cannot be resolved.
 */
package kd.pmc.pmts.formplugin.workbench.rpt;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * <p>
 * 通过页面ID获取元数据所在业务应用
 */
public class BizAppHelper {

    private static final Log logger = LogFactory.getLog(BizAppHelper.class);

    /**
     * <p>
     * 通过元页面ID获取数据所在的业务应用信息。如果获取不到，则返回空！
     *
     * @param formId 元数据ID
     * @return 业务应用信息
     */
    public static AppInfo getBizAppByFormId(String formId) {
        // 获取元数据配置信息
        FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
        // A missing form config or app id ends the lookup with null instead of querying the app
        // cache.
        if (formConfig == null || formConfig.getAppId() == null) {
            return null;
        }
        return AppMetadataCache.getAppInfo(formConfig.getAppId());
    }

    /**
     * @param formId 页面ID
     * @return 所在业务应用的OrgFunc
     * @description 通过formid获取当前页面所在的业务组织，如果没有获取到，则返回空
     */
    public static String getBizAppOrgFuncByFormId(String formId) {
        // Null from the app lookup is passed on as null, so callers must check the result.
        AppInfo appInfo = getBizAppByFormId(formId);
        if (appInfo == null) {
            return null;
        }
        return appInfo.getOrgFunc();
    }

}
