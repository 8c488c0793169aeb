package com.me.apm.server.websphere.datacollection;

import java.io.StringReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Entity resolver for the WebSphere performance servlet's XML: its DOCTYPE names the servlet's DTD,
 * which is not fetched; every external entity resolves to empty text.
 */
public class RSSResolver implements EntityResolver {

    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // Every entity resolves to empty text, so parsing reads no DTD from the network or from
        // files.
        return new InputSource(new StringReader(""));
    }
}
