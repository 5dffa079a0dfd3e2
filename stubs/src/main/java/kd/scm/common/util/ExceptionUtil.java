/*
 * Stand-in for the supply-chain library's ExceptionUtil.
 */
package kd.scm.common.util;

import java.util.List;

public class ExceptionUtil {

    public static String getErrorInfoDetails(List<String> errors) {
        return String.join("\n", errors);
    }
}
