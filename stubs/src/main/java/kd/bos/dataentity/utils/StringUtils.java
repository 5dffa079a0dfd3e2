/*
 * Stand-in for the platform's StringUtils; hands on to commons-lang.
 */
package kd.bos.dataentity.utils;

public class StringUtils extends org.apache.commons.lang.StringUtils {
}
