/*
 * Creates integration services by reflection and keeps them in a static registry keyed by product
 * identifier. buildService instantiates the class named in the factory model on first use,
 * getService looks up the stored instance, and destroyService runs the service's destroy hook
 * before dropping its entry.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class TPIServiceFactory {

    /**
     * Holds the factory model rather than the service; the service is read back through
     * getBuiltService.
     */
    private static Map<String, TPIServiceFactoryModel> serviceList = new HashMap<>();

    public static TPIService buildService(TPIServiceFactoryModel factoryModel) throws TPIException {
        TPIService builtService = null;
        try {
            if (serviceList != null && !serviceList.containsKey(factoryModel.getProductIdentifier())) {
                // The named class needs a public constructor taking TPIServiceFactoryModel;
                // exceptions thrown inside it arrive wrapped in InvocationTargetException.
                Constructor serviceClass = Class.forName(factoryModel.getServiceClass()).getConstructor(TPIServiceFactoryModel.class);
                builtService = (TPIService) serviceClass.newInstance(factoryModel);
                factoryModel.setBuiltService(builtService);
                serviceList.put(factoryModel.getProductIdentifier(), factoryModel);
            } else {
                // A repeated build returns null, except for SDPRESTAPI and SDPMSPRESTAPI, which
                // get the instance already registered.
                if (factoryModel.getProductIdentifier().equals("SDPRESTAPI") || factoryModel.getProductIdentifier().equals("SDPMSPRESTAPI")) {
                    builtService = TPIServiceFactory.getService(factoryModel.getProductIdentifier());
                }
            }
        } catch (InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException e) {
            // Each reflection failure is logged and replaced by a TPIException carrying the common
            // internal-error code.
            Logger errLog = Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger());
            errLog.severe(e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error"), TPIConstants.TPI_COMMON_ERROR_CODE);
        }

        return builtService;
    }

    public static TPIService getService(String integratedProduct) {
        TPIService retService = null;
        // Returns null for an unregistered product.
        if (serviceList.containsKey(integratedProduct)) {
            retService = serviceList.getOrDefault(integratedProduct, null).getBuiltService();
        }

        return retService;
    }

    public static void destroyService(String integratedProduct) {
        if (serviceList.containsKey(integratedProduct)) {
            serviceList.get(integratedProduct).getBuiltService().destroy();
            serviceList.remove(integratedProduct);
        }
    }
}
