/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.Marshal: reads and writes one type that
 * is mapped on an envelope with SoapSerializationEnvelope.addMapping.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public interface Marshal {

    /** The parser stands on the element's start tag and must be left on its end tag. */
    Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException;

    /** Writes the element's content; the start tag is already written. */
    void writeInstance(XmlSerializer writer, Object instance) throws IOException;

    void register(SoapSerializationEnvelope envelope);
}
