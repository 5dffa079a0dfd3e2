/*
 * Stand-in for the supply-chain library's thread pools: one pool of daemon threads per name.
 */
package kd.scm.common.thread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolServiceFactory {

    private static final Map<String, ExecutorService> POOLS = new ConcurrentHashMap<>();

    public static ThreadPoolService create() {
        return new ThreadPoolService();
    }

    public static class ThreadPoolService {

        public void execute(Runnable task, String poolName) {
            POOLS.computeIfAbsent(poolName, name -> Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(true);
                return thread;
            })).execute(task);
        }
    }
}
