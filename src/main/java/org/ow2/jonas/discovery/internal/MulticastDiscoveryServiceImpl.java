/*
 * Runs the multicast discovery service of a JOnAS server and exposes its settings and state as a
 * management bean. doStart builds a DiscoveryManager from the listening address and port, greeting
 * port and greeting timeout, gives it the domain name, server name, time to live and the server's
 * JMX connector URLs, registers it and starts it. When the server is discovery master, doStart
 * also creates and registers an Enroller and a DiscoveryClient, then registers this object last;
 * doStop undoes this in reverse and stops the manager. Flags set once from the iPOJO
 * InstanceManager decide whether each field lives here or in the manager, and whether each method
 * reports entry and exit to it.
 */
package org.ow2.jonas.discovery.internal;

import java.util.ArrayList;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXServiceURL;

import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;
import org.objectweb.util.monolog.api.BasicLevel;
import org.ow2.jonas.discovery.base.BaseDiscovery;
import org.ow2.jonas.discovery.base.DuplicateServerNameException;
import org.ow2.jonas.discovery.base.comm.DiscEvent;
import org.ow2.jonas.discovery.internal.client.DiscoveryClient;
import org.ow2.jonas.discovery.internal.enroller.Enroller;
import org.ow2.jonas.discovery.internal.manager.DiscoveryManager;
import org.ow2.jonas.jmx.JmxService;
import org.ow2.jonas.lib.util.JonasObjectName;
import org.ow2.jonas.service.ServiceException;

/**
 * The jonas Discovery Service.
 */
public class MulticastDiscoveryServiceImpl extends BaseDiscovery implements MulticastDiscoveryServiceImplMBean, Pojo {

    /**
     * Address the manager, enroller and client are built with and that getListeningIp,
     * getDiscoveryAddress and getMulticastAddress report; read and written only through
     * _getlisteningIp and _setlisteningIp so the InstanceManager can hold it instead.
     */
    protected String listeningIp;

    /**
     * Port passed to the DiscoveryManager, Enroller and DiscoveryClient constructors;
     * setListeningPort and setMulticastPort both write it, and the port getters return it as an
     * int or a decimal string.
     */
    protected int listeningPort;

    /**
     * Port given to the DiscoveryManager together with the greeting timeout; only doStart reads it
     * to build the manager, so a change after start does not reach a running manager.
     */
    protected int greetingListeningPort;

    /**
     * Third constructor argument of the DiscoveryClient, read when createDiscClient runs; it plays
     * no part in building the DiscoveryManager or the Enroller.
     */
    protected int sourcePort;

    /**
     * Discovery manager created in doStart and used by doStop and by the name and domain
     * accessors; the constructor clears it, so those accessors need doStart to have run first.
     */
    DiscoveryManager dm;

    /**
     * Enroller that exists only while this server is discovery master; createEnroller replaces it
     * each time it is called.
     */
    Enroller enroller;

    /**
     * DiscoveryClient created alongside the enroller by createDiscClient and registered under the
     * discovery client object name of the domain.
     */
    private DiscoveryClient dc;

    /**
     * Default source port kept as text; no method in this class reads it.
     */
    protected static final String DISCOVERY_SOURCE_PORT_DEFAULT = "9888";

    protected static final String DISCOVERY_GREETING_PORT_DEFAULT = "9899";

    protected static final String DISCOVERY_GREETING_TIMEOUT_DEFAULT = "1000";

    /**************** Instance methods ************************/

    /**
     * Return the discovery address
     * @return discovery address
     */
    public String getDiscoveryAddress() {
        // When the InstanceManager watches this method, it is told of entry here and of exit, with
        // the return value, just before returning; every public method below follows this pattern.
        if (_MgetDiscoveryAddress) {
            _cm.entryCallback("getDiscoveryAddress");
        }
        // Goes through the accessor rather than the field so a value held by the InstanceManager
        // is returned when listeningIp is a managed field.
        java.lang.String retval = _getlisteningIp();
        if (_MgetDiscoveryAddress) {
            _cm.exitCallback("getDiscoveryAddress", retval);
        }
        return retval;
    }

    /**
     * Return the discovery port
     * @return discovery port
     */
    public String getDiscoveryPort() {
        if (_MgetDiscoveryPort) {
            _cm.entryCallback("getDiscoveryPort");
        }
        // Converts the port to text, e.g. a listening port of 9888 gives "9888".
        java.lang.String retval = String.valueOf(_getlisteningPort());
        if (_MgetDiscoveryPort) {
            _cm.exitCallback("getDiscoveryPort", retval);
        }
        return retval;
    }

    /**
     * Set the discovery address (i.e. multicast address is used)
     * @param address address
     */
    public void setMulticastAddress(final String address) {
        // A watched method's exit callback receives null as its result because the method returns
        // nothing.
        if (_MsetMulticastAddressjava_lang_String) {
            _cm.entryCallback("setMulticastAddressjava_lang_String");
        }
        // Writes the same value as setListeningIp, so the multicast address and the listening
        // address are one setting.
        _setlisteningIp(address);
        Object retval = null;
        if (_MsetMulticastAddressjava_lang_String) {
            _cm.exitCallback("setMulticastAddressjava_lang_String", retval);
        }
    }

    /**
     * Set the discovery port (i.e. multicast port)
     * @param port multicast port
     */
    public void setMulticastPort(final int port) {
        if (_MsetMulticastPortint) {
            _cm.entryCallback("setMulticastPortint");
        }
        _setlisteningPort(port);
        Object retval = null;
        if (_MsetMulticastPortint) {
            _cm.exitCallback("setMulticastPortint", retval);
        }
    }

    /**
     * Return the is discovery master.
     *
     * @return the is discovery master.
     */
    public Boolean getIsDiscoveryMaster() {
        if (_MgetIsDiscoveryMaster) {
            _cm.entryCallback("getIsDiscoveryMaster");
        }
        // Reads the inherited master flag and boxes it; the flag changes through doStart,
        // startDiscoveryMaster and setMaster.
        Boolean retval = Boolean.valueOf(isDiscoveryMaster);
        if (_MgetIsDiscoveryMaster) {
            _cm.exitCallback("getIsDiscoveryMaster", retval);
        }
        return retval;
    }

    /**
     * Make this server discovery master by creating the Enroller and the DiscoveryClient,
     * unless it already is.
     *
     * @exception JMException
     *                Could not register mBeans
     */
    public void startDiscoveryMaster() throws JMException {
        if (_MstartDiscoveryMaster) {
            _cm.entryCallback("startDiscoveryMaster");
        }
        // Skipping creation when already master keeps a second call from building and registering
        // a second enroller and client under the same object names.
        if (!isDiscoveryMaster) {
            createEnroller(jmxService.getDomainName());
            createDiscClient(jmxService.getDomainName());
            // The flag is set only after both beans are created and registered, so if either
            // creation throws it stays false.
            isDiscoveryMaster = true;
        }
        Object retval = null;
        if (_MstartDiscoveryMaster) {
            _cm.exitCallback("startDiscoveryMaster", retval);
        }
    }

    /**
     * Create the Enroller and register its MBean.
     *
     * @param domainName JOnAS domain name
     * @exception JMException
     *                Could not register mBeans
     */
    private void createEnroller(String domainName) throws JMException {
        if (_McreateEnrollerjava_lang_String) {
            _cm.entryCallback("createEnrollerjava_lang_String");
        }
        // Built from the current listening port and address, so later calls to the address or port
        // setters do not affect an enroller already created.
        _setenroller(new Enroller(_getlisteningPort(), _getlisteningIp()));
        // Time to live is copied at creation; setTtl afterwards changes only this service's value,
        // not the enroller's.
        _getenroller().setTimeToLive(ttl);
        // Registration can throw JMException, which reaches the caller through
        // startDiscoveryMaster or is wrapped in a ServiceException by doStart.
        jmxService.registerMBean(_getenroller(), JonasObjectName.discoveryEnroller(domainName));
        Object retval = null;
        if (_McreateEnrollerjava_lang_String) {
            _cm.exitCallback("createEnrollerjava_lang_String", retval);
        }
    }

    /**
     * Create the DiscoveryClient and register its MBean.
     *
     * @param domainName JOnAS domain name
     * @exception JMException
     *                Could not register mBeans.
     */
    private void createDiscClient(final String domainName) throws JMException {
        if (_McreateDiscClientjava_lang_String) {
            _cm.entryCallback("createDiscClientjava_lang_String");
        }
        // Built with the listening port and address plus the source port, so the source port must
        // be set before the client is created for it to take effect.
        _setdc(new DiscoveryClient(_getlisteningPort(), _getlisteningIp(), _getsourcePort()));
        // Uses the same inherited time to live as the manager and enroller.
        _getdc().setTimeToLive(ttl);
        jmxService.registerMBean(_getdc(), JonasObjectName.discoveryClient(domainName));
        Object retval = null;
        if (_McreateDiscClientjava_lang_String) {
            _cm.exitCallback("createDiscClientjava_lang_String", retval);
        }
    }


    /**
     * Receives the InstanceManager from the iPOJO runtime, which builds this component.
     */
    public MulticastDiscoveryServiceImpl (InstanceManager cm) {
        // Must come first: it stores the manager and sets every flag, and the setter calls below
        // check those flags to decide whether to write the plain field or call the manager.
        _setComponentManager(cm);
        if (_M$initorg_apache_felix_ipojo_InstanceManager) {
            _cm.entryCallback("$initorg_apache_felix_ipojo_InstanceManager");
        }
        // Clearing the address, manager and enroller goes through the setters, so a managed field
        // is cleared in the InstanceManager as well.
        _setlisteningIp(null);
        _setdm(null);
        _setenroller(null);

        Object retval = null;
        if (_M$initorg_apache_felix_ipojo_InstanceManager) {
            _cm.exitCallback("$initorg_apache_felix_ipojo_InstanceManager", retval);
        }
    }


    /**
     * Shared logger for the discovery category; doStart and doStop log at info level, the
     * accessors at debug level.
     */
    private static org.objectweb.util.monolog.api.Logger logger = org.ow2.jonas.lib.util.Log
            .getLogger("org.ow2.jonas.discovery");

    /**
     * Pattern used for every field accessor below: when the flag is false the plain field is used;
     * when true the value comes from the InstanceManager's getter callback under the field's name.
     */
    private java.lang.String _getlisteningIp() {
        if (!_FlisteningIp) {
            return listeningIp;
        }
     // The value is cast to String, so the manager must hold a String under this name.
     return (java.lang.String) _cm.getterCallback("listeningIp");
    }

    /**
     * Setters follow the same rule: a plain assignment when unmanaged, otherwise the value is
     * handed to the InstanceManager and the plain field is left untouched.
     */
    private void _setlisteningIp(java.lang.String v) {
        if (!_FlisteningIp) {
            listeningIp = v;
            return;
        }
        _cm.setterCallback("listeningIp", v);
    }

    private int _getlisteningPort() {
        if (!_FlisteningPort) {
            return listeningPort;
        }
     // Integer fields are held boxed by the manager and unboxed here; the cast needs an Integer to
     // be stored under this name.
     return ((java.lang.Integer) _cm.getterCallback("listeningPort")).intValue();
    }

    private void _setlisteningPort(int v) {
        if (!_FlisteningPort) {
            listeningPort = v;
            return;
        }
        // Boxes the port before handing it to the manager, matching the unboxing done in the
        // getter.
        _cm.setterCallback("listeningPort", new java.lang.Integer(v));
    }

    private int _getgreetingListeningPort() {
        if (!_FgreetingListeningPort) {
            return greetingListeningPort;
        }
     return ((java.lang.Integer) _cm.getterCallback("greetingListeningPort")).intValue();
    }

    private void _setgreetingListeningPort(int v) {
        if (!_FgreetingListeningPort) {
            greetingListeningPort = v;
            return;
        }
        _cm.setterCallback("greetingListeningPort", new java.lang.Integer(v));
    }

    private int _getsourcePort() {
        if (!_FsourcePort) {
            return sourcePort;
        }
     return ((java.lang.Integer) _cm.getterCallback("sourcePort")).intValue();
    }

    private void _setsourcePort(int v) {
        if (!_FsourcePort) {
            sourcePort = v;
            return;
        }
        _cm.setterCallback("sourcePort", new java.lang.Integer(v));
    }

    /**
     * Returns the manager-held DiscoveryManager when dm is a managed field, otherwise the field,
     * which is null until doStart.
     */
    private org.ow2.jonas.discovery.internal.manager.DiscoveryManager _getdm() {
        if (!_Fdm) {
            return dm;
        }
     return (org.ow2.jonas.discovery.internal.manager.DiscoveryManager) _cm.getterCallback("dm");
    }

    private void _setdm(org.ow2.jonas.discovery.internal.manager.DiscoveryManager v) {
        if (!_Fdm) {
            dm = v;
            return;
        }
        _cm.setterCallback("dm", v);
    }

    /**
     * Same routing for the enroller; the value is null until createEnroller runs unless the
     * manager supplies one.
     */
    private org.ow2.jonas.discovery.internal.enroller.Enroller _getenroller() {
        if (!_Fenroller) {
            return enroller;
        }
     return (org.ow2.jonas.discovery.internal.enroller.Enroller) _cm.getterCallback("enroller");
    }

    private void _setenroller(org.ow2.jonas.discovery.internal.enroller.Enroller v) {
        if (!_Fenroller) {
            enroller = v;
            return;
        }
        _cm.setterCallback("enroller", v);
    }

    /**
     * Same routing for the client; the value is set only by createDiscClient.
     */
    private org.ow2.jonas.discovery.internal.client.DiscoveryClient _getdc() {
        if (!_Fdc) {
            return dc;
        }
     return (org.ow2.jonas.discovery.internal.client.DiscoveryClient) _cm.getterCallback("dc");
    }

    private void _setdc(org.ow2.jonas.discovery.internal.client.DiscoveryClient v) {
        if (!_Fdc) {
            dc = v;
            return;
        }
        _cm.setterCallback("dc", v);
    }

    /**
     * Field flags start false and are set to true by _setComponentManager only for names the
     * InstanceManager reports as registered.
     */
    private boolean _FlisteningIp;

    private boolean _Fdm;

    private boolean _FlisteningPort;

    private boolean _FgreetingListeningPort;

    private boolean _FsourcePort;

    private boolean _Fenroller;

    private boolean _Fdc;

    private boolean _FDISCOVERY_GREETING_PORT_DEFAULT;

    private boolean _Flogger;

    private boolean _FDISCOVERY_GREETING_TIMEOUT_DEFAULT;

    private boolean _FDISCOVERY_SOURCE_PORT_DEFAULT;

    /**
     * Method flags follow the same rule; each public method checks its own flag before making
     * entry and exit callbacks.
     */
    private boolean _M$initorg_apache_felix_ipojo_InstanceManager;

    private boolean _MgetDiscoveryAddress;

    private boolean _MgetDiscoveryPort;

    private boolean _MsetMulticastAddressjava_lang_String;

    private boolean _MsetMulticastPortint;

    private boolean _MgetIsDiscoveryMaster;

    private boolean _MstartDiscoveryMaster;

    private boolean _McreateEnrollerjava_lang_String;

    private boolean _McreateDiscClientjava_lang_String;

    private boolean _MgetDiscEventjava_lang_Stringjava_lang_Stringjava_lang_String$java_lang_String;

    /**
     * Builds a discovery event from the given server name, domain name, connector URLs and state;
     * it does not read this service's address or ports.
     */
    public DiscEvent getDiscEvent(java.lang.String serverName, java.lang.String domainName, java.lang.String[] connectorURLs, java.lang.String state) {
        if (_MgetDiscEventjava_lang_Stringjava_lang_Stringjava_lang_String$java_lang_String) {
            _cm.entryCallback("getDiscEventjava_lang_Stringjava_lang_Stringjava_lang_String$java_lang_String");
        }
        String sourceAddress = null;
        // This local shadows the sourcePort field, so the event always carries port 0, together
        // with a null source address and a null server id.
        int sourcePort = 0;
        String serverId = null;
        DiscEvent discEvent = new DiscEvent(sourceAddress, sourcePort, serverName, domainName, serverId, connectorURLs);
        // The state is set after construction because the constructor takes no state argument.
        discEvent.setState(state);
        if (_MgetDiscEventjava_lang_Stringjava_lang_Stringjava_lang_String$java_lang_String) {
            _cm.exitCallback("getDiscEventjava_lang_Stringjava_lang_Stringjava_lang_String$java_lang_String", discEvent);
        }
        return discEvent;
    }

    private boolean _MdoStart;

    public String getDiscoveryProtocolVersion() {
        if (_MgetDiscoveryProtocolVersion) {
            _cm.entryCallback("getDiscoveryProtocolVersion");
        }
        // Protocol version is a fixed text value.
        java.lang.String retval = "1.1";
        if (_MgetDiscoveryProtocolVersion) {
            _cm.exitCallback("getDiscoveryProtocolVersion", retval);
        }
        return retval;
    }

    private boolean _MgetDiscoveryProtocolVersion;

    public String getDiscoveryTtl() {
        if (_MgetDiscoveryTtl) {
            _cm.entryCallback("getDiscoveryTtl");
        }
        // Boxes and converts the inherited time to live, e.g. 1 becomes "1".
        java.lang.String retval = (new Integer(ttl)).toString();
        if (_MgetDiscoveryTtl) {
            _cm.exitCallback("getDiscoveryTtl", retval);
        }
        return retval;
    }

    private boolean _MgetDiscoveryTtl;

    public ObjectName getDiscoveryClient() {
        if (_MgetDiscoveryClient) {
            _cm.entryCallback("getDiscoveryClient");
        }
        ObjectName retval = null;
        if (_MgetDiscoveryClient) {
            _cm.exitCallback("getDiscoveryClient", retval);
        }
        return retval;
    }

    private boolean _MgetDiscoveryClient;

    public ObjectName getDiscoveryManager() throws MalformedObjectNameException {
        if (_MgetDiscoveryManager) {
            _cm.entryCallback("getDiscoveryManager");
        }
        // Builds the name from the current domain rather than keeping it, so it matches the name
        // used at registration as long as the domain name is unchanged.
        ObjectName retval = JonasObjectName.discoveryManager(jmxService.getDomainName());
        if (_MgetDiscoveryManager) {
            _cm.exitCallback("getDiscoveryManager", retval);
        }
        return retval;
    }

    private boolean _MgetDiscoveryManager;

    public ObjectName getEnroller() throws MalformedObjectNameException {
        if (_MgetEnroller) {
            _cm.entryCallback("getEnroller");
        }
        // Returns the enroller's object name whether or not an enroller is registered; it does not
        // check master status.
        ObjectName retval = JonasObjectName.discoveryEnroller(jmxService.getDomainName());
        if (_MgetEnroller) {
            _cm.exitCallback("getEnroller", retval);
        }
        return retval;
    }

    private boolean _MgetEnroller;

    public void setJmxService(org.ow2.jonas.jmx.JmxService jmxService) {
        if (_MsetJmxServiceorg_ow2_jonas_jmx_JmxService) {
            _cm.entryCallback("setJmxServiceorg_ow2_jonas_jmx_JmxService");
        }
        // Stores the JMX service in the inherited field; doStart, doStop and the name getters all
        // require it before they run.
        this.jmxService = jmxService;
        Object retval = null;
        if (_MsetJmxServiceorg_ow2_jonas_jmx_JmxService) {
            _cm.exitCallback("setJmxServiceorg_ow2_jonas_jmx_JmxService", retval);
        }
    }

    private boolean _MsetJmxServiceorg_ow2_jonas_jmx_JmxService;

    /**
     * Start sequence: read master status, build and configure the manager, collect connector URLs,
     * register the manager, start it, create the master beans if needed, then register this
     * service. Each failure is reported to the InstanceManager's exit callback and thrown as a
     * ServiceException.
     */
    protected void doStart() throws ServiceException {
        if (_MdoStart) {
            _cm.entryCallback("doStart");
        }
        // Master status comes from the server properties at each start, overwriting any value set
        // earlier through setMaster.
        isDiscoveryMaster = getServerProperties().isMaster();
        // The manager is built from the current address, ports and greeting timeout; the setters
        // used later for domain and server name change only the manager, not these settings.
        _setdm(new DiscoveryManager(jmxService.getJonasServerName(), _getlisteningPort(), _getlisteningIp(), _getgreetingListeningPort(),
                greetingAckTimeOut));
        String domainName = jmxService.getDomainName();
        _getdm().setDomainName(domainName);
        _getdm().setJonasName(jmxService.getJonasServerName());
        _getdm().setTimeToLive(ttl);

        // Only non-null connector URLs are kept, in their original order; e.g. [u1, null, u2]
        // gives a list and an array of two strings.
        JMXServiceURL[] connectorServerURLs = jmxService.getConnectorServerURLs();

        // Replaces any list set earlier through setUrls or setUrlsList, so getUrls reports the
        // connector URLs after a start.
        urlsList = new ArrayList<String>();
        for (int i = 0; i < connectorServerURLs.length; i++) {
            if (connectorServerURLs[i] != null) {
                urlsList.add(connectorServerURLs[i].toString());
            }
        }
        // Copies the list into a fresh array of the same size for the manager.
        String[] urls = new String[urlsList.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = (String) urlsList.get(i);
        }
        _getdm().setUrls(urls);

        // The manager is registered before it starts so the unregister step below has something to
        // remove if starting fails.
        try {
            jmxService.registerMBean(_getdm(), JonasObjectName.discoveryManager(domainName));
        } catch (MalformedObjectNameException e) {
            e.printStackTrace();
            ServiceException retval0 = new ServiceException("Problem when starting the Discovery Service:", e);
            if (_MdoStart) {
                _cm.exitCallback("doStart", retval0);
            }
            throw retval0;
        }
        try {
            _getdm().start();
        } catch (DuplicateServerNameException e1) {
            String errMsg = "Discovery manager failed to start due to a pre-existing server in the domain with the same name.";
            logger.log(BasicLevel.ERROR, errMsg, e1);
            // Unregister the discovery manager MBean registered above
            try {
                // If building the object name for unregistering fails, that error is thrown
                // instead of the duplicate-name error.
                jmxService.unregisterMBean(JonasObjectName.discoveryManager(domainName));
            } catch (MalformedObjectNameException e2) {
                e2.printStackTrace();
                ServiceException retval1 = new ServiceException("Problem when starting the Discovery Service:", e2);
                if (_MdoStart) {
                    _cm.exitCallback("doStart", retval1);
                }
                throw retval1;
            }
            // Wraps the duplicate-name error as the cause of the ServiceException thrown to the
            // caller.
            ServiceException retval2 = new ServiceException("Problem when starting the Discovery Service:", e1);
            if (_MdoStart) {
                _cm.exitCallback("doStart", retval2);
            }
            throw retval2;
        }
        // Master-only beans are created only after the manager has started without a
        // duplicate-name error.
        if (isDiscoveryMaster) {
            try {
                createEnroller(domainName);
            } catch (JMException e2) {
                ServiceException retval3 = new ServiceException("Problem when starting the Discovery Service: ", e2);
                if (_MdoStart) {
                    _cm.exitCallback("doStart", retval3);
                }
                throw retval3;
            }
            // A failure here happens after the enroller is already registered; this method does
            // not unregister it.
            try {
                createDiscClient(domainName);
            } catch (JMException e2) {
                ServiceException retval4 = new ServiceException("Problem when starting the Discovery Service: ", e2);
                if (_MdoStart) {
                    _cm.exitCallback("doStart", retval4);
                }
                throw retval4;
            }
        }
        // This service's own bean is registered last, after all earlier steps succeed.
        jmxService.registerMBean(this, JonasObjectName.discoveryService(domainName));
        logger.log(BasicLevel.INFO, "Multicast discovery started successfully");
        Object retval5 = null;
        if (_MdoStart) {
            _cm.exitCallback("doStart", retval5);
        }
    }

    private boolean _MdoStop;

    /**
     * Unregisters this service's bean, then the enroller and client when master, then the manager,
     * and stops the manager last; a malformed object name ends the method before the manager is
     * stopped.
     */
    protected void doStop() throws ServiceException {
        if (_MdoStop) {
            _cm.entryCallback("doStop");
        }
        // Unregister the mbean
        jmxService.unregisterMBean(JonasObjectName.discoveryService(jmxService.getDomainName()));
        // then those of the enroller, client and discovery manager, and stop the manager
        String domainName = jmxService.getDomainName();
        try {
            // Uses the current master flag, so the enroller and client beans are removed only if
            // the flag is still true.
            if (isDiscoveryMaster) {
                jmxService.unregisterMBean(JonasObjectName.discoveryEnroller(domainName));
                jmxService.unregisterMBean(JonasObjectName.discoveryClient(domainName));
            }
            jmxService.unregisterMBean(JonasObjectName.discoveryManager(domainName));
        } catch (MalformedObjectNameException e) {
            ServiceException retval0 = new ServiceException("Problem when stopping the Discovery Service:", e);
            if (_MdoStop) {
                _cm.exitCallback("doStop", retval0);
            }
            throw retval0;
        }
        // Requires dm from doStart; it is null if the service never started and dm is not a
        // managed field.
        _getdm().stop();
        logger.log(BasicLevel.INFO, "Multicast discovery stopped successfully");
        Object retval = null;
        if (_MdoStop) {
            _cm.exitCallback("doStop", retval);
        }
    }

    public int getGreetingTimeout() {
        if (_MgetGreetingTimeout) {
            _cm.entryCallback("getGreetingTimeout");
        }
        // Boxes and then unboxes the inherited greeting timeout so the exit callback receives an
        // object.
        Integer retval = new Integer(greetingAckTimeOut);
        if (_MgetGreetingTimeout) {
            _cm.exitCallback("getGreetingTimeout", retval);
        }
        return retval.intValue();
    }

    private boolean _MgetGreetingTimeout;

    public JmxService getJmxService() {
        if (_MgetJmxService) {
            _cm.entryCallback("getJmxService");
        }
        JmxService retval = jmxService;
        if (_MgetJmxService) {
            _cm.exitCallback("getJmxService", retval);
        }
        return retval;
    }

    private boolean _MgetJmxService;

    public String getListeningIp() {
        if (_MgetListeningIp) {
            _cm.entryCallback("getListeningIp");
        }
        String retval = _getlisteningIp();
        if (_MgetListeningIp) {
            _cm.exitCallback("getListeningIp", retval);
        }
        return retval;
    }

    private boolean _MgetListeningIp;

    public int getListeningPort() {
        if (_MgetListeningPort) {
            _cm.entryCallback("getListeningPort");
        }
        // The port is boxed so the exit callback can receive it as an object, then unboxed for the
        // int result.
        Integer retval = new Integer(_getlisteningPort());
        if (_MgetListeningPort) {
            _cm.exitCallback("getListeningPort", retval);
        }
        return retval.intValue();
    }

    private boolean _MgetListeningPort;

    public int getSourcePort() {
        if (_MgetSourcePort) {
            _cm.entryCallback("getSourcePort");
        }
        Integer retval = new Integer(_getsourcePort());
        if (_MgetSourcePort) {
            _cm.exitCallback("getSourcePort", retval);
        }
        return retval.intValue();
    }

    private boolean _MgetSourcePort;

    public int getTtl() {
        if (_MgetTtl) {
            _cm.entryCallback("getTtl");
        }
        Integer retval = new Integer(ttl);
        if (_MgetTtl) {
            _cm.exitCallback("getTtl", retval);
        }
        return retval.intValue();
    }

    private boolean _MgetTtl;

    public void setListeningIp(String listeningIp) {
        if (_MsetListeningIpjava_lang_String) {
            _cm.entryCallback("setListeningIpjava_lang_String");
        }
        _setlisteningIp(listeningIp);
        Object retval = null;
        if (_MsetListeningIpjava_lang_String) {
            _cm.exitCallback("setListeningIpjava_lang_String", retval);
        }
    }

    private boolean _MsetListeningIpjava_lang_String;

    public void setListeningPort(int listeningPort) {
        if (_MsetListeningPortint) {
            _cm.entryCallback("setListeningPortint");
        }
        _setlisteningPort(listeningPort);
        Object retval = null;
        if (_MsetListeningPortint) {
            _cm.exitCallback("setListeningPortint", retval);
        }
    }

    private boolean _MsetListeningPortint;

    /**
     * Changes only the flag; it creates or removes no enroller or client, and the next doStart
     * overwrites it from the server properties.
     */
    public void setMaster(boolean isDiscoveryMaster) {
        if (_MsetMasterboolean) {
            _cm.entryCallback("setMasterboolean");
        }
        this.isDiscoveryMaster = isDiscoveryMaster;
        Object retval = null;
        if (_MsetMasterboolean) {
            _cm.exitCallback("setMasterboolean", retval);
        }
    }

    private boolean _MsetMasterboolean;

    public void setSourcePort(int sourcePort) {
        if (_MsetSourcePortint) {
            _cm.entryCallback("setSourcePortint");
        }
        logger.log(BasicLevel.DEBUG, "Setting source port \n");
        _setsourcePort(sourcePort);
        Object retval = null;
        if (_MsetSourcePortint) {
            _cm.exitCallback("setSourcePortint", retval);
        }
    }

    private boolean _MsetSourcePortint;

    /**
     * A new time to live reaches enrollers and clients created afterwards, and reaches the manager
     * only when doStart builds it again.
     */
    public void setTtl(int ttl) {
        if (_MsetTtlint) {
            _cm.entryCallback("setTtlint");
        }
        logger.log(BasicLevel.DEBUG, "Setting ttl \n");
        this.ttl = ttl;
        Object retval = null;
        if (_MsetTtlint) {
            _cm.exitCallback("setTtlint", retval);
        }
    }

    private boolean _MsetTtlint;

    /**
     * Stores the given list as is, so later changes the caller makes to it are visible through
     * getUrlsList and getUrls.
     */
    public void setUrlsList(ArrayList urlsList) {
        if (_MsetUrlsListjava_util_ArrayList) {
            _cm.entryCallback("setUrlsListjava_util_ArrayList");
        }
        logger.log(BasicLevel.DEBUG, "Setting urls \n");
        this.urlsList = urlsList;
        Object retval = null;
        if (_MsetUrlsListjava_util_ArrayList) {
            _cm.exitCallback("setUrlsListjava_util_ArrayList", retval);
        }
    }

    private boolean _MsetUrlsListjava_util_ArrayList;

    /**
     * Reads through the accessor so a greeting port held by the InstanceManager is returned.
     */
    public int getGreetingPort() {
        if (_MgetGreetingPort) {
            _cm.entryCallback("getGreetingPort");
        }
        logger.log(BasicLevel.DEBUG, "Getting greeting listening port \n");
        Integer retval = new Integer(_getgreetingListeningPort());
        if (_MgetGreetingPort) {
            _cm.exitCallback("getGreetingPort", retval);
        }
        return retval.intValue();
    }

    private boolean _MgetGreetingPort;

    /**
     * Takes effect only when doStart next builds a manager, which is the only place the greeting
     * port is read.
     */
    public void setGreetingPort(int port) {
        if (_MsetGreetingPortint) {
            _cm.entryCallback("setGreetingPortint");
        }
        logger.log(BasicLevel.DEBUG, "Setting greeting port \n");
        _setgreetingListeningPort(port);
        Object retval = null;
        if (_MsetGreetingPortint) {
            _cm.exitCallback("setGreetingPortint", retval);
        }
    }

    private boolean _MsetGreetingPortint;

    /**
     * Like the greeting port, the timeout is passed to the manager only when doStart builds it.
     */
    public void setGreetingTimeout(int timeout) {
        if (_MsetGreetingTimeoutint) {
            _cm.entryCallback("setGreetingTimeoutint");
        }
        logger.log(BasicLevel.DEBUG, "Setting greeting timeout \n");
        greetingAckTimeOut = timeout;
        Object retval = null;
        if (_MsetGreetingTimeoutint) {
            _cm.exitCallback("setGreetingTimeoutint", retval);
        }
    }

    private boolean _MsetGreetingTimeoutint;

    /**
     * Returns the current list itself, so changes to it affect getUrls.
     */
    public ArrayList getUrlsList() {
        if (_MgetUrlsList) {
            _cm.entryCallback("getUrlsList");
        }
        logger.log(BasicLevel.DEBUG, "Setting urls \n");
        ArrayList retval = urlsList;
        if (_MgetUrlsList) {
            _cm.exitCallback("getUrlsList", retval);
        }
        return retval;
    }

    private boolean _MgetUrlsList;

    public boolean isDiscoveryMaster() {
        if (_MisDiscoveryMaster) {
            _cm.entryCallback("isDiscoveryMaster");
        }
        logger.log(BasicLevel.DEBUG, "Checking if discovery is master \n");
        // Wraps the flag in a Boolean so the exit callback gets an object, then unwraps it.
        Boolean retval = new Boolean(isDiscoveryMaster);
        if (_MisDiscoveryMaster) {
            _cm.exitCallback("isDiscoveryMaster", retval);
        }
        return retval.booleanValue();
    }

    private boolean _MisDiscoveryMaster;

    public String getJonasName() {
        if (_MgetJonasName) {
            _cm.entryCallback("getJonasName");
        }
        logger.log(BasicLevel.DEBUG, "Getting name \n");
        // Reads the name from the manager, which doStart sets to the JMX service's server name.
        String retval = _getdm().getJonasName();
        if (_MgetJonasName) {
            _cm.exitCallback("getJonasName", retval);
        }
        return retval;
    }

    private boolean _MgetJonasName;

    public MBeanServer getMbeanServer() {
        if (_MgetMbeanServer) {
            _cm.entryCallback("getMbeanServer");
        }
        logger.log(BasicLevel.DEBUG, "Getting MBean server \n");
        // Asks the JMX service for its MBean server on each call; nothing is stored here.
        MBeanServer retval = jmxService.getJmxServer();
        if (_MgetMbeanServer) {
            _cm.exitCallback("getMbeanServer", retval);
        }
        return retval;
    }

    private boolean _MgetMbeanServer;

    public ObjectName getMyOn() {
        if (_MgetMyOn) {
            _cm.entryCallback("getMyOn");
        }
        logger.log(BasicLevel.DEBUG, "Getting ObjectName \n");
        // Returns the same name this service is registered and unregistered under in doStart and
        // doStop.
        ObjectName retval = JonasObjectName.discoveryService(jmxService.getDomainName());
        if (_MgetMyOn) {
            _cm.exitCallback("getMyOn", retval);
        }
        return retval;
    }

    private boolean _MgetMyOn;

    public String getServerId() {
        if (_MgetServerId) {
            _cm.entryCallback("getServerId");
        }
        logger.log(BasicLevel.DEBUG, "Getting server ID \n");
        // The server id reported is the JOnAS server name from the JMX service.
        String retval = jmxService.getJonasServerName();
        if (_MgetServerId) {
            _cm.exitCallback("getServerId", retval);
        }
        return retval;
    }

    private boolean _MgetServerId;

    public String[] getUrls() {
        if (_MgetUrls) {
            _cm.entryCallback("getUrls");
        }
        logger.log(BasicLevel.DEBUG, "Getting urls \n");
        // Copies the current list into a new String array, so the caller gets a snapshot.
        String[] retval = (String[]) urlsList.toArray(new String[urlsList.size()]);
        if (_MgetUrls) {
            _cm.exitCallback("getUrls", retval);
        }
        return retval;
    }

    private boolean _MgetUrls;

    public void setDomainName(String domainName) {
        if (_MsetDomainNamejava_lang_String) {
            _cm.entryCallback("setDomainNamejava_lang_String");
        }
        logger.log(BasicLevel.DEBUG, "Setting domain name \n");
        // Changes the domain only in the manager; the object names built by other methods still
        // use the JMX service's domain.
        _getdm().setDomainName(domainName);
        Object retval = null;
        if (_MsetDomainNamejava_lang_String) {
            _cm.exitCallback("setDomainNamejava_lang_String", retval);
        }
    }

    public void setJonasName(String jonasName) {
        if (_MsetJonasNamejava_lang_String) {
            _cm.entryCallback("setJonasNamejava_lang_String");
        }
        logger.log(BasicLevel.DEBUG, "Setting name \n");
        // Changes the name held by the manager, which getJonasName then returns.
        _getdm().setJonasName(jonasName);
        Object retval = null;
        if (_MsetJonasNamejava_lang_String) {
            _cm.exitCallback("setJonasNamejava_lang_String", retval);
        }
    }

    private boolean _MsetJonasNamejava_lang_String;

    public void setMbeanServer(MBeanServer server) {
        if (_MsetMbeanServerjavax_management_MBeanServer) {
            _cm.entryCallback("setMbeanServerjavax_management_MBeanServer");
        }
        logger.log(BasicLevel.DEBUG, "Setting MBean server: not yet implemented \n");
        Object retval = null;
        if (_MsetMbeanServerjavax_management_MBeanServer) {
            _cm.exitCallback("setMbeanServerjavax_management_MBeanServer", retval);
        }
    }

    private boolean _MsetMbeanServerjavax_management_MBeanServer;

    public void setMyOn(ObjectName name) {
        if (_MsetMyOnjavax_management_ObjectName) {
            _cm.entryCallback("setMyOnjavax_management_ObjectName");
        }
        logger.log(BasicLevel.DEBUG, "Setting ObjectName: not yet implemented \n");
        Object retval = null;
        if (_MsetMyOnjavax_management_ObjectName) {
            _cm.exitCallback("setMyOnjavax_management_ObjectName", retval);
        }
    }

    private boolean _MsetMyOnjavax_management_ObjectName;

    public void setServerId(String serverId) {
        if (_MsetServerIdjava_lang_String) {
            _cm.entryCallback("setServerIdjava_lang_String");
        }
        logger.log(BasicLevel.DEBUG, "Setting  server ID: not yet implemented \n");
        Object retval = null;
        if (_MsetServerIdjava_lang_String) {
            _cm.exitCallback("setServerIdjava_lang_String", retval);
        }
    }

    private boolean _MsetServerIdjava_lang_String;

    public void setUrls(String[] urls) {
        if (_MsetUrlsjava_lang_String$) {
            _cm.entryCallback("setUrlsjava_lang_String$");
        }
        logger.log(BasicLevel.DEBUG, "Setting server urls \n");
        // Replaces the list with a new list holding the same elements in order.
        this.urlsList = toArrayList(urls);
        Object retval = null;
        if (_MsetUrlsjava_lang_String$) {
            _cm.exitCallback("setUrlsjava_lang_String$", retval);
        }
    }

    private boolean _MsetDomainNamejava_lang_String;

    private boolean _MsetUrlsjava_lang_String$;

    /**
     * Copies the array elements in order into a new list; a null array makes urls.length throw,
     * which is caught and replaced with a NullPointerException carrying an explanatory message.
     */
    private ArrayList toArrayList(final String[] urls) throws NullPointerException {
        if (_MtoArrayListjava_lang_String$) {
            _cm.entryCallback("toArrayListjava_lang_String$");
        }
        ArrayList retval = new ArrayList();
        try {
            for (int i = 0; i < urls.length; i++) {
                retval.add(urls[i]);
            }
        } catch (NullPointerException e) {
            String msg = "NullPointerException thrown in JgroupsDiscoveryServiceImpl. Urls list must not be null in toArrayList method \n"
                    + e;
            // This exception, like a normal result, is passed to the exit callback before it is
            // thrown.
            NullPointerException retval0 = new NullPointerException(msg);
            if (_MtoArrayListjava_lang_String$) {
                _cm.exitCallback("toArrayListjava_lang_String$", retval0);
            }
            throw retval0;
        }
        if (_MtoArrayListjava_lang_String$) {
            _cm.exitCallback("toArrayListjava_lang_String$", retval);
        }
        return retval;
    }

    public String getMulticastAddress() {
        if (_MgetMulticastAddress) {
            _cm.entryCallback("getMulticastAddress");
        }
        // Calls the public getter, so when both methods are watched the InstanceManager gets
        // callbacks for getListeningIp nested inside those for this method.
        java.lang.String retval = getListeningIp();
        if (_MgetMulticastAddress) {
            _cm.exitCallback("getMulticastAddress", retval);
        }
        return retval;
    }

    private boolean _MtoArrayListjava_lang_String$;

    public String getMulticastPort() {
        if (_MgetMulticastPort) {
            _cm.entryCallback("getMulticastPort");
        }
        // Same text as getDiscoveryPort, e.g. port 9888 gives "9888".
        java.lang.String retval = (new Integer(_getlisteningPort())).toString();
        if (_MgetMulticastPort) {
            _cm.exitCallback("getMulticastPort", retval);
        }
        return retval;
    }

    private boolean _MgetMulticastAddress;

    private boolean _MgetMulticastPort;

    /**
     * Runs once from the constructor: it stores the manager and sets each field and method flag
     * whose name the manager reports. A name that is missing or a null set leaves the flag false,
     * so that member works without the manager.
     */
    private void _setComponentManager(InstanceManager cm) {
        _cm = cm;

        // Set field management flags
        java.util.Set registredFields = _cm.getRegistredFields();
        // Field names are matched exactly, so a renamed field would stop being routed through the
        // manager.
        if (registredFields != null) {
            if (registredFields.contains("sourcePort")) {
                _FsourcePort = true;
            }
            if (registredFields.contains("listeningIp")) {
                _FlisteningIp = true;
            }
            if (registredFields.contains("enroller")) {
                _Fenroller = true;
            }
            if (registredFields.contains("listeningPort")) {
                _FlisteningPort = true;
            }
            if (registredFields.contains("greetingListeningPort")) {
                _FgreetingListeningPort = true;
            }
            if (registredFields.contains("DISCOVERY_GREETING_PORT_DEFAULT")) {
                _FDISCOVERY_GREETING_PORT_DEFAULT = true;
            }
            if (registredFields.contains("dc")) {
                _Fdc = true;
            }
            if (registredFields.contains("dm")) {
                _Fdm = true;
            }
            if (registredFields.contains("logger")) {
                _Flogger = true;
            }
            if (registredFields.contains("DISCOVERY_GREETING_TIMEOUT_DEFAULT")) {
                _FDISCOVERY_GREETING_TIMEOUT_DEFAULT = true;
            }
            if (registredFields.contains("DISCOVERY_SOURCE_PORT_DEFAULT")) {
                _FDISCOVERY_SOURCE_PORT_DEFAULT = true;
            }
        }

        // Set method management flags
        java.util.Set registredMethods = _cm.getRegistredMethods();
        // Method keys are the method name with its parameter types appended, so overloads get
        // distinct flags; e.g. setMulticastPort(int) is matched as setMulticastPortint.
        if (registredMethods != null) {
            if (registredMethods.contains("$initorg_apache_felix_ipojo_InstanceManager")) {
                _M$initorg_apache_felix_ipojo_InstanceManager = true;
            }
            if (registredMethods.contains("getDiscoveryAddress")) {
                _MgetDiscoveryAddress = true;
            }
            if (registredMethods.contains("getDiscoveryPort")) {
                _MgetDiscoveryPort = true;
            }
            if (registredMethods.contains("setMulticastAddressjava_lang_String")) {
                _MsetMulticastAddressjava_lang_String = true;
            }
            if (registredMethods.contains("setMulticastPortint")) {
                _MsetMulticastPortint = true;
            }
            if (registredMethods.contains("getIsDiscoveryMaster")) {
                _MgetIsDiscoveryMaster = true;
            }
            if (registredMethods.contains("startDiscoveryMaster")) {
                _MstartDiscoveryMaster = true;
            }
            if (registredMethods.contains("createEnrollerjava_lang_String")) {
                _McreateEnrollerjava_lang_String = true;
            }
            if (registredMethods.contains("createDiscClientjava_lang_String")) {
                _McreateDiscClientjava_lang_String = true;
            }
            if (registredMethods.contains("doStart")) {
                _MdoStart = true;
            }
            if (registredMethods.contains("doStop")) {
                _MdoStop = true;
            }
            if (registredMethods.contains("getDiscEventjava_lang_Stringjava_lang_Stringjava_lang_String$java_lang_String")) {
                _MgetDiscEventjava_lang_Stringjava_lang_Stringjava_lang_String$java_lang_String = true;
            }
            if (registredMethods.contains("getDiscoveryProtocolVersion")) {
                _MgetDiscoveryProtocolVersion = true;
            }
            if (registredMethods.contains("getDiscoveryTtl")) {
                _MgetDiscoveryTtl = true;
            }
            if (registredMethods.contains("getDiscoveryClient")) {
                _MgetDiscoveryClient = true;
            }
            if (registredMethods.contains("getDiscoveryManager")) {
                _MgetDiscoveryManager = true;
            }
            if (registredMethods.contains("getEnroller")) {
                _MgetEnroller = true;
            }
            if (registredMethods.contains("setJmxServiceorg_ow2_jonas_jmx_JmxService")) {
                _MsetJmxServiceorg_ow2_jonas_jmx_JmxService = true;
            }
            if (registredMethods.contains("getGreetingTimeout")) {
                _MgetGreetingTimeout = true;
            }
            if (registredMethods.contains("getJmxService")) {
                _MgetJmxService = true;
            }
            if (registredMethods.contains("getListeningIp")) {
                _MgetListeningIp = true;
            }
            if (registredMethods.contains("getListeningPort")) {
                _MgetListeningPort = true;
            }
            if (registredMethods.contains("getSourcePort")) {
                _MgetSourcePort = true;
            }
            if (registredMethods.contains("getTtl")) {
                _MgetTtl = true;
            }
            if (registredMethods.contains("setListeningIpjava_lang_String")) {
                _MsetListeningIpjava_lang_String = true;
            }
            if (registredMethods.contains("setListeningPortint")) {
                _MsetListeningPortint = true;
            }
            if (registredMethods.contains("setMasterboolean")) {
                _MsetMasterboolean = true;
            }
            if (registredMethods.contains("setSourcePortint")) {
                _MsetSourcePortint = true;
            }
            if (registredMethods.contains("setTtlint")) {
                _MsetTtlint = true;
            }
            if (registredMethods.contains("setUrlsListjava_util_ArrayList")) {
                _MsetUrlsListjava_util_ArrayList = true;
            }
            if (registredMethods.contains("getGreetingPort")) {
                _MgetGreetingPort = true;
            }
            if (registredMethods.contains("setGreetingPortint")) {
                _MsetGreetingPortint = true;
            }
            if (registredMethods.contains("setGreetingTimeoutint")) {
                _MsetGreetingTimeoutint = true;
            }
            if (registredMethods.contains("getUrlsList")) {
                _MgetUrlsList = true;
            }
            if (registredMethods.contains("isDiscoveryMaster")) {
                _MisDiscoveryMaster = true;
            }
            if (registredMethods.contains("getJonasName")) {
                _MgetJonasName = true;
            }
            if (registredMethods.contains("getMbeanServer")) {
                _MgetMbeanServer = true;
            }
            if (registredMethods.contains("getMyOn")) {
                _MgetMyOn = true;
            }
            if (registredMethods.contains("getServerId")) {
                _MgetServerId = true;
            }
            if (registredMethods.contains("getUrls")) {
                _MgetUrls = true;
            }
            if (registredMethods.contains("setDomainNamejava_lang_String")) {
                _MsetDomainNamejava_lang_String = true;
            }
            if (registredMethods.contains("setJonasNamejava_lang_String")) {
                _MsetJonasNamejava_lang_String = true;
            }
            if (registredMethods.contains("setMbeanServerjavax_management_MBeanServer")) {
                _MsetMbeanServerjavax_management_MBeanServer = true;
            }
            if (registredMethods.contains("setMyOnjavax_management_ObjectName")) {
                _MsetMyOnjavax_management_ObjectName = true;
            }
            if (registredMethods.contains("setServerIdjava_lang_String")) {
                _MsetServerIdjava_lang_String = true;
            }
            if (registredMethods.contains("setUrlsjava_lang_String$")) {
                _MsetUrlsjava_lang_String$ = true;
            }
            if (registredMethods.contains("toArrayListjava_lang_String$")) {
                _MtoArrayListjava_lang_String$ = true;
            }
            if (registredMethods.contains("getMulticastAddress")) {
                _MgetMulticastAddress = true;
            }
            if (registredMethods.contains("getMulticastPort")) {
                _MgetMulticastPort = true;
            }
        }

    }

    /**
     * Returns the InstanceManager as this object's component instance, as the iPOJO Pojo interface
     * requires.
     */
    public org.apache.felix.ipojo.ComponentInstance getComponentInstance() {
        return _cm;
    }

    /**
     * Set once by _setComponentManager; every callback in this class goes through it.
     */
    private org.apache.felix.ipojo.InstanceManager _cm;
}
