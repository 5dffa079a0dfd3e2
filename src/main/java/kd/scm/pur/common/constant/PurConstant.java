/*
 * Holds the parameter keys for the purchase module's options and the purchase module's app id, all
 * as static string constants.
 */
package kd.scm.pur.common.constant;

public class PurConstant {

	
    /**
     * 进货单收货状态参数
     */
    public static final String PARAM_RECBILLSTATUS = "recbillstatus";
    /**
     * 进货单发票接收状态参数
     */
    public static final String PARAM_INSBILLSTATUS = "insbillstatus";
    /**
     * 采购订单启用任务隔离
     */
    public static final String PARAM_OPERATORGROUPISOLATE = "foperatorgroupisolate";
    
    /**
	 * 采购模块APPId
	 */
	public static final String PUR_APPID = "eae607fb000143ac";
}
