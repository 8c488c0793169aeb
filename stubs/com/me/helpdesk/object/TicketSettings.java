// Stand-in for the maker's help-desk connector library (com.me.helpdesk): the ticketing policies.
package com.me.helpdesk.object;

public class TicketSettings {

    public enum ReOpenTicketPolicy { NEW_TICKET, REOPEN_TICKET, REOPEN_TICKET_CUSTOM_PERIOD }

    public enum CloseTicketPolicy { UPDATE_NOTES, CLOSE_TICKET_UPDATE_NOTES }

    public enum UpdateTicketPolicy { UPDATE_NOTES, UPDATE_TICKET }

    public enum AlarmAfterClearTicketPolicy { NEW_TICKET, UPDATE_NOTES, UPDATE_TICKET, UPDATE_TICKET_CUSTOM_PERIOD }

    private boolean ticketingEnabled;
    private boolean readonlyTicket;
    private boolean ticketLinkToBeShown;
    private boolean ticketToBeMappedToCI;
    private boolean notesToBeAddedForTicket;
    private boolean dynamicTicketingUsingAction;
    private boolean dynamicTicketingUsingForm;
    private boolean allowOverWriteOfReqTemplate;
    private boolean updateTicketForchangeInStatusAlone;
    private ReOpenTicketPolicy reOpenTicketPolicy;
    private ReOpenTicketPolicy reOpenTicketPolicyForResolvedState;
    private CloseTicketPolicy closeTicketPolicy;
    private CloseTicketPolicy closeTicketPolicyForDelete;
    private UpdateTicketPolicy updateTicketPolicy;
    private AlarmAfterClearTicketPolicy alarmAfterClearTicketPolicy;
    private long reOpenPeriod;
    private long reOpenPeriodForResolvedState;
    private long updateTicketPeriodForAlarmAfterClearAlert;

    public boolean isTicketingEnabled() { return ticketingEnabled; }

    public void setTicketingEnabled(boolean value) { ticketingEnabled = value; }

    public boolean isReadonlyTicket() { return readonlyTicket; }

    public void setReadonlyTicket(boolean value) { readonlyTicket = value; }

    public boolean isTicketLinkToBeShown() { return ticketLinkToBeShown; }

    public void setTicketLinkToBeShown(boolean value) { ticketLinkToBeShown = value; }

    public boolean isTicketToBeMappedToCI() { return ticketToBeMappedToCI; }

    public void setTicketToBeMappedToCI(boolean value) { ticketToBeMappedToCI = value; }

    public boolean isNotesToBeAddedForTicket() { return notesToBeAddedForTicket; }

    public void setNotesToBeAddedForTicket(boolean value) { notesToBeAddedForTicket = value; }

    public boolean isDynamicTicketingUsingAction() { return dynamicTicketingUsingAction; }

    public void setDynamicTicketingUsingAction(boolean value) { dynamicTicketingUsingAction = value; }

    public boolean isDynamicTicketingUsingForm() { return dynamicTicketingUsingForm; }

    public void setDynamicTicketingUsingForm(boolean value) { dynamicTicketingUsingForm = value; }

    public boolean isAllowOverWriteOfReqTemplate() { return allowOverWriteOfReqTemplate; }

    public void setAllowOverWriteOfReqTemplate(boolean value) { allowOverWriteOfReqTemplate = value; }

    public boolean isUpdateTicketForchangeInStatusAlone() { return updateTicketForchangeInStatusAlone; }

    public void setUpdateTicketForchangeInStatusAlone(boolean value) { updateTicketForchangeInStatusAlone = value; }

    public ReOpenTicketPolicy getReOpenTicketPolicy() { return reOpenTicketPolicy; }

    public void setReOpenTicketPolicy(String policy) { reOpenTicketPolicy = policy(ReOpenTicketPolicy.class, policy); }

    public void setReOpenTicketPolicy(ReOpenTicketPolicy policy) { reOpenTicketPolicy = policy; }

    public ReOpenTicketPolicy getReOpenTicketPolicyForResolvedState() { return reOpenTicketPolicyForResolvedState; }

    public void setReOpenTicketPolicyForResolvedState(String policy) { reOpenTicketPolicyForResolvedState = policy(ReOpenTicketPolicy.class, policy); }

    public void setReOpenTicketPolicyForResolvedState(ReOpenTicketPolicy policy) { reOpenTicketPolicyForResolvedState = policy; }

    public CloseTicketPolicy getCloseTicketPolicy() { return closeTicketPolicy; }

    public void setCloseTicketPolicy(String policy) { closeTicketPolicy = policy(CloseTicketPolicy.class, policy); }

    public void setCloseTicketPolicy(CloseTicketPolicy policy) { closeTicketPolicy = policy; }

    public CloseTicketPolicy getCloseTicketPolicyForDelete() { return closeTicketPolicyForDelete; }

    public void setCloseTicketPolicyForDelete(String policy) { closeTicketPolicyForDelete = policy(CloseTicketPolicy.class, policy); }

    public void setCloseTicketPolicyForDelete(CloseTicketPolicy policy) { closeTicketPolicyForDelete = policy; }

    public UpdateTicketPolicy getUpdateTicketPolicy() { return updateTicketPolicy; }

    public void setUpdateTicketPolicy(String policy) { updateTicketPolicy = policy(UpdateTicketPolicy.class, policy); }

    public void setUpdateTicketPolicy(UpdateTicketPolicy policy) { updateTicketPolicy = policy; }

    public AlarmAfterClearTicketPolicy getAlarmAfterClearTicketPolicy() { return alarmAfterClearTicketPolicy; }

    public void setAlarmAfterClearTicketPolicy(String policy) { alarmAfterClearTicketPolicy = policy(AlarmAfterClearTicketPolicy.class, policy); }

    public void setAlarmAfterClearTicketPolicy(AlarmAfterClearTicketPolicy policy) { alarmAfterClearTicketPolicy = policy; }

    public long getReOpenPeriod() { return reOpenPeriod; }

    public void setReOpenPeriod(long value) { reOpenPeriod = value; }

    public long getReOpenPeriodForResolvedState() { return reOpenPeriodForResolvedState; }

    public void setReOpenPeriodForResolvedState(long value) { reOpenPeriodForResolvedState = value; }

    public long getUpdateTicketPeriodForAlarmAfterClearAlert() { return updateTicketPeriodForAlarmAfterClearAlert; }

    public void setUpdateTicketPeriodForAlarmAfterClearAlert(long value) { updateTicketPeriodForAlarmAfterClearAlert = value; }

    /** The policy named by the text (any case); null when the text is empty or names none. */
    private static <E extends Enum<E>> E policy(Class<E> type, String name) {
        if (name == null) {
            return null;
        }
        for (E constant : type.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(name.trim())) {
                return constant;
            }
        }
        return null;
    }
}
