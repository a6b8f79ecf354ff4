/*
 * Parses an XML stream into a DOM document with a factory that rejects any DOCTYPE declaration, so
 * such input fails with an exception.
 */
package com.galvavo.libsi.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class DOMHelper {

    public static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); // no DTD, so no entities
        return factory.newDocumentBuilder().parse(in);
    }
}
