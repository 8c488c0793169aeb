/*
 * Converts a Google HTTP client response into an OpManagerResponse by reading the body once and
 * copying status, encoding, content type and logging limit. Bodies over 5242880 characters are
 * refused with error code 8003, and I/O failures become a TPIException. The response is
 * disconnected in the finally block whether conversion succeeds or fails.
 */
package com.adventnet.me.opmanager.service.tpiservice.util;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.google.api.client.http.HttpResponse;

import java.io.IOException;

public class HttpClientUtil {

    public static OpManagerResponse httpToOpManagerResponse(HttpResponse httpResponse) throws TPIException {

        OpManagerResponse response = null;
        try {
            String body = httpResponse.parseAsString();
            /*
             * Reject response bodies longer than 5 MB (5242880 characters)
             * */
            if (body != null && body.length() > 5242880L) {
                throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("response_size_exceeded"), 8003);
            }
            String contentEncoding = httpResponse.getContentEncoding();
            String contentType = httpResponse.getContentType();
            long contentLoggingLimit = httpResponse.getContentLoggingLimit();
            int statusCode = httpResponse.getStatusCode();
            response = new OpManagerResponse(statusCode, body, contentEncoding, contentLoggingLimit, contentType);

        } catch (IOException ioexe) {
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("error_in_httpResponse"), TPIConstants.TPI_COMMON_ERROR_CODE);
        } finally {
            try {
                if (httpResponse != null) {
                    // This also runs after the size check throws, so an oversized response is
                    // still released.
                    httpResponse.disconnect();
                }
            } catch (IOException ioexe) {
                // An exception thrown here replaces whatever the try block produced, including a
                // built response or the size-limit exception.
                throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("error_in_httpResponse"), TPIConstants.TPI_COMMON_ERROR_CODE);
            }
        }
        return response;
    }
}
