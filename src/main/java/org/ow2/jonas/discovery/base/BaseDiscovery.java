package org.ow2.jonas.discovery.base;

import java.util.ArrayList;

import org.ow2.jonas.jmx.JmxService;
import org.ow2.jonas.properties.ServerProperties;
import org.ow2.jonas.service.ServiceException;

/**
 * The settings and life cycle that the discovery services share.
 */
public abstract class BaseDiscovery {

    /**
     * Time to live of the multicast datagrams.
     */
    protected int ttl = 1;

    /**
     * How long, in milliseconds, a greeting waits for answers.
     */
    protected int greetingAckTimeOut;

    protected boolean isDiscoveryMaster;

    /**
     * The URLs of the server's JMX connectors.
     */
    protected ArrayList urlsList;

    protected JmxService jmxService;

    private ServerProperties serverProperties;

    public ServerProperties getServerProperties() {
        return serverProperties;
    }

    public void setServerProperties(final ServerProperties serverProperties) {
        this.serverProperties = serverProperties;
    }

    /**
     * Start the service; the host calls it.
     * @throws ServiceException if it could not start
     */
    public void start() throws ServiceException {
        // start adds nothing of its own. A subclass that overrides start must still call doStart,
        // or the service never starts.
        doStart();
    }

    /**
     * Stop the service; the host calls it.
     * @throws ServiceException if it could not stop
     */
    public void stop() throws ServiceException {
        doStop();
    }

    /**
     * Does the starting for start. A failure is thrown as a ServiceException.
     */
    protected abstract void doStart() throws ServiceException;

    /**
     * Does the stopping for stop.
     */
    protected abstract void doStop() throws ServiceException;
}
