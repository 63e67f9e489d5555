/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.PropertyInfo: name, namespace, type and
 * value of one property of a SoapObject or KvmSerializable.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    public static final Class OBJECT_CLASS = Object.class;
    public static final Class STRING_CLASS = String.class;

    public String name;
    public String namespace;
    public Object type = OBJECT_CLASS;
    protected Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
