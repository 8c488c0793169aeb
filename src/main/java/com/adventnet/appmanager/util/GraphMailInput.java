package com.adventnet.appmanager.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A mail to send through Microsoft Graph: addresses, subject, text and HTML bodies, format and attachments.
 */
public class GraphMailInput {
    private String fromAddr;
    private String toAddr;
    private String ccAddr;
    private String subject;
    private String message;
    private String htmlMessage;
    /**
     * Stays 0 until setMailFormat is called.
     */
    private int mailFormat;
    /**
     * Raw list; the element type is set by whoever fills it.
     */
    private ArrayList filelist;
    private HashMap attachments;
    private HashMap<String, String> fileVsName;

    public String getFromAddr() {
        return fromAddr;
    }

    public void setFromAddr(String fromAddr) {
        this.fromAddr = fromAddr;
    }

    public String getToAddr() {
        return toAddr;
    }

    public void setToAddr(String toAddr) {
        this.toAddr = toAddr;
    }

    public String getCcAddr() {
        return ccAddr;
    }

    public void setCcAddr(String ccAddr) {
        this.ccAddr = ccAddr;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getHtmlMessage() {
        return htmlMessage;
    }

    public void setHtmlMessage(String htmlMessage) {
        this.htmlMessage = htmlMessage;
    }

    public int getMailFormat() {
        return mailFormat;
    }

    public void setMailFormat(int mailFormat) {
        this.mailFormat = mailFormat;
    }

    /**
     * Returns the held list itself, so a caller's changes show in this input.
     */
    public ArrayList getFilelist() {
        return filelist;
    }

    public void setFilelist(ArrayList filelist) {
        this.filelist = filelist;
    }

    /**
     * Returns the held map itself; no copy is made.
     */
    public HashMap getAttachments() {
        return attachments;
    }

    public void setAttachments(HashMap attachments) {
        this.attachments = attachments;
    }

    public HashMap<String, String> getFileVsName() {
        return fileVsName;
    }

    public void setFileVsName(HashMap<String, String> fileVsName) {
        this.fileVsName = fileVsName;
    }

    @Override
    public String toString() {
        // Prints every address and both full bodies, so any log line built from this carries the
        // whole mail.
        return "GraphMailInput{" +
            "fromAddr=" + fromAddr +
            ", toAddr=" + toAddr +
            ", ccAddr=" + ccAddr +
            ", subject=" + subject +
            ", message=" + message +
            ", htmlMessage=" + htmlMessage +
            ", mailFormat=" + mailFormat +
            ", filelist=" + filelist +
            ", attachments=" + attachments +
            ", fileVsName=" + fileVsName +
            '}';
    }
}
