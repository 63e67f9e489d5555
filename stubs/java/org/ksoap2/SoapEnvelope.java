/*
 * Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (ksoap2 is not served from Maven Central).
 * Only what the app uses: the SOAP 1.1 envelope (Envelope/Header/Body) written with an
 * XmlSerializer and read with an XmlPullParser; the body itself is left to the subclass.
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** The body read from the response: the response object, or a SoapFault. */
    public Object bodyIn;
    /** The body to send. */
    public Object bodyOut;
    public String env;
    public String enc;
    public String xsi;
    public String xsd;

    public SoapEnvelope(int version) {
        env = ENV;
        enc = ENC;
        xsi = XSI;
        xsd = XSD;
    }

    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, env, "Envelope");
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG
                && env.equals(parser.getNamespace()) && "Header".equals(parser.getName())) {
            // headers are not used by the app: skip them
            int depth = parser.getDepth();
            while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    throw new XmlPullParserException("unexpected end of document in Header");
                }
            }
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, env, "Body");
        parseBody(parser);
        parser.require(XmlPullParser.END_TAG, env, "Body");
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, env, "Envelope");
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("i", xsi);
        writer.setPrefix("d", xsd);
        writer.setPrefix("c", enc);
        writer.setPrefix("v", env);
        writer.startTag(env, "Envelope");
        writer.startTag(env, "Header");
        writer.endTag(env, "Header");
        writer.startTag(env, "Body");
        writeBody(writer);
        writer.endTag(env, "Body");
        writer.endTag(env, "Envelope");
    }

    /** Reads the content of Body; the parser stands on the Body start tag and must end on its end tag. */
    public abstract void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;

    public abstract void writeBody(XmlSerializer writer) throws IOException;
}
