/*
 * Stub: a small replacement for JSON-java's org.json.XML, which Android's org.json lacks. Only the
 * member the app calls: toString(Object), writing JSON as XML the way JSON-java does (an object's
 * keys become elements, an array repeats its parent's element or, at the top, <array>, an empty
 * string becomes <key/>, text is XML-escaped).
 */
package org.json;

import java.util.Iterator;

public class XML {

    public static String toString(Object object) {
        return toString(object, null);
    }

    private static String toString(Object object, String tagName) {
        StringBuilder sb = new StringBuilder();
        if (object instanceof JSONObject) {
            JSONObject jo = (JSONObject) object;
            if (tagName != null) sb.append('<').append(tagName).append('>');
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jo.opt(key);
                if (value == null) value = "";
                if ("content".equals(key)) {
                    if (value instanceof JSONArray) {
                        JSONArray ja = (JSONArray) value;
                        for (int i = 0; i < ja.length(); i++) {
                            if (i > 0) sb.append('\n');
                            sb.append(escape(String.valueOf(ja.opt(i))));
                        }
                    } else {
                        sb.append(escape(value.toString()));
                    }
                } else if (value instanceof JSONArray) {
                    JSONArray ja = (JSONArray) value;
                    for (int i = 0; i < ja.length(); i++) {
                        Object item = ja.opt(i);
                        if (item instanceof JSONArray) {
                            sb.append('<').append(key).append('>').append(toString(item, null)).append("</").append(key).append('>');
                        } else {
                            sb.append(toString(item, key));
                        }
                    }
                } else if ("".equals(value)) {
                    sb.append('<').append(key).append("/>");
                } else {
                    sb.append(toString(value, key));
                }
            }
            if (tagName != null) sb.append("</").append(tagName).append('>');
            return sb.toString();
        }
        if (object instanceof JSONArray) {
            JSONArray ja = (JSONArray) object;
            for (int i = 0; i < ja.length(); i++) {
                sb.append(toString(ja.opt(i), tagName == null ? "array" : tagName));
            }
            return sb.toString();
        }
        // A Java array or a Collection reaches this line as a single value and is written through
        // its toString(). JSON-java's XML.toString first turns such a value into a JSONArray and
        // repeats the element once for each item.
        String text = object == null ? "null" : escape(object.toString());
        if (tagName == null) return "\"" + text + "\"";
        if (text.length() == 0) return "<" + tagName + "/>";
        return "<" + tagName + ">" + text + "</" + tagName + ">";
    }

    private static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
