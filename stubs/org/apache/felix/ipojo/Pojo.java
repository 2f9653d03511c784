package org.apache.felix.ipojo;

/**
 * Stand-in for the iPOJO API: a class rewritten by the manipulator, which gives its instance.
 */
public interface Pojo {

    /**
     * @return the instance that manages this object
     */
    ComponentInstance getComponentInstance();
}
