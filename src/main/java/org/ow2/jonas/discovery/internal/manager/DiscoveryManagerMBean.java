/*
 * Exposes the manager's JonasName attribute, write-only DomainName, TimeToLive and Urls
 * attributes, and a start operation that refuses duplicate names.
 */
package org.ow2.jonas.discovery.internal.manager;

import org.ow2.jonas.discovery.base.DuplicateServerNameException;

/**
 * Management interface of the DiscoveryManager.
 */
public interface DiscoveryManagerMBean {

    void setDomainName(String domainName);

    String getJonasName();

    void setJonasName(String jonasName);

    void setTimeToLive(int ttl);

    void setUrls(String[] urls);

    void start() throws DuplicateServerNameException;
}
