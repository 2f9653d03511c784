package org.ow2.jonas.service;

/**
 * Thrown when a service fails to start, stop or do its work.
 */
public class ServiceException extends RuntimeException {

    /**
     * @param message what failed
     * @param cause the cause
     */
    public ServiceException(final String message, final Throwable cause) {
        // A RuntimeException, so it passes through methods that do not declare it.
        super(message, cause);
    }
}
