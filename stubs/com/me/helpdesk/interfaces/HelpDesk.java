// Stand-in for the maker's help-desk connector library (com.me.helpdesk): the operations a connected help desk offers.
package com.me.helpdesk.interfaces;

import com.me.helpdesk.exception.HelpDeskException;
import com.me.helpdesk.factory.interfaces.HelpDeskFactory;
import com.me.helpdesk.object.AdminOperationObject;
import com.me.helpdesk.object.ConfigurationItemComposite;
import com.me.helpdesk.object.ConfigurationItemType;
import com.me.helpdesk.object.Ticket;
import com.me.helpdesk.object.TicketNotes;
import com.me.helpdesk.object.relationship.CIRelationShip;
import com.me.helpdesk.response.HelpDeskResponse;

public interface HelpDesk {

    HelpDeskFactory getHelpDeskFactory();

    HelpDeskResponse addTicket(Ticket ticket) throws HelpDeskException;

    HelpDeskResponse updateTicket(Ticket ticket) throws HelpDeskException;

    HelpDeskResponse closeTicket(Ticket ticket) throws HelpDeskException;

    HelpDeskResponse handleTicket(Ticket ticket) throws HelpDeskException;

    HelpDeskResponse handleTicketNotes(TicketNotes notes) throws HelpDeskException;

    HelpDeskResponse addCI(ConfigurationItemComposite cis) throws HelpDeskException;

    HelpDeskResponse deleteCI(ConfigurationItemComposite cis) throws HelpDeskException;

    HelpDeskResponse addCIType(ConfigurationItemType ciType) throws HelpDeskException;

    HelpDeskResponse addCIRelationShip(CIRelationShip relationShip) throws HelpDeskException;

    HelpDeskResponse deleteCIRelationShip(CIRelationShip relationShip) throws HelpDeskException;

    HelpDeskResponse getAdminOperationResponse(AdminOperationObject operation) throws HelpDeskException;
}
