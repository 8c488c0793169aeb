package com.adventnet.me.opmanager.service.tpiservice.model;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;

import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicStatusLine;

/**
 * The answer of an integrated product to one HTTP request: status line, body and content headers.
 * A response is a success when its status code is 2xx, unless success was set explicitly.
 */
public class OpManagerResponse {

    private StatusLine statusLine;
    private String content;
    private String contentEncoding;
    /**
     * -1 stands for an unknown length, which is also what a null length becomes in the header
     * constructor.
     */
    private long contentLength = -1;
    private String contentType;
    /**
     * Null until setSuccess is called. While it is null, success follows the status code.
     */
    private Boolean success;
    private String errorMessage;

    public OpManagerResponse() {
    }

    public OpManagerResponse(StatusLine statusLine, String content, Header contentEncoding, Long contentLength, Header contentType) {
        this.statusLine = statusLine;
        this.content = content;
        this.contentEncoding = contentEncoding != null ? contentEncoding.getValue() : null;
        // A missing length from the response is stored as -1.
        this.contentLength = contentLength != null ? contentLength : -1;
        this.contentType = contentType != null ? contentType.getValue() : null;
    }

    public OpManagerResponse(int statusCode, String content, String contentEncoding, long contentLength, String contentType) {
        // The reason phrase is null; only the code is known here.
        this.statusLine = new BasicStatusLine(HttpVersion.HTTP_1_1, statusCode, null);
        this.content = content;
        this.contentEncoding = contentEncoding;
        this.contentLength = contentLength;
        this.contentType = contentType;
    }

    public StatusLine getStatusLine() {
        return statusLine;
    }

    public int getStatusCode() {
        // Gives -1 when there is no status line, as after the no-argument constructor.
        return statusLine != null ? statusLine.getStatusCode() : -1;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentEncoding() {
        return contentEncoding;
    }

    public long getContentLength() {
        return contentLength;
    }

    public String getContentType() {
        return contentType;
    }

    public boolean isSuccess() {
        // An explicit setSuccess wins over the status code, even for a 2xx answer.
        if (success != null) {
            return success;
        }
        int code = getStatusCode();
        // Both bounds are inclusive, so a code equal to either one counts as success.
        return code >= TPIConstants.SUCCESS_RESPONSE_FROM && code <= TPIConstants.SUCCESS_RESPONSE_TO;
    }

    /**
     * True when the product answered 201 Created.
     */
    public boolean isCreated() {
        return getStatusCode() == 201;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // The whole body is printed, however long it is.
        return "OpManagerResponse [statusLine=" + statusLine + ", content=" + content + "]";
    }
}
