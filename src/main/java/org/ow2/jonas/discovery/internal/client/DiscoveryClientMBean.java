package org.ow2.jonas.discovery.internal.client;

/**
 * Management interface of the DiscoveryClient.
 */
public interface DiscoveryClientMBean {

    /**
     * Write-only attribute. It is read only once, when the listening thread opens its socket.
     */
    void setTimeToLive(int ttl);
}
