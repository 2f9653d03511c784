package host;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.felix.ipojo.InstanceManager;
import org.ow2.jonas.discovery.internal.MulticastDiscoveryServiceImpl;
import org.ow2.jonas.service.ServiceException;

/**
 * Stand-in for the host: it runs the discovery service of one server, from a properties file,
 * and stops it when the process ends.
 */
public final class Launcher {

    private Launcher() {
    }

    /**
     * Create the service as the host does: its instance manager, configuration, JMX service
     * (started here) and server properties.
     * @param settings the server's settings
     * @return the service, not started
     * @throws IOException if the JMX connector could not start
     */
    public static MulticastDiscoveryServiceImpl create(final Properties settings) throws IOException {
        Map<String, Object> configuration = new HashMap<String, Object>();
        configuration.put("listeningIp", settings.getProperty("multicast.address"));
        configuration.put("listeningPort", Integer.valueOf(settings.getProperty("multicast.port")));
        configuration.put("greetingListeningPort", Integer.valueOf(settings.getProperty("greeting.port")));
        configuration.put("sourcePort", Integer.valueOf(settings.getProperty("source.port")));
        InstanceManager instanceManager = new InstanceManager(configuration);
        MulticastDiscoveryServiceImpl service = new MulticastDiscoveryServiceImpl(instanceManager);
        instanceManager.configure();
        service.setJmxService(new HostJmxService(settings.getProperty("domain.name"),
                settings.getProperty("server.name"), Integer.parseInt(settings.getProperty("jmx.port"))));
        // Stand-in for the server properties
        boolean master = Boolean.parseBoolean(settings.getProperty("master"));
        service.setServerProperties(() -> master);
        service.setTtl(Integer.parseInt(settings.getProperty("ttl")));
        service.setGreetingTimeout(Integer.parseInt(settings.getProperty("greeting.timeout")));
        return service;
    }

    /**
     * @param args the path of the server's properties file
     * @throws IOException if the file could not be read or the JMX connector could not start
     */
    public static void main(final String[] args) throws IOException {
        Properties settings = new Properties();
        try (Reader in = new FileReader(args[0])) {
            settings.load(in);
        }
        MulticastDiscoveryServiceImpl service = create(settings);
        System.out.println("JMX connector: " + service.getJmxService().getConnectorServerURLs()[0]);
        try {
            service.start();
        } catch (ServiceException e) {
            e.printStackTrace();
            System.exit(1);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(service::stop));
    }
}
