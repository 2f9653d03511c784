package org.objectweb.util.monolog.api;

/**
 * Stand-in for the monolog logging API: a logger of one topic.
 */
public interface Logger {

    void log(int level, Object message);

    void log(int level, Object message, Throwable throwable);
}
