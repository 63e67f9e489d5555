package com.dorridex.generali.sync;

import java.io.IOException;
import java.math.BigInteger;

import org.b.a.f;
import org.b.a.g;
import org.b.a.j;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class BigIntegerAdapter implements f {
    @Override
    public Object a(XmlPullParser xmlPullParser, String nameSpace,
                    String name, g expected) throws IOException, XmlPullParserException {

        // Goes through Long.parseLong, so text outside the long range or with a fraction throws
        // NumberFormatException instead of yielding a BigInteger.
        BigInteger result = BigInteger.valueOf(Long.parseLong(xmlPullParser.nextText()));
        return result;
    }

    @Override
    public void a(j registry) {
        registry.a(registry.j, "BigInteger",
                BigInteger.class, this);
    }

    @Override
    public void a(XmlSerializer xmlSerializer, Object o) throws IOException {
        xmlSerializer.text(o.toString());
    }
}
