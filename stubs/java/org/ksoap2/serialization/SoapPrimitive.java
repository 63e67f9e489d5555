/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapPrimitive: a simple (text) value read
 * from a response, with the namespace and name of its xsi:type when one was given.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

    String namespace;
    String name;
    String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
