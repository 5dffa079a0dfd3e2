/*
 * Stand-in for the platform's database route. Every route goes to the one database of the
 * "kd.db.url" setting, so the route key is not kept.
 */
package kd.bos.db;

public class DBRoute {

    public DBRoute(String routeKey) {
    }
}
