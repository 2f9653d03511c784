package host;

import java.io.IOException;
import java.rmi.registry.LocateRegistry;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.ow2.jonas.jmx.JmxService;
import org.ow2.jonas.service.ServiceException;

/**
 * Stand-in for the host's JMX service: an MBeanServer of its own and a JMX connector server on
 * localhost.
 */
public class HostJmxService implements JmxService {

    private final String domainName;

    private final String serverName;

    private final MBeanServer server = MBeanServerFactory.newMBeanServer();

    private final JMXConnectorServer connector;

    /**
     * Start the connector server.
     * @param domainName the management domain
     * @param serverName the server name
     * @param port the port of the connector's RMI registry
     * @throws IOException if the connector could not start
     */
    public HostJmxService(final String domainName, final String serverName, final int port) throws IOException {
        this.domainName = domainName;
        this.serverName = serverName;
        LocateRegistry.createRegistry(port);
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi");
        connector = JMXConnectorServerFactory.newJMXConnectorServer(url, null, server);
        connector.start();
    }

    public String getDomainName() {
        return domainName;
    }

    public String getJonasServerName() {
        return serverName;
    }

    public JMXServiceURL[] getConnectorServerURLs() {
        return new JMXServiceURL[] {connector.getAddress()};
    }

    public MBeanServer getJmxServer() {
        return server;
    }

    public void registerMBean(final Object mbean, final ObjectName name) {
        try {
            server.registerMBean(mbean, name);
        } catch (JMException e) {
            throw new ServiceException("Could not register " + name, e);
        }
    }

    public void unregisterMBean(final ObjectName name) {
        try {
            server.unregisterMBean(name);
        } catch (JMException e) {
            throw new ServiceException("Could not unregister " + name, e);
        }
    }
}
