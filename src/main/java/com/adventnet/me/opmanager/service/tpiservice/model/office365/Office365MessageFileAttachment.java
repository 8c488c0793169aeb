/*
 * Builds a file attachment that carries a fixed type tag. Its content is either supplied as a
 * ready string or produced by reading a file and Base64-encoding its bytes.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.office365;

import com.google.api.client.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class Office365MessageFileAttachment extends Office365MessageAttachment {
    
    private static final String DATA_TYPE = "#microsoft.graph.fileAttachment";
    
    public Office365MessageFileAttachment(String name, String contentBytes) throws Exception {
        super(DATA_TYPE, name, contentBytes);
    }
    
    /**
     * Reads the whole file into memory before encoding, so 3 bytes of input become 4 Base64
     * characters. A read failure leaves the constructor with an IOException before any content is
     * set.
     */
    public Office365MessageFileAttachment(String name, Path filePath) throws Exception {
        super(DATA_TYPE, name);
        byte[] fileContent = Files.readAllBytes(filePath);
        String encodedContent = Base64.encodeBase64String(fileContent);
        super.setContentBytes(encodedContent);
    }
    
    public Office365MessageFileAttachment(String name, File file) throws IOException {
        super(DATA_TYPE, name);
        byte[] fileContent = Files.readAllBytes(file.toPath());
        String encodedContent = Base64.encodeBase64String(fileContent);
        super.setContentBytes(encodedContent);
    }
    
}
