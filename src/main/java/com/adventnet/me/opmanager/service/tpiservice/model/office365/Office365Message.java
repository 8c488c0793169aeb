/*
 * Holds the parts of a mail message (recipient lists, body, subject and attachments) and builds a
 * nested JSON object from them. It does this by asking each address, the body and each attachment
 * for its own JSON. The constructors differ only in which optional lists they fill, and any list
 * left unset stays null and is omitted from the output. The body has to be set before toJSONObject
 * is called.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.office365;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Office365Message {
    
    /**
     * A null list means the key is left out of the JSON, while an empty list still produces an
     * empty array.
     */
    private List<Office365MessageAddress> toRecipients;
    /**
     * Only the six-argument constructor sets this list, and no accessor reads or writes it.
     */
    private List<Office365MessageAddress> bccRecipients;
    private List<Office365MessageAddress> ccRecipients;
    private Office365MessageBody body;
    private String subject;
    private List<Office365MessageAttachment> attachments;

    public List<Office365MessageAddress> getToRecipients() {
        return this.toRecipients;
    }
    
    public void setToRecipients(List<Office365MessageAddress> value) {
        this.toRecipients = value;
    }
    
    public Office365MessageBody getBody() {
        return this.body;
    }

    public void setBody(Office365MessageBody body) {
        this.body = body;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Office365Message(List<Office365MessageAddress> toRecipients, Office365MessageBody body, String subject) {
        this.toRecipients = toRecipients;
        this.body = body;
        this.subject = subject;
    }

    public Office365Message(List<Office365MessageAddress> toRecipients, List<Office365MessageAddress> ccRecipients, Office365MessageBody body, String subject) {
        this.toRecipients = toRecipients;
        this.ccRecipients = ccRecipients;
        this.body = body;
        this.subject = subject;
    }
    
    public Office365Message(List<Office365MessageAddress> toRecipients, Office365MessageBody body, String subject, List<Office365MessageAttachment> attachments) {
        this.toRecipients = toRecipients;
        this.body = body;
        this.subject = subject;
        this.attachments = attachments;
    }
    
    public Office365Message(List<Office365MessageAddress> toRecipients, List<Office365MessageAddress> ccRecipients, Office365MessageBody body, String subject, List<Office365MessageAttachment> attachments) {
        this.toRecipients = toRecipients;
        this.ccRecipients = ccRecipients;
        this.body = body;
        this.subject = subject;
        this.attachments = attachments;
    }
    
    /**
     * This constructor takes bcc before cc. Passing the lists in the other order would move
     * addresses between the two recipient keys without any error.
     */
    public Office365Message(List<Office365MessageAddress> toRecipients, List<Office365MessageAddress> bccRecipients, List<Office365MessageAddress> ccRecipients, Office365MessageBody body, String subject, List<Office365MessageAttachment> attachments) {
        this.toRecipients = toRecipients;
        this.bccRecipients = bccRecipients;
        this.ccRecipients = ccRecipients;
        this.body = body;
        this.subject = subject;
        this.attachments = attachments;
    }
    
    /**
     * Each non-null list becomes a JSONArray in list order. For example, two toRecipients with
     * null cc and bcc lists produce a "toRecipients" array of two objects and no "ccRecipients" or
     * "bccRecipients" key.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject returnObj = new JSONObject();
        if (this.toRecipients != null){
            JSONArray toRecipientsArr = new JSONArray();
            for (Office365MessageAddress addr : this.toRecipients) {
                toRecipientsArr.put(addr.toJSONObject());
            }
            returnObj.put("toRecipients", toRecipientsArr);
        }
        if (this.bccRecipients != null){
            JSONArray bccRecipientsArr = new JSONArray();
            for (Office365MessageAddress addr : this.bccRecipients) {
                bccRecipientsArr.put(addr.toJSONObject());
            }
            returnObj.put("bccRecipients", bccRecipientsArr);
        }
        if (this.ccRecipients != null){
            JSONArray ccRecipientsArr = new JSONArray();
            for (Office365MessageAddress addr : this.ccRecipients) {
                ccRecipientsArr.put(addr.toJSONObject());
            }
            returnObj.put("ccRecipients", ccRecipientsArr);
        }
        // The body is dereferenced unconditionally, so a null body throws NullPointerException. A
        // null subject makes put remove the "subject" key.
        returnObj.put("body", this.body.toJSONObject());
        returnObj.put("subject", this.subject);
        // Each attachment serializes itself, so subclasses such as the file attachment decide
        // which fields and type tag appear in each array entry.
        if (this.attachments != null){
            JSONArray attachmentArr = new JSONArray();
            for (Office365MessageAttachment attachment : this.attachments) {
                attachmentArr.put(attachment.toJSONObject());
            }
            returnObj.put("attachments", attachmentArr);
        }
        return returnObj;
    }
    
}
