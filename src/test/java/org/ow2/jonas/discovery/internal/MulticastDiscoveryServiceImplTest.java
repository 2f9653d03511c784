/*
 * Starts discovery services from property sets through the launcher and checks them from outside:
 * through MBeanServer attributes and operations, by listening on the multicast group directly, and
 * by collecting the enroller's and client's notifications. All ports come from one static counter,
 * so no two servers in a run share a JMX, greeting or source port.
 */
package org.ow2.jonas.discovery.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.Attribute;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MBeanServerDelegate;
import javax.management.MBeanServerNotification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;

import org.junit.Test;
import org.ow2.jonas.discovery.base.DuplicateServerNameException;
import org.ow2.jonas.discovery.base.comm.DiscEvent;
import org.ow2.jonas.discovery.base.comm.DiscMessage;
import org.ow2.jonas.lib.util.JonasObjectName;
import org.ow2.jonas.service.ServiceException;

import host.Launcher;

/**
 * Runs servers' discovery services as the launcher does, in the tests' private network namespace.
 * Each test has its own group port, since the managers keep answering after it ends.
 */
public class MulticastDiscoveryServiceImplTest {

    private static final String GROUP = "239.10.10.10";

    /**
     * Ports are handed out in increasing order and never reset: a test that takes group port 20000
     * and then calls settings once gives that server JMX port 20001, greeting port 20002 and
     * source port 20003.
     */
    private static int nextPort = 20000;

    /**
     * Settings of a server with ports of its own.
     */
    private static Properties settings(final String name, final String domain, final boolean master, final int group) {
        Properties settings = new Properties();
        settings.setProperty("server.name", name);
        settings.setProperty("domain.name", domain);
        settings.setProperty("master", String.valueOf(master));
        settings.setProperty("multicast.address", GROUP);
        settings.setProperty("multicast.port", String.valueOf(group));
        // A TTL of 1 keeps the datagrams from being forwarded past the local network.
        settings.setProperty("ttl", "1");
        // A starting server's greeting waits up to this many milliseconds for an answer, so this
        // caps how long each start blocks when no answer comes; the attributes test expects 300
        // back.
        settings.setProperty("greeting.timeout", "300");
        settings.setProperty("jmx.port", String.valueOf(nextPort++));
        settings.setProperty("greeting.port", String.valueOf(nextPort++));
        settings.setProperty("source.port", String.valueOf(nextPort++));
        return settings;
    }

    /**
     * The returned service has already started, so a refused greeting surfaces here as a
     * ServiceException and fails the calling test.
     */
    private static MulticastDiscoveryServiceImpl start(final Properties settings) throws Exception {
        MulticastDiscoveryServiceImpl service = Launcher.create(settings);
        service.start();
        return service;
    }

    /**
     * Collect, as "enroller|client server state", the notifications of the enroller and client
     * that the service will register.
     */
    private static List<String> listen(final MulticastDiscoveryServiceImpl service) throws JMException {
        final MBeanServer server = service.getMbeanServer();
        // The notifiers' threads add entries while the test thread reads the list in await, so the
        // list must be thread-safe.
        final List<String> heard = new CopyOnWriteArrayList<String>();
        final NotificationListener collect = (notification, handback) -> {
            DiscEvent event = (DiscEvent) notification.getUserData();
            // The source is the ObjectName the notifier registered under, so its name key is
            // enroller or client; an event from server before in state running becomes "client
            // before running".
            heard.add(((ObjectName) notification.getSource()).getKeyProperty("name") + " " + event.getServerName() + " "
                    + event.getState());
        };
        // The enroller and client do not exist yet, so this listens on the delegate and subscribes
        // to each one as its registration is announced; calling listen after start could miss both
        // registrations.
        server.addNotificationListener(MBeanServerDelegate.DELEGATE_NAME, (notification, handback) -> {
            ObjectName name = ((MBeanServerNotification) notification).getMBeanName();
            // String.matches needs the whole value to match, so only names that are exactly
            // enroller or client qualify, and only registrations are followed.
            if (notification.getType().equals(MBeanServerNotification.REGISTRATION_NOTIFICATION)
                    && name.getKeyProperty("name").matches("enroller|client")) {
                try {
                    server.addNotificationListener(name, collect, null, null);
                } catch (JMException e) {
                    throw new IllegalStateException(e);
                }
            }
        }, null, null);
        return heard;
    }

    private static void await(final List<String> heard, final String expected) throws InterruptedException {
        // Polls at most 100 times at 50 milliseconds each, about five seconds, and stops early
        // once the entry appears.
        for (int i = 0; i < 100 && !heard.contains(expected); i++) {
            Thread.sleep(50);
        }
        assertTrue(expected + " not in " + heard, heard.contains(expected));
    }

    @Test
    public void startRegistersTheMBeansAndAnnouncesTheServer() throws Exception {
        int group = nextPort++;
        // The socket joins the group before the service starts so the announcement cannot go out
        // unheard; the five-second timeout turns a missing announcement into an exception instead
        // of a hang.
        try (MulticastSocket socket = new MulticastSocket(group)) {
            socket.joinGroup(InetAddress.getByName(GROUP));
            socket.setSoTimeout(5000);
            MulticastDiscoveryServiceImpl service = start(settings("a", "d1", false, group));
            MBeanServer server = service.getMbeanServer();
            assertTrue(server.isRegistered(service.getMyOn()));
            assertTrue(server.isRegistered(service.getDiscoveryManager()));
            DiscEvent event;
            // The starting greeting also goes to the group, so datagrams are skipped until the
            // running announcement arrives.
            do {
                event = (DiscEvent) DiscMessage.receive(socket);
            } while (!DiscEvent.RUNNING.equals(event.getState()));
            assertEquals("a", event.getServerName());
            assertEquals("d1", event.getDomainName());
            assertArrayEquals(new String[] {service.getJmxService().getConnectorServerURLs()[0].toString()},
                    event.getUrls());
        }
    }

    @Test
    public void aSecondServerOfTheSameNameIsRefusedInItsDomainOnly() throws Exception {
        int group = nextPort++;
        // This server keeps running and answers the second server's greeting with a duplicate-name
        // event.
        start(settings("a", "d1", false, group));
        MulticastDiscoveryServiceImpl second = Launcher.create(settings("a", "d1", false, group));
        try {
            second.start();
            fail("a second server named a started in d1");
        } catch (ServiceException e) {
            // The manager's DuplicateServerNameException reaches the caller as the cause of a
            // ServiceException.
            assertTrue(e.getCause() instanceof DuplicateServerNameException);
        }
        assertFalse(second.getMbeanServer().isRegistered(second.getDiscoveryManager()));
        // The same name starts in another domain, because a manager answers a greeting only when
        // both the name and the domain match its own.
        start(settings("a", "d2", false, group));
    }

    @Test
    public void aMasterNotifiesTheServersStartedBeforeAndAfterIt() throws Exception {
        int group = nextPort++;
        // This server announced itself before the master existed, so the master can learn of it
        // only from the answer to its client's discovery request.
        start(settings("before", "d", false, group));
        MulticastDiscoveryServiceImpl master = Launcher.create(settings("master", "d", true, group));
        List<String> heard = listen(master);
        master.start();
        await(heard, "client before running");
        start(settings("after", "d", false, group));
        // A server started after the master is heard by the enroller through its running
        // announcement to the group.
        await(heard, "enroller after running");
        // The enroller passes over greetings, so the later server's starting state is never
        // notified.
        assertFalse(heard.toString(), heard.contains("enroller after starting"));
    }

    @Test
    public void startDiscoveryMasterCreatesTheEnrollerAndClientOnce() throws Exception {
        MulticastDiscoveryServiceImpl service = start(settings("s", "d", false, nextPort++));
        MBeanServer server = service.getMbeanServer();
        assertFalse(server.isRegistered(service.getEnroller()));
        // The operation takes no parameters, so null arguments and a null signature select it.
        server.invoke(service.getMyOn(), "startDiscoveryMaster", null, null);
        assertTrue(server.isRegistered(service.getEnroller()));
        assertTrue(server.isRegistered(JonasObjectName.discoveryClient("d")));
        int count = server.getMBeanCount();
        // A second call leaves the MBean count unchanged, so the enroller and client are
        // registered only once.
        server.invoke(service.getMyOn(), "startDiscoveryMaster", null, null);
        assertEquals(count, server.getMBeanCount().intValue());
        assertEquals(Boolean.TRUE, server.getAttribute(service.getMyOn(), "IsDiscoveryMaster"));
    }

    @Test
    public void stopUnregistersTheMBeansAndReleasesTheSocketsForARestart() throws Exception {
        MulticastDiscoveryServiceImpl service = start(settings("s", "d", true, nextPort++));
        service.stop();
        // After stop, nothing remains registered in domain d, this server's domain.
        assertTrue(service.getMbeanServer().queryNames(new ObjectName("d:*"), null).isEmpty());
        List<String> heard = listen(service);
        // A restart binds the same ports again; hearing the client's running answer from this
        // server's own manager shows both the source port and the group socket could be used
        // again.
        service.start();
        await(heard, "client s running");
    }

    @Test
    public void attributesGiveTheConfigurationAndTheNameReachesTheManager() throws Exception {
        int group = nextPort++;
        Properties settings = settings("s", "d", false, group);
        MulticastDiscoveryServiceImpl service = start(settings);
        MBeanServer server = service.getMbeanServer();
        ObjectName name = service.getMyOn();
        assertEquals(GROUP, server.getAttribute(name, "MulticastAddress"));
        // The multicast port comes back as a String and the other ports as Integers, matching the
        // return types of the getters.
        assertEquals(String.valueOf(group), server.getAttribute(name, "MulticastPort"));
        assertEquals(Integer.valueOf(settings.getProperty("greeting.port")), server.getAttribute(name, "GreetingPort"));
        assertEquals(Integer.valueOf(settings.getProperty("source.port")), server.getAttribute(name, "SourcePort"));
        assertEquals(Integer.valueOf(300), server.getAttribute(name, "GreetingTimeout"));
        // The name is set on the service MBean and read back from the manager MBean.
        server.setAttribute(name, new Attribute("JonasName", "renamed"));
        assertEquals("renamed", server.getAttribute(service.getDiscoveryManager(), "JonasName"));
    }

    @Test
    public void getDiscEventOverJmx() throws Exception {
        MulticastDiscoveryServiceImpl service = start(settings("s", "d", false, nextPort++));
        try (JMXConnector connector = JMXConnectorFactory.connect(service.getJmxService().getConnectorServerURLs()[0])) {
            String string = String.class.getName();
            // invoke finds the operation by name and parameter class names, so the signature must
            // list them; String[].class.getName() gives the array's JVM type name.
            DiscEvent event = (DiscEvent) connector.getMBeanServerConnection().invoke(service.getMyOn(), "getDiscEvent",
                    new Object[] {"n", "dn", new String[] {"u"}, DiscEvent.RUNNING},
                    new String[] {string, string, String[].class.getName(), string});
            assertEquals("n", event.getServerName());
            assertEquals("dn", event.getDomainName());
            assertArrayEquals(new String[] {"u"}, event.getUrls());
            assertEquals(DiscEvent.RUNNING, event.getState());
        }
    }
}
