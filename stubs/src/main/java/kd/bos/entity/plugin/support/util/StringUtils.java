/*
 * Stand-in for the platform's plug-in StringUtils; hands on to commons-lang.
 */
package kd.bos.entity.plugin.support.util;

public class StringUtils extends org.apache.commons.lang.StringUtils {
}
