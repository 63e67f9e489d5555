/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.KvmSerializable: an object whose
 * properties are read and written by index.
 */
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    /** Fills info with the name, namespace and type of the property at index. */
    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
