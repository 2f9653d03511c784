package org.ow2.jonas.discovery.base.comm;

import java.io.IOException;
import java.net.DatagramSocket;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

import org.objectweb.util.monolog.api.BasicLevel;
import org.objectweb.util.monolog.api.Logger;
import org.ow2.jonas.lib.util.Log;

/**
 * An MBean that, once registered, listens on a socket of its own and sends a JMX notification
 * for each discovery event it accepts, with the event as user data.
 */
public abstract class DiscNotifier extends NotificationBroadcasterSupport implements MBeanRegistration, Runnable {

    /**
     * Type of the notifications of discovery events.
     */
    public static final String DISCOVERY_TYPE = "discovery.event";

    private static Logger logger = Log.getLogger("org.ow2.jonas.discovery");

    protected final int multicastPort;

    protected final String multicastAddress;

    /**
     * Time to live of the multicast datagrams.
     */
    protected int ttl = 1;

    /**
     * Only the listening thread increments it, so the first notification has number 1.
     */
    private long sequenceNumber;

    /**
     * The ObjectName registered under: the source of the notifications.
     */
    private ObjectName objectName;

    /**
     * Set by the listening thread and read by postDeregister on another thread; volatile makes the
     * write visible.
     */
    private volatile DatagramSocket socket;

    /**
     * Read by the listening thread after its socket is closed, to tell a stop from a failure.
     */
    private volatile boolean deregistered;

    /**
     * @param multicastPort the port of the discovery group
     * @param multicastAddress the address of the discovery group
     */
    protected DiscNotifier(final int multicastPort, final String multicastAddress) {
        this.multicastPort = multicastPort;
        this.multicastAddress = multicastAddress;
    }

    public void setTimeToLive(final int ttl) {
        this.ttl = ttl;
    }

    /**
     * Open the socket to listen on, and send what must be sent first.
     * @return the socket
     * @throws IOException if it could not be opened
     */
    protected abstract DatagramSocket open() throws IOException;

    /**
     * @param message a message heard
     * @return true if it is a discovery event to notify
     */
    protected abstract boolean accepts(DiscMessage message);

    /**
     * Kept as the source of every notification. It is returned unchanged, so the MBean is
     * registered under the name asked for.
     */
    public ObjectName preRegister(final MBeanServer server, final ObjectName name) {
        objectName = name;
        return name;
    }

    /**
     * Start listening, on a daemon thread, once registered.
     */
    public void postRegister(final Boolean registrationDone) {
        // Listening starts only when registration succeeded.
        if (registrationDone.booleanValue()) {
            Thread thread = new Thread(this, getClass().getSimpleName());
            // Daemon, so a thread still blocked in receive does not keep the JVM running.
            thread.setDaemon(true);
            thread.start();
        }
    }

    public void preDeregister() {
    }

    /**
     * Stop listening once unregistered.
     */
    public void postDeregister() {
        // Set before the close, so the listening thread sees it when receive throws and ends
        // without logging an error.
        deregistered = true;
        // Null until the listening thread has opened its socket.
        if (socket != null) {
            socket.close();
        }
    }

    public void run() {
        // The socket is closed however the loop ends.
        try (DatagramSocket socket = open()) {
            this.socket = socket;
            while (!deregistered) {
                DiscMessage message = DiscMessage.receive(socket);
                // receive gives null for a datagram that holds no message, so accepts must allow
                // null and return false for it.
                if (accepts(message)) {
                    // accepts must return true only for a DiscEvent, or this cast throws.
                    DiscEvent event = (DiscEvent) message;
                    String text = event.getServerName() + " of domain " + event.getDomainName() + " " + event.getState();
                    logger.log(BasicLevel.INFO, getClass().getSimpleName() + ": " + text);
                    Notification notification = new Notification(DISCOVERY_TYPE, objectName, ++sequenceNumber, text);
                    notification.setUserData(event);
                    sendNotification(notification);
                }
            }
        } catch (IOException e) {
            // Closing the socket on deregistration makes receive throw. That is the normal way
            // out, so it is not logged.
            if (!deregistered) {
                logger.log(BasicLevel.ERROR, getClass().getSimpleName() + " stopped", e);
            }
        }
    }
}
