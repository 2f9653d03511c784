package org.ow2.jonas.discovery.internal.client;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.StandardSocketOptions;

import org.ow2.jonas.discovery.base.comm.DiscEvent;
import org.ow2.jonas.discovery.base.comm.DiscMessage;
import org.ow2.jonas.discovery.base.comm.DiscNotifier;

/**
 * Runs on the discovery master: once registered, it sends a discovery request to the group from
 * its source port and notifies each server event answered back to it.
 */
public class DiscoveryClient extends DiscNotifier implements DiscoveryClientMBean {

    private final int sourcePort;

    /**
     * @param multicastPort the port of the discovery group
     * @param multicastAddress the address of the discovery group
     * @param sourcePort the port that the answers come to
     */
    public DiscoveryClient(final int multicastPort, final String multicastAddress, final int sourcePort) {
        super(multicastPort, multicastAddress);
        this.sourcePort = sourcePort;
    }

    protected DatagramSocket open() throws IOException {
        // Bound to sourcePort, the port the request names for answers, so the answers come back to
        // this socket.
        DatagramSocket socket = new DatagramSocket(sourcePort);
        // Limits how far the multicast request travels. The default of 1 keeps it on the local
        // network.
        socket.setOption(StandardSocketOptions.IP_MULTICAST_TTL, Integer.valueOf(ttl));
        // The request goes out before run starts reading. Answers that arrive sooner wait in the
        // socket's buffer.
        new DiscMessage(InetAddress.getLocalHost().getHostAddress(), sourcePort).send(socket,
                InetAddress.getByName(multicastAddress), multicastPort);
        return socket;
    }

    protected boolean accepts(final DiscMessage message) {
        return message instanceof DiscEvent;
    }
}
