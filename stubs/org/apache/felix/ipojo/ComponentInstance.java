package org.apache.felix.ipojo;

/**
 * Stand-in for the iPOJO API: an instance of a component, as the host manages it.
 */
public interface ComponentInstance {
}
