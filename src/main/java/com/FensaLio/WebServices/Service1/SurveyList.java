/*
 * Reads a ksoap2 SoapObject into a list of SurveyRecord entries and exposes that list back to
 * ksoap2 as a KvmSerializable, mapping ksoap2's indexed properties straight onto the list's
 * elements.
 */
package com.FensaLio.WebServices.Service1;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SurveyList extends Vector<SurveyRecord> implements KvmSerializable {
    private final String namespace =
            "http://schemas.datacontract.org/2004/07/EvidensRetailService";

    public SurveyList() {
    }

    /**
     * A null input leaves the list empty. Only children whose class is exactly SoapObject become
     * records, so any other child value is skipped and the record count can be lower than the
     * property count.
     */
    public SurveyList(SoapObject soapObject) {
        if (soapObject == null)
            return;
        if (soapObject != null) {
            int propertyCount = soapObject.getPropertyCount();
            for (int i = 0; i < propertyCount; i++) {
                Object obj = soapObject.getProperty(i);
                if (obj != null && obj.getClass().equals(SoapObject.class)) {
                    SoapObject child = (SoapObject) soapObject.getProperty(i);
                    SurveyRecord record = new SurveyRecord(child);
                    this.add(record);
                }
            }
        }
    }

    @Override
    public int getPropertyCount() {
        return this.size();
    }

    @Override
    public Object getProperty(int i) {
        return this.get(i);
    }

    @Override
    public void setProperty(int i, Object o) {
        this.add((SurveyRecord) o);
    }

    /**
     * Every index gets the same name, type and namespace, so each element is written as a
     * "DomSurvey" element of type SurveyRecord.
     */
    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        propertyInfo.name = ("DomSurvey");
        propertyInfo.type = (SurveyRecord.class);
        propertyInfo.setNamespace(namespace);
    }
}
