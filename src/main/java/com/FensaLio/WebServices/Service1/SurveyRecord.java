package com.FensaLio.WebServices.Service1;

import java.util.Hashtable;

import org.b.a.g;
import org.b.a.h;
import org.b.a.i;

/**
 * Each property index from 0 to 8 must mean the same field in the getter, in the info setup and in
 * the count of 9. Reordering one without the others pairs names with the wrong values.
 */
public class SurveyRecord implements org.b.a.e {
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

    public SurveyRecord() {
    }

    /**
     * Fields missing from the input, null, or of another type keep their defaults: null for text,
     * 0 for id and questions. A null input leaves every field at its default.
     */
    public SurveyRecord(h soapObject) {
        if (soapObject == null)
            return;
        if (soapObject.e("ExcelName")) {
            Object obj = soapObject.d("ExcelName");
            // The class must equal i exactly. An instance of a subclass of i is not taken here and
            // falls through to the next check.
            if (obj != null && obj.getClass().equals(i.class)) {
                i j = (i) obj;

                excelName = j.toString();
            } else if (obj != null && obj instanceof String) {
                excelName = (String) obj;
            }
        }
        if (soapObject.e("ID")) {
            Object obj = soapObject.d("ID");
            if (obj != null && obj.getClass().equals(i.class)) {
                i j = (i) obj;

                // Text that is not a number makes parseDouble throw, so one bad ID aborts the
                // whole construction.
                id = Double.parseDouble(j.toString());
            } else if (obj != null && obj instanceof Number) {
                id = (Double) obj;
            }
        }
        if (soapObject.e("LastPublishedDate")) {
            Object obj = soapObject.d("LastPublishedDate");
            if (obj != null && obj.getClass().equals(i.class)) {
                i j = (i) obj;

                // Dates stay as the received text; no parsing or format check happens here.
                lastPublishedDate = j.toString();
            } else if (obj != null && obj instanceof String) {
                lastPublishedDate = (String) obj;
            }
        }
        if (soapObject.e("LastUpdatedBy")) {
            Object obj = soapObject.d("LastUpdatedBy");
            if (obj != null && obj.getClass().equals(i.class)) {
                i j = (i) obj;

                lastUpdatedBy = j.toString();
            } else if (obj != null && obj instanceof String) {
                lastUpdatedBy = (String) obj;
            }
        }
        if (soapObject.e("LastUpdatedDate")) {
            Object obj = soapObject.d("LastUpdatedDate");
            if (obj != null && obj.getClass().equals(i.class)) {
                i j = (i) obj;

                lastUpdatedDate = j.toString();
            } else if (obj != null && obj instanceof String) {
                lastUpdatedDate = (String) obj;
            }
        }
        if (soapObject.e("LocaleName")) {
            Object obj = soapObject.d("LocaleName");
            if (obj != null && obj.getClass().equals(i.class)) {
                i j = (i) obj;

                localeName = j.toString();
            } else if (obj != null && obj instanceof String) {
                localeName = (String) obj;
            }
        }
        if (soapObject.e("Questions")) {
            Object obj = soapObject.d("Questions");
            if (obj != null && obj.getClass().equals(i.class)) {
                i j = (i) obj;

                // parseInt accepts only whole-number text within int range; "12.0" or "3000000000"
                // throws.
                questions = Integer.parseInt(j.toString());
            } else if (obj != null && obj instanceof Number) {
                questions = (Integer) obj;
            }
        }
        if (soapObject.e("SurveyCode")) {
            Object obj = soapObject.d("SurveyCode");
            if (obj != null && obj.getClass().equals(i.class)) {
                i j = (i) obj;

                surveyCode = j.toString();
            } else if (obj != null && obj instanceof String) {
                surveyCode = (String) obj;
            }
        }
        if (soapObject.e("SurveyName")) {
            Object obj = soapObject.d("SurveyName");
            if (obj != null && obj.getClass().equals(i.class)) {
                i j = (i) obj;

                surveyName = j.toString();
            } else if (obj != null && obj instanceof String) {
                surveyName = (String) obj;
            }
        }
    }

    @Override
    public Object a(int propertyIndex) {
        if (propertyIndex == 0) {
            return excelName;
        }
        if (propertyIndex == 1) {
            // Autoboxed to Double, matching the Double.class declared for index 1.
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
        // Any index outside 0 to 8 yields null.
        return null;
    }

    @Override
    public int a() {
        // Must equal the highest property index plus one.
        return 9;
    }

    @Override
    public void a(int index,
                  @SuppressWarnings("rawtypes") Hashtable properties, g info) {
        if (index == 0) {
            info.l = g.b;
            info.h = "ExcelName";
            // Every property is placed in the same namespace.
            info.b(namespace);
        }
        if (index == 1) {
            info.l = Double.class;
            info.h = "ID";
            info.b(namespace);
        }
        if (index == 2) {
            info.l = g.b;
            info.h = "LastPublishedDate";
            info.b(namespace);
        }
        if (index == 3) {
            info.l = g.b;
            info.h = "LastUpdatedBy";
            info.b(namespace);
        }
        if (index == 4) {
            info.l = g.b;
            info.h = "LastUpdatedDate";
            info.b(namespace);
        }
        if (index == 5) {
            info.l = g.b;
            info.h = "LocaleName";
            info.b(namespace);
        }
        if (index == 6) {
            info.l = Integer.class;
            info.h = "Questions";
            info.b(namespace);
        }
        if (index == 7) {
            info.l = g.b;
            info.h = "SurveyCode";
            info.b(namespace);
        }
        if (index == 8) {
            info.l = g.b;
            info.h = "SurveyName";
            info.b(namespace);
        }
    }

    @Override
    public void a(int index, Object value) {
    }
}
