/*
 * Stand-in for the platform's log factory.
 */
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }

    public static Log getLog(String name) {
        return new Log(name);
    }
}
