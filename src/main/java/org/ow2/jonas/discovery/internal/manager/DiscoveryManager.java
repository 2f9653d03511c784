package org.ow2.jonas.discovery.internal.manager;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.net.StandardSocketOptions;

import org.objectweb.util.monolog.api.BasicLevel;
import org.objectweb.util.monolog.api.Logger;
import org.ow2.jonas.discovery.base.DuplicateServerNameException;
import org.ow2.jonas.discovery.base.comm.DiscEvent;
import org.ow2.jonas.discovery.base.comm.DiscMessage;
import org.ow2.jonas.lib.util.Log;
import org.ow2.jonas.service.ServiceException;

/**
 * Runs on every server: at start it greets the discovery group and is refused if a server of its
 * name already runs in the domain; then it announces the server and answers the group.
 */
public class DiscoveryManager implements DiscoveryManagerMBean, Runnable {

    private static Logger logger = Log.getLogger("org.ow2.jonas.discovery");

    private final String serverId;

    private final int multicastPort;

    private final String multicastAddress;

    private final int greetingPort;

    private final int greetingTimeout;

    private String domainName;

    private String jonasName;

    private int ttl = 1;

    private String[] urls;

    private String sourceAddress;

    /**
     * Set by start once the greeting has passed. stop must come only after a successful start.
     */
    private MulticastSocket socket;

    /**
     * @param serverId the server id
     * @param multicastPort the port of the discovery group
     * @param multicastAddress the address of the discovery group
     * @param greetingPort the port that answers to the greeting come to
     * @param greetingTimeout how long, in milliseconds, to wait for them
     */
    public DiscoveryManager(final String serverId, final int multicastPort, final String multicastAddress,
            final int greetingPort, final int greetingTimeout) {
        this.serverId = serverId;
        this.multicastPort = multicastPort;
        this.multicastAddress = multicastAddress;
        this.greetingPort = greetingPort;
        this.greetingTimeout = greetingTimeout;
    }

    public void setDomainName(final String domainName) {
        this.domainName = domainName;
    }

    public String getJonasName() {
        return jonasName;
    }

    public void setJonasName(final String jonasName) {
        this.jonasName = jonasName;
    }

    public void setTimeToLive(final int ttl) {
        this.ttl = ttl;
    }

    public void setUrls(final String[] urls) {
        this.urls = urls;
    }

    /**
     * Greet the group, then answer it on a daemon thread and announce this server.
     * @throws DuplicateServerNameException if a server of this name answers the greeting
     */
    public void start() throws DuplicateServerNameException {
        try {
            InetAddress group = InetAddress.getByName(multicastAddress);
            // Every event this server sends carries this address, and answers to it come back
            // here.
            sourceAddress = InetAddress.getLocalHost().getHostAddress();
            // A unicast socket on greetingPort, separate from the group socket, so a refusal comes
            // back to it alone. It is closed before the group socket opens.
            try (DatagramSocket greeting = new DatagramSocket(greetingPort)) {
                greeting.setOption(StandardSocketOptions.IP_MULTICAST_TTL, Integer.valueOf(ttl));
                // Without a timeout, the receive below would wait forever whenever no server of
                // this name runs.
                greeting.setSoTimeout(greetingTimeout);
                // The greeting names greetingPort as the port to answer to.
                event(greetingPort, DiscEvent.STARTING).send(greeting, group, multicastPort);
                // Only the first datagram that comes in time is read. Null or any state other than
                // DUPLICATE_NAME lets start go on.
                DiscMessage answer = DiscMessage.receive(greeting);
                // The answering servers compare name and domain, so here only the state counts.
                if (answer instanceof DiscEvent && DiscEvent.DUPLICATE_NAME.equals(((DiscEvent) answer).getState())) {
                    // This is no IOException, so it passes both catches and reaches the caller.
                    throw new DuplicateServerNameException("A server named " + jonasName + " already runs in domain "
                            + domainName);
                }
            } catch (SocketTimeoutException e) {
                // Caught here before the outer IOException catch: silence until the timeout means
                // the name is free.
                logger.log(BasicLevel.DEBUG, "No server of the same name answered the greeting");
            }
            // Binds the group port, so this server hears the greetings, requests and announcements
            // sent to the group.
            socket = new MulticastSocket(multicastPort);
            socket.setTimeToLive(ttl);
            socket.joinGroup(group);
            // Daemon, so it never keeps the JVM running. It ends when stop closes the socket.
            Thread thread = new Thread(this, "DiscoveryManager");
            thread.setDaemon(true);
            thread.start();
            // The announcement names multicastPort for answers. If it comes back to this socket,
            // run sends no answer to a RUNNING event.
            event(multicastPort, DiscEvent.RUNNING).send(socket, group, multicastPort);
        } catch (IOException e) {
            throw new ServiceException("Discovery manager could not start", e);
        }
    }

    /**
     * Stop answering the group.
     */
    public void stop() {
        // Closing makes the blocked receive in run throw, and isClosed then ends its loop.
        socket.close();
    }

    /**
     * Answer a greeting with this server's name and domain, and each discovery request.
     */
    public void run() {
        while (!socket.isClosed()) {
            try {
                DiscMessage message = DiscMessage.receive(socket);
                DiscEvent answer = null;
                if (message instanceof DiscEvent) {
                    DiscEvent event = (DiscEvent) message;
                    // A greeting is refused only when both name and domain match, so the same name
                    // in another domain is allowed. jonasName and domainName must be set before
                    // start.
                    if (DiscEvent.STARTING.equals(event.getState()) && jonasName.equals(event.getServerName())
                            && domainName.equals(event.getDomainName())) {
                        answer = event(multicastPort, DiscEvent.DUPLICATE_NAME);
                    }
                } else if (message != null) {
                    // Any other non-null message is a discovery request and gets RUNNING.
                    // Announcements get no answer.
                    answer = event(multicastPort, DiscEvent.RUNNING);
                }
                if (answer != null) {
                    // Sent to the address and port the message names, not to the group, so only
                    // the asker receives it.
                    answer.send(socket, InetAddress.getByName(message.getSourceAddress()), message.getSourcePort());
                }
            } catch (IOException e) {
                // After stop, the error is the close itself and the loop ends. Other failures are
                // logged, and the loop goes on.
                if (!socket.isClosed()) {
                    logger.log(BasicLevel.ERROR, "Discovery manager could not answer", e);
                }
            }
        }
    }

    /**
     * @param port the port to answer to
     * @param state the state
     * @return this server's event in that state
     */
    private DiscEvent event(final int port, final String state) {
        // Built at each send, so a new name from setJonasName shows in the next answer.
        DiscEvent event = new DiscEvent(sourceAddress, port, jonasName, domainName, serverId, urls);
        event.setState(state);
        return event;
    }
}
