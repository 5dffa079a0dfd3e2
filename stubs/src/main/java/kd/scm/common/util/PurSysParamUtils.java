/*
 * Stand-in for the supply-chain library's purchase parameter utilities.
 */
package kd.scm.common.util;

public class PurSysParamUtils {

    /**
     * The url without a trailing "/".
     */
    public static String buildUrl(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
