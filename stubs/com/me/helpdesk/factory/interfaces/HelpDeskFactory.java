// Stand-in for the maker's help-desk connector library (com.me.helpdesk): the handlers a help-desk connector is made of.
package com.me.helpdesk.factory.interfaces;

import java.util.Map;

import com.me.helpdesk.exception.HelpDeskException;
import com.me.helpdesk.factory.handler.interfaces.Mediator;
import com.me.helpdesk.interfaces.ConsoleCMDBDAO;
import com.me.helpdesk.object.ConfigurationItemComposite;
import com.me.helpdesk.object.ConfigurationItemType;
import com.me.helpdesk.request.HelpDeskRequest;
import com.me.helpdesk.response.HelpDeskResponse;

public interface HelpDeskFactory {

    Mediator getMediator();

    ConsoleCMDBDAO getConsoleCMDBDAO();

    RequestHandler getRequestHandler();

    RequestObjectGenerator getReqObjGenerator();

    CIHandler getCIHandler();

    CITypeHandler getCITypeHandler();

    interface RequestHandler {
        HelpDeskResponse sendRequest(HelpDeskRequest request) throws HelpDeskException;

        HelpDeskResponse sendMultiPartRequest(HelpDeskRequest request) throws HelpDeskException;
    }

    interface RequestObjectGenerator {
        HelpDeskRequest getHDRequest(ConfigurationItemComposite cis) throws HelpDeskException;
    }

    interface CIHandler {
        Map<Long, HelpDeskRequest> getHelpDeskRequest(ConfigurationItemComposite cis) throws HelpDeskException;
    }

    interface CITypeHandler {
        HelpDeskResponse addConfigurationItemType(ConfigurationItemType ciType) throws HelpDeskException;
    }
}
