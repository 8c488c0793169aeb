/*
 * Declares one method that substitutes OpManager variables in a string from two entity property
 * sets.
 */
package com.adventnet.me.opmanager.service.tpiservice.util;

import java.util.Properties;

public interface TPIOPMVariables {

    public String replaceOpmVariables(String value, Properties thirdPartyEntityDetails, Properties clientEntityDetails, boolean isAttachment);
    
}
