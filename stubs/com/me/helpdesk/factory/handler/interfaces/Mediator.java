// Stand-in for the maker's help-desk connector library (com.me.helpdesk): what the connector asks of the monitoring product.
package com.me.helpdesk.factory.handler.interfaces;

import java.util.List;
import java.util.Map;

import com.me.helpdesk.conf.HelpDeskConnectionSettings;
import com.me.helpdesk.object.CISettings;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.object.ConfigurationItemComposite;
import com.me.helpdesk.object.ConfigurationItemType;
import com.me.helpdesk.object.TicketSettings;
import com.me.helpdesk.object.relationship.CIRelationShip;

public interface Mediator {

    HelpDeskConnectionSettings getHelpDeskConnectionSettings();

    TicketSettings getTicketSettings();

    CISettings getCISettings();

    void hdDown();

    void hdUp();

    void hdSettingsChanged();

    boolean isHDSettingsChanged();

    boolean isAllowed(ConfigurationItemComposite cis);

    ConfigurationItemType getConfigurationItemType(ConfigurationItemComposite cis);

    ConfigurationItemType getParentConfigurationItemType(ConfigurationItemType ciType);

    List<CIRelationShip> getRelationShips(ConfigurationItem ci);

    List<CIRelationShip> getDeleteRelationShips(ConfigurationItemComposite cis);

    void setAdditionalMap(Map<String, String> map);

    Map<String, String> getAdditionalMap();

    boolean isProxyRequired(String... hosts);
}
