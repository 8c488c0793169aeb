/*
 * Wires Ansible into the TPI service lifecycle. Its construct, destroy and property-change hooks
 * do nothing. Its only work is invokeAnsible, which forwards an action, playbook, arguments and
 * alert properties to the object returned by getAnsibleInstance.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;

import java.beans.PropertyChangeEvent;
import java.util.Map;
import java.util.Properties;

public class AnsibleService extends TPIService {
    public AnsibleService() {

    }

    @Override
    public TPISettings getTpiSettings() {
        return super.getTpiSettings();
    }


    @Override
    protected void construct() {

    }


    @Override
    protected void destroy() {

    }


    @Override
    protected void propertyChangeConstruct(PropertyChangeEvent evt) {

    }


    public AnsibleService(TPIServiceFactoryModel initialModel){
        super(initialModel);
    }

    public Map invokeAnsible(String action, String playBook, String arguments, Properties alertProps){
        Map processOutPut = null;
        // The map from executeAnsibleCommand is returned unchanged. This method neither checks nor
        // converts it.
        processOutPut = getAnsibleInstance().executeAnsibleCommand(action,playBook,  arguments, alertProps);
        return processOutPut;
    }
}
