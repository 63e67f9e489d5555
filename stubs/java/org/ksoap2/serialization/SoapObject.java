/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject: a named complex element
 * (namespace + name) holding an ordered list of properties.
 */
package org.ksoap2.serialization;

import java.util.Hashtable;
import java.util.Vector;

public class SoapObject implements KvmSerializable {

    protected String namespace;
    protected String name;
    protected Vector<PropertyInfo> properties = new Vector<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.addElement(propertyInfo);
        return this;
    }

    public boolean hasProperty(String name) {
        return indexOf(name) != -1;
    }

    public Object getProperty(String name) {
        int index = indexOf(name);
        if (index == -1) {
            throw new RuntimeException("illegal property: " + name);
        }
        return getProperty(index);
    }

    @Override
    public Object getProperty(int index) {
        return properties.elementAt(index).getValue();
    }

    @Override
    public int getPropertyCount() {
        return properties.size();
    }

    @Override
    public void setProperty(int index, Object value) {
        properties.elementAt(index).setValue(value);
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        PropertyInfo p = this.properties.elementAt(index);
        // Copies only the name, namespace and type into info; the library's SoapObject also copies
        // the value and the property's other settings.
        info.name = p.name;
        info.namespace = p.namespace;
        info.type = p.type;
    }

    private int indexOf(String name) {
        for (int i = 0; i < properties.size(); i++) {
            if (name.equals(properties.elementAt(i).name)) {
                return i;
            }
        }
        return -1;
    }
}
