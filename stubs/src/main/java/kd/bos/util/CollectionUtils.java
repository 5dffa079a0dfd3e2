/*
 * Stand-in for the platform's CollectionUtils; hands on to commons-collections.
 */
package kd.bos.util;

public class CollectionUtils extends org.apache.commons.collections.CollectionUtils {
}
