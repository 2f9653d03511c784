package org.ow2.jonas.discovery.internal.enroller;

/**
 * Management interface of the Enroller.
 */
public interface EnrollerMBean {

    /**
     * Write-only attribute TimeToLive, since there is no getter.
     */
    void setTimeToLive(int ttl);
}
