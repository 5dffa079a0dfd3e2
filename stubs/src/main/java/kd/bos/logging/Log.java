/*
 * Stand-in for the platform's log, over java.util.logging; "{}" marks where an argument goes.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public boolean isInfoEnabled() {
        return logger.isLoggable(Level.INFO);
    }

    public void info(String message, Object... args) {
        log(Level.INFO, message, args);
    }

    public void error(String message, Object... args) {
        log(Level.SEVERE, message, args);
    }

    private void log(Level level, String message, Object... args) {
        if (!logger.isLoggable(level)) {
            return;
        }
        StringBuilder text = new StringBuilder(message);
        for (Object arg : args) {
            int at = text.indexOf("{}");
            if (at < 0) {
                break;
            }
            text.replace(at, at + 2, String.valueOf(arg));
        }
        logger.log(level, text.toString());
    }
}
