/*
 * Stand-in for ksoap2-android's org.ksoap2.SoapFault: a SOAP 1.1 Fault read from a response body,
 * raised as an IOException by SoapSerializationEnvelope.getResponse().
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;
    public String faultactor;

    /** Reads a Fault element; the parser stands on its start tag and ends on its end tag. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, SoapEnvelope.ENV, "Fault");
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("faultcode")) {
                faultcode = parser.nextText();
            } else if (name.equals("faultstring")) {
                faultstring = parser.nextText();
            } else if (name.equals("faultactor")) {
                faultactor = parser.nextText();
            } else {
                // detail: skipped
                int depth = parser.getDepth();
                while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
                    if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                        throw new XmlPullParserException("unexpected end of document in Fault");
                    }
                }
            }
        }
        parser.require(XmlPullParser.END_TAG, SoapEnvelope.ENV, "Fault");
    }

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring
                + "' faultactor: '" + faultactor + "'";
    }
}
