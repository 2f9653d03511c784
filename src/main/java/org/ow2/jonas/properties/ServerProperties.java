package org.ow2.jonas.properties;

/**
 * The properties of the server, handed in by the host.
 */
public interface ServerProperties {

    /**
     * @return true if the server is the discovery master of its domain
     */
    boolean isMaster();
}
