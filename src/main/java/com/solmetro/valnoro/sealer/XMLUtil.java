package com.solmetro.valnoro.sealer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class XMLUtil {
    static Document getDomDocument(String xml) throws IOException, SAXException {
        final ByteArrayInputStream xmlIn = new ByteArrayInputStream(xml.getBytes());
        try {
            final DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // never resolve external entities
            docBuilder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            return docBuilder.parse(xmlIn);
        } catch (ParserConfigurationException e) {
            throw new IOException("Could not initialize the DOM engine", e);
        }
    }
}
