package kd.scm.pur.common.blueprintshare.support;

/**
 * @Description: 蓝图附件的辅助类，蓝图通用辅助类持有它，暂无被调用的方法
 */
public class PurBluePrintAttachmentSupport {
}
