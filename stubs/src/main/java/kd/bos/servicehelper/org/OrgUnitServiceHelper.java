/*
 * Stand-in for the platform's organisation service. The root org id is the "kd.rootOrgId"
 * setting (default 100000).
 */
package kd.bos.servicehelper.org;

public class OrgUnitServiceHelper {

    public static long getRootOrgId() {
        return Long.parseLong(System.getProperty("kd.rootOrgId", "100000"));
    }
}
