package org.ow2.jonas.discovery.base.comm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A discovery message, which says where to answer it: as such, a discovery request. Messages
 * travel serialized, one per UDP datagram.
 */
public class DiscMessage implements Serializable {

    /**
     * Sender and receiver must carry the same serialVersionUID, or receive gives null.
     */
    private static final long serialVersionUID = 1L;

    private final String sourceAddress;

    private final int sourcePort;

    /**
     * @param sourceAddress the address to answer to
     * @param sourcePort the port to answer to
     */
    public DiscMessage(final String sourceAddress, final int sourcePort) {
        this.sourceAddress = sourceAddress;
        this.sourcePort = sourcePort;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public int getSourcePort() {
        return sourcePort;
    }

    /**
     * Send this message in one datagram.
     * @param socket the socket to send from
     * @param address the address to send to
     * @param port the port to send to
     * @throws IOException if it could not be sent
     */
    public void send(final DatagramSocket socket, final InetAddress address, final int port) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream flushes the object's bytes into the buffer before they are read out.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(this);
        }
        // A message must fit in one datagram. If it is too large for that, send throws.
        socket.send(new DatagramPacket(bytes.toByteArray(), bytes.size(), address, port));
    }

    /**
     * Wait for the next datagram on a socket and read the message it carries.
     * @param socket the socket to receive on
     * @return the message, or null if the datagram carries none
     * @throws IOException if nothing could be received
     */
    public static DiscMessage receive(final DatagramSocket socket) throws IOException {
        // 65535 bytes holds any UDP datagram, so none is cut short.
        DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
        // Blocks until a datagram comes. A closed socket or a passed timeout throws here, outside
        // the catch below, and reaches the caller.
        socket.receive(packet);
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(packet.getData(), 0, packet.getLength()))) {
            return (DiscMessage) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            // A datagram that holds no DiscMessage gives null instead of an error, so the
            // listening loops go on to the next datagram.
            return null;
        }
    }
}
