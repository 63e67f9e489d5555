/*
 * Lets a ksoap2 envelope carry BigInteger values: register maps the xsd type name "BigInteger" to
 * this marshal, readInstance turns an element's text into a BigInteger, and writeInstance writes
 * the value's toString text.
 */
package com.dorridex.generali.sync;

import java.io.IOException;
import java.math.BigInteger;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class BigIntegerAdapter implements Marshal {
    @Override
    public Object readInstance(XmlPullParser xmlPullParser, String nameSpace,
                    String name, PropertyInfo expected) throws IOException, XmlPullParserException {

        // The text is parsed as a long, so the value must be a plain decimal integer that fits in
        // 64 bits.
        BigInteger result = BigInteger.valueOf(Long.parseLong(xmlPullParser.nextText()));
        return result;
    }

    @Override
    public void register(SoapSerializationEnvelope registry) {
        registry.addMapping(registry.xsd, "BigInteger",
                BigInteger.class, this);
    }

    @Override
    public void writeInstance(XmlSerializer xmlSerializer, Object o) throws IOException {
        xmlSerializer.text(o.toString());
    }
}
