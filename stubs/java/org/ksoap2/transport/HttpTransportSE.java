/*
 * Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE: POSTs a SOAP 1.1 envelope
 * (text/xml, SOAPAction header) to the service URL with HttpURLConnection and parses the reply
 * into the envelope. A reply with an HTTP error status and a non-XML body raises an IOException;
 * an XML error body (a SOAP Fault) is parsed and raised by getResponse().
 */
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {

    protected String url;
    protected int timeout;
    /** When set, requestDump and responseDump keep the XML sent and received. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        if (soapAction == null) {
            soapAction = "\"\"";
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        XmlSerializer xw = Xml.newSerializer();
        xw.setOutput(bos, "UTF-8");
        envelope.write(xw);
        xw.flush();
        bos.write('\r');
        bos.write('\n');
        byte[] requestData = bos.toByteArray();
        requestDump = debug ? new String(requestData, "UTF-8") : null;
        responseDump = null;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
            // Always sends a SOAPAction header and text/xml; the library sends
            // application/soap+xml and no SOAPAction header for a SOAP 1.2 envelope.
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("Connection", "close");
            connection.setFixedLengthStreamingMode(requestData.length);
            OutputStream os = connection.getOutputStream();
            os.write(requestData, 0, requestData.length);
            os.flush();
            os.close();

            int status = connection.getResponseCode();
            InputStream is;
            if (status == 200 || status == 202) {
                is = connection.getInputStream();
            } else {
                String contentType = connection.getContentType();
                is = connection.getErrorStream();
                if (is == null || contentType == null || !contentType.contains("xml")) {
                    throw new IOException("HTTP request failed, HTTP status: " + status);
                }
            }
            // The body is read as it arrives: this stub neither asks for gzip nor unpacks it,
            // unlike the library, which sends Accept-Encoding gzip and decompresses a gzip reply.
            byte[] responseData = readAll(is);
            if (debug) {
                responseDump = new String(responseData, "UTF-8");
            }
            XmlPullParser xp = Xml.newPullParser();
            xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            xp.setInput(new ByteArrayInputStream(responseData), null);
            envelope.parse(xp);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = is.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
        } finally {
            is.close();
        }
        return bos.toByteArray();
    }
}
