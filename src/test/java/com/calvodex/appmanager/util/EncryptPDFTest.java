package com.calvodex.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** A PDF that cannot be encrypted is kept as it was, and the caller is told. */
class EncryptPDFTest
{
    @Test
    void aPdfThatFailsToLoadIsKept() throws Exception
    {
        Path pdf = Files.createTempDirectory("encryptpdf").resolve("report.pdf");
        byte[] content = "not a PDF".getBytes(StandardCharsets.UTF_8);
        Files.write(pdf, content);
        assertThrows(Exception.class, () -> new EncryptPDF().doEncryptPDF(pdf.toFile().getCanonicalFile(), "secret"));
        assertArrayEquals(content, Files.readAllBytes(pdf));
    }
}
