/*
 * Reads application parameters through the platform services in one of two ways. The first
 * resolves an app number to its id and reads a single key. The second loads the whole
 * contract-center parameter map from the cache.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.salsynthesis;

import java.util.Map;

import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 获取应用参数
 */
public class AppParameterHelper {
    /**
     * 按应用编码查询应用参数
     */
    public static Object getAppParameterByAppNumber(String appNumber, String viewType, Long orgId, String key){
        // The app number is turned into an app id first, because getAppParameter is keyed by id.
        String appId = BizAppServiceHelp.getAppIdByAppNumber(appNumber);
        return SystemParamServiceHelper.getAppParameter(appId,viewType, orgId,  key);
    }
    /**
     * 查询合同中心应用参数
     */
    public static Map<String,Object> getConmAppParameter(String viewType, Long orgId){
        // The id comes from the CONM_APPID constant, so no lookup is needed. The fourth AppParam
        // argument is passed as 0L.
        AppParam appParam = new AppParam(AppParameterConst.CONM_APPID,viewType, orgId, 0L);
        return SystemParamServiceHelper.loadAppParameterFromCache(appParam);
    }

}
