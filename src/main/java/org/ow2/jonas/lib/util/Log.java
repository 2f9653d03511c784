package org.ow2.jonas.lib.util;

import java.util.logging.Level;

import org.objectweb.util.monolog.api.BasicLevel;
import org.objectweb.util.monolog.api.Logger;

/**
 * Gives the loggers, which hand on to java.util.logging.
 */
public final class Log {

    private Log() {
    }

    /**
     * @param topic the logger's topic
     * @return a logger that hands on to the java.util.logging logger of that topic
     */
    public static Logger getLogger(final String topic) {
        final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(topic);
        return new Logger() {
            public void log(final int level, final Object message) {
                log(level, message, null);
            }

            public void log(final int level, final Object message, final Throwable throwable) {
                // Levels map by threshold: ERROR and above go to SEVERE, INFO up to ERROR goes to
                // INFO, and everything below, such as DEBUG, goes to FINE.
                Level julLevel = Level.FINE;
                if (level >= BasicLevel.ERROR) {
                    julLevel = Level.SEVERE;
                } else if (level >= BasicLevel.INFO) {
                    julLevel = Level.INFO;
                }
                // A null message is logged as "null", and a null throwable adds no stack trace.
                logger.log(julLevel, String.valueOf(message), throwable);
            }
        };
    }
}
