/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope: writes the
 * outgoing SoapObject (or KvmSerializable) as the SOAP body and reads the response body back into
 * SoapObject / SoapPrimitive trees, or a SoapFault. Types mapped with addMapping are read and
 * written through their Marshal.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Hashtable;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** .NET style: the body element is written in the default namespace, no encoding adornments. */
    public boolean dotNet;
    /** No xsi:type on values whose class is the declared type. */
    public boolean implicitTypes;

    /** "{namespace}name" -> Marshal */
    protected Hashtable<String, Marshal> qNameToMarshal = new Hashtable<>();
    /** class name -> {namespace, name, Marshal} */
    protected Hashtable<String, Object[]> classToQName = new Hashtable<>();

    public SoapSerializationEnvelope(int version) {
        super(version);
        classToQName.put(String.class.getName(), new Object[]{xsd, "string", null});
        classToQName.put(Integer.class.getName(), new Object[]{xsd, "int", null});
        classToQName.put(Long.class.getName(), new Object[]{xsd, "long", null});
        classToQName.put(Double.class.getName(), new Object[]{xsd, "double", null});
        classToQName.put(Boolean.class.getName(), new Object[]{xsd, "boolean", null});
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
        qNameToMarshal.put("{" + namespace + "}" + name, marshal);
        classToQName.put(clazz.getName(), new Object[]{namespace, name, marshal});
    }

    /**
     * The content of the response element: null when empty, the single property when there is
     * one (e.g. the ...Result element), else a Vector of them.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn == null) {
            return null;
        }
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        KvmSerializable ks = (KvmSerializable) bodyIn;
        if (ks.getPropertyCount() == 0) {
            return null;
        } else if (ks.getPropertyCount() == 1) {
            return ks.getProperty(0);
        }
        java.util.Vector<Object> ret = new java.util.Vector<>();
        for (int i = 0; i < ks.getPropertyCount(); i++) {
            ret.add(ks.getProperty(i));
        }
        return ret;
    }

    @Override
    public void writeBody(XmlSerializer writer) throws IOException {
        if (bodyOut == null) {
            return;
        }
        // Casts bodyOut to SoapObject, so an outgoing KvmSerializable of any other class fails
        // here with a ClassCastException; the library takes the body's name and namespace from its
        // type mapping instead.
        String namespace = ((SoapObject) bodyOut).getNamespace();
        String name = ((SoapObject) bodyOut).getName();
        writer.startTag(dotNet ? "" : namespace, name);
        if (dotNet) {
            writer.attribute(null, "xmlns", namespace);
        } else {
            // Writes id and root whenever dotNet is off; the library writes them only while its
            // addAdornments flag is set, and this stub has no such flag.
            writer.attribute(null, "id", "o0");
            writer.attribute(enc, "root", "1");
        }
        writeObjectBody(writer, (KvmSerializable) bodyOut);
        writer.endTag(dotNet ? "" : namespace, name);
    }

    public void writeObjectBody(XmlSerializer writer, KvmSerializable obj) throws IOException {
        Hashtable properties = new Hashtable();
        for (int i = 0; i < obj.getPropertyCount(); i++) {
            PropertyInfo info = new PropertyInfo();
            obj.getPropertyInfo(i, properties, info);
            String namespace = info.namespace == null ? "" : info.namespace;
            writer.startTag(namespace, info.name);
            writeProperty(writer, obj.getProperty(i), info);
            writer.endTag(namespace, info.name);
        }
    }

    protected void writeProperty(XmlSerializer writer, Object obj, PropertyInfo type) throws IOException {
        if (obj == null) {
            writer.attribute(xsi, "nil", "true");
            return;
        }
        Object[] qName = getInfo(obj);
        if (!implicitTypes || obj.getClass() != type.type) {
            if (qName[0] != null) {
                String prefix = writer.getPrefix((String) qName[0], true);
                writer.attribute(xsi, "type", prefix + ":" + qName[1]);
            }
        }
        if (qName[2] != null) {
            ((Marshal) qName[2]).writeInstance(writer, obj);
        } else if (obj instanceof KvmSerializable) {
            writeObjectBody(writer, (KvmSerializable) obj);
        } else {
            writer.text(obj.toString());
        }
    }

    private Object[] getInfo(Object instance) {
        if (instance instanceof SoapObject) {
            return new Object[]{((SoapObject) instance).getNamespace(), ((SoapObject) instance).getName(), null};
        }
        Object[] qName = classToQName.get(instance.getClass().getName());
        return qName != null ? qName : new Object[]{null, null, null};
    }

    @Override
    public void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG && env.equals(parser.getNamespace())
                && "Fault".equals(parser.getName())) {
            // Always reads a SoapFault, whatever the envelope version; the library reads SOAP 1.2
            // faults into SoapFault12.
            SoapFault fault = new SoapFault();
            fault.parse(parser);
            bodyIn = fault;
            parser.nextTag();
        } else {
            while (parser.getEventType() == XmlPullParser.START_TAG) {
                String rootAttr = parser.getAttributeValue(enc, "root");
                Object o = read(parser, parser.getNamespace(), parser.getName());
                if ("1".equals(rootAttr) || bodyIn == null) {
                    bodyIn = o;
                }
                parser.nextTag();
            }
        }
    }

    /**
     * Reads one element: null for xsi:nil, a mapped type through its Marshal, else a SoapPrimitive
     * (text) or SoapObject (child elements) named after namespace/name, or after its xsi:type.
     */
    public Object read(XmlPullParser parser, String namespace, String name)
            throws IOException, XmlPullParserException {
        // An element carrying an href is read as it stands in this stub; the library resolves href
        // against the multiRef element with the matching id.
        String elementName = parser.getName();
        String nullAttr = parser.getAttributeValue(xsi, "nil");
        if (nullAttr != null && (nullAttr.equals("true") || nullAttr.equals("1"))) {
            parser.nextTag();
            parser.require(XmlPullParser.END_TAG, null, elementName);
            return null;
        }
        String type = parser.getAttributeValue(xsi, "type");
        if (type != null) {
            int cut = type.indexOf(':');
            name = type.substring(cut + 1);
            namespace = parser.getNamespace(cut == -1 ? "" : type.substring(0, cut));
        }
        Marshal marshal = qNameToMarshal.get("{" + namespace + "}" + name);
        if (marshal != null) {
            return marshal.readInstance(parser, namespace, name, new PropertyInfo());
        }
        return readUnknown(parser, namespace, name);
    }

    protected Object readUnknown(XmlPullParser parser, String typeNamespace, String typeName)
            throws IOException, XmlPullParserException {
        // The element's attributes are dropped in this stub; the library keeps them on the
        // SoapObject or SoapPrimitive it returns.
        String name = parser.getName();
        String namespace = parser.getNamespace();
        parser.next();
        Object result = null;
        String text = null;
        if (parser.getEventType() == XmlPullParser.TEXT) {
            text = parser.getText();
            result = new SoapPrimitive(typeNamespace, typeName, text);
            parser.next();
        } else if (parser.getEventType() == XmlPullParser.END_TAG) {
            result = new SoapObject(typeNamespace, typeName);
        }
        if (parser.getEventType() == XmlPullParser.START_TAG) {
            if (text != null && text.trim().length() != 0) {
                throw new RuntimeException("Malformed input: Mixed content");
            }
            SoapObject so = new SoapObject(typeNamespace, typeName);
            while (parser.getEventType() != XmlPullParser.END_TAG) {
                PropertyInfo info = new PropertyInfo();
                info.namespace = parser.getNamespace();
                info.name = parser.getName();
                info.value = read(parser, null, null);
                so.addProperty(info);
                parser.nextTag();
            }
            result = so;
        }
        parser.require(XmlPullParser.END_TAG, namespace, name);
        return result;
    }
}
