/*
 * Implements the command contract as a no-op that returns null for every call, so callers receive
 * no Map.
 */
package com.adventnet.me.opmanager.service.tpiservice.ansible;

import java.util.Map;
import java.util.Properties;

public class DefaultAnsibleUtil implements AnsibleUtil {

    @Override
    public Map executeAnsibleCommand(String action, String folderPath, String arguments, Properties alertProps){
        return null;
    }
}
