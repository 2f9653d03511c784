package org.ow2.jonas.discovery.internal.enroller;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import org.ow2.jonas.discovery.base.comm.DiscEvent;
import org.ow2.jonas.discovery.base.comm.DiscMessage;
import org.ow2.jonas.discovery.base.comm.DiscNotifier;

/**
 * Runs on the discovery master: once registered, it joins the discovery group and notifies each
 * server announcement it hears.
 */
public class Enroller extends DiscNotifier implements EnrollerMBean {

    /**
     * @param multicastPort the port of the discovery group
     * @param multicastAddress the address of the discovery group
     */
    public Enroller(final int multicastPort, final String multicastAddress) {
        super(multicastPort, multicastAddress);
    }

    protected DatagramSocket open() throws IOException {
        // Bound to the group port so it hears what servers send to the group.
        MulticastSocket socket = new MulticastSocket(multicastPort);
        socket.joinGroup(InetAddress.getByName(multicastAddress));
        return socket;
    }

    /**
     * Greetings and discovery requests are no announcements.
     */
    protected boolean accepts(final DiscMessage message) {
        // Null and plain discovery requests fail the instanceof test. STARTING events are
        // greetings, so they are left out as well.
        return message instanceof DiscEvent && !DiscEvent.STARTING.equals(((DiscEvent) message).getState());
    }
}
