/*
 * Maps one survey record from a ksoap2 SoapObject onto typed public fields, and exposes those
 * fields back to ksoap2 through the KvmSerializable contract. The SoapObject constructor reads
 * nine named properties. Each property is taken either as a SoapPrimitive converted from its text
 * or as an already typed value. For output, getPropertyCount, getProperty and getPropertyInfo
 * share one index order from 0 to 8, so the value returned for an index pairs with the name, type
 * and namespace given for that same index. setProperty ignores what it is handed.
 */
package com.FensaLio.WebServices.Service1;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SurveyRecord implements KvmSerializable {
    /**
     * Every one of the nine properties is given this same namespace in getPropertyInfo.
     */
    private final String namespace = "http://schemas.datacontract.org/2004/07/EvidensRetailService";

    public String excelName;

    public double id;

    public String lastPublishedDate;

    public String lastUpdatedBy;

    public String lastUpdatedDate;

    public String localeName;

    public int questions;

    public String surveyCode;

    public String surveyName;

    /**
     * Leaves the string fields null, id at 0.0 and questions at 0; callers can assign the public
     * fields directly.
     */
    public SurveyRecord() {
    }

    public SurveyRecord(SoapObject soapObject) {
        // A null argument gives the same all-default state as the no-argument constructor. A
        // property that is absent, null or of an unexpected type likewise leaves its field at the
        // default.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("ExcelName")) {
            Object obj = soapObject.getProperty("ExcelName");
            // The class must equal SoapPrimitive exactly. An instance of a subclass is not taken here and
            // falls through to the next check.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;

                excelName = j.toString();
            } else if (obj != null && obj instanceof String) {
                excelName = (String) obj;
            }
        }
        if (soapObject.hasProperty("ID")) {
            Object obj = soapObject.getProperty("ID");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;

                // The text is parsed, so "42" becomes 42.0. Non-numeric text throws
                // NumberFormatException out of the constructor, and no object is produced.
                id = Double.parseDouble(j.toString());
            } else if (obj != null && obj instanceof Number) {
                // Any Number is widened, so an Integer 7 gives 7.0.
                id = ((Number) obj).doubleValue();
            }
        }
        if (soapObject.hasProperty("LastPublishedDate")) {
            Object obj = soapObject.getProperty("LastPublishedDate");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;

                lastPublishedDate = j.toString();
            } else if (obj != null && obj instanceof String) {
                lastPublishedDate = (String) obj;
            }
        }
        if (soapObject.hasProperty("LastUpdatedBy")) {
            Object obj = soapObject.getProperty("LastUpdatedBy");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;

                lastUpdatedBy = j.toString();
            } else if (obj != null && obj instanceof String) {
                lastUpdatedBy = (String) obj;
            }
        }
        if (soapObject.hasProperty("LastUpdatedDate")) {
            Object obj = soapObject.getProperty("LastUpdatedDate");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;

                lastUpdatedDate = j.toString();
            } else if (obj != null && obj instanceof String) {
                lastUpdatedDate = (String) obj;
            }
        }
        if (soapObject.hasProperty("LocaleName")) {
            Object obj = soapObject.getProperty("LocaleName");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;

                localeName = j.toString();
            } else if (obj != null && obj instanceof String) {
                localeName = (String) obj;
            }
        }
        if (soapObject.hasProperty("Questions")) {
            Object obj = soapObject.getProperty("Questions");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;

                // Integer.parseInt rejects decimal text such as "3.0" with NumberFormatException,
                // although the same text would parse for ID.
                questions = Integer.parseInt(j.toString());
            } else if (obj != null && obj instanceof Number) {
                // intValue truncates toward zero, so a Double 3.9 gives 3.
                questions = ((Number) obj).intValue();
            }
        }
        if (soapObject.hasProperty("SurveyCode")) {
            Object obj = soapObject.getProperty("SurveyCode");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;

                surveyCode = j.toString();
            } else if (obj != null && obj instanceof String) {
                surveyCode = (String) obj;
            }
        }
        if (soapObject.hasProperty("SurveyName")) {
            Object obj = soapObject.getProperty("SurveyName");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;

                surveyName = j.toString();
            } else if (obj != null && obj instanceof String) {
                surveyName = (String) obj;
            }
        }
    }

    @Override
    public Object getProperty(int propertyIndex) {
        // id and questions are autoboxed to Double and Integer here, which matches the types
        // declared for indexes 1 and 6 in getPropertyInfo.
        if (propertyIndex == 0) {
            return excelName;
        }
        if (propertyIndex == 1) {
            return id;
        }
        if (propertyIndex == 2) {
            return lastPublishedDate;
        }
        if (propertyIndex == 3) {
            return lastUpdatedBy;
        }
        if (propertyIndex == 4) {
            return lastUpdatedDate;
        }
        if (propertyIndex == 5) {
            return localeName;
        }
        if (propertyIndex == 6) {
            return questions;
        }
        if (propertyIndex == 7) {
            return surveyCode;
        }
        if (propertyIndex == 8) {
            return surveyName;
        }
        // Any index outside 0 to 8, including a negative one, yields null.
        return null;
    }

    @Override
    public int getPropertyCount() {
        // This count must equal the number of indexes handled in getProperty and getPropertyInfo.
        // A larger count without new branches would report null values and leave info unset for
        // the extra indexes.
        return 9;
    }

    @Override
    public void getPropertyInfo(int index,
                  @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
        // Each branch fills the caller's info in place. An index outside 0 to 8 leaves info
        // untouched, and the properties table is never read.
        if (index == 0) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "ExcelName";
            info.setNamespace(namespace);
        }
        if (index == 1) {
            // Double.class here matches the boxed double that getProperty returns for index 1.
            info.type = Double.class;
            info.name = "ID";
            info.setNamespace(namespace);
        }
        if (index == 2) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "LastPublishedDate";
            info.setNamespace(namespace);
        }
        if (index == 3) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "LastUpdatedBy";
            info.setNamespace(namespace);
        }
        if (index == 4) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "LastUpdatedDate";
            info.setNamespace(namespace);
        }
        if (index == 5) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "LocaleName";
            info.setNamespace(namespace);
        }
        if (index == 6) {
            // Integer.class here matches the boxed int that getProperty returns for index 6.
            info.type = Integer.class;
            info.name = "Questions";
            info.setNamespace(namespace);
        }
        if (index == 7) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SurveyCode";
            info.setNamespace(namespace);
        }
        if (index == 8) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SurveyName";
            info.setNamespace(namespace);
        }
    }

    /**
     * Incoming values are discarded, so fields change only through the SoapObject constructor or
     * direct assignment.
     */
    @Override
    public void setProperty(int index, Object value) {
    }
}
