package com.adventnet.me.opmanager.service.tpiservice.model;

/**
 * One row of TPIServiceMapping: the product and the handler and service classes that serve it.
 */
public class TPIServiceMap {

    private Long id;
    private String productName;
    /**
     * Handler and service classes are named by strings and are not loaded or checked here.
     */
    private String handlerClass;
    private String serviceClass;

    /**
     * There are no setters, so the fields are fixed once built, and a changed mapping needs a new
     * object.
     */
    public TPIServiceMap(Long id, String productName, String handlerClass, String serviceClass) {
        this.id = id;
        this.productName = productName;
        this.handlerClass = handlerClass;
        this.serviceClass = serviceClass;
    }

    public Long getId() {
        return id;
    }

    public String getProductName() {
        return productName;
    }

    public String getHandlerClass() {
        return handlerClass;
    }

    public String getServiceClass() {
        return serviceClass;
    }
}
