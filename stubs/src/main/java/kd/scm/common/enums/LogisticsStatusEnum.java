/*
 * Stand-in for the supply-chain library's logistics statuses, used as filter values.
 */
package kd.scm.common.enums;

public class LogisticsStatusEnum {

    public static final String CONFIRM = "B";

    public static final String PARTOUTSTOCK = "C";
}
