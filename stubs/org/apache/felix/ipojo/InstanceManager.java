package org.apache.felix.ipojo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the iPOJO instance manager: it holds the managed fields of one instance, built
 * from the instance configuration (field name to value). It intercepts no method.
 */
public class InstanceManager implements ComponentInstance {

    private final Map<String, Object> configuration;

    private final Map<String, Object> fields = new HashMap<String, Object>();

    /**
     * @param configuration the managed field names and the values that the host injects
     */
    public InstanceManager(final Map<String, Object> configuration) {
        this.configuration = configuration;
    }

    /**
     * Inject the configured values into the managed fields, as the host does once the object is
     * created.
     */
    public void configure() {
        fields.putAll(configuration);
    }

    public Set getRegistredFields() {
        return configuration.keySet();
    }

    public Set getRegistredMethods() {
        return Collections.EMPTY_SET;
    }

    public Object getterCallback(final String fieldName) {
        return fields.get(fieldName);
    }

    public void setterCallback(final String fieldName, final Object value) {
        fields.put(fieldName, value);
    }

    /**
     * Empty in this stub, unlike iPOJO, which passes the call to the method's interceptors.
     */
    public void entryCallback(final String methodId) {
    }

    public void exitCallback(final String methodId, final Object returnedObject) {
    }
}
