/*
 * Abstract base for third-party integration services, holding one integration's settings, loggers,
 * configuration handler, HTTP clients, database handler and helper objects. The factory-model
 * constructor copies whichever of these are present, chooses how to build the HTTP client, and
 * calls the subclass's construct() last. As a PropertyChangeListener it rebuilds the HTTP client
 * when proxy settings change, then passes every event on to propertyChangeConstruct. In both
 * places a proxy is bypassed when the integration's server URL contains a host from the exclusion
 * list.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.ansible.AnsibleUtil;
import com.adventnet.me.opmanager.service.tpiservice.conf.DefaultTPIConfHandler;
import com.adventnet.me.opmanager.service.tpiservice.conf.TPIConfHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDaoInterface;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OpManagerHTTPClient;
import com.adventnet.me.opmanager.service.tpiservice.model.ProxyProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.relationship.RelationshipDataStore;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class TPIService implements PropertyChangeListener {

    private TPISettings tpiSettings = null;
    private Logger tpilogout = null;
    private Logger tpilogerr = null;
    private TPIConfHandler confHandler;
    private OpManagerHTTPClient httpClient;
    /**
     * Built only for WEBHOOK services that also have proxy settings; otherwise it stays null.
     */
    private OpManagerHTTPClient httpClientWithProxy;
    private String integratedProduct;
    private TPIDaoInterface dbHandler;
    /**
     * Set only through setRelationshipStore; the constructor does not assign it.
     */
    private RelationshipDataStore relationshipStore;
    private AnsibleUtil ansibleInstance;

    /**
     * Called at the end of the factory-model constructor, after all fields are set; destroy is
     * called from TPIServiceFactory.destroyService.
     */
    protected abstract void construct();

    protected abstract void destroy();

    /**
     * Leaves all fields null and skips construct(); fields then come only from the setters.
     */
    public TPIService() {
    }

    public TPIService(TPIServiceFactoryModel factoryModel) {
        // Loggers are assigned before the conf handler so that setDefaultConfHandler can report a
        // missing conf file through tpilogerr.
        if (factoryModel.getTpilogout() != null) {
            this.tpilogout = factoryModel.getTpilogout();
        }
        if (factoryModel.getTpilogerr() != null) {
            this.tpilogerr = factoryModel.getTpilogerr();
        }
        if (factoryModel.getConfHandler() != null) {
            this.confHandler = factoryModel.getConfHandler();
        } else {
            setDefaultConfHandler();
        }
        // Settings are set before the HTTP client so that initializeHTTPClient(ProxyProps) can
        // compare the server URL with the proxy exclusion list.
        if (factoryModel.getTpiSettings() != null) {
            this.tpiSettings = factoryModel.getTpiSettings();
        }
        // WEBHOOK services keep a direct client and, when proxy settings are present, a second
        // proxied client; other services get one client, proxied when settings are present.
        if (factoryModel.getProductIdentifier() != null && factoryModel.getProductIdentifier().equals("WEBHOOK")) {
            this.initializeHTTPClient();
            TPIConstants.getDebugLogger().log("TPISERVICE :: WEBHOOK httpclient initialized :: " + this.getHttpClient());
            if(factoryModel.getProxyProps() != null) {
                this.initializeHTTPClientWithProxy(factoryModel.getProxyProps());
                TPIConstants.getDebugLogger().log("TPISERVICE :: WEBHOOK httpclient with proxy initialized :: " + this.getHttpClientWithProxy());
            }
        } else if (factoryModel.getProxyProps() != null) {
            this.initializeHTTPClient(factoryModel.getProxyProps());
        } else {
            this.initializeHTTPClient();
        }
        if (factoryModel.getIntegratedProduct() != null && !factoryModel.getIntegratedProduct().isEmpty()) {
            this.integratedProduct = factoryModel.getIntegratedProduct();
        }
        if (factoryModel.getDbHandler() != null) {
            this.dbHandler = factoryModel.getDbHandler();
        }
        if (factoryModel.getAnsibleInstance() != null) {
            this.ansibleInstance = factoryModel.getAnsibleInstance();
        }
        this.construct();
    }

    public TPISettings getTpiSettings() {
        return tpiSettings;
    }

    public void setTpiSettings(TPISettings tpiSettings) {
        this.tpiSettings = tpiSettings;
    }

    public Logger getTpilogout() {
        return tpilogout;
    }

    public void setTpilogout(Logger tpilogout) {
        this.tpilogout = tpilogout;
    }

    public Logger getTpilogerr() {
        return tpilogerr;
    }

    public void setTpilogerr(Logger tpilogerr) {
        this.tpilogerr = tpilogerr;
    }

    public TPIConfHandler getConfHandler() {
        return confHandler;
    }

    /**
     * Public overload that replaces the handler directly; the private no-argument version creates
     * the default one.
     */
    public void setDefaultConfHandler(TPIConfHandler handler) {
        this.confHandler = handler;
    }

    public void setHttpClient(OpManagerHTTPClient httpClient) {
        this.httpClient = httpClient;
    }

    public void setLogger(Logger tpilogout, Logger tpilogerr) {
        this.tpilogout = tpilogout;
        this.tpilogerr = tpilogerr;
    }

    /**
     * On IOException from DefaultTPIConfHandler, confHandler keeps its previous value (null on a
     * new object) and only a warning is logged.
     */
    private void setDefaultConfHandler() {
        try {
            this.confHandler = new DefaultTPIConfHandler();
        } catch (IOException ioex) {
            tpilogerr.log(Level.WARNING, "TPI :: Conf file not found");
        }
    }

    /**
     * Closes any previous proxied client before replacing it so that its resources are released.
     */
    public void initializeHTTPClientWithProxy(ProxyProps proxyProps) {
        if(this.httpClientWithProxy != null) {
            this.httpClientWithProxy.closeClient();
        }

        this.httpClientWithProxy = new OpManagerHTTPClient(proxyProps);
    }

    /**
     * Always builds an unproxied client, closing the previous one first.
     */
    public void initializeHTTPClient() {
        if (this.httpClient != null) {
            this.httpClient.closeClient();
        }
        this.httpClient = new OpManagerHTTPClient();
    }

    public void initializeHTTPClient(ProxyProps proxyProps) {
        if (this.httpClient != null) {
            this.httpClient.closeClient();
        }

        // The proxy stays on unless the server URL contains one of the excluded hosts; with no
        // settings, no server URL or an empty exclusion list it remains on. With the exclusions
        // ["intranet"] and a server URL containing "intranet", a direct client is built.
        boolean applyProxy = true;
        if(proxyProps != null && this.tpiSettings != null && this.tpiSettings.getServerURL() != null && !this.tpiSettings.getServerURL().isEmpty()){
            List<String> excludedhosts = proxyProps.getExcludedHosts();
            String compareUrl = this.tpiSettings.getServerURL();
            for (String eachProxy : excludedhosts) {
                // This is a substring match on the whole URL text, not an exact host comparison.
                if (compareUrl != null && !compareUrl.isEmpty() && compareUrl.contains(eachProxy)) {
                    applyProxy = false;
                    break;
                }
            }
        }

        if(applyProxy) {
            this.httpClient = new OpManagerHTTPClient(proxyProps);
        } else {
            this.httpClient = new OpManagerHTTPClient();
        }
    }

    public OpManagerHTTPClient getHttpClient() {
        return this.httpClient;
    }

    public OpManagerHTTPClient getHttpClientWithProxy() {
        return this.httpClientWithProxy;
    }

    public String getIntegratedProduct() {
        return integratedProduct;
    }

    public void setIntegratedProduct(String integratedProduct) {
        this.integratedProduct = integratedProduct;
    }

    public TPIDaoInterface getDBHandler() {
        return dbHandler;
    }

    public void setDBHandler(TPIDaoInterface dbHandler) {
        this.dbHandler = dbHandler;
    }

    public AnsibleUtil getAnsibleInstance() {
        return ansibleInstance;
    }

    public void setAnsibleInstance(AnsibleUtil ansibleInstance) {
        this.ansibleInstance = ansibleInstance;
    }

    public RelationshipDataStore getRelationshipStore() {
        return relationshipStore;
    }

    public void setRelationshipStore(RelationshipDataStore relationshipStore) {
        this.relationshipStore = relationshipStore;
    }

    /**
     * Subclass hook that runs for every property change event, after the base class has handled
     * any proxy change.
     */
    protected abstract void propertyChangeConstruct(PropertyChangeEvent event);

    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        // Only proxyProps is handled here; other property names go straight to
        // propertyChangeConstruct.
        switch (pce.getPropertyName()) {
            case "proxyProps":
                boolean proxyFlag = true;
                tpilogout.log(Level.INFO, "TPI :: Proxy change detected. Reinitializing httpclient");
                if (httpClient != null) {
                    httpClient.closeClient();
                }
                // Read as a Properties object; the keys used are status, host, port, username,
                // password and noproxyhostlist.
                Properties proxyProps = (Properties) pce.getNewValue();
                if (proxyProps != null && proxyProps.getProperty("noproxyhostlist") != null && !proxyProps.getProperty("noproxyhostlist").equals("")) {
                    // The comma-separated list is split without trimming, so an entry matches only
                    // if its exact text, spaces included, appears in the URL.
                    String[] excludedhosts = proxyProps.getProperty("noproxyhostlist").split(",", 0);
                    String compareUrl = "";
                    if (this.getTpiSettings() != null) {
                        if(this.getTpiSettings().getServerURL() != null && !this.getTpiSettings().getServerURL().equals("")) {
                            compareUrl = this.getTpiSettings().getServerURL();
                        }
                    }
                    // With no server URL to compare, proxyFlag stays true and the decision rests
                    // on status alone.
                    if(compareUrl != null && !compareUrl.equals("")) {
                        for(String eachProxy : excludedhosts) {
                            if(compareUrl != null && !compareUrl.isEmpty() && compareUrl.contains(eachProxy)) {
                                proxyFlag = false;
                            }
                        }
                    }

                }
                // Status must be the exact lowercase string "true"; otherwise, or when an excluded
                // host matched, a direct client replaces the old one.
                if (proxyProps != null && proxyProps.getProperty("status") != null && proxyProps.getProperty("status").equals("true") && proxyFlag == true) {
                    ProxyProps propsObject = propsToProxyprops(proxyProps);
                    if (propsObject != null) {
                        // initializeHTTPClient(ProxyProps) repeats the exclusion check against the
                        // list copied into propsObject.
                        this.initializeHTTPClient(propsObject);
                    }
                } else {
                    this.initializeHTTPClient();
                }
                break;
        }
        propertyChangeConstruct(pce);
    }

    /**
     * Builds ProxyProps only when status is "true" and returns null otherwise; the port goes
     * through Integer.parseInt, so a missing or non-numeric port throws NumberFormatException.
     */
    public static ProxyProps propsToProxyprops(Properties proxyProps) {
        ProxyProps newProxyProps = null;
        if (proxyProps != null && proxyProps.getProperty("status") != null && proxyProps.getProperty("status").equals("true")) {
            newProxyProps = new ProxyProps(proxyProps.getProperty("host"), Integer.parseInt(proxyProps.getProperty("port")), proxyProps.getProperty("username"), proxyProps.getProperty("password"));
            if (proxyProps.containsKey("noproxyhostlist") && proxyProps.getProperty("noproxyhostlist") != null && !proxyProps.getProperty("noproxyhostlist").isEmpty()) {
                String[] proxyExclude = proxyProps.getProperty("noproxyhostlist").split(",", 0);
                List<String> excludeList = Arrays.asList(proxyExclude);
                // A list such as ",," splits into no entries, and in that case no exclusions are
                // set.
                if (!excludeList.isEmpty()) {
                    newProxyProps.setExcludedHosts(excludeList);
                }

            }
        }
        return newProxyProps;
    }

    /**
     * Writes at INFO to the named logger, independently of the instance's own tpilogout.
     */
    public static void printlogs(String msg) {
        Logger.getLogger("com.adventnet.opmanager.tpilogout").log(Level.INFO, msg);
    }

}
