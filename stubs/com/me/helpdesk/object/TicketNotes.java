// Stand-in for the maker's help-desk connector library (com.me.helpdesk): a note to add to a ticket.
package com.me.helpdesk.object;

import com.me.helpdesk.constants.HelpDeskConstants.TicketNotesOperation;

public class TicketNotes {

    private final TicketNotesOperation operation;
    private final String ticketId;
    private String notesText;
    private boolean useNewFormat;

    public TicketNotes(TicketNotesOperation operation, long ticketId) {
        this(operation, String.valueOf(ticketId));
    }

    public TicketNotes(TicketNotesOperation operation, String ticketId) {
        this.operation = operation;
        this.ticketId = ticketId;
    }

    public TicketNotesOperation getOperation() {
        return operation;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getNotesText() {
        return notesText;
    }

    public void setNotesText(String notesText) {
        this.notesText = notesText;
    }

    public boolean isUseNewFormat() {
        return useNewFormat;
    }

    public void setUseNewFormat(boolean useNewFormat) {
        this.useNewFormat = useNewFormat;
    }
}
