// Stand-in for the maker's TL1 library (com.adventnet.tl1): TL1 messages (GR-831 text form), their parsing, and sessions over TCP.
package com.adventnet.tl1.tools.craftinterface;

/** What the SessionManager tells a craft-interface client: a response, a notification, a timeout or an error. */
public class CraftInterfaceResponse implements java.io.Serializable {

    private final String responseType;
    private String sessionId;
    private String messageTag;
    private String input;
    private String value;
    private String reason;

    public CraftInterfaceResponse(String responseType) {
        this.responseType = responseType;
    }

    public String getResponseType() { return responseType; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getSessionId() { return sessionId; }
    public void setMessageTag(String messageTag) { this.messageTag = messageTag; }
    public String getMessageTag() { return messageTag; }
    /** The command that the response answers. */
    public void setInput(String input) { this.input = input; }
    public String getInput() { return input; }
    public void setValue(String value) { this.value = value; }
    public String getValue() { return value; }
    public void setReason(String reason) { this.reason = reason; }
    public String getReason() { return reason; }
}
