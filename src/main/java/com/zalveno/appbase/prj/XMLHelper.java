/*
 * Thin wrapper that exposes a pull parser over an in-memory string. Every method delegates to the
 * same parser, so callers walk the document by calling next or nextText in order. getName and
 * getEventType report the current position.
 */
package com.zalveno.appbase.prj;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLHelper {

    private XmlPullParser parser;

    public XMLHelper(String responseBody) throws XmlPullParserException {
        parser = Xml.newPullParser();
        parser.setInput(new StringReader(responseBody));
    }

    public String getName() {
        return parser.getName();
    }

    public int getEventType() throws XmlPullParserException {
        return parser.getEventType();
    }

    public int next() throws IOException, XmlPullParserException {
        return parser.next();
    }

    public String nextText() throws IOException, XmlPullParserException {
        return parser.nextText();
    }
}
