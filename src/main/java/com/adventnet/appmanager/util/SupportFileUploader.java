/*
 * Uploads a support file as a multipart form POST to a fixed HTTPS upload address, along with
 * mail-style fields such as the recipient, sender, reason, subject, customer name, phone and
 * ticket id. One overload takes a file name inside the support folder under the working directory;
 * the other takes an existing File. Both build the same request through HTTPRequest, send it with
 * URLDatacollectorUtil, and count only response code 200 as success. Both are static synchronized
 * on the class, so only one upload runs at a time. Results and failures go through StartUtil to
 * the redirected startup logs.
 */
package com.adventnet.appmanager.util;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class SupportFileUploader {

    /**
     * Read once when the class loads; later changes to the support mail ID are not picked up.
     */
    private static String toAddress = UserUtil.getSupportMailID();

    /**
     * Returns false for a path outside the support folder, a null response, a non-200 code or any
     * exception inside the try. subject is trimmed before the try, so a null subject throws
     * NullPointerException to the caller.
     */
    public static synchronized boolean doUpload(String supportFile, String fromAdd, String userMess, String customerName, String contact, String subject, String ticketId) {
        String mailSubject = subject.trim();
        boolean toReturn = false;
        HTTPResponse rsp = null;
        try {
            String supportPath = new File(".").getCanonicalPath() + File.separator + "support" + File.separator; // No I18N
            // "diag" becomes "diag.zip.gz", while "diag.zip.gz" is left as it is.
            if (!supportFile.endsWith(".zip.gz")) {
                supportFile += ".zip.gz";
            }
            String supportFilePath = supportPath + supportFile;
            // The name is canonicalised and must still begin with the support folder path; "../x"
            // resolves outside it, so the method returns false and nothing is sent.
            if (!(new File(supportFilePath).getCanonicalPath()).startsWith(supportPath)) {
                return toReturn;
            }											//No I18N
            long starttime = System.currentTimeMillis();
            // getPort returns -1 here because the URL names no port, and that value is passed to
            // HTTPRequest as is.
            URL urlObj = new URL("https://files.example/upload_file/");  // No I18N
            boolean isHttps = "https".equalsIgnoreCase(urlObj.getProtocol());

            HTTPRequest httpRequest = new HTTPRequest(urlObj.getHost(), urlObj.getPort(), isHttps);
            httpRequest.setUrlpath(urlObj.getPath());

            Map<String, String> headersMap = new HashMap<String, String>();
            headersMap.put("Pragma", "no-cache");  //No I18N
            headersMap.put("Cache-Control", "no-cache"); //No I18N
            httpRequest.setHeaders(headersMap);

            Multimap<String, String> formelementsMap = ArrayListMultimap.create();
            formelementsMap.put("toAddress", toAddress);
            formelementsMap.put("todo", "upload");    //No I18N
            formelementsMap.put("fromAddress", fromAdd);
            // A blank or null message is replaced by the default text; otherwise it is sent
            // trimmed.
            formelementsMap.put("reason", defaultIfBlank(userMess, "File uploaded by customer"));
            formelementsMap.put("subject", mailSubject); //No I18N
            // This text field holds only the name, while the file part added below uses the same
            // uploadfile key for the content.
            formelementsMap.put("uploadfile", supportFile);
            formelementsMap.put("name", customerName);
            formelementsMap.put("phone", defaultIfBlank(contact, "Not Given")); //No I18N
            formelementsMap.put("ticketID", ticketId);
            File supportFileObj = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.SUPPORT_FOLDER, supportFilePath, true);

            Multimap<String, File> fileData = ArrayListMultimap.create();
            fileData.put("uploadfile", supportFileObj);

            httpRequest.setFormSubmissionData("P", "application/octet-stream", formelementsMap, fileData); // No i18n


            URLDatacollectorUtil urlDCUtil = new URLDatacollectorUtil();
            rsp = urlDCUtil.getResponse(httpRequest);
            long endtime = System.currentTimeMillis();
            // Milliseconds spanning the request build, the send and the response read.
            long restime = endtime - starttime;
            if (rsp == null) {
                StartUtil.printErrStr("SupportFileUploader :: doUpload :: Response is null (server unreachable?) :: Response time :: " + restime);
            } else {
                int responsecode = rsp.getResponseCode();
                byte[] data = rsp.getData();
                // Decoded with the platform default charset.
                String response = (data != null) ? new String(data) : ""; //No I18N

                if (responsecode != 200) {
                    StartUtil.printErrStr("SupportFileUploader :: doUpload :: Upload failed :: Response code :: " + responsecode + " :: Response time :: " + restime + " :: Error Message :: " + rsp.getErrorMsg() + " :: Response :: " + response);
                } else {
                    StartUtil.printStr("SupportFileUploader :: doUpload :: Response code :: " + responsecode + " :: Response time :: " + restime + " :: Response :: " + response);
                    toReturn = true;
                }
            }
        } catch (Exception e) {
            StartUtil.printErrStr("SupportFileUploader -> Problem occurred in doUpload " + e.toString());
            e.printStackTrace();
        }
        return toReturn;
    }

    public static void main(String arg[]) {
    }

    /**
     * File-object overload: uploads the given File directly.
     */
    public static synchronized boolean doUpload(File supportFileObj, String fromAdd, String userMess,
                                                 String customerName, String contact, String subject, String ticketId) {
        // Unlike the name-based overload, a null or blank subject falls back to a default, and a
        // null sender, name or ticket becomes Not Given, so those null arguments do not abort the
        // upload.
        String mailSubject = (subject == null || subject.trim().isEmpty()) ? "File uploaded by customer" : subject.trim();
        boolean toReturn = false;
        HTTPResponse rsp = null;
        try {
            // Rejects null, missing or non-regular files, so a directory fails isFile. Otherwise
            // the file is used wherever it lives, without the support-folder check that the other
            // overload applies.
            if (supportFileObj == null || !supportFileObj.exists() || !supportFileObj.isFile()) {
                StartUtil.printErrStr("SupportFileUploader :: doUpload(File) :: File does not exist: " + supportFileObj);
                return false;
            }

            long starttime = System.currentTimeMillis();
            URL urlObj = new URL("https://files.example/upload_file/");  // No I18N
            boolean isHttps = "https".equalsIgnoreCase(urlObj.getProtocol());

            HTTPRequest httpRequest = new HTTPRequest(urlObj.getHost(), urlObj.getPort(), isHttps);
            httpRequest.setUrlpath(urlObj.getPath());

            Map<String, String> headersMap = new HashMap<String, String>();
            headersMap.put("Pragma", "no-cache");  //No I18N
            headersMap.put("Cache-Control", "no-cache"); //No I18N
            httpRequest.setHeaders(headersMap);

            Multimap<String, String> formelementsMap = ArrayListMultimap.create();
            formelementsMap.put("toAddress", toAddress);
            formelementsMap.put("todo", "upload");    //No I18N
            formelementsMap.put("fromAddress", (fromAdd == null) ? "Not Given" : fromAdd);
            formelementsMap.put("reason", defaultIfBlank(userMess, "File uploaded by customer")); //No I18N
            formelementsMap.put("subject", mailSubject); //No I18N
            // Only the simple file name is sent as the field value, not its path.
            formelementsMap.put("uploadfile", supportFileObj.getName()); //No I18N
            formelementsMap.put("name", (customerName == null) ? "Not Given" : customerName); //No I18N
            formelementsMap.put("phone", defaultIfBlank(contact, "Not Given")); //No I18N
            formelementsMap.put("ticketID", (ticketId == null) ? "Not Given" : ticketId); //No I18N

            Multimap<String, File> fileData = ArrayListMultimap.create();
            fileData.put("uploadfile", supportFileObj);    //No I18N

            httpRequest.setFormSubmissionData("P", "application/octet-stream", formelementsMap, fileData);  // No i18n

            URLDatacollectorUtil urlDCUtil = new URLDatacollectorUtil();
            rsp = urlDCUtil.getResponse(httpRequest);
            long endtime = System.currentTimeMillis();
            long restime = endtime - starttime;
            if (rsp == null) {
                StartUtil.printErrStr("SupportFileUploader :: doUpload(File) :: Response is null (server unreachable?) :: Response time :: " + restime);
            } else {
                int responsecode = rsp.getResponseCode();
                byte[] data = rsp.getData();
                String response = (data != null) ? new String(data) : "";   //No I18N

                if (responsecode != 200) {
                    StartUtil.printErrStr("SupportFileUploader :: doUpload(File) :: Upload failed :: Response code :: " + responsecode + " :: Response :: " + response);
                } else {
                    StartUtil.printStr("SupportFileUploader :: doUpload(File) :: Response code :: " + responsecode + " :: Response time :: " + restime + " :: Response :: " + response);
                    toReturn = true;
                }
            }
        } catch (Exception e) {
            StartUtil.printErrStr("SupportFileUploader :: doUpload(File) :: " + e.toString());
            e.printStackTrace();
        }
        return toReturn;
    }

    private static String defaultIfBlank(String value, String def) {
        // null and "   " both give def, while "  hi " gives "hi".
        return (value == null || value.trim().isEmpty()) ? def : value.trim();
    }
}
