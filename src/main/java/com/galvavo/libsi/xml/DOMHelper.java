/*
 * Parses an XML stream into a W3C DOM Document using a JAXP builder with default settings; parse
 * errors are thrown to the caller.
 */
package com.galvavo.libsi.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class DOMHelper {

    public static Document parse(InputStream in) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
    }
}
