package org.ow2.jonas.discovery.base.comm;

/**
 * What a server tells of itself: its names, its JMX connector URLs and its state.
 */
public class DiscEvent extends DiscMessage {

    /**
     * State of a server that greets the group at start.
     */
    public static final String STARTING = "starting";

    /**
     * State of a running server.
     */
    public static final String RUNNING = "running";

    /**
     * State that answers a greeting with a name already taken in the domain.
     */
    public static final String DUPLICATE_NAME = "duplicate name";

    /**
     * Events cross between servers serialized. Both ends must carry the same serialVersionUID, or
     * reading the event fails.
     */
    private static final long serialVersionUID = 1L;

    private final String serverName;

    private final String domainName;

    private final String serverId;

    /**
     * Kept and returned as given, without a copy. A later change to the caller's array shows in
     * the event.
     */
    private final String[] urls;

    /**
     * Null until setState is called. DiscoveryManager sets a state on every event it builds.
     */
    private String state;

    /**
     * @param sourceAddress the address to answer to
     * @param sourcePort the port to answer to
     * @param serverName the server name
     * @param domainName the management domain
     * @param serverId the server id
     * @param urls the server's JMX connector URLs
     */
    public DiscEvent(final String sourceAddress, final int sourcePort, final String serverName,
            final String domainName, final String serverId, final String[] urls) {
        super(sourceAddress, sourcePort);
        this.serverName = serverName;
        this.domainName = domainName;
        this.serverId = serverId;
        this.urls = urls;
    }

    public String getServerName() {
        return serverName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String[] getUrls() {
        return urls;
    }

    public String getState() {
        return state;
    }

    public void setState(final String state) {
        this.state = state;
    }
}
