package com.me.apm.integrations.lama;

import java.util.List;

/**
 * One LAMA push: member, exchange, sequence number, timestamp (GPS seconds) and the payloads.
 */
public class LamaIntegrationPojo {

    private String memberId;
    private int exchangeId;
    private long sequenceId;
    /**
     * GPS seconds per the class comment. GPS time differs from Unix epoch time, so convert it
     * before using it as epoch seconds.
     */
    private long timestamp;
    /**
     * Null until set. The setter keeps the passed list itself.
     */
    private List<MetricsPayload> payload;

    public String getMemberId() { return memberId; }
    public void setMemberId(String memberId) { this.memberId = memberId; }
    public int getExchangeId() { return exchangeId; }
    public void setExchangeId(int exchangeId) { this.exchangeId = exchangeId; }
    public long getSequenceId() { return sequenceId; }
    public void setSequenceId(long sequenceId) { this.sequenceId = sequenceId; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public List<MetricsPayload> getPayload() { return payload; }
    public void setPayload(List<MetricsPayload> payload) { this.payload = payload; }
}
