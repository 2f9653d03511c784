package org.ow2.jonas.jmx;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXServiceURL;

/**
 * The JMX service of the server, handed in by the host.
 */
public interface JmxService {

    /**
     * @return the management domain name
     */
    String getDomainName();

    /**
     * @return the server name
     */
    String getJonasServerName();

    /**
     * @return the URLs of the JMX connector servers
     */
    JMXServiceURL[] getConnectorServerURLs();

    /**
     * @return the MBeanServer
     */
    MBeanServer getJmxServer();

    /**
     * Register an MBean; a failure is thrown as a ServiceException.
     * @param mbean the MBean
     * @param name its ObjectName
     */
    void registerMBean(Object mbean, ObjectName name);

    /**
     * Unregister an MBean; a failure is thrown as a ServiceException.
     * @param name its ObjectName
     */
    void unregisterMBean(ObjectName name);
}
