/*
 * Stand-in for the platform's application cache factory: one cache per application name.
 */
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppCache {

    private static final Map<String, IAppCache> CACHES = new ConcurrentHashMap<>();

    public static IAppCache get(String appName) {
        return CACHES.computeIfAbsent(appName, name -> new IAppCache() {
        });
    }
}
