/*
 * Holds the purchase module's error codes, each built once at class loading from a pur.-prefixed
 * code and a localized message.
 */
package kd.scm.pur.common.errorcode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

/**
 * 采购 Error Code
 */
public class PurErrorCode {
	public final static String PUR_ERROR_CODE_PREFIX = "pur.";

	/** 系统内部异常 */
	public static final ErrorCode SYSTEMERROR = purErrorCode("systemError", getSystemError());
	/** 单据不是提交状态，不能审核。 */
	public static final ErrorCode AUDITE = purErrorCode("confirmed", getAudite());
	/** 单据不是审核状态或已确认，不能反审核。 */
	public static final ErrorCode ANADUIT = purErrorCode("unAduit", getAnaduit());

	private static String getSystemError() {
		return ResManager.loadKDString("系统内部异常。", "PurErrorCode_0", "scm-pur-common");
	}

	private static String getAudite() {
		return ResManager.loadKDString("单据%s不是提交状态，不能审核。", "PurErrorCode_1", "scm-pur-common");
	}

	private static String getAnaduit() {
		return ResManager.loadKDString("单据%s不是审核状态或已确认，不能反审核。", "PurErrorCode_2", "scm-pur-common");
	}

	/**
	 * Prepends the prefix, so systemError becomes pur.systemError. The prefix is a compile-time
	 * constant, so it is already set when the static codes above are built.
	 */
	private static final ErrorCode purErrorCode(final String errorCode, final String message) {
		return new ErrorCode(PUR_ERROR_CODE_PREFIX + errorCode, message);
	}

}
