package com.adventnet.me.opmanager.service.tpiservice.model;

import com.adventnet.me.opmanager.service.tpiservice.ansible.AnsibleUtil;
import com.adventnet.me.opmanager.service.tpiservice.conf.TPIConfHandler;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDaoInterface;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

import java.util.logging.Logger;

/**
 * What TPIServiceFactory builds a service from: the product, the service class, its settings,
 * loggers, proxy and collaborators; it keeps the service once built.
 */
public class TPIServiceFactoryModel {

    /**
     * Every field starts null and no setter checks its argument, so a missing input shows up only
     * where it is used.
     */
    private String productIdentifier;
    private String serviceClass;
    /**
     * Set separately from productIdentifier; nothing here ties the two together.
     */
    private String integratedProduct;
    private TPISettings tpiSettings;
    private Logger tpilogout;
    private Logger tpilogerr;
    private TPIConfHandler confHandler;
    /**
     * May stay null; nothing in this model requires a proxy.
     */
    private ProxyProps proxyProps;
    /**
     * dbHandler and ansibleInstance are held by reference only. The model neither creates nor
     * closes them.
     */
    private TPIDaoInterface dbHandler;
    private AnsibleUtil ansibleInstance;
    /**
     * Setting it again replaces the previous service without any check.
     */
    private TPIService builtService;

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public String getServiceClass() {
        return serviceClass;
    }

    public void setServiceClass(String serviceClass) {
        this.serviceClass = serviceClass;
    }

    public String getIntegratedProduct() {
        return integratedProduct;
    }

    public void setIntegratedProduct(String integratedProduct) {
        this.integratedProduct = integratedProduct;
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

    public void setConfHandler(TPIConfHandler confHandler) {
        this.confHandler = confHandler;
    }

    public ProxyProps getProxyProps() {
        return proxyProps;
    }

    public void setProxyProps(ProxyProps proxyProps) {
        this.proxyProps = proxyProps;
    }

    public TPIDaoInterface getDbHandler() {
        return dbHandler;
    }

    public void setDbHandler(TPIDaoInterface dbHandler) {
        this.dbHandler = dbHandler;
    }

    public AnsibleUtil getAnsibleInstance() {
        return ansibleInstance;
    }

    public void setAnsibleInstance(AnsibleUtil ansibleInstance) {
        this.ansibleInstance = ansibleInstance;
    }

    /**
     * Null until setBuiltService is called.
     */
    public TPIService getBuiltService() {
        return builtService;
    }

    public void setBuiltService(TPIService builtService) {
        this.builtService = builtService;
    }
}
