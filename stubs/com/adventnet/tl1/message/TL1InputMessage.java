// Stand-in for the maker's TL1 library (com.adventnet.tl1): TL1 messages (GR-831 text form), their parsing, and sessions over TCP.
package com.adventnet.tl1.message;

/** A command: "VERB[-MOD1[-MOD2]]:TID:AID:CTAG[:general block[:payload]];". */
public class TL1InputMessage extends TL1Message {

    private final String commandCode;
    private final String targetId;
    private final String accessId;
    private final String cTag;
    private final String generalBlock;
    private final String messagePayloadBlock;

    public TL1InputMessage(String text, String commandCode, String targetId, String accessId, String cTag,
            String generalBlock, String messagePayloadBlock) {
        super(text);
        this.commandCode = commandCode;
        this.targetId = targetId;
        this.accessId = accessId;
        this.cTag = cTag;
        this.generalBlock = generalBlock;
        this.messagePayloadBlock = messagePayloadBlock;
    }

    public String getCommandCode() { return commandCode; }
    public String getTargetId() { return targetId; }
    public String getAccessId() { return accessId; }
    public String getCTag() { return cTag; }
    public String getGeneralBlock() { return generalBlock; }
    public String getMessagePayloadBlock() { return messagePayloadBlock; }

    public int getType() { return INPUT; }
}
