/*
 * Declares the discovery service's management interface as a standard MBean. Each get or is method
 * without arguments becomes a readable attribute named after its prefix, and a matching set method
 * makes that attribute writable; startDiscoveryMaster and getDiscEvent are operations. The tests
 * read ports and the timeout through these attributes, set JonasName, and call getDiscEvent over a
 * connector.
 */
package org.ow2.jonas.discovery.internal;

import java.util.ArrayList;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.ow2.jonas.discovery.base.comm.DiscEvent;

/**
 * Management interface of the multicast discovery service. The multicast port is set through
 * setListeningPort: a standard MBean cannot read it as a String and set it as an int.
 */
public interface MulticastDiscoveryServiceImplMBean {

    String getDiscoveryAddress();

    String getDiscoveryPort();

    String getDiscoveryProtocolVersion();

    String getDiscoveryTtl();

    ObjectName getDiscoveryClient();

    ObjectName getDiscoveryManager() throws MalformedObjectNameException;

    ObjectName getEnroller() throws MalformedObjectNameException;

    String getMulticastAddress();

    void setMulticastAddress(String address);

    String getMulticastPort();

    /**
     * The Boolean return type makes this the attribute IsDiscoveryMaster, which the tests read;
     * the primitive isDiscoveryMaster below gives a separate attribute named DiscoveryMaster.
     */
    Boolean getIsDiscoveryMaster();

    boolean isDiscoveryMaster();

    /**
     * It has no matching getter, so this is a write-only attribute named Master.
     */
    void setMaster(boolean isDiscoveryMaster);

    void startDiscoveryMaster() throws JMException;

    DiscEvent getDiscEvent(String serverName, String domainName, String[] connectorURLs, String state);

    int getGreetingTimeout();

    void setGreetingTimeout(int timeout);

    int getGreetingPort();

    void setGreetingPort(int port);

    String getListeningIp();

    void setListeningIp(String listeningIp);

    int getListeningPort();

    void setListeningPort(int listeningPort);

    int getSourcePort();

    void setSourcePort(int sourcePort);

    int getTtl();

    void setTtl(int ttl);

    ArrayList getUrlsList();

    void setUrlsList(ArrayList urlsList);

    String[] getUrls();

    void setUrls(String[] urls);

    String getJonasName();

    void setJonasName(String jonasName);

    void setDomainName(String domainName);

    MBeanServer getMbeanServer();

    void setMbeanServer(MBeanServer server);

    ObjectName getMyOn();

    void setMyOn(ObjectName name);

    String getServerId();

    void setServerId(String serverId);
}
