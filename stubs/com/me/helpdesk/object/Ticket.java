// Stand-in for the maker's help-desk connector library (com.me.helpdesk): a ticket (request) to add, edit, close or read.
package com.me.helpdesk.object;

import java.util.LinkedHashMap;
import java.util.Map;

import com.me.helpdesk.constants.HelpDeskConstants.TicketOperation;

public class Ticket implements Cloneable {

    private TicketOperation operation;
    private final String ticketId;
    private Map<String, String> fields = new LinkedHashMap<>();
    private Map<String, TicketFieldValue> customFields = new LinkedHashMap<>();

    public Ticket(TicketOperation operation) {
        this(operation, (String) null);
    }

    public Ticket(TicketOperation operation, long ticketId) {
        this(operation, String.valueOf(ticketId));
    }

    public Ticket(TicketOperation operation, String ticketId) {
        this.operation = operation;
        this.ticketId = ticketId;
    }

    public TicketOperation getOperation() {
        return operation;
    }

    public void setOperation(TicketOperation operation) {
        this.operation = operation;
    }

    public String getTicketId() {
        return ticketId;
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public Map<String, TicketFieldValue> getCustomFields() {
        return customFields;
    }

    public void setField(String name, String value) {
        fields.put(name, value);
    }

    public void setCustomField(String name, String value, String type, boolean custom) {
        customFields.put(name, new TicketFieldValue(name, value, type, custom));
    }

    public void setSubject(String value) { setField("subject", value); }

    public void setDescription(String value) { setField("description", value); }

    public void setStatus(String value) { setField("status", value); }

    public void setPriority(String value) { setField("priority", value); }

    public void setImpact(String value) { setField("impact", value); }

    public void setCategory(String value) { setField("category", value); }

    public void setSubcategory(String value) { setField("subcategory", value); }

    public void setItem(String value) { setField("item", value); }

    public void setGroup(String value) { setField("group", value); }

    public void setTechnician(String value) { setField("technician", value); }

    public void setRequester(String value) { setField("requester", value); }

    public void setRequesterName(String value) { setField("requester_name", value); }

    public void setRequesttemplate(String value) { setField("template", value); }

    public void setSite(String value) { setField("site", value); }

    public void setAccount(String value) { setField("account", value); }

    public void setCustomer(String value) { setField("customer", value); }

    public void setAsset(String value) { setField("asset", value); }

    public void setCallbackURL(String value) { setField("callback_url", value); }

    public void setCloseComment(String value) { setField("closure_comments", value); }

    public void setConfigurationItemData(String value) { setField("configuration_item", value); }

    /** A copy whose fields can be changed without touching this ticket. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Ticket copy = (Ticket) super.clone();
        copy.fields = new LinkedHashMap<>(fields);
        copy.customFields = new LinkedHashMap<>(customFields);
        return copy;
    }

    @Override
    public String toString() {
        return "Ticket[" + operation + ", " + ticketId + ", " + fields + "]";
    }
}
