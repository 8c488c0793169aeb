// Stand-in for the maker's log-analytics wrapper library (com.site24x7.applog.wrapper): the product's factory of the providers above.
package com.site24x7.applog.wrapper.factory;

import com.site24x7.applog.wrapper.interfaces.MSPConfigurationProvider;
import com.site24x7.applog.wrapper.interfaces.ResourceProvider;
import com.site24x7.applog.wrapper.interfaces.UserContext;
import com.site24x7.applog.wrapper.interfaces.UserCredentialProvider;
import com.site24x7.applog.wrapper.interfaces.UserRoles;
import com.site24x7.applog.wrapper.interfaces.UtilProvider;
import com.site24x7.applog.wrapper.logger.AppLogger;
import com.site24x7.applog.wrapper.logger.LoggerType;
import java.util.Locale;

public interface ApplogFactoryInterface {

    AppLogger getLogger(LoggerType type);

    UserRoles getUserRoles(Long userId);

    UserContext getUserContext();

    ResourceProvider getResourceProvider(Locale locale);

    UserCredentialProvider getUserCredentialProvider();

    AppLogger getWebClientLogger();

    AppLogger getCommonLogger();

    AppLogger getServerLogger();

    UtilProvider getUtilProvider();

    MSPConfigurationProvider getMSPConfigurationProvider();
}

