// Stand-in for the maker's request-security library (com.adventnet.iam.security.UploadedFileItem): one file of a multipart upload.
package com.adventnet.iam.security;

import java.io.File;

public class UploadedFileItem {

    private final String fieldName;
    private final String fileName;
    private final File uploadedFile;

    public UploadedFileItem(String fieldName, String fileName, File uploadedFile) {
        this.fieldName = fieldName;
        this.fileName = fileName;
        this.uploadedFile = uploadedFile;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFileName() {
        return fileName;
    }

    public File getUploadedFile() {
        return uploadedFile;
    }
}
