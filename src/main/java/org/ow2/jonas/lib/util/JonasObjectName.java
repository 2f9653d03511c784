package org.ow2.jonas.lib.util;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * The ObjectNames of the discovery MBeans in a management domain.
 */
public final class JonasObjectName {

    private JonasObjectName() {
    }

    /**
     * @param domainName the management domain
     * @return the ObjectName of the discovery service
     */
    public static ObjectName discoveryService(final String domainName) {
        try {
            return new ObjectName(domainName + ":type=service,name=discovery");
        } catch (MalformedObjectNameException e) {
            // Thrown unchecked here, unlike the other methods. A domain holding a colon, for
            // example, makes the name invalid.
            throw new IllegalArgumentException("Bad domain name " + domainName, e);
        }
    }

    /**
     * @param domainName the management domain
     * @return the ObjectName of the discovery manager
     * @throws MalformedObjectNameException if the domain name is not valid
     */
    public static ObjectName discoveryManager(final String domainName) throws MalformedObjectNameException {
        // All discovery MBeans share type=discovery and differ only in the name key. Domain "d"
        // gives d:type=discovery,name=manager.
        return new ObjectName(domainName + ":type=discovery,name=manager");
    }

    /**
     * @param domainName the management domain
     * @return the ObjectName of the discovery enroller
     * @throws MalformedObjectNameException if the domain name is not valid
     */
    public static ObjectName discoveryEnroller(final String domainName) throws MalformedObjectNameException {
        // Domain "d" gives d:type=discovery,name=enroller.
        return new ObjectName(domainName + ":type=discovery,name=enroller");
    }

    /**
     * @param domainName the management domain
     * @return the ObjectName of the discovery client
     * @throws MalformedObjectNameException if the domain name is not valid
     */
    public static ObjectName discoveryClient(final String domainName) throws MalformedObjectNameException {
        // Domain "d" gives d:type=discovery,name=client.
        return new ObjectName(domainName + ":type=discovery,name=client");
    }
}
