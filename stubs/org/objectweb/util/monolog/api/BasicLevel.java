package org.objectweb.util.monolog.api;

/**
 * Stand-in for the monolog logging API: the levels, higher for more severe.
 */
public final class BasicLevel {

    public static final int DEBUG = 10;

    public static final int INFO = 20;

    public static final int ERROR = 40;

    private BasicLevel() {
    }
}
