package org.ow2.jonas.discovery.base;

/**
 * Thrown when a server of the same name already runs in the domain.
 */
public class DuplicateServerNameException extends Exception {

    /**
     * @param message what was refused
     */
    public DuplicateServerNameException(final String message) {
        // This is a checked exception, so callers of DiscoveryManager.start must catch or declare
        // it.
        super(message);
    }
}
