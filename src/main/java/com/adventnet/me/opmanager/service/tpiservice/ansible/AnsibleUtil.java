/*
 * Contract with one method that takes an action, folder path, arguments and alert properties, and
 * returns an untyped Map.
 */
package com.adventnet.me.opmanager.service.tpiservice.ansible;

import java.util.Map;
import java.util.Properties;

public interface AnsibleUtil {

    public Map executeAnsibleCommand(String action, String folderPath, String arguments, Properties alertProps);

}
